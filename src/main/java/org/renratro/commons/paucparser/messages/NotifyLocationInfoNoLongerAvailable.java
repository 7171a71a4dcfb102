/*
 * Notification message carrying one string element named fullJid. The accessors simply forward to
 * that element, and dispatch goes to the handler's location-info-no-longer-available method under
 * the fixed Request/Notification classification.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyLocationInfoNoLongerAvailable extends PaucMessage
{
   //fullJid
   private PullParsableStringType mFullJid = new PullParsableStringType("fullJid",
     true, this);

   public NotifyLocationInfoNoLongerAvailable(String eventId)
   {
      super(eventId);
   }

   public NotifyLocationInfoNoLongerAvailable()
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
      handler.handleNotifyLocationInfoNoLongerAvailableMessage(this);
   }

   public String getFullJid()
   {
      return mFullJid.getValue();
   }

   public void setFullJid(String fullJid)
   {
      // The value lives in the element created with this message as owner, so what is set here is
      // what getFullJid later returns.
      mFullJid.setValue(fullJid);
   }
}
