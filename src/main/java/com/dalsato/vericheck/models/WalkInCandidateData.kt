/*
 * An immutable walk-in candidate record, including the passport photo as Base64 text, passed
 * between screens as a Parcel. WalkInCandidateActivity shows its fields and uses the examination
 * number, state and centre name for attendance. WalkInCandidateResponse writes and reads it inline
 * inside its own parcel.
 */
package com.dalsato.vericheck.models

import android.os.Parcel
import android.os.Parcelable

data class WalkInCandidateData(
    val firstName: String,
    val surname: String,
    val otherName: String,
    val examinationNumber: String,
    val gender: String,
    val examState: String,
    val centreName: String,
    val passport: String
): Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes the eight strings in declaration order. createFromParcel reads them back
     * positionally, so the two lists must stay in the same order or the fields will swap.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(firstName)
        dest.writeString(surname)
        dest.writeString(otherName)
        dest.writeString(examinationNumber)
        dest.writeString(gender)
        dest.writeString(examState)
        dest.writeString(centreName)
        dest.writeString(passport)
    }

    companion object CREATOR : Parcelable.Creator<WalkInCandidateData> {
        /**
         * Every field is read as a non-null string, in the same order writeToParcel uses.
         */
        override fun createFromParcel(parcel: Parcel) = WalkInCandidateData(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<WalkInCandidateData>(size)
    }
}
