/*
 * Notification message carrying one isFeatureAllowed flag in a boolean element built with false as
 * its flag, unlike the true used for systemIsUp in the system-state message. The accessors forward
 * to that element. Dispatch goes to the handler's twinning-allowed-changed method under the
 * Request/Notification classification.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;

public class NotifyTwinningAllowedChanged extends PaucMessage
{
   //isFeatureAllowed
   private PullParsableBooleanType mIsFeatureAllowed = new PullParsableBooleanType("isFeatureAllowed",
    false, this);

   public NotifyTwinningAllowedChanged(String eventId)
   {
      super(eventId);
   }

   public NotifyTwinningAllowedChanged()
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
      handler.handleNotifyTwinningAllowedChangedMessage(this);
   }

   public boolean getIsFeatureAllowed()
   {
      return mIsFeatureAllowed.getValue();
   }

   public void setIsFeatureAllowed(boolean isFeatureAllowed)
   {
      // The flag is stored in the owned element, which getIsFeatureAllowed reads back.
      mIsFeatureAllowed.setValue(isFeatureAllowed);
   }
}
