/*
 * Serializable data holder for one news record: fifteen String properties, each with a plain
 * getter and setter and no checks, so every property is null until set. No serialVersionUID is
 * declared, so Java serialization computes one from the class shape, and adding, removing or
 * retyping a field makes instances serialized before the change unreadable.
 */
package com.eltevan.apps.zhcs.tv.entity;

import java.io.Serializable;

public class NewsEntity implements Serializable {
	private String aa0007;
	private String ab0102;
	private String ab0104;
	private String ab0109;
	private String ab0110;
	private String ab0116;
	private String ab0117;
	private String ab0203;
	private String ab0204;
	private String ab0205;
	private String ab0402;
	/**
	 * commentscount and isfavorites are Strings, so callers must parse any number or flag from
	 * them themselves.
	 */
	private String commentscount;
	private String isfavorites;
	/**
	 * newstype is free text with no validation in this class.
	 */
	private String newstype;
	private String share_link;

	public String getAa0007() {
		return aa0007;
	}

	public void setAa0007(String aa0007) {
		this.aa0007 = aa0007;
	}

	public String getAb0102() {
		return ab0102;
	}

	public void setAb0102(String ab0102) {
		this.ab0102 = ab0102;
	}

	public String getAb0104() {
		return ab0104;
	}

	public void setAb0104(String ab0104) {
		this.ab0104 = ab0104;
	}

	public String getAb0109() {
		return ab0109;
	}

	public void setAb0109(String ab0109) {
		this.ab0109 = ab0109;
	}

	public String getAb0110() {
		return ab0110;
	}

	public void setAb0110(String ab0110) {
		this.ab0110 = ab0110;
	}

	public String getAb0116() {
		return ab0116;
	}

	public void setAb0116(String ab0116) {
		this.ab0116 = ab0116;
	}

	public String getAb0117() {
		return ab0117;
	}

	public void setAb0117(String ab0117) {
		this.ab0117 = ab0117;
	}

	public String getAb0203() {
		return ab0203;
	}

	public void setAb0203(String ab0203) {
		this.ab0203 = ab0203;
	}

	public String getAb0204() {
		return ab0204;
	}

	public void setAb0204(String ab0204) {
		this.ab0204 = ab0204;
	}

	public String getAb0205() {
		return ab0205;
	}

	public void setAb0205(String ab0205) {
		this.ab0205 = ab0205;
	}

	public String getAb0402() {
		return ab0402;
	}

	public void setAb0402(String ab0402) {
		this.ab0402 = ab0402;
	}

	public String getCommentscount() {
		return commentscount;
	}

	public void setCommentscount(String commentscount) {
		this.commentscount = commentscount;
	}

	public String getIsfavorites() {
		return isfavorites;
	}

	public void setIsfavorites(String isfavorites) {
		this.isfavorites = isfavorites;
	}

	public String getNewstype() {
		return newstype;
	}

	public void setNewstype(String newstype) {
		this.newstype = newstype;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}

}
