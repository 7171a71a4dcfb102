/*
 * A Request/Query message extending the folder-status shape with a fourth field, voicemailId.
 * locale, serverHostPort and voicemailId are string wrappers with getter/setter pairs.
 * voicemailFolderType is a VoicemailFolderType returned by reference with no setter, so callers
 * modify it directly. notifyHandler passes the message to handleQueryVoicemailMessageMessage.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolderType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class QueryVoicemailMessage extends PaucMessage {

    // Private Attributes -----------------------------------------------------
    private PullParsableStringType mLocale = new PullParsableStringType(
            "locale",
            false,
            this);
    private PullParsableStringType mServerHostPort = new PullParsableStringType(
            "serverHostPort",
            false,
            this);
    /**
     * Instance initializers run in textual order after the superclass constructor, so none of
     * these fields exist yet while PaucMessage's constructor runs.
     */
    private VoicemailFolderType mVoicemailFolderType = new VoicemailFolderType(
            "voicemailFolderType",
            true,
            this);
    private PullParsableStringType mVoicemailId = new PullParsableStringType(
            "voicemailId",
            true,
            this);

    // Public Constructors ----------------------------------------------------

    public QueryVoicemailMessage(String messageId) {
        super(messageId);
    }

    public QueryVoicemailMessage() {
    }

    // Implementations of Abstract Methods ------------------------------------

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Query;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleQueryVoicemailMessageMessage(this);
    }

    // Public Methods ---------------------------------------------------------

    public String getLocale() {
        // Returns the value inside the locale wrapper.
        return mLocale.getValue();
    }

    public void setLocale(String value) {
        mLocale.setValue(value);
    }
    public String getServerHostPort() {
        // Unwraps the serverHostPort wrapper's value.
        return mServerHostPort.getValue();
    }

    public void setServerHostPort(String value) {
        mServerHostPort.setValue(value);
    }
    public VoicemailFolderType getVoicemailFolderType() {
        // Returns the live object assigned at construction. There is no setter, so changes are
        // made on this reference.
        return mVoicemailFolderType;
    }
    public String getVoicemailId() {
        // Returns the string held by the voicemailId wrapper.
        return mVoicemailId.getValue();
    }

    public void setVoicemailId(String value) {
        // Writes into the existing voicemailId wrapper, which is never replaced.
        mVoicemailId.setValue(value);
    }
}
