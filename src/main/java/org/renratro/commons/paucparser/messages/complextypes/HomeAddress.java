/*
 * Wraps a single required UserAddress child, created with this object as parent and exposed by
 * reference, with a factory that builds instances from the three constructor arguments.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class HomeAddress extends PullParsableComplexType {
     
    private UserAddress mUserAddress = new UserAddress("userAddress" , true, this );
     
    public HomeAddress(String name, boolean required, PullParsableComplexType parent) {
        super(name, required, parent);
    }

    /**
     * Returns the same child on every call; callers edit it in place, since there is no setter.
     */
    public UserAddress getUserAddress() {
        return mUserAddress;
    }

    public static class HomeAddressFactory implements PullParsableTypeFactory<HomeAddress>{
        public HomeAddress getInstance(String name, boolean required, PullParsableComplexType parent){
            return new HomeAddress(name, required, parent);
        }
    }
}
