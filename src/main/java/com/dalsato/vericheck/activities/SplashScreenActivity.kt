/*
 * Runs the startup checks and background work, then opens the main menu after five seconds.
 * onCreate asks for all-files access on Android 11 and later and records device identifiers. When
 * the storage folders exist and the device date is set, it starts FleetBioForHYFService and
 * schedules MainMenuActivity; otherwise it shows a warning dialog. Application settings are then
 * loaded from the database into Global, and AutoSyncService starts when a network is reported.
 * After the phone-state permission is granted through the request dialog, DeviceTrackerTask posts
 * the app and database versions to the device tracker service.
 */
package com.dalsato.vericheck.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import com.dalsato.vericheck.R
import com.dalsato.vericheck.dbcontroller.CredenceFleetOpenHelper
import com.dalsato.vericheck.dbcontroller.DbFileManager
import com.dalsato.vericheck.dbcontroller.DeviceTracker
import com.dalsato.vericheck.dbcontroller.Global
import com.dalsato.vericheck.services.AutoSyncService
import com.dalsato.vericheck.services.FleetBioForHYFService
import com.dalsato.vericheck.services.WebServiceUtil
import org.json.JSONException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.jvm.JvmStatic

class SplashScreenActivity : Activity() {
    private var autoSyncIntent: Intent? = null
    private var malpracticeSyncHandler: Handler? = null
    private var appVersion = ""

    /**
     * Each read builds a new dialog. Cancelling it, which setCancelable allows with the back key,
     * finishes the activity.
     */
    private val alertDialog: AlertDialog
        get() {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setMessage("Device date is not set")
            alertDialogBuilder.setCancelable(true)
            alertDialogBuilder.setTitle("Warning!")
            alertDialogBuilder.setOnCancelListener {
                finish()
            }
            return alertDialogBuilder.create()
        }

    private val isNetworkConnected: Boolean
        get() {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // Counts as connected whenever ConnectivityManager reports an active network, without
            // checking whether that network is actually connected.
            return cm.activeNetworkInfo != null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // startActivity does not wait for the user, so the rest of onCreate runs before access
            // is granted or refused.
            if (!Environment.isExternalStorageManager()) {
                val getPermission = Intent()
                getPermission.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
                startActivity(getPermission)
            }
        }

        setContentView(R.layout.activity_splashscreen)
        appVersion = getAppVersion(this)
        setDeviceId()
        malpracticeSyncHandler = Handler()

