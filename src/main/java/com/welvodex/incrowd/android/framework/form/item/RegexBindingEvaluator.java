package com.welvodex.incrowd.android.framework.form.item;

import com.welvodex.android.cdac.utils.DLog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Basic Regex evaluator. Checks if the value of the source object is a String, and if it is, runs
 * the regex pattern over it. A regex match means that the binding will be found to be valid
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class RegexBindingEvaluator extends BindingEvaluator<Boolean> {
	@JsonProperty("regex")
	private String regex = null;
	
	private Pattern mRegexPattern = null;
	
	public String getRegex(){
		return this.regex;
	}

	@Override
	public Boolean evaluate() {
		// A null or non-String source value evaluates to false. Only the wrong-type case is
		// logged.
		boolean isValid = false;
		Object evaluationObject = getEvaluationSource().getValue();
		if(evaluationObject != null && evaluationObject instanceof String) {
		
			// The pattern is compiled on first use and then cached for later evaluations.
			if(mRegexPattern == null){
				mRegexPattern = Pattern.compile(getRegex());
			}
			Matcher matcher = mRegexPattern.matcher((String)evaluationObject);
			// find() accepts a match anywhere in the text. For example, "\d" matches "a1". Anchor
			// the pattern with ^ and $ to require the whole string.
			isValid = matcher.find();
			
		} else if(evaluationObject != null){
			DLog.e(TAG, getClass().getSimpleName()+".validate() Validation error. Need String but found value type:" + evaluationObject.getClass());
		}
		return isValid;
	}
}
