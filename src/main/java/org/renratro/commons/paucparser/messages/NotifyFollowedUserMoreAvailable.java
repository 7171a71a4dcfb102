/*
 * Notification message pairing a callable-user-details element with an event description string.
 * The description is kept inside a string element, and its getter and setter only forward to it.
 * The details element is handed out directly for reading or filling, and the classification is
 * fixed as Request and Notification.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyFollowedUserMoreAvailable extends PaucMessage
{
   //callableUserDetails
   private CallableUserDetails mCallableUserDetails = new CallableUserDetails("callableUserDetails",
    true, this);

   //eventDescription
   private PullParsableStringType mEventDescription = new PullParsableStringType("eventDescription",
    true, this);

   public NotifyFollowedUserMoreAvailable(String eventId)
   {
      super(eventId);
   }

   public NotifyFollowedUserMoreAvailable()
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
      // Routes this message to the handler method named for it, passing itself so the handler gets
      // the concrete type.
      handler.handleNotifyFollowedUserMoreAvailableMessage(this);
   }

   public CallableUserDetails getCallableUserDetails()
   {
      return mCallableUserDetails;
   }

   public String getEventDescription()
   {
      return mEventDescription.getValue();
   }

   public void setEventDescription(String eventDescription)
   {
      // Stores the text in the owned element rather than in a field of this class, so
      // getEventDescription reads the same element back.
      mEventDescription.setValue(eventDescription);
   }
}
