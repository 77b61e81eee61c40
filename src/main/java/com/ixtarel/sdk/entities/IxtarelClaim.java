/*
 * Serializable bean describing one claim: its id, the offers it concerns, the ip and country, and
 * five long timestamps. Fields are set through setters after the no-argument constructor, or all
 * at once through the nine-argument constructor. ClaimsAdapter reads only the first element of
 * offer and turns sent_date into a displayed date.
 */
package com.ixtarel.sdk.entities;

import java.io.Serializable;
import java.util.Arrays;

public class IxtarelClaim implements Serializable {
	private String id;
	/**
	 * ClaimsAdapter reads only index 0, so an empty array makes that row's bind fail and log an
	 * error.
	 */
	private IxtarelOffer[] offer;
	private String ip;
	private String country;
	/**
	 * Long fields default to 0 when never set; ClaimsAdapter would show a sent_date of 0 as
	 * 1970-01-01 00:00 in UTC.
	 */
	private long date;
	private long pending_date;
	private long sending_date;
	/**
	 * ClaimsAdapter passes this value to new Date, so it is read as milliseconds since the epoch.
	 */
	private long sent_date;
	private long postback_after;

	public IxtarelClaim() {
	}

	public String getCountry() {
		return country;
	}

	public long getDate() {
		return date;
	}

	public String getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public IxtarelOffer[] getOffer() {
		return offer;
	}

	public long getPending_date() {
		return pending_date;
	}

	public long getPostback_after() {
		return postback_after;
	}

	public long getSending_date() {
		return sending_date;
	}

	public long getSent_date() {
		return sent_date;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setOffer(IxtarelOffer[] offer) {
		this.offer = offer;
	}

	public void setPending_date(long pending_date) {
		this.pending_date = pending_date;
	}

	public void setPostback_after(long postback_after) {
		this.postback_after = postback_after;
	}

	public void setSending_date(long sending_date) {
		this.sending_date = sending_date;
	}

	public void setSent_date(long sent_date) {
		this.sent_date = sent_date;
	}

	@Override
	public String toString() {
		return "IxtarelClaim{" +
				"id='" + id + '\'' +
				", offer=" + Arrays.toString(offer) +
				", ip='" + ip + '\'' +
				", country='" + country + '\'' +
				", date=" + date +
				", pending_date=" + pending_date +
				", sending_date=" + sending_date +
				", sent_date=" + sent_date +
				", postback_after=" + postback_after +
				'}';
	}

	/**
	 * Arguments follow the field order, and the four date longs plus postback_after share one
	 * type, so two of them swapped still compiles.
	 */
	public IxtarelClaim(String id, IxtarelOffer[] offer, String ip, String country, long date, long pending_date, long sending_date, long sent_date, long postback_after) {
		this.id = id;
		this.offer = offer;
		this.ip = ip;
		this.country = country;
		this.date = date;
		this.pending_date = pending_date;
		this.sending_date = sending_date;
		this.sent_date = sent_date;
		this.postback_after = postback_after;
	}
}
