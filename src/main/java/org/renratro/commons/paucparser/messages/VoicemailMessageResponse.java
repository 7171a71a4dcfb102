/*
 * Answers a query for a single voicemail with one Voicemail child and the VoicemailFolderType of
 * its folder. Both are built with this response as parent and false as the required flag. The
 * getters return those children themselves, so callers read and write their fields in place, and
 * notifyHandler passes the response to the handler method made for this type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.Voicemail;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolderType;

public class VoicemailMessageResponse extends PaucGenericResponse {
    private Voicemail mVoicemail = new Voicemail("voicemail", false, this);
    private VoicemailFolderType mVoicemailFolderType = new VoicemailFolderType("voicemailFolderType", false, this);

    public VoicemailMessageResponse(String messageId) {
        super(messageId);
    }


    public VoicemailMessageResponse() {
    }


    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }


    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleVoicemailMessageResponseMessage(this);
    }


    public Voicemail getVoicemail() {
        return mVoicemail;
    }


    public VoicemailFolderType getVoicemailFolderType() {
        return mVoicemailFolderType;
    }
}
