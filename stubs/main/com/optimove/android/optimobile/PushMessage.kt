/*
 * Stand-in for the Optimove SDK's push message, which no registry here serves: the Parcelable that
 * arrives in the "com.optimove.push.message" extra, holding the message's data.
 */
package com.optimove.android.optimobile

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class PushMessage(val data: JSONObject) : Parcelable {

    override fun describeContents() = 0

    /**
     * Parcels only the data as JSON text, where the SDK's message also carries fields such as its
     * id, title and text.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(data.toString())

    companion object CREATOR : Parcelable.Creator<PushMessage> {
        override fun createFromParcel(source: Parcel) = PushMessage(JSONObject(source.readString() ?: "{}"))

        override fun newArray(size: Int) = arrayOfNulls<PushMessage>(size)
    }
}
