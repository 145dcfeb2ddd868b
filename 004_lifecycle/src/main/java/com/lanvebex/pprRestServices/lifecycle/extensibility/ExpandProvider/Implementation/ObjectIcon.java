/*
 * Holds one icon entry from an expand result: the icon and thumbnail text, which are never null
 * because missing values become empty strings, plus the document ids the entry applies to.
 */
package com.lanvebex.pprRestServices.lifecycle.extensibility.ExpandProvider.Implementation;

import java.util.ArrayList;
import java.util.List;

import javax.json.JsonString;

class ObjectIcon {
    public ObjectIcon(JsonString jsIcon, JsonString jsThumbnail_2d) {
        this.icon = jsIcon == null ? null : jsIcon.getString();
        if (this.icon == null) {
            this.icon = "";
        }
        this.thumbnail = jsThumbnail_2d == null ? null : jsThumbnail_2d.getString();
        if (this.thumbnail == null) {
            this.thumbnail = "";
        }
    }

    String icon = "";
    String thumbnail = "";
    /**
     * Filled by the parser after construction, with one id per string in the entry's did array.
     */
    List<String> docIDs = new ArrayList<String>();
}
