package com.dalsato.vericheck.dbcontroller;

/**
 * The application settings row: country, exam type and exam year.
 */
public class SettingsDetail {

	int countryID;
	int examType;
	int examYear;

	public int getCountryID() {
		return countryID;
	}

	public void setCountryID(int countryID) {
		this.countryID = countryID;
	}

	public int getExamType() {
		return examType;
	}

	public void setExamType(int examType) {
		this.examType = examType;
	}

	public void setExamYear(int examYear) {
		this.examYear = examYear;
	}
}
