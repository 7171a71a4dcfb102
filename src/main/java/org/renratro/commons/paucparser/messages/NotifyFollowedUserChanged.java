/*
 * Notification message made of two complex elements, the callable user details and a follow change
 * type, each built with this message as owner. It reports category Request and sub-category
 * Notification, and dispatches itself to the handler method for this message type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.CallableUserDetails;
import org.renratro.commons.paucparser.messages.complextypes.FollowChangeType;

public class NotifyFollowedUserChanged extends PaucMessage
{
   //callableUserDetails
   private CallableUserDetails mCallableUserDetails = new CallableUserDetails("callableUserDetails",
    true, this);

   //followChangeType
   private FollowChangeType mFollowChangeType = new FollowChangeType("followChangeType",
    true, this);

   public NotifyFollowedUserChanged(String eventId)
   {
      super(eventId);
   }

   public NotifyFollowedUserChanged()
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
      // The call on the handler selects the method for this exact type, so code holding only a
      // PaucMessage still reaches type-specific handling.
      handler.handleNotifyFollowedUserChangedMessage(this);
   }

   public CallableUserDetails getCallableUserDetails()
   {
      return mCallableUserDetails;
   }

   public FollowChangeType getFollowChangeType()
   {
      // Returns the live element rather than a copy, so callers read and fill it in place.
      return mFollowChangeType;
   }
}
