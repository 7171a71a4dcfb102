/*
 * Wraps a single required UserAddress child, created with this object as parent and returned by
 * reference, along with a factory that builds instances from the constructor's three arguments.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class OfficeAddress extends PullParsableComplexType {
     
    private UserAddress mUserAddress = new UserAddress("userAddress" , true, this );
     
    public OfficeAddress(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent);
    }

    /**
     * Always returns the same child object, so changes are made through it directly.
     */
    public UserAddress getUserAddress() {
        return mUserAddress;
    }

    public static class OfficeAddressFactory implements PullParsableTypeFactory<OfficeAddress>{
        public OfficeAddress getInstance(String name, boolean required, PullParsableComplexType parent){
            return new OfficeAddress(name, required, parent);
        }
    }
}
