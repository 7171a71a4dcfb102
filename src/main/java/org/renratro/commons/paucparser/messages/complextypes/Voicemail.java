/*
 * Models one voicemail entry as a complex parse node. Its children are a nested caller-details
 * node, an int duration, plain strings and three enum-backed string fields. The enum properties
 * are stored as strings in their child nodes and converted on each access: setters store the
 * constant's name, and getters map the stored string back with valueOf. Every child is required
 * except type. A nested factory builds instances from a name, required flag and parent.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class Voicemail extends PullParsableComplexType {

	private CallableUserDetails mCallableUserDetails = new CallableUserDetails("callableUserDetails", true, this);
	private PullParsableIntType mDuration = new PullParsableIntType("duration", true, this);
	private PullParsableStringType mId = new PullParsableStringType("id", true, this);
	private PullParsableStringType mLink = new PullParsableStringType("link", true, this);
	private PullParsableEnumeratedStringType mStatus = new PullParsableEnumeratedStringType("status", true, this, StatusEnum.class);
	private PullParsableStringType mSubject = new PullParsableStringType("subject", true, this);
	/**
	 * The timestamp is kept as an unparsed string, and no date conversion happens here.
	 */
	private PullParsableStringType mTimestamp = new PullParsableStringType("timestamp", true, this);
	private PullParsableEnumeratedStringType mType = new PullParsableEnumeratedStringType("type", false, this, TypeEnum.class);
	private PullParsableEnumeratedStringType mUrgency = new PullParsableEnumeratedStringType("urgency", true, this, UrgencyEnum.class);


	public Voicemail(String name, boolean required, PullParsableComplexType parent) {
		super(name, required, parent);
	}


	public CallableUserDetails getCallableUserDetails() {
		return mCallableUserDetails;
	}


	public int getDuration() {
		return mDuration.getValue();
	}

	public void setDuration(int duration) {
		mDuration.setValue(duration);
	}


	public String getId() {
		return mId.getValue();
	}

	public void setId(String id) {
		mId.setValue(id);
	}


	public String getLink() {
		return mLink.getValue();
	}

	public void setLink(String link) {
		mLink.setValue(link);
	}


	public StatusEnum getStatus() {
		// valueOf needs an exact, case-sensitive match. A stored "unread" yields unread, while
		// "Unread" throws IllegalArgumentException, and a null stored value throws
		// NullPointerException.
		return StatusEnum.valueOf(mStatus.getValue());
	}

	public void setStatus(StatusEnum status) {
		// StatusEnum does not override toString, so it returns the constant name. setStatus(read)
		// therefore stores "read", and getStatus maps it back to read.
		mStatus.setValue(status.toString());
	}


	public String getSubject() {
		return mSubject.getValue();
	}

	public void setSubject(String subject) {
		mSubject.setValue(subject);
	}


	public String getTimestamp() {
		return mTimestamp.getValue();
	}

	public void setTimestamp(String timestamp) {
		mTimestamp.setValue(timestamp);
	}


	public TypeEnum getType() {
		// Type is the one optional child, yet this getter still runs valueOf on the stored value.
		// It throws just as getStatus does when that value is null or unknown.
		return TypeEnum.valueOf(mType.getValue());
	}

	public void setType(TypeEnum type) {
		mType.setValue(type.toString());
	}


	public UrgencyEnum getUrgency() {
		return UrgencyEnum.valueOf(mUrgency.getValue());
	}

	public void setUrgency(UrgencyEnum urgency) {
		mUrgency.setValue(urgency.toString());
	}

	/***************************************************************************************************
	 *  Enums
	 **************************************************************************************************/
	public enum StatusEnum {
		read,
		unread,
		NOT_INITIALIZED
	}

	public enum TypeEnum {
		voicemail,
		callRecording,
		NOT_INITIALIZED
	}

	/**
	 * Constant names double as the stored strings, so very_high round-trips as "very_high" through
	 * setUrgency and getUrgency.
	 */
	public enum UrgencyEnum {
		high,
		normal,
		low,
		futile,
		very_high,
		NOT_INITIALIZED
	}


	/***************************************************************************************************
	 *  Factory
	 **************************************************************************************************/
	public static class VoicemailFactory implements PullParsableTypeFactory<Voicemail> {

		@Override
		public Voicemail getInstance(String name, boolean required, PullParsableComplexType parent) {
			return new Voicemail(name, required, parent);
		}
	}

}
