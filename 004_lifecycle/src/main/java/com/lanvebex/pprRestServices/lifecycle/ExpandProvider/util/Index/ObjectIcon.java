/*
 * Holds one icon entry from the parser's results: its icon and 2D thumbnail strings, each turned
 * into an empty string when absent, and the document ids that share them.
 */
package com.lanvebex.pprRestServices.lifecycle.ExpandProvider.util.Index;

import jakarta.json.JsonString;

import java.util.ArrayList;
import java.util.List;

class ObjectIcon {
    public ObjectIcon(JsonString icon, JsonString thumbnail)
    {
        this.icon = icon != null ? icon.getString() : null;
        if (this.icon == null)
            this.icon = "";
        this.thumbnail = thumbnail != null ? thumbnail.getString() : null;
        if (this.thumbnail == null)
            this.thumbnail = "";
    }

    String icon = "";
    String thumbnail = "";

    List<String>docIDs = new ArrayList<String>();
}
