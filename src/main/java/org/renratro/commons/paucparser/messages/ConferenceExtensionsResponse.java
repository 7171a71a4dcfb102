/*
 * Query response listing conference extensions as repeated string elements named
 * "conferenceExtension". addNewConferenceExtension appends one element for the caller to fill, and
 * notifyHandler routes to handleConferenceExtensionsResponseMessage. The category is inherited
 * from PaucGenericResponse.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class ConferenceExtensionsResponse extends PaucGenericResponse {
    /**
     * False as the third argument; the elements are created through the string factory.
     */
    private MultiElement<PullParsableStringType> mConferenceExtensions = new MultiElement<PullParsableStringType>(
                                    new PullParsableStringType.PullParsableStringTypeFactory(),
                                    "conferenceExtension",
                                    false,
                                    this);
    
    /**
     * Builds the response by handing the message id to the base class.
     */
    public ConferenceExtensionsResponse(String messageId) {
        super(messageId);
    }
    
    /**
     * Implicitly calls the no-argument PaucGenericResponse constructor; the list field is still
     * created.
     */
    public ConferenceExtensionsResponse() {
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleConferenceExtensionsResponseMessage(this);
    }
    
    public List<PullParsableStringType> getConferenceExtensions(){
        return mConferenceExtensions.getElements();
    }
    
    /**
     * Grows the list by one and returns the new, empty element.
     */
    public PullParsableStringType addNewConferenceExtension(){
        return mConferenceExtensions.addNewElement();
    }

}
