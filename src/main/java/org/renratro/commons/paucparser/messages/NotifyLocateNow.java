/*
 * Notification message with no elements of its own. Its only behaviour is its fixed
 * Request/Notification classification and forwarding itself to the handler's locate-now method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;

public class NotifyLocateNow extends PaucMessage
{

   public NotifyLocateNow(String eventId)
   {
      // The event id is passed on to PaucMessage unchanged.
      super(eventId);
   }

   public NotifyLocateNow()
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
      handler.handleNotifyLocateNowMessage(this);
   }
}