        // Both checks must pass, and && skips the date check when the folders could not be
        // created.
        if (DbFileManager.createInitizationFolders(this) && DbFileManager.CheckIfDeviceDateSet()
        ) {
            val fleetBioForHYFServiceIntent =
                Intent(
                    this,
                    FleetBioForHYFService::class.java,
                )
            startService(fleetBioForHYFServiceIntent)

            // After SPLASH_TIME_OUT ms the main menu opens and the splash finishes, which triggers
            // onDestroy. A splash the user has already left opens nothing.
            Handler()
                .postDelayed(
                    {
                        if (!isFinishing && !isDestroyed) {
                            val intent = Intent(this, MainMenuActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    },
                    SPLASH_TIME_OUT.toLong(),
                )
        } else {
            alertDialog.show()
        }

        // Loading application settings
        val settings =
            CredenceFleetOpenHelper(DbFileManager.dyanamicDbfile().absolutePath)
                .getSetting()
        //Set Credence fleet application settings
        Global.getInstance().setSetting(settings)

        // Check for internet connection
        if (isNetworkConnected) {
            autoSyncIntent = Intent(this, AutoSyncService::class.java)
            startService(autoSyncIntent)
        }
    }

    private fun setDeviceId() {
        devTrack = DeviceTracker()
        // Ids are read at once only when all three permissions are already held; otherwise they
        // stay unset until onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            // From Android 10 an ordinary app may not read the hardware id, which getDeviceId
            // then replaces with the Android id.
            devTrack!!.deviceid = DbFileManager.getDeviceId(this).deviceid
            devTrack!!.deviceSerialNo = Build.SERIAL
        } else {
            // The three permissions are requested together under REQUEST_READ_PHONE_STATE.
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                ),
                REQUEST_READ_PHONE_STATE,
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            // Only the first result, READ_PHONE_STATE, is checked, so the storage permissions may
            // still be refused here. The tracker post runs only on this path, not when setDeviceId
            // found the permissions already granted.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // execute starts the background task. The devTrack fields below are set on the
                // main thread meanwhile and are separate from the DeviceTracker that the task
                // builds.
                DeviceTrackerTask().execute()
                devTrack!!.deviceid = DbFileManager.getDeviceId(this).deviceid
                devTrack!!.deviceSerialNo = Build.SERIAL
            } else {
                Toast
                    .makeText(
                        this,
                        "READ_PHONE_STATE permission Denied",
                        Toast.LENGTH_SHORT,
                    ).show()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Builds a fresh DeviceTracker from the app version, the current time, the device ids and the
     * client code, adds the database version, and posts it to the tracker service off the main
     * thread. Being inner lets it read appVersion and resources and pass the activity as the
     * web-service context.
     */
    inner class DeviceTrackerTask : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg urls: Void?): Void? {
            val editor = getSharedPreferences("Versions", MODE_PRIVATE).edit()
            Log.i(TAG, "doAttendanceDeviceTrackerTask")
            // Current time
            val cal = Calendar.getInstance()
            // Uses 24-hour time with milliseconds after a third colon, so the time part ends like
            // 09:05:07:042; Locale.ROOT keeps digits and separators the same whatever the device
            // language.
            val df: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.ROOT)
            val dateNow = df.format(cal.time)
            val deviceTracker = DeviceTracker()
            deviceTracker.appversion = appVersion
            deviceTracker.appInstalledDate = dateNow
            deviceTracker.deviceid = DbFileManager.getDeviceId(applicationContext).deviceid
            // getDeviceId is called a second time here, once for each field.
            deviceTracker.deviceSerialNo =
                DbFileManager.getDeviceId(applicationContext).deviceSerialNo
            deviceTracker.client = resources.getString(R.string.client_code)
            try {
                try {
                    val dbString = DbFileManager.dyanamicDbfile()
                    val credenceFleetOpenHelper = CredenceFleetOpenHelper(dbString.absolutePath)
                    val deviceTrackerDb = credenceFleetOpenHelper.deviceTracker
                    // When the helper returns no tracker, dbversion stays unset and the Versions
                    // preferences are not written; a failure reading the database sets "0.0.0"
                    // instead.
                    if (deviceTrackerDb != null) {
                        deviceTracker.dbversion = deviceTrackerDb.dbversion
                        editor.putString("app", appVersion)
                        editor.putString("db", deviceTrackerDb.dbversion)
                        // apply saves the two versions in the background without blocking the
                        // task.
                        editor.apply()
                    }
                } catch (ex: Exception) {
                    Log.e(TAG, ex.message, ex)
                    deviceTracker.dbversion = "0.0.0"
                }
                val res =
                    WebServiceUtil.postDeviceTrackerToWebService(
                        this@SplashScreenActivity,
                        DbFileManager.GetDeviceTrackeServiceURL(),
                        deviceTracker,
                    )
                if (res != null) {
                    // getInt throws JSONException when Message is missing or not numeric, which is
                    // caught below and only logged. A value of 1 or more counts as success, and 0
                    // or less as failure; a null res logs nothing.
                    val response = res.getInt("Message")
                    if (response > 0) {
                        Log.i(TAG, "Device tracker sync successful.")
                    } else {
                        Log.i(TAG, "Device tracker sync unsuccessful.")
                    }
                }
            } catch (e: JSONException) {
                Log.e(TAG, e.message, e)
            }
            return null
        }
    }

    override fun onDestroy() {
        // autoSyncIntent is set only when a network was found. The splash finishes itself after
        // SPLASH_TIME_OUT, so AutoSyncService is stopped about five seconds after it started, or
        // sooner if the splash is left earlier.
        if (autoSyncIntent != null) {
            stopService(autoSyncIntent)
        }
        super.onDestroy()
    }

    companion object {
        private val TAG = SplashScreenActivity::class.java.simpleName
        private const val SPLASH_TIME_OUT = 5000
        private const val REQUEST_READ_PHONE_STATE = 1
        /**
         * Kept in the companion, so its ids outlive one activity instance and are shared by any
         * later SplashScreenActivity.
         */
        private var devTrack: DeviceTracker? = null

        @JvmStatic
        fun getAppVersion(context: Context): String {
            var version = ""
            try {
                val manager: PackageManager = context.packageManager
                val info: PackageInfo = manager.getPackageInfo(context.packageName, 0)
                version =
                    "${info.versionName}"
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
            Log.i("Application.Version", version)
            return version
        }
    }
}
