/*
 * Holds one enumerated text element and exposes it both as its raw string and as a
 * ChangePasswordResultEnum constant. Parsed input (setElementValue) and string assignment
 * (setValue) pass through the superclass first, then refresh the cached constant with Enum.valueOf
 * when isSet() reports true. setChangePasswordResult goes the other way: it stores the constant
 * and writes its name back through setValue.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class ChangePasswordResult extends PullParsableEnumeratedStringType {
     
    /**
     * Stays null until a value is set by parsing, by setValue or by setChangePasswordResult.
     */
    private ChangePasswordResultEnum mChangePasswordResult;

    public ChangePasswordResult(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent, ChangePasswordResultEnum.class);
    }

    @Override
    protected void setElementValue(XmlPullParser pParser) {
        super.setElementValue(pParser);
        if ( isSet() ) {
            mChangePasswordResult = ChangePasswordResultEnum.valueOf( getValue() );
        }
    }
    
    @Override
    public void setValue(String pValue) {
        super.setValue(pValue);
        // valueOf is case-sensitive and exact: "tooShort" gives tooShort, while "TooShort" or "
        // tooShort" throws IllegalArgumentException.
        if( isSet()) {
            mChangePasswordResult = ChangePasswordResultEnum.valueOf( getValue() );
        }
    }
     
    public ChangePasswordResultEnum getChangePasswordResult() {
        return mChangePasswordResult;
    }
    
    /**
     * The enum's default toString is its name, so setValue re-derives the same constant; a null
     * argument throws NullPointerException at toString.
     */
    public void setChangePasswordResult( ChangePasswordResultEnum pChangePasswordResult) {
        mChangePasswordResult = pChangePasswordResult;
        setValue( mChangePasswordResult.toString() );
    }
     
    public static enum ChangePasswordResultEnum {
        success , 
        tooShort , 
        tooLong , 
        trivial , 
        isOldPassword , 
        invalidOldPassword , 
        lockedOut , 
        NOT_INITIALIZED;
    }
}
