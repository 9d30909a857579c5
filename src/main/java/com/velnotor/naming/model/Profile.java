package com.velnotor.naming.model;

import java.io.Serializable;

/**
 * A person's 八字, 五行, 生肖 and 星座 texts plus an attached NamingResult. The result is
 * serialized with the profile, so it must stay Serializable.
 */
public class Profile extends Model implements Serializable {

	private String bazi;
	private String wuxing;
	private String shengxiao;
	private String xingzuo;

	private NamingResult result;

	public Profile() {}

	public void setWuxing(String inString) {
		this.wuxing = inString;
	}

	public String getWuxing() {
		return wuxing;
	}

	public void setResult(NamingResult inNamingResult) {
		this.result = inNamingResult;
	}

	public NamingResult getResult() {
		return result;
	}

	public void setShengxiao(String inString) {
		this.shengxiao = inString;
	}

	public String getShengxiao() {
		return shengxiao;
	}

	public void setXingzuo(String inString) {
		this.xingzuo = inString;
	}

	public String getXingzuo() {
		return xingzuo;
	}

	public void setBazi(String inString) {
		this.bazi = inString;
	}

	public String getBazi() {
		return bazi;
	}

}
