package com.ixtarel.sdk.entities;

/**
 * One survey of a provider. score and count are not sent by the server; the SDK sets them.
 */
public class IxtarelSurvey {
	private double virtual_currency_value;
	private String virtual_currency;
	private int loi;
	private String offer_url;
	/**
	 * score and count are set on the client through their setters. Both stay 0 until then.
	 */
	private int score;
	private int count;

	public double getVirtual_currency_value() {
		return virtual_currency_value;
	}

	public String getVirtual_currency() {
		return virtual_currency;
	}

	public int getLoi() {
		return loi;
	}

	public String getOffer_url() {
		return offer_url;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
