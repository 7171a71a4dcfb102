/*
 * Represents a request, categorised as a server action, that names a conference by its extension
 * and a participant by its handle. Each value lives in a PullParsableStringType child that is
 * built with this message as its parent. The getters and setters only pass strings through to
 * those children. A handler learns of the message through notifyHandler, which calls the handler
 * method made for this one type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class UnmuteConferenceParticipant extends PaucMessage
{
  /**
   * Built with false as the second argument, the flag the complex types in this package name
   * required, while the participant handle below gets true. Both initialisers run only after the
   * superclass constructor has returned.
   */
  private PullParsableStringType mConferenceExtension = new PullParsableStringType(
                                                                      "conferenceExtension",
                                                                      false,
                                                                      this);
  private PullParsableStringType mParticipantHandle = new PullParsableStringType(
                                                                      "participantHandle",
                                                                      true,
                                                                      this);

  /**
   * Builds the message with the given id.
   */
  public UnmuteConferenceParticipant(String messageId)
  {
    super(messageId);
  }

  public UnmuteConferenceParticipant()
  {
  }

  @Override
  public PaucCategory getCategory()
  {
    return PaucCategory.Request;
  }

  @Override
  public PaucSubCategory getSubCategory()
  {
    return PaucSubCategory.ServerAction;
  }

  @Override
  public void notifyHandler(PaucMessageHandler handler)
  {
    handler.handleUnmuteConferenceParticipantMessage(this);
  }

  public String getConferenceExtension()
  {
    return mConferenceExtension.getValue();
  }

  public void setConferenceExtension(String conferenceExtension)
  {
    mConferenceExtension.setValue(conferenceExtension);
  }

  public String getParticipantHandle()
  {
    return mParticipantHandle.getValue();
  }

  public void setParticipantHandle(String participantHandle)
  {
    mParticipantHandle.setValue(participantHandle);
  }

}
