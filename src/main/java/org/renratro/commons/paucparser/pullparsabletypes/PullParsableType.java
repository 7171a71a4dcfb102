package org.renratro.commons.paucparser.pullparsabletypes;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * One element of a PAUC message. Each element registers with its parent when it is created, and
 * the parent reads and writes its children by their element names.
 */
public abstract class PullParsableType {

    private String mElementName;
    private boolean mRequired;

    protected PullParsableType(String elementName, boolean required, PullParsableComplexType parent) {
        mElementName = elementName;
        mRequired = required;
        // A child registers from its constructor, so a parent's field initialisers register
        // children in declaration order, and that order is the write order. Only the root message
        // has no parent.
        if (parent != null) {
            parent.registerChild(this);
        }
    }

    String getElementName() {
        return mElementName;
    }

    boolean isRequired() {
        return mRequired;
    }

    /**
     * True once a value was parsed or set.
     */
    public abstract boolean isSet();

    /**
     * False when a required element is missing, here or below.
     */
    public boolean isValid() {
        // For simple types: set, or not required. Complex types also check their children.
        return isSet() || !isRequired();
    }

    /**
     * Reads this element; the parser is on its start tag and is left on its end tag. Parser
     * failures leave as a ParseFailure.
     */
    protected abstract void setElementValue(XmlPullParser parser);

    /**
     * Writes this element as XML; nothing when it was never set.
     */
    protected abstract void appendXml(StringBuilder xml);

    /**
     * Writes this element holding the text, when it was set.
     */
    protected void appendElement(StringBuilder xml, String text) {
        // isSet is checked first, so escape never receives the null of an unset string.
        if (isSet()) {
            xml.append('<').append(mElementName).append('>').append(escape(text))
               .append("</").append(mElementName).append('>');
        }
    }

    /**
     * Escapes text for element content and attribute values.
     */
    protected static String escape(String text) {
        // Throws on null, so call it only for set values. Quotes are escaped too, so the result
        // also fits inside attribute values.
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Reads the text of a simple element, leaving the parser on its end tag.
     */
    static String readText(XmlPullParser parser) {
        try {
            // nextText expects the parser on a start tag with text-only content, and leaves it on
            // the matching end tag.
            return parser.nextText();
        } catch (XmlPullParserException | IOException e) {
            throw new ParseFailure(e);
        }
    }

    /**
     * Carries a checked parser failure through setElementValue, which may throw none;
     * PullParsableComplexType.readChildren unwraps it again.
     */
    static class ParseFailure extends RuntimeException {
        ParseFailure(Exception cause) {
            super(cause);
        }
    }
}
