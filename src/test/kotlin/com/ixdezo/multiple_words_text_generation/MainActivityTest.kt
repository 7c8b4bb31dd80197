/*
 * Drives MainActivity under Robolectric while playing the Flutter side through the messenger of
 * the engine it caches. The tests check what the share event stream receives and what the three
 * method channels answer. Shares come in the launch intent or later through newIntent. Method
 * replies are read straight after send, because the messenger runs its handlers in place.
 */
package com.ixdezo.multiple_words_text_generation

import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.MediaStore
import android.provider.Settings
import io.flutter.embedding.engine.b_2
import java.io.File
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import rc.c_2
import rc.j_2

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val events = mutableListOf<Any?>()
    /**
     * Looked up on each use, so it follows the latest launch. With nothing cached under that id,
     * get gives null and k() throws.
     */
    private val messenger get() = b_2.b().get("cloth_changer_engine").k()

    @Before
    fun forgetSharedText() {
        // sharedText lives on the class, not on an instance, so without this a share from one test
        // could carry into the next.
        MainActivity.sharedText = null
    }

    private fun launch(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    private fun listen() = messenger.listen("app.channel.shared.data.event", object : c_2.b_2 {
        override fun a(event: Any?) { events += event }
        override fun b(code: String?, message: String?, details: Any?) {}
        override fun c() {}
    })

    private fun call(channel: String, method: String): Any? {
        // Starts as "no reply" so that a handler that never answers differs from one that answers
        // null.
        var reply: Any? = "no reply"
        messenger.send(channel, method, object : j_2.d_2 {
            override fun a(result: Any?) { reply = result }
            override fun c() { reply = "not implemented" }
        })
        return reply
    }

    private fun text(text: String) = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    private fun image(uri: Uri) = Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)

    private fun textEvent(url: String) = mapOf("action" to Intent.ACTION_SEND, "type" to "text/plain", "extra" to mapOf(Intent.EXTRA_TEXT to url))

    /**
     * Image events carry the path as a String under EXTRA_STREAM; any other shape fails these
     * casts.
     */
    private fun imagePath(event: Any?) = ((event as Map<*, *>)["extra"] as Map<*, *>)[Intent.EXTRA_STREAM] as String

    @Test
    fun launchCachesTheEngineAndOpensTheChannels() {
        val controller = launch()
        listen()
        controller.newIntent(text("https://example.com/a"))
        assertEquals(listOf(textEvent("https://example.com/a")), events)
    }

    @Test
    fun textSharedAtLaunchReachesFlutterOnceAsAnHttpsUrl() {
        // The www link gains https. Listening twice checks that the share pending from launch goes
        // out once, not on every subscription.
        launch(text("look at www.example.com/page"))
        listen()
        listen()
        assertEquals(listOf(textEvent("https://www.example.com/page")), events)
    }

    @Test
    fun sharedTextBecomesOneHttpsUrl() {
        val controller = launch()
        mapOf(
            "go http://b.example/1 or https://a.example/2" to "https://a.example/2",
            "go http://b.example/1 now" to "https://b.example/1",
            "see www.c.example/3 and d.example" to "https://www.c.example/3",
            "@someone" to "https://www.someone",
            "  d.example  " to "https://www.d.example",
        ).forEach { (shared, url) ->
            controller.newIntent(text(shared))
            assertEquals(shared, url, MainActivity.sharedText)
        }
    }

    @Test
    fun imageSharedAtLaunchReachesFlutterAsACopyOnceItListens() {
        val uri = Uri.parse("content://gallery/1")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { byteArrayOf(1, 2, 3).inputStream() }
        launch(image(uri))
        listen()
        listen()
        val copy = File(imagePath(events.single()))
        // single() also fails if the two listens gave two events; the copy must keep the bytes
        // served above.
        assertTrue(copy.name.matches(Regex("shared_image_\\d+\\.jpg")))
        assertEquals(listOf<Byte>(1, 2, 3), copy.readBytes().toList())
    }

    @Test
    fun sharedImagePathsAndDroppedShares() {
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).setCursor(Uri.parse("content://gallery/images/1"), object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(column: String) = if (column == MediaStore.Images.ImageColumns.DATA) 0 else -1
            override fun getString(index: Int) = "/sdcard/DCIM/1.jpg"
            // BaseCursor's methods throw unless overridden, so close gets an empty body.
            override fun close() {}
        })
        val controller = launch()
        listen()
        controller.newIntent(image(Uri.fromFile(File("/sdcard/own.jpg"))))
        controller.newIntent(image(Uri.parse("content://gallery/images/1")))
        // A String, not a Uri, under EXTRA_STREAM. The expected list has no third path, so no
        // event may follow.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, "no uri"))
        // A file URI gives its own path, and the content URI gives the DATA column its cursor
        // returns.
        assertEquals(listOf("/sdcard/own.jpg", "/sdcard/DCIM/1.jpg"), events.map(::imagePath))
    }

    @Test
    fun getInitialIntentGivesTheSharedTextOnce() {
        launch()
        // The answer is null here, not "no reply", so the channel answers even when no share was
        // made.
        assertNull(call("app.channel.shared.data", "getInitialIntent"))
        launch(text("https://example.com/x"))
        assertEquals(textEvent("https://example.com/x"), call("app.channel.shared.data", "getInitialIntent"))
        assertNull(call("app.channel.shared.data", "getInitialIntent"))
    }

    @Test
    fun getAndroidVersionGivesTheSdkLevel() {
        launch()
        assertEquals(35, call("platform_channel", "getAndroidVersion"))
    }

    @Test
    fun unknownMethodsAreNotImplemented() {
        launch()
        listOf("platform_channel", "multiple_words_flutter/background", "app.channel.shared.data").forEach {
            assertEquals(it, "not implemented", call(it, "unknown"))
        }
    }

    @Test
    fun backgroundPermissionsOpenTheBatterySettingsUntilExempt() {
        val activity = launch().get()
        assertNull(call("multiple_words_flutter/background", "requestBackgroundPermissions"))
        // nextStartedActivity removes what it returns, which is why the later check sees null
        // rather than this intent.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.action)
        assertEquals("package:com.ixdezo.multiple_words_text_generation", started.dataString)

        // Marks the app exempt in Robolectric's PowerManager; the same call must then answer null
        // and start nothing.
        shadowOf(activity.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, true)
        assertNull(call("multiple_words_flutter/background", "requestBackgroundPermissions"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
