/*
 * Asks the server to resolve one link's URL and returns it to the caller in the result intent
 * under EXTRA_RESOLVED_LINK instead of storing it. The path is built from the menu and item ids in
 * the job intent.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiJob2;
import com.fasterxml.jackson.core.type.TypeReference;

public class LinkResolveUrlJob extends JsonApiJob2<LinkApiResponses.LinkResolveUrlResponse> {

    public static final String JOB_CALLBACK = "api.LinkResolveUrlJob.LINK_RESOLVE_URL_JOB_CALLBACK";

    public static final String EXTRA_RESOLVED_LINK = "EXTRA_RESOLVED_LINK";

    public LinkResolveUrlJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
        super(serviceJobManager, jobId, jobIntent);
    }

    @Override
    protected String getPath() {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        int linkId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

        return "menu/" + menuId + "/link/" + linkId;
    }

    @Override
    protected TypeReference<LinkApiResponses.LinkResolveUrlResponse> getTypeReference() {
        return new TypeReference<LinkApiResponses.LinkResolveUrlResponse>() {
        };
    }

    @Override
    protected String getOptions() {
        // A fixed query: the resolve_url flag with no value, plus fields=url to request only the
        // url field.
        return "resolve_url&fields=url";
    }

    @Override
    protected Intent handleResponse(LinkApiResponses.LinkResolveUrlResponse response) {
        Intent resultIntent = APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
        // Only the url of the returned link goes into the result; nothing is written to local
        // storage.
        resultIntent.putExtra(EXTRA_RESOLVED_LINK, response.getLink().url);

        return resultIntent;
    }


}
