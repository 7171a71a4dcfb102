/*
 * Extends the enumerated string node with a cached enum copy of its value. That copy is refreshed
 * whenever the string changes through parsing or setValue.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class VoicemailFolderType extends PullParsableEnumeratedStringType {

	public enum VoicemailFolderTypeEnum {
		inbox,
		saved,
		deleted,
		conf_recordings,
		call_recordings,
		NOT_INITIALIZED
	}

	private VoicemailFolderTypeEnum mVoicemailFolderType;

	public VoicemailFolderType(String name, boolean required, PullParsableComplexType parent) {
		super(name, required, parent, VoicemailFolderTypeEnum.class);
	}
	
	@Override
	protected void setElementValue(XmlPullParser parser) {
		super.setElementValue(parser);
		// When the element leaves the node unset, the cached enum keeps its previous value, which
		// is null until a value is first set.
		if (isSet()) {
			mVoicemailFolderType = VoicemailFolderTypeEnum.valueOf(getValue());
		}
	}
	
	@Override
	public void setValue(String value) {
		super.setValue(value);
		if (isSet()) {
			mVoicemailFolderType = VoicemailFolderTypeEnum.valueOf(getValue());
		}
	}

	public VoicemailFolderTypeEnum getVoicemailFolderType() {
		return mVoicemailFolderType;
	}

	public void setVoicemailFolderType(VoicemailFolderTypeEnum voicemailFolderType) {
		// Calling setValue recomputes the cache from the string, so the two stay equal. The
		// argument must be non-null because toString is called on it.
		mVoicemailFolderType = voicemailFolderType;
		setValue(mVoicemailFolderType.toString());
	}
}
