// Stand-in for the one-X portal client library: a user's mobile twinning settings.
package com.avaya.common.wstransfer.extensions.dal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UserConfigSettings")
@XmlAccessorType(XmlAccessType.FIELD)
public class UserConfigSettings {
    public String mobileTwinningNumber;
    public Boolean mobileTwinningEnabled;
    public Boolean mobilityFeaturesEnabled;

    public String getMobileTwinningNumber() { return mobileTwinningNumber; }
    public void setMobileTwinningNumber(String number) { mobileTwinningNumber = number; }
    public Boolean isMobileTwinningEnabled() { return mobileTwinningEnabled; }
    public void setMobileTwinningEnabled(boolean enabled) { mobileTwinningEnabled = enabled; }
    public Boolean isMobilityFeaturesEnabled() { return mobilityFeaturesEnabled; }
}
