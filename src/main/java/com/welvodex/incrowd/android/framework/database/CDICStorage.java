/*
 * Sets up the app's managed-object database on top of ManagedObjectStorage. It adds this layer's
 * schema number to the caller's version and registers every stored model class when the base
 * storage calls onConstruction.
 */
package com.welvodex.incrowd.android.framework.database;

import android.content.Context;

import com.welvodex.android.cdac.managedobjectstorage.ManagedObjectStorage;
import com.welvodex.incrowd.android.framework.database.model.Attachment;
import com.welvodex.incrowd.android.framework.database.model.Contact;
import com.welvodex.incrowd.android.framework.database.model.ContactDefinition;
import com.welvodex.incrowd.android.framework.database.model.ExtrasDefinition;
import com.welvodex.incrowd.android.framework.database.model.Feedback;
import com.welvodex.incrowd.android.framework.database.model.Location;
import com.welvodex.incrowd.android.framework.database.model.MediaAttachment;
import com.welvodex.incrowd.android.framework.database.model.MediaItem;
import com.welvodex.incrowd.android.framework.database.model.MediaItemGap;
import com.welvodex.incrowd.android.framework.database.model.Session;
import com.welvodex.incrowd.android.framework.database.model.Thumbnail;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Link;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;

public class CDICStorage extends ManagedObjectStorage {
	
	
	/**
	 * Added to each caller's version in the constructor, so raising either number raises the
	 * version handed to the base storage.
	 */
	private static final int DB_VERSION = 17; 
	
	/**
	 * Returns only this layer's part, not the combined number the constructor passes on.
	 */
	protected static int getVersion() {
		int version = DB_VERSION;
		return version;
	}
	
	/**
	 * The file name and password go to the base storage unchanged; only the version is combined.
	 */
	public CDICStorage(Context context, String databaseFilename, int databaseVersion, String password) {
		// Example: a caller version of 3 plus DB_VERSION 17 gives 20.
		super(context, databaseFilename, databaseVersion + DB_VERSION, password);
	}

	@Override
	protected void onConstruction() {
		// Registers fifteen model classes, from this package and from the core model package, with
		// the base storage.
		registerEntity(Session.class);
		registerEntity(Menu.class);
		registerEntity(Feedback.class);
		registerEntity(Event.class);
		registerEntity(Message.class);
		registerEntity(Thumbnail.class);
		registerEntity(Attachment.class);
		registerEntity(MediaItem.class);
		registerEntity(MediaItemGap.class);
		registerEntity(MediaAttachment.class);
		registerEntity(ExtrasDefinition.class);
		registerEntity(ContactDefinition.class);
		registerEntity(Contact.class);
		registerEntity(Location.class);
		registerEntity(Link.class);
	}
	
}
