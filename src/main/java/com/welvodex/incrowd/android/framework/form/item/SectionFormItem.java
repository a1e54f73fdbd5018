package com.welvodex.incrowd.android.framework.form.item;

import com.welvodex.incrowd.android.framework.form.FormValuesMap;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SectionFormItem extends FormItem {
	@JsonProperty("fields")
	private List<FormItem> fields = null;
	
	@Override
	/*package*/ void setParentItem(FormItem parentItem){
		// Recursive. Each section makes itself the parent of its fields, which reaches nested
		// sections too.
		super.setParentItem(parentItem);
		for(FormItem subitem : fields){
			subitem.setParentItem(this);
		}
	}

	@Override
	public void initBindings() {
		// Runs the section's own bindings first, then those of its fields. All parent links are
		// already in place at this point.
		super.initBindings();
		for(FormItem fieldItem : fields){
			fieldItem.initBindings();
		}
	}

	@Override
	public FormItem findItemById(String reqId) {
		FormItem foundItem = super.findItemById(reqId);
		if(foundItem == null){
			// Depth-first search in field order. With duplicate ids, the earliest item found wins.
			for(int i=0; i<fields.size() && foundItem == null; i++){
				foundItem = fields.get(i).findItemById(reqId);
			}
		}
		return foundItem;
	}

	public List<FormItem> getFields(){
		return fields;
	}
	
	@Override
	public void clearValue() {
		// Clear all fiels than clear section value itself
		for(FormItem field : fields){
			// Fields are cleared before the section notifies its own value listeners.
			field.clearValue();
		}
		
		super.clearValue();
	}
	
	@Override
	protected void loadValueFrom(FormValuesMap savedState) {
		
		// For section we automatically treat it as container if it was asked for it's value.
		// We can pick it up by looking at itself as being the rootitem. 
		// If it is not so, it is nested within the current values map, so find it's sub-values map
		FormValuesMap formValues = null;
		// The root reads from the given map directly. A nested section reads from the sub-map
		// under its generated key. A missing sub-map leaves its fields untouched.
		if(this == getRootItem()){
			formValues = savedState;
		} else {
			String sectionKey = generateKey();
			formValues = savedState.getSubValuesMap(sectionKey);
		}
		
		if(formValues != null){
			for(FormItem field : fields){
				field.loadValueFrom(formValues);
			}
		}
	}

	@Override
	protected void saveValueInto(FormValuesMap map) {
		// A nested section stores its fields as a sub-map under its key. For the root,
		// saveSectionValue returns the map without wrapping it.
		map.put(generateKey(), saveSectionValue());
	}

	public FormValuesMap saveSectionValue(){
		FormValuesMap formValues = new FormValuesMap();
		for(FormItem field : fields){
			field.saveValueInto(formValues);
		}
		return formValues;
	}
	
	public void loadSectionValues(FormValuesMap values){
		loadValueFrom(values);
	}
	
	/* Generates a key to use in the values map. If a section is the RootItem it is 
	 * used to extract non-"container" values and therefore has no key
	 */
	private String generateKey(){
		String key = null;
		
		// Key is null for root itme
		if(this != getRootItem()){
			// For example, json_key "row" and id "1" give "row1". With neither set, the key is "".
			// The id keeps repeated rows with the same json_key apart.
			key = "";
			
			if(null != getJsonKey()){
				key += getJsonKey(); 
			}
			
			// The id is appended as well, because the keys may often be the same,
			// such as for row items.
			if(null != getId()){
				key += getId();
			}
		}
		return key;
	}
	
	@Override
	public boolean validate() {
		boolean isValid = true;
		for(FormItem field : fields){
			// Disabled fields are skipped. Every enabled field is checked, rather than stopping at
			// the first failure, so each one gets its validation state updated.
			if(true == field.isEnabled()){
				if(false == field.isValid()){
					isValid = false;
				}
			}
		}
		return isValid;
	}
}
