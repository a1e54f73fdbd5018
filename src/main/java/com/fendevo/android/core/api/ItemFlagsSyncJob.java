/*
 * Abstract API job that fetches changed item flags for one menu and hands them to an item
 * processor. The request path comes from the menu id in the job intent and, when the subclass
 * returns a date from getModifiedSince, a modified_since query limits the sync to newer changes.
 * The JSON response is parsed into ItemFlagsSyncResponse, its collection goes to the subclass's
 * processor, and an Ok result intent is returned. Subclasses provide item lookup, the processor
 * and the since-date.
 */
package com.fendevo.android.core.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.services.api.APIJob;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.services.api.JsonApiJob2;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.dataproviders.processor.ItemProcessor;
import com.fendevo.android.core.model.Item;

import java.util.Date;

abstract public class ItemFlagsSyncJob<ItemType extends Item> extends JsonApiJob2<ItemApiResponses.ItemFlagsSyncResponse>
{
    public static final String JOB_CALLBACK = "api.ItemFlagsSyncJob.JOB_CALLBACK";

    protected abstract ItemType getItem(Integer pObjectID);
    protected abstract ItemProcessor<?> getProcessor();
    protected abstract Date getModifiedSince(int pMenuId);

    public ItemFlagsSyncJob(ServiceJob.ServiceJobManager pJobManager, int pId, Intent pJobIntent)
    {
        super(pJobManager, pId, pJobIntent);
    }

    @Override
    protected String getPath()
    {
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        // A null date from the subclass means no stored flags, so the query is left off and all
        // flags are requested.
        Date modifiedSince = getModifiedSince(menuId);

        String path = "menu/" + menuId + "/item/flags";

        if(null != modifiedSince)
        {
            // The date is formatted as ISO 8601 and each '+' is escaped as %2B. Otherwise the plus
            // in a timezone offset would be read as a space in the query string, so "+0100" is
            // sent as "%2B0100".
            path += "?modified_since=" + DateUtils.stringFromDate(modifiedSince, DateUtils.FORMAT_ISO8601).replaceAll("[\\+]", "%2B");
        }

        DLog.d(TAG, getClass().getSimpleName() + ".getPath() menuId:" + menuId + " modified:" + modifiedSince);

        return path;
    }

    @Override
    protected TypeReference<ItemApiResponses.ItemFlagsSyncResponse> getTypeReference()
    {
        return new TypeReference<ItemApiResponses.ItemFlagsSyncResponse>() {};
    }

    @Override
    protected Intent handleResponse(ItemApiResponses.ItemFlagsSyncResponse pResult)
    {
        // The menu id is read again from the intent; it is -1 when missing, the same as in
        // getPath.
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        // The collection is passed on as is and may be null if the response lacked
        // "item-collection".
        getProcessor().processItemFlags(menuId, pResult.itemFlagsCollection);
        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }
}
