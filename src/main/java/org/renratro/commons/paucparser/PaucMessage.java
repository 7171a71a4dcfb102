package org.renratro.commons.paucparser;

import java.io.IOException;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A PAUC message: a message element with name, id, cat and subcat attributes whose children are
 * the fields the subclass registers.
 */
public abstract class PaucMessage extends PullParsableComplexType {

    private String mId;

    public PaucMessage() {
        // The message is the root, so it has no parent to register with; the element is required.
        super(PaucMessageFactory.MESSAGE_ELEM, true, null);
    }

    /**
     * The argument is the message id (for a response, the id of the request it answers). The
     * subclass's fields do not exist yet here, so nothing is parsed.
     */
    public PaucMessage(String id) {
        this();
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public abstract PaucCategory getCategory();

    public abstract PaucSubCategory getSubCategory();

    public abstract void notifyHandler(PaucMessageHandler handler);

    /**
     * Reads the body of the message; the parser is on the message start tag and is left on its
     * end tag. The id is not touched.
     */
    public void fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Children may come in any order and missing required ones are not reported here; call
        // isValid afterwards.
        readChildren(parser);
    }

    /**
     * True when no required element is missing, at any depth.
     */
    @Override
    public boolean isValid() {
        return areChildrenValid();
    }

    /**
     * The message as PAUC XML, as sent to the client; elements never set are left out.
     */
    public String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(PaucMessageFactory.MESSAGE_ELEM)
           .append(' ').append(PaucMessageFactory.NAME_ATTRIB).append("=\"").append(getClass().getSimpleName())
           .append("\" ").append(PaucMessageFactory.ID_ATTRIB).append("=\"").append(mId == null ? "" : escape(mId))
           .append("\" ").append(PaucMessageFactory.CATEGORY_ATTRIB).append("=\"").append(getCategory().name())
           .append("\" ").append(PaucMessageFactory.SUBCATEGORY_ATTRIB).append("=\"").append(getSubCategory().name())
           .append("\">");
        // Children are written in registration order, which is field declaration order, superclass
        // fields first.
        appendChildrenXml(xml);
        xml.append("</").append(PaucMessageFactory.MESSAGE_ELEM).append('>');
        return xml.toString();
    }
}
