/*
 * Holds one attendance row in the shape uploaded to the exam server, and AttendanceList carries a
 * batch of them. In this class the fields are set only by the constructor, and id is the only
 * value read back.
 */
package com.dalsato.vericheck.dbcontroller;

/**
 * One AttendanceRecord row as it is uploaded to the exam server.
 */
public class AttendanceRecord {

	int id;
	String examNo;
	String candidateName;
	String subjectCode;
	String paperCode;
	String examYear;
	String dateTime;
	String countryId;
	String examType;

	public AttendanceRecord(int id, String examNo, String candidateName, String subjectCode, String paperCode,
							String examYear, String dateTime, String countryId, String examType) {
		this.id = id;
		this.examNo = examNo;
		this.candidateName = candidateName;
		this.subjectCode = subjectCode;
		this.paperCode = paperCode;
		this.examYear = examYear;
		this.dateTime = dateTime;
		this.countryId = countryId;
		this.examType = examType;
	}

	public int getId() {
		return id;
	}
}
