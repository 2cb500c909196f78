/*
 * Maps a driving licence record onto the ORMLite table TABLE_JSZ, with one column per data field
 * under the same name plus a generated integer key. Every data value, time included, is a String.
 * Serializable lets a record travel as an Intent or Bundle extra.
 */
package com.eltevan.apps.zhcs.tv.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A driving licence record; ORMLite keeps one row per sfzmhm as the query history.
 */
@DatabaseTable(tableName = "TABLE_JSZ")
public class PoliceJszEntity implements Serializable {

	/**
	 * ORMLite fills id when the row is created. It has no accessor, so a record built in code
	 * keeps id 0, which ORMLite treats as not yet stored.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(columnName = "xm")
	private String xm;
	@DatabaseField(columnName = "sfzmhm")
	private String sfzmhm;
	@DatabaseField(columnName = "dabh")
	private String dabh;
	@DatabaseField(columnName = "ljjf")
	private String ljjf;
	@DatabaseField(columnName = "zt")
	private String zt;
	@DatabaseField(columnName = "syrq")
	private String syrq;
	@DatabaseField(columnName = "yxqz")
	private String yxqz;
	/**
	 * Stored as text, so SQLite orders this column by string comparison and not as a date.
	 */
	@DatabaseField(columnName = "time")
	private String time;

	public String getXm() {
		return xm;
	}

	public void setXm(String xm) {
		this.xm = xm;
	}

	public String getSfzmhm() {
		return sfzmhm;
	}

	public void setSfzmhm(String sfzmhm) {
		this.sfzmhm = sfzmhm;
	}

	public String getDabh() {
		return dabh;
	}

	public void setDabh(String dabh) {
		this.dabh = dabh;
	}

	public String getLjjf() {
		return ljjf;
	}

	public void setLjjf(String ljjf) {
		this.ljjf = ljjf;
	}

	public String getZt() {
		return zt;
	}

	public void setZt(String zt) {
		this.zt = zt;
	}

	public String getSyrq() {
		return syrq;
	}

	public void setSyrq(String syrq) {
		this.syrq = syrq;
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
