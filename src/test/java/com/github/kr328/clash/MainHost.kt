package com.github.kr328.clash

import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.stub.server.StandInServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread

/**
 * Plays the host's part for the app under Robolectric: the stand-in server on loopback, the bound
 * RemoteService, and the services the app starts and stops (Robolectric only records those).
 */
class MainHost {
    val app: Application = RuntimeEnvironment.getApplication()
    val server = StandInServer.start()
    val remote: RemoteService = Robolectric.buildService(RemoteService::class.java).create().get()
    private val services = mutableMapOf<String, ServiceController<out Service>>()
    private lateinit var controller: ActivityController<MainActivity>
    lateinit var activity: MainActivity

    init {
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), remote.onBind(null))
    }

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        await("main screen") { activity.design != null }
        return activity
    }

    /** Runs the services the app started or stopped, then the main looper for 10 ms of its clock. */
    @Suppress("UNCHECKED_CAST")
    fun pump() {
        val shadow = shadowOf(app)
        generateSequence { shadow.nextStartedService }.forEach { intent ->
            val name = intent.component!!.className
            services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
                .withIntent(intent).startCommand(0, 1)
        }
        generateSequence { shadow.nextStoppedService }.forEach { services.remove(it.component!!.className)?.destroy() }
        services.values.removeAll { c -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            if (condition()) return
            pump()
            Thread.sleep(5)
        }
        throw AssertionError("timed out waiting for $what; screen:\n${texts()}")
    }

    /**
     * A local profile whose nodes point at a loopback listener (reachable) and at a closed port; returns
     * once the main screen shows the notice that activating it brings.
     */
    fun localProfile(): Profile = runBlocking {
        val node = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) { while (true) node.accept().close() }
        val manager = remote.profile
        val uuid = manager.create(Profile.Type.File, "本地配置", "")
        app.pendingDir.resolve("$uuid/config.yaml").writeText(
            """
            |mixed-port: 54321
            |proxies:
            |  - {name: "A", type: socks5, server: 127.0.0.1, port: ${node.localPort}}
            |  - {name: "B", type: socks5, server: 127.0.0.1, port: 1}
            |proxy-groups:
            |  - {name: "Proxy", type: select, proxies: ["A", "B"]}
            |rules:
            |  - MATCH,Proxy
            |""".trimMargin()
        )
        manager.commit(uuid, null)
        manager.queryByUUID(uuid)!!.also { manager.setActive(it) }
    }.also { await("the new-config notice") { "有新配置可用" in texts() } }

    fun views(root: View = activity.window.decorView): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The texts a user sees on [root]: every shown TextView (buttons included) that has text. */
    fun texts(root: View = activity.window.decorView) =
        views(root).filter { it is TextView && it.isShown && it.text.isNotBlank() }.joinToString("\n") { (it as TextView).text }

    // A MainActivity left alive would take the next test's events and its notices.
    fun stop() {
        if (::controller.isInitialized) controller.destroy()
        services.values.forEach { it.destroy() }
        server.stop()
    }
}
