package org.renratro.commons.paucparser.pullparsabletypes;

/**
 * Creates the items of a MultiElement; returns a new instance on every call.
 */
public interface PullParsableTypeFactory<T> {

    /**
     * The parent is the MultiElement, whose registerChild ignores the new instance.
     */
    T getInstance(String name, boolean required, PullParsableComplexType parent);
}
