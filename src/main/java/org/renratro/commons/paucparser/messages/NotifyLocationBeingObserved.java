/*
 * Notification message holding a repeated "observers" element, a MultiElement of string elements
 * supplied with a string-type factory. Readers take the list from getObservers. Builders call
 * addNewObservers once per observer and set the value on each element it returns.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;

public class NotifyLocationBeingObserved extends PaucMessage
{
   //observers
   private MultiElement<PullParsableStringType> mObservers = new MultiElement<PullParsableStringType>(new PullParsableStringType.PullParsableStringTypeFactory(),
      "observers", false, this);

   public NotifyLocationBeingObserved(String eventId)
   {
      super(eventId);
   }

   public NotifyLocationBeingObserved()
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
      handler.handleNotifyLocationBeingObservedMessage(this);
   }

   public List<PullParsableStringType> getObservers()
   {
      // Returns the container's list as given, without copying it here.
      return mObservers.getElements();
   }

   public PullParsableStringType addNewObservers()
   {
      return mObservers.addNewElement();
   }
}
