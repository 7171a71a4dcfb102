/*
 * Message for a notification that carries one directory-type element. It reports category Request
 * with sub-category Notification, and hands itself to a PaucMessageHandler through the handler
 * method for this type.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.DirectoryType;

public class NotifyDirectoryChanged extends PaucMessage
{
   //directoryType
   private DirectoryType mDirectoryType = new DirectoryType("directoryType",
    true, this);

   public NotifyDirectoryChanged(String eventId)
   {
      super(eventId);
   }

   public NotifyDirectoryChanged()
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
      handler.handleNotifyDirectoryChangedMessage(this);
   }

   public DirectoryType getDirectoryType()
   {
      return mDirectoryType;
   }
}
