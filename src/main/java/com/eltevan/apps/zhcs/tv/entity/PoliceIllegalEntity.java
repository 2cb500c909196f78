package com.eltevan.apps.zhcs.tv.entity;

import java.util.List;

/**
 * The violation query's answer: its violations under "datas".
 */
public class PoliceIllegalEntity {

	private List<PoliceIllegalItemEntity> datas;

	public List<PoliceIllegalItemEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<PoliceIllegalItemEntity> datas) {
		this.datas = datas;
	}
}
