/*
 * Holds one store's id, name, distance and image, plus an extra string named postajsonarray. The
 * single constructor sets all of them, and getters and setters expose each one.
 */
package com.meldaro.beanclass;

public class StoreList {
    /**
     * These empty-string defaults are always replaced, because the only constructor assigns every
     * field, possibly with null.
     */
    String store_id = "";
    String name = "";
    String distance = "";
    String store_image;

    public StoreList(String store_id, String name, String distance, String store_image, String postajsonarray) {
        super();
        this.store_id = store_id;
        this.name = name;
        this.distance = distance;
        this.store_image = store_image;
        this.postajsonarray = postajsonarray;
    }

    public String getPostajsonarray() {
        return postajsonarray;
    }

    public void setPostajsonarray(String postajsonarray) {
        this.postajsonarray = postajsonarray;
    }

    /**
     * Declared below its accessors, which Java allows; the field's position has no effect.
     */
    String postajsonarray;
    public String getStore_image() {
        return store_image;
    }

    public void setStore_image(String store_image) {
        this.store_image = store_image;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getName() {
        return name;
    }

    public String getDistance() {
        return distance;
    }
}
