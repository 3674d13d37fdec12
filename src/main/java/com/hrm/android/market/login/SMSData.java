/*
 * Mutable holder pairing a phone number with a message body, both null until set.
 */
package com.hrm.android.market.login;

public class SMSData {

	private String number;
	private String body;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

}
