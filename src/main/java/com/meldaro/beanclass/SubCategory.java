/*
 * Read-only holder for one sub-category's id, name and image address, all set once by the
 * constructor.
 */
package com.meldaro.beanclass;

/**
 * One sub-category of a store category, as listed by the sub-category call.
 */
public class SubCategory {

    String sub_category_id, name, image;

    /**
     * Every value is kept as given, null included; nothing is parsed or checked.
     */
    public SubCategory(String sub_category_id, String name, String image) {
        this.sub_category_id = sub_category_id;
        this.name = name;
        this.image = image;
    }

    public String getSub_category_id() {
        return sub_category_id;
    }

    public String getName() {
        return name;
    }

    /**
     * The image address, for the image loader.
     */
    public String getImage() {
        return image;
    }
}
