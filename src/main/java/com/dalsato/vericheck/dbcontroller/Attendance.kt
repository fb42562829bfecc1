package com.dalsato.vericheck.dbcontroller

import java.io.Serializable

/**
 * One attendance mark: the candidate, the subject and paper sat, where and when. Passed between
 * screens as an extra, so it is Serializable.
 */
class Attendance(
    var id: Long,
    var stateid: String?,
    var paperCode: String?,
    var subjectCode: String?,
    var examnumber: String?,
    var logdate: String?,
    var matchingType: Int,
    var centercode: String?,
) : Serializable {
    var synchStatus: Int = 0

    constructor(
        id: Long,
        stateid: String?,
        subjectCode: String?,
        examinationNumber: String?,
        logdate: String?,
        matchingType: Int,
        centercode: String?,
    ) : this(id, stateid, null, subjectCode, examinationNumber, logdate, matchingType, centercode)

    constructor(id: Long, paperCode: String?, subjectCode: String?, examnumber: String?, synchStatus: Int) :
        this(id, null, paperCode, subjectCode, examnumber, null, 0, null) {
        this.synchStatus = synchStatus
    }

    constructor(id: Long, paperCode: String?, subjectCode: String?, examnumber: String?, synchStatus: String?) :
        this(id, paperCode, subjectCode, examnumber, synchStatus?.toIntOrNull() ?: 0)

    /** True when one of the candidate's registered subjects has this subject code. */
    fun isSubjectRegistered(subjects: ArrayList<Subject>, subjectCode: String?): Boolean =
        subjects.any { it.subjectCode == subjectCode }

    companion object {
        private const val serialVersionUID = 1L
    }
}
