/*
 * Names which call log is meant, one of missed, inbound, outbound or all, as an enumerated string
 * element. A CallLogTypeEnum field is kept in step with that text by the setElementValue and
 * setValue overrides.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class CallLogType extends PullParsableEnumeratedStringType
{
  private CallLogTypeEnum mCallLogType;

  public static enum CallLogTypeEnum
  {
    missed, inbound, outbound, all, NOT_INITIALIZED
  };

  public CallLogType(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType, CallLogTypeEnum.class);
  }

  @Override
  protected void setElementValue(XmlPullParser parser)
  {
    super.setElementValue(parser);
    if (isSet())
    {
      mCallLogType = Enum.valueOf(CallLogTypeEnum.class, getValue());
    }
  }

  @Override
  public void setValue(String value)
  {
    super.setValue(value);
    if (isSet())
    {
      mCallLogType = Enum.valueOf(CallLogTypeEnum.class, getValue());
    }
  }

  public CallLogTypeEnum getCallLogType()
  {
    return mCallLogType;
  }

  /**
   * Sets the enum field, then passes the constant's name to setValue, whose override converts it
   * back; for example, missed stores the text "missed". The argument must not be null, because
   * toString is called on it.
   */
  public void setCallLogType(CallLogTypeEnum callLogType)
  {
    mCallLogType = callLogType;
    setValue(mCallLogType.toString());
  }

}
