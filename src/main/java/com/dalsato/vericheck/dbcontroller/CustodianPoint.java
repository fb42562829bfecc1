package com.dalsato.vericheck.dbcontroller;

/**
 * A custodian point, the place exam papers are kept for a group of centres. Spinners show its
 * name.
 */
public class CustodianPoint {

	String _id;
	String _name;

	public CustodianPoint(String id, String name) {
		this._id = id;
		this._name = name;
	}

	public String get_id() {
		return _id;
	}

	@Override
	public String toString() {
		return _name;
	}
}
