/*
 * A definition for contact detail fields that adds a permissions number to the shared
 * ExtrasDefinition fields, filled from the API's contact detail JSON and listed in weight order.
 */
package com.welvodex.incrowd.android.framework.database.model;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.FetchRequest;
import com.welvodex.android.cdac.managedobjectstorage.SortDescriptor;
import com.welvodex.incrowd.android.framework.database.CDICStorage;
import com.welvodex.incrowd.android.framework.services.api.ApiResponseDefinitions;

import java.util.List;

public class ContactDefinition extends ExtrasDefinition {

	private Integer permissions = null;

	public static void registerProperties(EntityDescription e) {
		ExtrasDefinition.registerProperties(e);
		e.registerProperty(EntityProperty.buildProperty("permissions", Integer.class));
	}

	/**
	 * The base fields are filled first, then permissions.
	 */
	public void updateFromJson(ApiResponseDefinitions.ContactDetailDefinitionJson jsonDefinition) {
		super.updateFromJson(jsonDefinition);
		permissions = jsonDefinition.getPermissions();
	}

	/**
	 * No predicate is set, so every stored row comes back, lightest weight first.
	 */
	public static List<ContactDefinition> getContactDetailDefinitons(CDICStorage storage) {
		FetchRequest<ContactDefinition> req = new FetchRequest.Builder<ContactDefinition>(ContactDefinition.class, storage)
			.addSortDescriptor(new SortDescriptor("weight", SortDescriptor.ASC))
			.build();
		return req.fetch();
	}

}
