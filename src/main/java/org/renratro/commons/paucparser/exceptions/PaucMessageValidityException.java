/*
 * Exception that carries, beside its text, the raw XML and the name, id, category and sub-category
 * of the message that was missing a required element, all handed straight to BasePaucException.
 */
package org.renratro.commons.paucparser.exceptions;

/**
 * Raised when a parsed message lacks an element it requires.
 */
public class PaucMessageValidityException extends BasePaucException {

    public PaucMessageValidityException(String message,
                                        String xmlMessage,
                                        String messageName,
                                        String messageId,
                                        String messageCategory,
                                        String messageSubCategory) {
        super(message, xmlMessage, messageName, messageId, messageCategory, messageSubCategory);
    }
}
