/*
 * Wraps the GrowingIO Android tracker so that JS and UTS callers can use it. Every exported
 * function posts its tracker call to the "main" dispatcher through async and returns before that
 * call runs. startWithConfiguration copies the caller's options into the SDK configuration object.
 * The other functions reach the tracker through GrowingTracker.get(), or through TrackMainThread
 * for page events. Attribute objects are reduced to string-only maps. The ByJs functions at the
 * end forward to these lambdas, and the device-id promise is turned into a Deferred.
 */
package uts.sdk.modules.GrowingIOTrack

import com.growingio.android.sdk.track.GrowingTracker
import com.growingio.android.sdk.track.TrackMainThread
import com.growingio.android.sdk.track.events.PageEvent
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console
import io.dcloud.uts.setTimeout
import io.dcloud.uts.toDeferred
import kotlinx.coroutines.Deferred
import java.util.HashMap

/** 启动配置，accountId 与 urlScheme 必填，其余选项仅在非空时设置 */
val startWithConfiguration: (options: TrackConfiguration) -> Unit = fun(options: TrackConfiguration) {
    // Both fields are required. If either one is null, nothing is posted and only an error is
    // logged, so a call with accountId set and urlScheme null never starts tracking.
    if (options.accountId != null && options.urlScheme != null) {
    // The configuration is built at once on the caller's thread. Only the start call below is
    // deferred.
    var config = com.growingio.android.sdk.track.TrackConfiguration(options.accountId, options.urlScheme)
    // Each optional setter runs only when its field is non-null, so a missing option leaves that
    // setting as it is on the new configuration object.
    if (options.dataSourceId != null) {config.setDataSourceId(options.dataSourceId)}
    if (options.debugEnabled != null) {config.setDebugEnabled(options.debugEnabled!!)}
    // Number values are narrowed with toInt, so a fractional value is truncated. For example, 10.7
    // becomes 10.
    if (options.cellularDataLimit != null) {config.setCellularDataLimit(options.cellularDataLimit!!.toInt())}
    if (options.dataUploadInterval != null) {config.setDataUploadInterval(options.dataUploadInterval!!.toInt())}
    if (options.sessionInterval != null) {config.setSessionInterval(options.sessionInterval!!.toInt())}
    if (options.dataValidityPeriod != null) {config.setDataValidityPeriod(options.dataValidityPeriod!!.toInt())}
    if (options.dataCollectionEnabled != null) {config.setDataCollectionEnabled(options.dataCollectionEnabled!!)}
    if (options.dataCollectionServerHost != null) {config.setDataCollectionServerHost(options.dataCollectionServerHost)}
    if (options.idMappingEnabled != null) {config.setIdMappingEnabled(options.idMappingEnabled!!)}
    if (options.channel != null) {config.setChannel(options.channel)}
    if (options.androidIdEnabled != null) {config.setAndroidIdEnabled(options.androidIdEnabled!!)}
    if (options.imeiEnabled != null) {config.setImeiEnabled(options.imeiEnabled!!)}
    if (options.requireAppProcessesEnabled != null) {config.setRequireAppProcessesEnabled(options.requireAppProcessesEnabled!!)}
    // The start call is queued rather than run inline, so code that runs right after this function
    // returns may run before the tracker has started.
    UTSAndroid.getDispatcher("main").async({ _ ->
        GrowingTracker.startWithConfiguration(UTSAndroid.getAppContext(), config)
    }, null)
    } else {
        console.error("accountId or urlScheme is null")
    }
}

val setDataCollectionEnabled: (enable: Boolean) -> Unit = fun(enable: Boolean) {
    UTSAndroid.getDispatcher("main").async({ _ ->
        GrowingTracker.get().setDataCollectionEnabled(enable)
    }, null)
}

val setLoginUserId: (userId: String, userKey: String?) -> Unit = fun(userId: String, userKey: String?) {
    // The null check on userKey chooses the SDK overload: the one-argument call without a key, or
    // the two-argument call with it.
    UTSAndroid.getDispatcher("main").async({ _ ->
        if (userKey == null) {
            GrowingTracker.get().setLoginUserId(userId)
        } else {
            GrowingTracker.get().setLoginUserId(userId, userKey)
        }
    }, null)
}

val cleanLoginuserId: () -> Unit = fun() {
    UTSAndroid.getDispatcher("main").async({ _ ->
        GrowingTracker.get().cleanLoginUserId()
    }, null)
}

val setLocation: (latitude: Number, longitude: Number) -> Unit = fun(latitude: Number, longitude: Number) {
    UTSAndroid.getDispatcher("main").async({ _ ->
        GrowingTracker.get().setLocation(latitude.toDouble(), longitude.toDouble())
    }, null)
}

/**
 * Attributes that are null produce the name-only event. An empty object still goes through the
 * two-argument call, with an empty map.
 */
