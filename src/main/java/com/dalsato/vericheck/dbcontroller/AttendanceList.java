package com.dalsato.vericheck.dbcontroller;

import java.util.List;

/**
 * The body of one attendance upload: a batch of records.
 */
public class AttendanceList {

	List<AttendanceRecord> attendances;

	public void setAttendances(List<AttendanceRecord> attendances) {
		this.attendances = attendances;
	}
}
