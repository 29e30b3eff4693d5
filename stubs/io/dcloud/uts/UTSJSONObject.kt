// Stand-in for the uni-app UTS runtime: a JS object as the host hands it in, made from keys and values.
package io.dcloud.uts

open class UTSJSONObject(vararg entries: Pair<String, Any?>) : UTSObject() {
    private val values = linkedMapOf(*entries)

    fun toMap(): Map<String, Any?> = Map(values)
}

/** A JS Map: forEach calls back with the value first and the key second. */
class Map<K, V>(private val entries: kotlin.collections.Map<K, V>) {
    fun forEach(callback: (V, K) -> Unit) {
        for ((key, value) in entries) callback(value, key)
    }
}
