// Stand-in for the tracking SDK (its maker's own package, never fetched): the start configuration.
package com.growingio.android.sdk.track

/**
 * Records each setter's value under its option name in options and returns this, so calls chain;
 * setting a name again replaces its value but keeps its first place in the order.
 */
class TrackConfiguration(val accountId: String?, val urlScheme: String?) {
    /** Each option that was set, by name. */
    val options = LinkedHashMap<String, Any?>()

    private fun set(name: String, value: Any?) = apply { options[name] = value }

    fun setDataSourceId(value: String?) = set("dataSourceId", value)
    fun setDebugEnabled(value: Boolean) = set("debugEnabled", value)
    fun setCellularDataLimit(value: Int) = set("cellularDataLimit", value)
    fun setDataUploadInterval(value: Int) = set("dataUploadInterval", value)
    fun setSessionInterval(value: Int) = set("sessionInterval", value)
    fun setDataValidityPeriod(value: Int) = set("dataValidityPeriod", value)
    fun setDataCollectionEnabled(value: Boolean) = set("dataCollectionEnabled", value)
    fun setDataCollectionServerHost(value: String?) = set("dataCollectionServerHost", value)
    fun setIdMappingEnabled(value: Boolean) = set("idMappingEnabled", value)
    fun setChannel(value: String?) = set("channel", value)
    fun setAndroidIdEnabled(value: Boolean) = set("androidIdEnabled", value)
    fun setImeiEnabled(value: Boolean) = set("imeiEnabled", value)
    fun setRequireAppProcessesEnabled(value: Boolean) = set("requireAppProcessesEnabled", value)

    override fun toString() = "TrackConfiguration(accountId=$accountId, urlScheme=$urlScheme, $options)"
}
