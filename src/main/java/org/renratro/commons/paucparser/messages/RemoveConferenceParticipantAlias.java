/*
 * A request with one string field, OriginalName, wrapped in a PullParsableStringType. Unlike the
 * query messages here, its subcategory is ServerAction while its category is still Request. The
 * getter and setter read and write the wrapper's value, and notifyHandler calls
 * handleRemoveConferenceParticipantAliasMessage.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class RemoveConferenceParticipantAlias extends PaucMessage {

    // Public Constructors ----------------------------------------------------

    public RemoveConferenceParticipantAlias(String messageId) {
        super(messageId);
    }

    /**
     * Constructs without an id via PaucMessage's implicit no-argument constructor, and the field
     * below is still initialized.
     */
    public RemoveConferenceParticipantAlias() {
    }

    // Private Members --------------------------------------------------------

    private PullParsableStringType mOriginalName = new PullParsableStringType(
            "OriginalName",
            true,
            this);

    // Implementations of Abstract Methods ------------------------------------

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        // ServerAction here, where the query messages return Query.
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleRemoveConferenceParticipantAliasMessage(this);
    }

    // Public Methods ---------------------------------------------------------

    public String getOriginalName() {
        // Returns the string inside the OriginalName wrapper.
        return mOriginalName.getValue();
    }

    public void setOriginalName(String value) {
        // Sets the value on the existing wrapper and never replaces the field.
        mOriginalName.setValue(value);
    }
}
