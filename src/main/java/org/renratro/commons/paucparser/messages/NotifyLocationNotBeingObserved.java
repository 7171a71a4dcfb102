/*
 * Notification message with no content of its own and the same Request/Notification classification
 * as its siblings. It differs from the other field-less notifications only in the handler method
 * it calls.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;

public class NotifyLocationNotBeingObserved extends PaucMessage
{

   public NotifyLocationNotBeingObserved(String eventId)
   {
      super(eventId);
   }

   public NotifyLocationNotBeingObserved()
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
      // Passes itself so the handler receives the concrete type without casting.
      handler.handleNotifyLocationNotBeingObservedMessage(this);
   }
}
