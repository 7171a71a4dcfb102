/*
 * Describes one call log record by nesting the enumerated direction, change type and termination
 * elements and a CallableUserDetails, alongside the date, duration, id and call count. The
 * enumerated and nested children are handed out as objects to be set in place. The date, duration,
 * id and call count have plain getters and setters. Duration, id and the user details are built
 * with true as the required flag; the others pass false.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class CallRecord extends PullParsableComplexType
{
  private CallDirection mCallDirection = new CallDirection("callDirection", false, this);
  private CallLogChangeType mCallLogChangeType = new CallLogChangeType("callLogChangeType", false, this);
  private CallTermination mCallTermination = new CallTermination("callTermination", false, this);
  private CallableUserDetails mCallableUserDetails =
      new CallableUserDetails("callableUserDetails", true, this);
  private PullParsableStringType mDate = new PullParsableStringType("date", false, this);
  private PullParsableIntType mDuration = new PullParsableIntType("duration", true, this);
  private PullParsableStringType mId = new PullParsableStringType("id", true, this);
  private PullParsableIntType mNumCalls = new PullParsableIntType("numCalls", false, this);

  public CallRecord(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType);
  }

  /**
   * Returns the child element itself. Set the direction through its setCallDirection or setValue
   * so that its text and its enum stay in step.
   */
  public CallDirection getCallDirection()
  {
    return mCallDirection;
  }

  public CallLogChangeType getCallLogChangeType()
  {
    return mCallLogChangeType;
  }

  public CallTermination getCallTermination()
  {
    return mCallTermination;
  }

  public CallableUserDetails getCallableUserDetails()
  {
    return mCallableUserDetails;
  }

  public String getDate()
  {
    return mDate.getValue();
  }

  public void setDate(String date)
  {
    mDate.setValue(date);
  }

  /**
   * The date above is plain text, while duration and call count go through PullParsableIntType
   * children and are read as int.
   */
  public int getDuration()
  {
    return mDuration.getValue();
  }

  public void setDuration(int duration)
  {
    mDuration.setValue(duration);
  }

  public String getId()
  {
    return mId.getValue();
  }

  public void setId(String id)
  {
    mId.setValue(id);
  }

  public int getNumCalls()
  {
    return mNumCalls.getValue();
  }

  public void setNumCalls(int numCalls)
  {
    mNumCalls.setValue(numCalls);
  }

  /**
   * Builds CallRecord instances for containers that create elements from a name, a required flag
   * and a parent.
   */
  public static class CallRecordFactory implements PullParsableTypeFactory<CallRecord>
  {
    @Override
    public CallRecord getInstance(String typeName, boolean required, PullParsableComplexType parentType)
    {
      return new CallRecord(typeName, required, parentType);
    }
  }
}
