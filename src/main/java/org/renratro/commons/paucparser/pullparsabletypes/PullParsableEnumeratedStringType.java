package org.renratro.commons.paucparser.pullparsabletypes;

/**
 * Text element whose value must be the name of a constant of the given enum, case included.
 * Unknown names are stored as they are and only make isValid false.
 */
public class PullParsableEnumeratedStringType extends PullParsableStringType {

    /**
     * Checked only in isValid; parsing and setValue accept any text.
     */
    private Class<? extends Enum<?>> mEnumClass;

    public PullParsableEnumeratedStringType(String elementName, boolean required, PullParsableComplexType parent,
                                            Class<? extends Enum<?>> enumClass) {
        super(elementName, required, parent);
        mEnumClass = enumClass;
    }

    @Override
    public boolean isValid() {
        if (!isSet()) {
            return !isRequired();
        }
        // Names are compared exactly, so a value differing from a constant only in case is
        // invalid.
        for (Enum<?> constant : mEnumClass.getEnumConstants()) {
            if (constant.name().equals(getValue())) {
                return true;
            }
        }
        return false;
    }
}
