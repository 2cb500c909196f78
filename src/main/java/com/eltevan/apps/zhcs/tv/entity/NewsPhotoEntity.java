/*
 * Plain holder for two String properties with getters and setters; unlike the other news entities
 * it does not implement Serializable.
 */
package com.eltevan.apps.zhcs.tv.entity;

public class NewsPhotoEntity {
	private String ab1303;
	private String ab1304;

	public String getAb1303() {
		return ab1303;
	}

	public void setAb1303(String ab1303) {
		this.ab1303 = ab1303;
	}

	public String getAb1304() {
		return ab1304;
	}

	public void setAb1304(String ab1304) {
		this.ab1304 = ab1304;
	}

}
