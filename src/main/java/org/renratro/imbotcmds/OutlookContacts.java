/*
 * Bridges each user's Exchange contacts folder to IM. A ConfigurationParser rereads the
 * sipxopenfire.xml settings through RefreshingFileReader with a 5000 ms period, and on a change it
 * calls connectToExchange, which rebuilds the one shared Exchange connection and, once FullUsers
 * is initialized, gives each user with an email address a ContactListener held in a static map
 * keyed by FullUser. A GetExternalContacts request is routed through that map to the user's
 * listener, which lists the folder and replies over the chat. Exchange item events raise the
 * listener's version counter and push NotifyExternalContactsChanged events through IMBot, so a
 * client that sends its last version can get a not-modified reply.
 */
package org.renratro.imbotcmds;

import com.moyosoft.exchange.Exchange;
import com.moyosoft.exchange.ExchangeServiceException;
import com.moyosoft.exchange.contact.ExchangeContact;
import com.moyosoft.exchange.folder.ExchangeFolder;
import com.moyosoft.exchange.item.ExchangeItem;
import com.moyosoft.exchange.item.ExchangeItemListener;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPException;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.messages.ExternalContactsResponse;
import org.renratro.commons.paucparser.messages.GetExternalContacts;
import org.renratro.commons.paucparser.messages.NotifyExternalContactsChanged;
import org.renratro.commons.paucparser.messages.NotifyExternalContactsChanged.ChangeTypeEnum;
import org.renratro.commons.paucparser.messages.complextypes.ExternalContact;
import org.renratro.commons.refreshingfilereader.RefreshingFileReader;
import org.renratro.commons.xmppaccountsparser.SipXOpenfireConfig;
import org.renratro.openfire.plugin.presence.SipXOpenfirePluginException;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.FullUsers;
import org.renratro.sipximbot.IMBot;
import org.xml.sax.InputSource;

/**
 * The OutlookContacts class connects to the Exchange server and exposes the users' Outlook contacts over IM using PAUC messages
 */
public class OutlookContacts
{

    /**
     * Static, so it is shared by every OutlookContacts instance; it holds at most one listener per
     * user because updateListener removes any existing entry before putting a new one.
     */
    private static HashMap<FullUser, ContactListener> m_userToOutlookContactsMap = new HashMap<FullUser, ContactListener>();

    /**
     * Null while no connection is up: it is cleared when the settings change and after a failed
     * connect, and updateListener then returns without creating a listener.
     */
    private Exchange m_exchangeConnection = null;
    private static OutlookContacts m_instance = null;
    /**
     * Read once when the class loads; when the justTesting property is set, the pull interval
     * passed to Exchange is 5 instead of 60.
     */
    private static boolean s_isTesting = (System.getProperty("justTesting") != null);
    /**
     * Created in the constructor; connectToExchange reads its latest parsed configuration.
     */
    ConfigurationParser m_parser = null;
    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    /**
     * A failed XMPP send is logged; the client gets no reply.
     */
    protected void sendResponse(Chat chat, PaucMessage msg)
    {
        // The XML is built once so the logged text matches what is sent.
        String xmlDoc = msg.toXml();
        LOG.debug("IM sent to " + chat.getParticipant() + ":" + xmlDoc);
        try
        {
            chat.sendMessage(xmlDoc);
        }
        catch (XMPPException e)
        {
            LOG.error("sending to " + chat.getParticipant() + " failed", e);
        }
    }
 
    /**
     * One user's contacts folder plus a version counter that starts at 1. The constructor
     * registers this object as an item listener on the folder and destroy unregisters it; each
     * create, delete or modify event raises the counter by one and pushes a change event, while
     * getOutlookContacts compares the counter with the client's version to decide between a full
     * list and a not-modified reply.
     */
    class ContactListener implements ExchangeItemListener
    {
        private ExchangeFolder m_contacts = null;
        private ExchangeFolder m_deletedItems = null;

