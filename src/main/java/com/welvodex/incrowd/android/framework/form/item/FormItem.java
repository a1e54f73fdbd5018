/*
 * Base node of a JSON-described form tree: Jackson picks the subclass from the "type" property and
 * uses this plain class for unknown types. After parsing, postParseInitialize resets the parent
 * link to null, which a section's override passes down as links to its fields, and then sets up
 * bindings. setValue stores the value, notifies value listeners under the "value" key, then
 * validates and notifies validation listeners only if the state changed. Values move to and from a
 * FormValuesMap under json_key, and isEnabled reads the "enabled" binding.
 */
package com.welvodex.incrowd.android.framework.form.item;

import android.text.TextUtils;

import com.welvodex.incrowd.android.framework.form.FormValuesMap;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSubTypes({ 
	  @JsonSubTypes.Type(value = CheckFormItem.class, name = FormItem.FormTypes.TYPE_CHECKBOX), 
	  @JsonSubTypes.Type(value = OptionsFormItem.class, name = FormItem.FormTypes.TYPE_OPTIONS),
	  @JsonSubTypes.Type(value = SectionFormItem.class, name = FormItem.FormTypes.TYPE_SECTION),
	  @JsonSubTypes.Type(value = DateFormItem.class, name = FormItem.FormTypes.TYPE_DATE),
	  @JsonSubTypes.Type(value = TextFormItem.class, name = FormItem.FormTypes.TYPE_TEXT),
	  @JsonSubTypes.Type(value = MultilineFormItem.class, name = FormItem.FormTypes.TYPE_MULTILINE),
	  @JsonSubTypes.Type(value = NumberFormItem.class, name = FormItem.FormTypes.TYPE_NUMBER)
	})
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property="type", 
defaultImpl = FormItem.class,
visible=true)
public class FormItem<T> {

	public static final String FORM_VALUE = "value";
	
	protected static final String TAG = "Forms";
	
	public static enum ValidationState{
		NOT_VALIDATED, VALID, INVALID
	}
	
	public static class FormTypes {
		public static final String TYPE_UNKNOWN = "type_unknown";
		public static final String TYPE_CHECKBOX = "checkbox";
		public static final String TYPE_OPTIONS = "options";
		public static final String TYPE_SECTION = "section";
		public static final String TYPE_DATE = "date";
		public static final String TYPE_TEXT = "text";
		public static final String TYPE_MULTILINE = "multiline";
		public static final String TYPE_NUMBER = "number";
		
		private FormTypes(){}
	}
	
	@JsonProperty("type")
	private String type = null;
	@JsonProperty("id")
	private String id = null;
	@JsonProperty("title")
	private String title = null;
	// Defaults to true, so a field is optional unless the JSON sets "optional" to false.
	@JsonProperty("optional")
	private Boolean optional = true;
	@JsonProperty("json_key")
	private String json_key = null;
	// Null when the JSON has no "bindings"; initBindings replaces it with an empty container, so
	// getBindings returns a container once initBindings has run.
	@JsonProperty("bindings")
	private BindingContainer bindings = null;
	
	// Null marks the root; getRootItem climbs these links, and binding lookups start from the item
	// it finds.
	FormItem mParentItem = null;
	T mValue = null;
	// Starts as NOT_VALIDATED and goes back to it on clearValue, which sets the field directly
	// instead of going through setValidationState.
	ValidationState mValidationState = ValidationState.NOT_VALIDATED;
	
	// Listeners are kept and called in registration order; adding the same listener twice gets it
	// called twice, and each remove drops one occurrence.
	List<OnValueChangedListener> mChangeListeners = new ArrayList<OnValueChangedListener>();
	List<OnValidationStateChangedListener> mValidationListeners = new ArrayList<OnValidationStateChangedListener>();
	
	public static interface OnValueChangedListener{
		/**
		 * Notification of a property value change.
		 * @param item The item that was changed 
		 * @param key The property that has changed.
		 */
		void onValueChangedForKey(FormItem item, String key);
	}
	
	public static interface OnValidationStateChangedListener{
		/**
		 * Notification when the validationstate of field changes.
		 * @param item The item that was changed
		 * @param state The new validation state
		 */
		void onValidationStateChanged(FormItem item, ValidationState state);
	}
	
	/** Initializes any object that need post-parsing initialization **/
	/*package*/ void postParseInitialize(){
		// A null parent makes this item the root; a section's override then sets itself as the
		// parent of each of its fields.
		setParentItem(null);
		// Must come after the parent links are set, because each binding finds its source through
		// getRootItem().findItemById; before that, the root would be this item alone.
		initBindings();
	}
	
	protected void initBindings(){
		if(this.bindings == null){
			this.bindings = new BindingContainer();
		}
		// init runs even for an empty container, so the container records this item as the owner
		// it reports binding changes to.
		this.bindings.init(this);
	}
	
