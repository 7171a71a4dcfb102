/*
 * A response message built on PaucGenericResponse, which supplies its category because getCategory
 * is not overridden here. Its subcategory is QueryResponse. It carries a repeatable string
 * element, observedFullJid, in a MultiElement. Callers read entries through getObservedFullJids
 * and append them through addNewObservedFullJid. notifyHandler calls
 * handleRequestStartLocationUpdatesResponseMessage.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class RequestStartLocationUpdatesResponse extends PaucGenericResponse {

    // Public Constructors ----------------------------------------------------

    public RequestStartLocationUpdatesResponse(String messageId) {
        super(messageId);
    }

    /**
     * Falls back to PaucGenericResponse's no-argument constructor, and mObservedFullJids is still
     * initialized.
     */
    public RequestStartLocationUpdatesResponse() {
    }

    // Private Members --------------------------------------------------------

    private MultiElement<PullParsableStringType> mObservedFullJids = new MultiElement<PullParsableStringType>(
            new PullParsableStringType.PullParsableStringTypeFactory(),
            "observedFullJid",
            false,
            this);

    // Implementations of Abstract Methods ------------------------------------

    @Override
    public PaucSubCategory getSubCategory() {
        // Only the subcategory is set here, and the category comes from PaucGenericResponse.
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleRequestStartLocationUpdatesResponseMessage(this);
    }

    // Public Methods ---------------------------------------------------------

    public List<PullParsableStringType> getObservedFullJids() {
        // Returns the list from MultiElement.getElements, and its copy behaviour is defined by
        // MultiElement.
        return mObservedFullJids.getElements();
    }

    public PullParsableStringType addNewObservedFullJid() {
        // Returns the wrapper produced by addNewElement. The caller sets its value with setValue.
        return mObservedFullJids.addNewElement();
    }
}
