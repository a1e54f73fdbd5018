/*
 * A stored definition of one extras detail field: its id, dates, key, display name, options, type
 * and weight. updateFromJson copies every field from the API's definition JSON. equals and
 * hashCode use only objectId. The static helper lists all definitions in ascending weight.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.ApiResponseDefinitions;

import java.util.Date;
import java.util.List;

public class ExtrasDefinition extends ManagedObject {

	/**
	 * Registered with the same trailing 1 that marks key columns elsewhere in these models.
	 */
	private Integer objectId = null;

	private Date modifiedDate = null;

	private Date createdDate = null;

	private String key = null;

	private String displayName = null;

	private String options = null;

	private String type = null;

	private Integer weight = null;

	public static void registerProperties(EntityDescription e) {
		e.registerProperty(EntityProperty.buildProperty("objectId", Integer.class, null, null, 1));
		e.registerProperty(EntityProperty.buildProperty("modifiedDate", Date.class));
		e.registerProperty(EntityProperty.buildProperty("createdDate", Date.class));
		e.registerProperty(EntityProperty.buildProperty("key", String.class));
		e.registerProperty(EntityProperty.buildProperty("displayName", String.class));
		e.registerProperty(EntityProperty.buildProperty("options", String.class));
		e.registerProperty(EntityProperty.buildProperty("type", String.class));
		e.registerProperty(EntityProperty.buildProperty("weight", Integer.class));
	}

	public Integer getObjectId() {
		return objectId;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public String getKey() {
		return key;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getOptions() {
		return options;
	}

	public String getType() {
		return type;
	}

	public Integer getWeight() {
		return weight;
	}

	/**
	 * Compares objectId only, so a ContactDefinition and an ExtrasDefinition with the same id are
	 * equal. A non-ExtrasDefinition argument, or a null objectId on the other object, throws
	 * inside the try and leaves false.
	 */
	public boolean equals(Object o) {
		boolean equal = false;
		if(null!=o) {

			try {
				ExtrasDefinition def = (ExtrasDefinition) o;
				equal = def.objectId.equals(objectId);
			} catch(Exception e) {
				
			}

		}
		return equal;
	}

	/**
	 * Matches equals: objectId alone.
	 */
	@Override
	public int hashCode() {
		return (null == objectId) ? 0 : objectId.hashCode();
	}

	/**
	 * Overwrites every field, including with nulls the JSON returns.
	 */
	public void updateFromJson(ApiResponseDefinitions.DetailDefinitionJson jsonDefinition) {
		objectId = jsonDefinition.getId();
		modifiedDate = jsonDefinition.getModifiedDate();
		createdDate = jsonDefinition.getCreatedDate();
		key = jsonDefinition.getKey();
		displayName = jsonDefinition.getDisplayName();
		options = jsonDefinition.getOptions();
		type = jsonDefinition.getType();
		weight = jsonDefinition.getWeight();
	}

	/**
	 * No predicate is set; rows come back lightest weight first.
	 */
	public static List<ExtrasDefinition> getDetailDefinitons(CDICStorage storage) {
		FetchRequest<ExtrasDefinition> req = new FetchRequest.Builder<ExtrasDefinition>(ExtrasDefinition.class, storage)
			.addSortDescriptor(new SortDescriptor("weight", SortDescriptor.ASC))
			.build();
		return req.fetch();
	}

}
