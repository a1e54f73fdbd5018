/*
 * Syncs the whitelabel's contact extra-field definitions from the server into local storage. The
 * path is built from the current session's whitelabel id, not from the intent. handleResponse
 * matches received definitions to stored ContactDefinition rows by object id. It updates matches,
 * creates rows for new ids and deletes stored rows the server no longer lists, then saves.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.model.ContactDefinition;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

public class GetContactsDetailDefinitionsJob extends JsonApiJob2<ApiResponseDefinitions.ContactExtrasDefinitionApiResponse> {

    public static final String CONTACTS_DETAILS_JOB_CALLBACK = "framework.services.api.CONTACTS_DETAILS_JOB_CALLBACK";

    /**
     * Constructs a new APIJob with the given manager, jobId and intent.
     *
     * @param manager  the ServiceJobManager controlling this job
     * @param startId  the startId of the service intent
     * @param jobIntent the intent to execute
     */
    public GetContactsDetailDefinitionsJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    @Override
    protected String getPath() {
        // Needs an active session, because the whitelabel id comes from it.
        int whitelabelId = LibraryApp.getCurrent().getCurrentSession().whitelabelID;

        return "whitelabel/" + whitelabelId + "/user-extras-definition";
    }

    @Override
    protected TypeReference<ApiResponseDefinitions.ContactExtrasDefinitionApiResponse> getTypeReference() {
        return new TypeReference<ApiResponseDefinitions.ContactExtrasDefinitionApiResponse>() {};
    }

    @Override
    protected Intent handleResponse(ApiResponseDefinitions.ContactExtrasDefinitionApiResponse response) {

        // Mark/Sweep over the definitions we're receiving from the service and the ones we have stored.
        List<ContactDefinition> ddToRemove = ContactDefinition.getContactDetailDefinitons(getStorage());
        List<ContactDefinition> ddToSave = new ArrayList<>();

        for (ApiResponseDefinitions.ContactDetailDefinitionJson jsonDefinition : response.getDefinitions()) {
            ContactDefinition dd = null;
            // Linear search by object id. A match is taken out of ddToRemove below, so if the
            // response repeats an id, the second copy gets a new instance.
            for(ContactDefinition d : ddToRemove) {
                if(d.getObjectId().equals(jsonDefinition.getId())) {
                    dd = d;
                    break;
                }
            }

            if(dd == null) {
                dd = getStorage().getEntityInstance(ContactDefinition.class);
            }

            dd.updateFromJson(jsonDefinition);
            // Does nothing for a new instance. For a match, it keeps the stored row out of the
            // delete below.
            ddToRemove.remove(dd);
            ddToSave.add(dd);
        }

        // Deletes before saving. For example, stored ids 1,2 and a response with 2,3 deletes 1,
        // updates 2 and creates 3.
        getStorage().delete(ddToRemove);
        getStorage().save(ddToSave);

        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }
}
