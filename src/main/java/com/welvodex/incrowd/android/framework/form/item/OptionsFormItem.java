/*
 * Single-choice field whose value is the value string of one option entry. getValue falls back to
 * default_value, getOptionValue maps that string back to its entry, and validation accepts any
 * non-null value or an empty optional field.
 */
package com.welvodex.incrowd.android.framework.form.item;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Form implementation used for single selection options. Could be a radiogroup
 * or a dropdown
 */
public class OptionsFormItem extends FormItem<String> {

	/**
	 * One choice from the "options" list: a display title and the string stored as the field's
	 * value.
	 */
	public static class OptionEntry {
		@JsonProperty("title")
		private String title = null;
		
		@JsonProperty("value")
		private String value = null;
	
		public String getTitle(){
			return title;
		}
		
		public String getValue(){
			return value;
		}
	}
	
	@JsonProperty("options")
	private List<OptionEntry> options = null;
	@JsonProperty("error_message")
	private String errorMessage = null;
	@JsonProperty("default_value")
	private String defaultValue = null;

	public List<OptionEntry> getOptions() {
		return options;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String getValue() {
		String value = super.getValue();
		if(null == value){
			value = getDefaultValue();
		}
		return value;
	}
	
	public OptionEntry getOptionValue(){
		String value = getValue();
		return resolveValue(value);
	}

	public String getDefaultValue() {
		return defaultValue;
	}
	
	private OptionEntry resolveValue(String value){
		OptionEntry entry = null;
		// Returns the first entry whose value equals the string, or null if none does;
		// TextUtils.equals also matches a null value to an entry with a null value.
		for(OptionEntry optionEntry:options){
			if(true == TextUtils.equals(value, optionEntry.value)){
				entry = optionEntry;
				break;
			}
		}
		return entry;
	}
	
	@Override
	public boolean validate() {
		boolean isValid = false;
		if(null != getValue()){
			isValid = true;
		}else if(isOptional() == true){
			isValid = true;
		}
		return isValid;
	}
}
