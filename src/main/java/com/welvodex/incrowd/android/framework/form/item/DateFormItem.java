/*
 * Date field that passes validation when a date is set, or when it is empty and marked optional.
 */
package com.welvodex.incrowd.android.framework.form.item;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DateFormItem extends FormItem<Date>{
	@Override
	public boolean validate() {
		boolean isValid = false;
		
		if(getValue() != null){
			isValid = true;
		} else if(isOptional()){
			isValid = true;
		}
		
		return isValid;
	}
}
