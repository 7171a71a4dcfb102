/*
 * Models a voicemail folder as a complex parse node with a required name string and a required
 * folder-type child that holds an enumerated value. The name is read and written through a getter
 * and setter. The type child is exposed as an object whose own methods set and read the enum, and
 * a nested factory creates instances.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class VoicemailFolder extends PullParsableComplexType {

	private PullParsableStringType mName = new PullParsableStringType("name", true, this);
	private VoicemailFolderType mVoicemailFolderType = new VoicemailFolderType("voicemailFolderType", true, this);

	public VoicemailFolder(String name, boolean required, PullParsableComplexType parent) {
		super(name, required, parent);
	}


	public String getName() {
		return mName.getValue();
	}

	public void setName(String name) {
		mName.setValue(name);
	}


	/**
	 * Returns the child itself. Set the folder type through its setVoicemailFolderType or setValue
	 * so that its cached enum stays in step.
	 */
	public VoicemailFolderType getVoicemailFolderType() {
		return mVoicemailFolderType;
	}
	

	/***************************************************************************************************
	 *  Factory
	 **************************************************************************************************/
	public static class VoicemailFolderFactory implements PullParsableTypeFactory<VoicemailFolder> {

		@Override
		public VoicemailFolder getInstance(String name, boolean required, PullParsableComplexType parent) {
			return new VoicemailFolder(name, required, parent);
		}
	}

}
