/*
 * Integer field of a PAUC message: it registers with its parent element, is filled from the
 * element's trimmed text or by setValue, and writes itself back as decimal text, while the nested
 * factory lets a MultiElement create repeated integer items.
 */
package org.renratro.commons.paucparser.pullparsabletypes;

import org.xmlpull.v1.XmlPullParser;

/**
 * Integer element; getValue gives 0 while unset. Text that is not an integer throws
 * NumberFormatException while parsing.
 */
public class PullParsableIntType extends PullParsableType {

    private int mValue;
    /**
     * Kept apart from mValue because 0 is a legal value; without it an element set to 0 would
     * count as unset and be left out of the XML.
     */
    private boolean mSet;

    public PullParsableIntType(String elementName, boolean required, PullParsableComplexType parent) {
        super(elementName, required, parent);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        mValue = value;
        mSet = true;
    }

    @Override
    public boolean isSet() {
        return mSet;
    }

    @Override
    protected void setElementValue(XmlPullParser parser) {
        // Trimming lets text such as " 42 " parse as 42; an empty element still throws.
        setValue(Integer.parseInt(readText(parser).trim()));
    }

    @Override
    protected void appendXml(StringBuilder xml) {
        appendElement(xml, String.valueOf(mValue));
    }

    public static class PullParsableIntTypeFactory implements PullParsableTypeFactory<PullParsableIntType> {
        @Override
        public PullParsableIntType getInstance(String name, boolean required, PullParsableComplexType parent) {
            return new PullParsableIntType(name, required, parent);
        }
    }
}
