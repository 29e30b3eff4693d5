/*
 * Mirrors TrackConfiguration's fifteen nullable options, with the same names and types, as mutable
 * fields of a UTSJSONObject subclass. It takes no constructor parameters, so every field starts
 * null and values are assigned after the object is created.
 */
package uts.sdk.modules.GrowingIOTrack

import io.dcloud.uts.UTSJSONObject

open class TrackConfigurationJSONObject : UTSJSONObject() {
    var accountId:String? = null
    var dataSourceId:String? = null
    var urlScheme:String? = null
    var debugEnabled:Boolean? = null
    var cellularDataLimit:Number? = null
    var dataUploadInterval:Number? = null
    var sessionInterval:Number? = null
    var dataValidityPeriod:Number? = null
    var dataCollectionEnabled:Boolean? = null
    var dataCollectionServerHost:String? = null
    var idMappingEnabled:Boolean? = null
    var channel:String? = null
    var androidIdEnabled:Boolean? = null
	var imeiEnabled:Boolean? = null
    var requireAppProcessesEnabled:Boolean? = null
}
