// Stand-in for the Wear Data Layer of Google Play services, a host service that can't run here:
// the members the project calls. A data item put on a path reaches every listener added in this
// process, on the main thread.
package com.google.android.gms.wearable

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

object Wearable {
    private val dataClient = DataClient()

    fun getDataClient(context: Context) = dataClient
}

class DataClient internal constructor() {

    private val listeners = ArrayList<OnDataChangedListener>()

    fun addListener(listener: OnDataChangedListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun removeListener(listener: OnDataChangedListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /**
     * Unlike the Data Layer, whose putDataItem returns a Task and raises onDataChanged only when
     * the item's data changes, this stub returns nothing and notifies every listener on each put,
     * even with the same data.
     */
    fun putDataItem(request: PutDataRequest) {
        val item = DataItem(Uri.Builder().scheme("wear").authority("local").path(request.path).build(), request.dataMap)
        val receivers = synchronized(listeners) { listeners.toList() }
        Handler(Looper.getMainLooper()).post {
            receivers.forEach { it.onDataChanged(DataEventBuffer(listOf(DataEvent(DataEvent.TYPE_CHANGED, item)))) }
        }
    }

    fun interface OnDataChangedListener {
        fun onDataChanged(dataEvents: DataEventBuffer)
    }
}

class DataMap {
    private val values = HashMap<String, Any>()

    fun putInt(key: String, value: Int) {
        values[key] = value
    }

    fun putString(key: String, value: String) {
        values[key] = value
    }

    fun getInt(key: String) = values[key] as? Int ?: 0

    fun putAll(dataMap: DataMap) {
        values.putAll(dataMap.values)
    }
}

class PutDataMapRequest private constructor(private val path: String) {
    val dataMap = DataMap()

    fun asPutDataRequest() = PutDataRequest(path, DataMap().apply { putAll(dataMap) })

    companion object {
        fun create(path: String) = PutDataMapRequest(path)
    }
}

class PutDataRequest internal constructor(internal val path: String, internal val dataMap: DataMap)

class DataItem internal constructor(val uri: Uri, internal val dataMap: DataMap)

class DataMapItem private constructor(val dataMap: DataMap) {
    companion object {
        fun fromDataItem(dataItem: DataItem) = DataMapItem(dataItem.dataMap)
    }
}

class DataEvent internal constructor(val type: Int, val dataItem: DataItem) {
    companion object {
        const val TYPE_CHANGED = 1
    }
}

class DataEventBuffer internal constructor(events: List<DataEvent>) : Iterable<DataEvent> by events
