/*
 * Runs one attendance upload and one malpractice upload each time the service is created, with no
 * timer and no network check. The attendance path splits records into batches of ten with
 * AttendanceExportService.split, posts each batch through the Retrofit proxy and, on success,
 * flags its records and saves the current time as the last sync date. The malpractice path posts
 * one record per request with its images and marks both synced on success. Both tasks report the
 * number of records read to a main-thread handler that shows a toast.
 */
package com.dalsato.vericheck.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalsato.vericheck.dbcontroller.AttendanceList;
import com.dalsato.vericheck.dbcontroller.AttendanceRecord;
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper;
import com.dalsato.vericheck.dbcontroller.DbFileManager;
import com.dalsato.vericheck.dbcontroller.ExamRecordForSyn;
import com.dalsato.vericheck.dbcontroller.MalpracticeImageModel;
import com.dalsato.vericheck.models.MalpracticeApiRequest;
import com.dalsato.vericheck.retrofit.RetrofitClient;
import com.dalsato.vericheck.retrofit.RetrofitProxyService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AutoSyncService extends Service  {


	public Context context = this;
	public Handler handler = null;
	public static Runnable runnable = null;
	int counter;



	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service works only when started.
		return null;
	}

	@Override
	public void onCreate() {
		// Both tasks start on creation only; a later startService call on a running instance does
		// not repeat them, since onStart does nothing.
		this.startAttenSyn();
		this.startMalSyn();

	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStart(Intent intent, int startid)
	{

	}


	public void startAttenSyn()
	{
		new AttendanceTask().execute();
	}

	class AttendanceTask extends AsyncTask<Void, Void, Void> {

		protected void onPostExecute() {
		}

		@Override
		protected Void doInBackground(Void... urls) {
			try {

				Log.i("log", "doAttendanceMigrationTask");
				File dbstring = DbFileManager.dyanamicDbfile();
				CredenceFleetOpenHelper credenceFleetOpenHelper =  new CredenceFleetOpenHelper(dbstring.getAbsolutePath());
				List<AttendanceRecord> attendees = credenceFleetOpenHelper.getAttendanceRecordList();

				if (attendees != null)
				{


					List<List<AttendanceRecord>> splitList = AttendanceExportService.split(attendees, 10);
					Log.d("log", "Split list size : "+ splitList.size());
					// Holds the number read in this run and is sent in the toast before any
					// response arrives; with a null list it keeps its previous value.
					counter = attendees.size();

					// Each batch is final so its callback can flag exactly the records it sent.
					for (final List<AttendanceRecord> sl : splitList) {
						Log.d("log", "Splitlist count - " + counter);
						AttendanceList attenList = new AttendanceList();
						attenList.setAttendances(sl);
						String itemsString = new Gson().toJson(attenList);
						Log.e(AttendanceExportService.class.getName(), itemsString);
						RetrofitClient.getClient().create(RetrofitProxyService.class).postAttendance(attenList).enqueue(new retrofit2.Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								Log.e(AttendanceExportService.class.getName(), response.message());
								// On success only this batch's records are flagged, and the sync
								// date that AttendanceExportService.startTimer checks is
								// refreshed.
								if (response.isSuccessful()){
									try {
										for (AttendanceRecord att : sl) {
											new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).flagSynchItem(att.getId());
										}
										Date d = Calendar.getInstance().getTime();
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										String currentData = sdf.format(d);
										new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).SaveCurrentSyncDate(currentData);
									} catch (Exception e) {
										Log.e("log", e.getMessage(), e);
									}
								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								Log.d("response", "response", t);
							}
						});
					}
				}
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = counter;

				synchHander.sendMessage(msg);
			}
			catch (Exception e)
			{
				Log.e("error", e.getMessage(), e);
			}

			return null;
		}


	}

	/**
	 * Built on the main thread while the service is constructed, so toasts show there; codes 1 and
	 * 2 match the two tasks.
	 */
	Handler synchHander = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:

					Toast.makeText(getApplicationContext(),msg.arg1 + " Attendance record(s) has been sent to remote server", Toast.LENGTH_SHORT).show();

					break;

				case 2:
					Toast.makeText(getApplicationContext(),msg.arg1 + " Malpractice record(s) has been sent to remote server", Toast.LENGTH_SHORT).show();

					break;
			}
		}
	};



	public void startMalSyn()
	{
		new MalpracticeTask().execute();
	}

	class MalpracticeTask extends AsyncTask<Void, Void, Void>
	{

		protected void onPostExecute() {
		}

		@Override
		protected Void doInBackground(Void... urls)
		{
			int count = 0;
			try
			{
				Log.i("log", "doMalpracticeTask");
				File dbstring = DbFileManager.dyanamicDbfile();
				CredenceFleetOpenHelper credenceFleetOpenHelper =  new CredenceFleetOpenHelper(dbstring.getAbsolutePath());
				List<MalpracticeApiRequest> record = credenceFleetOpenHelper.getMalpracticeRecord(0);

				if(record != null)
				{
					count = record.size();
					for(int i = 0; i < record.size(); i++)
					{
						// id is captured per record for its callback, since each record goes in
						// its own POST and replies arrive after the loop moves on.
						final int id = record.get(i).getId();
						final List<MalpracticeImageModel> malpracticeImages = credenceFleetOpenHelper.malpracticeImageListFunction(id);
						ExamRecordForSyn examRec = new ExamRecordForSyn();
						examRec.setMalpractices(Collections.singletonList(record.get(i)));
						if (!malpracticeImages.isEmpty()){
							examRec.setMalpracticeImages(malpracticeImages);
						}else {
							examRec.setMalpracticeImages(null);
						}


						RetrofitClient.getClient().create(RetrofitProxyService.class).postMalpractice(examRec).enqueue(new retrofit2.Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								// A failed response leaves the record and its images unmarked, and
								// nothing is logged for it.
								if (response.isSuccessful()){
									new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).updateMalpracticeRecordSync(id);
									new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).updateMalpracticeRecordImageSync(id);
								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								Log.d("response", "malpractice", t);
							}
						});
					}
				}

				// Count of records read, sent before any response arrives.
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = count;
				synchHander.sendMessage(msg);
			}
			catch(Exception ex)
			{
				Log.e("log", ex.getMessage(), ex);
			}
			return null;
		}
	}

}
