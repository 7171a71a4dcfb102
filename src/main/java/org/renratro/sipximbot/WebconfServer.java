/*
 * Pushes user changes to a web-conferencing server as REST "updatedb" posts. uploadWebConference
 * reads the meeting URL from configuration and, if one is set, starts a background thread. That
 * thread retries every 10 seconds until a db-start post succeeds, then sends the eligible users
 * and db-complete, and sets the shared init flag. addUser, updUser and delUser do nothing until
 * that flag is set, so per-user changes are only forwarded after the bulk load. Each post first
 * tries an "SSL" RestfulRequest and falls back to "TLSv1.2".
 */
package org.renratro.sipximbot;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

import org.apache.log4j.Logger;

public class WebconfServer {
  static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");
  private static String m_webconf_server = null;
  /**
   * Volatile because the loader thread writes it and the add, update and delete calls read it, so
   * they see the flag once the bulk load finishes.
   */
  private static volatile boolean m_webconf_init = false;
  /**
   * Set only after a URL was found and the thread started, so a call made while the URL is null
   * will read the configuration again next time.
   */
  private static boolean m_webconf_start = false;

  /**
   * Returns false only when encoding fails or both the SSL and TLS posts throw; with no server URL
   * it sends nothing and returns true. A null user sends only the command and event, e.g.
   * "rest?command=updatedb&event=db-start". String.valueOf turns a null conference name into
   * "null" before encoding.
   */
  private static boolean notifyRestUrl(String notifyEvent, FullUser user) {
    if (m_webconf_server != null) {
      String restParameters = "rest?command=updatedb&event=" + notifyEvent;
      if (user != null) {
        try {
          restParameters += "&confextn=" + user.getConfNum();
          restParameters += "&confname=" + URLEncoder.encode(String.valueOf(user.getConfName()), "UTF-8");
          restParameters += "&confpswd=" + user.getConfPin();
          restParameters += "&confpin=" + user.getConfChairPin();
          restParameters += "&userextn=" + URLEncoder.encode(user.getUserName(), "UTF-8");
          restParameters += "&username=" + URLEncoder.encode(user.getDisplayName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          LOG.error("Encode exception in notifyRestUrl " + e);
          return false;
        }
      }
      LOG.debug("notifyRestUrl " + notifyEvent + " to: " + m_webconf_server);
      try {
        RestfulRequest sslRequest = new RestfulRequest(m_webconf_server, "SSL");
        sslRequest.post(restParameters);
      } catch (Exception e) {
        LOG.debug("SSL exception in notifyRestUrl " + e);
        try { // fallback to TLSv1.2
          RestfulRequest tlsRequest = new RestfulRequest(m_webconf_server, "TLSv1.2");
          tlsRequest.post(restParameters);
        } catch (Exception e2) {
          LOG.error("TLS exception in notifyRestUrl " + e2);
          return false;
        }
      }
    }
    return true;
  }

  /**
   * ENABLED sends db-add-user and DISABLED sends db-del-user; any other state sends nothing.
   */
  public static void addUser(FullUser user) {
    if (m_webconf_init) {
      if (user.getWebconfAllowed() == FullUser.WebCollaborationState.ENABLED) {
        notifyRestUrl("db-add-user", user);
      }
      if (user.getWebconfAllowed() == FullUser.WebCollaborationState.DISABLED) {
        notifyRestUrl("db-del-user", user);        
      }
    }
  }

  /**
   * Same mapping as addUser, so an update can add a user to the server or remove them.
   */
  public static void updUser(FullUser user) {
    if (m_webconf_init) {
      if (user.getWebconfAllowed() == FullUser.WebCollaborationState.ENABLED) {
        notifyRestUrl("db-add-user", user);
      }
      if (user.getWebconfAllowed() == FullUser.WebCollaborationState.DISABLED) {
        notifyRestUrl("db-del-user", user);        
      }
    }
  }

  /**
   * Sends db-del-user whatever the user's web collaboration state is.
   */
  public static void delUser(FullUser user) {
    if (m_webconf_init) {
      notifyRestUrl("db-del-user", user);
    }
  }

  private static class WebconfThread extends Thread {
    private volatile boolean running = true;

    public void terminate() {
      running = false;
    }

    public void run() {
      while (running) {
        try {
          // Sleeping before the attempt means the first db-start goes out 10 seconds after the
          // thread starts.
          Thread.sleep(10000);
          // Retries every 10 seconds until db-start is accepted, then sends every user that has a
          // conference number and web collaboration not disabled, followed by db-complete.
          if (notifyRestUrl("db-start", null)) {
            Collection<FullUser> full_users = FullUsers.getUsers();
            for (FullUser u : full_users) {
              if (u.getConfNum() != null
                  && u.getWebconfAllowed() != FullUser.WebCollaborationState.DISABLED) {
                notifyRestUrl("db-add-user", u);
              }
            }
            notifyRestUrl("db-complete", null);
            // Set even if some db-add-user posts failed, because their results are ignored.
            m_webconf_init = true;
            // Ends the loop after this pass, so the bulk load happens at most once.
            terminate();
          }
        } catch (InterruptedException e) {
          // An interrupt stops the retries without setting the init flag, so live user updates
          // stay off.
          LOG.info("WebconfThread: Shutdown");
          running = false;
        }
      }
    }
  }

  public static void uploadWebConference() {
    if (!m_webconf_start) {
      m_webconf_server = ImbotConfiguration.get().getWebconfMeetingURL();
      if (m_webconf_server != null) {
        LOG.debug("loadWebconfDB: Starting to load users");
        WebconfThread webconfThread = new WebconfThread();
        webconfThread.start();
        m_webconf_start = true;
      }
    }
  }
}
