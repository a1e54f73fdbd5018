package com.fendevo.android.core.dataproviders.processor;

import com.fendevo.android.core.api.LinkApiResponses;

import java.util.List;

/**
 * Processor for links
 */
public interface LinkProcessor extends DataProcessor {

    /**
     * Process a collection of link JSON objects
     * @param menuId The ID of the menu to which the links belong
     * @param jsonLinks The links to process
     */
    void processLinks(Integer menuId, List<LinkApiResponses.LinkJson> jsonLinks);


}
