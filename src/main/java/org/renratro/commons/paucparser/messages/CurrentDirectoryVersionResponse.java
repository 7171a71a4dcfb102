/*
 * Reply carrying one integer directory version, stored in a parsable int field and read or written
 * through forwarding accessors. notifyHandler routes it to the handler's directory version method,
 * and the subcategory marks it as a query response.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class CurrentDirectoryVersionResponse extends PaucGenericResponse {
    private PullParsableIntType mVersion = new PullParsableIntType("version", false, this);

    public CurrentDirectoryVersionResponse(String messageId) {
        super(messageId);
    }

    public CurrentDirectoryVersionResponse() {
        super();
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    /**
     * Double dispatch: the handler receives this instance already typed as
     * CurrentDirectoryVersionResponse.
     */
    @Override
    public void notifyHandler(PaucMessageHandler handlerToNotify) {
        handlerToNotify.handleCurrentDirectoryVersionResponseMessage(this);
    }

    public int getVersion() {
        return mVersion.getValue();
    }

    public void setVersion(int value) {
        mVersion.setValue(value);
    }

}
