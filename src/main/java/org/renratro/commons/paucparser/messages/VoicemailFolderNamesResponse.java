/*
 * Answers a query with a list of voicemail folders held in a MultiElement, which builds each
 * VoicemailFolder through the supplied factory under the element name voicemailFolder. Readers
 * call getVoicemailFolders, and writers call addNewVoicemailFolder and then fill in the folder it
 * returns.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.VoicemailFolder;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class VoicemailFolderNamesResponse extends PaucGenericResponse
{
  private MultiElement<VoicemailFolder> mVoicemailFolders =
      new MultiElement<VoicemailFolder>(new VoicemailFolder.VoicemailFolderFactory(),
                                        "voicemailFolder",
                                        false,
                                        this);

  public VoicemailFolderNamesResponse(String messageId)
  {
    super(messageId);
  }

  public VoicemailFolderNamesResponse()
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
    handler.handleVoicemailFolderNamesResponseMessage(this);
  }

  public List<VoicemailFolder> getVoicemailFolders()
  {
    return mVoicemailFolders.getElements();
  }

  /**
   * Asks the MultiElement for a fresh folder and returns it still empty, so the caller must set
   * its fields afterwards.
   */
  public VoicemailFolder addNewVoicemailFolder()
  {
    return mVoicemailFolders.addNewElement();
  }
}
