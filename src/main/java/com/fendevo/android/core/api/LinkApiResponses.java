/*
 * Jackson models for the link endpoints: one link returned by a resolve call, a list of links, and
 * the fields of each link. LinkJson copies its parsed fields into a stored Link through
 * updateModel.
 */
package com.fendevo.android.core.api;

import com.welvodex.incrowd.android.framework.services.api.JsonObjects;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Link;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LinkApiResponses {

    public static class LinkResolveUrlResponse extends JsonObjects.ApiBaseResponse {

        @JsonProperty("link")
        private LinkJson link = null;

        public LinkJson getLink() {
            return this.link;
        }
    }

    public static class LinksGetResponse extends JsonObjects.ApiBaseResponse {

        @JsonProperty("link-collection")
        private List<LinkJson> links = null;

        /**
         * Without the "link-collection" key it returns null, which the processor takes as nothing
         * received.
         */
        public ArrayList<LinkJson> getLinks() {
            // Returns a copy, so a caller that changes the list does not alter the parsed
            // response.
            return links == null ? null : new ArrayList<>(links);
        }
    }

    /**
     * ignoreUnknown lets extra server fields parse without error. Any key missing from the JSON
     * leaves its field null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LinkJson extends JsonObjects.JsonBase implements Serializable {
        private static final long serialVersionUID = 3425455005051970697L;

        @JsonProperty("id")
        public Integer id = null;

        @JsonProperty("created")
        public Date created = null;

        @JsonProperty("modified")
        public Date modified = null;

        @JsonProperty("status")
        public Integer status = null;

        @JsonProperty("menu_id")
        public Integer menu_id = null;

        @JsonProperty("url")
        public String url = null;

        @JsonProperty("is_resolvable")
        public Boolean is_resolvable = null;

        @JsonProperty("title")
        public String title = null;

        @JsonProperty("weight")
        public Integer weight = null;

        @JsonProperty("target")
        public String target = null;

        /**
         * Every field is handed to updateLink in the order it takes, including null for any key
         * the JSON lacked.
         */
        public void updateModel(Link linkItem) {
            linkItem.updateLink(id, modified, created, menu_id, status, url, is_resolvable, title, weight, target);
        }
    }
}
