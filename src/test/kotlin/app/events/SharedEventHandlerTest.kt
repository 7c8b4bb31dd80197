/*
 * Checks SharedEventHandler over the in-process messenger, with the test's listener playing the
 * Flutter side. The listener records events as they are sent, errors as [code, message, details]
 * lists and the end of stream as "end". Nothing reaches it until messenger.listen subscribes it to
 * "app.events".
 */
package app.events

import io.flutter.embedding.engine.a_2
import org.junit.Assert.assertEquals
import org.junit.Test
import rc.c_2

/** SharedEventHandler on the stand-in engine's messenger; the test plays the Flutter side. */
class SharedEventHandlerTest {
    private val messenger = a_2().k()
    private val handler = SharedEventHandler(c_2(messenger, "app.events"))
    private val received = mutableListOf<Any?>()
    private val listener = object : c_2.b_2 {
        override fun a(event: Any?) { received += event }
        override fun b(code: String?, message: String?, details: Any?) { received.add(listOf(code, message, details)) }
        override fun c() { received += "end" }
    }

    @Test
    fun eventsReachTheListener() {
        messenger.listen("app.events", listener)
        handler.sendEvent("shared", mapOf("url" to "https://example.com"))
        assertEquals(listOf(mapOf("url" to "https://example.com", "event" to "shared")), received)
    }

    @Test
    fun sendsReachNothingBeforeListenAndAfterDispose() {
        handler.sendEvent("early")
        messenger.listen("app.events", listener)
        handler.sendEvent("shared", mapOf("event" to "old"))
        handler.sendError("E1", "failed", 7)
        handler.dispose()
        handler.sendEvent("late")
        messenger.listen("app.events", listener)
        handler.sendEvent("later")
        // Only the middle sends arrive. The name "shared" overrides the data's own "event" key,
        // and after dispose even a fresh listen brings nothing.
        assertEquals(listOf(mapOf("event" to "shared"), listOf("E1", "failed", 7), "end"), received)
    }
}
