/*
 * Keeps a wrapper object, created in onCreate, alive inside a bindable service so that in-process
 * clients can reach the service through the binder's getService. A flag recording whether finger
 * templates are loaded is set through a setter. Beyond logging its lifecycle calls the service
 * does no work of its own, and it asks to be restarted with its intent redelivered if killed.
 */
package com.dalsato.vericheck.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dalsato.vericheck.crossmatch.UareUBiomericWrapper;

public class FleetBioForHYFService extends Service {

	
	private static final String TAG = FleetBioForHYFService.class.getSimpleName();
	UareUBiomericWrapper mCrossMatch;
	boolean isFingerTemplatesLoaded;
	
    private final IBinder mBinder = new LocalHYFBinder();
	
    public class LocalHYFBinder extends Binder {
    	public FleetBioForHYFService getService() {
            return FleetBioForHYFService.this;
        }
    }

	public void setFingerTemplatesLoaded(boolean isFingerTemplatesLoaded) {
		this.isFingerTemplatesLoaded = isFingerTemplatesLoaded;
	}
    
    @Override
	 public void onCreate() 
	 {
		mCrossMatch = new UareUBiomericWrapper();
		        
		Log.i(TAG, "onCreate started");
		   
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.i(TAG, "onStartCommand started");
	     return Service.START_REDELIVER_INTENT;
	}

	@Override 
	public void onDestroy() 
	{
		Log.i(TAG, "onDestroy started");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return mBinder ;	 
	}

}
