/*
 * Takes text and images shared into the activity through send intents and passes them to the
 * Flutter side as maps with action, type and extra keys. Text is narrowed to its first URL-like
 * token and forced to https; an image URI becomes a file path. handleIntent runs from onCreate and
 * onNewIntent and keeps what it finds in pendingText, sharedText or pendingImageUri. Nothing is
 * pushed until p has set up the listener and channels and set engineReady. Three method channels
 * answer calls for the SDK version, the battery-optimization request and the pending shared text.
 */
package com.ixdezo.multiple_words_text_generation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

import io.flutter.embedding.android.g_2
import io.flutter.embedding.engine.a_2
import io.flutter.embedding.engine.b_2

import java.io.File

import rc.c_2
import rc.i_2
import rc.j_2

class MainActivity : g_2() {

    private val platformChannelName: String = "platform_channel"
    private val backgroundChannelName: String = "multiple_words_flutter/background"
    private val sharedDataChannelName: String = "app.channel.shared.data"

    private var initialIntent: Intent? = null
    /**
     * Holds the most recent shared or sent text until getInitialIntent hands it out and clears it.
     */
    private var pendingText: String? = null
    /**
     * Stays false until p has registered everything, so a share that arrives earlier is only
     * cached.
     */
    private var engineReady: Boolean = false
    private var pendingImageUri: Uri? = null

    /**
     * Set in onListen and nulled in onCancel; sends made while it is null are dropped without
     * error.
     */
    private var eventSink: c_2.b_2? = null

    companion object {
        /**
         * Lives in the companion, so it outlives a single activity instance; onListen sends and
         * clears it.
         */
        var sharedText: String? = null
    }

    private fun extractUrl(text: String): String {
        // 1️⃣ Full URLs
        Regex("https://[^\\s]+").find(text)?.value?.let { return it }
        Regex("http://[^\\s]+").find(text)?.value?.let { return it }

        // 2️⃣ Domain starting with www
        Regex("www\\.[^\\s]+").find(text)?.value?.let { return it }

        // 3️⃣ Leading @: strip it
        if (text.startsWith("@")) return text.substring(1)

        // 4️⃣ Fallback: return text as is
        return text
    }


    private fun normalizeUrl(url: String): String {
        val clean = url.trim()

        return when {
            clean.startsWith("https://") -> clean
            clean.startsWith("http://") -> "https://" + clean.substring(7)
            clean.startsWith("www.") -> "https://$clean"
            else -> "https://www.$clean"
        }
    }

    private fun copyImageToCache(uri: Uri): String {
        // The millisecond timestamp keeps repeated shares from overwriting one file. If
        // openInputStream yields null, nothing is copied and the path is still returned.
        val file = File(applicationContext.cacheDir, "shared_image_${System.currentTimeMillis()}.jpg")
        applicationContext.contentResolver.openInputStream(uri)?.use { input ->
            file.outputStream().use { output -> input.copyTo(output) }
        }
        return file.absolutePath
    }

