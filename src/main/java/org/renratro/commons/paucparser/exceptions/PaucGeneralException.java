package org.renratro.commons.paucparser.exceptions;

/**
 * Raised when a text cannot be mapped to a PAUC message at all, or when creating the message
 * object fails.
 */
public class PaucGeneralException extends BasePaucException {

    /**
     * Carries the message text together with whatever name, id, category and sub-category are
     * known.
     */
    public PaucGeneralException(String message,
                                String xmlMessage,
                                String messageName,
                                String messageId,
                                String messageCategory,
                                String messageSubCategory) {
        super(message, xmlMessage, messageName, messageId, messageCategory, messageSubCategory);
    }

    /**
     * For texts whose message element could not be read; name, id, category and sub-category
     * stay null.
     */
    public PaucGeneralException(String message, String xmlMessage) {
        super(message, xmlMessage, null, null, null, null);
    }
}
