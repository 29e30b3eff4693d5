// Stand-in for the tracking SDK (its maker's own package, never fetched): a page event.
package com.growingio.android.sdk.track.events

import com.growingio.android.sdk.track.events.base.BaseEvent

class PageEvent(path: String?, attributes: Map<String, String>?) : BaseEvent("PAGE", path, attributes) {
    class Builder : BaseEvent.BaseBuilder<PageEvent>() {
        private var path: String? = null
        private var attributes: Map<String, String>? = null

        fun setPath(path: String) = apply { this.path = path }

        fun setAttributes(attributes: Map<String, String>) = apply { this.attributes = attributes }

        override fun build() = PageEvent(path, attributes)
    }
}
