/*
 * Declares one Retrofit POST endpoint that sends a walk-in candidate request body and returns a
 * call for the candidate response.
 */
package com.dalsato.vericheck.retrofit

import com.dalsato.vericheck.models.WalkInCandidateRequest
import com.dalsato.vericheck.models.WalkInCandidateResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface WalkInCandidateApiService {

    @POST("WAEC/GetStudentExamDetails")
    fun getCandidate(@Body payload: WalkInCandidateRequest?): Call<WalkInCandidateResponse?>?
}
