/*
 * Serializable wrapper holding a root list of NewsTypeEntity items and a String total, set
 * separately with no check that total matches the list size.
 */
package com.eltevan.apps.zhcs.tv.entity;

import java.io.Serializable;
import java.util.List;

public class NewsTypeListEntity implements Serializable {

	private List<NewsTypeEntity> root;
	private String total;

	public List<NewsTypeEntity> getRoot() {
		return root;
	}

	public void setRoot(List<NewsTypeEntity> root) {
		this.root = root;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

}
