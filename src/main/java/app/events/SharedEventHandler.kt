/*
 * Holds the latest sink handed to onListen and forwards events or errors through it. Calls made
 * while no sink is held are dropped. Dispose passes null to the sink's c, clears the sink and
 * passes null to channel.d.
 */
package app.events

import java.util.HashMap

import rc.c_2

class SharedEventHandler(private val channel: c_2) : c_2.d_2 {
    private var sink: c_2.b_2? = null

    init {
        channel.d(this)
    }

    override fun onListen(arguments: Any?, events: c_2.b_2?) {
        this.sink = events
    }

    override fun onCancel(arguments: Any?) {
        sink = null
    }

    fun sendEvent(method: String, arguments: Map<String, Any?> = HashMap()) {
        sink?.a(arguments + ("event" to method))
    }

    fun sendError(code: String?, message: String?, details: Any?) {
        sink?.b(code, message, details)
    }

    fun dispose() {
        sink?.c()
        onCancel(null)
        channel.d(null)
    }
}
