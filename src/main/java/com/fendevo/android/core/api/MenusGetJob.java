/*
 * Requests the menu list at the path "menu" with no options. The parsed menus go to the shared
 * MenuProcessor, and the job reports Ok.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiJob2;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.processor.MenuProcessor;

public class MenusGetJob extends JsonApiJob2<MenuApiResponses.MenusGetResponse> {

    public static final String JOB_CALLBACK = "api.MenusGetJob.JOB_CALLBACK";

    public MenusGetJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
        super(serviceJobManager, jobId, jobIntent);
    }

    @Override
    protected String getPath() {
        return "menu";
    }

    @Override
    protected TypeReference<MenuApiResponses.MenusGetResponse> getTypeReference() {
        return new TypeReference<MenuApiResponses.MenusGetResponse>() {
        };
    }

    @Override
    protected Intent handleResponse(MenuApiResponses.MenusGetResponse response) {
        // getMenus returns a copy, or null when the key was missing, and either is passed on as it
        // is.
        DataProcessorHolder.getInstance().get(MenuProcessor.class).processMenus(response.getMenus());

        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }
}
