package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;

import java.io.Serializable;
import java.util.Date;

/**
 * Link object.
 */
public class Link extends Base implements Serializable {
	
	/**
	 * 4 different targets: extern, extern (confirm), intern (inline), intern (full screen)
	 */
	public enum LinkTarget {
		/**
		 * These strings are matched, ignoring case, against the server's target value in cast.
		 */
		EXTERN ("extern"),
		EXTERN_CONFIRM ("extern.confirm"),
		INTERN ("intern.inline"),
		INTERN_FULLSCREEN ("intern.fullscreen");
		
		private String jsonValue;
		
		LinkTarget(String value) {
			this.jsonValue = value;
		}
		
		/**
		 * Cast string value from JSON data to concrete enum value.
		 * @param value JSON string containing target value. If {@code null}, EXTERN will be returned.
		 * @return LinkTarget element
		 */
		public static LinkTarget cast (String value) {
			// A null or unrecognised value falls through to EXTERN; for example "Intern.Inline"
			// gives INTERN.
			for (LinkTarget target : values()) {
				if (target.jsonValue.equalsIgnoreCase(value))
					return target;
			}
			return EXTERN; // default fallback
		}
	}
	
	private Integer menuId = null;
	private String url = null;
	private Boolean isResolvable = false;
	private String title = null;
	private Integer weight = null;
	private Integer status = null;
	/**
	 * Kept as the raw server string, so even unknown values are stored and only mapped to an enum
	 * when read.
	 */
	private String targetString = null; // local storage of server target representation
	
	/**
	 * Register properties for the given EntityDescription as part of the core framework data model class.
	 * 
	 * @param e EntityDescription to register created partial with
	 */
	public static void registerProperties( EntityDescription e ) {
		// BASE_CLASS
		Base.registerProperties(e);
		
		e.registerProperty(EntityProperty.buildProperty("menuId", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("url", String.class));
		e.registerProperty(EntityProperty.buildProperty("isResolvable", Boolean.class));
		e.registerProperty(EntityProperty.buildProperty("title", String.class));
		e.registerProperty(EntityProperty.buildProperty("weight", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("status", Integer.class));	
		e.registerProperty(EntityProperty.buildProperty("targetString", String.class));
	}	
	
	
	// ------------------------------ UPDATE FUNCTIONS
	
	public void updateLink (
			Integer objectId, Date modifiedDate, Date createdDate,
			Integer menuId, Integer status, String url, Boolean isResolvable, String title, Integer weight, String targetString ) {
		// Base fields are set first; every Link field is then overwritten, including with null.
		this.update(objectId, modifiedDate, createdDate);

		this.menuId = menuId;
		this.status = status;
		this.url = url;
		this.isResolvable = isResolvable;
		this.title = title;
		this.weight = weight;
		this.targetString = targetString;
	}

	
	// ------------------------------ PUBLIC METHODS: GETTER
	
	public Integer getMenuId() {
		return menuId;
	}
	
	public String getUrl() {
		return url;
	}
	
	/**
	 * Can we reach the URL of this link
	 */
	public Boolean getIsResolvable() {
		return isResolvable;
	}
	
	public String getTitle() {
		return title;
	}
	
	public Integer getWeight() {
		return weight;
	}
	
	public Integer getStatus() {
		return status;
	}
	
	public LinkTarget getTarget() {
		// Resolved on every call; an unknown or null targetString gives EXTERN.
		return LinkTarget.cast(this.targetString);
	}
}
