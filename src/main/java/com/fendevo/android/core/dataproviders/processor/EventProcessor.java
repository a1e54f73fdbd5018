package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.EventApiResponses;

/**
 * Processor of (batches) of events
 */
public interface EventProcessor extends ItemProcessor<EventApiResponses.EventJson> {
}
