/*
 * Holds a category's id, name and logo as Strings, each set and read through its own accessors
 * with no checks.
 */
package com.fenterix.verryhappzone.info;

/**
 * A goods category, top level or second level.
 */
public class CategoryInfo {
	private String id_category;
	private String name;
	private String logo;

	public String getId_category() {
		return id_category;
	}

	public void setId_category(String id_category) {
		this.id_category = id_category;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
