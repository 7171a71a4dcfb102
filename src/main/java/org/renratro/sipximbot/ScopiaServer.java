/*
 * Keeps a Scopia MCU's users, terminals and virtual rooms in step with the local FullUsers list,
 * and relays conference events between the MCU and IPOServlet. configureScopiaMCU stores the
 * server settings and starts a heartbeat thread. That thread may reconcile users through
 * loadScopiaMCU, then opens a long-lived notification socket, then sends a keep-alive every 60
 * seconds and reopens the socket after more than two go unanswered. A notify thread reads that
 * socket, splits the data into XML documents and hands each notification to an IPOServlet handler.
 * Other requests open a fresh TCP connection through scopiaTcpRequest and wait up to about four
 * seconds for a complete MCU_XML_API reply. All state is static and shared by caller threads and
 * both background threads.
 */
package org.renratro.sipximbot;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.renratro.imbotcmds.ImbotCommand;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Scopia MCU Server Handler
 */

public class ScopiaServer {
  /**
   * One log4j category serves the outer class and both nested thread classes, so all their debug
   * and info lines share one logger configuration.
   */
  static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

  /**
   * A non-null server is the only test usingScopiaMcu makes, so setting it also switches
   * confNumToName and confNameToNum to the SCOPIA prefix form.
   */
  private static String m_scopia_server = null;
  /**
   * The trunk is the host part of fallback e-mail addresses, terminal SIP numbers and invite URLs;
   * while it is null, mcuInviteParticipant refuses to place calls.
   */
  private static String m_scopia_trunk = null;
  /**
   * User and password are only used by scopiaHttpRequest, and only when both are non-null.
   */
  private static String m_scopia_user = null;
  private static String m_scopia_pswd = null;
  /**
   * The prefix goes into ServicePrefix of both virtual-room creation and on-the-fly conference
   * scheduling.
   */
  private static String m_scopia_prefix = null;

  /**
   * This port is used both in the HTTP URL and in the AuthScope, so credentials apply only to that
   * exact host and port.
   */
  private static int SCOPIA_HTTP_PORT = 8080;
  /**
   * The notification socket and every per-request connection use this one port.
   */
  private static int SCOPIA_TCPIP_PORT = 3336;
  /**
   * Sent only in the notification registration request.
   */
  private static String SCOPIA_COOKIE = "9876";
  /**
   * Sent as DurationAfterLeft in both virtual-room creation and conference scheduling, alongside
   * the AFTER_ALL_PARTIES_LEFT termination condition.
   */
  private static String SCOPIA_TM_AFTER_IDLE = "PT0M5.00S";
  /**
   * Prefix that turns MCU conference numbers into local conference names, e.g. "1234" becomes
   * "SCOPIA1234".
   */
  private static String SCOPIA_NAME = "SCOPIA";
  /**
   * A single read() returns at most this many bytes, so larger replies arrive over several reads
   * and must be joined.
   */
  private static int READ_BUFFER_SIZE = 8*1024;
  private static int TCP_MAX_TIME = 4000;
  private static int TCP_RETRY_TIME = 100;
  /**
   * 4000 / 100 gives 40 polls, so scopiaTcpRequest waits about four seconds for a complete reply
   * before it gives up and returns null.
   */
  private static int TCP_MAX_COUNT = TCP_MAX_TIME / TCP_RETRY_TIME;
  /**
   * Every request builder takes the next value atomically, so IDs run 100000, 100001,
   * ... in request order across all threads.
   */
  private static AtomicInteger m_scopia_reqid = new AtomicInteger(100000);

  /**
   * Set by uploadScopiaMCU. Until then loadScopiaMCU returns at once, so the heartbeat thread's
   * first pass cannot reconcile users before local user data is ready.
   */
  private static boolean m_scopia_ready = false;

  /**
   * Replaced on every configureScopiaMCU call; the old thread is only told to stop and is not
   * joined.
   */
  private static ScopiaHeartbeatThread scopiaHeartbeatThread = null;
  /**
   * Replaced each time openNotifySocket succeeds; the heartbeat thread terminates the previous one
   * before it reconnects.
   */
  private static ScopiaNotifyThread scopiaNotifyThread = null;

  /**
   * Socket and writer are volatile because the heartbeat thread replaces them while the notify
   * thread and later heartbeats read them.
   */
  private static volatile Socket m_stream_soc = null;
  private static volatile PrintWriter m_stream_pw = null;
  /**
   * Counts keep-alives sent since the last Keep_Alive_Response. The heartbeat thread increments it
   * and processScopiaNotify resets it to zero, so a value above 2 means three or more heartbeats
   * went unanswered.
   */
  private static volatile int m_heartbeat_count = 0;

  /**
   * Connects, wraps the output in an auto-flushing writer, then starts a notify thread that
   * registers for events on it. If the connect throws, the exception is swallowed, the fields keep
   * their previous values and no thread starts. The heartbeat counter is only cleared by a
   * Keep_Alive_Response, so every later heartbeat tries to reconnect until one arrives.
   */
  private static void openNotifySocket() {
    try {
      m_stream_soc = new Socket(m_scopia_server, SCOPIA_TCPIP_PORT);
      if (m_stream_soc != null) {
        m_stream_pw = new PrintWriter(m_stream_soc.getOutputStream(), true);
        scopiaNotifyThread = new ScopiaNotifyThread();
        scopiaNotifyThread.start();
      }
    } catch (UnsupportedEncodingException e) {
    } catch (IOException e) {
    }
  }

  /**
   * Synchronized on the class, so keep-alives, the registration request and per-request sends
   * never interleave their text on a stream. A null stream is skipped silently, which is why a
   * heartbeat sent before the socket exists still only raises the counter.
   */
  private synchronized static void writeSocket(String req_msg, PrintWriter stream) {
    if (stream != null) {
      stream.print(req_msg);
      stream.flush();
    }
  }

  /**
   * Background loop that owns the notification socket's life cycle and the periodic user refresh.
   */
  private static class ScopiaHeartbeatThread extends Thread {
    /**
     * Volatile so that terminate(), called from configureScopiaMCU on another thread, is seen by
     * the loop.
     */
    private volatile boolean running = true;

    public void terminate() {
        running = false;
    }

    @Override
    public void run() {
      // The first pass runs before the socket opens: refresh local users, then reconcile with the
      // MCU, but only when update() left the same FullUsers instance in place.
      FullUsers fullUsers = FullUsers.getFullUsers();
      if (fullUsers != null) {
        fullUsers.update();
        if (fullUsers == FullUsers.getFullUsers()) {
          loadScopiaMCU();
        }
      }
      //
      // Connect to the Scopia server to register for notifications
      //
      openNotifySocket();
      //
      // Do a periodic heartbeat
      //
      while (running) {
        try {
            // configureScopiaMCU interrupts this sleep on reconfiguration, which lands in the
            // catch below and ends the loop without waiting out the minute.
            Thread.sleep(60000);
            fullUsers = FullUsers.getFullUsers();
            if (fullUsers != null) {
              fullUsers.update();
              // The counter goes up even when m_stream_pw is null, so a socket that never opened
              // still reaches the reconnect threshold after three cycles.
              if (m_scopia_server != null) {
                writeSocket(getScopiaHeartbeat(), m_stream_pw);
                m_heartbeat_count++;
              }
              // With counts 1, 2 and 3 from three unanswered heartbeats, the third one (count 3 >
              // 2) triggers a reconnect about three minutes after the last response.
              if (m_heartbeat_count > 2) {
                LOG.info("ScopiaHeartbeatThread: Lost communication with iView server");
                // The old notify thread is stopped first so its blocking read is broken by the
                // stream close. Only then are the shared writer and socket closed and replaced.
                if (scopiaNotifyThread != null) scopiaNotifyThread.terminate();
                try {
                  if (m_stream_pw != null) m_stream_pw.close();
                  if (m_stream_soc != null) m_stream_soc.close();
                } catch (IOException e) {
                }
                openNotifySocket();
              }
            }
        } catch (InterruptedException e) {
          LOG.info("ScopiaHeartbeatThread: Shutdown");
          running = false;
        }
      }
    }
  }

