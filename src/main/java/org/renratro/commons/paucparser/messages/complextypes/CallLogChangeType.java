/*
 * Holds whether a call log entry was added, deleted or modified as an enumerated string element,
 * and mirrors that value in a CallLogChangeTypeEnum field. Parsing through setElementValue and
 * direct calls to setValue both refresh the enum field once a value is set.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class CallLogChangeType extends PullParsableEnumeratedStringType
{
  /**
   * Stays null until a set value has been converted. When an update leaves isSet false, the
   * conversion is skipped and the field keeps its earlier value.
   */
  private CallLogChangeTypeEnum mCallLogChangeType;

  public static enum CallLogChangeTypeEnum
  {
    added, deleted, modified, NOT_INITIALIZED
  };

  public CallLogChangeType(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType, CallLogChangeTypeEnum.class);
  }

  @Override
  protected void setElementValue(XmlPullParser parser)
  {
    super.setElementValue(parser);
    if (isSet())
    {
      mCallLogChangeType = Enum.valueOf(CallLogChangeTypeEnum.class, getValue());
    }
  }

  @Override
  public void setValue(String value)
  {
    super.setValue(value);
    if (isSet())
    {
      mCallLogChangeType = Enum.valueOf(CallLogChangeTypeEnum.class, getValue());
    }
  }

  public CallLogChangeTypeEnum getCallLogChangeType()
  {
    return mCallLogChangeType;
  }

  public void setCallLogChangeType(CallLogChangeTypeEnum callLogChangeType)
  {
    mCallLogChangeType = callLogChangeType;
    setValue(mCallLogChangeType.toString());
  }

}
