// Stand-in for the tracking SDK (its maker's own package, never fetched): no network; the list
// `sent` and the printed lines stand for the collection server.
package com.growingio.android.sdk.track

import android.content.Context
import java.util.UUID

data class SentEvent(
    val kind: String, val name: String?, val attributes: Map<String, String>?,
    val loginUserId: String?, val loginUserKey: String?, val latitude: Double?, val longitude: Double?
)

class GrowingTracker {
    var context: Context? = null
    var configuration: TrackConfiguration? = null
    var collecting = true
    var userId: String? = null
    var userKey: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    val sent = ArrayList<SentEvent>()
    private val deviceId = UUID.randomUUID().toString()

    fun setDataCollectionEnabled(enabled: Boolean) {
        collecting = enabled
    }

    fun setLoginUserId(id: String) = setLoginUserId(id, null)

    fun setLoginUserId(id: String?, key: String?) {
        userId = id
        userKey = key
    }

    fun cleanLoginUserId() = setLoginUserId(null, null)

    fun setLocation(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
    }

    fun trackCustomEvent(name: String) = send("CUSTOM", name, null)

    fun trackCustomEvent(name: String, attributes: Map<String, String>) = send("CUSTOM", name, attributes)

    fun setLoginUserAttributes(attributes: Map<String, String>) = send("LOGIN_USER_ATTRIBUTES", null, attributes)

    fun getDeviceId(): String = deviceId

    /** Nothing is sent before the tracker starts or while data collection is off. */
    fun send(kind: String, name: String?, attributes: Map<String, String>?) {
        if (configuration == null || !collecting) return
        val event = SentEvent(kind, name, attributes?.toMap(), userId, userKey, latitude, longitude)
        sent.add(event)
        println("sent $event")
    }

    companion object {
        /** The one tracker of the app. */
        @JvmStatic
        var tracker = GrowingTracker()

        @JvmStatic
        fun get() = tracker

        /** Starts the tracker once, with the context and configuration it is given. */
        @JvmStatic
        fun startWithConfiguration(context: Context?, configuration: TrackConfiguration) {
            if (tracker.configuration != null) return
            tracker.context = context
            tracker.configuration = configuration
            tracker.collecting = configuration.options["dataCollectionEnabled"] != false
            println("started with $configuration")
        }
    }
}
