/*
 * Holds the fields of a server information reply as parsable string fields and exposes them
 * through typed getters and setters. Each field object is built with its element name and a
 * reference to this message, and the accessors only read or write those objects. The server type
 * is stored as a string and converted to and from ServerTypeEnum inside its accessors.
 * notifyHandler lets code holding only a generic message reach the handler method written for this
 * type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class ServerInformationResponse extends PaucGenericResponse {
    /**
     * getServerType converts the stored text with Enum.valueOf, so the stored value must match one
     * of these constant names exactly; any other text throws IllegalArgumentException and a null
     * throws NullPointerException.
     */
    public enum ServerTypeEnum { IPO, SCS, NOT_INITIALIZED };

    /**
     * The boolean argument is true for buildNumber, serverType, supportedPaucVersion and version
     * and false for the other four fields; every field passes this so it belongs to the owning
     * message.
     */
    private PullParsableStringType mBuildNumber =
        new PullParsableStringType("buildNumber", true, this);
    private PullParsableStringType mHostname =
        new PullParsableStringType("hostname", false, this);
    private PullParsableStringType mIpAddress =
        new PullParsableStringType("ipAddress", false, this);
    /**
     * Receives the enum class as well as the element name, so the field object is given the
     * allowed names.
     */
    private PullParsableEnumeratedStringType mServerType =
        new PullParsableEnumeratedStringType("serverType", true, this, ServerTypeEnum.class);
    private PullParsableStringType mSupportedPaucVersion =
        new PullParsableStringType("supportedPaucVersion", true, this);
    private PullParsableStringType mTimeZone =
        new PullParsableStringType("timeZone", false, this);
    private PullParsableStringType mVariant =
        new PullParsableStringType("variant", false, this);
    private PullParsableStringType mVersion =
        new PullParsableStringType("version", true, this);

    /**
     * Builds the message with the id of the request it answers; the fields above are initialised
     * before this body runs.
     */
    public ServerInformationResponse(String messageId) {
        // Java runs the superclass constructor before the field initialisers, so the parent
        // constructor runs while these fields are still null.
        super(messageId);
    }

    public ServerInformationResponse() {
        super();
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Double dispatch: the handler gets this object through the method specific to this class
        // rather than a generic callback.
        messageHandler.handleServerInformationResponseMessage(this);
    }

    public String getBuildNumber() {
        return mBuildNumber.getValue();
    }

    public void setBuildNumber(String buildNumber) {
        mBuildNumber.setValue(buildNumber);
    }

    public String getHostname() {
        return mHostname.getValue();
    }

    public void setHostname(String hostname) {
        mHostname.setValue(hostname);
    }

    public String getIpAddress() {
        return mIpAddress.getValue();
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress.setValue(ipAddress);
    }

    public ServerTypeEnum getServerType() {
        // Example: after setServerType(SCS) the field holds "SCS" and this line returns SCS again.
        return ServerTypeEnum.valueOf(mServerType.getValue());
    }

    public void setServerType(ServerTypeEnum serverType) {
        // An enum without a toString override yields its constant name, which is the form valueOf
        // in the getter accepts; a null argument throws NullPointerException here.
        mServerType.setValue(serverType.toString());
    }

    public String getSupportedPaucVersion() {
        return mSupportedPaucVersion.getValue();
    }

    public void setSupportedPaucVersion(String supportedPaucVersion) {
        mSupportedPaucVersion.setValue(supportedPaucVersion);
    }

    public String getTimeZone() {
        return mTimeZone.getValue();
    }

    public void setTimeZone(String timeZone) {
        mTimeZone.setValue(timeZone);
    }

    public String getVariant() {
        return mVariant.getValue();
    }

    public void setVariant(String variant) {
        mVariant.setValue(variant);
    }

    public String getVersion() {
        return mVersion.getValue();
    }

    public void setVersion(String version) {
        mVersion.setValue(version);
    }
}
