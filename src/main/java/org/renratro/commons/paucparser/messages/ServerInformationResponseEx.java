/*
 * Holds the fields of a server information reply that adds an instance id to the fields of the
 * plain reply, all stored in parsable field objects tied to this message. Setters write into those
 * objects and getters read from them, and the server type is stored as text and converted to
 * ServerTypeEnum only at its accessors. notifyHandler passes the object to the handler method for
 * this extended reply, not to the one for the plain reply.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class ServerInformationResponseEx extends PaucGenericResponse {
    /**
     * This enum is nested here, so it is a different type from the one in
     * ServerInformationResponse even though the constants match; values of one cannot be passed
     * where the other is expected without converting by name.
     */
    public enum ServerTypeEnum { IPO, SCS, NOT_INITIALIZED };

    /**
     * The boolean argument is true for buildNumber, serverType, supportedPaucVersion and version
     * and false for the rest, including instanceId.
     */
    private PullParsableStringType mBuildNumber =
        new PullParsableStringType("buildNumber", true, this);
    private PullParsableStringType mHostname =
        new PullParsableStringType("hostname", false, this);
    private PullParsableStringType mInstanceId =
        new PullParsableStringType("instanceId", false, this);
    private PullParsableStringType mIpAddress =
        new PullParsableStringType("ipAddress", false, this);
    /**
     * Receives the enum class with the element name, so the field object is given the allowed
     * names.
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
    public ServerInformationResponseEx(String messageId) {
        // The superclass constructor runs before the field initialisers, so the parent constructor
        // runs while these fields are still null.
        super(messageId);
    }

    public ServerInformationResponseEx() {
        super();
    }

    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    public void notifyHandler(PaucMessageHandler messageHandler) {
        // Routes to the handler method for the extended reply, keeping it apart from the plain
        // reply when the two are handled.
        messageHandler.handleServerInformationResponseExMessage(this);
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

    public String getInstanceId() {
        return mInstanceId.getValue();
    }

    public void setInstanceId(String instanceId) {
        mInstanceId.setValue(instanceId);
    }

    public String getIpAddress() {
        return mIpAddress.getValue();
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress.setValue(ipAddress);
    }

    public ServerTypeEnum getServerType() {
        // Enum.valueOf throws IllegalArgumentException for text that names no constant and
        // NullPointerException for a null value; after setServerType(IPO) it returns IPO.
        return ServerTypeEnum.valueOf(mServerType.getValue());
    }

    public void setServerType(ServerTypeEnum serverType) {
        // A null argument throws NullPointerException; otherwise the constant name is stored,
        // which is the form the getter's valueOf reads back.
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
