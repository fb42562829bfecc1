/*
 * Holds one candidate row: identity, centre, passport, up to nine subject columns and the left and
 * right finger templates as bytes. Plain getters and setters carry each field except the subjects,
 * which setSubject1 to setSubject9 write into one array that getRegisteredSubjectDetails turns
 * into Subject objects.
 */
package com.dalsato.vericheck.dbcontroller;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the Candidates table, with the two stored finger templates.
 */
public class CandidateDetail {

	String id;
	String candid;
	String name;
	String examNum;
	String gender;
	String dob;
	String centreID;
	String passport;
	/**
	 * setSubjectN writes index N-1, so setSubject1 fills slot 0 and setSubject9 slot 8; a column
	 * never set stays null.
	 */
	String[] subjects = new String[9];
	/**
	 * Template bytes are kept as given; nothing here checks their format or length.
	 */
	byte[] leftFinger;
	byte[] rightFinger;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getCandid() { return candid; }
	public void setCandid(String candid) { this.candid = candid; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getExamNum() { return examNum; }
	public void setExamNum(String examNum) { this.examNum = examNum; }
	public String getGender() { return gender; }
	public void setGender(String gender) { this.gender = gender; }
	public String getDob() { return dob; }
	public void setDob(String dob) { this.dob = dob; }
	public String getCentreID() { return centreID; }
	public void setCentreID(String centreID) { this.centreID = centreID; }
	public String getPassport() { return passport; }
	public void setPassport(String passport) { this.passport = passport; }
	public byte[] getLeftFinger() { return leftFinger; }
	public void setLeftFinger(byte[] leftFinger) { this.leftFinger = leftFinger; }
	public byte[] getRightFinger() { return rightFinger; }
	public void setRightFinger(byte[] rightFinger) { this.rightFinger = rightFinger; }

	public void setSubject1(String subject) { subjects[0] = subject; }
	public void setSubject2(String subject) { subjects[1] = subject; }
	public void setSubject3(String subject) { subjects[2] = subject; }
	public void setSubject4(String subject) { subjects[3] = subject; }
	public void setSubject5(String subject) { subjects[4] = subject; }
	public void setSubject6(String subject) { subjects[5] = subject; }
	public void setSubject7(String subject) { subjects[6] = subject; }
	public void setSubject8(String subject) { subjects[7] = subject; }
	public void setSubject9(String subject) { subjects[8] = subject; }

	/**
	 * The subjects the candidate registered for, Subject1 to Subject9 in order; empty and "N/A"
	 * columns are left out. The column holds the subject code, which also stands as its name.
	 */
	public List<Subject> getRegisteredSubjectDetails() {
		// Builds a new list on each call and returns it empty, not null, when no column qualifies.
		List<Subject> registered = new ArrayList<Subject>();
		for (String subject : subjects) {
			// For example slots "MATH", null, "  ", "N/A", " ENG " give two subjects, MATH and
			// ENG, each with the trimmed code as both code and name.
			if (subject != null && !subject.trim().isEmpty() && !subject.equals("N/A")) {
				registered.add(new Subject(subject.trim(), subject.trim()));
			}
		}
		return registered;
	}
}
