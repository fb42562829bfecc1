/*
 * Builds ID-and-name records in three ways. The deprecated method reads the config file and takes
 * the second and third lines as key:value text. Another method returns a fixed pair. parseXML
 * reads Id and State elements from an XmlPullParser. The file and XML paths start from an object
 * with a null ID and name and fill in what they read.
 */
package com.dalsato.vericheck.dbcontroller;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class StateDetail {

	static final String TAG = StateDetail.class.getSimpleName();

	XmlPullParserFactory pullParserFactory;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public StateDetail(String _id, String _name) {
		super();
		this._id = _id;
		this._name = _name;
	}

	String _id;
	String _name;

	@Override
	public String toString() {
		return _name;
	}

	@Deprecated
	public static StateDetail getStateDetail(String path) {

		StateDetail state = null;
		File fullpath = DbFileManager.getConfigFile();
		// Input the file data to the input stream
		// Created before the file is opened, so an IOException returns an object with null ID
		// and name, not null.
		state = new StateDetail(null, null);
		// The reader and the stream are closed however the reading ends.
		try (FileInputStream fIn = new FileInputStream(fullpath);
			 BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn))) {
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}

			// The limit of 3 keeps the first line, the second line and the rest, so a name that
			// runs over several lines stays together. Example: "x\nid:25\nname:Lagos\n" gives ID
			// "25" and name "Lagos" once the trailing newline becomes a space and is trimmed.
			String[] outputS = aBuffer.split("\n", 3);

			// Takes everything after the first colon and does not trim it. A line without a colon
			// throws ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
			state.set_id(outputS[1].split(":", 2)[1]);
			state.set_name(outputS[2].split(":", 2)[1].replace('\n', ' ')
					.trim());

			return state;

		} catch (IOException e) {
			Log.i(TAG, e.getMessage());
		}

		return state;
	}

	/**
	 * Returns a new object with a fixed ID and name on each call and reads no file.
	 */
	public static StateDetail getStateDetail() {
		String stateID = "25";
		String stateName = "Lagos";
		StateDetail state = new StateDetail(stateID, stateName);
		return state;
	}

	/**
	 * Reads from the parser's current event until an end tag or the end of the document. The text
	 * of Id and State elements goes into the result. When called inside a parent element, it stops
	 * at that parent's end tag.
	 */
	public static StateDetail parseXML(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int event;
		String text = null;
		StateDetail state = new StateDetail(null, null);

		event = parser.getEventType();
		while (event != XmlPullParser.END_TAG
				&& event != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				// skip anything that is not a start tag
				event = parser.next();
				continue;
			}
			String name = parser.getName();
			if (name.equals("Id")) {
				text = parser.nextText();

				state.set_id(text);
			} else if (name.equals("State")) {
				text = parser.nextText();

				state.set_name(text);
			} else {
				// Any other element stops parsing at once, with the parser left on that start tag,
				// and fields not yet seen stay null.
				break;
			}
			event = parser.next();
		}

		return state;

	}

}
