/*
 * Plain holder for one row of the referral summary: the person's name, the relation label and the
 * amount text shown. The amount may be a currency string or a status phrase.
 */
package com.talrivio.consumer.refferal;

public class ReferralEntry {
	
	private String name;
	private String detail;
	private String amount;
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
}
