/*
 * Sends a PUT to one menu item's flags endpoint to record that the item was opened or marked as
 * read, then hands the flags returned by the server to a processor. The job intent carries the
 * menu id, the item id and two boolean extras. getPath builds the URL from the ids and getJsonBody
 * builds the body from the booleans. handleResponse reads the menu id again to file the returned
 * flags under that menu. Subclasses fix the item type and supply the processor that stores the
 * flags.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.http.HttpRequest;
import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiJob2;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.dataproviders.processor.ItemProcessor;
import com.fendevo.android.core.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ItemMarkAsReadJob<ItemType extends Item> extends JsonApiJob2<ItemApiResponses.ItemMarkAsReadResponse> {

    public static final String JOB_CALLBACK = "api.ItemMarkAsReadJob.JOB_CALLBACK";

    public static final String EXTRA_MARK_VALUE = "extra_mark_value";
    public static final String EXTRA_OPENED_VALUE = "extra_opened_value";

    public ItemMarkAsReadJob(ServiceJob.ServiceJobManager serviceJobManager, int jobId, Intent jobIntent) {
        super(serviceJobManager, jobId, jobIntent);
    }

    @Override
    protected HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.PUT;
    }

    @Override
    protected String getPath() {
        Intent intent = getJobIntent();
        // Both ids default to -1 when the extras are missing, which gives a path such as
        // "menu/-1/item/-1/flags".
        int menuId = intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        int itemId = intent.getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);

        return "menu/" + menuId + "/item/" + itemId + "/flags";
    }

    @Override
    protected Map<String, ?> getJsonBody() {
        Map<String, Object> bodyMap = new HashMap<>();

        // Both extras default to true, so an intent without them sends opened and marked_as_read
        // both as true.
        boolean opened = getJobIntent().getBooleanExtra(EXTRA_OPENED_VALUE, true);
        boolean markedAsRead = getJobIntent().getBooleanExtra(EXTRA_MARK_VALUE, true);

        // Opening counts as reading: when opened is true, marked_as_read is sent as true whatever
        // EXTRA_MARK_VALUE holds. The "opened" key is sent only in this branch, so opened=false
        // with mark=false yields just {"marked_as_read": false}.
        if (true == opened) {
            bodyMap.put("opened", true);
            bodyMap.put("marked_as_read", true);
        }
        else {
            bodyMap.put("marked_as_read", markedAsRead);
        }

        return bodyMap;
    }

    @Override
    protected TypeReference<ItemApiResponses.ItemMarkAsReadResponse> getTypeReference() {
        return new TypeReference<ItemApiResponses.ItemMarkAsReadResponse>() {
        };
    }

    @Override
    protected Intent handleResponse(ItemApiResponses.ItemMarkAsReadResponse response) {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);

        // processItemFlags takes a list, so the single flags object in the reply is wrapped in a
        // one-element list.
        List<ItemApiResponses.ItemFlagsJson> json = new ArrayList<>(1);
        json.add(response.itemFlags);

        getProcessor().processItemFlags(menuId, json);

        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }

    /**
     * Subclasses supply the lookup of a stored item by id and the processor used in
     * handleResponse.
     */
    protected abstract ItemType getItem(Integer objectID);
    protected abstract ItemProcessor<?> getProcessor();

}
