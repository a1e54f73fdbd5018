/*
 * Deprecated static lookups that fetch Message rows from CDICStorage, load their attachments
 * through ItemOld, and return the first match, or null when nothing matched.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.dataproviders.db.MessageFetchRequests;
import com.fendevo.android.core.model.Message;

import java.util.List;

@Deprecated
public class MessageOld {
	
	/* Static helpers */
	
	@Deprecated
	public static Message getItemForId(Integer itemId, CDICStorage storage) {	
		List<Message> result = MessageFetchRequests.getItemForId(itemId, storage).fetch();
		// Attachments are filled in on every fetched message, not only on the one that is
		// returned.
		ItemOld.loadAttachmentsForResult(storage, result);
		return (result.size() == 0) ? null : result.get(0);
	}
	
	@Deprecated
	public static Message getLastModifiedItemForMenu(Integer menuId, CDICStorage storage) {				
		// Create a fetch request
		FetchRequest<Message> req = new FetchRequest.Builder<Message>(Message.class, storage)
			.setPredicate("menuId = ?", String.valueOf(menuId))
			.addSortDescriptor(new SortDescriptor("modifiedDate", SortDescriptor.DESC))
			.build();
		List<Message> result = req.fetch();
		ItemOld.loadAttachmentsForResult(storage, result);
		// Because of the descending modifiedDate sort, element 0 is the most recently modified
		// message of the menu; an empty list gives null.
		return (true == result.size() > 0) ? result.get(0) : null;
	}	

}
