/*
 * Models one product inside a category, with price, unit, weight and cart state kept mostly as
 * strings, and lets Android pass it between components as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fifteen fields in the same order and with the same types,
 * because a Parcel is read back by position. The platform finds that constructor through the
 * CREATOR field. MainProductList carries lists of these objects.
 */
package com.meldaro.beanclass;

import android.os.Parcel;
import android.os.Parcelable;

public class ChildProductList implements Parcelable {

    String product_id = "";
    String child_category_id = "";
    String child_name = "";
    String description = "";
    String price = "";
    String image = "";
    String unit = "";
    String title = "";
    String weight = "";
    String child_isAssigned = "";
    String child_isDisabled = "";
    /**
     * Quantity is an int, while res_quantity beside it is a string. It is the only field written
     * to the parcel with writeInt.
     */
    int quantity = 0;
    /**
     * Cart membership defaults to the text "false" rather than a boolean, so it has to be compared
     * as a string.
     */
    String isAddedOnCart="false";
    String res_quantity="";
    /**
     * Parcelable needs this public static CREATOR, which the platform uses to rebuild single
     * objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<ChildProductList> CREATOR
            = new Parcelable.Creator<ChildProductList>() {

        @Override
        public ChildProductList createFromParcel(Parcel parcel) {
            return new ChildProductList(parcel);
        }

        @Override
        public ChildProductList[] newArray(int size) {
            return new ChildProductList[size];
        }
    };
    /**
     * Although it is declared after CREATOR, this field is written and read last in the parcel,
     * matching its place as the last constructor argument.
     */
    String sub_category_id = "";

    /**
     * Takes all fifteen values in field order, with sub_category_id last. No value is checked, so
     * nulls are stored as given.
     */
    public ChildProductList(String product_id, String child_category_id, String child_name, String description,
                            String price, String image, String unit, String title, String weight, String child_isAssigned,
                            String child_isDisabled, int quantity,String isAddedOnCart,String res_quantity,String sub_category_id) {
        super();
        this.product_id = product_id;
        this.child_category_id = child_category_id;
        this.child_name = child_name;
        this.description = description;
        this.price = price;
        this.image = image;
        this.unit = unit;
        this.title = title;
        this.weight = weight;
        this.child_isAssigned = child_isAssigned;
        this.child_isDisabled = child_isDisabled;
        this.quantity = quantity;
        this.isAddedOnCart=isAddedOnCart;
        this.res_quantity=res_quantity;
        this.sub_category_id=sub_category_id;
    }

    public String getSub_category_id() {
        return sub_category_id;
    }

    public void setSub_category_id(String sub_category_id) {
        this.sub_category_id = sub_category_id;
    }

    public String getRes_quantity() {
        return res_quantity;
    }

    public void setRes_quantity(String res_quantity) {
        this.res_quantity = res_quantity;
    }

    public String getChild_isAssigned() {
        return child_isAssigned;
    }

    public void setChild_isAssigned(String child_isAssigned) {
        this.child_isAssigned = child_isAssigned;
    }

    public String getChild_isDisabled() {
        return child_isDisabled;
    }

    public void setChild_isDisabled(String child_isDisabled) {
        this.child_isDisabled = child_isDisabled;
    }

    public String getIsAddedOnCart() {
        return isAddedOnCart;
    }

    public void setIsAddedOnCart(String isAddedOnCart) {
        this.isAddedOnCart = isAddedOnCart;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must go at the
     * same position in both methods, or every later field is read from the wrong slot.
     */
    public ChildProductList(Parcel in) {
        product_id = in.readString();
        child_category_id = in.readString();
        child_name = in.readString();
        description = in.readString();
        price = in.readString();
        image = in.readString();
        unit = in.readString();
        title = in.readString();
        weight = in.readString();
        child_isAssigned = in.readString();
        child_isDisabled = in.readString();
        // This readInt must line up with the writeInt in writeToParcel; reading a string here
        // would shift every field after it.
        quantity = in.readInt();
        isAddedOnCart = in.readString();
        res_quantity=in.readString();
        sub_category_id=in.readString();

    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getChild_category_id() {
        return child_category_id;
    }

    public void setChild_category_id(String child_category_id) {
        this.child_category_id = child_category_id;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags argument is ignored and every field is written. A null string is stored as
        // null and read back as null.
        parcel.writeString(product_id);
        parcel.writeString(child_category_id);
        parcel.writeString(child_name);
        parcel.writeString(description);
        parcel.writeString(price);
        parcel.writeString(image);
        parcel.writeString(unit);
        parcel.writeString(title);
        parcel.writeString(weight);
        parcel.writeString(child_isAssigned);
        parcel.writeString(child_isDisabled);
        parcel.writeInt(quantity);
        parcel.writeString(isAddedOnCart);
        parcel.writeString(res_quantity);
        parcel.writeString(sub_category_id);
    }
}
