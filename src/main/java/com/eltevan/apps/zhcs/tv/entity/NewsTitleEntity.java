/*
 * Serializable item for one tile in the news list, with 23 String properties and plain accessors
 * that do no checks. NewsRecyclerViewAdapter reads ab0104 for the thumbnail URL, ab0102 for the
 * title and newstype to pick the detail screen, then passes ab0101, ab0109, web_link, share_link
 * or list as extras depending on that type. With no declared serialVersionUID, changing the field
 * set changes the ID Java serialization computes, so older serialized instances stop
 * deserializing.
 */
package com.eltevan.apps.zhcs.tv.entity;

import java.io.Serializable;

public class NewsTitleEntity implements Serializable {
	/**
	 * ab0102：主题 
	 * ab0109：视频URL地址
	 * newstype：新闻类型 news：图文类型 video：视频类型 photo：图集类型 
	 * web_link：链接地址
	 * share_link:分享链接
	 */
	private String aa0007;
	/**
	 * Sent as the newsid extra when newstype is news.
	 */
	private String ab0101;
	private String ab0102;
	private String ab0104;
	private String ab0107;
	private String ab0109;
	private String ab0116;
	private String ab0117;
	private String ab0203;
	private String ab0204;
	private String ab0302;
	private String ab0402;
	private String ad0101;
	private String ad0106;
	private String classify;
	private String commentscount;
	/**
	 * Besides the values named above, the adapter also handles url and bigphoto, and for any other
	 * value it only shows a toast.
	 */
	private String newstype;
	private String share_link;
	private String subject_sign;
	/**
	 * time and timesc are kept as text; nothing in this class parses or compares them.
	 */
	private String time;
	private String timesc;
	private String web_link;
	/**
	 * A single String, not a collection; the adapter passes it unchanged as the photo extra for
	 * photo-type items.
	 */
	private String list;

	public String getAa0007() {
		return aa0007;
	}

	public void setAa0007(String aa0007) {
		this.aa0007 = aa0007;
	}

	public String getAb0101() {
		return ab0101;
	}

	public void setAb0101(String ab0101) {
		this.ab0101 = ab0101;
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

	public String getAb0107() {
		return ab0107;
	}

	public void setAb0107(String ab0107) {
		this.ab0107 = ab0107;
	}

	public String getAb0109() {
		return ab0109;
	}

	public void setAb0109(String ab0109) {
		this.ab0109 = ab0109;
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

	public String getAb0302() {
		return ab0302;
	}

	public void setAb0302(String ab0302) {
		this.ab0302 = ab0302;
	}

	public String getAb0402() {
		return ab0402;
	}

	public void setAb0402(String ab0402) {
		this.ab0402 = ab0402;
	}

	public String getAd0101() {
		return ad0101;
	}

	public void setAd0101(String ad0101) {
		this.ad0101 = ad0101;
	}

	public String getAd0106() {
		return ad0106;
	}

	public void setAd0106(String ad0106) {
		this.ad0106 = ad0106;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public String getCommentscount() {
		return commentscount;
	}

	public void setCommentscount(String commentscount) {
		this.commentscount = commentscount;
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

	public String getSubject_sign() {
		return subject_sign;
	}

	public void setSubject_sign(String subject_sign) {
		this.subject_sign = subject_sign;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimesc() {
		return timesc;
	}

	public void setTimesc(String timesc) {
		this.timesc = timesc;
	}

	public String getWeb_link() {
		return web_link;
	}

	public void setWeb_link(String web_link) {
		this.web_link = web_link;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}
}
