package com.dalsato.vericheck.dbcontroller;

import com.dalsato.vericheck.models.MalpracticeApiRequest;

import java.util.List;

/**
 * The body of one malpractice upload: the records and the evidence images.
 */
public class ExamRecordForSyn {

	List<MalpracticeApiRequest> malpractices;
	List<MalpracticeImageModel> malpracticeImages;

	public void setMalpractices(List<MalpracticeApiRequest> malpractices) {
		this.malpractices = malpractices;
	}

	public void setMalpracticeImages(List<MalpracticeImageModel> malpracticeImages) {
		this.malpracticeImages = malpracticeImages;
	}
}
