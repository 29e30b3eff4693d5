// Stand-in for the tracking SDK (its maker's own package, never fetched): the base of its events.
package com.growingio.android.sdk.track.events.base

abstract class BaseEvent(val kind: String, val name: String?, val attributes: Map<String, String>?) {
    abstract class BaseBuilder<T : BaseEvent> {
        abstract fun build(): T
    }
}
