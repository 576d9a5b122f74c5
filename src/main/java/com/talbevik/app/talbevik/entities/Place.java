package com.talbevik.app.talbevik.entities;

/**
 * One place suggestion. description is the full comma separated text, e.g.
 * "Main St 1, Springfield, USA"; the row shows its first part as the title and the rest below.
 */
public class Place {
    public String description;

    // Text before the first comma, or the whole description if there is no comma.
    public String trimTitle() {
        if (description == null) {
            return "";
        }
        int comma = description.indexOf(',');
        return (comma < 0 ? description : description.substring(0, comma)).trim();
    }

    // Text after the first comma, or "" if there is none.
    public String trimAddress() {
        if (description == null) {
            return "";
        }
        int comma = description.indexOf(',');
        return comma < 0 ? "" : description.substring(comma + 1).trim();
    }
}
