package com.fendevo.android.core.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.io.Serializable;
import java.util.Date;

/**
 * Class which holds shared data fields for all backend data objects
 */
public class Base extends ManagedObject implements Serializable {
	private static final long serialVersionUID = 7925206208592532378L;
	
	private Integer objectId = null;
	private Date modifiedDate = null;
	private Date createdDate = null;
	
	/**
	 * Register properties for the given EntityDescription as part of the core framework data model class.
	 * 
	 * @param e EntityDescription to register created partial with
	 */
	public static void registerProperties( EntityDescription e ) {
		// objectId is the only base property built with extra arguments; keep them when changing
		// this registration.
		e.registerProperty(EntityProperty.buildProperty("objectId", Integer.class, null, null, 1));
		e.registerProperty(EntityProperty.buildProperty("createdDate", Date.class));
		e.registerProperty(EntityProperty.buildProperty("modifiedDate", Date.class));
	}
	
	/**
	 * Convenience method for updating base fields
	 * @param objectId
	 * @param modifiedDate
	 * @param createdDate
	 */
	public void update( Integer objectId, Date modifiedDate, Date createdDate ) {
		// All three fields are overwritten, including with null.
		this.objectId = objectId;
		this.modifiedDate = modifiedDate;
		this.createdDate = createdDate;
	}
	
	public Integer getObjectId() { return objectId; }
	public Date getModifiedDate() { return modifiedDate; }
	public Date getCreatedDate() { return createdDate; }

	/**
	 * Set a new object ID.
	 * @param objectId New object ID
	 */
	void setObjectId (Integer objectId) {
		this.objectId = objectId;
	}
	
	/**
	 * Overrides {@code equals(Object)} to compare object IDs
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		// Exact class match, so a Message never equals an Item or Event with the same objectId.
		if (object == null || getClass() != object.getClass())
			return false;
		
		Base other = (Base)object; // safe_cast
		// Two instances of the same class that both have a null objectId compare equal.
		if (objectId == null) {
			if (other.objectId != null)
				return false;
		} else if (!objectId.equals(other.objectId))
			return false;
		
		return true;
	}

	/**
	 * Overrides {@code hashCode()} to stay consistent with {@code equals(Object)}
	 */
	@Override
	public int hashCode() {
		return objectId == null ? 0 : objectId.hashCode();
	}
}
