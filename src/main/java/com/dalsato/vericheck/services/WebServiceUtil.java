package com.dalsato.vericheck.services;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalsato.vericheck.dbcontroller.DeviceTracker;
import com.google.gson.Gson;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class WebServiceUtil {

	private static final String TAG = WebServiceUtil.class.getSimpleName();

	/**
	 * Manufacturer and model, as in ConstantService: "HEROFUN BH502G". A model that already starts
	 * with the manufacturer is given alone.
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
			return model;
		return manufacturer + " " + model;
	}

	/**
	 * Posts the tracker as JSON and returns the server's JSON answer, or null when the server
	 * cannot be reached or does not answer with JSON.
	 */
	public static JSONObject postDeviceTrackerToWebService(Context context, String url, DeviceTracker tracker) {
		RequestBody body = RequestBody.create(MediaType.get("application/json"), new Gson().toJson(tracker));
		try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
			return new JSONObject(response.body().string());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return null;
		}
	}
}
