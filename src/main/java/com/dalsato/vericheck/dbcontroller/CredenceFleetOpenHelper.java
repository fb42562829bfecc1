/*
 * Reads and writes one SQLite database file for an exam-checking app. It covers lookup tables for
 * pickers, candidate details, attendance, malpractice records with their evidence images, a
 * device-tracking row and settings. Every method works through the shared db handle, and most
 * close it before returning, so a second call on the same instance works only through a method
 * that first reopens it from pathUpdate. Pending uploads are rows with SynchStatus 0, which the
 * non-synced queries read and the sync methods then stamp 1 with a SynchDate. Malpractice images
 * are kept as a comma-joined path list in one row keyed by the malpractice id, and are read back
 * as base64 strings.
 */
package com.dalsato.vericheck.dbcontroller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dalsato.vericheck.models.MalpracticeApiRequest;
import com.dalsato.vericheck.neurotecfleet.NueroFleetUtil;
import com.dalsato.vericheck.util.Common;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Callers build an instance on a database file and call its query and save methods. Because of the
 * closes at the end of most methods, the order of calls matters: a plain query that follows a
 * closing call gets a closed handle.
 */
public class CredenceFleetOpenHelper
{


	static final String TAG =  CredenceFleetOpenHelper.class.getSimpleName();

	/**
	 * This is the single handle shared by every method. Reopening methods replace it in place. If
	 * the constructor's open fails, it stays null and later calls fail on it.
	 */
	SQLiteDatabase db;
	SQLiteDatabase dbfinger;
	String dbLoaction;
	/**
	 * Holds the file path recorded by the one-argument constructor. Each reopen step in this class
	 * passes this value back to SQLiteDatabase.openDatabase.
	 */
	String pathUpdate;

	public String getdbLoaction()
	{
		return dbLoaction;
	}
	public void setdbLoaction(String _location)
	{
		dbLoaction  = _location;
	}

