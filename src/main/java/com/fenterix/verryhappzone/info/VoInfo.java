package com.fenterix.verryhappzone.info;

/**
 * A saved delivery address; Gson keeps a list of them as JSON under "links".
 */
public class VoInfo {
	private String contact;
	private String phone;
	private String address;
	private String youbian;

	public VoInfo(String contact, String phone, String address, String youbian) {
		this.contact = contact;
		this.phone = phone;
		this.address = address;
		this.youbian = youbian;
	}

	public String getContact() {
		return contact;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getYoubian() {
		return youbian;
	}
}
