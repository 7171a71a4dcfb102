package org.renratro.commons.paucparser.pullparsabletypes;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Repeated element: every occurrence of the element name under the parent is one item, with no
 * wrapping element. The items are made by the factory with this object as their parent, so they
 * are kept only in the item list.
 */
public class MultiElement<T extends PullParsableType> extends PullParsableComplexType {

    private PullParsableTypeFactory<T> mFactory;
    private List<T> mElements = new ArrayList<T>();

    public MultiElement(PullParsableTypeFactory<T> factory, String elementName, boolean required,
                        PullParsableComplexType parent) {
        super(elementName, required, parent);
        mFactory = factory;
    }

    /**
     * The live list; never null.
     */
    public List<T> getElements() {
        return mElements;
    }

    /**
     * Appends a new, empty item and returns it to be filled in.
     */
    public T addNewElement() {
        // The item gets this as parent, and registerChild here does nothing, so the item lives
        // only in mElements and is never also kept as an ordinary child.
        T element = mFactory.getInstance(getElementName(), true, this);
        mElements.add(element);
        return element;
    }

    @Override
    protected void registerChild(PullParsableType child) {
        // items are held in mElements
    }

    @Override
    public boolean isSet() {
        // There is no presence flag: every occurrence read adds an item, so an empty list means
        // the element was absent.
        return !mElements.isEmpty();
    }

    /**
     * Valid with at least one item when required, and when every item is valid.
     */
    @Override
    public boolean isValid() {
        if (isRequired() && mElements.isEmpty()) {
            return false;
        }
        for (T element : mElements) {
            if (!element.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads one occurrence into a new item.
     */
    @Override
    protected void setElementValue(XmlPullParser parser) {
        // Each occurrence appends; the list is never cleared, so reading into the same object
        // twice keeps the earlier items.
        addNewElement().setElementValue(parser);
    }

    @Override
    protected void appendXml(StringBuilder xml) {
        // No wrapping element is written; each item writes its own element under the shared name,
        // and an empty list writes nothing.
        for (T element : mElements) {
            element.appendXml(xml);
        }
    }
}
