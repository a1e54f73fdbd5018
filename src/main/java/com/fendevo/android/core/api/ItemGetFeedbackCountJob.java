/*
 * Abstract API job that asks the server for one item's feedback count and stores it through the
 * subclass's processor. The item id comes from the job intent and is used both to build the path
 * and to tell the processor which item the count belongs to. The response is parsed into
 * ItemGetFeedbackCountResponse, and an Ok result intent is returned after processing.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiJob2;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.dataproviders.processor.ItemProcessor;
import com.fendevo.android.core.model.Item;

abstract public class ItemGetFeedbackCountJob<ItemType extends Item> extends JsonApiJob2<ItemApiResponses.ItemGetFeedbackCountResponse>
{
    public static final String JOB_CALLBACK = "api.ItemGetFeedbackCountJob.JOB_CALLBACK";

    abstract protected ItemType getItem(Integer pObjectID);
    abstract protected ItemProcessor<?> getProcessor();

    public ItemGetFeedbackCountJob(ServiceJob.ServiceJobManager pJobManager, int pId, Intent pJobIntent)
    {
        super(pJobManager, pId, pJobIntent);
    }

    @Override
    protected String getPath()
    {
        // A missing item id extra gives -1, which builds "item/-1/feedback_count". Item 42 gives
        // "item/42/feedback_count".
        int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
        return "item/" + itemId + "/feedback_count";
    }

    @Override
    protected TypeReference<ItemApiResponses.ItemGetFeedbackCountResponse> getTypeReference()
    {
        return new TypeReference<ItemApiResponses.ItemGetFeedbackCountResponse>() {};
    }

    @Override
    protected Intent handleResponse(ItemApiResponses.ItemGetFeedbackCountResponse pResult)
    {
        int itemId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_ITEM_ID", -1);
        // The count may be null when the response has no "count" key, and it is passed through
        // unchanged.
        getProcessor().processItemFeedbackCount(itemId, pResult.count);
        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }
}