  /**
   * Builds a JID from the participant name and the configured sipXchange domain and checks whether
   * ImbotCommand knows that user. A null name gives false, so unnamed participants are reported as
   * external.
   */
  private static boolean isLocalParticipant(String term_name) {
    if (term_name != null) {
      IMUser targetUser = ImbotCommand.getImUserByJid(term_name + "@" + ImbotConfiguration.get().getSipxchangeDomainName());
      return (targetUser != null);
    }
    return false;
  }

  /**
   * Keeps the text before the first '@' of a dial string, e.g. "201@host" gives "201"; null input
   * gives null.
   */
  private static String getParticipantNumber(String participant) {
    if (participant != null) {
      String[] participant_array = participant.split("@");
      if (participant_array.length >= 1)
        return participant_array[0];
    }
    return null;
  }

  /**
   * With the MCU in use, "1234" becomes "SCOPIA1234"; otherwise, or for null, the value passes
   * through unchanged.
   */
  static String confNumToName(String conf_num) {
    if (usingScopiaMcu() && conf_num != null)
      return (SCOPIA_NAME + conf_num);
    else
      return conf_num;
  }

  /**
   * The inverse of confNumToName: "SCOPIA1234" gives "1234". While the MCU is in use, a name
   * without the prefix gives null, so callers can tell non-MCU conferences apart.
   */
  static String confNameToNum(String conf_name) {
    if (usingScopiaMcu() && conf_name != null) {
      if (conf_name.startsWith(SCOPIA_NAME))
        return conf_name.substring(SCOPIA_NAME.length());
      else
        return null;
    } else
      return conf_name;
  }

  /**
   * Checks one MCU_XML_API node for each of the eight notification kinds registered in
   * getScopiaRegNotifications, one after another. Several kinds in one document are all
   * dispatched, but only the first element of each kind (index 0) is used.
   */
  private static void processScopiaNotify(Node xml_node) {
    // Any Keep_Alive_Response clears the heartbeat counter, which is what keeps the heartbeat
    // thread from reconnecting.
    NodeList heartbeatNodelist = RestXmlParser.getNodelistFromNode(xml_node, "Keep_Alive_Response");
    Node heartbeatNode = RestXmlParser.getNodeFromNodelist(heartbeatNodelist, 0);
    if (heartbeatNode != null) {
      LOG.debug("scopiaRegNotifications heartbeat count="+m_heartbeat_count);
      m_heartbeat_count = 0;
    }

    NodeList addconferenceNodelist = RestXmlParser.getNodelistFromNode(xml_node, "Conference_Created_Notification");
    Node addconferenceNode = RestXmlParser.getNodeFromNodelist(addconferenceNodelist, 0);
    // A new conference is tracked by ConfGID under its local name, so "1234" is stored as
    // "SCOPIA1234" while the MCU is in use.
    if (addconferenceNode != null) {
      String confgidVal = RestXmlParser.getValueFromNode(addconferenceNode, "ConfGID");
      String confnumVal = RestXmlParser.getValueFromNode(addconferenceNode, "VirtualConfID");
      LOG.debug("scopiaRegNotifications addconf ConfGID="+confgidVal+" VirtualConfID="+confnumVal);
      IPOServlet.handleXmlAddConference(confNumToName(confnumVal), confgidVal);
    }

    NodeList delconferenceNodelist = RestXmlParser.getNodelistFromNode(xml_node, "Conference_Terminated_Notification");
    Node delconferenceNode = RestXmlParser.getNodeFromNodelist(delconferenceNodelist, 0);
    if (delconferenceNode != null) {
      String confgidVal = RestXmlParser.getValueFromNode(delconferenceNode, "ConfGID");
      LOG.debug("scopiaRegNotifications delconf ConfGID="+confgidVal);
      IPOServlet.handleXmlDelConference(confgidVal);
    }

    NodeList addparticipantNodelist = RestXmlParser.getNodelistFromNode(xml_node, "New_Participant_Notification");
    Node addparticipantNode = RestXmlParser.getNodeFromNodelist(addparticipantNodelist, 0);
    if (addparticipantNode != null) {
      String confgidVal = RestXmlParser.getValueFromNode(addparticipantNode, "ConfGID");
      String partpidVal = RestXmlParser.getValueFromNode(addparticipantNode, "PID");
      String partnameVal = RestXmlParser.getValueFromNode(addparticipantNode, "PartName");
      String partdialVal = RestXmlParser.getValueFromNode(addparticipantNode, "DialStr");
      LOG.debug("scopiaRegNotifications addpart ConfGID="+confgidVal+" partPID="+partpidVal+" DialStr="+partdialVal);
      // Participants without a DialStr are ignored. For the rest, the local-or-external decision
      // comes from PartName, while the user number comes from the DialStr's part before '@'.
      if (partdialVal != null) {
        boolean isExternal = !isLocalParticipant(partnameVal);
        String usernumVal = getParticipantNumber(partdialVal);
        IPOServlet.handleXmlAddParticipant(confgidVal, partpidVal, partnameVal, usernumVal, isExternal);
      }
    }

    NodeList delparticipantNodelist = RestXmlParser.getNodelistFromNode(xml_node, "Participant_Disconnected_Notification");
    Node delparticipantNode = RestXmlParser.getNodeFromNodelist(delparticipantNodelist, 0);
    if (delparticipantNode != null) {
      String confgidVal = RestXmlParser.getValueFromNode(delparticipantNode, "ConfGID");
      String partpidVal = RestXmlParser.getValueFromNode(delparticipantNode, "PID");
      // NewPID is only logged; removal is keyed by ConfGID and PID alone.
      String newpidVal = RestXmlParser.getValueFromNode(delparticipantNode, "NewPID");
      LOG.debug("scopiaRegNotifications delpart ConfGID="+confgidVal+" partPID="+partpidVal+" newPID="+newpidVal);
      IPOServlet.handleXmlDelParticipant(confgidVal, partpidVal);
    }

    NodeList activespeakerNodelist = RestXmlParser.getNodelistFromNode(xml_node, "New_Speaker_Notification");
    Node activespeakerNode = RestXmlParser.getNodeFromNodelist(activespeakerNodelist, 0);
    if (activespeakerNode != null) {
      String confgidVal = RestXmlParser.getValueFromNode(activespeakerNode, "ConfGID");
      String partpidVal = RestXmlParser.getValueFromNode(activespeakerNode, "PID");
      LOG.debug("scopiaRegNotifications actspkr ConfGID="+confgidVal+" partPID="+partpidVal);
      IPOServlet.handleXmlActiveSpeaker(confgidVal, partpidVal);
    }

    NodeList mutestateNodelist = RestXmlParser.getNodelistFromNode(xml_node, "Participant_Media_Muted_Unmuted_Notification");
    Node mutestateNode = RestXmlParser.getNodeFromNodelist(mutestateNodelist, 0);
    if (mutestateNode != null) {
      String confgidVal = RestXmlParser.getValueFromNode(mutestateNode, "ConfGID");
      String partpidVal = RestXmlParser.getValueFromNode(mutestateNode, "PID");
      String mediaTyp   = RestXmlParser.getValueFromNode(mutestateNode, "ChannelMediaType");
      String chanDir    = RestXmlParser.getValueFromNode(mutestateNode, "ChannelDirection");
      String muteOn     = RestXmlParser.getValueFromNode(mutestateNode, "MuteOn");
      LOG.debug("scopiaRegNotifications mute ConfGID="+confgidVal+" partPID="+partpidVal+" mute="+mediaTyp+":"+muteOn);
      // Only the inbound audio channel counts as the participant's mute state. MuteOn must equal
      // exactly "True" to mean muted; any other present value is passed on as unmuted.
      if (mediaTyp != null && mediaTyp.equals("Audio") &&
          chanDir != null && chanDir.equals("In") && muteOn != null) {
        IPOServlet.handleXmlMuteState(confgidVal, partpidVal, muteOn.equals("True"));
      }
    }

    NodeList lockstateNodelist = RestXmlParser.getNodelistFromNode(xml_node, "Conference_Freeze_Unfreeze_Notification");
    Node lockstateNode = RestXmlParser.getNodeFromNodelist(lockstateNodelist, 0);
    if (lockstateNode != null) {
      String confgidVal = RestXmlParser.getValueFromNode(lockstateNode, "ConfGID");
      String lockVal = RestXmlParser.getValueFromNode(lockstateNode, "FreezeOn");
      LOG.debug("scopiaRegNotifications lock ConfGID="+confgidVal+" lock="+lockVal);
      // FreezeOn equal to exactly "True" means locked; any other present value means unlocked, and
      // a missing value sends nothing.
      if (lockVal != null) {
        IPOServlet.handleXmlLockState(confgidVal, lockVal.equals("True"));
      }
    }
  }

