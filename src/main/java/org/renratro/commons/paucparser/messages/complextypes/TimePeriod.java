/*
 * Models a time span as two string children, a required start and an optional end, each read and
 * written by delegating to the child's getValue or setValue. A nested factory creates instances
 * for code that uses PullParsableTypeFactory.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class TimePeriod extends PullParsableComplexType {
     
    /**
     * Both bounds are plain text; nothing here parses them or compares end with start.
     */
    private PullParsableStringType mTimePeriodEnd = new PullParsableStringType( "timePeriodEnd" , false, this );
    private PullParsableStringType mTimePeriodStart = new PullParsableStringType( "timePeriodStart" , true, this );
     
    public TimePeriod(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent);
    }

    public String getTimePeriodEnd() {
        return mTimePeriodEnd.getValue();
    }
    
    public void setTimePeriodEnd(String pTimePeriodEnd) {
        mTimePeriodEnd.setValue(pTimePeriodEnd);
    }
     
    public String getTimePeriodStart() {
        return mTimePeriodStart.getValue();
    }
    
    /**
     * Start is the required child, so set it even when the end is left unset.
     */
    public void setTimePeriodStart(String pTimePeriodStart) {
        mTimePeriodStart.setValue(pTimePeriodStart);
    }

    /**
     * getInstance only calls the constructor, returning a fresh period whose start and end
     * children are not yet set.
     */
    public static class TimePeriodFactory implements PullParsableTypeFactory<TimePeriod>{
        public TimePeriod getInstance(String name, boolean required, PullParsableComplexType parent){
            return new TimePeriod(name, required, parent);
        }
    }
}