        private FullUser m_user = null;
        private int m_outlookContactsVersion = 1;

        
        ContactListener(FullUser user, ExchangeFolder contacts, ExchangeFolder deletedItems){
            m_contacts = contacts;
            m_deletedItems = deletedItems;
            m_user = user;

            // A registration failure is only logged; the object is still built and updateListener
            // still maps it, so requests can list the folder but no change events arrive.
            try
            {
                m_contacts.addItemListener(this);
                LOG.debug("Successfully added a contact listener for email " + m_user.getEmailAddress());
            }
            catch (Exception e)
            {
                LOG.error("Couldn't add contact listener for XMPP Id " + m_user.getUserName() + " : ", e);
            }
        }
        
        private void copyContact(ExchangeContact exchangeContact, ExternalContact externalContact) {
            try
            {
                // The Exchange item id becomes the contact id, the same id itemDeleted sends, so
                // clients can match deletions to listed contacts.
                externalContact.setId(exchangeContact.getItemId());
                externalContact.setEmail(exchangeContact.getEmailAddress1());
                externalContact.setFirstName(exchangeContact.getFirstName());
                externalContact.setLastName(exchangeContact.getLastName());
                externalContact.setFullName(exchangeContact.getFullName());
                externalContact.setImId(exchangeContact.getImAddress1());
                // Only space characters are removed from phone numbers, so "+1 555 0100" becomes
                // "+15550100"; a null number leaves that field untouched.
                if(exchangeContact.getPhoneNumberBusinessPhone() != null)
                    externalContact.setWorkPhone(exchangeContact.getPhoneNumberBusinessPhone().replace(" ", ""));
                if(exchangeContact.getPhoneNumberMobilePhone() != null)
                    externalContact.setMobilePhone(exchangeContact.getPhoneNumberMobilePhone().replace(" ", ""));
                if(exchangeContact.getPhoneNumberHomePhone() != null)
                    externalContact.setHomePhone(exchangeContact.getPhoneNumberHomePhone().replace(" ", ""));
            }
            catch (Exception e)
            {
                // The failure is only logged; the contact is left partially filled
                LOG.error("Could not copy Contact", e);
            }
         
        }
        public void getOutlookContacts(Chat chat, GetExternalContacts getExternalContacts)
        {
            ExternalContactsResponse response = new ExternalContactsResponse(getExternalContacts.getId());
            // Equal versions give 304 with no contacts and no Exchange call; any other value,
            // lower or higher, gives a full list.
            if (m_outlookContactsVersion == getExternalContacts.getVersion())
            {
                response.setResponseCode(HttpURLConnection.HTTP_NOT_MODIFIED);
            }
            else
            {
                try
                {
                    // Items that are not ExchangeContact instances are skipped and add nothing to
                    // the response.
                    for (ExchangeItem item : m_contacts.getItems())
                    {
                        if (item instanceof ExchangeContact)
                        {
                            ExchangeContact exchangeContact = (ExchangeContact) item;
                            ExternalContact externalContact = response.addNewExternalContact();
                            copyContact(exchangeContact, externalContact);
                        }
                    }
                    
                    response.setResponseCode(HttpURLConnection.HTTP_OK);
                    /*
                    * If the client reports a newer version, move past it.
                    */
                    if (m_outlookContactsVersion < getExternalContacts.getVersion())
                    {
                        // Example: with the counter at 3, a client version of 7 makes it 8, while
                        // a client version of 2 leaves it at 3; either way the returned version
                        // differs from the one the client sent.
                        m_outlookContactsVersion = getExternalContacts.getVersion() + 1;
                    }
                }
                catch (ExchangeServiceException e)
                {
                    // Contacts added before the failure stay in the response, which still goes out
                    // with code 500 and the unchanged version.
                    response.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
                    LOG.error("Couldn't get contacts for " + m_user.getUserName(), e);
                }
            }
            // The version is set on every path, including 304 and 500, so the client always learns
            // the current counter.
            response.setVersion(m_outlookContactsVersion);
            OutlookContacts.this.sendResponse(chat, response);
        }
        
