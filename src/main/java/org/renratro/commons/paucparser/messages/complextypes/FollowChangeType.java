/*
 * Wraps one enumerated text element and mirrors it as a FollowChangeTypeEnum constant. Parsed text
 * and setValue both go to the superclass first, then valueOf refreshes the constant when isSet()
 * reports true. setFollowChangeType reverses the flow by writing the constant's name back through
 * setValue.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class FollowChangeType extends PullParsableEnumeratedStringType {
     
    /**
     * Remains null until one of the setting paths runs.
     */
    private FollowChangeTypeEnum mFollowChangeType;

    public FollowChangeType(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent, FollowChangeTypeEnum.class);
    }

    @Override
    protected void setElementValue(XmlPullParser pParser) {
        super.setElementValue(pParser);
        if ( isSet() ) {
            mFollowChangeType = FollowChangeTypeEnum.valueOf( getValue() );
        }
    }
    
    @Override
    public void setValue(String pValue) {
        super.setValue(pValue);
        // Only the exact names "added", "removed" and "NOT_INITIALIZED" map; any other text makes
        // valueOf throw IllegalArgumentException.
        if( isSet()) {
            mFollowChangeType = FollowChangeTypeEnum.valueOf( getValue() );
        }
    }
     
    public FollowChangeTypeEnum getFollowChangeType() {
        return mFollowChangeType;
    }
    
    /**
     * Setting removed stores it and calls setValue("removed"), which maps back to removed; null
     * throws NullPointerException.
     */
    public void setFollowChangeType( FollowChangeTypeEnum pFollowChangeType) {
        mFollowChangeType = pFollowChangeType;
        setValue( mFollowChangeType.toString() );
    }
     
    public static enum FollowChangeTypeEnum {
        added , 
        removed , 
        NOT_INITIALIZED;
    }
}
