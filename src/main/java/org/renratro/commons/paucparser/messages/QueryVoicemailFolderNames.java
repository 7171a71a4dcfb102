/*
 * A Request/Query message with one string field, locale, held in a PullParsableStringType.
 * getLocale and setLocale unwrap and write that wrapper's value, and notifyHandler calls
 * handleQueryVoicemailFolderNamesMessage. The field is created per instance whichever constructor
 * is used.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class QueryVoicemailFolderNames extends PaucMessage {

    // Private Attributes -----------------------------------------------------
    private PullParsableStringType mLocale = new PullParsableStringType(
            "locale",
            true,
            this);

    // Public Constructors ----------------------------------------------------

    public QueryVoicemailFolderNames(String messageId) {
        super(messageId);
    }

    public QueryVoicemailFolderNames() {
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
        handler.handleQueryVoicemailFolderNamesMessage(this);
    }

    // Public Methods ---------------------------------------------------------

    public String getLocale() {
        // Returns the string value inside the wrapper, not the wrapper.
        return mLocale.getValue();
    }

    public void setLocale(String value) {
        // Changes the value held by the existing wrapper and does not replace the field.
        mLocale.setValue(value);
    }
}
