/*
 * Process-wide holder for one product list, kept in the single enum constant; getData returns the
 * exact reference last stored by setData.
 */
package com.meldaro.webservice;

import com.meldaro.beanclass.MainProductList;

import java.util.ArrayList;

public enum DataHolder {
    INSTANCE;

    private ArrayList<MainProductList> mObjectList;

    /**
     * False until a non-null list is stored; storing null makes it false again.
     */
    public static boolean hasData() {
        return INSTANCE.mObjectList != null;
    }

    public static void setData(ArrayList<MainProductList> list) {
        INSTANCE.mObjectList = list;
    }

    public static ArrayList<MainProductList> getData() {
        return INSTANCE.mObjectList;
    }
}
