/*
 * ORMLite-mapped record stored in the table TABLE_CAR, one row per instance, with a generated
 * integer key and ten String columns named the same as their fields. ORMLite builds instances
 * through the implicit no-argument constructor and fills the annotated fields itself, so adding a
 * constructor with parameters requires keeping a no-argument one too. The class is also
 * Serializable, so one object can go to the database or into Java serialization.
 */
package com.eltevan.apps.zhcs.tv.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "TABLE_CAR")
public class PoliceCarEntity implements Serializable {

	/**
	 * ORMLite assigns this key when a row is created; there is no getter or setter, so nothing in
	 * this class reads or changes it.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "ah1101")
	private String ah1101;
	@DatabaseField(columnName = "clsbdh")
	private String clsbdh;
	@DatabaseField(columnName = "fdjh")
	private String fdjh;
	@DatabaseField(columnName = "hphm")
	private String hphm;
	@DatabaseField(columnName = "hpzl")
	private String hpzl;
	@DatabaseField(columnName = "qzbfqz")
	private String qzbfqz;
	@DatabaseField(columnName = "syr")
	private String syr;
	@DatabaseField(columnName = "xh")
	private String xh;
	@DatabaseField(columnName = "yxqz")
	private String yxqz;
	/**
	 * Stored as text, so the database compares and sorts it as a string, not as a date.
	 */
	@DatabaseField(columnName = "time")
	private String time;

	public String getAh1101() {
		return ah1101;
	}

	public void setAh1101(String ah1101) {
		this.ah1101 = ah1101;
	}

	public String getClsbdh() {
		return clsbdh;
	}

	public void setClsbdh(String clsbdh) {
		this.clsbdh = clsbdh;
	}

	public String getFdjh() {
		return fdjh;
	}

	public void setFdjh(String fdjh) {
		this.fdjh = fdjh;
	}

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		this.hphm = hphm;
	}

	public String getHpzl() {
		return hpzl;
	}

	public void setHpzl(String hpzl) {
		this.hpzl = hpzl;
	}

	public String getQzbfqz() {
		return qzbfqz;
	}

	public void setQzbfqz(String qzbfqz) {
		this.qzbfqz = qzbfqz;
	}

	public String getSyr() {
		return syr;
	}

	public void setSyr(String syr) {
		this.syr = syr;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getYxqz() {
		return yxqz;
	}

	public void setYxqz(String yxqz) {
		this.yxqz = yxqz;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
