/*
 * Pairs an alias with an original name, held as two string children built with true as the
 * required flag, in a complex type that sits under a given parent. The nested factory builds
 * instances from a name, a required flag and a parent, which is the shape of factory that
 * MultiElement is given in the messages above.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class AliasMapping extends PullParsableComplexType
{
  private PullParsableStringType mAlias = new PullParsableStringType("Alias", true, this);
  private PullParsableStringType mOriginalName = new PullParsableStringType("OriginalName", true, this);

  public AliasMapping(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType);
  }

  public String getAlias()
  {
    return mAlias.getValue();
  }

  public void setAlias(String aliasName)
  {
    mAlias.setValue(aliasName);
  }

  public String getOriginalName()
  {
    return mOriginalName.getValue();
  }

  /**
   * The parameter is named oldName, but its value is stored as the OriginalName element.
   */
  public void setOriginalName(String oldName)
  {
    mOriginalName.setValue(oldName);
  }

  public static class AliasMappingFactory implements PullParsableTypeFactory<AliasMapping>
  {
    @Override
    public AliasMapping getInstance(String typeName, boolean required, PullParsableComplexType parentType)
    {
      return new AliasMapping(typeName, required, parentType);
    }
  }
}