val trackCustomEvent: (eventName: String, attributes: UTSJSONObject?) -> Unit = fun(eventName: String, attributes: UTSJSONObject?) {
    UTSAndroid.getDispatcher("main").async({ _ ->
        if (attributes == null) {
            // 调用 GrowingTracker 的 trackCustomEvent 方法
            GrowingTracker.get().trackCustomEvent(eventName)
        } else {
            // 只保留字符串类型的属性值
            var attrs = HashMap<String, String>()
            // The callback receives the value first and the key second.
            attributes.toMap().forEach(fun(value, key){
                // Any value that is not a string, such as a number, boolean or nested object, is
                // dropped without notice. For example, {a:"x", b:1} becomes {a:"x"}.
                if (UTSAndroid.`typeof`(value) == "string"){
                    // The cast runs only after the typeof check has matched "string".
                    attrs[key] = value as String
                }
            })
            // 调用 GrowingTracker 的 trackCustomEvent 方法
            GrowingTracker.get().trackCustomEvent(eventName, attrs)
        }
    }, null)
}

/**
 * Filtering works as in trackCustomEvent. An object with no string values passes an empty map to
 * the SDK.
 */
val setLoginUserAttributes: (attributes: UTSJSONObject) -> Unit = fun(attributes: UTSJSONObject) {
    UTSAndroid.getDispatcher("main").async({ _ ->
        // 创建一个可变的 Map，用于存储属性（只保留字符串类型的属性值）
        var attrs = HashMap<String, String>()
        attributes.toMap().forEach(fun(value, key){
            if (UTSAndroid.`typeof`(value) == "string"){
                attrs[key] = value as String
            }
        })
        // 调用 GrowingTracker 的 setLoginUserAttributes 方法，将属性设置为登录用户的属性
        GrowingTracker.get().setLoginUserAttributes(attrs)
    }, null)
}

// 获取设备号
val getDeviceId: () -> UTSPromise<String> = fun(): UTSPromise<String> {
    // The promise settles with whichever comes first: the resolve from the dispatcher or the
    // reject from the timer.
    return UTSPromise<String>(fun(resolve, reject) {
        // The lookup is queued on the main dispatcher while the timer starts right away. If the
        // queued work takes longer than 1000 ms, the caller sees a rejection even though an id is
        // read later.
        UTSAndroid.getDispatcher("main").async({ _ ->
            // 调用 GrowingTracker 的 getDeviceId 方法
            val deviceId = GrowingTracker.get().getDeviceId()
            resolve(deviceId)
        }, null)
        // 1000 毫秒后调用 reject，若此前已取到设备号则不再生效
        setTimeout(fun() {
            reject("get device_id failed");
        }, 1000);
    });
}

// 自定义页面埋点
val trackPage: (pageName: String, attributes: UTSJSONObject?) -> Unit = fun(pageName: String, attributes: UTSJSONObject?) {
    UTSAndroid.getDispatcher("main").async({ _ ->
        if (attributes == null) {
            // The builder is posted without calling build().
            TrackMainThread.trackMain().postEventToTrackMain(
                PageEvent.Builder().setPath(pageName)
            )
        } else {
            // 只保留字符串类型的属性值
            var attrs = HashMap<String, String>()
            // Same string-only filtering as the other attribute functions. The resulting map
            // becomes the page event's attributes.
            attributes.toMap().forEach(fun(value, key){
                if (UTSAndroid.`typeof`(value) == "string"){
                    attrs[key] = value as String
                }
            })
            // 提交带属性的页面事件
            TrackMainThread.trackMain().postEventToTrackMain(
                PageEvent.Builder().setPath(pageName).setAttributes(attrs)
            )
        }
    }, null)
}


/**
 * Fields are passed by position, so their order must follow the TrackConfiguration constructor's
 * parameter list.
 */
fun startWithConfigurationByJs(options: TrackConfigurationJSONObject): Unit = startWithConfiguration(TrackConfiguration(options.accountId, options.dataSourceId, options.urlScheme, options.debugEnabled, options.cellularDataLimit, options.dataUploadInterval, options.sessionInterval, options.dataValidityPeriod, options.dataCollectionEnabled, options.dataCollectionServerHost, options.idMappingEnabled, options.channel, options.androidIdEnabled, options.imeiEnabled, options.requireAppProcessesEnabled))
fun setDataCollectionEnabledByJs(enabled: Boolean): Unit = setDataCollectionEnabled(enabled)
fun setLoginUserIdByJs(userId: String, userKey: String?): Unit = setLoginUserId(userId, userKey)
fun cleanLoginuserIdByJs(): Unit = cleanLoginuserId()
fun setLocationByJs(latitude: Number, longitude: Number): Unit = setLocation(latitude, longitude)
fun trackCustomEventByJs(eventName: String, attributes: UTSJSONObject?): Unit = trackCustomEvent(eventName, attributes)
fun setLoginUserAttributesByJs(attributes: UTSJSONObject): Unit = setLoginUserAttributes(attributes)
/**
 * Callers await the Deferred to get either the device id or the "get device_id failed" rejection
 * that the timer raises.
 */
suspend fun getDeviceIdByJs(): Deferred<String> = getDeviceId().toDeferred()
fun trackPageByJs(pageName: String, attributes: UTSJSONObject?): Unit = trackPage(pageName, attributes)
