/*
 * Exception that carries, beside its message text, five strings about a failed message: its XML,
 * name, id, category and subcategory. They are set once in the constructor and only read
 * afterwards through getters, since there are no setters.
 */
package org.renratro.commons.paucparser.exceptions;

public class BasePaucException extends Exception{
    private String mXmlMessage;
    private String mMessageName;
    private String mMessageId;
    private String mMessageCategory;
    private String mMessageSubCategory;
    
    /**
     * Package-private, so only classes in the exceptions package can create it; the message goes
     * to Exception and comes back from getMessage(), while the other five arguments are stored as
     * given.
     */
    BasePaucException(String message, 
                        String xmlMessage, 
                        String messageName, 
                        String messageId,
                        String messageCategory,
                        String messageSubCategory){
        super(message);
        mXmlMessage = xmlMessage;
        mMessageName = messageName;
        mMessageId = messageId;
        mMessageCategory = messageCategory;
        mMessageSubCategory = messageSubCategory;
    }

    public String getXmlMessage() {
        return mXmlMessage;
    }

    public String getMessageName() {
        return mMessageName;
    }


    public String getMessageId() {
        return mMessageId;
    }

    public String getMessageCategory() {
        return mMessageCategory;
    }

    public String getMessageSubCategory() {
        return mMessageSubCategory;
    }

}
