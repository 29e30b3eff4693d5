// Stand-in for the uni-app UTS runtime: the host's Android side, its main dispatcher and timers.
package io.dcloud.uts

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

object UTSAndroid {
    private var appContext: Context? = null

    /** The host sets the application it runs in when it starts. */
    fun setAppContext(context: Context) {
        appContext = context
    }

    fun getAppContext(): Context? = appContext

    /** Every dispatcher runs its tasks later on Android's main looper, never inline. */
    fun getDispatcher(name: String): UTSTaskDispatcher = UTSTaskDispatcher(Handler(Looper.getMainLooper()))

    fun `typeof`(value: Any?): String = when (value) {
        is String -> "string"
        is Number -> "number"
        is Boolean -> "boolean"
        else -> "object"
    }
}

class UTSTaskDispatcher(private val handler: Handler) {
    fun async(task: (Any?) -> Unit, param: Any?) {
        handler.post { task(param) }
    }
}

object console {
    fun error(vararg messages: Any?) = System.err.println(messages.joinToString(" "))
}

/**
 * Returns nothing in this stub, unlike uni-app's setTimeout, which returns a timer id that
 * clearTimeout accepts.
 */
fun setTimeout(callback: () -> Unit, ms: Number) {
    Handler(Looper.getMainLooper()).postDelayed(callback, ms.toLong())
}

/** Runs the executor at once; the first of resolve and reject settles it. */
class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    internal val result = CompletableDeferred<T>()

    init {
        executor({ result.complete(it) }, { result.completeExceptionally(it as? Throwable ?: Exception(it.toString())) })
    }
}

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = result
