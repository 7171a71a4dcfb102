/*
 * Models a query response carrying three password rules: maximum length, minimum length and
 * minimum complexity. It extends PaucGenericResponse rather than PaucMessage and overrides only
 * the subcategory, so its category comes from the base response class. Each rule is an int element
 * owned by this message and is read and written through paired accessors.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class PasswordComplexityRulesResponse extends PaucGenericResponse {
    public PasswordComplexityRulesResponse(String messageId) {
        super(messageId);
    }

    public PasswordComplexityRulesResponse() {
    }

    /**
     * All three int elements are built with true as the second argument.
     */
    private PullParsableIntType mMaxPasswordLength = new PullParsableIntType("maxPasswordLength", true, this);

    private PullParsableIntType mMinPasswordComplexity = new PullParsableIntType("minPasswordComplexity", true, this);

    private PullParsableIntType mMinPasswordLength = new PullParsableIntType("minPasswordLength", true, this);

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler lHandler) {
        // Routes to handlePasswordComplexityRulesResponseMessage with this as the concrete type.
        lHandler.handlePasswordComplexityRulesResponseMessage(this);
    }

    public int getMaxPasswordLength() {
        return mMaxPasswordLength.getValue();
    }

    /**
     * The setters store any int unchanged, so keeping minPasswordLength no greater than
     * maxPasswordLength is left to the caller; for example, a minimum of 12 and a maximum of 8 are
     * both kept as given.
     */
    public void setMaxPasswordLength(int lMaxPasswordLength) {
        mMaxPasswordLength.setValue(lMaxPasswordLength);
    }

    public int getMinPasswordComplexity() {
        return mMinPasswordComplexity.getValue();
    }

    public void setMinPasswordComplexity(int lMinPasswordComplexity) {
        mMinPasswordComplexity.setValue(lMinPasswordComplexity);
    }

    public int getMinPasswordLength() {
        return mMinPasswordLength.getValue();
    }

    public void setMinPasswordLength(int lMinPasswordLength) {
        mMinPasswordLength.setValue(lMinPasswordLength);
    }
}
