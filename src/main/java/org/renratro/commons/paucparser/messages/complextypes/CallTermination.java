/*
 * Records how a call ended, one of abandoned, complete, failed, unknown or voicemail, as an
 * enumerated string element. A CallTerminationEnum field is kept in step with that text through
 * the setElementValue and setValue overrides.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class CallTermination extends PullParsableEnumeratedStringType
{
  private CallTerminationEnum mCallTermination;

  public static enum CallTerminationEnum
  {
    abandoned, complete, failed, unknown, voicemail, NOT_INITIALIZED
  };

  public CallTermination(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType, CallTerminationEnum.class);
  }

  @Override
  protected void setElementValue(XmlPullParser parser)
  {
    // The superclass reads the element first, and the text is converted only if that leaves a
    // value set. An absent element therefore leaves the enum field as it was, which is null at
    // first.
    super.setElementValue(parser);
    if (isSet())
    {
      mCallTermination = Enum.valueOf(CallTerminationEnum.class, getValue());
    }
  }

  @Override
  public void setValue(String value)
  {
    super.setValue(value);
    if (isSet())
    {
      mCallTermination = Enum.valueOf(CallTerminationEnum.class, getValue());
    }
  }

  public CallTerminationEnum getCallTermination()
  {
    return mCallTermination;
  }

  public void setCallTermination(CallTerminationEnum callTermination)
  {
    mCallTermination = callTermination;
    setValue(mCallTermination.toString());
  }

}
