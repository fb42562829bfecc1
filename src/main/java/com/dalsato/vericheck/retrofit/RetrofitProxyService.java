/*
 * Declares three HTTP endpoints relative to the Retrofit client's base URL: a GET that downloads
 * exam data filtered by an update-date query, and two POSTs that send serialized attendance
 * batches and malpractice records.
 */
package com.dalsato.vericheck.retrofit;

import com.dalsato.vericheck.dbcontroller.AttendanceList;
import com.dalsato.vericheck.dbcontroller.ExamRecordForSyn;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface RetrofitProxyService {
    @GET("ExamData/GetData")
    @Streaming
    Call<ResponseBody> downloadFile(@Query("updatedString") String synchronationDate);

    @POST("Sync/Attendance")
    Call<ResponseBody> postAttendance(@Body AttendanceList attendanceList);

    @POST("Sync/Malpractices")
    Call<ResponseBody> postMalpractice(@Body ExamRecordForSyn examRecordForSyn);
}
