/*
 * Lists the contacts of the menu passed in the arguments. It supplies what the generic extras list
 * needs: the fetch and search requests, the title field used for sorting, the search view styling
 * and the navigation to details. While resumed, it listens for the contacts-load callback
 * broadcast and restarts the list loader when the broadcast's menu id matches this menu.
 * refreshData asks the API service helper to update this menu's contacts.
 */
package com.welvodex.incrowd.android.framework.fragment.extras;

import android.content.Intent;
import android.content.IntentFilter;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.api.BaseApiReceiver;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.database.model.Contact;
import com.welvodex.incrowd.android.framework.services.api.APIServiceHelper;
import com.welvodex.incrowd.android.framework.utils.SearchViewHelper;
import com.fendevo.android.core.app.IncrowdException;

public class ContactsListFragment extends ExtrasListFragment<Contact> {

	public static final String TAG = "ContactListFragment";

	BaseApiReceiver mContactChangedReceiver = new BaseApiReceiver() {
		@Override
		public void onSuccess(Intent intent) {
			// A broadcast without a menu id yields -1, so it only matches a menu whose object id
			// is -1.
			if(getMenu().getObjectId().intValue() == intent.getIntExtra("incrowd.defines.EXTRA_MENU_ID", -1)) {
				reloadData();
			}
		}

		@Override
		public boolean onError(Intent intent, IncrowdException optionalError) {
			DLog.i(ContactsListFragment.TAG, getClass().getSimpleName() + ".onError() update failed:" + optionalError);
			// Failures are only logged, and the list keeps whatever it last loaded.
			return false;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so broadcasts sent while paused are
		// missed. The base onResume reloads the data anyway, so the list is current again on
		// return.
		mContactChangedReceiver.register(getActivity(), new IntentFilter("framework.services.api.CONTACTSJOB_LOAD_CALLBACK"));
	}

	@Override
	public void onPause() {
		super.onPause();
		mContactChangedReceiver.unregister(getActivity());
	}

	@Override
	public String getTitleField() {
		// The model key read through valueForKey for row titles and as the secondary sort key.
		return "alias";
	}

	@Override
	public SearchViewHelper onSearchViewConstruction() {
		return SearchViewHelper.styledSearchViewItem(R.string.contacts_menu_search)
				.setQueryHint(R.string.contacts_menu_search_hint);
	}

	@Override
	public FetchRequest<Contact> createFetchRequest(CDICStorage storage) {
		return Contact.contactsForMenuFetchRequest(getMenu().getObjectId(), storage);
	}

	@Override
	public FetchRequest<Contact> createSearchFetchRequest(CDICStorage storage, String searchQuery) {
		return Contact.searchContactsInMenuFetchRequest(getMenu().getObjectId(), storage, searchQuery);
	}

	@Override
	public void onStartSearch() {
			// While searching, an empty list means no contact matched, so the empty text changes
			// to say so.
			setEmptyText(getString(R.string.contacts_menu_search_empty));
	}

	@Override
	public void onStopSearch() {
		setEmptyText(getString(R.string.contacts_menu_empty));
	}

	@Override
	protected void refreshData() {
		APIServiceHelper.updateContactsForMenu(getActivity(), getMenu());
	}

	@Override
	public void showExtrasDetails(Contact contact) {
		// The contact is stored under the same key that ContactDetailsFragment reads from its
		// arguments. The type and layout extras select which fragment startFragment shows.
		Intent i = new Intent();
		i.putExtra("incrowd.defines.TYPE", "contacts");
		i.putExtra("incrowd.defines.LAYOUT", "_detail");
		i.putExtra("incrowd.defines.EXTRA_CONTACT", contact);
		startFragment(i);
	}
}
