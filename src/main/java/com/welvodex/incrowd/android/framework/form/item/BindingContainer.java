package com.welvodex.incrowd.android.framework.form.item;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A container class that contains bindings
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BindingContainer implements BindingEvaluator.OnValueChangedListener {

	final static String ENABLED="enabled";
	
	@JsonProperty("enabled")
	private BindingEvaluator enabled = null;

	private FormItem mOwner = null;
	
	/**
	 * The owner must be set before the binding is initialised, because the binding resolves its
	 * source through findItemById, which goes through the owner's root item.
	 */
	protected void init(FormItem ownerItem){
		mOwner = ownerItem;
		if(enabled != null){
			enabled.initBinding(this);
		}
	}
	
	@Override
	public FormItem findItemById(String sourceId) {
		// Searches from the root item, so a binding may reference any item in the form, not only
		// the owner's siblings.
		return mOwner.getRootItem().findItemById(sourceId);
	}

	@Override
	public <T> void onValueChanged(BindingEvaluator<T> evaluator, T newValue) {
		// We call value changed for the binding name if it's a special binding that resembles a formItem value
		
		String bindingKey = null;
		// One bindingKey for each binding. When the binding changes notify it's owner that it changed
		if(enabled == evaluator){
			// Identity check. Only the evaluator held in enabled maps to a key; any other
			// evaluator leaves bindingKey null and nothing is forwarded.
			bindingKey = ENABLED;
		}
		
		if(TextUtils.isEmpty(bindingKey) == false){
			// Forwarded to the owner's own value listeners under the binding name, e.g. "enabled"
			// rather than "value".
			mOwner.valueChanged(bindingKey);
		}
	}

	/**
	 * Add/change a binding
	 * @param bindingKey For now can only be "enabled"
	 */
	public void addBinding(String bindingKey, BindingEvaluator binding){
		throw new UnsupportedOperationException("Adding bindings not supported yet");
	}
	
	public BindingEvaluator getBinding(String bindingKey){
		BindingEvaluator binding = null;
		if(TextUtils.equals(ENABLED, bindingKey)){
			binding = enabled;
		}
		return binding;
	}
	
	/** 
	 * Gets the current value of a binding. Convenience method to peek into a value for a case it is of type Boolean
	 * @return A nullable Boolean, depending on if the binding exists and/or if the value in the source is of type Boolean
	 */
	public Boolean getBoolean(String bindingKey){
		// Stays null when the key has no binding or the binding result is not a Boolean;
		// FormItem.isEnabled treats null as enabled.
		Boolean value = null;
		
		BindingEvaluator binding = getBinding(bindingKey);
		if(binding != null){
			Object objValue = binding.evaluate();
			if(objValue != null && objValue instanceof Boolean){
				value = (Boolean) objValue;
			}
		}
		
		return value;
	}
}
