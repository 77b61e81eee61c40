package com.ixtarel.sdk.entities;

/**
 * The device's external IP and the postal-code pattern of its country.
 */
public class ExternalIpResponse {
	private String ip;
	private String zip_re;

	public String getIp() {
		return ip;
	}

	/**
	 * The pattern is returned as a string and is not compiled here.
	 */
	public String getZipRe() {
		return zip_re;
	}
}
