/*
 * Plain value holder for a delivery address, filled once through the constructor and only read
 * afterwards. There are no setters or checks, so any field may be null.
 */
package com.meldaro.beanclass;

/**
 * One delivery address of the user. The address picked for checkout is stored with Gson under
 * the preference "address_detail", so the field names are its JSON keys.
 */
public class Address {

    /**
     * Gson uses these field names as they stand, so renaming one changes the stored JSON and stops
     * addresses saved earlier from reading back that field.
     */
    String address_type, name, address_1, address_2, phone_no, landmark, city, postcode, address_id;

    /**
     * All arguments are positional strings, so a swapped pair such as address_1 and address_2
     * still compiles without complaint.
     */
    public Address(String address_type, String name, String address_1, String address_2, String phone_no,
                   String landmark, String city, String postcode, String address_id) {
        this.address_type = address_type;
        this.name = name;
        this.address_1 = address_1;
        this.address_2 = address_2;
        this.phone_no = phone_no;
        this.landmark = landmark;
        this.city = city;
        this.postcode = postcode;
        this.address_id = address_id;
    }

    public String getAddress_type() {
        return address_type;
    }

    public String getName() {
        return name;
    }

    public String getAddress_1() {
        return address_1;
    }

    public String getAddress_2() {
        return address_2;
    }

    public String getPhone_no() {
        return phone_no;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getAddress_id() {
        return address_id;
    }
}