	/**
	 * Opens the file read-write without the create flag, so a missing or unreadable file goes to
	 * the catch. There the error is logged at info level and the instance is still built, with db
	 * left null.
	 */
	public CredenceFleetOpenHelper(String dbpath)
	{
		try
		{
			if(db!=null)
			{
				db.close();
				db = null;
			}
			pathUpdate = dbpath;
			db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (Exception e)
		{
			Log.i(TAG,e.getMessage(),e);
		}
	}
	/**
	 * Finds the file through DbFileManager.fetchDynamicPixDbfile(dbName) instead of a caller path.
	 * This constructor does not record pathUpdate.
	 */
	public CredenceFleetOpenHelper(String dbName, int dynamicDb)
	{
		try
		{
			if(db!=null)
			{
				db.close();
				db = null;
			}
			db = SQLiteDatabase.openDatabase(DbFileManager.fetchDynamicPixDbfile(dbName), null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (Exception e)
		{
			Log.i(TAG,e.getMessage(),e);
		}
	}

	/**
	 * Returns one map per state row under the keys StateID and Id. An empty table gives an empty
	 * list. The handle is closed afterwards.
	 */
	public List<HashMap<String, String>> getStates()
	{
		ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> hm;
		Cursor cursor =db.rawQuery("select * from state", null);
		// moveToFirst returns false on an empty cursor, so the do-while body runs only when at
		// least one row exists. The same pattern is used by every reader below.
		if (cursor.moveToFirst())
		{
			do
			{
				hm=new HashMap<String, String>();
				hm.put("StateID", cursor.getString(cursor.getColumnIndex("Id")));
				hm.put("Id", cursor.getString(cursor.getColumnIndex("State")));
				aList.add(hm);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return aList;
	}

	/**
	 * Lists every custodian point ordered by name, behind a "-1" / "-select item-" placeholder. An
	 * empty table returns the placeholder alone.
	 */
	public List<CustodianPoint> getCenterCustodians(String statid)
	{
		List<CustodianPoint> aList = new ArrayList<CustodianPoint>();
		String query = "select * from CustodianPoint order by name asc";
		CustodianPoint cde = new CustodianPoint("-1", "-select item-");
		aList.add(cde);
		Cursor cursor =db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				cde = new CustodianPoint(cursor.getString(cursor.getColumnIndex("ID")),cursor.getString(cursor.getColumnIndex("Name")));
				aList.add(cde);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return aList;
	}
	/**
	 * Same shape as getCenterCustodians, but filtered on stateId. statid is bound as a query
	 * argument, so it is matched as a value and not spliced into the SQL.
	 */
	public List<CustodianPoint> getCenterCustodiansByStateId(String statid)
	{
		List<CustodianPoint> aList = new ArrayList<CustodianPoint>();
		String query = "SELECT * FROM CustodianPoint WHERE stateId = ? ORDER BY name asc";
		CustodianPoint cde = new CustodianPoint("-1", "-select item-");
		aList.add(cde);
		Cursor cursor =db.rawQuery(query, new String[] { statid });
		if (cursor.moveToFirst())
		{
			do
			{
				cde = new CustodianPoint(cursor.getString(cursor.getColumnIndex("ID")),cursor.getString(cursor.getColumnIndex("Name")));
				aList.add(cde);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return aList;
	}

	/**
	 * A "-1" id, the picker placeholder, returns a list holding only the placeholder. That path
	 * returns before the close, so the handle stays open. Any other id lists that custodian
	 * point's centres by name after the placeholder. A null custodianid throws
	 * NullPointerException at equals.
	 */
	public List<ExamCenter> getCenter(String custodianid)
	{
		List<ExamCenter> aList = new ArrayList<ExamCenter>();
		if(custodianid.equals("-1"))
		{
			return InitializeCenter(aList);
		}
		String query = "select * from Centre where CustodianPointId = ? order by Center asc";
		ExamCenter center = new ExamCenter("-1", "-select item-", "0");
		aList.add(center);
		Cursor cursor =db.rawQuery(query, new String[] { custodianid });
		if (cursor.moveToFirst())
		{
			do
			{
				center = new ExamCenter(cursor.getString(cursor.getColumnIndex("Id")),cursor.getString(cursor.getColumnIndex("Center")), cursor.getString(cursor.getColumnIndex("CentreCode")));
				aList.add(center);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return aList;
	}
	/**
	 * A "-1" subject code returns only the placeholder and leaves the handle open. Otherwise
	 * papers are ordered by PaperCode, and each is built from PaperCode, PaperName, PaperType and
	 * SubjectCode in that order.
	 */
	public List<Paper> getPapersBySubject(String subjectcode)
	{
		List<Paper> paperlist = new ArrayList<Paper>();
		if(subjectcode.equals("-1"))
		{
			return InitializePaper(paperlist);
		}
		String query = "select * from Paper where SubjectCode = ? order by PaperCode asc";
		Paper paper = new Paper("-1", "-select item-", "0","-1");
		paperlist.add(paper);
		Cursor cursor =db.rawQuery(query, new String[] { subjectcode });
		if (cursor.moveToFirst())
		{
			do
			{
				paper = new Paper(cursor.getString(cursor.getColumnIndex("PaperCode")),cursor.getString(cursor.getColumnIndex("PaperName")),cursor.getString(cursor.getColumnIndex("PaperType")),cursor.getString(cursor.getColumnIndex("SubjectCode")));
				paperlist.add(paper);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return paperlist;
	}
	/**
	 * Looks up a centre by CentreCode. When several rows match, the loop overwrites center, so the
	 * last row wins. null comes back when nothing matches. Unlike getCenter, this also copies
	 * CustodianPointId onto the result.
	 */
	public ExamCenter getCustid(String centernum)
	{
		ExamCenter center = null;
		String query = "select * from Centre where CentreCode = ?";
		Cursor cursor =db.rawQuery(query, new String[] { String.valueOf(centernum) });
		if (cursor.moveToFirst())
		{
			do
			{
				center = new ExamCenter(cursor.getString(cursor.getColumnIndex("Id")),cursor.getString(cursor.getColumnIndex("Center")), cursor.getString(cursor.getColumnIndex("CentreCode")));
				center.setCustid(cursor.getString(cursor.getColumnIndex("CustodianPointId")));

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return center;
	}

	/**
	 * Adds the placeholder to the caller's list and returns that same list, so the list passed in
	 * must be mutable. InitializePaper and InitializeState below work the same way.
	 */
	public List<ExamCenter> InitializeCenter(List<ExamCenter> aList)
	{
		ExamCenter placeholder = new ExamCenter("-1", "-select item-", "0");
		aList.add(placeholder);
		return aList;
	}
	public List<Paper> InitializePaper(List<Paper> aList)
	{
		Paper placeholder = new Paper("-1", "-select item-", "0","-1");
		aList.add(placeholder);
		return aList;
	}
	public List<State> InitializeState(List<State> aList)
	{
		State placeholder = new State("-1", "-select item-");
		aList.add(placeholder);
		return aList;
	}

	/**
	 * Fetches a candidate by Id. The last matching row wins, and null means no match. NULL subject
	 * columns become "N/A", while the other text columns pass through as stored, NULL included.
	 * Fingerprint blobs are not loaded here.
	 */
	public CandidateDetail getCandidateDetail(String id)
	{
		String query = "select * from Candidates where Id = ?";
		CandidateDetail canditate = null;
		Cursor cursor =db.rawQuery(query, new String[] { id });
		if (cursor.moveToFirst())
		{
			do
			{
				canditate = new CandidateDetail();
				canditate.setId(cursor.getString(cursor.getColumnIndex("Id")));
				canditate.setCandid(cursor.getString(cursor.getColumnIndex("Candid")));
				canditate.setName(cursor.getString(cursor.getColumnIndex("Name")));
				canditate.setExamNum(cursor.getString(cursor.getColumnIndex("ExamNum")));
				canditate.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
				canditate.setDob(cursor.getString(cursor.getColumnIndex("Dob")));
				canditate.setCentreID(cursor.getString(cursor.getColumnIndex("CentreID")));
				canditate.setSubject1(cursor.getString(cursor.getColumnIndex("Subject1")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject1")));
				canditate.setSubject2(cursor.getString(cursor.getColumnIndex("Subject2")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject2")));
				canditate.setSubject3(cursor.getString(cursor.getColumnIndex("Subject3")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject3")));
				canditate.setSubject4(cursor.getString(cursor.getColumnIndex("Subject4")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject4")));
				canditate.setSubject5(cursor.getString(cursor.getColumnIndex("Subject5")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject5")));
				canditate.setSubject6(cursor.getString(cursor.getColumnIndex("Subject6")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject6")));
				canditate.setSubject7(cursor.getString(cursor.getColumnIndex("Subject7")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject7")));
				canditate.setSubject8(cursor.getString(cursor.getColumnIndex("Subject8")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject8")));
				canditate.setSubject9(cursor.getString(cursor.getColumnIndex("Subject9")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject9")));
				canditate.setPassport(cursor.getString(cursor.getColumnIndex("Passport")));

			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return canditate;
	}
	/**
	 * The argument is trimmed before it is bound, so stray spaces around input still match. A null
	 * examnumber throws NullPointerException at trim.
	 */
	public CandidateDetail getCandidateDetailByExamnumber(String examnumber)
	{
		String query = "select * from Candidates where ExamNum = ?";
		CandidateDetail canditate = null;
		Cursor cursor =db.rawQuery(query, new String[] { examnumber.trim() });
		if (cursor.moveToFirst())
		{
			do
			{
				canditate = new CandidateDetail();
				canditate.setId(cursor.getString(cursor.getColumnIndex("Id")));
				canditate.setCandid(cursor.getString(cursor.getColumnIndex("Candid")));
				canditate.setName(cursor.getString(cursor.getColumnIndex("Name")));
				canditate.setCentreID(cursor.getString(cursor.getColumnIndex("CentreID")));
				// Each field falls back to its placeholder only when the column is NULL, "NA" for
				// ExamNum and "N/A" for the rest. An empty string passes through as stored.
				canditate.setExamNum(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("ExamNum"))) && cursor.getString(cursor.getColumnIndex("ExamNum")) == null ? "NA" : cursor.getString(cursor.getColumnIndex("ExamNum")));
				canditate.setGender(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Gender"))) && cursor.getString(cursor.getColumnIndex("Gender")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Gender")));
				canditate.setDob(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Dob"))) && cursor.getString(cursor.getColumnIndex("Dob")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Dob")));
				canditate.setSubject1(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject1"))) && cursor.getString(cursor.getColumnIndex("Subject1")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject1")));
				canditate.setSubject2(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject2"))) && cursor.getString(cursor.getColumnIndex("Subject2")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject2")));
				canditate.setSubject3(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject3"))) && cursor.getString(cursor.getColumnIndex("Subject3")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject3")));
				canditate.setSubject4(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject4"))) && cursor.getString(cursor.getColumnIndex("Subject4")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject4")));
				canditate.setSubject5(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject5"))) && cursor.getString(cursor.getColumnIndex("Subject5")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject5")));
				canditate.setSubject6(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject6"))) && cursor.getString(cursor.getColumnIndex("Subject6")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject6")));
				canditate.setSubject7(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject7"))) && cursor.getString(cursor.getColumnIndex("Subject7")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject7")));
				canditate.setSubject8(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject8"))) && cursor.getString(cursor.getColumnIndex("Subject8")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject8")));
				canditate.setSubject9(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Subject9"))) && cursor.getString(cursor.getColumnIndex("Subject9")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject9")));
				canditate.setPassport(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("Passport"))) && cursor.getString(cursor.getColumnIndex("Passport")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Passport")));
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		// The null guard lets a missing exam number return null without throwing. Subject details
		// are filled in only for a found candidate.
		if(canditate != null)
			canditate.getRegisteredSubjectDetails();
		db.close();
		return canditate;
	}
	/**
	 * Selects candidates whose ExamNum starts with centerCode through a LIKE pattern. For example,
	 * "0123" matches "01230001" but not "10123". A % or _ inside centerCode acts as a wildcard,
	 * and SQLite's LIKE ignores ASCII case. Fingerprint blobs are loaded here, while CentreID is
	 * left unset.
	 */
	public List<CandidateDetail> getCandidates(String centerCode)
	{
		String query = "select * from Candidates where ExamNum like ?";
		List<CandidateDetail> canditates = new ArrayList<CandidateDetail>();
		CandidateDetail canditate = null;
		Cursor cursor =db.rawQuery(query, new String[] { centerCode + "%" });
		if (cursor.moveToFirst())
		{
			do
			{
				canditate = new CandidateDetail();
				canditate.setId(cursor.getString(cursor.getColumnIndex("Id")));
				canditate.setCandid(cursor.getString(cursor.getColumnIndex("Candid")));
				canditate.setName(cursor.getString(cursor.getColumnIndex("Name")));
				canditate.setExamNum(cursor.getString(cursor.getColumnIndex("ExamNum")));
				canditate.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
				canditate.setDob(cursor.getString(cursor.getColumnIndex("Dob")));
				canditate.setSubject1(cursor.getString(cursor.getColumnIndex("Subject1")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject1")));
				canditate.setSubject2(cursor.getString(cursor.getColumnIndex("Subject2")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject2")));
				canditate.setSubject3(cursor.getString(cursor.getColumnIndex("Subject3")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject3")));
				canditate.setSubject4(cursor.getString(cursor.getColumnIndex("Subject4")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject4")));
				canditate.setSubject5(cursor.getString(cursor.getColumnIndex("Subject5")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject5")));
				canditate.setSubject6(cursor.getString(cursor.getColumnIndex("Subject6")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject6")));
				canditate.setSubject7(cursor.getString(cursor.getColumnIndex("Subject7")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject7")));
				canditate.setSubject8(cursor.getString(cursor.getColumnIndex("Subject8")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject8")));
				canditate.setSubject9(cursor.getString(cursor.getColumnIndex("Subject9")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject9")));
				canditate.setPassport(cursor.getString(cursor.getColumnIndex("Passport")));
				canditate.setLeftFinger(cursor.getBlob(cursor.getColumnIndex("LeftfingerPrint")));
				canditate.setRightFinger(cursor.getBlob(cursor.getColumnIndex("RightfingerPrint")));
				canditates.add(canditate);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return canditates;
	}
	/**
	 * centerID is parsed as an int before it is joined into the SQL, so only a number reaches the
	 * query. A non-numeric or null value throws NumberFormatException before anything is read.
	 */
	public List<CandidateDetail> getCandidatesByCentreID(String centerID)
	{

		List<CandidateDetail> canditates = new ArrayList<CandidateDetail>();
		String query = "select * from Candidates where CentreID =" + Integer.parseInt(centerID);
		CandidateDetail canditate = null;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				canditate = new CandidateDetail();
				// CentreID on each result is the caller's string, not the stored column. A caller
				// passing "07" gets "07" back even though the query matched 7.
				canditate.setCentreID(centerID);
				canditate.setId(cursor.getString(cursor.getColumnIndex("Id")));
				canditate.setCandid(cursor.getString(cursor.getColumnIndex("Candid")));
				canditate.setName(cursor.getString(cursor.getColumnIndex("Name")));
				canditate.setExamNum(cursor.getString(cursor.getColumnIndex("ExamNum")));
				canditate.setGender(cursor.getString(cursor.getColumnIndex("Gender")));
				canditate.setDob(cursor.getString(cursor.getColumnIndex("Dob")));
				canditate.setSubject1(cursor.getString(cursor.getColumnIndex("Subject1")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject1")));
				canditate.setSubject2(cursor.getString(cursor.getColumnIndex("Subject2")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject2")));
				canditate.setSubject3(cursor.getString(cursor.getColumnIndex("Subject3")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject3")));
				canditate.setSubject4(cursor.getString(cursor.getColumnIndex("Subject4")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject4")));
				canditate.setSubject5(cursor.getString(cursor.getColumnIndex("Subject5")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject5")));
				canditate.setSubject6(cursor.getString(cursor.getColumnIndex("Subject6")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject6")));
				canditate.setSubject7(cursor.getString(cursor.getColumnIndex("Subject7")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject7")));
				canditate.setSubject8(cursor.getString(cursor.getColumnIndex("Subject8")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject8")));
				canditate.setSubject9(cursor.getString(cursor.getColumnIndex("Subject9")) == null ? "N/A" : cursor.getString(cursor.getColumnIndex("Subject9")));
				canditate.setPassport(cursor.getString(cursor.getColumnIndex("Passport")));
				canditate.setLeftFinger(cursor.getBlob(cursor.getColumnIndex("LeftfingerPrint")));
				canditate.setRightFinger(cursor.getBlob(cursor.getColumnIndex("RightfingerPrint")));
				canditates.add(canditate);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return canditates;
	}

	/**
	 * Lists subjects by SubjectCode and Subject behind the placeholder. There is no ORDER BY, so
	 * the order is whatever SQLite returns.
	 */
	public List<Subject> getSubjects()
	{
		List<Subject> subjects = new ArrayList<Subject>();
		String query = "select * from  subjects";
		Cursor cursor =db.rawQuery(query, null);
		Subject subject  = new Subject("-1", "-select item-");
		subjects.add(subject);
		if (cursor.moveToFirst())
		{
			do
			{
				subject = new Subject(cursor.getString(cursor.getColumnIndex("SubjectCode")),cursor.getString(cursor.getColumnIndex("Subject")));
				subjects.add(subject);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return subjects;
	}

	/**
	 * This is the only method that reopens on a null handle. A closed but non-null handle is not
	 * reopened here.
	 */
	public List<State> getAllStates()
	{
		List<State> states = new ArrayList<State>();
		String query = "select * from state";
		if (db == null)
		{
			db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);
		}
		Cursor cursor =db.rawQuery(query, null);
		State state  = new State("-1", "-select item-");
		states.add(state);
		if (cursor.moveToFirst())
		{
			do
			{
				// States are read by column position, the first column as the id and the second as
				// the name, so the state table's column order matters.
				state = new State(cursor.getString(0),cursor.getString(1));
				states.add(state);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return states;
	}
	// Attendance
	public List<Attendance> getAttendanceList()
	{
		// Returns every AttendanceRecord row, synced or not, and reads SynchStatus as a string.
		// The two filtered lists below read it as an int and so use a different Attendance
		// constructor.
		List<Attendance> attLists = new ArrayList<Attendance>();
		String query = "select Id, PaperCode, SubjectCode,ExamNo,SynchStatus from AttendanceRecord";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				Attendance att = new Attendance(cursor.getLong(cursor.getColumnIndex("Id")),
						                         cursor.getString(cursor.getColumnIndex("PaperCode")),
						                         cursor.getString(cursor.getColumnIndex("SubjectCode")),
						                         cursor.getString(cursor.getColumnIndex("ExamNo")),
						                         cursor.getString(cursor.getColumnIndex("SynchStatus")));
				attLists.add(att);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return attLists;
	}
	//get non synchronise attendance records
	public List<Attendance> getAttendanceNonSynchList()
	{
		// SynchStatus 0 marks rows written by markAttendanceRecord that have not yet been flagged.
		// A successful flagSynchItem moves a row out of this list.
		List<Attendance> attLists = new ArrayList<Attendance>();
		String query = "select Id,PaperCode,SubjectCode,ExamNo, SynchStatus from AttendanceRecord where SynchStatus =0";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				Attendance att = new Attendance(cursor.getLong(cursor.getColumnIndex("Id")),
						                        cursor.getString(cursor.getColumnIndex("PaperCode")),
						                        cursor.getString(cursor.getColumnIndex("SubjectCode")),
                                                cursor.getString(cursor.getColumnIndex("ExamNo")),
                                                cursor.getInt(cursor.getColumnIndex("SynchStatus")));
				attLists.add(att);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return attLists;
	}
	//get synchronise attendance records
	public List<Attendance> getAttendanceSynchList()
	{
		// Any SynchStatus other than 0 counts as synced, so values besides 1 land here too. A NULL
		// SynchStatus appears in neither this list nor the non-synced one, because SQL comparisons
		// with NULL are never true.
		List<Attendance> attLists = new ArrayList<Attendance>();
		String query = "select Id,PaperCode,SubjectCode,ExamNo,SynchStatus from AttendanceRecord where SynchStatus <> 0";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				Attendance att = new Attendance(cursor.getLong(cursor.getColumnIndex("Id")),
						                           cursor.getString(cursor.getColumnIndex("PaperCode")),
						                           cursor.getString(cursor.getColumnIndex("SubjectCode")),
						                           cursor.getString(cursor.getColumnIndex("ExamNo")),
												   cursor.getInt(cursor.getColumnIndex("SynchStatus")));
				attLists.add(att);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return attLists;
	}

	//get non synchronised records from the AttendanceRecord table
	public List<AttendanceRecord> getAttendanceRecordList()
	{
		// Builds full AttendanceRecord objects for rows still at SynchStatus 0. The DateTime text
		// goes into each record exactly as stored.
		List<AttendanceRecord> attLists = new ArrayList<AttendanceRecord>();
		String query = "Select * from AttendanceRecord where SynchStatus=0";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String dat = cursor.getString(cursor.getColumnIndex("DateTime"));
				// This dd-MM-yyyy parse only feeds the log. A value stored in another layout
				// yields a logged ParseException and changes nothing that is returned.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
				try
				{
					Date dte = simpleDateFormat.parse(dat);
					Log.e(CredenceFleetOpenHelper.class.getName(), dte.toString());
				}
				catch (ParseException ex)
				{
					Log.e(CredenceFleetOpenHelper.class.getName(), ex.getMessage(), ex);
				}
				AttendanceRecord att = new AttendanceRecord(cursor.getInt(cursor.getColumnIndex("Id")),
						cursor.getString(cursor.getColumnIndex("ExamNo")),
						cursor.getString(cursor.getColumnIndex("CandidateName")),
						cursor.getString(cursor.getColumnIndex("SubjectCode")),
						cursor.getString(cursor.getColumnIndex("PaperCode")),
						cursor.getString(cursor.getColumnIndex("ExamYear")),
						cursor.getString(cursor.getColumnIndex("DateTime")),
                  cursor.getString(cursor.getColumnIndex("CountryId")),
                  cursor.getString(cursor.getColumnIndex("ExamType"))

				);

				attLists.add(att);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return attLists;
	}



	/**
	 * Marks one AttendanceRecord row as synced by Id, stamping SynchDate with the device's local
	 * time as yyyy-MM-dd HH:mm:ss. Returns true when at least one row changed, so an unknown id
	 * gives false. Every path ends with the handle closed.
	 */
	public boolean flagSynchItem(long rowid)
	{
		boolean flag = false;
		ContentValues args =   new ContentValues();
		args.put("SynchStatus", 1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//get current date time with Date()
		Date date = new Date();

		String dateTime = simpleDateFormat.format(date);
		args.put("SynchDate", dateTime);

		try
		{
			// rowid is a long joined into the where clause, so only digits and a possible minus
			// sign reach the SQL.
			if (db.update("AttendanceRecord", args, "Id =" + rowid, null) > 0)
			{
				flag = true;
			}

		}
		catch (Exception e)
		{

			db.close();
			Log.e(TAG,e.getMessage(),e);
		}
		db.close();
		return flag;
	}



	/**
	 * Sets IsSync to 1 on the Malpractice row with this SQLite rowid and returns true when a row
	 * changed. On success the handle stays open; it is closed only when the update throws.
	 */
	public boolean flagMalpracticeSynchItem(long rowid)
	{
		boolean flag = false;
		ContentValues args =   new ContentValues();
		args.put("IsSync", 1);
		try
		{
			if (db.update("Malpractice", args, "rowid =" + rowid, null) > 0)
			{
				flag = true;
			}
		}
		catch (Exception e)
		{
			db.close();
			Log.e(TAG, e.getMessage(), e);
			db.close();
		}
		return flag;
	}

	/**
	 * Reopens from pathUpdate if needed, then stamps the MalpracticeRecord row with this Id as
	 * synced at the current local time. A thrown update closes the handle and returns false
	 * without logging. Success leaves the handle open.
	 */
	public boolean updateMalpracticeRecordSync(long malpracticeId)
    {
            if(!db.isOpen())
             db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);

		    boolean flag = false;
		    ContentValues args =   new ContentValues();
		    args.put("SynchStatus", 1);
		    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    //get current date time with Date()
		    Date date = new Date();
		    String dateTime = simpleDateFormat.format(date);
		    args.put("SynchDate", dateTime);
		    try
			{
				if (db.update("MalpracticeRecord", args, "Id =" + malpracticeId, null) > 0)
				{
					flag = true;
				}
			}
			catch (Exception e)
			{
			   db.close();
			   db.close();

			}
		  return flag;
	}

	/**
	 * Matches on MalpracticeId, not on the image row's own Id. Every image row saved under that
	 * malpractice id is therefore flagged in one update, and the argument must be the malpractice
	 * id that saveMalpractice stored.
	 */
	public boolean updateMalpracticeRecordImageSync(long malpracticeImageId) {

		if(!db.isOpen())
			db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);

		boolean flag = false;
		ContentValues args =   new ContentValues();
		args.put("SynchStatus", 1);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		//get current date time with Date()
		Date date = new Date();
		String dateTime = simpleDateFormat.format(date);
		args.put("SynchDate", dateTime);

		try
		{
			if (db.update("MalpracticeImages", args, "MalpracticeId=" + malpracticeImageId, null) > 0)
			{

				flag = true;
			}

		}
		catch (Exception e)
		{
			db.close();
			db.close();

		}
		return flag;
	}





	// save attendance to db offline
	public long markAttendance(Attendance attendence)
	{
		// Saves one attendance into the Attendance table unless getAttendance finds a row for the
		// same paper code and exam number. That lookup reads the AttendanceRecord table. Returns
		// the new row id, or 0 when a match exists or the insert throws.
		long flag = 0 ;
		ContentValues row = new ContentValues();
		Attendance att = getAttendance(attendence.getPaperCode(), attendence.getExamnumber());
		if(att == null)
		{
			row.put("Stateid", attendence.getStateid());
			row.put("SubjectCode", attendence.getSubjectCode());
			row.put("ExamNumber", attendence.getExamnumber());
			row.put("Logdate", attendence.getLogdate());
			row.put("CentreCode", attendence.getCentercode());

			try
			{
				// getAttendance above has closed db, so the handle is reopened for the insert.
				if(!db.isOpen())
					db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);
				// insertOrThrow raises SQLException on failure instead of returning -1. The catch
				// closes the handle without logging and leaves flag at 0.
				flag = db.insertOrThrow("Attendance", null, row);
			}
			catch (Exception exc)
			{

				db.close();
			}
			db.close();
		}

		return flag;
	}

	/**
	 * Labels the row "Registered" or "Not Registered" from att.isSubjectRegistered(subs,
	 * candSubjectCode), and skips the insert when getAttendance already finds the paper and exam
	 * number. Logdate comes from SQLite's datetime('NOW'), which produces UTC text. execSQL
	 * failures are not caught and reach the caller.
	 */
	public void markAttendance2(Attendance att,ArrayList<Subject> subs, String candSubjectCode)
	{
		boolean run = att.isSubjectRegistered(subs, candSubjectCode);
		String regStatus = run ? "Registered" : "Not Registered";
		Attendance attendencc = getAttendance(att.getPaperCode(), att.getExamnumber());
		if(attendencc == null)
		{
			String sql = "insert into Attendance (Stateid,SubjectCode,ExamNumber,IsSubjectRegistered,CentreCode,PaperCode,Logdate) values(?, ?, ?, ?, ?,?,datetime('NOW'))";

			String[] bindArgs = new String[] { att.getStateid(), att.getSubjectCode(), att.getExamnumber(), regStatus, att.getCentercode(), att.getPaperCode()};
			// getAttendance above has closed db, so the handle is reopened for the insert.
			if(!db.isOpen())
				db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);
			db.execSQL(sql, bindArgs);
			db.close();
		}
	}



	/**
	 * Writes one AttendanceRecord row at SynchStatus 0 for a paper and exam number not seen
	 * before. Returns the insert's row id as an int, or 0 when the pair already exists or the
	 * insert fails.
	 */
	public int markAttendanceRecord(Attendance att)
	{
		int flag = 0 ;
		Attendance savedAttendance = getAttendance(att.getPaperCode(), att.getExamnumber());
		if(savedAttendance == null)
		{
			// Locale.ROOT keeps ASCII digits and this exact hyphen layout whatever the device
			// locale, which the year cut below depends on.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
			//get current date time with Date()
			Date date = new Date();
			String dateTime = simpleDateFormat.format(date);

			// Takes the text before the first hyphen, which under this pattern is the four-digit
			// year of the current date.
			String strExamYear = dateTime.substring(0, dateTime.indexOf('-'));

			ContentValues contentValues = new ContentValues();
			// Common.randomVal() is parsed as an int. It must be an integer string within int
			// range, or parseInt throws NumberFormatException before anything is written.
			contentValues.put("Id", Integer.parseInt(Common.randomVal()));
			contentValues.put("PaperCode", att.getPaperCode());
			contentValues.put("SubjectCode", att.getSubjectCode());
			contentValues.put("ExamNo", att.getExamnumber());
			contentValues.put("ExamYear", strExamYear);
			contentValues.put("DateTime", dateTime);
			// Country and exam type come from the Global settings, not from att. ExamType is
			// stored as text.
			contentValues.put("CountryId", Global.getInstance().getSetting().getCountryID());
			contentValues.put("ExamType", Integer.toString(Global.getInstance().getSetting().getExamType()));
			contentValues.put("SynchStatus", 0);
			// SynchDate starts at the creation time. SynchStatus 0, not this date, is what the
			// pending queries filter on.
			contentValues.put("SynchDate", dateTime);

			if(!db.isOpen())
				db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);

			// insert returns -1 on failure instead of throwing, so the > 0 check keeps flag at 0
			// in that case.
			long response = db.insert("AttendanceRecord", null, contentValues);
			if(response > 0)
				flag = (int) response;
			db.close();
		}
		return flag;
	}







	/**
	 * Looks for an AttendanceRecord row matching both the paper code and the exam number. The last
	 * match wins, and null means none. The Attendance built here gets null, 0 and null for its
	 * second, seventh and eighth constructor arguments.
	 */
	private  Attendance getAttendance(String paperCode, String examNum)
	{
		Attendance attendence = null;
		//Open Database
		if(!db.isOpen())
			db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);
		//get related records from databbase
		String sqlStat = "select Id,PaperCode,SubjectCode,ExamNo,DateTime from AttendanceRecord where PaperCode = ? and ExamNo = ?";
		Cursor cursor =db.rawQuery(sqlStat, new String[] { paperCode, examNum });
		if (cursor.moveToFirst())
		{
			do
			{
				attendence = new Attendance(cursor.getLong(cursor.getColumnIndex("Id")),
						                    null, cursor.getString(cursor.getColumnIndex("PaperCode")),
						                          cursor.getString(cursor.getColumnIndex("SubjectCode")),
						                          cursor.getString(cursor.getColumnIndex("ExamNo")),
						                          cursor.getString(cursor.getColumnIndex("DateTime")),
						                          0,
						                          null);
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return attendence;
	}


	/**
	 * Returns SyncDate from the last row of LastSynchDate, or "" when the table is empty. The
	 * handle is left open, so SaveCurrentSyncDate can follow on the same instance.
	 */
	public String GetLastSynchedDate()
	{
		String SyncDate = "";
		String query = "select SyncDate from LastSynchDate";
		Cursor cursor =db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				SyncDate = cursor.getString(cursor.getColumnIndex("SyncDate"));

			} while (cursor.moveToNext());
		}
		cursor.close();
		return  SyncDate;
	}

	/**
	 * Updates SyncDate on every row, with no WHERE clause, and never inserts. An empty
	 * LastSynchDate table therefore keeps no date. The handle is closed afterwards.
	 */
	public void SaveCurrentSyncDate(String SyncDate)
	{
		String isUpdateSql = "update LastSynchDate set SyncDate = ?";
		db.execSQL(isUpdateSql, new Object[] { SyncDate });
		db.close();

	}


	/**
	 * Reads the Pix blob of the CandidatePix row with this id; the int is joined straight into the
	 * SQL. Returns null when no row matches or the stored value is NULL.
	 */
	public byte[] getCandidateFromDb(int id)
	{
		byte[] pix = null;
		String query = "select Pix from CandidatePix where id =" + id;
		Cursor cursor =db.rawQuery(query, null);
		if(cursor.moveToFirst())
		{
			do
			{
				pix = cursor.getBlob(cursor.getColumnIndex("Pix"));
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pix;
	}



    /**
     * Inserts the record under the caller's id. Returns 1 on success and 0 when the record or its
     * image row is not saved. Images go to MalpracticeImages under the same id, so
     * malpracticeImageListFunction(id) finds them. The handle stays open afterwards.
     */
    public int saveMalpractice(Malpractice data, ArrayList<BitmapModel> path, int id)
	{
			int resp = 0;

            ContentValues contentValues = new ContentValues();
            contentValues.put("Id", id);
            contentValues.put("ExamNo", data.getExamnum());
            contentValues.put("CandidateName", data.getCandidateName());
            contentValues.put("SubjectCode", data.getSubjectCode());
            contentValues.put("PaperCode", data.getPaperCode());
            contentValues.put("ExamYear", data.getExamYear());
            contentValues.put("OffenceCode", data.getOffence());
            contentValues.put("OffenceDetails", data.getDetails());
            contentValues.put("DateTime", data.getExamDate());
            contentValues.put("CountryId", data.getCountryId());
            contentValues.put("ExamType", data.getExamType());

             // SynchStatus starts as "0" and SynchDate as an empty string, which
             // getMalpracticeRecord's SynchStatus=0 filter looks for.
             contentValues.put("SynchStatus", "0");
               contentValues.put("SynchDate", "");

            if(!db.isOpen())
                db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);
            // insert reports failure as -1 rather than throwing, so a negative response means the
            // record row was not written.
            long response = db.insert("MalpracticeRecord", null, contentValues);
            if(response<0)
			resp= 0;
            else
			{
			// images are saved only when the record itself was inserted, and a failure there is
			// the save's failure
			resp = SaveMalpracticeImagesUpdated(data,path,id);
			}

		return  resp;
	}

    /**
     * Stores all images of one malpractice as a single MalpracticeImages row. Its Filename is the
     * comma-joined list from getImageFileNames, and it is tied to the record through
     * MalpracticeId, while the row's own Id is random. Any exception, including a non-numeric
     * randomVal or a closed handle, is swallowed and gives 0. It does not reopen the handle, so
     * the caller must have it open, as saveMalpractice does.
     */
    public int SaveMalpracticeImagesUpdated(Malpractice data, ArrayList<BitmapModel> path,int idVal)
	{
		int resp = 0;
		try
		{
			ContentValues contentValues = new ContentValues();
			contentValues.put("Id", Integer.parseInt(Common.randomVal()));
			contentValues.put("MalpracticeId", idVal);
			contentValues.put("Filename", getImageFileNames(path,idVal));
			contentValues.put("SynchStatus", 0);
			contentValues.put("SynchDate", "");
			long response = db.insert("MalpracticeImages", null, contentValues);
			if (response < 0)
				resp = 0;
			else
				resp = 1;
		}catch (Exception ex){

		}
		return resp;
	}

	/**
	 * Builds an id from the last three characters of examNo followed by "0". For example,
	 * "4150123456" gives "4560" and returns 4560, and an exam number ending in "007" gives 70.
	 * Fewer than three characters throws StringIndexOutOfBoundsException, and non-digits throw
	 * NumberFormatException. Exam numbers that share their last three characters give the same id.
	 */
	public int getMalpracticeIDss(String examNo)
	{
		String idVal = String.valueOf(examNo.charAt(examNo.length() - 3)) + String.valueOf(examNo.charAt(examNo.length() - 2))+ String.valueOf(examNo.charAt(examNo.length() - 1))+"0";
		return Integer.parseInt(idVal);
	}

	/**
	 * Lists offences by name and code behind a placeholder labelled "-select-" with code "-1".
	 */
	public List<Offence> getOffences()
	{
		List<Offence> offences = new ArrayList<Offence>();
		String query = "select * from offence";
		Cursor cursor =db.rawQuery(query, null);
		Offence offence  = new Offence();
		offence.setCode("-1");
		offence.setOffenceType("-select-");
		offences.add(offence);
		if (cursor.moveToFirst())
		{
			do
			{
				offence = new Offence();
				offence.setOffenceType(cursor.getString(cursor.getColumnIndex("name")));
				offence.setCode(cursor.getString(cursor.getColumnIndex("code")));
				offences.add(offence);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return offences;
	}


	/**
	 * Compares the trimmed stored centreCode with the trimmed argument and returns the stored
	 * value, surrounding spaces included. Returns null when nothing matches. The handle is left
	 * open, and a null code throws NullPointerException at trim.
	 */
	public String getHallCode(String code)
	{
		String hallCode = null;
		String query = "select centreCode from centre where trim(centreCode) = ?";
		Cursor cursor =db.rawQuery(query, new String[] { code.trim() });

		if (cursor.moveToFirst())
		{
			do
			{
				 hallCode = cursor.getString(cursor.getColumnIndex("CentreCode"));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return hallCode;
	}


	// get Malpractice record
	public List<Malpractice> getMalpractice(int nos) throws IOException
	{
		// Builds one Malpractice per unsynced row and attaches the evidence file from disk as
		// base64. A null or blank EvidencePixUrl skips the file read. If the read throws
		// IOException, it propagates out of the loop and the closes below are skipped.
		List<Malpractice> malpractices = new ArrayList<Malpractice>();
		// strftime reformats Loggeddate to month/day/year with a 24-hour time. SQLite returns NULL
		// for a value it cannot parse as a date, so Logdate can be null. Only rows with IsSync = 0
		// are returned, and rowid becomes the Id that flagMalpracticeSynchItem later matches.
		String query = "select rowid,Examno, PaperCode, Invigilator,Detail,Offence,EvidencePixUrl,Centercode,IsSync, strftime('%m/%d/%Y %H:%M:%S',Loggeddate)  as Logdate from Malpractice where IsSync =0";
		Cursor cursor =db.rawQuery(query, null);
		if(cursor.moveToFirst())
		{
			do
			{
				Malpractice malpr = new Malpractice();
				malpr.setId(cursor.getLong(cursor.getColumnIndex("rowid")));
				malpr.setExamnum(cursor.getString(cursor.getColumnIndex("Examno")));
				malpr.setPaperCode(cursor.getString(cursor.getColumnIndex("PaperCode")));
				malpr.setDetails(cursor.getString(cursor.getColumnIndex("Detail")));
				malpr.setInvigilator(cursor.getString(cursor.getColumnIndex("Invigilator")));
				malpr.setOffence(cursor.getString(cursor.getColumnIndex("Offence")));
				malpr.setCentercode(cursor.getString(cursor.getColumnIndex("Centercode")));
				malpr.setEvidencePixUrl(cursor.getString(cursor.getColumnIndex("EvidencePixUrl")));
				malpr.setLoggedate(cursor.getString(cursor.getColumnIndex("Logdate")));
				malpr.setIsSync(cursor.getInt(cursor.getColumnIndex("IsSync")));

				// load the evidence file as a base64 string
				if(malpr.getEvidencePixUrl() != null && !malpr.getEvidencePixUrl().trim().isEmpty())
				{
					String base64 = getMalpracticeEvidenceAsString64(malpr.getEvidencePixUrl());
					malpr.setEvidenceString64(base64);
				}
				malpractices.add(malpr);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return malpractices;
	}


	// get Malpractice record
	public List<MalpracticeApiRequest> getMalpracticeRecord(int nos) throws IOException
	{
		// Maps every MalpracticeRecord row still at SynchStatus 0 to an upload request. No image
		// is loaded here; images are read separately by malpracticeImageListFunction under the
		// record's Id.
		List<MalpracticeApiRequest> malpracticesList = new ArrayList<MalpracticeApiRequest>();
		MalpracticeApiRequest malpr = null;
		String query = "select* from MalpracticeRecord where SynchStatus=0";
		Cursor cursor =db.rawQuery(query, null);
		if(cursor.moveToFirst())
		{
			do
			{
				malpr = new MalpracticeApiRequest();
				malpr.setId(cursor.getInt(cursor.getColumnIndex("Id")));
				malpr.setExamNo(cursor.getString(cursor.getColumnIndex("ExamNo")));
				malpr.setSubjectCode(cursor.getString(cursor.getColumnIndex("SubjectCode")));
				malpr.setCandidateName(cursor.getString(cursor.getColumnIndex("CandidateName")));
				malpr.setPaperCode(cursor.getString(cursor.getColumnIndex("PaperCode")));
				malpr.setExamYear(cursor.getString(cursor.getColumnIndex("ExamYear")));
				malpr.setOffenceCode(cursor.getString(cursor.getColumnIndex("OffenceCode")));
				malpr.setOffenceDetails(cursor.getString(cursor.getColumnIndex("OffenceDetails")));
				malpr.setCountryId(cursor.getString(cursor.getColumnIndex("CountryId")));
				malpr.setExamType(cursor.getString(cursor.getColumnIndex("ExamType")));
                malpr.setDateTime(cursor.getString(cursor.getColumnIndex("DateTime"))== null ? "2019-03-22T17:59:07.698Z" : cursor.getString(cursor.getColumnIndex("DateTime")));

				malpracticesList.add(malpr);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return malpracticesList;
	}

	/**
	 * Reopens if needed and returns one model per stored image path, each carrying the image row's
	 * Id and MalpracticeId. A file that fails to read is printed as a stack trace and gives a null
	 * image, and the remaining files are still read.
	 */
	public List<MalpracticeImageModel> malpracticeImageListFunction(int idVal)
	{
		List<MalpracticeImageModel> malpracticeImages = new ArrayList<>();
		MalpracticeImageModel malImageRecord = null;
		if(!db.isOpen())
			db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);

		// idVal is an int, so joining it into the SQL adds only digits and a possible minus sign.
		String query = "select * from MalpracticeImages where MalpracticeId="+idVal;
		Cursor cursor =db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do {
				malImageRecord = new MalpracticeImageModel();
				int malpracticeId = cursor.getInt(cursor.getColumnIndex("MalpracticeId"));
				String path = cursor.getString(cursor.getColumnIndex("Filename"));
				int idValue = cursor.getInt(cursor.getColumnIndex("Id"));

				if (null != path) {
					// String.split drops trailing empty strings, so the trailing comma written by
					// getImageFileNames adds no empty item. For example, "/a/120.jpg,/b/120.jpg,"
					// splits into two paths.
					String[] items = path.split(",");
					for (int counter = 0; counter < items.length; counter++) {
						// one model per file, each with its own image
						malImageRecord = new MalpracticeImageModel();
						String base64 = null;
						try {
							base64 = getMalpracticeEvidenceAsString64(items[counter]);
						} catch (IOException e) {
							e.printStackTrace();
						}
						malImageRecord.setBase64Images(base64);
						malImageRecord.setMalpracticeId(malpracticeId);
						malImageRecord.setId(idValue);

						malpracticeImages.add(malImageRecord);
					}
				} else {
					// A row whose Filename is NULL still yields a single model, with no image, so
					// the caller can see the row exists.
					malImageRecord.setBase64Images(null);
					malImageRecord.setMalpracticeId(malpracticeId);
					malImageRecord.setId(idValue);
					malpracticeImages.add(malImageRecord);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return malpracticeImages;
	}

	/**
	 * Same computation as getMalpracticeIDss. For example, "AB123" keeps "123" and returns 1230,
	 * while an exam number shorter than three characters throws StringIndexOutOfBoundsException.
	 */
	public int getMalpracticeID(String examNo)
	{
		String idVal = String.valueOf(examNo.charAt(examNo.length() - 3)) + String.valueOf(examNo.charAt(examNo.length() - 2))+ String.valueOf(examNo.charAt(examNo.length() - 1))+"0";
		return Integer.parseInt(idVal);
	}


	/**
	 * Writes the bytes to filename inside DbFileManager's malpractice folder. The folder path is
	 * prefixed here, so filename should be a bare name rather than a full path.
	 */
	private void SaveFileToMalpracticeFolder(String filename, byte[] file)
	{
		//Create MalpracticePix Folder and save file
		File filePath = DbFileManager.getMalpracticeFolder();
		String path = (filePath.getAbsolutePath() + File.separator + filename);
		NueroFleetUtil.bytearraytoFile(path, file);
	}


	// get base64 string for file
	private String getMalpracticeEvidenceAsString64(String filename) throws IOException
	{
		// Reads the whole file into memory and encodes it with NO_WRAP, giving base64 with no line
		// breaks. Returns an empty string, not null, when the read yields no bytes.
		byte[] bytearray = NueroFleetUtil.fileToByteArray(filename);
		String base64Text = "";
		if(bytearray != null)
			base64Text = Base64.encodeToString(bytearray, Base64.NO_WRAP);

		return base64Text;
	}




    //DeviceTracker table

	public boolean saveDeviceTracker(DeviceTracker devTrac)
	{
		// Inserts one DeviceTracker row through a compiled statement. bindString throws
		// IllegalArgumentException on a null value, and the binds run before the try, so a null
		// field reaches the caller. Returns true when executeInsert gives a positive row id.
		// Otherwise the failure is logged, the handle closed and false returned.
		boolean flag = false;
		String sql = "insert into DeviceTracker (DeviceId,IsDbAvail,IsAppInstalled,AppInstalledDate,DbAvailDate,Client,Version,SerialNumber,DbVersion) values (?,?,?,?,?,?,?,?,?)";
		SQLiteStatement insertstmt = db.compileStatement(sql);
		insertstmt.clearBindings();
		insertstmt.bindString(1, devTrac.getDeviceid());
		insertstmt.bindLong(2,devTrac.getIsDbAvail());
		insertstmt.bindLong(3,devTrac.getIsAppInstalled());
		insertstmt.bindString(4,devTrac.getAppInstalledDate());
		insertstmt.bindString(5, devTrac.getDbAvailDate());
		insertstmt.bindString(6, devTrac.getClient());
		insertstmt.bindString(7, devTrac.getAppversion());
		insertstmt.bindString(8,devTrac.getDeviceSerialNo());
		insertstmt.bindString(9,devTrac.getDbversion());
		try
		{
			long response = insertstmt.executeInsert();
			if(response >0)
			{
				flag = true;
			}
		}
		catch (Exception e)
		{

			db.close();
			Log.e(TAG,e.getMessage(),e);
			db.close();
		}
		return flag;
	}



	/**
	 * Reads only rowid 1, the same row updateDeviceTracker writes, and returns null when that row
	 * is absent. The handle is left open, so an update can follow on the same instance.
	 */
	public DeviceTracker getDeviceTracker()
	{
		String query = "select * from DeviceTracker where rowid =1 ";
		DeviceTracker devtrack = null;
		Cursor cursor =db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				devtrack = new DeviceTracker();
				devtrack.setDeviceid(cursor.getString(cursor.getColumnIndex("DeviceId")));
				devtrack.setIsDbAvail(cursor.getLong(cursor.getColumnIndex("IsDbAvail")));
				devtrack.setIsAppInstalled(cursor.getLong(cursor.getColumnIndex("IsAppInstalled")));
				devtrack.setAppInstalledDate(cursor.getString(cursor.getColumnIndex("AppInstalledDate")));
				devtrack.setDbAvailDate(cursor.getString(cursor.getColumnIndex("DbAvailDate")));
				devtrack.setClient(cursor.getString(cursor.getColumnIndex("Client")));
				devtrack.setAppversion(cursor.getString(cursor.getColumnIndex("Version")));
				devtrack.setDeviceSerialNo(cursor.getString(cursor.getColumnIndex("SerialNumber")));
				devtrack.setDbversion(cursor.getString(cursor.getColumnIndex("DbVersion")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return devtrack;
	}



	/**
	 * Overwrites the identity and app-install fields of rowid 1, leaving IsDbAvail, DbAvailDate
	 * and DbVersion as stored. Returns false when row 1 does not exist, since nothing is inserted.
	 * The handle stays open on success and is closed when the update throws.
	 */
	public boolean updateDeviceTracker(DeviceTracker devtrac)
	{
		boolean flag = false;
		ContentValues upt = new ContentValues();
		upt.put("DeviceId", devtrac.getDeviceid());
		upt.put("IsAppInstalled", devtrac.getIsAppInstalled());
		upt.put("AppInstalledDate", devtrac.getAppInstalledDate());
		upt.put("Client", devtrac.getClient());
		upt.put("Version", devtrac.getAppversion());
		upt.put("SerialNumber", devtrac.getDeviceSerialNo());
		try
		{
			if(db.update("DeviceTracker", upt,"rowid =1",null)>0)
			{
				flag = true;
			}
		}
		catch (Exception e)
		{

			db.close();
			Log.e(TAG, e.getMessage(), e);
			db.close();
		}
		return flag;
	}


	/**
	 * Appends "/<idVal>.jpg," to each model's path, so every image of one record gets the same
	 * file name in a different folder. For paths "/x" and "/y" with idVal 4560 it returns
	 * "/x/4560.jpg,/y/4560.jpg,", trailing comma included. An empty list gives "", and a null list
	 * throws NullPointerException.
	 */
	public String getImageFileNames(ArrayList<BitmapModel> path, int idVal)
	{
		String val = "";
		for (int i=0; i<path.size();i++) {
			val += path.get(i).getPath()+"/"+idVal+".jpg,";
		}
		return val;
	}


	/**
	 * Copies CountryID, ExamType and ExamYear from the Settings table. With several rows the last
	 * wins, and with none a fresh SettingsDetail with nothing set comes back. The handle is left
	 * open.
	 */
	public SettingsDetail getSetting()
	{
		SettingsDetail settings = new SettingsDetail();
		String query = "select * from Settings";
		Cursor cursor =db.rawQuery(query, null);
		if (cursor.moveToFirst())
		{
			do
			{
				int countryId = cursor.getInt(cursor.getColumnIndex("CountryID"));
				int examtype = cursor.getInt(cursor.getColumnIndex("ExamType"));
				int examyear = cursor.getInt(cursor.getColumnIndex("ExamYear"));
                settings.setCountryID(countryId);
                settings.setExamType(examtype);
				settings.setExamYear(examyear);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return settings;
	}

    /**
     * Removes every row of MalpracticeRecord, since a null where clause matches all rows. Image
     * rows live in their own table and need deleteMalpracticeImageRecord.
     */
    public void deleteMalpracticeRecord()
    {
        //Open Database
        if(!db.isOpen())
           db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);
            db.delete("MalpracticeRecord", null, null);
            db.close();
    }

    /**
     * Clears all MalpracticeImages rows. The files on disk named in Filename are not touched by
     * this delete.
     */
    public void deleteMalpracticeImageRecord()
    {
        //Open Database
        if(!db.isOpen())
            db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("MalpracticeImages", null, null);
        db.close();
    }

    /**
     * Clears AttendanceRecord, synced and pending rows alike. After this, getAttendance no longer
     * finds earlier pairs, so markAttendanceRecord will write a repeat paper and exam number
     * again.
     */
    public void deleteAttendanceRecord()
    {
        //Open Database
        if(!db.isOpen())
            db = SQLiteDatabase.openDatabase(pathUpdate, null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("AttendanceRecord", null, null);
        db.close();
    }

}
