/*
 * Serializable holder for two String properties, aa0202 and aa0207, with plain accessors; both
 * stay null until set.
 */
package com.eltevan.apps.zhcs.tv.entity;

import java.io.Serializable;

public class NewsTypeEntity implements Serializable {
	private String aa0202;
	private String aa0207;

	public String getAa0202() {
		return aa0202;
	}

	public void setAa0202(String aa0202) {
		this.aa0202 = aa0202;
	}

	public String getAa0207() {
		return aa0207;
	}

	public void setAa0207(String aa0207) {
		this.aa0207 = aa0207;
	}

}
