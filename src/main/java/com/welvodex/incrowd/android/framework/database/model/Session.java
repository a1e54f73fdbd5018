/*
 * Persisted login session record: registerProperties declares its stored columns, updateWith
 * copies a server JSON session into the fields, and isValid checks the expiry against the current
 * clock. The deprecated getSession helpers keep only the session with the latest expiryDate and
 * delete every other row. With autoInvalidate set, they also delete that newest session if it has
 * expired. GetSessionAsync runs that lookup on a background thread, using the app's storage.
 */
package com.welvodex.incrowd.android.framework.database.model;

import android.os.AsyncTask;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.app.LibraryApp;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.JsonObjects;

import java.util.Date;
import java.util.List;

public class Session extends ManagedObject {

	public Integer objectID = null;
	public Date expiryDate = null;
	public Date creationDate = null;
	public String sessionToken = null;
	public Integer deviceID = null;
	public Integer userID = null;
	public Integer whitelabelID = null;
	public String whitelabelDisplayName = null;
	public String username = null;
	public Integer userRoleID = null;
	public String lastSignificantChange = null;
	
	public boolean isValid() {
		// A null expiryDate counts as invalid, and so does an expiryDate equal to now, since
		// after() is strict.
		return (null != expiryDate && true == expiryDate.after(new Date()));
	}
	
	
	/*************************************************
	 * DATABASE
	 ************************************************/
	
	public static void registerProperties(EntityDescription e) {
		// objectID is the only property built with the extra arguments (null, null, 1); the other
		// fields use the two-argument form.
		e.registerProperty(EntityProperty.buildProperty("objectID", Integer.class, null, null, 1));
		e.registerProperty(EntityProperty.buildProperty("expiryDate", Date.class));
		e.registerProperty(EntityProperty.buildProperty("creationDate", Date.class));
		e.registerProperty(EntityProperty.buildProperty("sessionToken", String.class));
		e.registerProperty(EntityProperty.buildProperty("deviceID", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("userID", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("whitelabelID", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("whitelabelDisplayName", String.class));
		e.registerProperty(EntityProperty.buildProperty("username", String.class));
		e.registerProperty(EntityProperty.buildProperty("userRoleID", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("lastSignificantChange", String.class));
	}
	
	
	/*************************************************
	 * JSON 
	 ************************************************/

	public void updateWith(JsonObjects.JsonSession jsonObj) {
		objectID = jsonObj.id;
		sessionToken = jsonObj.sessionToken;
		creationDate = jsonObj.creationDate;
		expiryDate = jsonObj.expiryDate;
		// Requires jsonObj.user and jsonObj.whitelabel to be non-null; userRoleID is not set here
		// and keeps whatever it held before.
		username = jsonObj.user.username;
		userID = jsonObj.userId;
		deviceID = jsonObj.deviceId;
		whitelabelID = jsonObj.whitelabelId;
		whitelabelDisplayName = jsonObj.whitelabel.displayName;
		lastSignificantChange = jsonObj.user.lastSignificantChange;
		
	}	
	
	
	/********************************************************************
	 * STATIC HELPERS
	 ********************************************************************/
	
	@Deprecated
	public static Session getSession(CDICStorage storage) {
		return getSession(storage, true);
	}
	
	@Deprecated	
	public static Session getSession(CDICStorage storage, boolean autoInvalidate) {
		Session session = null;
		List<Session> sessions = 
				new FetchRequest.Builder<Session>(Session.class, storage)
					.addSortDescriptor(new SortDescriptor("expiryDate", SortDescriptor.DESC))
					.build()
					.fetch();
		if (sessions.size() > 0) {
			session = sessions.get(0);
			// Expects the newest session to have a non-null expiryDate; an expired one is deleted
			// and null is returned, while the older rows are still cleared below.
			if (true == autoInvalidate && session.expiryDate.before(new Date())) {
				// Delete
				storage.delete(session);
				session = null;
			}
			
			// Always invalidate all others
			for (int i=1; i<sessions.size(); i++) {
				storage.delete(sessions.get(i));
			}
		}
		return session;		
	}
	
	@Deprecated	
	public static class GetSessionAsync extends AsyncTask<Void, Void, Session> {
		
		@Override
		protected Session doInBackground(Void... params) {
			// Uses the auto-invalidating overload, so the result is null when no unexpired session
			// exists.
			return Session.getSession(LibraryApp.getCurrent().getStorage());
		}
	}
}
