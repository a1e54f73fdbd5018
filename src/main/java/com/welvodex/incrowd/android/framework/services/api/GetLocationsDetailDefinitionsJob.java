/*
 * Replaces the stored location extras definitions for the current session's whitelabel with the
 * full set returned by the server. The path comes from the session's whitelabel id. handleResponse
 * reconciles the response against every stored definition: matched ones are updated, new ones are
 * created, and any left unmatched are deleted.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

/**
 * Get details information for a location. (also known as ExtrasDefinition)
 */
public class GetLocationsDetailDefinitionsJob extends JsonApiJob2<ApiResponseDefinitions.LocationExtrasDefinitionApiResponse> {
    public static final String LOCATIONS_DETAILS_JOB_CALLBACK = "framework.services.api.LOCATIONS_DETAILS_JOB_CALLBACK";

    public GetLocationsDetailDefinitionsJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    @Override
    protected String getPath() {
        int whitelabelId = LibraryApp.getCurrent().getCurrentSession().whitelabelID;
        return "whitelabel/" + whitelabelId + "/location-extras-definition";
    }

    @Override
    protected TypeReference<ApiResponseDefinitions.LocationExtrasDefinitionApiResponse> getTypeReference() {
        return new TypeReference<ApiResponseDefinitions.LocationExtrasDefinitionApiResponse>() {};
    }

    @Override
    protected Intent handleResponse(ApiResponseDefinitions.LocationExtrasDefinitionApiResponse response) {
        // Starts as every stored definition, and each match is removed below, so what remains is
        // the set the server no longer returns. For stored A, B, C and a response of B, D: B is
        // updated, D is created, and A and C are deleted.
        List<ExtrasDefinition> ddToRemove = ExtrasDefinition.getDetailDefinitons(getStorage());

        List<ExtrasDefinition> ddToSave = new ArrayList<>();
        for (ApiResponseDefinitions.DetailDefinitionJson jsonDefinition : response.getDefinitions()) {

            ExtrasDefinition dd = null;
            // Linear search by object id, so the pass grows quadratically with the number of
            // definitions.
            for (ExtrasDefinition d : ddToRemove) {
                if (d.getObjectId().equals(jsonDefinition.getId())) {
                    dd = d;
                    break;
                }
            }
            if (dd == null) {
                dd = getStorage().getEntityInstance(ExtrasDefinition.class);
            }
            dd.updateFromJson(jsonDefinition);
            ddToRemove.remove(dd);
            ddToSave.add(dd);
        }

        // An empty response leaves every stored definition in this list, so all of them are
        // deleted.
        getStorage().delete(ddToRemove);
        getStorage().save(ddToSave);

        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }

}
