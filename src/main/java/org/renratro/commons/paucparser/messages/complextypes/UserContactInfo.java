/*
 * Models a user's contact card as a complex parse node with seventeen string children and two
 * nested address nodes, each built with this instance as its parent. String properties are read
 * and written through their child nodes. The two address properties instead hand out the child
 * object itself, so callers change an address by calling setters on the returned object. Only the
 * jid child is created with its required flag set to true; every other child, including both
 * addresses, passes false. A nested factory creates instances from a name, required flag and
 * parent.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class UserContactInfo extends PullParsableComplexType {

	private PullParsableStringType mFirstName = new PullParsableStringType("firstName", false, this);
	/**
	 * This child is a nested complex node rather than a string, created under this parent with the
	 * name homeAddress. No setter replaces it, so the getter always returns this same object.
	 */
	private HomeAddress mHomeAddress = new HomeAddress("homeAddress", false, this);
	private PullParsableStringType mHomeCellPhone = new PullParsableStringType("homeCellPhone", false, this);
	private PullParsableStringType mHomeEmail = new PullParsableStringType("homeEmail", false, this);
	private PullParsableStringType mHomeFaxPhone = new PullParsableStringType("homeFaxPhone", false, this);
	private PullParsableStringType mHomeVoicePhone = new PullParsableStringType("homeVoicePhone", false, this);
	private PullParsableStringType mJabberId = new PullParsableStringType("jabberId", false, this);
	/**
	 * This is the only child built with required set to true. Its value is still a plain string,
	 * and setJid stores it without any check here.
	 */
	private PullParsableStringType mJid = new PullParsableStringType("jid", true, this);
	private PullParsableStringType mLastName = new PullParsableStringType("lastName", false, this);
	private PullParsableStringType mMiddleName = new PullParsableStringType("middleName", false, this);
	private PullParsableStringType mNickName = new PullParsableStringType("nickName", false, this);
	/**
	 * Built like the home address but with the name officeAddress. The two address children are
	 * separate objects, so editing one leaves the other untouched.
	 */
	private OfficeAddress mOfficeAddress = new OfficeAddress("officeAddress", false, this);
	private PullParsableStringType mOrgName = new PullParsableStringType("orgName", false, this);
	private PullParsableStringType mOrgUnit = new PullParsableStringType("orgUnit", false, this);
	/**
	 * The photo hash is kept as an opaque string; nothing here checks or computes it.
	 */
	private PullParsableStringType mPhotoHash = new PullParsableStringType("photoHash", false, this);
	private PullParsableStringType mWorkCellPhone = new PullParsableStringType("workCellPhone", false, this);
	private PullParsableStringType mWorkEmail = new PullParsableStringType("workEmail", false, this);
	private PullParsableStringType mWorkFaxPhone = new PullParsableStringType("workFaxPhone", false, this);
	private PullParsableStringType mWorkVoicePhone = new PullParsableStringType("workVoicePhone", false, this);


	public UserContactInfo(String name, boolean required, PullParsableComplexType parent) {
		super(name, required, parent);
	}
	
	
	public String getFirstName() {
		return mFirstName.getValue();
	}
	
	public void setFirstName(String firstName) {
		mFirstName.setValue(firstName);
	}
	
	
	/**
	 * Returns the live child node rather than a copy, so setters called on the result change this
	 * contact's data directly.
	 */
	public HomeAddress getHomeAddress() {
		return mHomeAddress;
	}
	
	
	public String getHomeCellPhone() {
		return mHomeCellPhone.getValue();
	}
	
	public void setHomeCellPhone(String homeCellPhone) {
		mHomeCellPhone.setValue(homeCellPhone);
	}
	
	
	public String getHomeEmail() {
		return mHomeEmail.getValue();
	}
	
	public void setHomeEmail(String homeEmail) {
		mHomeEmail.setValue(homeEmail);
	}
	
	
	public String getHomeFaxPhone() {
		return mHomeFaxPhone.getValue();
	}
	
	public void setHomeFaxPhone(String homeFaxPhone) {
		mHomeFaxPhone.setValue(homeFaxPhone);
	}
	
	
	public String getHomeVoicePhone() {
		return mHomeVoicePhone.getValue();
	}
	
	public void setHomeVoicePhone(String homeVoicePhone) {
		mHomeVoicePhone.setValue(homeVoicePhone);
	}
	
	
	public String getJabberId() {
		return mJabberId.getValue();
	}
	
	public void setJabberId(String jabberId) {
		mJabberId.setValue(jabberId);
	}
	
	
	public String getJid() {
		return mJid.getValue();
	}
	
	public void setJid(String jid) {
		mJid.setValue(jid);
	}
	
	
	public String getLastName() {
		return mLastName.getValue();
	}
	
	public void setLastName(String lastName) {
		mLastName.setValue(lastName);
	}
	
	
	public String getMiddleName() {
		return mMiddleName.getValue();
	}
	
	public void setMiddleName(String middleName) {
		mMiddleName.setValue(middleName);
	}
	
	
	public String getNickName() {
		return mNickName.getValue();
	}
	
	public void setNickName(String nickName) {
		mNickName.setValue(nickName);
	}
	
	
	/**
	 * Like getHomeAddress, this hands out the child node itself, and there is no matching setter.
	 */
	public OfficeAddress getOfficeAddress() {
		return mOfficeAddress;
	}
	
	
	public String getOrgName() {
		return mOrgName.getValue();
	}
	
	public void setOrgName(String orgName) {
		mOrgName.setValue(orgName);
	}
	
	
	public String getOrgUnit() {
		return mOrgUnit.getValue();
	}
	
	public void setOrgUnit(String orgUnit) {
		mOrgUnit.setValue(orgUnit);
	}
	
	
	public String getPhotoHash() {
		return mPhotoHash.getValue();
	}
	
	public void setPhotoHash(String photoHash) {
		mPhotoHash.setValue(photoHash);
	}
	
	
	public String getWorkCellPhone() {
		return mWorkCellPhone.getValue();
	}
	
	public void setWorkCellPhone(String workCellPhone) {
		mWorkCellPhone.setValue(workCellPhone);
	}
	
	
	public String getWorkEmail() {
		return mWorkEmail.getValue();
	}
	
	public void setWorkEmail(String workEmail) {
		mWorkEmail.setValue(workEmail);
	}
	
	
	public String getWorkFaxPhone() {
		return mWorkFaxPhone.getValue();
	}
	
	public void setWorkFaxPhone(String workFaxPhone) {
		mWorkFaxPhone.setValue(workFaxPhone);
	}
	
	
	public String getWorkVoicePhone() {
		return mWorkVoicePhone.getValue();
	}
	
	public void setWorkVoicePhone(String workVoicePhone) {
		mWorkVoicePhone.setValue(workVoicePhone);
	}
	

	/***************************************************************************************************
	 *  Factory
	 **************************************************************************************************/
	public static class UserContactInfoFactory implements PullParsableTypeFactory<UserContactInfo> {

		/**
		 * Creates a fresh contact node on each call. Its child nodes are built during that
		 * construction, so the returned object is ready for its setters at once.
		 */
		@Override
		public UserContactInfo getInstance(String name, boolean required, PullParsableComplexType parent) {
			return new UserContactInfo(name, required, parent);
		} 
	}

}
