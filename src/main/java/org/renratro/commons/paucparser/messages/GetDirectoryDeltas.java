/*
 * Query request for directory changes: its category is Request, its subcategory is Query, and
 * notifyHandler passes it to the handler's directory-deltas callback. It holds two typed fields,
 * an int under the tag "baseVersion" and a boolean under "summaryOnly", each created with this
 * message as owner. The getters and setters only delegate to those field objects, so any parsing
 * or conversion happens inside them rather than here.
 */
package org.renratro.commons.paucparser.messages;

import org.renratro.commons.paucparser.PaucCategory;
import org.renratro.commons.paucparser.PaucMessage;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;

public class GetDirectoryDeltas extends PaucMessage
{
    private PullParsableIntType mBaseVersion = new PullParsableIntType("baseVersion", true, this);
    private PullParsableBooleanType mSummaryOnly = new PullParsableBooleanType("summaryOnly", true, this);
    
    public GetDirectoryDeltas(String messageId)
    {
        super(messageId);
        
    }
    
    public GetDirectoryDeltas()
    {
        super();
    }

    @Override
    public PaucCategory getCategory()
    {
        return PaucCategory.Request;
    }

    @Override
    public PaucSubCategory getSubCategory()
    {
        return PaucSubCategory.Query;
    }

    @Override
    public void notifyHandler(PaucMessageHandler paucMessageHandler)
    {
        paucMessageHandler.handleGetDirectoryDeltasMessage(this);
    }
    
    public int getBaseVersion()
    {
        // Returns whatever the int field holds; this class picks no default of its own when
        // nothing was set.
        return mBaseVersion.getValue();
    }
    
    public void setBaseVersion(int value)
    {
        mBaseVersion.setValue(value);
    }
    
    public boolean getSummaryOnly()
    {
        return mSummaryOnly.getValue();
    }
    
    public void setSummaryOnly(boolean value)
    {
        mSummaryOnly.setValue(value);
    }
}
