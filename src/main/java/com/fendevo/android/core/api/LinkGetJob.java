/*
 * Fetches the links of one menu and stores them through the shared LinkProcessor. getOptions looks
 * up the most recently modified link of that menu in local storage. If one exists, the request
 * asks only for links modified since its date; if none is stored, no options are sent.
 * handleResponse passes the menu id and the parsed list to processLinks.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiJob2;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.DataProcessorHolder;
import com.fendevo.android.core.dataproviders.db.LinkFetchRequests;
import com.fendevo.android.core.dataproviders.processor.LinkProcessor;
import com.fendevo.android.core.model.Link;

public class LinkGetJob extends JsonApiJob2<LinkApiResponses.LinksGetResponse> {

    public static final String JOB_CALLBACK = "api.LinkGetJob.LINK_GET_JOB_CALLBACK";

    public LinkGetJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
        super(serviceJobManager, jobId, jobIntent);
    }

    @Override
    protected String getPath() {
        // The menu id defaults to -1 when the extra is missing, giving "menu/-1/link".
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

        return "menu/" + menuId + "/link";
    }

    @Override
    protected TypeReference<LinkApiResponses.LinksGetResponse> getTypeReference() {
        return new TypeReference<LinkApiResponses.LinksGetResponse>() {
        };
    }

    protected Link getLastModifiedItemForMenu(int menuId) {
        FetchRequest<Link> req = LinkFetchRequests.getLastModifiedLinkForMenu(getStorage(), menuId);
        // The fetch request from LinkFetchRequests sets the query and order. The first result is
        // taken as the last-modified link, and getOptions checks it for null to cover an empty
        // store.
        return CollectionUtils.first(req.fetch());
    }
    @Override
    protected String getOptions() {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

        String options = null;

        Link lastModifiedItem = getLastModifiedItemForMenu(menuId);

        if (lastModifiedItem != null) {
            String formattedDate = DateUtils.stringFromDate(lastModifiedItem.getModifiedDate(), DateUtils.FORMAT_ISO8601);
            // The '+' of the offset is percent-encoded, as in ItemsGetJob, so the server reads it
            // as a plus sign rather than a space.
            formattedDate = formattedDate.replaceAll("[\\+]", "%2B"); // Replace '+' by its URL-encoded form

            options = "modified_since=" + formattedDate;
        }

        return options;
    }

    protected LinkProcessor getProcessor() {
        // The processor is looked up by class in the shared holder on each call.
        return DataProcessorHolder.getInstance().get(LinkProcessor.class);
    }

    @Override
    protected Intent handleResponse(LinkApiResponses.LinksGetResponse response) {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

        // getLinks returns null when "link-collection" was absent, and that null reaches
        // processLinks unchanged.
        getProcessor().processLinks(menuId, response.getLinks());

        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }


}
