/*
 * Notification message made of a conferenceExtension string element and a conference participant
 * element. The extension element is built with false as its flag and the participant with true. It
 * reports Request/Notification and dispatches to the handler's participant-entered method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.ConferenceParticipant;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyParticipantEnteredConference extends PaucMessage
{
   //conferenceExtension
   private PullParsableStringType mConferenceExtension = new PullParsableStringType("conferenceExtension",
     false, this);

   //conferenceParticipant
   private ConferenceParticipant mConferenceParticipant = new ConferenceParticipant("conferenceParticipant",
    true, this);

   public NotifyParticipantEnteredConference(String eventId)
   {
      super(eventId);
   }

   public NotifyParticipantEnteredConference()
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
      // Routes to the entered-conference handler method. NotifyParticipantLeftConference has the
      // same fields but calls a different method, so this dispatch is what tells the two apart.
      handler.handleNotifyParticipantEnteredConferenceMessage(this);
   }

   public String getConferenceExtension()
   {
      return mConferenceExtension.getValue();
   }

   public void setConferenceExtension(String conferenceExtension)
   {
      mConferenceExtension.setValue(conferenceExtension);
   }

   public ConferenceParticipant getConferenceParticipant()
   {
      // Returns the owned element itself, not a copy.
      return mConferenceParticipant;
   }
}
