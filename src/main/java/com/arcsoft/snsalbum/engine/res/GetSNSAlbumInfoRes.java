/*
 * Wraps a single SNSAlbumInfo. URLDecode forwards to it and does nothing while no info has been
 * set.
 */
package com.arcsoft.snsalbum.engine.res;

import com.arcsoft.snsalbum.engine.data.SNSAlbumInfo;

public class GetSNSAlbumInfoRes extends CommonRes{

	private SNSAlbumInfo info;
	
	public void URLDecode(){
		if (info != null) {
			info.URLDecode();
		}
	}
	
	public SNSAlbumInfo getInfo() {
		return info;
	}
	
	public void setInfo(SNSAlbumInfo info) {
		this.info = info;
	}
	
	
}
