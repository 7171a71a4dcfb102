/*
 * Notification message carrying primary and secondary server addresses as two separate string
 * elements, both built with false as their flag. Each getter and setter pair forwards to its own
 * element, so the two addresses are read and written independently. Category and sub-category are
 * fixed as Request and Notification, and the message dispatches to the handler's
 * server-addresses-changed method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyServerAddressesChanged extends PaucMessage
{
   //primaryServerAddress
   private PullParsableStringType mPrimaryServerAddress = new PullParsableStringType("primaryServerAddress",
     false, this);

   //secondaryServerAddress
   private PullParsableStringType mSecondaryServerAddress = new PullParsableStringType("secondaryServerAddress",
     false, this);

   public NotifyServerAddressesChanged(String eventId)
   {
      super(eventId);
   }

   public NotifyServerAddressesChanged()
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
      handler.handleNotifyServerAddressesChangedMessage(this);
   }

   public String getPrimaryServerAddress()
   {
      return mPrimaryServerAddress.getValue();
   }

   public void setPrimaryServerAddress(String primaryServerAddress)
   {
      // Only the primary element is touched, so setting one address leaves the other as it was.
      mPrimaryServerAddress.setValue(primaryServerAddress);
   }

   public String getSecondaryServerAddress()
   {
      // Reads the secondary element's current value as stored.
      return mSecondaryServerAddress.getValue();
   }

   public void setSecondaryServerAddress(String secondaryServerAddress)
   {
      mSecondaryServerAddress.setValue(secondaryServerAddress);
   }
}
