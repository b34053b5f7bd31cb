/*
 * Models a top-level category with its image, id, name and two status strings, plus the list of
 * ChildProductList items under it, and makes the whole tree Parcelable. The child list is written
 * with writeList and read with readArrayList, so each child goes through its own parcel code. The
 * five strings come first and the list last, in both directions.
 */
package com.meldaro.beanclass;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MainProductList implements Parcelable {

    String main_category_image = "";
    String main_category_id = "";
    String main_name = "";
    String main_isAssigned = "";
    String main_isDisabled = "";
    /**
     * Holds the children by reference. The getter returns this same list object and the setter
     * replaces it outright.
     */
    ArrayList<ChildProductList> child_product_array;

    public static final Parcelable.Creator<MainProductList> CREATOR
            = new Parcelable.Creator<MainProductList>() {

        @Override
        public MainProductList createFromParcel(Parcel parcel) {
            return new MainProductList(parcel);
        }

        @Override
        public MainProductList[] newArray(int size) {
            return new MainProductList[size];
        }
    };

    /**
     * The list passed in is stored directly, so later changes the caller makes to it show up in
     * this object.
     */
    public MainProductList(String main_category_image, String main_category_id, String main_name,
                           String main_isAssigned,String main_isDisabled, ArrayList<ChildProductList> child_product_array) {
        super();
        this.main_category_image = main_category_image;
        this.main_category_id = main_category_id;
        this.main_name = main_name;
        this.main_isAssigned = main_isAssigned;
        this.main_isDisabled = main_isDisabled;
        this.child_product_array = child_product_array;
    }

    public String getMain_isAssigned() {
        return main_isAssigned;
    }

    public void setMain_isAssigned(String main_isAssigned) {
        this.main_isAssigned = main_isAssigned;
    }

    public String getMain_isDisabled() {
        return main_isDisabled;
    }

    public void setMain_isDisabled(String main_isDisabled) {
        this.main_isDisabled = main_isDisabled;
    }


    /**
     * Reads the five strings in the order writeToParcel wrote them, then reads the list last.
     */
    public MainProductList(Parcel in) {
        main_category_image = in.readString();
        main_category_id = in.readString();
        main_name = in.readString();
        main_isAssigned = in.readString();
        main_isDisabled = in.readString();
        // With the ChildProductList class loader, the parcel can find that class's CREATOR and
        // rebuild each element. A list written as null reads back as null.
        child_product_array = in.readArrayList(ChildProductList.class.getClassLoader());

    }

    public String getMain_category_image() {
        return main_category_image;
    }

    public void setMain_category_image(String main_category_image) {
        this.main_category_image = main_category_image;
    }

    public String getMain_category_id() {
        return main_category_id;
    }

    public void setMain_category_id(String main_category_id) {
        this.main_category_id = main_category_id;
    }

    public String getMain_name() {
        return main_name;
    }

    public void setMain_name(String main_name) {
        this.main_name = main_name;
    }

    public ArrayList<ChildProductList> getChild_product_array() {
        return child_product_array;
    }

    public void setChild_product_array(ArrayList<ChildProductList> child_product_array) {
        this.child_product_array = child_product_array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(main_category_image);
        parcel.writeString(main_category_id);
        parcel.writeString(main_name);
        parcel.writeString(main_isAssigned);
        parcel.writeString(main_isDisabled);
        // Each element is written with its type information, which readArrayList uses together
        // with the class loader above to rebuild each ChildProductList.
        parcel.writeList(child_product_array);

    }

}
