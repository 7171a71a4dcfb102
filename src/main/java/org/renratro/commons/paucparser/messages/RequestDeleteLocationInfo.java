/*
 * A Request/ServerAction message that holds a repeatable string element, locations, in a
 * MultiElement of PullParsableStringType. Callers read the collected entries through getLocations.
 * They add an entry by calling addNewLocations and then setting the value on the returned wrapper.
 * notifyHandler calls handleRequestDeleteLocationInfoMessage.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class RequestDeleteLocationInfo extends PaucMessage {

    // Public Constructors ----------------------------------------------------

    public RequestDeleteLocationInfo(String messageId) {
        super(messageId);
    }

    /**
     * Builds the message without an id, and mLocations is still initialized by its field
     * initializer.
     */
    public RequestDeleteLocationInfo() {
    }

    // Implementations of Abstract Methods ------------------------------------

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.ServerAction;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleRequestDeleteLocationInfoMessage(this);
    }

    /**
     * The factory supplies the element instances. The name "locations", the flag false and this
     * message go to MultiElement. Declared below the methods, it is still initialized before
     * either constructor body runs.
     */
    private MultiElement<PullParsableStringType> mLocations = new MultiElement<PullParsableStringType>(
            new PullParsableStringType.PullParsableStringTypeFactory(),
            "locations",
            false,
            this);

    public List<PullParsableStringType> getLocations() {
        // Returns whatever list MultiElement.getElements yields. Its copy semantics are defined
        // there, not here.
        return mLocations.getElements();
    }

    public PullParsableStringType addNewLocations() {
        // Returns the PullParsableStringType that MultiElement.addNewElement produces. The caller
        // then fills it with setValue.
        return mLocations.addNewElement();
    }
}
