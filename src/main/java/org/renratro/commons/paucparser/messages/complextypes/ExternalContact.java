/*
 * Models an external contact as nine string children, of which only id is required. Each accessor
 * pair simply forwards to one child's getValue or setValue, so the children hold all state and no
 * value is converted or checked here. A nested factory creates instances for code that holds only
 * the PullParsableTypeFactory interface.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class ExternalContact extends PullParsableComplexType {
     
    /**
     * Field initialisers build each child with its element name, a required flag and this object
     * as parent; they run after the superclass constructor, in declaration order.
     */
    private PullParsableStringType mEmail = new PullParsableStringType( "email" , false, this );
    private PullParsableStringType mFirstName = new PullParsableStringType( "firstName" , false, this );
    private PullParsableStringType mFullName = new PullParsableStringType( "fullName" , false, this );
    private PullParsableStringType mHomePhone = new PullParsableStringType( "homePhone" , false, this );
    /**
     * The sole required child; unlike DirectoryRecord's int id, this id is kept as a string, so
     * non-numeric identifiers pass through unchanged.
     */
    private PullParsableStringType mId = new PullParsableStringType( "id" , true, this );
    private PullParsableStringType mImId = new PullParsableStringType( "imId" , false, this );
    private PullParsableStringType mLastName = new PullParsableStringType( "lastName" , false, this );
    private PullParsableStringType mMobilePhone = new PullParsableStringType( "mobilePhone" , false, this );
    private PullParsableStringType mWorkPhone = new PullParsableStringType( "workPhone" , false, this );
     
    /**
     * Only forwards its arguments; the nine children are attached by the field initialisers that
     * run straight after.
     */
    public ExternalContact(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent);
    }

    public String getEmail() {
        return mEmail.getValue();
    }
    
    public void setEmail(String pEmail) {
        mEmail.setValue(pEmail);
    }
     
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
     
    public String getHomePhone() {
        return mHomePhone.getValue();
    }
    
    public void setHomePhone(String pHomePhone) {
        mHomePhone.setValue(pHomePhone);
    }
     
    public String getId() {
        return mId.getValue();
    }
    
    public void setId(String pId) {
        mId.setValue(pId);
    }
     
    public String getImId() {
        return mImId.getValue();
    }
    
    public void setImId(String pImId) {
        mImId.setValue(pImId);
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
     
    public String getWorkPhone() {
        return mWorkPhone.getValue();
    }
    
    public void setWorkPhone(String pWorkPhone) {
        mWorkPhone.setValue(pWorkPhone);
    }

    /**
     * getInstance calls the constructor directly, so each call returns a new contact with fresh,
     * unset children.
     */
    public static class ExternalContactFactory implements PullParsableTypeFactory<ExternalContact>{
        public ExternalContact getInstance(String name, boolean required, PullParsableComplexType parent){
            return new ExternalContact(name, required, parent);
        }
    }
}