	protected BindingContainer getBindings(){
		return this.bindings;
	}
	
	/*package*/ void setParentItem(FormItem parentItem){
		mParentItem = parentItem;
	}
	
	/*package*/ FormItem getParentItem(){
		return mParentItem;
	}
	
	public FormItem getRootItem(){
		FormItem rootItem = this;
		// Example: a text field inside a section nested in the top section climbs two links and
		// returns the top section.
		while(rootItem.getParentItem() != null){
			rootItem = rootItem.getParentItem();
		}
		return rootItem;
	}
	
	public FormItem findItemById(String reqId){
		FormItem foundItem = null;
		// A plain item matches only its own id; TextUtils.equals also counts two null ids as
		// equal.
		if(true == TextUtils.equals(reqId, getId())){
			foundItem = this;
		}
		return foundItem;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getType(){
		return type;
	}
	
	public Boolean isOptional(){
		return optional;
	}
	
	public String getJsonKey(){
		return json_key;
	}
	
	public String getId(){
		return id;
	}
	
	public void addValueChangedListener(OnValueChangedListener listener){
		mChangeListeners.add(listener);
	}
	
	public void removeValueChangedListener(OnValueChangedListener listener){
		mChangeListeners.remove(listener);
	}
	
	protected void valueChanged(String key) {
		// The list is iterated during the callbacks, so a listener must not add or remove
		// listeners on this item from inside onValueChangedForKey.
		for(OnValueChangedListener listener : mChangeListeners){
			listener.onValueChangedForKey(this, key);
		}
	}
	
	public void addValidationChangedListener(OnValidationStateChangedListener listener){
		mValidationListeners.add(listener);
	}
	
	public void removeValidationChangedListener(OnValidationStateChangedListener listener){
		mValidationListeners.remove(listener);
	}
	
	/*package*/ void setValidationState(ValidationState newState){
		// Listeners hear only real transitions; validating again to the same state sends nothing.
		if(newState != mValidationState){
			mValidationState = newState;
			onValidationChanged();
		}
	}
	
	public ValidationState getValidationState(){
		return mValidationState;
	}
	
	protected void onValidationChanged(){
		for(OnValidationStateChangedListener listener : mValidationListeners){
			listener.onValidationStateChanged(this, mValidationState);
		}
	}
	
	public void clearValue(){
		mValue = null;
		// The state is reset without onValidationChanged, so validation listeners are not told;
		// value listeners still get the "value" key.
		mValidationState = ValidationState.NOT_VALIDATED;
		valueChanged(FORM_VALUE);
	}
	
	/**
	 * Initializes the value from the saved values map. Overridden by containers to let them forward the values map to the child item requested by the key 
	 */
	protected void loadValueFrom(FormValuesMap savedState){
		// Items without json_key are neither loaded nor saved, and a stored null is skipped, so
		// the current value stays.
		if(TextUtils.isEmpty(json_key) == false){
			if(savedState.containsKey(json_key)){
				Object storedValue = savedState.get(json_key);
				if(storedValue != null){
					@SuppressWarnings("unchecked")
					T storedTypedValue = (T)storedValue;
					setValue(storedTypedValue);
				}
			}
		}
	}
	
	/**
	 * Saves the value into the values map. Overridden by containers to let them store their child values under their own key 
	 */
	protected void saveValueInto(FormValuesMap map){
		if(TextUtils.isEmpty(json_key) == false){
			// getValue may be overridden, so subclasses with a default save that default when no
			// value was set.
			map.put(json_key, getValue());
		}
	}
	
	public T getValue(){
		return mValue;
	}
	
	public void setValue(T value){
		// Value listeners run before validation, so inside their callback getValidationState still
		// shows the previous state.
		mValue = value;
		valueChanged(FORM_VALUE);
		boolean isValid = validate();
		setValidationState(isValid ? ValidationState.VALID : ValidationState.INVALID);
	}
	
	protected boolean validate(){
		return true;
	}
	
	public final boolean isValid(){
		// Unlike validate, this also records and broadcasts the result; a section calls it on each
		// of its enabled fields.
		boolean isValid = validate();
		setValidationState((isValid ? ValidationState.VALID : ValidationState.INVALID));
		return isValid;
	}
	
	public boolean isEnabled(){
		Boolean enabled = getBindings().getBoolean(BindingContainer.ENABLED);
		// With no "enabled" binding, or one whose result is not a Boolean, the item counts as
		// enabled.
		return (enabled == null) ? true : (boolean)enabled;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		// Example: a text field with id "name" prints as [TextFormItem:name].
		builder.append("[").append(this.getClass().getSimpleName()).append(":").append(this.getId()).append("]");
		return builder.toString();
	}
}