  /**
   * Reader for the long-lived notification socket; one instance exists per successful
   * openNotifySocket call.
   */
  private static class ScopiaNotifyThread extends Thread {
    private volatile boolean running = true;
    /**
     * Held in a field so that terminate(), running on the heartbeat thread, can close the stream
     * and break the blocking read in run().
     */
    private volatile InputStream stream_in = null;

    /**
     * Clearing the flag alone would not stop a thread blocked in read(); closing the stream makes
     * that read throw, and run() then ends through its catch.
     */
    public void terminate() {
      running = false;
      LOG.debug("scopiaRegNotifications thread terminate");
      try {
        if (stream_in != null) stream_in.close();
      } catch (IOException e) {
      }
    }

    @Override
    public void run() {
      boolean socket_ok = true;
      //
      // Read the socket for incoming responses
      //
      try {
        // Registration goes out on the shared writer before any reading starts; the MCU then
        // streams notifications back on this socket.
        writeSocket(getScopiaRegNotifications(), m_stream_pw);

        stream_in = m_stream_soc.getInputStream();
        while (running && socket_ok) {
          // A fresh buffer per read, so chunks decoded earlier are never overwritten.
          byte[] bs = new byte[READ_BUFFER_SIZE];
          // A return of -1 (peer closed) reaches the else branch below and ends the loop.
          int len = stream_in.read(bs);
          if (len > 0) {
            // Each chunk is decoded and parsed on its own; text is not carried over between reads.
            String resp_msg = new String(bs, 0, len, "UTF-8");
            int sect_idx = 0;
            // Splits a chunk at each "<?xml version=" header. Searching from sect_idx+1 skips the
            // header the current piece starts with. Trace: a second header at 120 gives the piece
            // 0..120 and sect_idx 120. The next search from 121 finds -1, so the piece is 120..end
            // and the loop stops. Leading text before the first header becomes a piece of its own.
            while (sect_idx >= 0) {
              int next_sect_idx = resp_msg.indexOf("<?xml version=", sect_idx+1);
              String resp_substr;
              if (next_sect_idx > 0)
                resp_substr = resp_msg.substring(sect_idx, next_sect_idx);
              else
                resp_substr = resp_msg.substring(sect_idx);
              LOG.debug("scopiaRegNotifications thisidx="+sect_idx+" nextidx="+next_sect_idx+" substr="+resp_substr);
              sect_idx = next_sect_idx;
              // A piece with no MCU_XML_API node comes back without a node and is skipped, so
              // fragments do not reach processScopiaNotify.
              NodeList xml_node_list = RestXmlParser.getNodelistFromXML(resp_substr, "MCU_XML_API");
              Node xml_node = RestXmlParser.getNodeFromNodelist(xml_node_list, 0);
              if (xml_node != null) {
                processScopiaNotify(xml_node);
              }
            }
          } else {
            LOG.debug("scopiaRegNotifications socket shutdown");
            socket_ok = false;
          }
        }
      } catch (UnsupportedEncodingException e) {
      } catch (IOException e) {
      } finally {
        // Closing a socket's input stream also closes the socket, so the connection is shut down
        // even when the heartbeat thread has not closed it yet.
        try {
          if (stream_in != null) stream_in.close();
        } catch (IOException e) {
        }
      }
    }
  }

  //
  // Create a socket, send a SCOPIA request, and wait with timeout for
  // the response.  The read() function on a socket does not timeout,
  // so a thread is used to get around that.
  //
  private static String scopiaTcpRequest(String req_msg) {
    String resp_msg = null;
    Socket tcp_socket = null;
    InputStream tcp_in = null;
    PrintWriter tcp_pw = null;
    // Array slots let the anonymous reader thread hand results back. Only slot 0 is polled, and it
    // is set only to a complete MCU_XML_API document.
    final String[] results = new String[2];
    results[0] = null;
    results[1] = null;
    try {
      //
      // Start a socket thread to read the response
      //
      tcp_socket = new Socket(m_scopia_server, SCOPIA_TCPIP_PORT);
      if (tcp_socket != null) {
        tcp_in = tcp_socket.getInputStream();
        final InputStream thread_in = tcp_in;
        Thread tcpThread = new Thread(new Runnable() {
          public void run() {
            try {
              byte[] bs = new byte[READ_BUFFER_SIZE];
              int len = thread_in.read(bs);
              if (len > 0) {
                String inco_msg = new String(bs, 0, len, "UTF-8");
                results[1] = inco_msg;
                // Chunks are joined only when the first chunk starts with this exact header.
                // Otherwise slot 0 stays null and the caller times out with null. Trace: a reply
                // arriving as three reads is concatenated until the text ends with
                // "</MCU_XML_API>" or a read returns -1.
                if (inco_msg.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>")) {
                  boolean ends_ok = inco_msg.endsWith("</MCU_XML_API>");
                  while (!ends_ok && len > 0) {
                    len = thread_in.read(bs);
                    if (len > 0 && inco_msg != null) {
                      String substr = new String(bs, 0, len, "UTF-8");
                      inco_msg = inco_msg + substr;
                      ends_ok = inco_msg.endsWith("</MCU_XML_API>");
                    }
                  }
                  // A reply cut off by a closed stream is never published, so callers see it as a
                  // timeout.
                  if (ends_ok)
                   results[0] = inco_msg;
                }
              }
            } catch (IOException e) {
            }
          }
        });
        tcpThread.start();
        //
        // Send the request after starting the read thread
        //
        tcp_pw = new PrintWriter(tcp_socket.getOutputStream(), true);
        writeSocket(req_msg, tcp_pw);
        //
        // Busy wait on the read thread.  This is necessary because the
        // read() function of a socket can not ever be interrupted.
        //
        int count = 0;
        try {
          // Polls at most 40 times at 100 ms. Trace: a reply that completes at 250 ms is seen on
          // the fourth check, at about 300 ms, and the loop ends early.
          while (count < TCP_MAX_COUNT && resp_msg == null) {
            count++;
            if (results[0] != null)
              resp_msg = results[0];
            else
              Thread.sleep(TCP_RETRY_TIME);
          }
          // An interrupt does not unblock a socket read. Closing tcp_in in the cleanup below is
          // what ends a reader still waiting on data.
          tcpThread.interrupt();
        } catch (InterruptedException e) {
        }
      }
    } catch (UnsupportedEncodingException e) {
    } catch (IOException e) {
    }
    // Cleanup runs on every path, so the result is null after a connect failure, a timeout or an
    // incomplete reply.
    try {
      if (tcp_in != null) tcp_in.close();
      if (tcp_pw != null) tcp_pw.close();
      if (tcp_socket != null) tcp_socket.close();
    } catch (IOException e) {
    }
    return resp_msg;
  }

