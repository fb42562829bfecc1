package com.dalsato.vericheck.dbcontroller;

import android.graphics.Bitmap;

/**
 * A captured evidence photo and the folder it is saved in.
 */
public class BitmapModel {

	Bitmap bmp;
	String path;

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
