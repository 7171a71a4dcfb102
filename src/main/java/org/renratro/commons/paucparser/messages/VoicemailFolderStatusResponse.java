/*
 * Answers a folder status query with the voicemails of one folder and that folder's type. The
 * voicemails sit in a MultiElement that makes each Voicemail through Voicemail.VoicemailFactory
 * under the element name voicemail. The folder type is a VoicemailFolderType child, and both
 * children are built with this response as parent and false as the required flag.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.Voicemail;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolderType;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class VoicemailFolderStatusResponse extends PaucGenericResponse
{
  private MultiElement<Voicemail> mVoicemails = new MultiElement<Voicemail>(new Voicemail.VoicemailFactory(),
                                                                            "voicemail",
                                                                            false,
                                                                            this);
  private VoicemailFolderType mVoicemailFolderType = new VoicemailFolderType("voicemailFolderType",
                                                                             false,
                                                                             this);

  public VoicemailFolderStatusResponse(String messageId)
  {
    super(messageId);
  }

  public VoicemailFolderStatusResponse()
  {
  }

  @Override
  public PaucSubCategory getSubCategory()
  {
    return PaucSubCategory.QueryResponse;
  }

  @Override
  public void notifyHandler(PaucMessageHandler handler)
  {
    handler.handleVoicemailFolderStatusResponseMessage(this);
  }

  public List<Voicemail> getVoicemails()
  {
    return mVoicemails.getElements();
  }

  /**
   * Returns the new Voicemail made by the MultiElement's factory; fill it in after the call.
   */
  public Voicemail addNewVoicemail()
  {
    return mVoicemails.addNewElement();
  }

  /**
   * Hands out the child object itself, so the folder type is read or set on that object rather
   * than through this response.
   */
  public VoicemailFolderType getVoicemailFolderType()
  {
    return mVoicemailFolderType;
  }

}
