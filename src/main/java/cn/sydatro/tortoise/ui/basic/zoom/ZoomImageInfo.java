/*
 * Serializable holder of an image id; getSourceInfo builds the download address by appending that
 * id to a fixed server query string.
 */
package cn.sydatro.tortoise.ui.basic.zoom;

import java.io.Serializable;

/**
 * 缩放视图的图片
 * 
 * 
 */

public class ZoomImageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mImgId;

	public ZoomImageInfo(String imgId) {
		this.mImgId = imgId;
	}

	public String getmImgId() {
		return mImgId;
	}

	public void setmImgId(String mImgId) {
		this.mImgId = mImgId;
	}

	public String getSourceInfo() {
		return "http://files.example:8080/italk-ofs/downloadfile?fileId="
				+ mImgId;
	}

}
