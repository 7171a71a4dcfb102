/*
 * Carries out roster commands by sending HTTP requests to the sipx-openfire-presence plugin and
 * returning the HTTP status code as the command result. addToRoster and deleteFromRoster target
 * the roster endpoint on localhost with POST and DELETE. updatePersonalDirectoryRoster posts a
 * member list to the personalgroup endpoint on the configured Openfire host. The two handle
 * methods wrap those codes in a GenericResponse and send it on the chat. An exception during a
 * request turns into code 500 rather than propagating.
 */
package org.renratro.imbotcmds;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.util.StringUtils;
import org.renratro.commons.paucparser.messages.AddToRoster;
import org.renratro.commons.paucparser.messages.DeleteFromRoster;
import org.renratro.commons.paucparser.messages.GenericResponse;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.ImbotConfiguration;
import org.renratro.sipximbot.Localizer;
import org.renratro.sipximbot.RestfulRequest;

/**
 * Command handler for Roster operations
 */
public class RosterOperations extends ImbotCommand {

	public static enum PersoanlDirectoryRosterSyncStatus {
		SYNC_STARTED
		, SYNC_FAILED
		, SYNC_COMPLETE
	}	
	/**
	 * Read once at class load; the roster calls use it, while updatePersonalDirectoryRoster
	 * fetches the configuration again on each call.
	 */
	private static ImbotConfiguration s_config = ImbotConfiguration.get();
	static final Logger  LOG = Logger.getLogger("org.renratro.sipximbot");
	
	/**
	 * @param user The user on whose behalf this command is executed
	 * @param localizer The object to use for message localization
	 */
	public RosterOperations(FullUser user, Localizer localizer){
		super(user, localizer);
	}

	/**
	 * Only user is URL-encoded; action is appended as given, so it must already be URL-safe.
	 */
	public int updatePersonalDirectoryRoster(String user, List<String> members, String action) {
		ImbotConfiguration config = ImbotConfiguration.get();
		LOG.debug("Updating personal group for the user : " + user);
		String url = "http://" + config.getOpenfireHost() +":" + 
				config.getOpenfireXmlRpcPort() + "/plugins/sipx-openfire-presence/personalgroup";
		try {
			url = url +
					"?user=" + URLEncoder.encode(user, "UTF-8")+
					"&action=" + action;
			String membersString = "";
			for(String member : members) {
				membersString = membersString.concat(StringUtils.parseName(member));
				membersString = membersString.concat(";");
			}
			RestfulRequest rr = new RestfulRequest(url); 
			LOG.debug("updatePersonalDirectoryRoster : url : "+ url + " : memberString : "+ membersString);
			boolean result =rr.request("POST", rr.getConnection(url), membersString);
			LOG.debug("updatePersonalDirectoryRoster : result : " + result + " : Response Code : " + rr.getResponseCode());
			// An error is logged only when the request reports failure and the code is not 200;
			// the code is returned either way.
			if(!result && rr.getResponseCode() != 200 )
				LOG.error("openfireRestCall bad response: "
						+rr.getResponseCode() + " " + rr.getResult());
			return rr.getResponseCode();
			}
		catch(Exception e) {
			LOG.error("exception in openfireRestCall Rest call ", e);
			// Any exception, including an encoding failure, is reported as 500.
			return 500;
		}
	}
	
	public int addToRoster(FullUser user, String contact){
		if ( LOG.isDebugEnabled() ) 
			LOG.debug("Adding for user : " + user.getUserName() + " : Roster Add : " + contact );	
		// Unlike the personal group call, this always targets localhost.
		String url = "http://localhost:" + s_config.getOpenfireXmlRpcPort() + "/plugins/sipx-openfire-presence/roster";
		try {
			url = url + 
					"?user=" + URLEncoder.encode(user.getjid(), "UTF-8")+
					"&contact=" + URLEncoder.encode(contact, "UTF-8");                    
		} catch (UnsupportedEncodingException e) {
			// The request still goes out, to the URL without its query string.
			LOG.error("addToRoster failed encoding url");
		}
		RestfulRequest rr = new RestfulRequest(url); 
		try {
			// POST with no body; user and contact travel only in the query string.
			if(!rr.post(null) && rr.getResponseCode() != 200)
	        LOG.error("sipx-openfire-presence/roster bad response: " + rr.getResponseCode() + " " + rr.getResult());
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception in sipx-openfire-presence/roster Rest call ", e);
			return 500;
		}
    return rr.getResponseCode();
	}
	
	/**
	 * Handle the add to roster message
	 * @param chat - The chat on which to send the data.
	 * @param user - The user on whose behalf the command is being sent.
	 * @param addToRoster - The message.
	 */
	public void handleAddToRosterMessage(Chat chat, FullUser user, AddToRoster addToRoster){		
		// The response reuses the request's id.
		GenericResponse response = new GenericResponse(addToRoster.getId());
		// Carries addToRoster's code: the server's status, or 500 on exception.
		response.setResponseCode(addToRoster(user,addToRoster.getJid()));
		sendResponse(chat, response);
	}
	
	
	public int deleteFromRoster(FullUser user,String contact){
		// Same URL as addToRoster; only the DELETE method at the call below differs.
		String url = "http://localhost:" + s_config.getOpenfireXmlRpcPort() + "/plugins/sipx-openfire-presence/roster";
		try {
			url = url + 
					"?user=" + URLEncoder.encode(user.getjid(), "UTF-8")+
					"&contact=" + URLEncoder.encode(contact, "UTF-8");                    
		} catch (UnsupportedEncodingException e) {
			LOG.error("addToRoster failed encoding url");
		}
		RestfulRequest rr = new RestfulRequest(url); 
		try {
			// A failed DELETE is logged only when the code is not 200.
			if(!rr.delete() && rr.getResponseCode() != 200)
	        LOG.error("sipx-openfire-presence/roster bad response: " + rr.getResponseCode() + " " + rr.getResult());
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception in sipx-openfire-presence/roster Rest call ", e);
			return 500;
		}
		return rr.getResponseCode();
	}
	
	/**
	 * Handle a delete from roster message
	 * @param chat - The chat to send the data on.
	 * @param user - The user on behalf of whom the command is executed.
	 * @param deleteFromRoster - The message.
	 */
	public void handleDeleteFromRosterMessage(Chat chat, FullUser user, DeleteFromRoster deleteFromRoster){
		GenericResponse response = new GenericResponse(deleteFromRoster.getId());
		// Carries deleteFromRoster's code: the server's status, or 500 on exception.
		response.setResponseCode(deleteFromRoster(user, deleteFromRoster.getJid()));
		sendResponse(chat, response);
	}

}
