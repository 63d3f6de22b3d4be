package com.zalvara.android.ui.chat.meet.receivers

import android.os.Parcel
import android.os.Parcelable

/**
 * The kind of meet call. Unparcelling gives back the same constant, so values read from a bundle
 * compare with `==`.
 */
enum class CallType : Parcelable {
    Video,
    Audio;

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CallType> = object : Parcelable.Creator<CallType> {
            override fun createFromParcel(source: Parcel): CallType = valueOf(source.readString()!!)

            override fun newArray(size: Int): Array<CallType?> = arrayOfNulls(size)
        }
    }
}
