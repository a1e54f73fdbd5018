/*
 * Older event lookups, each fetching through the storage and loading attachments into every
 * fetched event before returning the first, or null when none match.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.db.EventFetchRequests;
import com.fendevo.android.core.model.Event;

import java.util.List;

@Deprecated
public class EventOld {

	@Deprecated
	public static Event getItemForId(Integer objectId, CDICStorage storage) {
		// Attachments are loaded for every fetched event before the first one is picked.
		List<Event> result = EventFetchRequests.getItemForId(objectId, storage).fetch();
		ItemOld.loadAttachmentsForResult(storage, result);
		return (result.size()==0) ? null : result.get(0);
	}

	@Deprecated
	public static Event getLastModifiedItemForMenu(Integer menuId, CDICStorage storage) {
		// No fetch limit is set, so every event in the menu is fetched and given attachments even
		// though only the newest is returned.
		FetchRequest<Event> req = new FetchRequest.Builder<Event>(Event.class, storage)
			.setPredicate("menuId = ?", String.valueOf(menuId))
			.addSortDescriptor(new SortDescriptor("modifiedDate", SortDescriptor.DESC))
			.build();

		List<Event> result = req.fetch();
		ItemOld.loadAttachmentsForResult(storage, result);
		return (result.size() > 0) ? result.get(0) : null;
	}
	
}
