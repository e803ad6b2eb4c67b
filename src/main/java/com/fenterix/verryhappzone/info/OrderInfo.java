/*
 * Holds one order's id, code, creation time, state and state text, all as Strings that are set and
 * read without any checks.
 */
package com.fenterix.verryhappzone.info;

/**
 * One order in the order list.
 */
public class OrderInfo {
	private String orderid;
	private String ordercode;
	/**
	 * Kept as a String; it is never parsed.
	 */
	private String createtime;
	private String orderstate;
	private String orderstatetext;

	/**
	 * Setting_OrderDetailActivity sends this value as the id_order extra when an order is tapped.
	 */
	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrdercode() {
		return ordercode;
	}

	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public String getOrderstatetext() {
		return orderstatetext;
	}

	public void setOrderstatetext(String orderstatetext) {
		this.orderstatetext = orderstatetext;
	}
}
