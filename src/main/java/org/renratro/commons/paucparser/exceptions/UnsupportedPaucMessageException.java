package org.renratro.commons.paucparser.exceptions;

/**
 * Raised when the name of a message maps to no known message class.
 */
public class UnsupportedPaucMessageException extends BasePaucException {

    /**
     * Carries the unmatched name alongside the text, id, category and sub-category.
     */
    public UnsupportedPaucMessageException(String message,
                                           String xmlMessage,
                                           String messageName,
                                           String messageId,
                                           String messageCategory,
                                           String messageSubCategory) {
        super(message, xmlMessage, messageName, messageId, messageCategory, messageSubCategory);
    }
}
