/*
 * Request body that pairs an API key with the examination number being looked up.
 */
package com.dalsato.vericheck.models

data class WalkInCandidateRequest(
    val apiKey: String = "API_KEY_PLACEHOLDER",
    val examinationNumber: String
)
