package org.renratro.commons.paucparser.pullparsabletypes;

import org.xmlpull.v1.XmlPullParser;

/**
 * Boolean element written as true or false; getValue gives false while unset. Any text other
 * than "true" (case ignored) reads as false.
 */
public class PullParsableBooleanType extends PullParsableType {

    private boolean mValue;
    /**
     * A separate flag is needed because false is both the unset default and a real value; without
     * it an explicit false would be left out when writing.
     */
    private boolean mSet;

    public PullParsableBooleanType(String elementName, boolean required, PullParsableComplexType parent) {
        super(elementName, required, parent);
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        mValue = value;
        mSet = true;
    }

    @Override
    public boolean isSet() {
        return mSet;
    }

    @Override
    protected void setElementValue(XmlPullParser parser) {
        // Trimmed, so whitespace around true still reads as true.
        setValue(Boolean.parseBoolean(readText(parser).trim()));
    }

    @Override
    protected void appendXml(StringBuilder xml) {
        appendElement(xml, String.valueOf(mValue));
    }
}
