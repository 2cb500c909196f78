/*
 * Stores the logged-in user in the ORMLite table TABLE_USER; clone copies userid, customerid and
 * signtime from a VerificationEntity into a new bean that is not yet stored.
 */
package com.eltevan.apps.zhcs.tv.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The logged-in user; the first row is the current user.
 */
@DatabaseTable(tableName = "TABLE_USER")
public class UserBean {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "userid")
	private String userid;
	@DatabaseField(columnName = "customerid")
	private String customerid;
	/**
	 * The last sign-in (or login) date as yyyyMMdd.
	 */
	@DatabaseField(columnName = "signtime")
	private String signtime;

	/**
	 * Each call returns a new bean with id 0, which ORMLite treats as a row still to be inserted.
	 * userid has no setter, so this is the only place in this class that sets it.
	 */
	public static UserBean clone(VerificationEntity entity) {
		UserBean bean = new UserBean();
		bean.userid = entity.getUserid();
		bean.customerid = entity.getCustomerid();
		bean.signtime = entity.getSigntime();
		return bean;
	}

	public String getUserid() {
		return userid;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public void setSigntime(String signtime) {
		this.signtime = signtime;
	}
}