  /**
   * Posts the request to the MCU's XML service URL on port 8080 and returns the response body, or
   * null on an I/O error. Credentials are registered only when both user and password are set. The
   * connection manager is shut down in finally, so each call builds and discards its own client.
   */
  private static String scopiaHttpRequest(String req_msg) {
    String respText = null;
    DefaultHttpClient httpclient = new DefaultHttpClient();
    try {
      if (m_scopia_user != null && m_scopia_pswd != null) {
        httpclient.getCredentialsProvider().setCredentials(
          new AuthScope(m_scopia_server, SCOPIA_HTTP_PORT),
          new UsernamePasswordCredentials(m_scopia_user, m_scopia_pswd));
      }
      HttpEntity body = new StringEntity(req_msg, "UTF-8");
      String scopia_service_url = "http://" + m_scopia_server + ":" + SCOPIA_HTTP_PORT + "/xmlservice/entry";
      HttpPost httpPost = new HttpPost(scopia_service_url);
      httpPost.setEntity(body);
      HttpResponse response = httpclient.execute(httpPost);
      HttpEntity entity = response.getEntity();
      respText = new String(EntityUtils.toString(entity));
    } catch (UnsupportedEncodingException e) {
    } catch (IOException e) {
    } finally {
      httpclient.getConnectionManager().shutdown();
    }
    return respText;
  }

  /**
   * The notification names listed here are the same eight that processScopiaNotify looks for, so
   * adding a handler there means registering it here too. Every request builder takes one request
   * ID as it builds its text.
   */
  private static String getScopiaRegNotifications() {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                       " <Request>" +
                       "  <RegUnreg_For_All_Notifications_Request>" +
                       "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                       "   <Cookie>"+SCOPIA_COOKIE+"</Cookie>" +
                       "   <Register>true</Register>" +
                             "   <NotificationsList>" +
                       "    <Notification>Keep_Alive_Response</Notification>" +
                       "    <Notification>Conference_Created_Notification</Notification>" +
                       "    <Notification>Conference_Terminated_Notification</Notification>" +
                       "    <Notification>New_Participant_Notification</Notification>" +
                       "    <Notification>Participant_Disconnected_Notification</Notification>" +
                       "    <Notification>New_Speaker_Notification</Notification>" +
                       "    <Notification>Participant_Media_Muted_Unmuted_Notification</Notification>" +
                       "    <Notification>Conference_Freeze_Unfreeze_Notification</Notification>" +
                       "  </NotificationsList>" +
                       "  </RegUnreg_For_All_Notifications_Request>" +
                       " </Request>" +
                       "</MCU_XML_API>";

    LOG.debug("scopiaRegNotifications req="+req_msg);
    return req_msg;
  }

  /**
   * Keep-alive whose Keep_Alive_Response, arriving on the notification socket, resets
   * m_heartbeat_count.
   */
  private static String getScopiaHeartbeat() {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                       " <Request>" +
                       "  <Keep_Alive_Request>" +
                       "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                       "  </Keep_Alive_Request>" +
                       " </Request>" +
                       "</MCU_XML_API>";
    return req_msg;
  }

  /**
   * Returns the whole reply only when ReturnValue is "OK"; a timeout gives null through the same
   * test.
   */
  private static String scopiaOrganizationGet() {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Get_Organization_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "  </Get_Organization_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    LOG.debug("scopiaOrganizationGet value="+resp_value);
    if (resp_value != null && resp_value.equals("OK"))
      return resp_msg;
    else
      return null;
  }

