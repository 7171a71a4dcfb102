/*
 * Carries the answer to a query about a voicemail being left: the caller's details as a nested
 * CallableUserDetails, plus an optional voicemail handle string. Both children are created with
 * this response as their parent and false as the required flag. The category is inherited from
 * PaucGenericResponse; only the sub-category and the handler dispatch are set here.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class VoicemailBeingLeftResponse extends PaucGenericResponse
{
  private CallableUserDetails mCallableUserDetails = new CallableUserDetails(
                                                                 "callableUserDetails",
                                                                 false,
                                                                 this);
  //An optional voicemailHandle
  private PullParsableStringType mVoicemailHandle = new PullParsableStringType(
                                                                 "voicemailHandle",
                                                                 false,
                                                                 this);

  /**
   * Builds the response with the id of the request it answers.
   */
  public VoicemailBeingLeftResponse(String messageId)
  {
    super(messageId);
  }

  public VoicemailBeingLeftResponse()
  {
  }

  @Override
  public PaucSubCategory getSubCategory()
  {
    return PaucSubCategory.QueryResponse;
  }

  @Override
  public void notifyHandler(PaucMessageHandler handler)
  {
    handler.handleVoicemailBeingLeftResponseMessage(this);
  }

  /**
   * Returns the nested object itself rather than copies of its values, so callers read or fill in
   * the caller's fields on it directly; no setter replaces it.
   */
  public CallableUserDetails getCallableUserDetails()
  {
    return mCallableUserDetails;
  }

  public String getVoicemailHandle()
  {
    return mVoicemailHandle.getValue();
  }

  public void setVoicemailHandle(String voicemailHandle)
  {
    mVoicemailHandle.setValue(voicemailHandle);
  }
}
