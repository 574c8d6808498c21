package ch.belvavio.core

import android.content.Context

import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/**
 * Puts the data map as a data item on the path through the Data Layer, off the calling thread.
 */
class DataSender(
    private val path: String,
    private val dataMap: DataMap,
    private val context: Context
) : Thread() {

    override fun run() {
        val request = PutDataMapRequest.create(path)
        request.dataMap.putAll(dataMap)
        Wearable.getDataClient(context).putDataItem(request.asPutDataRequest())
    }
}
