package com.dalsato.vericheck.dbcontroller;

/**
 * One evidence image of a malpractice record, base64-encoded for upload.
 */
public class MalpracticeImageModel {

	int id;
	int malpracticeId;
	String base64Images;

	public void setId(int id) {
		this.id = id;
	}

	public void setMalpracticeId(int malpracticeId) {
		this.malpracticeId = malpracticeId;
	}

	public void setBase64Images(String base64Images) {
		this.base64Images = base64Images;
	}
}