    private fun resolveFilePath(uri: Uri): String {
        return when (uri.scheme) {
            "content" -> {
                // Try to get from MediaStore
                applicationContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val idx = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA)
                        // The return inside use exits resolveFilePath directly; with no row or no
                        // DATA column, control falls through to the cache copy.
                        if (idx != -1) return cursor.getString(idx)
                    }
                }
                // Fallback: copy to cache
                copyImageToCache(uri)
            }
            "file" -> uri.path ?: throw Exception("Invalid file URI")
            else -> copyImageToCache(uri)
        }
    }

    /**
     * Only ACTION_SEND with a text/ or image/ type is handled; every other intent is ignored.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return

        // 📝 Text
        if (intent.action == Intent.ACTION_SEND && intent.type?.startsWith("text/") == true) {
            val raw = intent.getStringExtra(Intent.EXTRA_TEXT)?.trim()
            raw?.let {
                val cleaned = extractUrl(it)
                val finalUrl = normalizeUrl(cleaned)
                pendingText = finalUrl
                sharedText = finalUrl
                Log.d("MainActivity", "Received shared text: $finalUrl")
                // If the engine is not ready, the value waits in sharedText for p or onListen.
                if (engineReady) sendText(finalUrl)
            }
        }

        // 🖼️ Image
        else if (intent.action == Intent.ACTION_SEND && intent.type?.startsWith("image/") == true) {
            // A parcelable that is not a Uri casts to null, so the share is skipped.
            val uri = intent.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
            uri?.let {
                pendingImageUri = it
                if (engineReady) sendImage(it)
            }
        }
    }

    private fun requestIgnoreBatteryOptimization() {
        val intent = Intent()
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager

        // The settings request is launched only when the app is not already exempt.
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialIntent = intent
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
        // setIntent runs after handling so that later getIntent calls see the newest share.
        setIntent(intent)
    }

    private fun sendImage(uri: Uri) {
        // Any failure while resolving the path is logged and swallowed, and nothing retries the
        // send.
        try {
            val path = resolveFilePath(uri)
            eventSink?.a(
                mapOf(
                    "action" to Intent.ACTION_SEND,
                    "type" to "image/*",
                    "extra" to mapOf(Intent.EXTRA_STREAM to path)
                )
            )
        } catch (e: Exception) {
            Log.e("MainActivity", "Error sending shared image: ${e.message}")
        }
    }

    private fun sendText(text: String?) {
        if (text == null) return
        Log.d("MainActivity", "Sending shared text: $text")

        eventSink?.a(
            mapOf(
                "action" to Intent.ACTION_SEND,
                "type" to "text/plain",
                "extra" to mapOf(Intent.EXTRA_TEXT to text)
            )
        )

        // Kept so getInitialIntent can still return the text even after it went out as an event.
        pendingText = text
    }

    override fun p(flutterEngine: a_2) {
        super.p(flutterEngine)

        // Passes the engine under the key "cloth_changer_engine" to b_2.b().c before any channel
        // is set up.
        b_2.b().c("cloth_changer_engine", flutterEngine)

        c_2(
            flutterEngine.k().k(),
            "app.channel.shared.data.event"
        ).d(object : c_2.d_2 {
            override fun onListen(arguments: Any?, events: c_2.b_2) {
                eventSink = events
                Log.d("MainActivity", "Event channel ready, cached text: $sharedText")

                sharedText?.let {
                    Log.d("MainActivity", "Sending cached text through event channel: $it")
                    sendText(it)
                    sharedText = null
                }
                // An image shared before the listen waits in pendingImageUri: sent once, now.
                pendingImageUri?.let { sendImage(it); pendingImageUri = null }
            }

            override fun onCancel(arguments: Any?) {
                eventSink = null
            }
        })

        registerChannels(flutterEngine)
        engineReady = true

        // Send cached shared text if available
        sharedText?.let { sendText(it) }
    }

    private fun registerChannels(flutterEngine: a_2) {
        j_2(
            flutterEngine.k().k(),
            platformChannelName
        ).e { call, result -> handlePlatformCall(call, result) }

        j_2(
            flutterEngine.k().k(),
            backgroundChannelName
        ).e { call, result -> handleBackgroundCall(call, result) }

        j_2(
            flutterEngine.k().k(),
            sharedDataChannelName
        ).e { call, result -> handleInitialIntentCall(call, result) }
    }

    private fun handlePlatformCall(call: i_2, result: j_2.d_2) {
        // Any method name other than the one checked goes to result.c().
        if (call.a == "getAndroidVersion") {
            result.a(Build.VERSION.SDK_INT)
        } else {
            result.c()
        }
    }

    private fun handleBackgroundCall(call: i_2, result: j_2.d_2) {
        if (call.a == "requestBackgroundPermissions") {
            requestIgnoreBatteryOptimization()
            result.a(null)
        } else {
            result.c()
        }
    }

    private fun handleInitialIntentCall(call: i_2, result: j_2.d_2) {
        if (call.a == "getInitialIntent") {
            // Only text is returned here; a pending image is not included.
            val textToSend = pendingText

            // Handle text
            val map: Map<String, Any?>? = when {
                textToSend != null -> {
                    Log.d("MainActivity", "Sending shared text through method channel: $textToSend")
                    mapOf(
                        "action" to Intent.ACTION_SEND,
                        "type" to "text/plain",
                        "extra" to mapOf(Intent.EXTRA_TEXT to textToSend)
                    )
                }
                else -> null
            }

            result.a(map)
            // Cleared after answering, so a second getInitialIntent call gets null.
            pendingText = null

        } else {
            result.c()
        }
    }
}
