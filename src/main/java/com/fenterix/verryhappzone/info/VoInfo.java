package com.fenterix.verryhappzone.info;

import java.util.Objects;

/**
 * A saved delivery address; Gson keeps a list of them as JSON under "links". Two are equal when
 * all four fields are.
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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VoInfo)) {
			return false;
		}
		VoInfo other = (VoInfo) o;
		return Objects.equals(contact, other.contact) && Objects.equals(phone, other.phone)
				&& Objects.equals(address, other.address) && Objects.equals(youbian, other.youbian);
	}

	@Override
	public int hashCode() {
		return Objects.hash(contact, phone, address, youbian);
	}
}
