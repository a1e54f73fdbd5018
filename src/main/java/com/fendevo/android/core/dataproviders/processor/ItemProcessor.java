package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.ItemApiResponses;

import java.util.List;

/**
 * Processor of batches with items
 */
public interface ItemProcessor<JsonType extends ItemApiResponses.ItemJson> extends DataProcessor {

    /**
     * Process a batch of items
     * @param menuId The ID of the menu
     * @param beforeId The ID of the item which is the lower limit of this batch
     * @param jsonItems The list of JSON objects to be processed into model classes
     * @param moreAvailable Are there more items available after this batch?
     */
    void processItems(Integer menuId, Integer beforeId, List<JsonType> jsonItems, boolean moreAvailable);

    /**
     * Process a collection of flags
     * @param menuId The ID of the menu
     * @param jsonFlags The flags to process
     */
    void processItemFlags(Integer menuId, List<ItemApiResponses.ItemFlagsJson> jsonFlags);

    /**
     * Process changes to a specific item's feedback count
     * @param itemId The ID of the item
     * @param feedbackCount The new feedback count
     */
    void processItemFeedbackCount(Integer itemId, Integer feedbackCount);

}
