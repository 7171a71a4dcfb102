package org.renratro.commons.paucparser.pullparsabletypes;

import org.xmlpull.v1.XmlPullParser;

/**
 * Text element. Unset, and never written, until a value is parsed or set; setValue(null) unsets
 * it again.
 */
public class PullParsableStringType extends PullParsableType {

    private String mValue;

    public PullParsableStringType(String elementName, boolean required, PullParsableComplexType parent) {
        super(elementName, required, parent);
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        // Null unsets the value, because isSet only tests for null; the element is then no longer
        // written.
        mValue = value;
    }

    @Override
    public boolean isSet() {
        return mValue != null;
    }

    /**
     * Stores the text directly rather than through the overridable setValue.
     */
    @Override
    protected void setElementValue(XmlPullParser parser) {
        // An empty element reads as "", which counts as set and is written back as an empty
        // element.
        mValue = readText(parser);
    }

    @Override
    protected void appendXml(StringBuilder xml) {
        // When the value is null, appendElement writes nothing, so escape never sees null.
        appendElement(xml, mValue);
    }

    public static class PullParsableStringTypeFactory implements PullParsableTypeFactory<PullParsableStringType> {
        @Override
        public PullParsableStringType getInstance(String name, boolean required, PullParsableComplexType parent) {
            return new PullParsableStringType(name, required, parent);
        }
    }
}
