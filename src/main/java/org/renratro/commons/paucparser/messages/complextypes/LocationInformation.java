/*
 * Models location details as eight string children, with only precision and timestamp marked
 * required. Every getter and setter forwards to one child's getValue or setValue, so values are
 * stored as text and nothing here converts coordinates or times. A nested factory lets code
 * working through PullParsableTypeFactory build instances.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class LocationInformation extends PullParsableComplexType {
     
    /**
     * Each child gets its element name, a required flag and this object as parent; field
     * initialisers run after the superclass constructor, in declaration order.
     */
    private PullParsableStringType mCity = new PullParsableStringType( "city" , false, this );
    private PullParsableStringType mCountry = new PullParsableStringType( "country" , false, this );
    private PullParsableStringType mLatitude = new PullParsableStringType( "latitude" , false, this );
    private PullParsableStringType mLongitude = new PullParsableStringType( "longitude" , false, this );
    private PullParsableStringType mNeighborhood = new PullParsableStringType( "neighborhood" , false, this );
    private PullParsableStringType mPrecision = new PullParsableStringType( "precision" , true, this );
    private PullParsableStringType mStreet = new PullParsableStringType( "street" , false, this );
    private PullParsableStringType mTimestamp = new PullParsableStringType( "timestamp" , true, this );
     
    public LocationInformation(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent);
    }

    public String getCity() {
        return mCity.getValue();
    }
    
    public void setCity(String pCity) {
        mCity.setValue(pCity);
    }
     
    public String getCountry() {
        return mCountry.getValue();
    }
    
    public void setCountry(String pCountry) {
        mCountry.setValue(pCountry);
    }
     
    /**
     * Latitude and longitude are plain strings here, so a value such as "48.85" is stored and
     * returned as that exact text, never as a number.
     */
    public String getLatitude() {
        return mLatitude.getValue();
    }
    
    public void setLatitude(String pLatitude) {
        mLatitude.setValue(pLatitude);
    }
     
    public String getLongitude() {
        return mLongitude.getValue();
    }
    
    public void setLongitude(String pLongitude) {
        mLongitude.setValue(pLongitude);
    }
     
    public String getNeighborhood() {
        return mNeighborhood.getValue();
    }
    
    public void setNeighborhood(String pNeighborhood) {
        mNeighborhood.setValue(pNeighborhood);
    }
     
    public String getPrecision() {
        return mPrecision.getValue();
    }
    
    public void setPrecision(String pPrecision) {
        mPrecision.setValue(pPrecision);
    }
     
    public String getStreet() {
        return mStreet.getValue();
    }
    
    public void setStreet(String pStreet) {
        mStreet.setValue(pStreet);
    }
     
    /**
     * Returns the stored text as given; no date parsing or format check happens here.
     */
    public String getTimestamp() {
        return mTimestamp.getValue();
    }
    
    public void setTimestamp(String pTimestamp) {
        mTimestamp.setValue(pTimestamp);
    }

    /**
     * Returns a new instance per call, forwarding name, required flag and parent unchanged.
     */
    public static class LocationInformationFactory implements PullParsableTypeFactory<LocationInformation>{
        public LocationInformation getInstance(String name, boolean required, PullParsableComplexType parent){
            return new LocationInformation(name, required, parent);
        }
    }
}
