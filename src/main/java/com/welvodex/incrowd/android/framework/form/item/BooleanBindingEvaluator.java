package com.welvodex.incrowd.android.framework.form.item;

import com.welvodex.android.cdac.utils.DLog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Basic Boolean evaluator. Checks if the value of the source object is a boolean, and if it is, 
 * checks if it equals the value stored in mValue.
 *
 * Typically used for something like a binding that gets enabled set if the user clicks a checkbox
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class BooleanBindingEvaluator extends BindingEvaluator<Boolean> {
	
	@JsonProperty("value")
	private Boolean value = null;
	
	public Boolean getValue(){
		return this.value;
	}

	@Override
	public Boolean evaluate() {
		// A null or non-Boolean source value evaluates to false. Only the wrong-type case is
		// logged.
		boolean isValid = false;
		Object evaluationObject = getEvaluationSource().getValue();
		if(evaluationObject != null && evaluationObject instanceof Boolean) {
			// Compares values: a Boolean read back from saved values is another instance. A null
			// configured value never matches, because a null source value is excluded above.
			isValid = evaluationObject.equals(getValue());
		} else if(evaluationObject != null){
			DLog.e(TAG, getClass().getSimpleName()+".validate() Validation error. Need Boolean but found value type:" + evaluationObject.getClass());
		}
		return isValid;
	}
}
