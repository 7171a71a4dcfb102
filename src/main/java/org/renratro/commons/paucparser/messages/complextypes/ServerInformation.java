/*
 * Represents a server-information element as a complex pull-parsable type that owns eight
 * string-valued child elements, one each for build date, build number, hostname, IP address, model
 * name, PAUC version, release version and time zone. Each getter and setter only reads or writes
 * the value held by the matching child. The nested factory lets generic code build instances from
 * a name, a required flag and a parent.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class ServerInformation extends PullParsableComplexType {

	/**
	 * Each child gets its element name, true as its second argument and this object as its parent.
	 * Java runs these initializers only after the superclass constructor returns, so that
	 * constructor cannot see these children.
	 */
	private PullParsableStringType mBuildDate = new PullParsableStringType("buildDate",
	    true, this);
	private PullParsableStringType mBuildNumber = new PullParsableStringType(
	    "buildNumber", true, this);
	private PullParsableStringType mHostname = new PullParsableStringType("hostname",
	    true, this);
	private PullParsableStringType mIpAddress = new PullParsableStringType("ipAddress",
	    true, this);
	private PullParsableStringType mModelName = new PullParsableStringType("modelName",
	    true, this);
	private PullParsableStringType mPaucVersion = new PullParsableStringType(
	    "paucVersion", true, this);
	private PullParsableStringType mReleaseVersion = new PullParsableStringType(
	    "releaseVersion", true, this);
	private PullParsableStringType mTimeZone = new PullParsableStringType("timeZone",
	    true, this);

	/**
	 * Hands all three arguments unchanged to the superclass.
	 */
	public ServerInformation(String name, boolean required,
	    PullParsableComplexType parent) {
		super(name, required, parent);
	}

	/**
	 * Returns the child's stored value as is. The date, number and version getters below also
	 * return plain strings with no parsing.
	 */
	public String getBuildDate() {
		return mBuildDate.getValue();
	}

	/**
	 * Replaces the stored value on the existing child object rather than replacing the child
	 * itself.
	 */
	public void setBuildDate(String buildDate) {
		this.mBuildDate.setValue(buildDate);
	}

	public String getBuildNumber() {
		return mBuildNumber.getValue();
	}

	public void setBuildNumber(String buildNumber) {
		this.mBuildNumber.setValue(buildNumber);
	}

	public String getHostname() {
		return mHostname.getValue();
	}

	public void setHostname(String hostname) {
		this.mHostname.setValue(hostname);
	}

	public String getIpAddress() {
		return mIpAddress.getValue();
	}

	public void setIpAddress(String ipAddress) {
		this.mIpAddress.setValue(ipAddress);
	}

	public String getModelName() {
		return mModelName.getValue();
	}

	public void setModelName(String modelName) {
		this.mModelName.setValue(modelName);
	}

	public String getPaucVersion() {
		return mPaucVersion.getValue();
	}

	public void setPaucVersion(String paucVersion) {
		this.mPaucVersion.setValue(paucVersion);
	}

	public String getReleaseVersion() {
		return mReleaseVersion.getValue();
	}

	public void setReleaseVersion(String releaseVersion) {
		this.mReleaseVersion.setValue(releaseVersion);
	}

	public String getTimeZone() {
		return mTimeZone.getValue();
	}

	public void setTimeZone(String timeZone) {
		this.mTimeZone.setValue(timeZone);
	}

	public static class ServerInformationFactory implements
	    PullParsableTypeFactory<ServerInformation> {
		@Override
		public ServerInformation getInstance(String name, boolean required,
		    PullParsableComplexType parent) {
			// Every call builds a new, separate instance with its own eight children.
			return new ServerInformation(name, required, parent);
		}
	}
}
