/*
 * An immutable record of one mod from the config: its index, title, description, image URL,
 * download URL and content type.
 */
package com.velderia.mod.utility;

public class ModModel {
    /**
     * Kept as given; the tests set it equal to the mod's position in the list.
     */
    private final int index;
    private final String title;
    private final String description;
    private final String image;
    private final String mod_url;
    /**
     * The tests use the values "Free", "Premium" and "lock", and screens label and gate mods
     * differently for each.
     */
    private final String content_type;

    public ModModel(int index, String title, String description, String image, String mod_url, String content_type) {
        this.index = index;
        this.title = title;
        this.description = description;
        this.image = image;
        this.mod_url = mod_url;
        this.content_type = content_type;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getMod_url() {
        return mod_url;
    }

    public String getContent_type() {
        return content_type;
    }
}
