package org.renratro.commons.paucparser;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

/**
 * Base of all responses: a required responseCode (200 for success) and optional
 * responseDetails, written before the subclass's own elements.
 */
public abstract class PaucGenericResponse extends PaucMessage {

    /**
     * Field initialisers run before the subclass's fields, so these two register first and are
     * written ahead of the subclass's elements. The required responseCode leaves isValid false
     * until a code is set.
     */
    private PullParsableIntType mResponseCode = new PullParsableIntType("responseCode", true, this);
    private PullParsableStringType mResponseDetails = new PullParsableStringType("responseDetails", false, this);

    public PaucGenericResponse() {
        super();
    }

    /**
     * The argument is the id of the request being answered.
     */
    public PaucGenericResponse(String id) {
        super(id);
    }

    @Override
    public PaucCategory getCategory() {
        return PaucCategory.Response;
    }

    /**
     * 0 while unset.
     */
    public int getResponseCode() {
        return mResponseCode.getValue();
    }

    public void setResponseCode(int responseCode) {
        mResponseCode.setValue(responseCode);
    }

    public void setResponseDetails(String responseDetails) {
        mResponseDetails.setValue(responseDetails);
    }
}
