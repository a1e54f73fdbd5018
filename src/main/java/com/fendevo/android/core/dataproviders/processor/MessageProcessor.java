/*
 * Item-processing contract specialized to message JSON; adds no members.
 */
package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.MessageApiResponses;

public interface MessageProcessor extends ItemProcessor<MessageApiResponses.MessageJson> {

}
