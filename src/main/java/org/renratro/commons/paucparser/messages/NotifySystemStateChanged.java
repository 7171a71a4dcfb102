/*
 * Notification message carrying a single systemIsUp flag held in a boolean element. The getter and
 * setter forward to that element, and the message is classed as Request/Notification and
 * dispatched to the handler's system-state-changed method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;

public class NotifySystemStateChanged extends PaucMessage
{
   //systemIsUp
   private PullParsableBooleanType mSystemIsUp = new PullParsableBooleanType("systemIsUp",
    true, this);

   public NotifySystemStateChanged(String eventId)
   {
      super(eventId);
   }

   public NotifySystemStateChanged()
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
      handler.handleNotifySystemStateChangedMessage(this);
   }

   public boolean getSystemIsUp()
   {
      // Returns the element's value as a primitive boolean, so the caller gets true or false and
      // never null.
      return mSystemIsUp.getValue();
   }

   public void setSystemIsUp(boolean systemIsUp)
   {
      mSystemIsUp.setValue(systemIsUp);
   }
}
