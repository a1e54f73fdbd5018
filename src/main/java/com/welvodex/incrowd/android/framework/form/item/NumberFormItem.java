/*
 * Numeric field holding a Double, with error message, placeholder and default value parsed from
 * JSON; getValue falls back to the default, and validation needs a value unless the field is
 * optional.
 */
package com.welvodex.incrowd.android.framework.form.item;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class NumberFormItem extends FormItem<Double>{
	
	@JsonProperty("format")
	private String format = null;
	@JsonProperty("error_message")
	private String errorMessage = null;
	@JsonProperty("placeholder")
	private String placeHolder = null;
	@JsonProperty("default_value")
	private Double defaultValue = null;
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public String getPlaceHolder(){
		return placeHolder;
	}
	
	public Double getDefaultValue(){
		return defaultValue;
	}
	
	@Override
	public Double getValue() {
		Double value = super.getValue();
		if(null == value){
			value = getDefaultValue();
		}
		return value;
	}
	
	@Override
	public boolean validate() {
		boolean isValid = false;
		// Uses getValue, so a configured default counts as a value: a required field with no input
		// and default_value 5.0 still validates.
		if(null != getValue()){
			isValid = true;
		}else if(isOptional() == true){
			isValid = true;
		}
		return isValid;
	}

}
