package com.velnotor.naming.model;

import java.text.DecimalFormat;

public class UserInfo extends Model {

	private String uid;
	private String nickname;
	private String gender;
	private String birthday;
	private String job;
	private String email;
	private String province;
	private String city;
	/**
	 * Stored in hundredths; defaults to 0.
	 */
	private int amount;
	private boolean enabled;

	public UserInfo() {}

	public void setEnabled(boolean inBoolean) {
		this.enabled = inBoolean;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setAmount(int inInt) {
		this.amount =  inInt;
	}
	/**
	 * 1999 formats as "￥19.99"; an unset amount shows "￥0.00".
	 */
	public String getFormattedAmount() {
		DecimalFormat df = new DecimalFormat( "#0.00" );
		return "￥" + df.format(amount / 100.0);
	}

	public void setUid(String inString) {
		this.uid = inString;
	}

	public String getUid() {
		return uid;
	}

	public void setNickname(String inString) {
		this.nickname = inString;
	}

	public String getNickname() {
		return nickname;
	}

	public void setGender(String inString) {
		this.gender = inString;
	}
	/**
	 * Maps code "1" to 男 and "2" to 女. Null becomes an empty string. Any other value is returned
	 * unchanged.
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

	public void setBirthday(String inString) {
		this.birthday = inString;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setJob(String inString) {
		this.job = inString;
	}

	public String getJob() {
		return job;
	}

	public void setEmail(String inString) {
		this.email = inString;
	}

	public String getEmail() {
		return email;
	}

	public void setProvince(String inString) {
		this.province = inString;
	}

	public String getProvince() {
		return province;
	}

	public void setCity(String inString) {
		this.city = inString;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Score, age and rank are accepted but not stored.
	 */
	public void setScore(int inInt) {}

	public void setAge(int inInt) {}

	public void setRank(int inInt) {}
}
