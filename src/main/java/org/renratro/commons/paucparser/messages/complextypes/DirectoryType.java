/*
 * Holds one enumerated element and keeps its string form and a DirectoryTypeEnum constant in step.
 * Parsing and setValue both defer to the superclass, then remap the text with valueOf when isSet()
 * reports true. setDirectoryType sets the constant and pushes its name back through setValue.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class DirectoryType extends PullParsableEnumeratedStringType {
     
    private DirectoryTypeEnum mDirectoryType;

    public DirectoryType(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent, DirectoryTypeEnum.class);
    }

    @Override
    protected void setElementValue(XmlPullParser pParser) {
        super.setElementValue(pParser);
        if ( isSet() ) {
            mDirectoryType = DirectoryTypeEnum.valueOf( getValue() );
        }
    }
    
    @Override
    public void setValue(String pValue) {
        super.setValue(pValue);
        // Text that is not exactly "corporate", "personal" or "NOT_INITIALIZED" makes valueOf
        // throw IllegalArgumentException.
        if( isSet()) {
            mDirectoryType = DirectoryTypeEnum.valueOf( getValue() );
        }
    }
     
    public DirectoryTypeEnum getDirectoryType() {
        return mDirectoryType;
    }
    
    /**
     * For example, setDirectoryType(personal) calls setValue("personal"), which maps back to
     * personal; passing null throws NullPointerException at toString.
     */
    public void setDirectoryType( DirectoryTypeEnum pDirectoryType) {
        mDirectoryType = pDirectoryType;
        setValue( mDirectoryType.toString() );
    }
     
    public static enum DirectoryTypeEnum {
        corporate , 
        personal , 
        NOT_INITIALIZED;
    }
}
