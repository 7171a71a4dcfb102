/*
 * Pairs a required fullJid string with an optional nested LocationInformation composite, both
 * created as children of this object. The string is reached through a getter and setter, while the
 * nested composite is handed out whole so that callers can fill it in place.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class FullLocation extends PullParsableComplexType {
     
    private PullParsableStringType mFullJid = new PullParsableStringType( "fullJid" , true, this );
    /**
     * Created with the element name "locationInformation", a required flag of false and this
     * object as parent, like the string child above.
     */
    private LocationInformation mLocationInformation = new LocationInformation("locationInformation" , false, this );
     
    public FullLocation(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent);
    }

    public String getFullJid() {
        return mFullJid.getValue();
    }
    
    public void setFullJid(String pFullJid) {
        mFullJid.setValue(pFullJid);
    }
     
    /**
     * There is no setter, so callers change location data through the returned object's own
     * setters; every call returns the same instance.
     */
    public LocationInformation getLocationInformation() {
        return mLocationInformation;
    }

    public static class FullLocationFactory implements PullParsableTypeFactory<FullLocation>{
        public FullLocation getInstance(String name, boolean required, PullParsableComplexType parent){
            return new FullLocation(name, required, parent);
        }
    }
}
