/*
 * Holds one order's summary, with all seven values kept as strings, including the total, the
 * product count and the creation time. The values are exposed through plain setters and getters.
 */
package com.meldaro.beanclass;

public class OrderLists 
{
	 
	String total,store_name,product_count,order_status,order_id,customer_name,created_at;

	/**
	 * The parameter order differs from the field declaration: order_id, customer_name, total,
	 * store_name, order_status, product_count, created_at. All are strings, so a swapped argument
	 * compiles without warning.
	 */
	public OrderLists(String order_id, String customer_name, String total,
			String store_name, String order_status, String product_count,
			String created_at) {
		super();
		this.order_id = order_id;
		this.customer_name = customer_name;
		this.total = total;
		this.store_name = store_name;
		this.order_status = order_status;
		this.product_count = product_count;
		this.created_at = created_at;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setStore_name(String store_name) {
		this.store_name = store_name;
	}

	public void setProduct_count(String product_count) {
		this.product_count = product_count;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getTotal() {
		return total;
	}

	public String getStore_name() {
		return store_name;
	}

	public String getProduct_count() {
		return product_count;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public String getCreated_at() {
		return created_at;
	}
}
