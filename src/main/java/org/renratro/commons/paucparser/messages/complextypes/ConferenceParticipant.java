/*
 * Models a conference participant as a composite of nine child values, four of them optional
 * strings and the rest required strings and booleans. Each accessor pair reads or writes the
 * matching child through its getValue or setValue, so this class keeps no state of its own beyond
 * the children. A nested factory builds instances for code that holds only the
 * PullParsableTypeFactory interface.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class ConferenceParticipant extends PullParsableComplexType {
     
    /**
     * Each child is built with an element name, a required flag and this object as its parent;
     * handle, isLocal, isMuted, isTalking and name are the ones marked required. Field
     * initialisers run only after the superclass constructor returns, so that constructor cannot
     * see these children.
     */
    private PullParsableStringType mCorrelatorId = new PullParsableStringType( "correlatorId" , false, this );
    private PullParsableStringType mHandle = new PullParsableStringType( "handle" , true, this );
    private PullParsableStringType mImId = new PullParsableStringType( "imId" , false, this );
    private PullParsableBooleanType mIsLocal = new PullParsableBooleanType( "isLocal" , true, this );
    private PullParsableBooleanType mIsMuted = new PullParsableBooleanType( "isMuted" , true, this );
    private PullParsableBooleanType mIsTalking = new PullParsableBooleanType( "isTalking" , true, this );
    private PullParsableStringType mName = new PullParsableStringType( "name" , true, this );
    private PullParsableStringType mPhotoHash = new PullParsableStringType( "photoHash" , false, this );
    private PullParsableStringType mSipId = new PullParsableStringType( "sipId" , false, this );
     
    /**
     * Only forwards the three arguments; the children above are attached by the field initialisers
     * that run right after this call.
     */
    public ConferenceParticipant(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent);
    }

    public String getCorrelatorId() {
        return mCorrelatorId.getValue();
    }
    
    public void setCorrelatorId(String pCorrelatorId) {
        mCorrelatorId.setValue(pCorrelatorId);
    }
     
    public String getHandle() {
        return mHandle.getValue();
    }
    
    public void setHandle(String pHandle) {
        mHandle.setValue(pHandle);
    }
     
    public String getImId() {
        return mImId.getValue();
    }
    
    public void setImId(String pImId) {
        mImId.setValue(pImId);
    }
     
    /**
     * The three boolean getters return primitives taken straight from the child's getValue.
     */
    public boolean getIsLocal() {
        return mIsLocal.getValue();
    }
    
    public void setIsLocal(boolean pIsLocal) {
        mIsLocal.setValue(pIsLocal);
    }
     
    public boolean getIsMuted() {
        return mIsMuted.getValue();
    }
    
    public void setIsMuted(boolean pIsMuted) {
        mIsMuted.setValue(pIsMuted);
    }
     
    public boolean getIsTalking() {
        return mIsTalking.getValue();
    }
    
    public void setIsTalking(boolean pIsTalking) {
        mIsTalking.setValue(pIsTalking);
    }
     
    public String getName() {
        return mName.getValue();
    }
    
    public void setName(String pName) {
        mName.setValue(pName);
    }
     
    public String getPhotoHash() {
        return mPhotoHash.getValue();
    }
    
    public void setPhotoHash(String pPhotoHash) {
        mPhotoHash.setValue(pPhotoHash);
    }
     
    public String getSipId() {
        return mSipId.getValue();
    }
    
    public void setSipId(String pSipId) {
        mSipId.setValue(pSipId);
    }

    /**
     * getInstance only forwards its three arguments to the constructor, so each call yields a
     * fresh instance with its own children.
     */
    public static class ConferenceParticipantFactory implements PullParsableTypeFactory<ConferenceParticipant>{
        public ConferenceParticipant getInstance(String name, boolean required, PullParsableComplexType parent){
            return new ConferenceParticipant(name, required, parent);
        }
    }
}
