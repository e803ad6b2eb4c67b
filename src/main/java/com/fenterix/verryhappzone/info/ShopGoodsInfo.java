/*
 * Carries one goods item's fields as callers set them: salenum is an int and every other field is
 * a String. It is Serializable, so it can be put into an Intent or Bundle as an extra. DBManger
 * stores id_goods, name, logo, price and salenum in cart rows and sets ischeck to "1" when it
 * reads them back.
 */
package com.fenterix.verryhappzone.info;

import java.io.Serializable;

/**
 * One goods item: a waterfall cell, a detail page, a cart row or an order line.
 */
public class ShopGoodsInfo implements Serializable {
	/**
	 * A fixed version, so deserialization does not reject a copy because of a computed version
	 * mismatch.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The primary key of DBManger's cart table, where adding an id that is already stored fails.
	 */
	private String id_goods;
	private String logo;
	private String name;
	/**
	 * width and height are kept as text, not as numbers.
	 */
	private String width;
	private String height;
	private String price;
	private String raw_price;
	/** "1" checked in the cart, "0" not. */
	private String ischeck;
	private String total;
	private String id_brand;
	/**
	 * Defaults to 0 until it is set; in the cart table, DBManger's updateSaleNum rewrites it.
	 */
	private int salenum;

	public String getId_goods() {
		return id_goods;
	}

	public void setId_goods(String id_goods) {
		this.id_goods = id_goods;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRaw_price() {
		return raw_price;
	}

	public void setRaw_price(String raw_price) {
		this.raw_price = raw_price;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getId_brand() {
		return id_brand;
	}

	public void setId_brand(String id_brand) {
		this.id_brand = id_brand;
	}

	public int getSalenum() {
		return salenum;
	}

	public void setSalenum(int salenum) {
		this.salenum = salenum;
	}
}
