/*
 * Checkbox field holding a Boolean; when nothing is stored, getValue falls back to the parsed
 * "default_value", which is false unless the JSON sets another value.
 */
package com.welvodex.incrowd.android.framework.form.item;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CheckFormItem extends FormItem<Boolean> {
	
	@JsonProperty("default_value")
	private Boolean defaultValue = false;
	
	@Override
	public Boolean getValue() {
		Boolean value = super.getValue();
		if(null == value){
			value = getDefaultValue();
		}
		return value;
	}
	
	public Boolean isChecked(){
		return getValue();
	}
	
	public Boolean getDefaultValue(){
		return defaultValue;
	}
}
