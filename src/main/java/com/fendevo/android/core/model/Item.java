package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.incrowd.android.framework.database.model.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Item class which stores backend response JSON data
 * related to messages and events.
 */
public class Item extends Base implements Serializable {
	private static final long serialVersionUID = 6622149827415485819L;

	/**
	 * Categories are kept as one comma-joined String so they can be stored as a String property,
	 * and they are decoded again on every read.
	 */
	private Integer userId = null;
	private Integer menuId = null;
	private Date publishDate = null;
	private Integer status = null;
	private Integer readCount = null;			// number times read 
	private Boolean push = null;				// flag to check if item is push notification
	
	private Date flagsModified = null;			// Timestamp of last modification of status properties
	/**
	 * These flags start as false, but updateFlags and updateItem can set them to null.
	 */
	private Boolean flagOpened = false;			// Item is opened in front-end
	private Boolean flagMarkedAsRead = false;	// Item is marked as read in front-end
	
	private Boolean feedbackReadEnabled = false;
	private Boolean feedbackWriteEnabled = false;
	private Boolean feedbackVoteEnabled = false;
	private Integer feedbackCount = null;

	private String title = null;
	private String content = null;
	private String thumbnailHash = null;
		
	/**
	 * Holds the joined form, for example [3, 17] is stored as "3,17".
	 */
	private String categories = null;
	/**
	 * Not registered in registerProperties; only set through setAttachments, and null until then.
	 */
	private List<Attachment> attachments = null;


