/*
 * Stores one contact from the extras module, adding alias, username and a profile picture
 * reference to ExtrasModel's fields. updateFromJson copies a contact from the API response, taking
 * the picture from a separate Thumbnail. valueForKey exposes alias and username by name and defers
 * to ExtrasModel for every other key. The static helpers build fetches scoped to a menu: one
 * contact, the list of contacts not deleted, an alias search, and the most recently modified
 * contact.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.ApiResponseDynamicDetails;

import java.io.Serializable;
import java.util.List;

/**
 * 
 *	Data model for the _extras module
 *
 */
public class Contact extends ExtrasModel implements Serializable {

	public static final long serialVersionUID = 1;

	/**
	 * Private with getters only; these fields change only through updateFromJson.
	 */
	private String alias = null;
	private String username = null;
	private String profilePictureHash = null;

	public static void registerProperties(EntityDescription e) {
		ExtrasModel.registerProperties(e);
		e.registerProperty(EntityProperty.buildProperty("alias", String.class));
		e.registerProperty(EntityProperty.buildProperty("username", String.class));
		e.registerProperty(EntityProperty.buildProperty("profilePictureHash", String.class));
	}

	public String getAlias() {
		return alias;
	}

	public String getUsername() {
		return username;
	}

	public String getProfilePictureHash() {
		return profilePictureHash;
	}

	public String valueForKey(String key) {
		// Key matching ignores case; any key other than alias or username is answered by
		// ExtrasModel.
		return ("alias".equalsIgnoreCase(key)) ? getAlias() : ("username".equalsIgnoreCase(key)) ? getUsername() : super.valueForKey(key);
	}

	public void updateFromJson(ApiResponseDynamicDetails.ContactJson jsonUser, Thumbnail jsonPicture) {
		super.updateFromJson(jsonUser);
		alias = jsonUser.getAlias();
		username = jsonUser.getUsername();
		// With no picture the previous value stays; when a picture is present, the field stores
		// the full "<protocol>://<hash>" URI and not the bare hash.
		if(null!=jsonPicture) {
			profilePictureHash = jsonPicture.generateUri();
		}
	}

	/**
	 * Matches objectId and menuId together, returning null when nothing matches.
	 */
	public static Contact getContact(Integer contactAnchor, Integer menuId, CDICStorage storage) {
		FetchRequest<Contact> req = new FetchRequest.Builder<Contact>(Contact.class, storage)
			.setPredicate("objectId = ? AND menuId = ?", String.valueOf(contactAnchor), String.valueOf(menuId))
			.setFetchLimit(1)
			.build();
		
		List<Contact> result = req.fetch();
		return (result.size()==0) ? null : result.get(0);
	}

	/**
	 * Returns the request without running it and leaves out rows whose deletedDate is set.
	 */
	public static FetchRequest<Contact> contactsForMenuFetchRequest(Integer menuId, CDICStorage storage) {
		FetchRequest<Contact> req = new FetchRequest.Builder<Contact>(Contact.class, storage)
			.setPredicate("menuId = ? AND deletedDate is null", String.valueOf(menuId))
			.build();
		return req;
	}

	/**
	 * The query is wrapped in % for a substring match on alias, so % or _ inside it also act as
	 * wildcards, and a null query searches for "null".
	 */
	public static FetchRequest<Contact> searchContactsInMenuFetchRequest(Integer menuId, CDICStorage storage, String query) {
		FetchRequest<Contact> req = new FetchRequest.Builder<Contact>(Contact.class, storage)
			.setPredicate("menuId = ? AND deletedDate is null AND alias LIKE ?", String.valueOf(menuId), "%" + query + "%")
			.build();
		return req;
	}

	/**
	 * Unlike the list requests, this one counts deleted rows too, returning the row with the
	 * latest modifiedDate.
	 */
	public static Contact lastModifiedContact(Integer menuId, CDICStorage storage) {
		FetchRequest<Contact> req = new FetchRequest.Builder<Contact>(Contact.class, storage)
		.setPredicate("menuId = ?", String.valueOf(menuId))
		.addSortDescriptor(new SortDescriptor("modifiedDate", SortDescriptor.DESC))
		.setFetchLimit(1)
		.build();
		List<Contact> result = req.fetch();
		return (result.size()==0) ? null : result.get(0);
	}
	
	
}
