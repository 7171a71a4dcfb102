/*
 * Notification message with no elements of its own. Its fixed Request/Notification classification
 * and its call to the handler's primary-server-up method are its entire behaviour.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;

public class NotifyPrimaryUCServerUp extends PaucMessage
{

   public NotifyPrimaryUCServerUp(String eventId)
   {
      super(eventId);
   }

   public NotifyPrimaryUCServerUp()
   {
      // Both constructors only delegate to PaucMessage, and the event-id variant passes the id on
      // unchanged.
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
      handler.handleNotifyPrimaryUCServerUpMessage(this);
   }
}
