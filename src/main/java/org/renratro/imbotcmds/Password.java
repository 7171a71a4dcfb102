/*
 * Serves two PAUC password requests for the user held by ImbotCommand: a query for the password
 * complexity rules and a password change. Each is forwarded to IPOServlet, and the result is
 * mapped to an HTTP-style response code, plus a result value for changes, then sent back over the
 * chat.
 */
package org.renratro.imbotcmds;

import com.avaya.common.openapi.SecuritySettings;
import com.avaya.common.openapi.UserPasswordChangeInfo;
import com.avaya.common.openapi.UserPasswordChangeResponse;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.net.HttpURLConnection;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.Chat;
import org.renratro.commons.paucparser.messages.ChangePassword;
import org.renratro.commons.paucparser.messages.ChangePasswordResponse;
import org.renratro.commons.paucparser.messages.PasswordComplexityRulesResponse;
import org.renratro.commons.paucparser.messages.QueryPasswordComplexityRules;
import org.renratro.commons.paucparser.messages.complextypes.ChangePasswordResult.ChangePasswordResultEnum;
import org.renratro.sipximbot.FullUser;
import org.renratro.sipximbot.IPOServlet;
import org.renratro.sipximbot.Localizer;

/*
 * This class implements the Password rpc.
 */

public class Password extends ImbotCommand
{

    static final Logger LOG = Logger.getLogger("org.renratro.sipximbot");

    public Password(FullUser user, Localizer localizer) {
        super(user, localizer);
    }
    
    public void queryPasswordComplexityRules(Chat chat, QueryPasswordComplexityRules passwordComplexityRules) {
        PasswordComplexityRulesResponse resp = new PasswordComplexityRulesResponse(passwordComplexityRules.getId());
        // A null result from IPOServlet becomes 500 with no limits filled in; otherwise the three
        // limits are copied from the settings' IpoUser.
        SecuritySettings settings = IPOServlet.getPasswordComplexityRules(m_user);
        if (settings == null) {
            resp.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            resp.setMaxPasswordLength(settings.getIpoUser().getMaxPasswordLength());
            resp.setMinPasswordLength(settings.getIpoUser().getMinPasswordLength());
            resp.setMinPasswordComplexity(settings.getIpoUser().getMinPasswordComplexity());
            resp.setResponseCode(HttpURLConnection.HTTP_OK);
        }
        sendResponse(chat, resp);
    }
    
    public void changePassword(Chat chat, ChangePassword changePassword) {
        ChangePasswordResponse resp = new ChangePasswordResponse(changePassword.getId());
        // Both passwords are turned into bytes with the platform default charset and
        // Base64-encoded before being passed on.
        String oldPassword = Base64.encode(changePassword.getOldPassword().getBytes());
        String newPassword = Base64.encode(changePassword.getNewPassword().getBytes());
        UserPasswordChangeResponse ipoResp = IPOServlet.changePassword(m_user, oldPassword, newPassword);
        // A null reply from IPOServlet is reported as 500 with no result value set.
        if (ipoResp == null) {
            resp.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
        } else {
            // Status code 1 is the only success; every other status goes to the failure branch.
            if(ipoResp.getStatusCode() == 1) {
                resp.setResponseCode(HttpURLConnection.HTTP_OK);
                resp.getChangePasswordResult().setChangePasswordResult(ChangePasswordResultEnum.success );
            }
            else {
                //Ok, the request failed
                UserPasswordChangeInfo info = ipoResp.getUserPasswordChangeInfo();
                // 403 is the default failure code; the checks below set the result value and may
                // replace the code.
                resp.setResponseCode(HttpURLConnection.HTTP_FORBIDDEN);
                int code = info.getCode();
                // The info code decides the result: 5, 9 and 10 give trivial, 6 isOldPassword, 7
                // tooShort, 8 tooLong and 128 lockedOut; any other code keeps 403 and sets no
                // result.
                if(code == 5 || code == 9 || code == 10) 
                    resp.getChangePasswordResult().setChangePasswordResult(ChangePasswordResultEnum.trivial );
                if(code == 6) 
                    resp.getChangePasswordResult().setChangePasswordResult(ChangePasswordResultEnum.isOldPassword );
                if(code == 7) 
                    resp.getChangePasswordResult().setChangePasswordResult(ChangePasswordResultEnum.tooShort );
                if(code == 8) 
                    resp.getChangePasswordResult().setChangePasswordResult(ChangePasswordResultEnum.tooLong );
                if(code == 128) 
                    resp.getChangePasswordResult().setChangePasswordResult(ChangePasswordResultEnum.lockedOut );
                // Only code 117 changes the reply to 401, alongside the invalidOldPassword result.
                if(code == 117) {
                    resp.getChangePasswordResult().setChangePasswordResult(ChangePasswordResultEnum.invalidOldPassword );
                    resp.setResponseCode(HttpURLConnection.HTTP_UNAUTHORIZED);
                }
                // Code 199 gives 500 and sets no result value.
                if(code == 199) 
                    resp.setResponseCode(HttpURLConnection.HTTP_INTERNAL_ERROR);
            }
        }        
        // Exactly one response is sent on every path.
        sendResponse(chat, resp);
    }
}
