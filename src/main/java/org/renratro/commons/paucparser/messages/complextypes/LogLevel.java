/*
 * Holds one enumerated element as both raw text and a LogLevelEnum constant. Parsing and setValue
 * run the superclass logic first, then refresh the constant through valueOf when isSet() reports
 * true. setLogLevel sets the constant and writes its name back via setValue.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.xmlpull.v1.XmlPullParser;

public class LogLevel extends PullParsableEnumeratedStringType {
     
    private LogLevelEnum mLogLevel;

    public LogLevel(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent, LogLevelEnum.class);
    }

    @Override
    protected void setElementValue(XmlPullParser pParser) {
        super.setElementValue(pParser);
        if ( isSet() ) {
            mLogLevel = LogLevelEnum.valueOf( getValue() );
        }
    }
    
    @Override
    public void setValue(String pValue) {
        super.setValue(pValue);
        // Matching is exact, so "warning" maps but "WARNING" or "warn" throws
        // IllegalArgumentException.
        if( isSet()) {
            mLogLevel = LogLevelEnum.valueOf( getValue() );
        }
    }
     
    public LogLevelEnum getLogLevel() {
        return mLogLevel;
    }
    
    /**
     * A null argument throws NullPointerException at toString.
     */
    public void setLogLevel( LogLevelEnum pLogLevel) {
        mLogLevel = pLogLevel;
        setValue( mLogLevel.toString() );
    }
     
    public static enum LogLevelEnum {
        debug , 
        info , 
        warning , 
        error , 
        NOT_INITIALIZED;
    }
}
