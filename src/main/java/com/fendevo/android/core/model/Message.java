package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;

/**
 * A message object
 */
public class Message extends Item {
	/**
	 * Message adds no fields or properties; it is stored with exactly the properties Item
	 * registers.
	 */
	private static final long serialVersionUID = 4946581426066652086L;

	/**
	 * Register properties for the given EntityDescription as part of the core framework data model class.
	 * 
	 * @param e EntityDescription to register created partial with
	 */
	public static void registerProperties( EntityDescription e ) {
		
		// BASE_CLASS
		Item.registerProperties(e);
	}
}
