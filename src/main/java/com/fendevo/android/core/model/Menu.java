package com.fendevo.android.core.model;

import android.text.TextUtils;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.incrowd.android.framework.app.LibraryApp;

import java.io.Serializable;
import java.util.Date;

/**
 * A menu object
 */
public class Menu extends Base implements Serializable {
	private static final long serialVersionUID = 1357908372389382658L;
	
	private String stringIdentifier = null;
	private String title = null;
	private String titleLong = null;
	private String description = null;
	private Integer weight = null;
	private Boolean hidden = null;
	private String type = null;
	private String layout = null;
	private Integer parentObjectId = null;
	/**
	 * Never null, so isMenuOutdated can compare it directly. Starting at the epoch makes a menu
	 * that was never updated count as outdated.
	 */
	private Date lastUpdatedDate = new Date(0L); // starts at the epoch (1970)
	private Date lastResetDate = null;
	private String thumbnailHash = null;
	private String groupBy = null;


	/**
	 * Register properties for the given EntityDescription as part of the core framework data model class.
	 * 
	 * @param e EntityDescription to register created partial with
	 */
	public static void registerProperties( EntityDescription e ) {
		// BASE_CLASS
		Base.registerProperties(e);
		
		e.registerProperty(EntityProperty.buildProperty("stringIdentifier", String.class));
		e.registerProperty(EntityProperty.buildProperty("title", String.class));
		e.registerProperty(EntityProperty.buildProperty("titleLong", String.class));
		e.registerProperty(EntityProperty.buildProperty("description", String.class));
		e.registerProperty(EntityProperty.buildProperty("weight", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("hidden", Boolean.class));	
		e.registerProperty(EntityProperty.buildProperty("type", String.class));	
		e.registerProperty(EntityProperty.buildProperty("layout", String.class));	
		e.registerProperty(EntityProperty.buildProperty("parentObjectId", Integer.class));
		e.registerProperty(EntityProperty.buildProperty("lastUpdatedDate", Date.class));	
		e.registerProperty(EntityProperty.buildProperty("lastResetDate", Date.class));	
		e.registerProperty(EntityProperty.buildProperty("thumbnailHash", String.class));	
		e.registerProperty(EntityProperty.buildProperty("groupBy", String.class));
	}
	
	
	/**
	 * Creates new custom menu object. This menu does not represent a real backend menu,
	 * but should be typically used for local purposes like search, settings, etc.
	 */
	public static Menu customMenu (String title, String type, String layout, String stringIdentifier, Integer weight) {
		// A custom menu keeps a null objectId and an epoch lastUpdatedDate.
		Menu customMenu = new Menu();
		
		customMenu.title = title;
		customMenu.type = type;
		customMenu.layout = layout;
		customMenu.stringIdentifier = stringIdentifier;
		customMenu.weight = weight;

		return customMenu;
	}
	
	
	// ------------------------------ UPDATE FUNCTIONS
	
	/**
	 * Sets the fields of the menu item based on all passed parameters
	 */
	public void update (
					Integer objectId, Date modifiedDate, Date createdDate, Date lastResetDate, String description, String title, String titleLong,
					Boolean hidden, String type, String layout, Integer parentObjectId, String stringIdentifier, Integer weight, String groupBy, String thumbnailHash ) {
		// Does not touch lastUpdatedDate; only newLastUpdatedDate moves it.
		super.update(objectId, modifiedDate, createdDate);
		
		this.lastResetDate = lastResetDate;
		
		this.description = description;
		
		this.title = title;
		this.titleLong = titleLong;
		this.hidden = hidden;
		this.type = type;
		this.layout = layout;
		this.parentObjectId = parentObjectId;
		this.stringIdentifier = stringIdentifier;
		this.weight = weight;
		this.groupBy = groupBy;
		this.thumbnailHash = thumbnailHash;
	}
	
	/**
	 * Method is useful when parsing raw JSON data from backend.
	 * In this case, the title fields are sometimes not set for symlinks.
	 * For this case, they will be updated here!<br>
	 * <b>Use this method after parsing is complete.</b>
	 * @param realMenu Reference to real Menu object this menu points to
	 */
	public boolean updateSymlink (Menu realMenu) {
		// realMenu must not be null. It only matches a symlink with the same stringIdentifier,
		// where two null identifiers also count as equal.
		if (this.isSymlink() && TextUtils.equals(this.getStringIdentifier(), realMenu.getStringIdentifier())) {
		
			// set database object ID
			this.setObjectId(realMenu.getObjectId());
			
			// Type is overwritten, so after a successful call this menu is usually no longer a
			// symlink, and a second call returns false.
			this.type = realMenu.getType();
			this.layout = realMenu.getLayout();

			// Only null or empty text fields are filled; values the symlink already has are kept.
			if (true == TextUtils.isEmpty(this.title) ) {
				this.title = realMenu.getTitle();
			}
			if (true == TextUtils.isEmpty(this.titleLong) ) {
				this.titleLong = realMenu.getTitleLong();
			}
			if (true == TextUtils.isEmpty(this.description) ) {
				this.description = realMenu.getDescription();
			}
			
			if (true == TextUtils.isEmpty(this.groupBy)) {
				this.groupBy = realMenu.getGroupBy();
			}
			
			return true;
		}
		
		return false;
	}
	
	
	// ------------------------------ PUBLIC METHODS: LOGICS
	
	/**
	 * Check if menu is outdated. If menu has never been cached, this method will return true!
	 * <ol>
	 * <li>
	 *  - IF the last update was before last reset
	 *  - OR the global refresh time out is expired
	 * </li>
	 * </ol>
	 * @return boolean TRUE if menu is outdated and can/shall be refreshed from backend.
	 */
	public boolean isMenuOutdated() {
		
		// check last reset
		if (this.lastResetDate != null && this.lastUpdatedDate.before(this.lastResetDate) == true) {
			// A reset after the last update makes the menu outdated, whatever the timeout.
			return true;
		}
		
		// if no reset applies, check whether global refresh timeout is expired
		long global_refresh_timeout_millis = LibraryApp.getGlobals().MENU_REFRESH_TIMEOUT_SECONDS * 1000L;
		
		// Fresh while lastUpdated plus timeout is at or after now. For example, updated at 10:00
		// with 300 s gives 300000 ms, so it is fresh through 10:05 inclusive.
		if ( (this.lastUpdatedDate.getTime() + global_refresh_timeout_millis) >= (new Date()).getTime() ) {
			return false; // update is not outdated
		} else {
			return true; // outdated
		}
	}
	
	public void newLastUpdatedDate() {
		this.lastUpdatedDate = new Date();
	}
	
	/**
	 * Two menus are identified by their string identifier are the same.
	 * @param other Other menu object which is compared to
	 * @return boolean TRUE if the two objects represent the same menu.
	 */
	@Override
	public boolean equals(Object other) {
		if (true == super.equals(other)) {
			// super.equals has already checked the exact class and the objectId, so this cast
			// holds; the stringIdentifier must also match.
			return TextUtils.equals( this.stringIdentifier, ((Menu)other).stringIdentifier );
		}
		return false;
	}
	
	/**
	 * Converts the menu into a human readable string.
	 * @return string representing Menu object
	 */
	@Override
	public String toString() {
		return String.format("%s(id:%d parentId:%d stringIdentifier:%s)",
							title, getObjectId(), parentObjectId, stringIdentifier);
	}

	
	// ------------------------------ PUBLIC GETTER FUNCTIONS
	
	public String getDescription() {
		return description;
	}
	
	public String getGroupBy() {
		return groupBy;
	}
	
	public Boolean isHidden() {
		return hidden;
	}
	
	public Date getLastResetDate() {
		return lastResetDate;
	}
	
	public String getLayout() {
		return layout;
	}
	
	public Integer getParentObjectId() {
		return parentObjectId;
	}
	
	public String getStringIdentifier() {
		return stringIdentifier;
	}
	
	public String getThumbnailHash() {
		return thumbnailHash;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getTitleLong() {
		return titleLong;
	}
	
	public String getType() {
		return type;
	}
	
	public Integer getWeight() {
		return weight;
	}
	
	public boolean isSymlink() {
		// The type check ignores case, and a null type is never a symlink.
		return "symlink".equalsIgnoreCase(this.getType());
	}
	
	public String getDisplayTitle() {
		// titleLong is preferred; it falls back to title when titleLong is null or empty.
		return TextUtils.isEmpty(this.titleLong) == true ? this.title : this.titleLong;
	}
}
