package com.dalsato.vericheck.dbcontroller;

/**
 * A kind of malpractice offence. Spinners show its name.
 */
public class Offence {

	String code;
	String offenceType;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setOffenceType(String offenceType) {
		this.offenceType = offenceType;
	}

	@Override
	public String toString() {
		return offenceType;
	}
}
