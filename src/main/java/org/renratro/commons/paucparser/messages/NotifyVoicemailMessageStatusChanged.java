/*
 * Models a request-category notification that a voicemail message changed, giving the kind of
 * change, a folder type and a voicemail id. The change kind is held as a string in an
 * enumerated-string element and is converted to and from ChangeTypeEnum by constant name in the
 * accessors. The folder type is exposed as a mutable object and the id as a plain string.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolderType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyVoicemailMessageStatusChanged extends PaucMessage {
    public NotifyVoicemailMessageStatusChanged(String messageId) {
        super(messageId);
    }

    public NotifyVoicemailMessageStatusChanged() {
    }

    private PullParsableEnumeratedStringType mChangeType = new PullParsableEnumeratedStringType("changeType", true,
            this, ChangeTypeEnum.class);
    private VoicemailFolderType mVoicemailFolderType = new VoicemailFolderType("voicemailFolderType", true, this);
    private PullParsableStringType mVoicemailId = new PullParsableStringType("voicemailId", true, this);

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.Notification;
    }

    @Override
    public void notifyHandler(PaucMessageHandler lHandler) {
        lHandler.handleNotifyVoicemailMessageStatusChangedMessage(this);
    }

    /**
     * Constant names are the stored strings, because setChangeType stores toString() and
     * getChangeType parses with valueOf. Renaming a constant changes the text that is stored.
     */
    public enum ChangeTypeEnum {
        MovedOut,
        MovedIn,
        Added,
        Deleted,
        Read,
        Unread,
        NOT_INITIALIZED
    }

    public ChangeTypeEnum getChangeType() {
        // valueOf is exact and case-sensitive. A stored "Read" gives Read, while "read" or any
        // other unmatched string throws IllegalArgumentException, and a null value throws
        // NullPointerException.
        return ChangeTypeEnum.valueOf(mChangeType.getValue());
    }

    public void setChangeType(ChangeTypeEnum lChangeType) {
        // A null argument throws NullPointerException here. The enum does not override toString,
        // so Unread is stored as "Unread".
        mChangeType.setValue(lChangeType.toString());
    }

    public VoicemailFolderType getVoicemailFolderType() {
        return mVoicemailFolderType;
    }

    public String getVoicemailId() {
        return mVoicemailId.getValue();
    }

    public void setVoicemailId(String lVoicemailId) {
        mVoicemailId.setValue(lVoicemailId);
    }
}
