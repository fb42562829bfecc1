/*
 * A subject code and name pair that can travel between screens in a Parcel. toString returns the
 * name, so the subject shows as its name wherever it is turned into text.
 */
package com.dalsato.vericheck.dbcontroller

import android.os.Parcel
import android.os.Parcelable

class Subject(@JvmField var subjectCode: String, var subjectName: String): Parcelable {
    override fun toString(): String = subjectName

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The code is written before the name, and createFromParcel reads them back in that same
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(subjectCode)
        dest.writeString(subjectName)
    }

    companion object CREATOR : Parcelable.Creator<Subject> {
        override fun createFromParcel(parcel: Parcel): Subject {
            // Both strings are expected to be non-null when read back.
            return Subject(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Subject?> {
            return arrayOfNulls(size)
        }
    }
}
