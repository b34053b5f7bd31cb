/*
 * Holds one saved payment card as plain strings, including the expiry month and year and the
 * default flag. The constructor sets the values and the individual setters can change them without
 * any checks.
 */
package com.meldaro.beanclass;

public class Cards 
{
	String brand,exp_year,exp_month,last4,card_id,customer_id,isDefault,country;
	
	/**
	 * Parameters run brand, exp_year, exp_month, last4, card_id, customer_id, isDefault, country,
	 * with the year before the month. Every parameter is a string, so swapped arguments compile
	 * silently.
	 */
	public Cards(String brand, String exp_year, String exp_month, String last4,
			String card_id, String customer_id, String isDefault,
			String country) {
		super();
		this.brand = brand;
		this.exp_year = exp_year;
		this.exp_month = exp_month;
		this.last4 = last4;
		this.card_id = card_id;
		this.customer_id = customer_id;
		this.isDefault = isDefault;
		this.country = country;
	}
	public void setBrand(String brand) {
		this.brand = brand;
	}
	public void setCard_id(String card_id) {
		this.card_id = card_id;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
	public void setExp_month(String exp_month) {
		this.exp_month = exp_month;
	}
	public void setExp_year(String exp_year) {
		this.exp_year = exp_year;
	}
	public void setLast4(String last4) {
		this.last4 = last4;
	}
	
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
	public String getBrand() {
		return brand;
	}
	public String getCard_id() {
		return card_id;
	}
	public String getCountry() {
		return country;
	}
	public String getCustomer_id() {
		return customer_id;
	}
	public String getExp_month() {
		return exp_month;
	}
	public String getExp_year() {
		return exp_year;
	}
	public String getLast4() {
		return last4;
	}
	public String getIsDefault() {
		return isDefault;
	}
}
