/*
 * Describes which facility a call uses: a required enumerated facility element plus an optional
 * free-text name or number. The enum value is not cached. getFacility converts the stored text on
 * every call, and setFacility stores the constant's name. CallFacilityFactory builds instances for
 * containers that create elements from a name, a required flag and a parent.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableEnumeratedStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

/**
 * @example <callFacility> <facility>work</facility> <nameOrNumber>99</nameOrNumber> </callFacility>
 */
public class CallFacility extends PullParsableComplexType
{
  public enum FacilityEnum
  {
    work, cell, home, name_or_number, NOT_INITIALIZED
  };

  private PullParsableEnumeratedStringType mFacility =
      new PullParsableEnumeratedStringType("facility", true, this, FacilityEnum.class);
  private PullParsableStringType mNameOrNumber = new PullParsableStringType("nameOrNumber", false, this);

  public CallFacility(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType);
  }

  public FacilityEnum getFacility()
  {
    // FacilityEnum.valueOf needs the exact constant name, so stored "name_or_number" maps back to
    // name_or_number, but any other text throws IllegalArgumentException.
    return FacilityEnum.valueOf(mFacility.getValue());
  }

  public void setFacility(FacilityEnum facility)
  {
    // This enum does not override toString, so setFacility(FacilityEnum.cell) stores the text
    // "cell".
    mFacility.setValue(facility.toString());
  }

  public String getNameOrNumber()
  {
    return mNameOrNumber.getValue();
  }

  public void setNameOrNumber(String nameOrNumber)
  {
    mNameOrNumber.setValue(nameOrNumber);
  }

  public static class CallFacilityFactory implements PullParsableTypeFactory<CallFacility>
  {
    @Override
    public CallFacility getInstance(String typeName, boolean required, PullParsableComplexType parentType)
    {
      return new CallFacility(typeName, required, parentType);
    }
  }

}
