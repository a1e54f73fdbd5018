/*
 * Adds attachment loading on top of the generic storage loader for Item results. After the parent
 * fetch runs, each item gets its attachments queried by its objectId from the application's shared
 * storage.
 */
package com.welvodex.incrowd.android.framework.database.model;

import android.content.Context;

import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectLoader;
import com.welvodex.android.cdac.utils.CollectionUtils;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.fendevo.android.core.model.Item;

import java.util.List;

@Deprecated
public class ItemOld
{
	@Deprecated
	protected static <T extends Item> void loadAttachmentsForResult( CDICStorage storage, List<T> result )
	{
		// One attachment query runs per item, so a result of n items costs n further fetches.
		for ( Item item : CollectionUtils.nullSafe( result ) )
		{
			item.setAttachments( Attachment.getAttachmentsForItemId( storage, item.getObjectId() ) );
		}
	}
	
	@Deprecated
	protected static class ItemLoader<T extends Item> extends ManagedObjectLoader<T>
	{

		public ItemLoader(Context context, FetchRequest<T> fetchRequest) 
		{
			super(context, fetchRequest);
		}
		
		@Override
	    protected List<T> fetchData() 
		{
			List<T> result = super.fetchData();
			// Attachments come from the app-wide storage, not from one passed in, and are loaded
			// only after the main fetch returns.
			loadAttachmentsForResult( LibraryApp.getCurrent().getStorage(), result );
			return result;
	    }
	}
}
