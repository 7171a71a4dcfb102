/*
 * Notification message holding a change type, an external contact and a version number as named
 * elements, each owned by this message. The change type is stored as a string inside an
 * enumerated-string element. The getter and setter convert between that string and ChangeTypeEnum
 * by constant name.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.ExternalContact;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class NotifyExternalContactsChanged extends PaucMessage
{
   //changeType
   private PullParsableEnumeratedStringType mChangeType = new PullParsableEnumeratedStringType("changeType", 
      true, this, ChangeTypeEnum.class);
   //externalContact
   private ExternalContact mExternalContact = new ExternalContact("externalContact", 
      false, this);
   //version
   private PullParsableIntType mVersion = new PullParsableIntType("version", 
      true, this);

   public NotifyExternalContactsChanged(String eventId)
   {
      super(eventId);
   }

   public NotifyExternalContactsChanged()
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
      handler.handleNotifyExternalContactsChangedMessage(this);
   }

   public ChangeTypeEnum getChangeType()
   {
      // Looks up the stored string by exact, case-sensitive constant name. "Modified" yields
      // Modified, while "modified" or any unknown text makes valueOf throw
      // IllegalArgumentException, and a null value throws NullPointerException.
      return ChangeTypeEnum.valueOf(mChangeType.getValue());
   }

   public void setChangeType(ChangeTypeEnum changeType)
   {
      // Writes the constant's name, because the enum does not override toString, so getChangeType
      // reads back the same constant. A null argument throws NullPointerException here.
      mChangeType.setValue(changeType.toString());
   }

   public ExternalContact getExternalContact()
   {
      // Returns the contained element itself, so changes made through it change this message.
      return mExternalContact;
   }
   
   public int getVersion()
   {
      return mVersion.getValue();
   }

   public void setVersion(int version)
   {
      mVersion.setValue(version);
   }
   
   public enum ChangeTypeEnum
   {
      Added, Deleted, Modified, NOT_INITIALIZED
   }
}
