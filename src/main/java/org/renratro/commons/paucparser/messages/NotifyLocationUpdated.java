/*
 * Notification message combining a fullJid string, an isDelta flag and a location-information
 * element, each created as a named element owned by this message. Scalar values are read and
 * written through their elements, while the location information is handed out as the element
 * itself. It is classed as Request/Notification and dispatches to the handler's location-updated
 * method.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.LocationInformation;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyLocationUpdated extends PaucMessage
{
   //fullJid
   private PullParsableStringType mFullJid = new PullParsableStringType("fullJid",
     true, this);

   //isDelta
   private PullParsableBooleanType mIsDelta = new PullParsableBooleanType("isDelta",
    true, this);

   //locationInformation
   private LocationInformation mLocationInformation = new LocationInformation("locationInformation",
    true, this);

   public NotifyLocationUpdated(String eventId)
   {
      super(eventId);
   }

   public NotifyLocationUpdated()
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
      handler.handleNotifyLocationUpdatedMessage(this);
   }

   public String getFullJid()
   {
      return mFullJid.getValue();
   }

   public void setFullJid(String fullJid)
   {
      mFullJid.setValue(fullJid);
   }
   
   public boolean getIsDelta()
   {
      return mIsDelta.getValue();
   }

   public void setIsDelta(boolean isDelta)
   {
      mIsDelta.setValue(isDelta);
   }
   
   public LocationInformation getLocationInformation()
   {
      // Returns the same object on every call, so edits through the returned reference change this
      // message.
      return mLocationInformation;
   }
}
