/*
 * Base for jobs that fetch one page of items for a menu and pass it to a processor. getOptions
 * chooses the query. An item id in the intent pages backwards with "before". Without one, the
 * modified date of the newest stored item for the menu asks only for changes since then.
 * handleResponse passes the menu id, the same before id, the item list and the more-available flag
 * to the subclass's processor. Subclasses supply the path, the response type, the last-modified
 * lookup and the processor.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiJob2;
import com.fendevo.android.core.dataproviders.processor.ItemProcessor;
import com.fendevo.android.core.model.Item;

import java.util.List;

public abstract class ItemsGetJob<ItemType extends Item, JsonType extends ItemApiResponses.ItemJson, ResponseType extends ItemApiResponses.ItemsGetResponse<JsonType>> extends JsonApiJob2<ResponseType> {

    public static final String JOB_CALLBACK = "api.ItemsGetJob.ITEMS_GET_JOB_CALLBACK";

    public ItemsGetJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
        super(serviceJobManager, jobId, jobIntent);
    }

    @Override
    protected String getOptions() {
        Intent intent = getJobIntent();
        int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        int beforeId = intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

        // Options stay null when there is neither a before id nor a stored item for the menu.
        String options = null;
        // A before id takes precedence, so paging backwards never also sends modified_since.
        if (-1 != beforeId) {
            options = "before=" + beforeId;
        }
        else {
            ItemType lastModifiedItem = getLastModifiedItemForMenu(menuId);
            if (lastModifiedItem != null) {

                String formattedDate = DateUtils.stringFromDate(lastModifiedItem.getModifiedDate(), DateUtils.FORMAT_ISO8601);
                // A '+' in the date's time-zone offset would be read as a space in a query string,
                // so it is percent-encoded; for example "+01:00" becomes "%2B01:00". Other
                // characters are left unchanged.
                formattedDate = formattedDate.replaceAll("[\\+]", "%2B"); // Replace '+' by its URL-encoded form

                options = "modified_since=" + formattedDate;
            }
        }
        return options;
    }

    @Override
    protected Intent handleResponse(ResponseType response) {
        Intent intent = getJobIntent();
        int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        // The before id is passed to the processor unchanged, and is -1 when the extra is absent.
        int beforeId = intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

        List<JsonType> moduleResponses = response.getItems();
        boolean hasMoreItems = response.isMoreAvailable();

        getProcessor().processItems(menuId, beforeId, moduleResponses, hasMoreItems);

        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }

    protected abstract ItemType getLastModifiedItemForMenu(int menuId);
    protected abstract ItemProcessor<JsonType> getProcessor();
}
