package com.velnotor.naming.model;

import java.io.Serializable;

/**
 * A person's name fields plus an attached NamingResult. The result is serialized with the profile,
 * so it must stay Serializable.
 */
public class Profile extends Model implements Serializable {

	private String surname;
	private String given;
	private String nickname;
	private String remark;

	private NamingResult result;

	public Profile() {}

	public void setGiven(String inString) {
		this.given = inString;
	}

	public String getGiven() {
		return given;
	}

	public void setResult(NamingResult inNamingResult) {
		this.result = inNamingResult;
	}

	public NamingResult getResult() {
		return result;
	}

	public void setNickname(String inString) {
		this.nickname = inString;
	}

	public String getNickname() {
		return nickname;
	}

	public void setRemark(String inString) {
		this.remark = inString;
	}

	public String getRemark() {
		return remark;
	}

	public void setSurname(String inString) {
		this.surname = inString;
	}

	public String getSurname() {
		return surname;
	}

}
