package com.welvodex.incrowd.android.framework.form.item;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.DLog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Basic Binding evaluator. Specific subclasses add to the actual behaviour
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSubTypes({ 
	  // Names are matched against the JSON "type" property. A missing or unrecognised type falls
	  // back to UnknownBindingEvaluator. With visible=true the raw type string is also stored in
	  // the type field.
	  @JsonSubTypes.Type(value = BooleanBindingEvaluator.class, name = BindingEvaluator.EvaluatorTypes.TYPE_BOOLEAN), 
	  @JsonSubTypes.Type(value = RegexBindingEvaluator.class, name = BindingEvaluator.EvaluatorTypes.TYPE_REGEX)
	})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="type", 
		visible=true, defaultImpl = BindingEvaluator.UnknownBindingEvaluator.class)
abstract public class BindingEvaluator<T> implements FormItem.OnValueChangedListener{

	public static final String TAG = "Forms";
	
	// Holds the JSON "type" names for evaluators; it is not meant to be instantiated.
	public static class EvaluatorTypes {
		public static final String TYPE_UNKNOWN = "type_unknown";
		public static final String TYPE_BOOLEAN = "BooleanMatch";
		public static final String TYPE_REGEX = "RegexMatch";
		
		private EvaluatorTypes(){}
	}
	
	/**
	 * Listener used by the item "owner" of the binding, so it can notify the 
	 * item owner of changes in the source of the binding.
	 */
	public interface OnValueChangedListener{
		/**
		 * Convenience method used to get instances of FormItem objects from the form. Typically delegate to 
		 * {@link FormItem#findItemById(String)}
		 * @return A nullable form item
		 */
		FormItem findItemById(String sourceId);
	
		/**
		 * Notifies listeners of the value for the binding
		 * @param binding The binding that has a new value
		 * @param newValue The new value
		 */
		<T> void onValueChanged(BindingEvaluator<T> binding, T newValue);
	}
	
	@JsonProperty("source")
	private String sourceId = null;
	// This field keeps the parsed type name even for UnknownBindingEvaluator, whose getType
	// override reports TYPE_UNKNOWN instead.
	@JsonProperty("type")
	private String type = null;
	
	/** Instance of the owner, so we can notify it of changes. Typically the owner is a BindingContainer */
	private OnValueChangedListener mOwner = null;
	
	/** FormItem that performs the binding on the value() */
	private FormItem mEvaluationSource = null;
	
	/**
	 * Basic inititalization after Json has been parsed
	 * @param owner The owner
	 */
	protected void initBinding(OnValueChangedListener owner){
		// The owner is set first because the source lookup on the next line goes through it.
		mOwner = owner;
		// The source id must resolve to an item in the form, since the result is dereferenced
		// right after.
		mEvaluationSource = mOwner.findItemById(getSourceId());
		
		// Listen for value changes on the source for our binding. 
		// Whenever the value changes we evaluate the binding value, and pass it along to the owner.
		mEvaluationSource.addValueChangedListener(this);
	}
	
	protected FormItem getEvaluationSource(){
		return mEvaluationSource;
	}
	
	public String getType(){
		return type;
	}
	
	public String getSourceId(){
		return sourceId;
	}

	@Override
	public void onValueChangedForKey(FormItem item, String key) {
		// Only changes of the "value" property of the evaluation source trigger a new evaluation.
		if(item == mEvaluationSource && true == TextUtils.equals(FormItem.FORM_VALUE, key)){
			// Evaluated on every value change and pushed to the owner, so the owner never has to
			// poll.
			T binding = evaluate();
			mOwner.onValueChanged(this, binding);
		}
	}
	
	/** Performs the actual evaluation of this binding. The result of this will typically depend on subclass implementation */
	abstract public T evaluate();

	// Fallback for an unrecognised type. It always evaluates to true, so a binding of unknown type
	// leaves its property enabled. super.getType() in the log shows the parsed name.
	static class UnknownBindingEvaluator extends BindingEvaluator<Boolean> {
		
		@Override
		public Boolean evaluate() {
			DLog.i(TAG, getClass().getSimpleName()+".evaluate() Unknown type: "+super.getType() 
					+ ". Always return true when validating source:" + getSourceId());
			return true;
		}

		@Override
		public String getType() {
			return EvaluatorTypes.TYPE_UNKNOWN;
		}
	}
}