	/**
	 * Register properties for the given EntityDescription as part of the core framework data model class.
	 * 
	 * @param e EntityDescription to register created partial with
	 */
	public static void registerProperties( EntityDescription e ) {
		// BASE_CLASS
		Base.registerProperties(e);
		
		e.registerProperty(EntityProperty.buildProperty("userId", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("publishDate", Date.class));
		e.registerProperty(EntityProperty.buildProperty("status", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("readCount", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("push", Boolean.class));
		
		e.registerProperty(EntityProperty.buildProperty("flagsModified", Date.class));
		e.registerProperty(EntityProperty.buildProperty("flagOpened", Boolean.class));
		e.registerProperty(EntityProperty.buildProperty("flagMarkedAsRead", Boolean.class));

		e.registerProperty(EntityProperty.buildProperty("feedbackReadEnabled", Boolean.class));
		e.registerProperty(EntityProperty.buildProperty("feedbackWriteEnabled", Boolean.class));
		e.registerProperty(EntityProperty.buildProperty("feedbackVoteEnabled", Boolean.class));
		e.registerProperty(EntityProperty.buildProperty("feedbackCount", Integer.class));
		
		e.registerProperty(EntityProperty.buildProperty("title", String.class));
		e.registerProperty(EntityProperty.buildProperty("content", String.class));
		e.registerProperty(EntityProperty.buildProperty("thumbnailHash", String.class));
		
		// Registered as String, not as a list; getCategories rebuilds the list.
		e.registerProperty(EntityProperty.buildProperty("categories", String.class));
	}
	

	// ------------------------------ UPDATE FUNCTIONS
	
	/**
	 * Sets/updates all fields based on values passed in, note: not all data is required here! 
	 * @param categories Array of categories/channels identifying this item
	 * @param flagsModified 	Timestamp of update
	 * @param flagOpened 		Whether item is opened in frontend
	 * @param flagMarkedAsRead 	Whether item is marked as read in frontend
	 */
	public void updateItem ( 
			Integer objectId, Date modifiedDate, Date createdDate,
			Integer userId, Integer menuId, Date publishDate, Integer readCount, Integer status, Boolean push,
			String title, String content,
			Boolean feedbackReadEnabled, Boolean feedbackWriteEnabled, Boolean feedbackVoteEnabled, Integer feedbackCount,
			Date flagsModified, Boolean flagOpened, Boolean flagMarkedAsRead,
			List<Integer> categories, String thumbnailHash ) {
		
		// Base fields first, then the three flags; the rest are plain assignments.
		this.update(objectId, modifiedDate, createdDate);
		this.updateFlags(flagsModified, flagOpened, flagMarkedAsRead);
		
		this.userId = userId;
		this.menuId = menuId;
		this.publishDate = publishDate;
		// Joins with commas: [3, 17] gives "3,17" and an empty list gives "". A null list fails
		// here.
		this.categories = TextUtils.join(",", categories);
		this.status = status;
		this.readCount = readCount;
		this.push = push;
		
		this.thumbnailHash = thumbnailHash;
		
		this.feedbackReadEnabled = feedbackReadEnabled;
		this.feedbackWriteEnabled = feedbackWriteEnabled;
		this.feedbackVoteEnabled = feedbackVoteEnabled;
		// Goes through updateFeedbackCount, so any logic added there also applies to full updates.
		this.updateFeedbackCount(feedbackCount);
		
		this.title = title;
		this.content = content;
	}
	
	/**
	 * Update/override the three flags of the Item
	 * @param flagsModified Timestamp of update
	 * @param flagOpened Whether title content is opened in frontend
	 * @param flagMarkedAsRead Whether item is marked as read in frontend
	 */
	public void updateFlags(Date flagsModified, Boolean flagOpened, Boolean flagMarkedAsRead) {
		this.flagsModified = flagsModified;
		this.flagOpened = flagOpened;
		this.flagMarkedAsRead = flagMarkedAsRead;
	}
	
	/**
	 * Update the feedback count
	 * @param feedbackCount Number of feedback objects for this item.
	 */
	public void updateFeedbackCount(Integer feedbackCount) {
		this.feedbackCount = feedbackCount;
	}	

	/**
	 * Set the list of attachments for this item (e.g. image, file, ...).
	 * @param attachments
	 */
	public void setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
	}
	

	// ------------------------------ PRIVATE METHODS
	
	/**
	 * Decodes string obtained from server into ArrayList<Integer>
	 * @param categories String obtained from server
	 * @return List of integers representing categories
	 */
	private List<Integer> decodeCategoriesArray(String categories) {
		ArrayList<Integer> integerList = new ArrayList<Integer>();

		// An empty string or null yields an empty list.
		if (categories == null) {
			return integerList;
		}
		for (String category : TextUtils.split(categories, ",")) {
			try {
				// Trimming accepts "3, 17"; tokens that are not integers are dropped, so "3,x,17"
				// gives [3, 17].
				int value = Integer.parseInt(category.trim());
				integerList.add(value);
			} catch (NumberFormatException e) {} // ignore => use raw numbers only
		}
		
		return integerList;
	}

	
	// ------------------------------ PUBLIC METHODS: OVERRIDES
	
	@Override
	public String toString() {
		// A null objectId or menuId is printed as "null" by String.format.
		return String.format("[id:%d menuId:%d]:%s", getObjectId(), menuId, title);
	}
	

	// ------------------------------ PUBLIC METHODS: PROPERTIES / GETTER
	
	/**
	 * Get the title of the item.
	 * @return {@code String} holding item title or {@code null}
	 */
	public String getTitle() {
		return title;
	}
	
	public Integer getUserId() {
		return userId;
	}

	public Integer getMenuId() {
		return menuId;
	}
	
	/**
	 * Get the date at which the item was submitted.
	 */
	public Date getPublishDate() {
		return publishDate;
	}
	
	public List<Integer> getCategories() {
		// Returns a new list on every call; changes to it are not stored on the item.
		return decodeCategoriesArray(categories);
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public Integer getReadCount() {
		return readCount;
	}
	

	/**
	 * Was the item send via push to this device?
	 * @return {@code Boolean} or {@code null} if not set
	 */
	public Boolean wasPush() {
		return push;
	}
	
	/**
	 * Get the thumbnail hash
	 * @return {@code String} holding thumbnail hash
	 */
	public String getThumbnailHash() {
		return thumbnailHash;
	}	
	
	public Integer getFeedbackCount() {
		return feedbackCount;
	}
	
	public Boolean isFeedbackVoteEnabled() {
		return feedbackVoteEnabled;
	}
	
	public Boolean isFeedbackReadEnabled() {
		return feedbackReadEnabled;
	}
	
	public Boolean isFeedbackWriteEnabled() {
		return feedbackWriteEnabled;
	}
	
	/**
	 * Get list of attachments.
	 * @return ArrayList<Attachment> or {@code null} if non have been set or retrieved
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}
	
	/**
	 * Get the raw content the item's text (could include html)
	 * @return String holding item content or {@code null}
	 */
	public String getContent() {
		return content;
	}
	
	/**
	 * Get flagsModified field
	 * @return {@code Date} holding flagsModified date
	 */
	public Date getFlagsModified() {
		return flagsModified;
	}
	
	/**
	 * Get flagMarkedAsRead flag
	 * @return Boolean flag value
	 */
	public Boolean getFlagMarkedAsRead() {
		return flagMarkedAsRead;
	}
	
	/**
	 * Get flagOpened flag
	 * @return Boolean flag value
	 */	
	public Boolean getFlagOpened() {
		return flagOpened;
	}
}
