/*
 * Holds a call direction as an enumerated string element and keeps a CallDirectionEnum copy in
 * step with it. Both setElementValue, used while parsing, and setValue convert the stored text
 * once a value is set. setCallDirection writes the enum first and then the text, and its setValue
 * override converts that text back into the enum.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class CallDirection extends PullParsableEnumeratedStringType
{
  private CallDirectionEnum mCallDirection;

  public static enum CallDirectionEnum
  {
    inbound, outbound, NOT_INITIALIZED
  };

  public CallDirection(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType, CallDirectionEnum.class);
  }

  @Override
  protected void setElementValue(XmlPullParser parser)
  {
    super.setElementValue(parser);
    if (isSet())
    {
      // Enum.valueOf matches names exactly, so text such as "inbound" maps to inbound, while any
      // other spelling throws IllegalArgumentException.
      mCallDirection = Enum.valueOf(CallDirectionEnum.class, getValue());
    }
  }

  @Override
  public void setValue(String value)
  {
    super.setValue(value);
    if (isSet())
    {
      mCallDirection = Enum.valueOf(CallDirectionEnum.class, getValue());
    }
  }

  public CallDirectionEnum getCallDirection()
  {
    return mCallDirection;
  }

  public void setCallDirection(CallDirectionEnum callDirection)
  {
    mCallDirection = callDirection;
    setValue(mCallDirection.toString());
  }

}