        /**
         * Only unregisters from the folder; callers must also drop the map entry, as
         * removeListener and cleanUpListeners do.
         */
        private void destroy()
        {
            try
            {
                m_contacts.removeItemListener(this);
            }
            catch (Exception e)
            {
                LOG.error("Couldn't remove listener for user " + m_user.getUserName() + " : ", e);
            }
        }
        
        private void contactsChanged(ChangeTypeEnum changeType, ExchangeItem item)
        {
            // The counter rises before the type check, so a non-contact item still moves the
            // version without a notification, and the next request carrying the old version
            // receives a full list.
            m_outlookContactsVersion++;
            LOG.debug("contact updated by user with email address " + m_user.getEmailAddress() + " change type " + changeType.toString() + " " + this.hashCode());
            if (item instanceof ExchangeContact)
            {
                ExchangeContact contact = (ExchangeContact) item;
                NotifyExternalContactsChanged notification = new NotifyExternalContactsChanged();
                notification.setVersion(m_outlookContactsVersion);
                notification.setChangeType(changeType);
                copyContact(contact, notification.getExternalContact());
                // Pushed to the user as an unsolicited event rather than as a reply on a chat.
                IMBot.sendEvent(m_user, notification);
            }
        }

        /*(non-Javadoc)
         * @see com.moyosoft.exchange.item.ExchangeItemListener#itemCreated(com.moyosoft.exchange.item.ExchangeItem)
         */
        public synchronized void itemCreated(ExchangeItem item)
        {
            // The three event methods are synchronized on this listener, so their counter
            // increments never interleave with one another.
            contactsChanged(ChangeTypeEnum.Added, item);
        }

        /*(non-Javadoc)
         * @see com.moyosoft.exchange.item.ExchangeItemListener#itemDeleted(java.lang.String)
         */
        public synchronized void itemDeleted(String itemId)
        {
            // A deleted item can no longer be read, so only its id is sent, with the counter
            // raised exactly as in contactsChanged.
            m_outlookContactsVersion++;
            NotifyExternalContactsChanged notification = new NotifyExternalContactsChanged();
            notification.setVersion(m_outlookContactsVersion);
            notification.setChangeType(ChangeTypeEnum.Deleted);
            notification.getExternalContact().setId(itemId);
            IMBot.sendEvent(m_user, notification);
        }

        /*(non-Javadoc)
         * @see com.moyosoft.exchange.item.ExchangeItemListener#itemModified(com.moyosoft.exchange.item.ExchangeItem)
         */
        public synchronized void itemModified(ExchangeItem item)
        {
            contactsChanged(ChangeTypeEnum.Modified, item);
        }

        /*(non-Javadoc)
         * @see com.moyosoft.exchange.item.ExchangeItemListener#itemCopied(com.moyosoft.exchange.item.ExchangeItem, com.moyosoft.exchange.item.ExchangeItem)
         */
        public void itemCopied(ExchangeItem newItem, ExchangeItem sourceItem)
        {
            // A copy that lands in the watched folder is reported to clients as an addition.
            itemCreated(newItem);
        }

        /*(non-Javadoc)
         * @see com.moyosoft.exchange.item.ExchangeItemListener#itemMoved(com.moyosoft.exchange.item.ExchangeItem, java.lang.String)
         */
        public void itemMoved(ExchangeItem item, String oldItemId)
        {
            try
            {
                // A move out of the contacts folder is reported as deletion of the old id; a move
                // into it is reported as an addition of the item at its new location.
                if (!item.getParentFolder().equals(m_contacts))
                {
                    itemDeleted(oldItemId);
                }
                else
                {
                    itemCreated(item);
                }
            }
            catch (ExchangeServiceException e)
            {
                LOG.error("Exception in itemMoved", e);
            }
        }

    }

