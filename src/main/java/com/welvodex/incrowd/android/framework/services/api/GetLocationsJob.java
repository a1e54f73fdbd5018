/*
 * Syncs the locations of one menu from the server into local storage, in the same way as the
 * contacts job but without pictures. The request targets menu/{menuId}/location with a
 * modified_since cutoff taken from the newest stored location, so only changed locations come
 * back. handleResponse merges each location into the stored row with the same object id and menu
 * id, or into a new entity, and saves the batch. It then asks MenuProvider to stamp the menu's
 * last-updated date. Locations absent from the response stay in storage.
 */
package com.welvodex.incrowd.android.framework.services.api;

import android.content.Intent;

import com.welvodex.android.cdac.service.ServiceJob;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.android.cdac.utils.DateUtils;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Location;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.app.IncrowdException;
import com.fendevo.android.core.dataproviders.Callback;
import com.fendevo.android.core.dataproviders.MenuProvider;
import com.fendevo.android.core.model.Menu;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the list of locations for a menuId.
 */
public class GetLocationsJob extends JsonApiJob2<ApiResponseDynamicDetails.LocationCollectionApiResponse> {
    public static final String LOCATIONSJOB_LOAD_CALLBACK = "framework.services.api.LOCATIONSJOB_LOAD_CALLBACK";

    public GetLocationsJob(ServiceJob.ServiceJobManager manager, int startId, Intent jobIntent) {
        super(manager, startId, jobIntent);
    }

    @Override
    protected String getPath() {
        // No menu extra gives -1, so the path becomes menu/-1/location.
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        return "menu/" + menuId + "/location";
    }

    @Override
    protected String getOptions() {
        // The epoch default means that when the menu has no stored locations, every location is
        // requested.
        String modifiedSinceDate = "1970-01-01T00:00:00+0000";

        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        Location lastModifiedItem = Location.lastModifiedLocation(menuId, getStorage());
        if (lastModifiedItem != null) {
            modifiedSinceDate = DateUtils.stringFromDate(lastModifiedItem.getModifiedDate(), DateUtils.FORMAT_ISO8601);
        }
        // escape the '+' of the timezone offset for the query string
        modifiedSinceDate = modifiedSinceDate.replaceAll("[\\+]","%2B");
        // The '+' in the offset is now "%2B", so "+0000" has become "%2B0000" and the server will
        // not decode it as a space.
        return "modified_since=" + modifiedSinceDate;
    }

    @Override
    protected TypeReference<ApiResponseDynamicDetails.LocationCollectionApiResponse> getTypeReference() {
        return new TypeReference<ApiResponseDynamicDetails.LocationCollectionApiResponse>() {};
    }

    @Override
    protected Intent handleResponse(ApiResponseDynamicDetails.LocationCollectionApiResponse response) {
        CDICStorage storage = getStorage();

        List<Location> locationsToSave = new ArrayList<>();
        for (ApiResponseDynamicDetails.LocationJson jsonLocation : response.getLocations()) {

            // Looking up by object id and menu id keeps a location the server sends again as an
            // update of one row rather than a new row.
            Location location = Location.getLocation(jsonLocation.getObjectId(), jsonLocation.getMenuId(), storage);
            if (location == null) {
                location = storage.getEntityInstance(Location.class);
            }

            location.updateFromJson(jsonLocation);

            locationsToSave.add(location);
            DLog.d(TAG, getClass().getSimpleName() + ".handleResponse() Handled location:" + location.getDisplayName() + " menuId:" + location.getMenuId() + " objectId:" + location.getObjectId() + location.getExtrasMap());
        }
        // Saved in a single call once every location has been merged.
        storage.save(locationsToSave);

        //Update the menu's last updated date
        int menuId = getJobIntent().getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1);
        // A successful lookup with a non-null menu refreshes its last-updated date. Errors are
        // ignored, and the Ok result below is returned either way.
        DataProviderHolder.getInstance().get(MenuProvider.class).getMenu(menuId, new Callback<Menu>() {
            @Override
            public void onSuccess(Menu data) {
                if (data != null) {
                    data.newLastUpdatedDate();
                    DataProviderHolder.getInstance().get(MenuProvider.class).updateMenu(data);
                }
            }

            @Override
            public void onError(IncrowdException e) {

            }
        });

        return APIServiceHelper.createResultIntent(getJobIntent(), APIJob.ApiJobResult.Ok);
    }
}
