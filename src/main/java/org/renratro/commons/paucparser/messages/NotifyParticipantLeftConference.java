/*
 * Notification message that mirrors the entered-conference message field for field: a
 * conferenceExtension string element and a conference participant element. It differs only in
 * dispatching to the handler's participant-left method. The scalar accessors forward to the string
 * element, and the participant is returned as the live element.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.ConferenceParticipant;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyParticipantLeftConference extends PaucMessage
{
   //conferenceExtension
   private PullParsableStringType mConferenceExtension = new PullParsableStringType("conferenceExtension",
     false, this);

   //conferenceParticipant
   private ConferenceParticipant mConferenceParticipant = new ConferenceParticipant("conferenceParticipant",
    true, this);

   public NotifyParticipantLeftConference(String eventId)
   {
      super(eventId);
   }

   public NotifyParticipantLeftConference()
   {
      super();
   }

   @Override
   public PaucCategory getCategory()
   {
      return PaucCategory.Request;
   }

   @Override
   public PaucSubCategory getSubCategory()
   {
      return PaucSubCategory.Notification;
   }

   @Override
   public void notifyHandler(PaucMessageHandler handler)
   {
      // Passing this gives the handler the concrete message without a cast.
      handler.handleNotifyParticipantLeftConferenceMessage(this);
   }

   public String getConferenceExtension()
   {
      return mConferenceExtension.getValue();
   }

   public void setConferenceExtension(String conferenceExtension)
   {
      // Stores into the owned element, so getConferenceExtension returns this value afterwards.
      mConferenceExtension.setValue(conferenceExtension);
   }

   public ConferenceParticipant getConferenceParticipant()
   {
      return mConferenceParticipant;
   }
}
