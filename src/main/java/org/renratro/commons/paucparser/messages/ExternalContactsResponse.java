/*
 * Reply carrying a version number together with zero or more external contacts. Contacts sit in a
 * MultiElement created with an ExternalContact factory and are added through
 * addNewExternalContact, while the version is a parsable int with forwarding accessors.
 * notifyHandler routes the message to the handler's external contacts method.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.ExternalContact;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class ExternalContactsResponse extends PaucGenericResponse {
    private MultiElement<ExternalContact> mExternalContacts = new MultiElement<ExternalContact>(
            new ExternalContact.ExternalContactFactory(), "externalContact", false, this);
    /**
     * Built with true as its flag while the contact list uses false, unlike the version field in
     * CurrentDirectoryVersionResponse, which uses false.
     */
    private PullParsableIntType mVersion = new PullParsableIntType("version", true, this);

    public ExternalContactsResponse(String messageId) {
        super(messageId);
    }

    public ExternalContactsResponse() {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleExternalContactsResponseMessage(this);
    }

    public List<ExternalContact> getExternalContacts() {
        return mExternalContacts.getElements();
    }

    public ExternalContact addNewExternalContact() {
        return mExternalContacts.addNewElement();
    }

    public int getVersion() {
        return mVersion.getValue();
    }

    public void setVersion(int value) {
        mVersion.setValue(value);
    }
}
