/*
 * String field with an optional regex, error message, placeholder and default value from JSON;
 * getValue falls back to the default. Empty text is valid only for an optional field, otherwise a
 * non-empty regex must match.
 */
package com.welvodex.incrowd.android.framework.form.item;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TextFormItem extends FormItem<String> {
	@JsonProperty("regex")
	private String regex = null;
	@JsonProperty("error_message")
	private String errorMessage = null;
	@JsonProperty("placeholder")
	private String placeHolder = null;
	@JsonProperty("default_value")
	private String defaultValue = null;
	
	
	private Pattern mRegexPattern = null;
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	public String getPlaceHolder(){
		return placeHolder;
	}
	
	public String getDefaultValue(){
		return defaultValue;
	}
	
	@Override
	public String getValue() {
		String value = super.getValue();
		if(null == value){
			value = getDefaultValue();
		}
		return value;
	}
	
	@Override
	public boolean validate() {
		boolean isValid = false;
		String value = getValue();
		if(true == TextUtils.isEmpty(value)){
			// If text is empty it can only be valid if it's optional
			isValid = isOptional();
		}else if(TextUtils.isEmpty(regex) == false){
			// The pattern is compiled on first use and cached. find() accepts a match anywhere in
			// the text, so "[0-9]" accepts "ab1c"; a pattern needs ^ and $ to require the whole
			// text to match.
			if(mRegexPattern == null){
				mRegexPattern = Pattern.compile(regex);
			}
			Matcher matcher = mRegexPattern.matcher(value);
			isValid = matcher.find();
		}else{
			isValid = true;
		}
		return isValid;
	}
}
