package com.dalsato.vericheck.dbcontroller;

import java.io.Serializable;

/**
 * One paper of a subject. Passed between screens as an extra; spinners show its name.
 */
public class Paper implements Serializable {

	private static final long serialVersionUID = 1L;
	String paperCode;
	String paperName;
	String paperType;
	String subjectCode;

	public Paper(String paperCode, String paperName, String paperType, String subjectCode) {
		this.paperCode = paperCode;
		this.paperName = paperName;
		this.paperType = paperType;
		this.subjectCode = subjectCode;
	}

	public String getPaperCode() {
		return paperCode;
	}

	public String getPaperName() {
		return paperName;
	}

	@Override
	public String toString() {
		return paperName;
	}
}
