/*
 * Holds a serializable pair of an ID string and a name string, and toString returns only the name.
 */
package com.dalsato.vericheck.dbcontroller;

import java.io.Serializable;

public class State implements Serializable {

	private static final long serialVersionUID = -419875463541581129L;
	String ID;
	/**
	 * Holds the name, which getStateName and setStateName read and write and toString returns.
	 */
	String State;

	@Override
	public String toString() {

		return this.State;
	}

	public State(String StateID, String StateName) {
		this.ID = StateID;
		this.State = StateName;
	}

	/* getters and setters */
	public String getStateID() {
		return ID;
	}

	public void setStateID(String StateID) {
		this.ID = StateID;
	}

	public String getStateName() {
		return State;
	}

	public void setStateName(String StateName) {
		this.State = StateName;
	}
}
