/*
 * Models an address record as a complex parse node holding five optional string children named
 * city, country, state, street and zip. Each getter and setter passes straight through to its
 * child node, so the child holds the value and this class keeps no copy of its own. A nested
 * factory builds instances from the same name, required flag and parent triple that the
 * constructor takes.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class UserAddress extends PullParsableComplexType {

	/**
	 * Field initializers run after the super constructor returns, so the parent's constructor
	 * finishes before any child exists. Each child receives this instance as its parent and false
	 * as its required flag.
	 */
	private PullParsableStringType mCity = new PullParsableStringType("city", false, this);
	private PullParsableStringType mCountry = new PullParsableStringType("country", false, this);
	private PullParsableStringType mState = new PullParsableStringType("state", false, this);
	private PullParsableStringType mStreet = new PullParsableStringType("street", false, this);
	private PullParsableStringType mZip = new PullParsableStringType("zip", false, this);


	public UserAddress(String name, boolean required, PullParsableComplexType parent) {
		super(name, required, parent);
	}


	public String getCity() {
		return mCity.getValue();
	}

	public void setCity(String city) {
		mCity.setValue(city);
	}


	public String getCountry() {
		return mCountry.getValue();
	}

	public void setCountry(String country) {
		mCountry.setValue(country);
	}

	public String getState() {
		return mState.getValue();
	}

	public void setState(String state) {
		mState.setValue(state);
	}

	public String getStreet() {
		return mStreet.getValue();
	}

	public void setStreet(String street) {
		mStreet.setValue(street);
	}

	public String getZip() {
		return mZip.getValue();
	}

	public void setZip(String zip) {
		mZip.setValue(zip);
	}
	
	
	/***************************************************************************************************
	 *  Factory
	 **************************************************************************************************/
	public static class UserAddressFactory implements PullParsableTypeFactory<UserAddress> {

		@Override
		public UserAddress getInstance(String name, boolean required, PullParsableComplexType parent) {
			return new UserAddress(name, required, parent);
		}
	}

}
