/*
 * Holds a reply to a conference status query: an extension string, a lock flag, a start time
 * string and any number of participant entries. Each value sits in its own parsable field object
 * that receives this message when it is built, and every getter and setter only forwards to that
 * object. notifyHandler hands the message to the handler method written for this exact type, so a
 * receiver can dispatch without instanceof checks.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.ConferenceParticipant;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class ConferenceStatusResponse extends PaucGenericResponse {
    private PullParsableStringType mConferenceExtension = new PullParsableStringType("conferenceExtension",
            false, this);
    /**
     * Participants are a repeated element with no setter for the list, so entries are added one at
     * a time through addNewConferenceParticipant and then filled in by the caller.
     */
    private MultiElement<ConferenceParticipant> mConferenceParticipants = new MultiElement<ConferenceParticipant>(
            new ConferenceParticipant.ConferenceParticipantFactory(), "conferenceParticipant",
            false, this);
    private PullParsableBooleanType mIsLocked = new PullParsableBooleanType("isLocked", false, this);
    private PullParsableStringType mStartTime = new PullParsableStringType("startTime", false, this);

    /**
     * Builds the message with its id; the no-argument constructor starts an empty message to
     * be filled through the setters.
     */
    public ConferenceStatusResponse(String messageId) {
        super(messageId);
    }

    public ConferenceStatusResponse() {
        super();
    }

    /**
     * Only the subcategory is set here; the category comes from PaucGenericResponse.
     */
    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleConferenceStatusResponseMessage(this);
    }

    public String getConferenceExtension() {
        return mConferenceExtension.getValue();
    }

    public void setConferenceExtension(String value) {
        mConferenceExtension.setValue(value);
    }

    public List<ConferenceParticipant> getConferenceParticipants() {
        return mConferenceParticipants.getElements();
    }

    /**
     * Returns the element created by the MultiElement's factory, so the caller sets its fields on
     * the returned object.
     */
    public ConferenceParticipant addNewConferenceParticipant() {
        return mConferenceParticipants.addNewElement();
    }

    public boolean getIsLocked() {
        return mIsLocked.getValue();
    }

    public void setIsLocked(boolean value) {
        mIsLocked.setValue(value);
    }

    public String getStartTime() {
        return mStartTime.getValue();
    }

    public void setStartTime(String value) {
        mStartTime.setValue(value);
    }

}
