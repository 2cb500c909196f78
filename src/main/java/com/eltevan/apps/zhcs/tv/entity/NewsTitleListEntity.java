/*
 * Serializable wrapper pairing a root list of NewsTitleEntity items with a total held as a String;
 * the two are set separately, so total is never checked against the list size, and root stays null
 * until set.
 */
package com.eltevan.apps.zhcs.tv.entity;

import java.io.Serializable;
import java.util.List;

public class NewsTitleListEntity implements Serializable{

	private List<NewsTitleEntity> root;
	private String total;

	public List<NewsTitleEntity> getRoot() {
		return root;
	}

	public void setRoot(List<NewsTitleEntity> root) {
		this.root = root;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

}
