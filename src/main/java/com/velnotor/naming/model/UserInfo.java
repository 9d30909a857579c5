/*
 * Order record for a user: order number, creation and expiry times, gender code, goods
 * description, family name, solar and 农历 birth dates, an amount in hundredths and an expired flag.
 * Getters return the stored values, except for two that derive display text. setScore, setAge and
 * setRank accept values and discard them.
 */
package com.velnotor.naming.model;

import java.text.DecimalFormat;

public class UserInfo extends Model {

	private String orderNo;
	private String createTime;
	private String gender;
	private String goodsDesc;
	private String familyName;
	private String expireTime;
	private String bornDate;
	private String bornDateNongli;
	/**
	 * Stored in hundredths and 0 if never set.
	 */
	private int amount;
	private boolean expired;

	public UserInfo() {}

	public void setExpired(boolean inBoolean) {
		this.expired = inBoolean;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setAmount(int inInt) {
		this.amount =  inInt;
	}
	/**
	 * Dividing by 100.0 gives a double, e.g. 1999 becomes "￥19.99" and the default 0 becomes
	 * "￥0.00".
	 */
	public String getFormattedAmount() {
		DecimalFormat df = new DecimalFormat( "#0.00" );
		return "￥" + df.format(amount / 100.0);
	}

	public void setOrderNo(String inString) {
		this.orderNo = inString;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setCreateTime(String inString) {
		this.createTime = inString;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setGender(String inString) {
		this.gender = inString;
	}
	/**
	 * Maps "1" to 男 and "2" to 女, and null to an empty string. Any other code is returned
	 * unchanged, e.g. "0" yields "0".
	 */
	public String getGenderText() {
		if (gender == null)
			return "";

		if ("1".equals(gender)) {
			return "男";
		}
		if ("2".equals(gender)) {
			return "女";
		}

		return gender;
	}

	public void setGoodsDesc(String inString) {
		this.goodsDesc = inString;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setFamilyName(String inString) {
		this.familyName = inString;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setExpireTime(String inString) {
		this.expireTime = inString;
	}

	public String getExpireTime() {
		return expireTime;
	}

	public void setBornDate(String inString) {
		this.bornDate = inString;
	}

	public String getBornDate() {
		return bornDate;
	}

	public void setBornDateNongli(String inString) {
		this.bornDateNongli = inString;
	}

	public String getBornDateNongli() {
		return bornDateNongli;
	}

	public void setScore(int inInt) {}

	public void setAge(int inInt) {}

	public void setRank(int inInt) {}
}
