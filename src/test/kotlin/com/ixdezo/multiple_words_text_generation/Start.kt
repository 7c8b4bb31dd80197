package com.ixdezo.multiple_words_text_generation

import android.content.Intent
import android.net.Uri
import io.flutter.embedding.engine.b_2
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rc.c_2
import rc.j_2

/** The start: Robolectric, the host, launches MainActivity with the shares; this plays the Flutter side. */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        // Needs the property that main sets. Blank lines are dropped, and with no shares
        // firstOrNull gives null, so the launch carries no intent.
        val shares = System.getProperty("shares").split('\n').filter { it.isNotEmpty() }.map(::share)
        val controller = Robolectric.buildActivity(MainActivity::class.java, shares.firstOrNull()).setup()
        val messenger = b_2.b().get("cloth_changer_engine").k()
        messenger.listen("app.channel.shared.data.event", object : c_2.b_2 {
            override fun a(event: Any?) = println("event: $event")
            override fun b(code: String?, message: String?, details: Any?) = println("error: $code $message")
            override fun c() = println("end of stream")
        })
        shares.drop(1).forEach { controller.newIntent(it) }
        // getInitialIntent is asked twice, which shows whether the launch share is handed out only
        // once.
        for (call in listOf("app.channel.shared.data getInitialIntent", "app.channel.shared.data getInitialIntent",
                "platform_channel getAndroidVersion", "multiple_words_flutter/background requestBackgroundPermissions",
                "platform_channel unknownMethod")) {
            messenger.send(call.substringBefore(' '), call.substringAfter(' '), object : j_2.d_2 {
                override fun a(result: Any?) = println("$call: $result")
                override fun c() = println("$call: not implemented")
            })
        }
        // Prints null for both fields when no activity was started.
        val started = shadowOf(controller.get()).nextStartedActivity
        println("activity started: ${started?.action} ${started?.dataString}")
    }

    private fun share(argument: String): Intent {
        val send = Intent(Intent.ACTION_SEND).setType("image/jpeg")
        val file = File(argument.substringAfter(':'))
        return when (argument.substringBefore(':')) {
            "content" -> Uri.parse("content://gallery/${file.name}").let { uri ->
                shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
                send.putExtra(Intent.EXTRA_STREAM, uri)
            }
            "file" -> send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            else -> send.setType("text/plain").putExtra(Intent.EXTRA_TEXT, argument)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("shares", args.joinToString("\n"))
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
            val result = JUnitCore.runClasses(Start::class.java)
            result.failures.forEach { println(it.trace) }
            // Robolectric's main thread is no daemon, so the process is ended here.
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
