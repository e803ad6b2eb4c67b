package com.fenterix.verryhappzone.info;

import java.io.Serializable;

/**
 * A brand of the goods in one category, as RightActivity lists it.
 */
public class BrandInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id_brand;
	private String name;

	public BrandInfo() {
	}

	public BrandInfo(String id_brand, String name) {
		this.id_brand = id_brand;
		this.name = name;
	}

	public String getId_brand() {
		return id_brand;
	}

	public void setId_brand(String id_brand) {
		this.id_brand = id_brand;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