    /**
     * Does nothing when FullUsers returns null; otherwise each user goes through updateListener,
     * which skips users without an email address.
     */
    private void addListeners()
    {
        Collection<FullUser> users = FullUsers.getUsers();
        if (users != null)
        {
            for (FullUser fullUser : users)
            {
                updateListener(fullUser);
            }
        }
    }

    /**
     * Rebuilds one user's listener; it is also public so a change to a single user can be applied
     * without reconnecting.
     */
    public void updateListener(FullUser fullUser)
    {
        String emailAddress = fullUser.getEmailAddress();
        LOG.debug("updateListener for user " + fullUser.getUserName() + " email " + emailAddress);
        // Removing first means a repeated call, or a user whose email was cleared, never leaves a
        // stale listener registered.
        removeListener(fullUser);
        if (emailAddress == null || emailAddress.length() == 0 || m_exchangeConnection == null)
            return;
        try
        {
            // Impersonation is set on the shared connection and must come before the folder
            // lookups so they return this user's folders; the setting stays on the connection
            // after this method returns.
            m_exchangeConnection.setImpersonationUsingPrimarySmtpAddress(emailAddress);
            ContactListener listener = new ContactListener(fullUser, m_exchangeConnection.getContactsFolder(),m_exchangeConnection.getDeletedItemsFolder());
            m_userToOutlookContactsMap.put(fullUser, listener);
        }
        catch (Exception e)
        {
            LOG.error("Couldn't create contact listener for " + emailAddress + " : ", e);
        }
    }

    public void removeListener(FullUser fullUser)
    {
        // A user with no entry is ignored.
        ContactListener listener = m_userToOutlookContactsMap.get(fullUser);
        if (listener != null)
        {
            listener.destroy();
            m_userToOutlookContactsMap.remove(fullUser);
        }
    }

    private void cleanUpListeners()
    {
        // Called before notifications stop so every folder registration is removed while the old
        // connection still exists.
        Collection<ContactListener> listeners = m_userToOutlookContactsMap.values();
        if (listeners.size() > 0)
        {
            for (ContactListener listener : listeners)
            {
                listener.destroy();
            }
        }
        m_userToOutlookContactsMap.clear();
        LOG.debug("Removed all contact listeners");
    }

    /**
     * Synchronized on this object; users without a listener, for example with no email or no
     * Exchange connection, get 404 with version 0.
     */
    public synchronized void getOutlookContacts(Chat chat, FullUser fullUser, GetExternalContacts getExternalContacts)
    {
        ContactListener listener = m_userToOutlookContactsMap.get(fullUser);
        if (listener != null)
        {
            listener.getOutlookContacts(chat, getExternalContacts);
        }
        else
        {
            ExternalContactsResponse response = new ExternalContactsResponse(getExternalContacts.getId());
            response.setResponseCode(HttpURLConnection.HTTP_NOT_FOUND);
            response.setVersion(0);
            sendResponse(chat, response);
        }
    }