  /**
   * Three-way result. It returns the UserId when FirstName is "*", the marker scopiaUserAdd and
   * scopiaUserUpdate write. It returns "" for a user without the marker. It returns null when the
   * request fails or no UserId comes back, which ends enumeration in scopiaGetUserList.
   */
  private static String scopiaNextUserGet(int start_idx, int count) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Get_User_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <StartIndex>"+ Integer.toString(start_idx)+"</StartIndex>" +
                     "   <Length>"+ Integer.toString(count)+"</Length>" +
                     "  </Get_User_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");
    String resp_userid = RestXmlParser.getValueFromXML(resp_msg, "UserId");

    if (resp_value != null && resp_value.equals("OK") && resp_userid != null) {
      String resp_name = RestXmlParser.getValueFromXML(resp_msg, "FirstName");
      if (resp_name != null && resp_name.equals("*")) {
        return resp_userid;
      } else {
        return "";
      }
    } else {
      return null;
    }
  }

  /**
   * Fetches users one index at a time (0, 1, 2 ...) until a null result. Trace: index 0 is a
   * marked user, index 1 has another FirstName and index 2 fails, giving a one-element list. A
   * timeout mid-way ends the list early, so later users are neither listed nor deleted.
   */
  private static List<String> scopiaGetUserList() {
    List<String> scopiaUserList = new ArrayList<String>();
    int user_idx = 0;
    String scopia_user_id = scopiaNextUserGet(user_idx++, 1);
    while (scopia_user_id != null) {
      if (scopia_user_id.length() > 0) scopiaUserList.add(scopia_user_id);
      scopia_user_id = scopiaNextUserGet(user_idx++, 1);
    }
    return scopiaUserList;
  }

  /**
   * Escapes the five XML special characters, e.g. "A&B" becomes "A&amp;B". String.valueOf turns
   * null into the text "null", so a null argument is sent as that literal text rather than an
   * empty element.
   */
  private static String xmlEscape(String value) {
    String str = String.valueOf(value);
    StringBuilder sb = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Only the value is escaped; search_type is inserted as the element name unchanged, so callers
   * must pass a fixed tag such as "LoginId" or "UserId".
   */
  private static String scopiaUserGet(String search_type, String search_val) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Get_User_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <Length>1</Length>" +
                     "   <"+search_type+">"+xmlEscape(search_val)+"</"+search_type+">" +
                     "  </Get_User_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return resp_msg;
    else
      return null;
  }

  /**
   * A null profile counts as a power user, so users without a profile get a virtual room and the
   * profile id used for power users.
   */
  private static boolean isPowerUser(FullUser u) {
    String profile = u.getProfile();
    return (profile == null || profile.equals("PowerUserPackage"));
  }

  /**
   * Power users, as decided by isPowerUser, get UserProfileId "2" and all others "3" in both
   * create and modify requests.
   */
  private static String scopiaUserProfile(FullUser u) {
    if (isPowerUser(u))
      return "2";
    else
      return "3";
  }

  /**
   * Falls back to the lower-cased JID at the trunk when no e-mail is set, e.g. JID "Bob" and trunk
   * T give "bob@T".
   */
  private static String scopiaEmailAddress(FullUser u) {
    String email_addr = u.getEmailAddress();
    if (email_addr == null || email_addr.length() == 0)
      email_addr = u.getJabberId().toLowerCase() + "@" + m_scopia_trunk;
    return email_addr;
  }

  /**
   * Keeps the user part of the identity and swaps the host for the trunk, e.g. "201@pbx" gives
   * "201@" plus the trunk; a null identity gives an empty terminal number.
   */
  private static String scopiaSipUri(FullUser u) {
    String sip_uri = u.getIdentity();
    if (sip_uri != null)
      return sip_uri.split("@")[0] + "@" + m_scopia_trunk;
    else
      return "";
  }

  /**
   * FirstName "*" is the marker scopiaNextUserGet looks for. Users created without it would never
   * be listed and so never removed by loadScopiaMCU. The time zone sent is the JVM default's
   * display name. The result is true only for ReturnValue "OK".
   */
  private static boolean scopiaUserAdd(FullUser u, String scopia_term_id) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Create_User_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <User>" +
                     "    <FirstName>*</FirstName>" +
                     "    <LastName>"+xmlEscape(u.getDisplayName())+"</LastName>" +
                     "    <LoginID>"+xmlEscape(u.getJabberId())+"</LoginID>" +
                     "    <Password>null</Password>" +
                     "    <TelephoneOffice>"+xmlEscape(u.getUserName())+"</TelephoneOffice>" +
                     "    <TelephoneMobile></TelephoneMobile>" +
                     "    <EMail>"+xmlEscape(scopiaEmailAddress(u))+"</EMail>" +
                     "    <TimeZoneId>"+xmlEscape(TimeZone.getDefault().getDisplayName())+"</TimeZoneId>" +
                     "    <DefaultTermialId>"+xmlEscape(scopia_term_id)+"</DefaultTermialId>" +
                     "    <LocationId></LocationId>" +
                     "    <UserProfileId>"+ scopiaUserProfile(u) +"</UserProfileId>" +
                     "    <Schedulable>true</Schedulable>" +
                     "    <Reservable>true</Reservable>" +
                     "    <AllowStreaming>DISABLED</AllowStreaming>" +
                     "    <AllowRecording>DISABLED</AllowRecording>" +
                     "   </User>" +
                     "  </Create_User_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * Sends only the fields this code manages and rewrites FirstName "*", so a modified user stays
   * visible to scopiaGetUserList.
   */
  private static boolean scopiaUserUpdate(FullUser u, String scopia_term_id, String scopia_user_id) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Modify_User_Request>" +
                     "    <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "    <User>" +
                     "    <UserId>"+xmlEscape(scopia_user_id)+"</UserId>" +
                     "    <FirstName>*</FirstName>" +
                     "    <LastName>"+xmlEscape(u.getDisplayName())+"</LastName>" +
                     "    <LoginID>"+xmlEscape(u.getJabberId())+"</LoginID>" +
                     "    <TelephoneOffice>"+xmlEscape(u.getUserName())+"</TelephoneOffice>" +
                     "    <EMail>"+xmlEscape(scopiaEmailAddress(u))+"</EMail>" +
                     "    <DefaultTermialId>"+xmlEscape(scopia_term_id)+"</DefaultTermialId>" +
                     "    <UserProfileId>"+ scopiaUserProfile(u) +"</UserProfileId>" +
                     "   </User>" +
                     "  </Modify_User_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null)
      return resp_value.equals("OK");
    else
      return false;
  }

  /**
   * Deletes by MCU user id; true only when the reply's ReturnValue is "OK".
   */
  private static boolean scopiaUserDelete(String scopia_user_id) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Delete_User_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <UserId>"+ xmlEscape(scopia_user_id) + "</UserId>" +
                     "  </Delete_User_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * Returns the full reply on "OK" so the caller can walk every Terminal node; search_type is a
   * raw tag name, as in scopiaUserGet.
   */
  private static String scopiaTerminalGet(String search_type, String search_val) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Get_Terminal_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <"+search_type+">"+xmlEscape(search_val)+"</"+search_type+">" +
                     "  </Get_Terminal_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return resp_msg;
    else
      return null;
  }

  /**
   * Terminals are named by the user's JID, which is the name validateTerminal searches for later.
   * Returns the new TerminalId from the reply, or null when the create fails.
   */
  private static String scopiaTerminalAdd(FullUser u) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Create_Terminal_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "    <Terminal>" +
                     "     <TerminalName>"+xmlEscape(u.getJabberId())+"</TerminalName>" +
                     "     <Protocol>SIP</Protocol>" +
                     "     <TerminalNumber>"+xmlEscape(scopiaSipUri(u))+"</TerminalNumber>" +
                     "     <VideoProfile>AUTO</VideoProfile>" +
                     "     <VoiceOnly>false</VoiceOnly>" +
                     "     <AddressBookEnabled>true</AddressBookEnabled>" +
                     "    </Terminal>" +
                     "  </Create_Terminal_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return RestXmlParser.getValueFromXML(resp_msg, "TerminalId");
    else
      return null;
  }

  /**
   * Rewrites name, protocol and SIP number for an existing TerminalId; a null reply gives false.
   */
  private static boolean scopiaTerminalUpdate(FullUser u, String scopia_terminal_id) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Modify_Terminal_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "    <Terminal>" +
                     "     <TerminalId>"+ xmlEscape(scopia_terminal_id) +"</TerminalId>" +
                     "     <TerminalName>"+xmlEscape(u.getJabberId())+"</TerminalName>" +
                     "     <Protocol>SIP</Protocol>" +
                     "     <TerminalNumber>"+xmlEscape(scopiaSipUri(u))+"</TerminalNumber>" +
                     "    </Terminal>" +
                     "  </Modify_Terminal_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_value = RestXmlParser.getValueFromXML(scopiaTcpRequest(req_msg), "ReturnValue");
    if (resp_value != null)
      return resp_value.equals("OK");
    else
      return false;
  }

  /**
   * Deletes by TerminalId; true only on "OK".
   */
  private static boolean scopiaTerminalDelete(String scopia_terminal_id) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Delete_Terminal_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <TerminalId>"+ xmlEscape(scopia_terminal_id) + "</TerminalId>" +
                     "  </Delete_Terminal_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");
    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * The reply is logged and returned whole on "OK" so callers can read VirtualRoomId and
   * ServiceTemplateId from it.
   */
  private static String scopiaVirtualRoomGet(String search_type, String search_val) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Get_Virtual_Room_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <"+search_type+">"+xmlEscape(search_val)+"</"+search_type+">" +
                     "  </Get_Virtual_Room_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaVirtualRoomGet resp="+resp_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return resp_msg;
    else
      return null;
  }

  /**
   * Creates a room owned by the MCU user, dialled by the user's conference number and carrying the
   * user's conference name. Its termination settings match scopiaScheduleConference.
   */
  private static boolean scopiaVirtualRoomAdd(FullUser u, String scopia_user_id) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Create_Virtual_Room_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <VirtualRoom>" +
                     "    <UserId>"+xmlEscape(scopia_user_id)+"</UserId>" +
                     "    <Number>"+xmlEscape(u.getConfNum())+"</Number>" +
                     "    <AccessPIN></AccessPIN>" +
                     "    <ModeratorPIN></ModeratorPIN>" +
                     "    <ServicePrefix>"+xmlEscape(m_scopia_prefix)+"</ServicePrefix>" +
                     "    <Priority>DELAY</Priority>" +
                     "    <AllowStreaming>DISABLED</AllowStreaming>" +
                     "    <StreamingStatus>UNDEFINED</StreamingStatus>" +
                     "    <ReservedPorts>" +
                     "     <Regular>0</Regular>" +
                     "     <SD>0</SD>" +
                     "     <HD>0</HD>" +
                     "     <FullHD>0</FullHD>" +
                     "    </ReservedPorts>" +
                     "    <BlockDialIn>false</BlockDialIn>" +
                     "    <AutoExtend>true</AutoExtend>" +
                     "    <WaitingRoom>false</WaitingRoom>" +
                     "    <AdvancedProperties>" +
                     "     <DurationAfterLeft>"+SCOPIA_TM_AFTER_IDLE+"</DurationAfterLeft>" +
                     "     <TerminationCondition>AFTER_ALL_PARTIES_LEFT</TerminationCondition>" +
                     "    </AdvancedProperties>" +
                     "    <OneTimePINRequired>false</OneTimePINRequired>" +
                     "    <Name>"+xmlEscape(u.getConfName())+"</Name>" +
                     "    <Description></Description>" +
                     "    <Public>false</Public>" +
                     "    <Default>false</Default>" +
                     "    <MaxParticipants>0</MaxParticipants>" +
                     "    <AllowRecording>DISABLED</AllowRecording>" +
                     "   </VirtualRoom>" +
                     "  </Create_Virtual_Room_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * Needs both the room id and the service template id, which validateVirtualRoom reads from a
   * prior scopiaVirtualRoomGet reply.
   */
  private static boolean scopiaVirtualRoomUpdate(FullUser u, String scopia_user_id, String scopia_room_id, String scopia_srvc_id) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Modify_Virtual_Room_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <VirtualRoom>" +
                     "    <UserId>"+xmlEscape(scopia_user_id)+"</UserId>" +
                     "    <Number>"+xmlEscape(u.getConfNum())+"</Number>" +
                     "    <ServiceTemplateId>"+xmlEscape(scopia_srvc_id)+"</ServiceTemplateId>" +
                     "    <VirtualRoomId>"+xmlEscape(scopia_room_id)+"</VirtualRoomId>" +
                     "    <Name>"+xmlEscape(u.getConfName())+"</Name>" +
                     "   </VirtualRoom>" +
                     "  </Modify_Virtual_Room_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaVirtualRoomUpdate req="+req_msg);
    String resp_value = RestXmlParser.getValueFromXML(scopiaTcpRequest(req_msg), "ReturnValue");

    if (resp_value != null)
      return resp_value.equals("OK");
    else
      return false;
  }

  /**
   * Deletes by VirtualRoomId; true only on "OK".
   */
  private static boolean scopiaVirtualRoomDelete(String scopia_room_id) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Delete_Virtual_Room_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <VirtualRoomId>"+ xmlEscape(scopia_room_id) + "</VirtualRoomId>" +
                     "  </Delete_Virtual_Room_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    String resp_msg = scopiaTcpRequest(req_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");
    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * Acts on the same inbound audio channel that processScopiaNotify treats as mute state.
   * mute_state is sent as given; notifications report muted as "True".
   */
  private static boolean scopiaMuteParticipant(String partId, String conf_gid, String mute_state) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Part_Media_Chan_Operation_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <ConfGID>"+xmlEscape(conf_gid)+"</ConfGID>" +
                     "   <PID>"+xmlEscape(partId)+"</PID>" +
                     "   <ChannelMediaType>Audio</ChannelMediaType>" +
                     "   <ChannelDirection>In</ChannelDirection>" +
                     "   <MuteOn>"+xmlEscape(mute_state)+"</MuteOn>" +
                     "  </Part_Media_Chan_Operation_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaMuteParticipant req="+req_msg);
    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaMuteParticipant resp="+resp_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * Resolves the number to the ConfGID tracked by IPOServlet. Nothing is sent for an untracked
   * conference, and the MCU's answer is ignored.
   */
  public static void mcuMuteParticipant(String partId, String conf_num, String mute_state) {
    String conf_name = confNumToName(conf_num);
    String conf_gid = IPOServlet.confNameToGid(conf_name);

    if (conf_gid != null) {
      scopiaMuteParticipant(partId, conf_gid, mute_state);
    }
  }

  /**
   * Removes one participant, listed by PID, from the conference; true only on "OK".
   */
  private static boolean scopiaDisconnectParticipant(String partId, String conf_gid) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Delete_Part_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <ConfGID>"+xmlEscape(conf_gid)+"</ConfGID>" +
                     "   <Delete_Part_List>" +
                     "    <PID>"+xmlEscape(partId)+"</PID>" +
                     "   </Delete_Part_List>" +
                     "  </Delete_Part_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaDisconnectParticipant req="+req_msg);
    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaDisconnectParticipant resp="+resp_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * Like mcuMuteParticipant: nothing is sent unless IPOServlet tracks the conference, and the
   * result is ignored.
   */
  public static void mcuDisconnectParticipant(String partId, String conf_num) {
    String conf_name = confNumToName(conf_num);
    String conf_gid = IPOServlet.confNameToGid(conf_name);

    if (conf_gid != null) {
      scopiaDisconnectParticipant(partId, conf_gid);
    }
  }

  /**
   * Dials one SIP URL into the conference; false on timeout or any ReturnValue other than "OK".
   */
  private static boolean scopiaInviteParticipant(String called_url, String conf_gid) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Invite_Participant_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <ConfGID>"+xmlEscape(conf_gid)+"</ConfGID>" +
                     "   <Invite_Part_List>" +
                     "    <Invite_Part>" +
                     "     <DialStr>"+xmlEscape(called_url)+"</DialStr>" +
                     "    </Invite_Part>" +
                     "   </Invite_Part_List>" +
                     "  </Invite_Participant_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaInviteParticipant req="+req_msg);
    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaInviteParticipant resp="+resp_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * Walks the Conference nodes in order and returns the ConferenceId of the first whose Status
   * equals expected_status. Setting the node to null ends the loop on a match; otherwise it ends
   * when the index runs past the list. Trace: nodes with statuses other, then IN_SESSION, give the
   * second node's id. No match gives null.
   */
  private static String scopiaGetConference(String conf_num, String expected_status) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Get_Conference_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <Number>"+xmlEscape(conf_num)+"</Number>" +
                     "  </Get_Conference_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaGetConference req="+req_msg);
    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaGetConference resp="+resp_msg);

    String conf_gid = null;
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");
    if (resp_value != null && resp_value.equals("OK")) {
      NodeList conferences_node_list = RestXmlParser.getNodelistFromXML(resp_msg, "Conference");
      Node conference_node = null;
      int node_idx = 0;
      do {
        conference_node = RestXmlParser.getNodeFromNodelist(conferences_node_list, node_idx);
        node_idx++;
        if (conference_node != null) {
          String conf_status = RestXmlParser.getValueFromNode(conference_node, "Status");
          if (conf_status != null && conf_status.equals(expected_status)) {
            conf_gid = RestXmlParser.getValueFromNode(conference_node, "ConferenceId");
            conference_node = null;
          }
        }
      } while(conference_node != null);
    }
    return conf_gid;
  }

  /**
   * Asks the MCU to create a conference for the number and returns its ConferenceId. Null is
   * returned when scheduling fails, for example when one is already running; mcuInviteParticipant
   * then falls back to resync.
   */
  private static String scopiaScheduleConference(String conf_num) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Schedule_Conference_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <Conference>" +
                     "    <Number>"+xmlEscape(conf_num)+"</Number>" +
                     "    <ServicePrefix>"+xmlEscape(m_scopia_prefix)+"</ServicePrefix>" +
                     "    <Attendee>" +
                     "    </Attendee>" +
                     "    <AdvancedProperties>" +
                     "     <DurationAfterLeft>"+SCOPIA_TM_AFTER_IDLE+"</DurationAfterLeft>" +
                     "     <TerminationCondition>AFTER_ALL_PARTIES_LEFT</TerminationCondition>" +
                     "    </AdvancedProperties>" +
                     "    <Subject>"+xmlEscape(conf_num)+"</Subject>" +
                     "    <StartTime>2000-01-01T01:00:00+00:00</StartTime>" +
                     "    <Duration>PT60M</Duration>" +
                     "   </Conference>" +
                     "  </Schedule_Conference_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaScheduleConference req="+req_msg);
    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaScheduleConference resp="+resp_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK")) {
      return RestXmlParser.getValueFromXML(resp_msg, "ConferenceId");
    } else
      return null;
  }

  /**
   * Freezes or unfreezes by ConfGID; the change comes back as
   * Conference_Freeze_Unfreeze_Notification on the notification socket.
   */
  private static boolean scopiaLockConference(String conf_gid, String lock_state) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Freeze_Conference_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <ConfGID>"+xmlEscape(conf_gid)+"</ConfGID>" +
                     "   <FreezeOn>"+xmlEscape(lock_state)+"</FreezeOn>" +
                     "  </Freeze_Conference_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaLockConference req="+req_msg);
    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaLockConference resp="+resp_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * Silently does nothing for a conference IPOServlet does not track.
   */
  public static void mcuLockConference(String conf_num, String lock_state) {
    String conf_name = confNumToName(conf_num);
    String conf_gid = IPOServlet.confNameToGid(conf_name);

    if (conf_gid != null) {
      scopiaLockConference(conf_gid, lock_state);
    }
  }

  /**
   * Ends a conference by ConfGID; true only on "OK".
   */
  private static boolean scopiaTerminateConference(String conf_gid) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Terminate_Conference_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <ConfGID>"+xmlEscape(conf_gid)+"</ConfGID>" +
                     "  </Terminate_Conference_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaTerminateConference req="+req_msg);
    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaTerminateConference resp="+resp_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK"))
      return true;
    else
      return false;
  }

  /**
   * On "OK" with a Part list, the conference is registered with IPOServlet before its participants
   * are added, so they have a conference to attach to. Parts without a DialStr are skipped, as in
   * processScopiaNotify. The given conf_gid is always returned, whatever the outcome.
   */
  private static String scopiaGetParticipants(String conf_num, String conf_gid) {
    String req_msg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MCU_XML_API>" +
                     " <Request>" +
                     "  <Get_Participant_List_Request>" +
                     "   <RequestID>"+ Integer.toString(m_scopia_reqid.getAndIncrement()) + "</RequestID>" +
                     "   <ConfGID>"+xmlEscape(conf_gid)+"</ConfGID>" +
                     "  </Get_Participant_List_Request>" +
                     " </Request>" +
                     "</MCU_XML_API>";

    LOG.debug("scopiaGetParticipants req="+req_msg);
    String resp_msg = scopiaTcpRequest(req_msg);
    LOG.debug("scopiaGetParticipants resp="+resp_msg);
    String resp_value = RestXmlParser.getValueFromXML(resp_msg, "ReturnValue");

    if (resp_value != null && resp_value.equals("OK")) {
      NodeList participants_node_list = RestXmlParser.getNodelistFromXML(resp_msg, "Part");
      if (participants_node_list != null) {
        LOG.debug("scopiaGetParticipants addconf ConfGID="+conf_gid+" ConfNum="+conf_num);
        IPOServlet.handleXmlAddConference(confNumToName(conf_num), conf_gid);

        Node participant_node = null;
        int node_idx = 0;
        do {
          participant_node = RestXmlParser.getNodeFromNodelist(participants_node_list, node_idx);
          node_idx++;
          if (participant_node != null) {
            String part_pid = RestXmlParser.getValueFromNode(participant_node, "PID");
            String part_name = RestXmlParser.getValueFromNode(participant_node, "PartName");
            String part_dial = RestXmlParser.getValueFromNode(participant_node, "DialStr");
            LOG.debug("scopiaGetParticipants addpart ConfGID="+conf_gid+" partPID="+part_pid+" DialStr="+part_dial);
            if (part_dial != null) {
              boolean isExternal = !isLocalParticipant(part_name);
              String usernumVal = getParticipantNumber(part_dial);
              IPOServlet.handleXmlAddParticipant(conf_gid, part_pid, part_name, usernumVal, isExternal);
            }
          }
        } while(participant_node != null);
      }
    }
    return conf_gid;
  }

  /**
   * Asks the MCU for the number's in-session conference. Only when its id differs from the tracked
   * one are participants pulled in. The MCU's id, possibly null, is returned and replaces the
   * caller's.
   */
  private static String resyncScopiaConference(String conf_num, String conf_name) {
    String old_conf_gid = IPOServlet.confNameToGid(conf_name);
    String new_conf_gid = scopiaGetConference(conf_num, "IN_SESSION");
    LOG.error("resyncScopiaConference old="+old_conf_gid+" new="+new_conf_gid);
    //
    // If its a conference we are not tracking, find its participants
    //
    if (new_conf_gid != null && !new_conf_gid.equals(old_conf_gid)) {
      scopiaGetParticipants(conf_num, new_conf_gid);
    }
    return new_conf_gid;
  }

  /**
   * The conference id comes from local tracking first, then from scheduling a new conference, then
   * from a resync. If the invite fails, one resync and one retry follow. Trace: number "201" with
   * trunk T dials "sip:201@T".
   */
  public static void mcuInviteParticipant(String called_num, String conf_num) {
    if (m_scopia_trunk == null) {
      LOG.error("mcuInviteParticipant cannot call, Scopia SIP trunk not configured");
    } else {
      //
      // Format the called party URL (scopia_trunk is ipaddr or FQDN)
      //
      String called_url = "sip:" + called_num + "@" + m_scopia_trunk;
      //
      // Obtain the Scopia conference globalid for this conference number,
      // if it was not streamed locally.  Create one on the fly if it did
      // not exist.
      //
      String conf_name = confNumToName(conf_num);
      String conf_gid = IPOServlet.confNameToGid(conf_name);
      if (conf_gid == null) {
        conf_gid = scopiaScheduleConference(conf_num);
        if (conf_gid == null) {
          conf_gid = resyncScopiaConference(conf_num, conf_name);
        }
      }
      //
      // Send an invite to the conference
      //
      if (conf_gid != null && !scopiaInviteParticipant(called_url, conf_gid)) {
        conf_gid = resyncScopiaConference(conf_num, conf_name);
        if (conf_gid != null) {
          scopiaInviteParticipant(called_url, conf_gid);
        }
      }
    }
  }

  /**
   * Looks a room up by any search tag and deletes it only when a VirtualRoomId comes back;
   * otherwise nothing is sent.
   */
  private static void removeScopiaRoom(String parm_type, String parm_value) {
    String resp_msg = scopiaVirtualRoomGet(parm_type, parm_value);
    String scopia_room_id = RestXmlParser.getValueFromXML(resp_msg, "VirtualRoomId");
    if (scopia_room_id != null) {
      scopiaVirtualRoomDelete(scopia_room_id);
    }
  }

  /**
   * Any room already holding the user's conference number is deleted before the new one is
   * created, so the number is not left on a stale room.
   */
  private static void refreshScopiaRoom(FullUser u, String scopia_user_id) {
    if (scopia_user_id != null) {
      removeScopiaRoom("DialableNumber", u.getConfNum());
      scopiaVirtualRoomAdd(u, scopia_user_id);
    }
  }

  /**
   * Four cases, with a room existing only when both ids are present. Room wanted and present:
   * update. Wanted and missing: recreate. Not wanted and present: remove. Neither: nothing. A null
   * user id skips every step.
   */
  private static void validateVirtualRoom(FullUser u, String scopia_user_id, boolean use_virt_room) {
    if (scopia_user_id != null) {
      String scopia_room_id;
      String scopia_srvc_id;
      String resp_msg = scopiaVirtualRoomGet("UserId", scopia_user_id);
      scopia_room_id = RestXmlParser.getValueFromXML(resp_msg, "VirtualRoomId");
      scopia_srvc_id = RestXmlParser.getValueFromXML(resp_msg, "ServiceTemplateId");
      if (use_virt_room) {
        if (scopia_room_id == null || scopia_srvc_id == null)
          refreshScopiaRoom(u, scopia_user_id);
        else
          scopiaVirtualRoomUpdate(u, scopia_user_id, scopia_room_id, scopia_srvc_id);
      } else {
        if (scopia_room_id != null && scopia_srvc_id != null)
          removeScopiaRoom("UserId", scopia_user_id);
      }
    }
  }

  /**
   * Searches by the JID and takes the first Terminal whose TerminalName matches it exactly. A
   * found terminal is updated and its id returned even if the update fails. Otherwise a new one is
   * created, and its id or null is returned.
   */
  private static String validateTerminal(FullUser u) {
    String scopia_terminal_id = null;
    String scopia_terminal_name = u.getJabberId();
    String term_xml_resp = scopiaTerminalGet("Name", scopia_terminal_name);
    NodeList terminals_node_list = RestXmlParser.getNodelistFromXML(term_xml_resp, "Terminal");
    Node terminal_node = null;
    int node_idx = 0;
    do {
      terminal_node = RestXmlParser.getNodeFromNodelist(terminals_node_list, node_idx);
      node_idx++;
      if (terminal_node != null) {
        String term_name = RestXmlParser.getValueFromNode(terminal_node, "TerminalName");
        if (term_name != null && term_name.equals(scopia_terminal_name)) {
          scopia_terminal_id = RestXmlParser.getValueFromNode(terminal_node, "TerminalId");
          terminal_node = null;
        }
      } 
    } while(terminal_node != null);
    if (scopia_terminal_id != null) {
      //
      // If the terminal is found then updated it
      //
      scopiaTerminalUpdate(u, scopia_terminal_id);
    } else {
      //
      // If the terminal is not found then create it
      //
      scopia_terminal_id = scopiaTerminalAdd(u);
    }
    return scopia_terminal_id;
  }

  //
  // Added user with valid conference name to scopia
  // Returns user id for given user (u) if the user exists
  //
  private static String loadScopiaUser(FullUser u) {
    // Users without a conference name, or whose terminal cannot be validated, return null. If they
    // exist on the MCU they stay on loadScopiaMCU's delete list and are removed.
    String existing_userid = null;
    if (u.getConfName() != null) {
      // Whether the user gets a virtual room is decided once, from the profile, and used in both
      // the update and the create paths.
      boolean use_virtual_room = isPowerUser(u);
      String scopia_term_id = validateTerminal(u);
      if (scopia_term_id != null) {
        String scopia_user_id = RestXmlParser.getValueFromXML(
          scopiaUserGet("LoginId", u.getJabberId()), "UserId");
        if (scopia_user_id != null) {
          // An existing user is reported back even when its update fails, so it stays off the
          // delete list.
          existing_userid = scopia_user_id;
          if (scopiaUserUpdate(u, scopia_term_id, scopia_user_id)) {
            validateVirtualRoom(u, scopia_user_id, use_virtual_room);
            if (use_virtual_room) {
              //
              // Check if we have a conference running
              //
              String conf_gid = scopiaGetConference(u.getConfNum(), "IN_SESSION");
              if (conf_gid != null) {
                //
                // Investigate existing conference join in progress
                //
                scopiaGetParticipants(u.getConfNum(), conf_gid);
              }
            }
          } 
        } else {
          // Newly created users return null, which is harmless: they were not on the MCU list, so
          // nothing waits to be deleted. Their id is fetched again by LoginId to set up the room.
          if (scopiaUserAdd(u, scopia_term_id)) {
            validateVirtualRoom(u, RestXmlParser.getValueFromXML(
              scopiaUserGet("LoginId", u.getJabberId()), "UserId"), use_virtual_room);
          }
        }
      }
    }
    return existing_userid;
  }

  /**
   * Order matters. The MCU list is read first, then every local user is reconciled and their ids
   * struck off, then the remainder is deleted. For each leftover the terminal id is read from the
   * user record before the user itself is deleted. Nothing runs before uploadScopiaMCU has set
   * m_scopia_ready.
   */
  private static void loadScopiaMCU() {
    if (m_scopia_ready) {
      LOG.debug("loadScopiaMCU: Starting to load users");
      //
      // Get the user list from the Scopia server
      //
      List<String> scopia_user_list = scopiaGetUserList();
      //
      // Load the list of local users
      //
      Collection<FullUser> full_users = FullUsers.getUsers();
      //
      // Add new and updated users to the Scopia server
      //
      for (FullUser u : full_users) {
        String scopia_user_id = loadScopiaUser(u);
        if (scopia_user_id != null) {
          //
          // This user is in both table and is now updated
          // Remove the user from the user list freed to be deleted
          //
          scopia_user_list.remove(scopia_user_id);
        }
      }
      //
      // Delete the remaining users who are only in the Scopia table
      //
      for (String scopia_user_id : scopia_user_list) {
        //
        // Remove the terminal for removed users
        //
        String scopia_term_id = RestXmlParser.getValueFromXML(
          scopiaUserGet("UserId", scopia_user_id), "DefaultTermialId");
        // DefaultTermialId is the MCU's own field name, as written in scopiaUserAdd; a null result
        // skips the terminal delete.
        if (scopia_term_id != null) scopiaTerminalDelete(scopia_term_id);
        //
        // Remove the user
        //
        LOG.debug("loadInfo scopia deleting user " + scopia_user_id);
        removeScopiaRoom("UserId", scopia_user_id);
        scopiaUserDelete(scopia_user_id);
      }
      LOG.debug("loadScopiaMCU: Done loading users");

      FullUsers fullUsers = FullUsers.getFullUsers();
      if (fullUsers != null) {
        // Local users are refreshed once more after reconciliation, through the flagged
        // update(true) call.
        fullUsers.update(true);
      }
    }
  }

  //
  // Setup user data after users are ready
  //
  public static void uploadScopiaMCU() {
    // The flag is set even without a server, so a heartbeat thread started later by
    // configureScopiaMCU can still run its first reconciliation.
    m_scopia_ready = true;
    if (m_scopia_server != null) {
      loadScopiaMCU();
    }
  }

  /**
   * A non-null current server marks a reconfiguration. In that case the old threads are told to
   * stop but not joined, so the old and new heartbeat threads may briefly overlap. The new
   * settings take effect before the new heartbeat thread starts.
   */
  public static void configureScopiaMCU(String iview_server, String iview_trunk, String iview_user, String iview_pswd, String iview_pfx) {
    //
    // Remove any previous resources in order for sipx startup/shutdown to be reentrant
    //
    if (m_scopia_server != null) {
      LOG.debug("configureScopiaMCU: Startup subsequent time");
      // The heartbeat thread is told to stop and woken from its 60-second sleep.
      scopiaHeartbeatThread.terminate();
      scopiaHeartbeatThread.interrupt();
      // The old notify thread's stream is closed here; its socket and writer stay in the shared
      // fields until the new heartbeat thread opens a replacement.
      if (scopiaNotifyThread != null) scopiaNotifyThread.terminate();
    } else {
      LOG.debug("configureScopiaMCU: Startup first time");
    }
    m_scopia_server = iview_server;
    m_scopia_trunk = iview_trunk;
    m_scopia_user = iview_user;
    m_scopia_pswd = iview_pswd;
    m_scopia_prefix = iview_pfx;
    //
    // Start an thread to periodically update the user lists
    //
    scopiaHeartbeatThread = new ScopiaHeartbeatThread();
    scopiaHeartbeatThread.start();

  }

  public static String getScopiaServer() {
    return m_scopia_server;
  }

  /**
   * Every conference name conversion in this class depends on this test, so clearing the server
   * changes how conference numbers map to names.
   */
  public static boolean usingScopiaMcu() {
    return (m_scopia_server != null);
  }

}
