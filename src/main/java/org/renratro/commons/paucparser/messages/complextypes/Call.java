/*
 * Models one call as a complex type with nine children. Seven are string fields for the ids, the
 * far-end and near-end details, the start time and the subject, and two are boolean flags for
 * recording and conference state. Only callId is built with true as the required flag; the other
 * eight pass false. Every getter and setter forwards to its child, and CallFactory creates
 * instances for containers that build elements from a name, a required flag and a parent.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class Call extends PullParsableComplexType
{
  private PullParsableStringType mCallId = new PullParsableStringType("callId", true, this);
  private PullParsableStringType mCorrelatorId = new PullParsableStringType("correlatorId", false, this);
  private PullParsableStringType mFarEndDisplayName = new PullParsableStringType("farEndDisplayName", false, this);
  private PullParsableStringType mFarEndNumber = new PullParsableStringType("farEndNumber", false, this);
  private PullParsableBooleanType mIsBeingRecorded = new PullParsableBooleanType("isBeingRecorded", false, this);
  private PullParsableBooleanType mIsConferenceCall = new PullParsableBooleanType("isConferenceCall", false, this);
  private PullParsableStringType mNearEndNumber = new PullParsableStringType("nearEndNumber", false, this);
  /**
   * The start time is kept as plain text, and nothing in this class parses it or checks its
   * format.
   */
  private PullParsableStringType mStartTime = new PullParsableStringType("startTime", false, this);
  private PullParsableStringType mSubject = new PullParsableStringType("subject", false, this);

  public Call(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType);
  }

  public String getCallId()
  {
    return mCallId.getValue();
  }

  /**
   * Stores the id in the callId child, which is the only element of this type built as required.
   */
  public void setCallId(String id)
  {
    mCallId.setValue(id);
  }

  public String getCorrelatorId()
  {
    return mCorrelatorId.getValue();
  }

  /**
   * The correlator id is a separate element from callId and is optional, built with false as the
   * required flag.
   */
  public void setCorrelatorId(String id)
  {
    mCorrelatorId.setValue(id);
  }

  public String getFarEndDisplayName()
  {
    return mFarEndDisplayName.getValue();
  }

  public void setFarEndDisplayName(String name)
  {
    mFarEndDisplayName.setValue(name);
  }

  public String getFarEndNumber()
  {
    return mFarEndNumber.getValue();
  }

  public void setFarEndNumber(String number)
  {
    mFarEndNumber.setValue(number);
  }

  public boolean getIsBeingRecorded()
  {
    return mIsBeingRecorded.getValue();
  }

  public void setIsBeingRecorded(boolean isBeingRecorded)
  {
    mIsBeingRecorded.setValue(isBeingRecorded);
  }

  public boolean getIsConferenceCall()
  {
    return mIsConferenceCall.getValue();
  }

  public void setIsConferenceCall(boolean isConferenceCall)
  {
    mIsConferenceCall.setValue(isConferenceCall);
  }

  public String getNearEndNumber()
  {
    return mNearEndNumber.getValue();
  }

  public void setNearEndNumber(String number)
  {
    mNearEndNumber.setValue(number);
  }

  public String getStartTime()
  {
    return mStartTime.getValue();
  }

  public void setStartTime(String time)
  {
    mStartTime.setValue(time);
  }

  public String getSubject()
  {
    return mSubject.getValue();
  }

  public void setSubject(String subject)
  {
    mSubject.setValue(subject);
  }

  /**
   * Lets generic code create a Call without naming the class. Each call returns a fresh instance
   * attached to the given parent, with the given name and required flag.
   */
  public static class CallFactory implements PullParsableTypeFactory<Call>
  {
    @Override
    public Call getInstance(String typeName, boolean required, PullParsableComplexType parentType)
    {
      return new Call(typeName, required, parentType);
    }
  }

}
