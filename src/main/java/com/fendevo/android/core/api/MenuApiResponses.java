/*
 * Jackson models for the menu list endpoint. MenusGetResponse holds the parsed "menu-collection".
 * Each MenuJson carries one menu's fields and writes them into a stored Menu through updateModel,
 * which first turns the nested thumbnail into a URI string.
 */
package com.fendevo.android.core.api;

import com.welvodex.incrowd.android.framework.database.model.Thumbnail;
import com.welvodex.incrowd.android.framework.services.api.JsonObjects;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fendevo.android.core.model.Menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuApiResponses {

    public static class MenusGetResponse extends JsonObjects.ApiBaseResponse {

        @JsonProperty("menu-collection")
        private List<MenuJson> menus = null;

        public ArrayList<MenuJson> getMenus() {
            // Without the "menu-collection" key it returns null, which the processor takes as
            // nothing received, so no stored menu is deleted.
            return menus == null ? null : new ArrayList<MenuJson>(menus);
        }
    }

    /**
     * Unknown keys are ignored, and any missing key leaves its field null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MenuJson extends JsonObjects.JsonBase implements Serializable {

        private static final long serialVersionUID = 9175810214825186955L;

        @JsonProperty("id")
        public Integer id = null;

        @JsonProperty("modified")
        public Date modified = null;

        @JsonProperty("created")
        public Date created = null;

        @JsonProperty("last_reset")
        public Date lastReset = null;

        @JsonProperty("description")
        public String description = null;

        @JsonProperty("display_name")
        public String display_name = null;

        @JsonProperty("display_name_long")
        public String display_name_long = null;

        @JsonProperty("hidden")
        public Boolean hidden = null;

        @JsonProperty("type")
        public String type = null;

        @JsonProperty("layout")
        public String layout = null;

        @JsonProperty("parent_id")
        public Integer parent_id = null;

        @JsonProperty("string_identifier")
        public String string_identifier = null;

        @JsonProperty("weight")
        public Integer weight = null;

        @JsonProperty("thumbnail")
        public JsonObjects.JsonThumbnail thumbnail = null;

        @JsonProperty("group_by")
        public String group_by = null;

        public void updateModel(Menu model) {
            // When the JSON has no thumbnail, uri stays null and null is passed to update.
            String uri = null;
            if (null != thumbnail) {
                // A framework Thumbnail is built only to generate the URI. Its originalFilename is
                // taken from the JSON "filename" field.
                Thumbnail thumb = new Thumbnail();
                thumb.hash = thumbnail.hash;
                thumb.mimeType = thumbnail.mimeType;
                thumb.originalFilename = thumbnail.filename;
                uri = thumb.generateUri();
            }

            // The argument order must match Menu.update. thumbnail is replaced here by the
            // generated uri, which is passed last.
            model.update(id, modified, created, lastReset, description, display_name, display_name_long, hidden, type, layout, parent_id, string_identifier, weight, group_by, uri);
        }
    }
}
