/*
 * Describes a user who can be called: a required extension, name and isLocal flag, plus an
 * optional instant-messaging id, photo hash and SIP id. Each value sits in a child element built
 * with this object as parent, and the accessors only forward to those children. It is nested in
 * CallRecord and in VoicemailBeingLeftResponse, and its factory lets containers build it from a
 * name, a required flag and a parent.
 */
package org.renratro.commons.paucparser.messages.complextypes;

import org.renratro.commons.paucparser.pullparsabletypes.PullParsableBooleanType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableComplexType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableStringType;
import org.renratro.commons.paucparser.pullparsabletypes.PullParsableTypeFactory;

public class CallableUserDetails extends PullParsableComplexType
{
  private PullParsableStringType mExtension = new PullParsableStringType("extension", true, this);
  private PullParsableStringType mImId = new PullParsableStringType("imId", false, this);
  /**
   * This is the only boolean child, and like extension and name it is built with true as the
   * required flag.
   */
  private PullParsableBooleanType mIsLocal = new PullParsableBooleanType("isLocal", true, this);
  private PullParsableStringType mName = new PullParsableStringType("name", true, this);
  /**
   * The photo hash is stored as plain text; nothing in this class computes it or checks it.
   */
  private PullParsableStringType mPhotoHash = new PullParsableStringType("photoHash", false, this);
  /**
   * The SIP id is optional text, kept separately from the extension.
   */
  private PullParsableStringType mSipId = new PullParsableStringType("sipId", false, this);

  public CallableUserDetails(String typeName, boolean required, PullParsableComplexType parentType)
  {
    super(typeName, required, parentType);
  }

  public String getExtension()
  {
    return mExtension.getValue();
  }

  public void setExtension(String extension)
  {
    mExtension.setValue(extension);
  }

  public String getImId()
  {
    return mImId.getValue();
  }

  public void setImId(String imId)
  {
    mImId.setValue(imId);
  }

  public boolean getIsLocal()
  {
    return mIsLocal.getValue();
  }

  public void setIsLocal(boolean isLocal)
  {
    mIsLocal.setValue(isLocal);
  }

  public String getName()
  {
    return mName.getValue();
  }

  public void setName(String name)
  {
    mName.setValue(name);
  }

  public String getPhotoHash()
  {
    return mPhotoHash.getValue();
  }

  public void setPhotoHash(String photoHash)
  {
    mPhotoHash.setValue(photoHash);
  }

  public String getSipId()
  {
    return mSipId.getValue();
  }

  public void setSipId(String sipId)
  {
    mSipId.setValue(sipId);
  }

  public static class CallableUserDetailsFactory implements PullParsableTypeFactory<CallableUserDetails>
  {
    @Override
    public CallableUserDetails getInstance(String typeName, boolean required, PullParsableComplexType parentType)
    {
      return new CallableUserDetails(typeName, required, parentType);
    }
  }
}
