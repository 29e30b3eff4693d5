// Stand-in for the tracking SDK (its maker's own package, never fetched): the tracker's event thread.
package com.growingio.android.sdk.track

import com.growingio.android.sdk.track.events.base.BaseEvent

object TrackMainThread {
    fun trackMain() = this

    /** Builds the event from the builder and sends it. */
    fun postEventToTrackMain(builder: BaseEvent.BaseBuilder<*>) {
        val event = builder.build()
        GrowingTracker.get().send(event.kind, event.name, event.attributes)
    }
}
