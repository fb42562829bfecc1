/*
 * A mutable Serializable holder for a malpractice report. The id is an integer that defaults to
 * zero, and every other field is a nullable string.
 */
package com.dalsato.vericheck.models

import java.io.Serializable

class MalpracticeApiRequest : Serializable {
    var id: Int = 0
    var subjectCode: String? = null
    var paperCode: String? = null
    var examNo: String? = null
    var examType: String? = null
    var examYear: String? = null
    var candidateName: String? = null
    var dateTime: String? = null
    var offenceCode: String? = null
    var offenceDetails: String? = null
    var countryId: String? = null
}
