package org.renratro.commons.paucparser.pullparsabletypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Element made of child elements. The children register themselves in declaration order; they
 * are read by exact element name in any order and written in that order.
 */
public class PullParsableComplexType extends PullParsableType {

    private List<PullParsableType> mChildren = new ArrayList<PullParsableType>();
    /**
     * Set as soon as the element is read, so an element with no children, like <x/>, still counts
     * as set and is written back.
     */
    private boolean mPresent;

    public PullParsableComplexType(String elementName, boolean required, PullParsableComplexType parent) {
        super(elementName, required, parent);
    }

    /**
     * MultiElement overrides this to keep its items out of mChildren.
     */
    protected void registerChild(PullParsableType child) {
        mChildren.add(child);
    }

    /**
     * True when the element was read, or any child holds a value.
     */
    @Override
    public boolean isSet() {
        if (mPresent) {
            return true;
        }
        for (PullParsableType child : mChildren) {
            if (child.isSet()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An absent element is valid unless it is required; a present one when all children are.
     */
    @Override
    public boolean isValid() {
        // A required element that is absent is invalid; an optional one that is absent is valid
        // whatever its children require.
        return isSet() ? areChildrenValid() : !isRequired();
    }

    protected boolean areChildrenValid() {
        for (PullParsableType child : mChildren) {
            if (!child.isValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void setElementValue(XmlPullParser parser) {
        // Marked present before the children are read, so the element counts as set even if
        // reading them fails.
        mPresent = true;
        try {
            readChildren(parser);
        } catch (XmlPullParserException | IOException e) {
            // setElementValue may not throw checked exceptions, so the failure is wrapped here and
            // unwrapped by the enclosing readChildren.
            throw new ParseFailure(e);
        }
    }

    /**
     * Reads the children of the element whose start tag the parser is on, up to its end tag,
     * which ends by depth so its case does not matter. Unknown elements are skipped whole.
     */
    protected void readChildren(XmlPullParser parser) throws XmlPullParserException, IOException {
        try {
            // Depth of this element's start tag. Nested end tags are deeper, so the first END_TAG
            // at this depth is this element's own end tag.
            int depth = parser.getDepth();
            int event = parser.next();
            while (event != XmlPullParser.END_TAG || parser.getDepth() != depth) {
                // Truncated input would otherwise loop forever, since next() keeps returning
                // END_DOCUMENT.
                if (event == XmlPullParser.END_DOCUMENT) {
                    throw new XmlPullParserException("Unexpected end of document in <" + getElementName() + ">",
                                                     parser, null);
                }
                if (event == XmlPullParser.START_TAG) {
                    // Matched by exact, case-sensitive name. When two children share a name, only
                    // the first registered one is ever filled.
                    PullParsableType child = findChild(parser.getName());
                    if (child != null) {
                        // The child leaves the parser on its own end tag, so the next() below
                        // moves past it.
                        child.setElementValue(parser);
                    } else {
                        skipElement(parser);
                    }
                }
                event = parser.next();
            }
        } catch (ParseFailure e) {
            // A ParseFailure only ever wraps an XmlPullParserException or an IOException, so one
            // of these casts always applies. A NumberFormatException from an int child is not
            // wrapped and passes through as it is.
            if (e.getCause() instanceof XmlPullParserException) {
                throw (XmlPullParserException) e.getCause();
            }
            throw (IOException) e.getCause();
        }
    }

    private PullParsableType findChild(String elementName) {
        for (PullParsableType child : mChildren) {
            if (child.getElementName().equals(elementName)) {
                return child;
            }
        }
        return null;
    }

    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        // Uses the same depth rule as readChildren, stopping on the skipped element's own end tag.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != depth) {
            // skip everything inside
        }
    }

    @Override
    protected void appendXml(StringBuilder xml) {
        // An unset child complex type writes nothing, not even an empty element.
        if (isSet()) {
            xml.append('<').append(getElementName()).append('>');
            appendChildrenXml(xml);
            xml.append("</").append(getElementName()).append('>');
        }
    }

    protected void appendChildrenXml(StringBuilder xml) {
        for (PullParsableType child : mChildren) {
            child.appendXml(xml);
        }
    }
}
