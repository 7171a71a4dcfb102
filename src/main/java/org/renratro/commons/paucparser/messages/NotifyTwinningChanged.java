/*
 * Notification message holding an enabled flag and a twinnedNumber string as two independent
 * elements, both built with false as their flag. Each getter and setter forwards to its own
 * element, so either value can be set without the other. It is classed as Request/Notification and
 * dispatches to the handler's twinning-changed method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyTwinningChanged extends PaucMessage
{
   //enabled
   private PullParsableBooleanType mEnabled = new PullParsableBooleanType("enabled",
     false, this);

   //twinnedNumber
   private PullParsableStringType mTwinnedNumber = new PullParsableStringType("twinnedNumber",
     false, this);

   public NotifyTwinningChanged(String eventId)
   {
      super(eventId);
   }

   public NotifyTwinningChanged()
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
      // Passes itself so the handler receives the concrete type.
      handler.handleNotifyTwinningChangedMessage(this);
   }

   public boolean getEnabled()
   {
      return mEnabled.getValue();
   }

   public void setEnabled(boolean enabled)
   {
      mEnabled.setValue(enabled);
   }

   public String getTwinnedNumber()
   {
      return mTwinnedNumber.getValue();
   }

   public void setTwinnedNumber(String twinnedNumber)
   {
      // Changing the number leaves the enabled flag untouched, since each value lives in its own
      // element.
      mTwinnedNumber.setValue(twinnedNumber);
   }
}
