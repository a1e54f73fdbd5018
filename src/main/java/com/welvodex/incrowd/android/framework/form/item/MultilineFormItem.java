/*
 * Multiline text field mapped from the "multiline" type, with all text field behavior inherited.
 */
package com.welvodex.incrowd.android.framework.form.item;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class MultilineFormItem extends TextFormItem{
}
