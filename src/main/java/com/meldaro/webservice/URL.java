/*
 * Builds each web-service endpoint address once, when the enum class initializes, by joining a
 * configurable base address with a fixed path. Each constant keeps its finished string, which
 * callers read through getUrl, and nothing reassigns it afterwards, so changing the system
 * property after initialization has no effect.
 */
package com.meldaro.webservice;

public enum URL {

    /**
     * Read from the meldaro.baseurl system property, with a built-in default; the paths below
     * start without a slash, so this value needs its own trailing one.
     */
    BASEURL(System.getProperty("meldaro.baseurl", "https://shop.example/api/")),
    /**
     * BASEURL must stay first: constants are built in declaration order, and each of these reads
     * its string during construction.
     */
    LOGIN(BASEURL.getUrl() + "web/index.php/v1/login"),
    SIGN_UP(BASEURL.getUrl() + "web/index.php/v1/user"),
    /**
     * Same string as SIGN_UP and UPDATEACCOUNT; likewise DELETEADDRESS matches ADDADDRESS and
     * CHECKOUT matches ORDERINFORMATION, so these constants cannot be told apart by address alone.
     */
    GETUSER(BASEURL.getUrl() + "web/index.php/v1/user"),
    ADDADDRESS(BASEURL.getUrl() + "web/index.php/v1/address"),
    UPDATEACCOUNT(BASEURL.getUrl() + "web/index.php/v1/user"),
    STORES(BASEURL.getUrl() + "web/index.php/v1/store"),
    PRODUCT_LIST(BASEURL.getUrl() + "web/index.php/v1/store/get-product-list"),
    FILTER_PRODUCT_LIST(BASEURL.getUrl() + "web/index.php/v1/store/filter-products"),
    FILTER_SUBCATEGORY_LIST(BASEURL.getUrl() + "web/index.php/v1/store/filter-sub-category"),
    RECENT_PRODUCT_LIST(BASEURL.getUrl() + "web/index.php/v1/order/recent-order-products"),
    SUB_PRODUCT_LIST(BASEURL.getUrl() + "web/index.php/v1/store/get-sub-category"),
    SUBCATEGORY_PRODUCT_LIST(BASEURL.getUrl() + "web/index.php/v1/store/get-sub-category-products"),
    /**
     * Unlike the other paths, this one ends in a slash.
     */
    CATEGORY_PRODUCT_LIST(BASEURL.getUrl() + "web/index.php/v1/store/getproductsbycategory/"),
    DELETEADDRESS(BASEURL.getUrl() + "web/index.php/v1/address"),
    UPDATE_PASSWORDS(BASEURL.getUrl() + "web/index.php/v1/account/change-password"),
    LOGOUT(BASEURL.getUrl() + "web/index.php/v1/account/logout"),
    MARKCARDDEFAULT(BASEURL.getUrl() + "web/index.php/v1/user/make-card-default"),
    FACEBOOKLOGIN(BASEURL.getUrl() + "web/index.php/v1/login/login-with-facebook"),
    VERIFICATIONCODES(BASEURL.getUrl() + "web/index.php/v1/account/reset-password"),
    GPLUS(BASEURL.getUrl() + "web/index.php/v1/login/login-with-gplus"),
    ORDERLISTS(BASEURL.getUrl() + "web/index.php/v1/order/get-order-list"),
    FORGOTPASSWORD(BASEURL.getUrl() + "web/index.php/v1/account/reset-password-request"),
    ORDERINFORMATION(BASEURL.getUrl() + "web/index.php/v1/order"),
    ADDCARD(BASEURL.getUrl() + "web/index.php/v1/user/add-card"),
    GETCARDS(BASEURL.getUrl() + "web/index.php/v1/user/get-cards"),
    DELETECARDS(BASEURL.getUrl() + "web/index.php/v1/user/delete-card"),
    CHECKEMAIL(BASEURL.getUrl() + "web/index.php/v1/account/check-user-type-by-mail"),
    DELIVERY_CHARGES(BASEURL.getUrl() + "web/index.php/v1/store/get-delivery-charges"),
    CHECKOUT(BASEURL.getUrl() + "web/index.php/v1/order"),
    GETPRODUCTBYKEYWORD(BASEURL.getUrl() + "web/index.php/v1/product/get-category-products-by-keyword"),
    GETLISTBYKEYWORDS(BASEURL.getUrl() + "web/index.php/v1/product/search-category-products-by-keyword"),
    GETADDRESS(BASEURL.getUrl() + "web/index.php/v1/user/get-user-address-list");








    private String callingURL;

    URL(String url)
    {
        callingURL = url;
    }
    public String getUrl()
    {
        return callingURL;
    }
}
