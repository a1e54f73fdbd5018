package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.util.Date;
import java.util.List;

/**
 * Definition of an event.
 */
public class Event extends Item {
	private static final long serialVersionUID = 1333939880102831196L;
	private Date date = null;

	// ------------------------------ REGISTER FUNCTIONS
	
	/**
	 * Register properties for the given EntityDescription as part of the core framework data model class.
	 * 
	 * @param e EntityDescription to register created partial with
	 */
	public static void registerProperties( EntityDescription e ) {
		// BASE_CLASS
		Item.registerProperties(e);
		
		// Registered after Item's properties, which are in turn registered after Base's.
		e.registerProperty(EntityProperty.buildProperty("date", Date.class));
	}
	
	
	// ------------------------------ UPDATE FUNCTIONS
	
	/**
	 * Sets/updates Event fields based on parameters
	 * @param date Start date
	 */
	public void updateEvent (
				Integer objectId, Date modifiedDate, Date createdDate,
				Integer userId, Integer menuId, Date publishDate, Integer readCount, Integer status, Boolean push,
				String title, String content,
				Boolean feedbackReadEnabled, Boolean feedbackWriteEnabled, Boolean feedbackVoteEnabled, Integer feedbackCount,
				Date flagsModified, Boolean flagOpened, Boolean flagMarkedAsRead, List<Integer> categories, String thumbnailHash,
				Date date ) {
		// The categories list must not be null, because updateItem joins it into a string.
		this.updateItem(objectId, modifiedDate, createdDate, 
				userId, menuId, publishDate, readCount, status, push,
				title, content,
				feedbackReadEnabled, feedbackWriteEnabled, feedbackVoteEnabled, feedbackCount,
				flagsModified, flagOpened, flagMarkedAsRead, categories, thumbnailHash);
		
		// The event date is set last, after all Item and Base fields.
		this.date = date;
	}
	
	
	// ------------------------------ PUBLIC METHODS: LOGICS

	public Date getDate() {
		return date;
	}
}
