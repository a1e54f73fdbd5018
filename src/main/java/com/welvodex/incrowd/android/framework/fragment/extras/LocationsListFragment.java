/*
 * Lists the Locations of the current menu and opens a detail fragment for the one that is picked.
 * The list query and the search query both filter by the menu's object id. refreshData asks
 * APIServiceHelper to update that menu's locations. A broadcast receiver, registered between
 * onResume and onPause, reloads the list when a locations load callback arrives for this same
 * menu. Entering and leaving search mode only swaps the empty-list text.
 */
package com.welvodex.incrowd.android.framework.fragment.extras;

import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Location;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.SearchViewHelper;
import com.fendevo.android.core.app.IncrowdException;

/**
 * {@link ExtrasListFragment} showing the {@link Location}s for a given menu.
 * 
 */
public class LocationsListFragment extends ExtrasListFragment<Location> {

	public static final String TAG = "LocationsListFragment";

	/**
	 * onSuccess compares the menu id carried by the intent with the current menu. A missing extra
	 * reads as -1, so such an intent only matches a menu whose id is -1.
	 */
	BaseApiReceiver mLocationsChangedReceiver = new BaseApiReceiver() {

		@Override
		public void onSuccess(Intent intent) {
			// only reload if current menu is concerned  
			if (getMenu().getObjectId().intValue() == intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1)) {
				reloadData();
			}
		}

		@Override
		public boolean onError(Intent data, IncrowdException optionalError) {
			DLog.i(LocationsListFragment.TAG, getClass().getSimpleName() + ".onError() Update failed:" + optionalError);
			return false;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		mLocationsChangedReceiver.register(getActivity(),
				new IntentFilter("framework.services.api.LOCATIONSJOB_LOAD_CALLBACK"));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so each resume registers the
		// receiver once.
		mLocationsChangedReceiver.unregister(getActivity());
	}

	@Override
	public String getTitleField() {
		return "display_name";
	}

	@Override
	public FetchRequest<Location> createFetchRequest(
			CDICStorage incrowdStorage) {
		return Location.locationsForMenuFetchRequest(getMenu().getObjectId(), incrowdStorage);
	}

	@Override
	public FetchRequest<Location> createSearchFetchRequest(
			CDICStorage incrowdStorage, String constraint) {
		return Location.searchLocationsInMenuFetchRequest(getMenu().getObjectId(), incrowdStorage, constraint);
	}

    @Override
    public SearchViewHelper onSearchViewConstruction() {
        return SearchViewHelper.styledSearchViewItem(R.string.locations_menu_search)
                .setQueryHint(R.string.locations_menu_search_hint);
    }
    
    @Override
    public void onStartSearch() {
        setEmptyText(getString(R.string.locations_menu_search_empty));
    }

    @Override
    public void onStopSearch() {
        setEmptyText(getString(R.string.locations_menu_empty));
    }

    @Override
    protected void refreshData() {
        APIServiceHelper.updateLocationsForMenu(getActivity(), getMenu());
    }
	
    @Override
    public void showExtrasDetails(Location object) {
        Intent i = new Intent();
        // The TYPE and LAYOUT extras, together with the location under EXTRA_LOCATION, describe
        // the detail screen. LocationDetailsFragment reads the location back with that same key.
        i.putExtra("incrowd.defines.TYPE", "locations");
        i.putExtra("incrowd.defines.LAYOUT", "_detail");
        i.putExtra("incrowd.defines.EXTRA_LOCATION", object);

        startFragment(i);
    }
}
