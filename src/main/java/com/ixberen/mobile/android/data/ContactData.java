/*
 * Holds one contact's id, name, email and cellphone in public fields with matching getters and
 * setters, storing whatever value is given, null included; person has a setter but no getter, so
 * callers read that field directly.
 */
package com.ixberen.mobile.android.data;

import com.ixberen.client.api.Person;

/**
 * A contact to share with: one of the phone's contacts, or a person of the account on the server
 * (person is then set).
 */
public class ContactData {
	public long id;
	public String name;
	public String email;
	public String cellphone;
	public Person person;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
}
