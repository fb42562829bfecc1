/*
 * Callback through which a service hands loaded candidate details to a listener.
 */
package com.dalsato.vericheck.services;

import com.dalsato.vericheck.dbcontroller.CandidateDetail;

public interface ServiceCallback {
    public void onLoadCandidateData(CandidateDetail candidateDetail);
}
