/*
 * Query response listing AliasMapping entries under the element name "aliasMapping". Entries are
 * appended with addNewAliasMapping and filled by the caller, and notifyHandler routes to
 * handleConferenceParticipantAliasesResponseMessage. Only the subcategory is set here, as
 * QueryResponse.
 */
package org.renratro.commons.paucparser.messages;

import java.util.List;

import org.renratro.commons.paucparser.PaucGenericResponse;
import org.renratro.commons.paucparser.PaucMessageHandler;
import org.renratro.commons.paucparser.PaucSubCategory;
import org.renratro.commons.paucparser.messages.complextypes.AliasMapping;
import org.renratro.commons.paucparser.pullparsabletypes.MultiElement;

public class ConferenceParticipantAliasesResponse extends PaucGenericResponse {
    /**
     * Each mapping is created through AliasMappingFactory; false is passed as the third argument.
     */
    private MultiElement<AliasMapping> mAliasMappings = new MultiElement<AliasMapping>(
                                new AliasMapping.AliasMappingFactory(),
                                "aliasMapping",
                                false,
                                this);
    
    /**
     * Builds the response by handing the message id to the base class.
     */
    public ConferenceParticipantAliasesResponse(String messageId) {
        super(messageId);
    }
    
    /**
     * Implicitly calls the no-argument PaucGenericResponse constructor; the mapping list still
     * comes from its initialiser.
     */
    public ConferenceParticipantAliasesResponse() {
    }

    @Override
    public PaucSubCategory getSubCategory() {
        return PaucSubCategory.QueryResponse;
    }

    @Override
    public void notifyHandler(PaucMessageHandler handler) {
        handler.handleConferenceParticipantAliasesResponseMessage(this);
    }
    
    public List<AliasMapping> getAliasMappings(){
        return mAliasMappings.getElements();
    }
    
    /**
     * Appends one mapping and returns it so its contents can be set.
     */
    public AliasMapping addNewAliasMapping(){
        return mAliasMappings.addNewElement();
    }

}