    /**
     * Lazily creates the instance on the first call and returns that same object afterwards.
     */
    public static OutlookContacts getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new OutlookContacts();
        }
        return m_instance;
    }
    
    
    
    public OutlookContacts()
    {
        try
        {
            // The file is conf.dir/sipxopenfire.xml, with conf.dir defaulting to /etc/sipxpbx, and
            // is checked every 5000 ms; if it is missing, the stack trace is printed and m_parser
            // stays null.
            m_parser = new ConfigurationParser(System.getProperty("conf.dir", "/etc/sipxpbx") + "/sipxopenfire.xml", 5000, this);
            m_parser.start();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }
    
   /**
    * Synchronized on this object, like getOutlookContacts, so a reconnect and a contacts request
    * run one at a time.
    */
   private synchronized void connectToExchange()
    {
        SipXOpenfireConfig config = null;
        String exchangeServiceAcctName = "";
        String exchangeServiceAcctPwd = "";
        String exchangeHost = "";
        String exchangeProxyHost = "";
        int exchangeProxyPort = -1;
        
        String newExchangeServiceAcctName = "";
        String newExchangeServiceAcctPwd = "";
        String newExchangeHost = "";
        String newExchangeProxyHost = "";
        int newExchangeProxyPort = -1;

        // Default proxy values on the library's static settings; they are replaced below only once
        // the host, account name and password are all non-empty.
        Exchange.Settings.ProxyPort = 8000;
        Exchange.Settings.ProxyHostname = "us1.proxy.example";
        // True whenever the lowercased os.name contains no "win"; it decides whether a
        // domain-qualified account uses NTLM.
        boolean isLinux = System.getProperty("os.name").toLowerCase().indexOf("win") < 0;

        try {
            config = m_parser.getConfig();
            // A null configuration changes nothing and leaves any current connection in place.
            if(config != null) {
                newExchangeServiceAcctName = config.getExchangeServiceAcctName();
                newExchangeServiceAcctPwd = config.getExchangeServiceAcctPwd();
                newExchangeHost = config.getExchangeHost();
                newExchangeProxyHost = config.getExchangeProxyHost();
                newExchangeProxyPort = config.getExchangeProxyPort();

                // changed is true when any new value differs from the matching local above; equals
                // is called on the new strings, so a null getter result throws and ends in the
                // catch below.
                boolean changed = !newExchangeServiceAcctName.equals(exchangeServiceAcctName);
                changed |= !newExchangeServiceAcctPwd.equals(exchangeServiceAcctPwd);
                changed |= !newExchangeHost.equals(exchangeHost);
                changed |= ! newExchangeProxyHost.equals(exchangeProxyHost);
                changed |= (newExchangeProxyPort != exchangeProxyPort);

                exchangeServiceAcctName = newExchangeServiceAcctName;
                exchangeServiceAcctPwd = newExchangeServiceAcctPwd;
                exchangeHost = newExchangeHost;
                exchangeProxyPort = newExchangeProxyPort;
                exchangeProxyHost = newExchangeProxyHost;

                // Order matters: listeners are unregistered, then notifications stop, then the
                // connection is dropped, so no listener outlives its connection.
                if(m_exchangeConnection != null && changed)
                {
                    cleanUpListeners();
                    m_exchangeConnection.stopNotifications();
                    m_exchangeConnection = null;
                }
                
                // With nothing changed and a live connection, the existing connection and
                // listeners are kept.
                if(!changed && m_exchangeConnection != null)
                   return;

                // If any of the three required values is empty, no connection is made and
                // m_exchangeConnection stays null, so users get no listeners.
                if(exchangeHost.length() > 0 && exchangeServiceAcctName.length() > 0 && exchangeServiceAcctPwd.length() > 0) {
                    Exchange.Settings.ProxyHostname = exchangeProxyHost;
                    if(exchangeProxyPort > 0)
                        Exchange.Settings.ProxyPort = exchangeProxyPort;
                    else
                        Exchange.Settings.ProxyPort = 0;
                    // The regex matches one backslash, so an account "CORP\svc" splits into domain
                    // "CORP" and user "svc"; that form uses NTLM only when isLinux is true, and
                    // otherwise the full name is used without NTLM.
                    String[] parts = exchangeServiceAcctName.split("\\\\");
                    if(parts.length > 1 && isLinux) {
                        Exchange.Settings.UseNTLMAuthentication = true;
                        m_exchangeConnection = new Exchange(exchangeHost, parts[1], exchangeServiceAcctPwd, parts[0]);
                     } else {
                         Exchange.Settings.UseNTLMAuthentication = false;
                        m_exchangeConnection = new Exchange(exchangeHost, exchangeServiceAcctName, exchangeServiceAcctPwd);
                    }
                    // Pull notifications must be configured before listeners are added below.
                    m_exchangeConnection.configureNotificationsUsingPull(s_isTesting ? 5:60);
                    LOG.info("Succesfully connected to Exchange server at " + exchangeHost);
                    // When FullUsers is not yet initialized, no listeners are added here;
                    // updateListener can add them per user later.
                    if(FullUsers.isInitialized()) {
                        addListeners();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Clearing the connection makes updateListener skip users until a later successful
            // connect.
            LOG.error("Couldn't connect to Exchange Server at " + exchangeHost + " " + e);
            m_exchangeConnection = null;
        }
    }

    /**
     * Wraps RefreshingFileReader: the file is parsed once at construction, and on each change it
     * is parsed again and connectToExchange runs with the new values.
     */
    public class ConfigurationParser extends RefreshingFileReader
    {
        public static final String WATCHER_CONFIG = "sipxopenfire-config";
        private String currentTag = null;
        private Digester digester;
        private String m_configFileUrl;
        private SipXOpenfireConfig m_currentConfig = null;
        private OutlookContacts m_outlookContacts;

        public ConfigurationParser(String configurationFile, long refreshPeriodInMilliseconds, OutlookContacts outlookContacts)
                throws FileNotFoundException
        {
            super(configurationFile, refreshPeriodInMilliseconds);
            m_configFileUrl = configurationFile;
            m_outlookContacts = outlookContacts;
            // Parsing at construction means getConfig already returns a value before the first
            // change is seen.
            m_currentConfig = parse(m_configFileUrl);
        }

        @Override
        protected void handleConfigurationChange()
        {
            // If parse throws, the assignment is skipped, so the previous configuration is kept
            // and connectToExchange is not called.
            m_currentConfig = parse(m_configFileUrl);
            m_outlookContacts.connectToExchange();
        }

        public SipXOpenfireConfig getConfig()
        {
            return m_currentConfig;
        }

        private void addCallMethodString(String elementName, String methodName)
        {
            // With a parameter count of 0, Digester passes the element's body text to the named
            // setter.
            digester.addCallMethod(String.format("%s/%s", currentTag, elementName), methodName, 0);
        }

        private void addCallMethodInt(String elementName, String methodName)
        {
            // The body text is converted to Integer before setExchangeProxyPort is called.
            digester.addCallMethod(String.format("%s/%s", currentTag, elementName), methodName, 0, new Class[] { Integer.class });
        }

        private void addRules(Digester digester) throws Exception
        {
            digester.setUseContextClassLoader(true);
            // The root sipxopenfire-config element creates the SipXOpenfireConfig object that
            // parse returns through getRoot.
            digester.addObjectCreate(WATCHER_CONFIG, SipXOpenfireConfig.class.getName());
            // Must be set before the calls below, which build their patterns as
            // currentTag/elementName.
            currentTag = WATCHER_CONFIG;
            addCallMethodString("exchange-service-acct-name", "setExchangeServiceAcctName");
            addCallMethodString("exchange-service-acct-pwd", "setExchangeServiceAcctPwd");
            addCallMethodString("exchange-host", "setExchangeHost");
            addCallMethodString("exchange-proxy-host", "setExchangeProxyHost");
            addCallMethodInt("exchange-proxy-port", "setExchangeProxyPort");
        }

        @SuppressWarnings("unchecked")
        private SipXOpenfireConfig parse(String url)
        {
            // A fresh Digester for each parse, so rules and the parsed root from an earlier parse
            // never carry over.
            digester = new Digester();
            try
            {
                addRules(digester);
                InputSource inputSource = new InputSource(url);
                digester.parse(inputSource);
                return (SipXOpenfireConfig) digester.getRoot();

            }
            catch (Exception ex)
            {
                // Any failure is wrapped in SipXOpenfirePluginException, which is unchecked
                // because parse declares nothing, so it reaches the constructor's or the refresh
                // caller's caller.
                throw new SipXOpenfirePluginException(ex);
            }

        }
    }
}
