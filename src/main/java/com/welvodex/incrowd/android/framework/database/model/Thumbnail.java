/*
 * Attachment subtype that reports "thumbnail" as its protocol and registers no stored properties
 * beyond BaseAttachment's.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;

public class Thumbnail extends BaseAttachment {
	public static final String PROTOCOL = "thumbnail";
	
	// Database
	public static void registerProperties(EntityDescription e) {
		BaseAttachment.registerProperties(e);
	}	

	@Override
	protected String getProtocol() {
		return PROTOCOL;
	}	
	
	public static String hashFromUriString(String uri) {
		return (uri.startsWith(PROTOCOL)) ? uri.substring(PROTOCOL.length()+3) : null;
	}
	
}
