/*
 * Holds one malpractice case: the candidate, subject, paper and exam year, the offence and its
 * details, the invigilator and centre, the evidence and its sync state. The fields have no checks
 * or defaults beyond Java's own, so an unset String is null and an unset number is 0.
 */
package com.dalsato.vericheck.dbcontroller;

/**
 * A malpractice case recorded against a candidate, with its evidence.
 */
public class Malpractice {

	long id;
	String examnum;
	/**
	 * candidateName and subjectCode have getters but no setters here, so only code in this package
	 * can fill them.
	 */
	String candidateName;
	String subjectCode;
	String paperCode;
	String examYear;
	String examDate;
	String offence;
	String details;
	String invigilator;
	String centercode;
	String countryId;
	String examType;
	/**
	 * The evidence is held three ways, as a path, a base64 string and raw bytes; each has its own
	 * setter, and setting one leaves the others as they were.
	 */
	String evidencePixUrl;
	String evidenceString64;
	byte[] evidence;
	String loggedate;
	int isSync;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getExamnum() { return examnum; }
	public void setExamnum(String examnum) { this.examnum = examnum; }
	public String getCandidateName() { return candidateName; }
	public String getSubjectCode() { return subjectCode; }
	public String getPaperCode() { return paperCode; }
	public void setPaperCode(String paperCode) { this.paperCode = paperCode; }
	public String getExamYear() { return examYear; }
	public void setExamYear(String examYear) { this.examYear = examYear; }
	public String getExamDate() { return examDate; }
	public void setExamDate(String examDate) { this.examDate = examDate; }
	public String getOffence() { return offence; }
	public void setOffence(String offence) { this.offence = offence; }
	public String getDetails() { return details; }
	public void setDetails(String details) { this.details = details; }
	/**
	 * The invigilator and centre code can be written through this class but not read back.
	 */
	public void setInvigilator(String invigilator) { this.invigilator = invigilator; }
	public void setCentercode(String centercode) { this.centercode = centercode; }
	public String getCountryId() { return countryId; }
	public void setCountryId(String countryId) { this.countryId = countryId; }
	public String getExamType() { return examType; }
	public void setExamType(String examType) { this.examType = examType; }
	public String getEvidencePixUrl() { return evidencePixUrl; }
	public void setEvidencePixUrl(String evidencePixUrl) { this.evidencePixUrl = evidencePixUrl; }
	public void setEvidenceString64(String evidenceString64) { this.evidenceString64 = evidenceString64; }
	public void setEvidence(byte[] evidence) { this.evidence = evidence; }
	public void setLoggedate(String loggedate) { this.loggedate = loggedate; }
	public void setIsSync(int isSync) { this.isSync = isSync; }
}
