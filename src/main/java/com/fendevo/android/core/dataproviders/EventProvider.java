/*
 * Supplies Event items through the generic ItemProvider contract and adds no methods.
 */
package com.fendevo.android.core.dataproviders;

import com.fendevo.android.core.model.Event;

public interface EventProvider extends ItemProvider<Event> {
}
