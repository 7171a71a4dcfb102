/*
 * Reply listing zero or more full locations. The locations live in a MultiElement built with a
 * FullLocation factory, so new entries are created by addNewFullLocation and then filled in, while
 * getFullLocations exposes what has been added or parsed. notifyHandler sends the message to the
 * handler's current location method.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.FullLocation;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class CurrentLocationResponse extends PaucGenericResponse {
    private MultiElement<FullLocation> mFullLocations = new MultiElement<FullLocation>(
            new FullLocation.FullLocationFactory(), "fullLocation", false, this);

    public CurrentLocationResponse(String messageId) {
        super(messageId);
    }

    public CurrentLocationResponse() {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleCurrentLocationResponseMessage(this);
    }

    public List<FullLocation> getFullLocations() {
        return mFullLocations.getElements();
    }

    /**
     * There is no setter for the list, so each location has to come from this method, which builds
     * it with the factory.
     */
    public FullLocation addNewFullLocation() {
        return mFullLocations.addNewElement();
    }
}
