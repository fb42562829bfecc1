/*
 * Uploads locally stored attendance, malpractice and device tracker records to remote endpoints
 * from a long-lived Android service. On creation it reads the last sync date from the local
 * database and schedules a timer that runs the attendance upload every two hours, but only when it
 * is created inside a midday window with over 12 hours since the last sync. Each upload runs in an
 * AsyncTask and posts records through the Retrofit proxy. Records are marked synced only when the
 * server answers successfully. A count is then posted to a main-thread handler that shows a toast.
 * The daily device tracker timer runs only after startDeviceTrackerTimer is called.
 */
package com.dalsato.vericheck.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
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
import com.dalsato.vericheck.dbcontroller.DeviceTracker;
import com.dalsato.vericheck.dbcontroller.ExamRecordForSyn;
import com.dalsato.vericheck.dbcontroller.MalpracticeImageModel;
import com.dalsato.vericheck.models.MalpracticeApiRequest;
import com.dalsato.vericheck.retrofit.RetrofitClient;
import com.dalsato.vericheck.retrofit.RetrofitProxyService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AttendanceExportService extends Service {
	
	private static final String TAG = AttendanceExportService.class.getSimpleName();
	final Handler handler = new Handler();
    Timer timer;
    TimerTask timerTask;
    Timer deviceTrackerTimer;
    TimerTask deviceTrackerTimerTask;
    /**
     * Number of attendance records read by the latest AttendanceTask run; it persists between runs
     * and is reported in the toast.
     */
    int counter = 0;
    Handler attendanceSynchHander;
    
    @Override
    public void onCreate()
    {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // startTimer must run here so that timer is non-null for onDestroy, even when it decides
        // not to schedule anything.
        startTimer();
        attendanceSynchHander = new Handler();
    }

    private final IBinder mBinder = new LocalAttSrvBinder();
 

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // Asks the system to recreate the service and redeliver the last intent if the process is
        // killed; the intent itself is never read.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy()
    {
        // The timers' threads would otherwise outlive the service and keep uploading.
        timer.cancel();
        // deviceTrackerTimer exists only if startDeviceTrackerTimer was called, so it may still be
        // null here.
        if (deviceTrackerTimer != null)
            deviceTrackerTimer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets a client in the same process get this service instance from the IBinder returned by
     * onBind and call its public methods, such as startDeviceTrackerTimer.
     */
    public class LocalAttSrvBinder extends Binder {
    	public AttendanceExportService getService() {
            return AttendanceExportService.this;
        }
    }

    /**
     * Creates the upload timer and its task, then decides once, at service creation, whether to
     * schedule it; when it is not scheduled, the timer stays idle for the life of this service.
     */
    public void startTimer()
    {
        //Declare the timer
        timer = new Timer();
        
        Log.i(TAG, "startTimer");
 
        //Initialize the TimerTask's job
        initializeTimerTask();
        
        Log.i(TAG, "schedule the time to run once, if time is between 10am or 2pm");

        
        File dbstring = DbFileManager.dyanamicDbfile();
        CredenceFleetOpenHelper helper =  new CredenceFleetOpenHelper(dbstring.getAbsolutePath());
        Calendar cal = Calendar.getInstance();
        
        // Expected in the yyyy-MM-dd HH:mm:ss pattern that AttendanceTask saves through
        // SaveCurrentSyncDate, which the parse below relies on.
        String SyncDate= helper.GetLastSynchedDate();
        
        // With no recorded sync date the method returns before scheduling, so no periodic upload
        // starts.
        if (SyncDate.isEmpty())
        	return;
        
        Log.d(TAG, "last sync date - " + SyncDate);
        
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try 
		{
		    Date sDate = dateFormat.parse( SyncDate );
		    Date curDate = cal.getTime();
		    
		    long different = curDate.getTime() - sDate.getTime();

		    long secondsInMilli = 1000;
		    long minutesInMilli = secondsInMilli * 60;
		    long hoursInMilli = minutesInMilli * 60;


		    // Integer division truncates: 13 hours 50 minutes elapsed gives 13, which passes the >
		    // 12 test, while 12 hours 59 minutes gives 12 and does not.
		    long elapsedHours = different / hoursInMilli;
		    
		    int curHour = cal.get(Calendar.HOUR_OF_DAY);
		    
		    Log.d(TAG, "CurHour : "+ curHour + " sync date difference in hours :" + elapsedHours + "hours" );
		    
		    // The hour of day must be 11, 12, 13 or 14, so a service created at 10:45 or 15:00
		    // schedules nothing; created at 13:20 with a last sync 20 hours earlier, the first
		    // upload starts 5 seconds later.
		    if ((curHour > 10 && curHour <= 14) && (elapsedHours > 12))
		    {
			timer.schedule(timerTask, 5000, 7200000); 	//start after 5 seconds, then repeat every 2 hours (7200000 milliseconds)
		    }
		} catch (Exception e) {
		    // A date string that does not parse lands here and leaves the timer unscheduled.
		    Log.e(TAG, e.getMessage(), e);
		}
       
    }
    
    /**
     * Runs the device tracker upload once at once and then every 24 hours.
     */
    public void startDeviceTrackerTimer()
    {
            //initialize the TimerTask's job
            initializeDeviceTrackerTimerTask();
            deviceTrackerTimer = new Timer();
            long secondsInMilli = 1000;
            long minutesInMilli = secondsInMilli * 60;
            // 24 * 60 * 1000 * 60 = 86,400,000 ms, one day.
            long daysInMili = 24 * minutesInMilli * 60;

            try 
            {
            	// A delay of 0 runs the first upload immediately on the timer's own background
            	// thread.
            	deviceTrackerTimer.schedule(deviceTrackerTimerTask, 0, daysInMili);//24 hours
            } 
            catch (Exception e) 
            {
                    Log.e(TAG, e.getMessage(), e);
            }
    }

    /**
     * The task body runs on the timer thread; when offline it skips the upload and waits for the
     * next two-hour period instead of retrying sooner.
     */
    public void initializeTimerTask() 
    {
 
    	timerTask = new TimerTask() 
    	{
            @Override
            public void run() 
            {
			if (isOnline())
			{
	                    Log.i(TAG, "initializeTimerTask");
	                    
	                    doAttendanceMigrationTask();
			}
            }
            
        };
    }
    
    /**
     * As with the attendance task, an offline run is skipped until the next daily period.
     */
    public void initializeDeviceTrackerTimerTask() 
    {
 
    	deviceTrackerTimerTask = new TimerTask() 
    	{
            @Override
            public void run() 
            {
			if (isOnline())
			{
	                    Log.i(TAG, "initializeDeviceTrackerTimerTask");
	                    
	                    doDeviceTrackerTask();
			}
            }
            
        };
    }
    
	/**
	 * Returns at once; the database read and uploads happen in AttendanceTask.doInBackground.
	 */
	public void doAttendanceMigrationTask()
	{
            new AttendanceTask().execute();
	}
	
	/**
	 * Starts a single malpractice upload run; no timer in this class schedules it.
	 */
	public void doAttendanceMalpracticeTask()
	{
            new MalpracticeTask().execute();
	}
	
	public void doDeviceTrackerTask()
	{
            new DeviceTrackerTask().execute();
	}

    /**
     * A network that is still connecting counts as online, while a null active network counts as
     * offline.
     */
    protected boolean isOnline()
    { 
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
	if (netInfo != null && netInfo.isConnectedOrConnecting())
        { 
            Log.i(TAG, "has network access"); 
            return true; 
        } 

        Log.i(TAG, "no network access"); 
        return false; 
    }
    
    /**
     * Reads attendance records from the database file located by DbFileManager and posts them in
     * batches of ten; each batch's callback flags only its own records, so a failed batch leaves
     * its records unflagged.
     */
    class AttendanceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... urls) 
        {
            try 
            {
                Log.i(TAG, "doAttendanceMigrationTask");
                File dbstring = DbFileManager.dyanamicDbfile();
                CredenceFleetOpenHelper credenceFleetOpenHelper =  new CredenceFleetOpenHelper(dbstring.getAbsolutePath());
                List<AttendanceRecord> attendees = credenceFleetOpenHelper.getAttendanceRecordList();

				 if (attendees != null)
				 {


					 // For example, 23 records become batches of 10, 10 and 3, giving three POSTs.
					 List<List<AttendanceRecord>> splitList = split(attendees, 10);
					 Log.d(TAG, "Split list size : "+ splitList.size());
					 counter = attendees.size();

					 // The batch is final because the asynchronous callback reads it after this
					 // loop has moved on.
					 for (final List<AttendanceRecord> sl : splitList) {
						 Log.d(TAG, "Splitlist count - " + counter);
						 AttendanceList attenList = new AttendanceList();
						 attenList.setAttendances(sl);
						 String itemsString = new Gson().toJson(attenList);
						 Log.e(AttendanceExportService.class.getName(), itemsString);
						 // enqueue returns at once and the callback fires later on Retrofit's
						 // callback executor, so the loop posts every batch without waiting for
						 // replies.
						 RetrofitClient.getClient().create(RetrofitProxyService.class).postAttendance(attenList).enqueue(new retrofit2.Callback<ResponseBody>() {
							 @Override
							 public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								 Log.e(AttendanceExportService.class.getName(), response.message());
								 if (response.isSuccessful()){
									 try {
										 // Flags each record of the successful batch by id,
										 // opening a fresh helper per record.
										 for (AttendanceRecord att : sl) {
											 new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).flagSynchItem(att.getId());
										 }
										 // Stores the time of this successful batch as the last
										 // sync date; startTimer reads it at the next service
										 // creation to decide on scheduling.
										 Date d = Calendar.getInstance().getTime();
										 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										 String currentData = sdf.format(d);
										 new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).SaveCurrentSyncDate(currentData);
									 } catch (Exception e) {
										 Log.e(TAG, e.getMessage(), e);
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
				// Sent right after enqueueing, before any response arrives, so arg1 is the number
				// of records read, not the number the server accepted; with a null list it carries
				// the previous run's counter.
				Message msg = new Message();
	            msg.what = 1;
	            msg.arg1 = counter;

                synchHander.sendMessage(msg);
            } 
            catch (Exception e) 
            {
                Log.e(TAG, e.getMessage(), e);
            }
            
            return null;
        }


    }
    
	/**
	 * Built while the service is constructed on the main thread, so its messages and toasts run
	 * there; code 1 reports attendance, 2 reports malpractice, and any other code is ignored.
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
    
    
    
    
    /**
     * Posts the device tracker record from the database through WebServiceUtil and logs whether
     * the reply's integer Message field is positive.
     */
    class DeviceTrackerTask extends AsyncTask<Void, Void, Void> 
    {
        protected void onPostExecute() 
        {
        }

        @Override
        protected Void doInBackground(Void... urls) 
        {
            Log.i(TAG, "doAttendanceDeviceTrackerTask");
            try 
            {
                //get device tracker
					File dbstring = DbFileManager.dyanamicDbfile();
					CredenceFleetOpenHelper credenceFleetOpenHelper =  new CredenceFleetOpenHelper(dbstring.getAbsolutePath());

                    DeviceTracker devtrak = credenceFleetOpenHelper.getDeviceTracker();

                    
                    if ( devtrak != null)
                    {
                        JSONObject res =WebServiceUtil.postDeviceTrackerToWebService(
													AttendanceExportService.this,
													DbFileManager.GetDeviceTrackeServiceURL(),
                                                     devtrak);
                        
                        // A null reply ends the run without logging either outcome.
                        if (res == null)
                            return null;

                        // getInt throws JSONException when Message is missing or not numeric,
                        // which the catch below logs.
                        int response =  res.getInt("Message");

                        if (response >  0)
                        {
                             Log.i(TAG, "Devce tracker synch successfull.");
                        }
                        else
                        {
                             Log.i(TAG, "Devce tracker synch unsuccessfull.");
                        }
            
                    }
            } 
            catch (JSONException e) 
            {
                Log.e(TAG, e.getMessage(), e);
            }
            
            return null;
        }
    }
    
    /**
     * Posts each malpractice record in its own request together with its images, and marks the
     * record and its images synced by id when the server answers successfully.
     */
    class MalpracticeTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... urls)
        {
            int count = 0;
            try
            {
                Log.i(TAG, "doMalpracticeTask");
                File dbstring = DbFileManager.dyanamicDbfile();
                CredenceFleetOpenHelper credenceFleetOpenHelper =  new CredenceFleetOpenHelper(dbstring.getAbsolutePath());
                List<MalpracticeApiRequest> record = credenceFleetOpenHelper.getMalpracticeRecord(0);

                if(record != null)
                {
                    count = record.size();
                    for(int i = 0; i < record.size(); i++)
                    {
                    	// id is final because the callback uses it after the loop continues; with
                    	// three records, three separate POSTs are queued.
                    	final int id = record.get(i).getId();
                        final List<MalpracticeImageModel> malpracticeImages = credenceFleetOpenHelper.malpracticeImageListFunction(id);
						ExamRecordForSyn examRec = new ExamRecordForSyn();
						examRec.setMalpractices(Collections.singletonList(record.get(i)));
						// Images are attached only when present; a record without images is sent
						// with a null image list rather than an empty one.
						if (!malpracticeImages.isEmpty()){
							examRec.setMalpracticeImages(malpracticeImages);
						}else {
							examRec.setMalpracticeImages(null);
						}

						String itemsString = new Gson().toJson(examRec);
						Log.e(AttendanceExportService.class.getName(), itemsString);
						RetrofitClient.getClient().create(RetrofitProxyService.class).postMalpractice(examRec).enqueue(new retrofit2.Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
									// Only a successful response marks the record and its images
									// synced; failures leave both unmarked.
									if (response.isSuccessful()){
										new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).updateMalpracticeRecordSync(id);
										new CredenceFleetOpenHelper(dbstring.getAbsolutePath()).updateMalpracticeRecordImageSync(id);
										if (response.body() != null)
											Log.d("response", response.body().toString());
									}
									Log.d("response", String.valueOf(response.code()));
									// unsuccessful responses carry no body
									if (response.body() != null)
										Log.d("response", response.body().toString());
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								Log.d("response", "malpractice", t);
							}
						});
                    }
                }

                // Like the attendance count, this is sent before any response, so it reports
                // records read.
                Message msg = new Message();
                msg.what = 2;
                msg.arg1 = count;
                synchHander.sendMessage(msg);
            }
            catch(Exception ex)
            {
				Log.e(TAG, ex.getMessage(), ex);
            }
            return null;
        }
    }



	/**
	 * Returns subList views over the input rather than copies, so the input must not be
	 * structurally changed while the batches are in use; targetSize must be positive for the loop
	 * to advance, and an empty list yields no batches.
	 */
	public static <T> List<List<T>> split(List<T> list, int targetSize) {
		List<List<T>> lists = new ArrayList<List<T>>();
		for (int i = 0; i < list.size(); i += targetSize) {
			lists.add(list.subList(i, Math.min(i + targetSize, list.size())));
		}
		return lists;
	}

	

}
