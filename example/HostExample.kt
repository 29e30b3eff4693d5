// The start: plays the uni-app host under Robolectric and calls the module's …ByJs functions as
// JS pages would. Run it with `mvn -q test -Dtest=HostExample`.
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import uts.sdk.modules.GrowingIOTrack.*

@RunWith(RobolectricTestRunner::class)
class HostExample {
    // Prints the step name, runs the call, then drains Android's main looper. The …ByJs functions
    // hand their work to that looper, so without the idle a step's effect would not yet have
    // reached the tracker when the next step prints.
    private fun step(name: String, call: () -> Unit) {
        println("> $name")
        call()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun run() {
        // Must come before the start step, since start hands this application context to the
        // tracker; the tests check that tracker.context equals it.
        UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
        step("startWithConfigurationByJs") {
            startWithConfigurationByJs(TrackConfigurationJSONObject().apply {
                accountId = "demo-account"
                urlScheme = "demo-scheme"
                dataSourceId = "demo-source"
                debugEnabled = true
                // Reaches the tracker as the Int 10, because the fraction is cut off as it is for
                // 2.9 in the tests.
                cellularDataLimit = 10.5
            })
        }
        step("setLoginUserIdByJs") { setLoginUserIdByJs("user-1", "phone") }
        step("setLocationByJs") { setLocationByJs(31.23, 121.47) }
        step("trackCustomEventByJs") { trackCustomEventByJs("buy", UTSJSONObject("item" to "book", "count" to 2)) }
        // With null attributes the page event carries null rather than an empty map.
        step("trackPageByJs without attributes") { trackPageByJs("pages/index", null) }
        step("trackPageByJs with attributes") { trackPageByJs("pages/detail", UTSJSONObject("from" to "index")) }
        // Only "city" survives, since only string values are kept; the number under "age" is
        // dropped.
        step("setLoginUserAttributesByJs") { setLoginUserAttributesByJs(UTSJSONObject("city" to "Shanghai", "age" to 30)) }
        // Both calls queue behind each other on the main looper, so "hidden" runs while collection
        // is off and is never recorded.
        step("setDataCollectionEnabledByJs(false), then an event that is not sent") {
            setDataCollectionEnabledByJs(false)
            trackCustomEventByJs("hidden", null)
        }
        step("setDataCollectionEnabledByJs(true)") { setDataCollectionEnabledByJs(true) }
        // The event after clearing carries a null login user id and a null key.
        step("cleanLoginuserIdByJs, then an event") {
            cleanLoginuserIdByJs()
            trackCustomEventByJs("after-logout", null)
        }
        // Returns a Deferred at once; the work that settles it is queued on the main looper.
        val deviceId = runBlocking { getDeviceIdByJs() }
        // The looper is idled before the await so that the queued work can settle the Deferred.
        // This test thread is also the looper's thread, so awaiting first would wait on a task
        // that never runs.
        ShadowLooper.idleMainLooper()
        println("> getDeviceIdByJs: ${runBlocking { deviceId.await() }}")
    }
}
