/*
 * Models a directory entry as seventeen child values, fifteen of them strings and two of them
 * ints. Each getter and setter delegates to one child's getValue or setValue, so all state lives
 * in those children and this class adds no checks or conversions. Only fullName, id and personalId
 * are marked required; the rest are optional. A nested factory creates instances with the same
 * three constructor arguments for code that works through PullParsableTypeFactory.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableIntType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class DirectoryRecord extends PullParsableComplexType {
     
    /**
     * Children are created by field initialisers after the superclass constructor finishes, each
     * with an element name matching its accessor, a required flag and this object as parent.
     * Reordering these lines changes only the order in which the children are constructed.
     */
    private PullParsableStringType mFirstName = new PullParsableStringType( "firstName" , false, this );
    private PullParsableStringType mFullName = new PullParsableStringType( "fullName" , true, this );
    private PullParsableStringType mGroupIds = new PullParsableStringType( "groupIds" , false, this );
    private PullParsableStringType mHomeEmail = new PullParsableStringType( "homeEmail" , false, this );
    private PullParsableStringType mHomePhone = new PullParsableStringType( "homePhone" , false, this );
    /**
     * id and personalId are the only int children; the other fifteen are kept as plain strings, so
     * phone numbers and e-mail values are stored exactly as given, with no parsing.
     */
    private PullParsableIntType mId = new PullParsableIntType( "id" , true, this );
    private PullParsableStringType mLastName = new PullParsableStringType( "lastName" , false, this );
    private PullParsableStringType mMobilePhone = new PullParsableStringType( "mobilePhone" , false, this );
    private PullParsableStringType mOtherEmail = new PullParsableStringType( "otherEmail" , false, this );
    private PullParsableStringType mOtherPhone = new PullParsableStringType( "otherPhone" , false, this );
    private PullParsableIntType mPersonalId = new PullParsableIntType( "personalId" , true, this );
    private PullParsableStringType mPrimEmail = new PullParsableStringType( "primEmail" , false, this );
    private PullParsableStringType mPrimPhone = new PullParsableStringType( "primPhone" , false, this );
    private PullParsableStringType mWebConfUrl = new PullParsableStringType( "webConfUrl" , false, this );
    private PullParsableStringType mWorkEmail = new PullParsableStringType( "workEmail" , false, this );
    private PullParsableStringType mWorkPhone = new PullParsableStringType( "workPhone" , false, this );
    private PullParsableStringType mXmppIds = new PullParsableStringType( "xmppIds" , false, this );
     
    /**
     * Does nothing beyond passing its arguments on; every child listed above exists once this
     * constructor returns.
     */
    public DirectoryRecord(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent);
    }

    /**
     * Every string accessor pair below follows this pattern: the getter returns whatever the child
     * last stored, and the setter hands its argument to the child unchanged.
     */
    public String getFirstName() {
        return mFirstName.getValue();
    }
    
    public void setFirstName(String pFirstName) {
        mFirstName.setValue(pFirstName);
    }
     
    public String getFullName() {
        return mFullName.getValue();
    }
    
    public void setFullName(String pFullName) {
        mFullName.setValue(pFullName);
    }
     
    public String getGroupIds() {
        return mGroupIds.getValue();
    }
    
    public void setGroupIds(String pGroupIds) {
        mGroupIds.setValue(pGroupIds);
    }
     
    public String getHomeEmail() {
        return mHomeEmail.getValue();
    }
    
    public void setHomeEmail(String pHomeEmail) {
        mHomeEmail.setValue(pHomeEmail);
    }
     
    public String getHomePhone() {
        return mHomePhone.getValue();
    }
    
    public void setHomePhone(String pHomePhone) {
        mHomePhone.setValue(pHomePhone);
    }
     
    /**
     * Returns a primitive int from the child, unlike ExternalContact, where id is held as a
     * string.
     */
    public int getId() {
        return mId.getValue();
    }
    
    public void setId(int pId) {
        mId.setValue(pId);
    }
     
    public String getLastName() {
        return mLastName.getValue();
    }
    
    public void setLastName(String pLastName) {
        mLastName.setValue(pLastName);
    }
     
    public String getMobilePhone() {
        return mMobilePhone.getValue();
    }
    
    public void setMobilePhone(String pMobilePhone) {
        mMobilePhone.setValue(pMobilePhone);
    }
     
    public String getOtherEmail() {
        return mOtherEmail.getValue();
    }
    
    public void setOtherEmail(String pOtherEmail) {
        mOtherEmail.setValue(pOtherEmail);
    }
     
    public String getOtherPhone() {
        return mOtherPhone.getValue();
    }
    
    public void setOtherPhone(String pOtherPhone) {
        mOtherPhone.setValue(pOtherPhone);
    }
     
    public int getPersonalId() {
        return mPersonalId.getValue();
    }
    
    /**
     * Stores the value in the child exactly as given; nothing here ties it to id.
     */
    public void setPersonalId(int pPersonalId) {
        mPersonalId.setValue(pPersonalId);
    }
     
    public String getPrimEmail() {
        return mPrimEmail.getValue();
    }
    
    public void setPrimEmail(String pPrimEmail) {
        mPrimEmail.setValue(pPrimEmail);
    }
     
    public String getPrimPhone() {
        return mPrimPhone.getValue();
    }
    
    public void setPrimPhone(String pPrimPhone) {
        mPrimPhone.setValue(pPrimPhone);
    }
     
    public String getWebConfUrl() {
        return mWebConfUrl.getValue();
    }
    
    public void setWebConfUrl(String pWebConfUrl) {
        mWebConfUrl.setValue(pWebConfUrl);
    }
     
    public String getWorkEmail() {
        return mWorkEmail.getValue();
    }
    
    public void setWorkEmail(String pWorkEmail) {
        mWorkEmail.setValue(pWorkEmail);
    }
     
    public String getWorkPhone() {
        return mWorkPhone.getValue();
    }
    
    public void setWorkPhone(String pWorkPhone) {
        mWorkPhone.setValue(pWorkPhone);
    }
     
    public String getXmppIds() {
        return mXmppIds.getValue();
    }
    
    /**
     * Takes the text as a single string; nothing here splits or validates it, and groupIds is
     * handled the same way.
     */
    public void setXmppIds(String pXmppIds) {
        mXmppIds.setValue(pXmppIds);
    }

    /**
     * Builds a new DirectoryRecord on each call, passing name, required flag and parent straight
     * through.
     */
    public static class DirectoryRecordFactory implements PullParsableTypeFactory<DirectoryRecord>{
        public DirectoryRecord getInstance(String name, boolean required, PullParsableComplexType parent){
            return new DirectoryRecord(name, required, parent);
        }
    }
}
