/*
 * Callback interface that receives a loaded image object once loading finishes.
 */
package com.eltevan.apps.zhcs.tv.adapter;

/** 图片加载完成回调接口 */
public interface LoadFinishCallBack {
	void loadFinish(Object bitmap);
}
