package com.dalsato.vericheck.dbcontroller;

/**
 * An exam centre with its code and the custodian point it belongs to. Spinners show its name.
 */
public class ExamCenter {

	String _id;
	String _name;
	String centreCode;
	String custid;

	public ExamCenter(String id, String name, String centreCode) {
		this._id = id;
		this._name = name;
		this.centreCode = centreCode;
	}

	public String get_id() {
		return _id;
	}

	public String getCentreCode() {
		return centreCode;
	}

	public void setCustid(String custid) {
		this.custid = custid;
	}

	@Override
	public String toString() {
		return _name;
	}
}
