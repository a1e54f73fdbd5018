/*
 * Turns form items into row objects: it looks up the item's type string in a registry of row
 * classes and creates an instance by reflection through a constructor that takes a FormItem.
 */
package com.welvodex.incrowd.android.framework.form;

import com.welvodex.android.cdac.utils.DLog;
import com.welvodex.incrowd.android.framework.form.item.FormItem;
import com.welvodex.incrowd.android.framework.form.row.BaseFormRow;
import com.welvodex.incrowd.android.framework.form.row.FormRow;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

class FormRowResolver {

	/**
	 * A later registration for the same type replaces the earlier one.
	 */
	Map<String, Class<? extends FormRow>> mRowTypes = new HashMap<String, Class<? extends FormRow>>();
	
	FormRowResolver()
	{
		registerRowForItemType("type_unknown", BaseFormRow.class);
	}
	
	protected void registerRowForItemType(String type, Class<? extends FormRow> rowClazz) {
		mRowTypes.put(type, rowClazz);
	}
	
	FormRow rowForItem(FormItem item) 
	{
		Class<? extends FormRow> rowClass;
		Constructor<? extends FormRow> ctor;
		
		try
		{
			// An unregistered type falls back to the class under type_unknown, which is
			// BaseFormRow unless it has been re-registered.
			rowClass = mRowTypes.get(item.getType());
			if(null == rowClass) 
			{
				rowClass = mRowTypes.get("type_unknown");
			}
			
			// Each registered class needs a declared constructor with exactly one FormItem
			// parameter; otherwise the NoSuchMethodException is logged.
			ctor = rowClass.getDeclaredConstructor(FormItem.class);
			return ctor.newInstance(item);
		}
		catch (InvocationTargetException e) 
		{
			DLog.e(FormFragment.TAG, "getRowForItem()", e);
		} 
		catch (NoSuchMethodException e) 
		{
			DLog.e(FormFragment.TAG, "getRowForItem()", e);
		} 
		catch (InstantiationException e) 
		{
			DLog.e(FormFragment.TAG, "getRowForItem()", e);
		} 
		catch (IllegalAccessException e) 
		{
			DLog.e(FormFragment.TAG, "getRowForItem()", e);
		}
		
		// Reached only after a reflection failure, so a broken registration still yields a plain
		// row.
		return new BaseFormRow(item);
	}
}
