/*
 * Holds one traffic violation as twelve String fields with plain getters and setters. It
 * implements Serializable, so a record can travel as an Intent or Bundle extra.
 */
package com.eltevan.apps.zhcs.tv.entity;

import java.io.Serializable;

/**
 * One traffic violation of a vehicle.
 */
public class PoliceIllegalItemEntity implements Serializable {
	/**
	 * All twelve values are kept as String; none is parsed, checked or given a default here, so a
	 * screen that shows or compares one must handle it as text.
	 */
	private String hpzl;
	private String hphm;
	private String jdcsyr;
	private String fdjh;
	private String fzjg;
	private String wfsj;
	private String wfdd;
	private String wfdz;
	private String wfxw;
	private String wfjf;
	private String fkje;
	private String clbj;

	/**
	 * The accessors only read or store, so a field the answer leaves out stays null.
	 */
	public String getHpzl() {
		return hpzl;
	}

	public void setHpzl(String hpzl) {
		this.hpzl = hpzl;
	}

	public String getHphm() {
		return hphm;
	}

	public void setHphm(String hphm) {
		this.hphm = hphm;
	}

	public String getJdcsyr() {
		return jdcsyr;
	}

	public void setJdcsyr(String jdcsyr) {
		this.jdcsyr = jdcsyr;
	}

	public String getFdjh() {
		return fdjh;
	}

	public void setFdjh(String fdjh) {
		this.fdjh = fdjh;
	}

	public String getFzjg() {
		return fzjg;
	}

	public void setFzjg(String fzjg) {
		this.fzjg = fzjg;
	}

	public String getWfsj() {
		return wfsj;
	}

	public void setWfsj(String wfsj) {
		this.wfsj = wfsj;
	}

	public String getWfdd() {
		return wfdd;
	}

	public void setWfdd(String wfdd) {
		this.wfdd = wfdd;
	}

	public String getWfdz() {
		return wfdz;
	}

	public void setWfdz(String wfdz) {
		this.wfdz = wfdz;
	}

	public String getWfxw() {
		return wfxw;
	}

	public void setWfxw(String wfxw) {
		this.wfxw = wfxw;
	}

	public String getWfjf() {
		return wfjf;
	}

	public void setWfjf(String wfjf) {
		this.wfjf = wfjf;
	}

	public String getFkje() {
		return fkje;
	}

	public void setFkje(String fkje) {
		this.fkje = fkje;
	}

	public String getClbj() {
		return clbj;
	}

	public void setClbj(String clbj) {
		this.clbj = clbj;
	}
}
