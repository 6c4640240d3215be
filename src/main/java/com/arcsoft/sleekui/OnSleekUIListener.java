/*
 * Callbacks through which the album widget asks its host for page textures and data readiness,
 * lets it choose textures to unload, and reports initialization, page turns, fade completion and
 * back-cover stops.
 */
package com.arcsoft.sleekui;

import evmetia.sleekui.MTexture;
import evmetia.sleekui.MWidget;

public interface OnSleekUIListener {
	public void onInit(MWidget parent);
	public void onInitComplete(MWidget parent);
	//param pageNo:当前页号
	//param isReverse:是否逆向翻页
	public void onTurnPageBegin(int pageNo, boolean isReverse);
	public void onTurnPageEnd(int pageNo, boolean isReverse);
	//从上层获取纹理
	public MTexture onGetTexture(int index);
	//判断是否需要删除纹理
	public boolean onUnloadTexture(MTexture texture);
	//是否准备好数据
	public boolean isDataPrepared(final int pageNo);
	//SleekUI透明消失或显示完成后,通知上层
	public void onAlphaEnd(final int uistatus);
	public void onSleekUIResume();
	public void onBackCoverStop();
}
