/*
 * Plain data row for SettingsAdapter: both fields stay null until set, and the adapter binds them
 * as they are, so a null subtitle shows as empty text.
 */
package com.velnotor.naming.model;

/**
 * One row of the 我的 tab: a title and an optional subtitle.
 */
public class SettingItem extends Model {

	private String title;
	private String subtitle;

	public SettingItem() {}

	public void setTitle(String inString) {
		this.title = inString;
	}

	public String getTitle() {
		return title;
	}

	public void setSubtitle(String inString) {
		this.subtitle = inString;
	}

	public String getSubtitle() {
		return subtitle;
	}

}
