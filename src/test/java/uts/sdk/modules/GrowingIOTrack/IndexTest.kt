/*
 * Drives the module's …ByJs functions as the host would and checks what reaches GrowingTracker.
 * Before each test a new tracker is installed and the app context is set; most tests then start
 * the tracker through the module. Nothing takes effect until ShadowLooper.idleMainLooper runs the
 * posted tasks, and those tasks run in the order they were posted. The collection and login tests
 * depend on that order. The expectations pin the conversions: attribute values that are not
 * strings are dropped, numbers become the Int or Double the tracker setter takes, and null
 * attributes stay null.
 */
package uts.sdk.modules.GrowingIOTrack

import com.growingio.android.sdk.track.GrowingTracker
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    /**
     * A getter, so each read goes through GrowingTracker.get() and sees the tracker swapped in by
     * newHost.
     */
    private val tracker get() = GrowingTracker.get()
    /**
     * Also a getter, giving a fresh object on every use: one string, one number and one boolean.
     * Only "a" to "x" survives the string filter.
     */
    private val mixed get() = UTSJSONObject("a" to "x", "n" to 1, "b" to true)

    @Before
    fun newHost() {
        // Replaces the single tracker. Start does nothing once a configuration is set, so a
        // tracker left over from the previous test would keep its old configuration and sent
        // events.
        GrowingTracker.tracker = GrowingTracker()
        UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
    }

    /**
     * Sets only the two required fields, either of which may be null to test the missing case.
     */
    private fun configuration(accountId: String?, urlScheme: String?) =
        TrackConfigurationJSONObject().also { it.accountId = accountId; it.urlScheme = urlScheme }

    private fun start() {
        startWithConfigurationByJs(configuration("acc", "scheme"))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun startSetsOnlyGivenOptionsOnTheMainLooper() {
        startWithConfigurationByJs(configuration("acc", "scheme").also { it.dataSourceId = "ds"; it.cellularDataLimit = 2.9 })
        // Still null before the idle, which shows that start posts its work instead of running it
        // inline.
        assertNull(tracker.configuration)
        ShadowLooper.idleMainLooper()
        val started = tracker.configuration!!
        assertEquals(listOf("acc", "scheme"), listOf(started.accountId, started.urlScheme))
        // Options hold only what was given, so unset fields such as debugEnabled are absent, and
        // 2.9 arrives as 2.
        assertEquals(mapOf("dataSourceId" to "ds", "cellularDataLimit" to 2), started.options)
        assertEquals(RuntimeEnvironment.getApplication(), tracker.context)
    }

    @Test
    fun startWithoutAccountIdOrUrlSchemeLogsAndStartsNothing() {
        val err = ByteArrayOutputStream()
        val old = System.err
        // Captures the error output that console.error prints to System.err; the finally block
        // restores the stream even if a call throws.
        System.setErr(PrintStream(err, true))
        try {
            startWithConfigurationByJs(configuration(null, "scheme"))
            startWithConfigurationByJs(configuration("acc", null))
            ShadowLooper.idleMainLooper()
        } finally {
            System.setErr(old)
        }
        assertNull(tracker.configuration)
        // Each missing field logs the line once, hence exactly two.
        assertEquals(2, err.toString().lines().count { it == "accountId or urlScheme is null" })
    }

    @Test
    fun dataCollectionOffSendsNothingUntilOn() {
        start()
        setDataCollectionEnabledByJs(false)
        trackCustomEventByJs("hidden", null)
        setDataCollectionEnabledByJs(true)
        trackCustomEventByJs("shown", null)
        ShadowLooper.idleMainLooper()
        // "hidden" ran while collection was off, so only "shown" is recorded even though both were
        // queued before the idle.
        assertEquals(listOf("shown"), tracker.sent.map { it.name })
    }

    @Test
    fun loginUserIdWithAndWithoutKeyThenCleared() {
        start()
        setLoginUserIdByJs("u", "k")
        trackCustomEventByJs("e", null)
        setLoginUserIdByJs("v", null)
        trackCustomEventByJs("e", null)
        cleanLoginuserIdByJs()
        trackCustomEventByJs("e", null)
        ShadowLooper.idleMainLooper()
        // The key falls to null when only an id is given, and clearing nulls both.
        assertEquals(listOf("u" to "k", "v" to null, null to null), tracker.sent.map { it.loginUserId to it.loginUserKey })
    }

    @Test
    fun locationBecomesDoubles() {
        start()
        setLocationByJs(1, 2.5f)
        ShadowLooper.idleMainLooper()
        // Int 1 and Float 2.5f compare equal to 1.0 and 2.5, since 2.5 is exact as a Float.
        assertEquals(1.0 to 2.5, tracker.latitude to tracker.longitude)
    }

    @Test
    fun customEventKeepsOnlyStringAttributes() {
        start()
        trackCustomEventByJs("buy", mixed)
        trackCustomEventByJs("plain", null)
        trackCustomEventByJs("none", UTSJSONObject("n" to 1))
        ShadowLooper.idleMainLooper()
        // An object with no string values gives an empty map, not null; only a null argument gives
        // null.
        assertEquals(listOf(mapOf("a" to "x"), null, emptyMap<String, String>()), tracker.sent.map { it.attributes })
    }

    @Test
    fun loginUserAttributesKeepOnlyStrings() {
        start()
        setLoginUserAttributesByJs(mixed)
        ShadowLooper.idleMainLooper()
        assertEquals(mapOf("a" to "x"), tracker.sent.single().attributes)
    }

    @Test
    fun deviceIdResolvesAndTheLaterTimerChangesNothing() {
        start()
        val deviceId = runBlocking { getDeviceIdByJs() }
        // Advances the looper by 1000 ms so that any delayed timer also runs. The value stays the
        // tracker's id because only the first settle of the promise counts.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        assertEquals(tracker.getDeviceId(), runBlocking { deviceId.await() })
    }

    @Test
    fun pageIsPostedWithStringAttributes() {
        start()
        trackPageByJs("pages/a", mixed)
        trackPageByJs("pages/b", null)
        trackPageByJs("pages/c", UTSJSONObject("n" to 1))
        ShadowLooper.idleMainLooper()
        // All three calls go through the page builder, so every recorded event has the kind PAGE.
        assertEquals(listOf("PAGE"), tracker.sent.map { it.kind }.distinct())
        assertEquals(listOf("pages/a", "pages/b", "pages/c"), tracker.sent.map { it.name })
        assertEquals(listOf(mapOf("a" to "x"), null, emptyMap<String, String>()), tracker.sent.map { it.attributes })
    }
}
