/*
 * A lookup response made of a response code, a description code and an optional candidate record,
 * passed between screens as a Parcel. A nullable item cannot be written as a plain string, so the
 * parcel stores an integer flag first and the candidate fields after it.
 */
package com.dalsato.vericheck.models

import android.os.Parcel
import android.os.Parcelable

data class WalkInCandidateResponse(
    val responseCode: String,
    val descriptionCode: String,
    val resultItem: WalkInCandidateData?
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(responseCode)
        dest.writeString(descriptionCode)
        // Presence flag followed by the item itself
        if (resultItem == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            resultItem.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<WalkInCandidateResponse> {
        /**
         * The flag is read before the candidate fields. A flag of 0 gives a null item; a flag of 1
         * means the next eight strings are read as a WalkInCandidateData.
         */
        override fun createFromParcel(parcel: Parcel) = WalkInCandidateResponse(
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() == 0) null else WalkInCandidateData.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int) = arrayOfNulls<WalkInCandidateResponse>(size)
    }

}
