/*
 * Exercises the secondary screens (profiles, properties, providers, logs, settings, crash and
 * help) under Robolectric. bind registers RemoteService's binder for bindService before each test,
 * and unbind stops Clash afterwards. The profile helper creates and commits a local file profile;
 * open builds an activity through setup and idles; texts flattens a view into its non-empty
 * TextView texts in depth-first child order, which the tests compare as lists; started pops the
 * next activity an activity started. Most tests act on a screen and then poll with until for the
 * stored result or the shown text.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.exceptionfactory.jagged.x25519.X25519KeyPairGenerator
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.common.util.setUUID
import com.github.kr328.clash.common.util.uuid
import com.github.kr328.clash.core.Clash
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.remote.Remote
import com.github.kr328.clash.service.ClashService
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.model.Profile
import com.github.kr328.clash.service.util.pendingDir
import com.github.kr328.clash.stub.server.StandInServer
import com.github.kr328.clash.util.withClash
import com.github.kr328.clash.util.withProfile
import com.pangzi.clashmeta.R
import java.net.ServerSocket
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private val visibility = ClashExternalSyntheticLambda0(28)

    @Before
    fun bind() {
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(null)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), binder)
        visibility(true)
        idle()
    }

    @After
    fun unbind() {
        visibility(false)
        Clash.stop()
    }

    /**
     * The given yaml comes first, followed by a fixed one-proxy list and a select group P over it,
     * in the profile's pending config.yaml; the profile is committed before its UUID is returned.
     */
    private fun profile(name: String, yaml: String = ""): UUID = runBlocking {
        withProfile {
            create(Profile.Type.File, name, "").also {
                app.pendingDir.resolve("$it/config.yaml").writeText(
                    "$yaml\nproxies: [{name: A, type: ss, server: 127.0.0.1, port: 1, cipher: aes-128-gcm, password: p}]\n" +
                        "proxy-groups: [{name: P, type: select, proxies: [A]}]\n",
                )
                commit(it)
            }
        }
    }

    private fun <A : Activity> open(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    private fun Activity.list() = findViewById<RecyclerView>(R.id.list_view)

    /**
     * Empty texts are dropped, so a row's list holds only visible labels, in layout order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text.toString().ifEmpty { null })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Robolectric removes the intent it returns, so each call sees the next start; it is null when
     * nothing was started.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    @Test
    fun profilesListActivatesAndOpensProperties() {
        val first = profile("first")
        val second = profile("second")
        runBlocking { withProfile { setActive(queryByUUID(first)!!) } }
        val activity = open(ProfilesActivity::class.java)
        val list = activity.list()
        // The activation radio of each row, in list order.
        fun checked() = (0 until list.childCount).map { list.getChildAt(it).findViewById<RadioButton>(R.id.active_view).isChecked }
        until { list.childCount == 2 }
        // A row shows the name, the file-type label and the edit button's text.
        assertEquals(listOf("first", "本地文件", "编辑"), texts(list.getChildAt(0)))
        assertEquals(listOf(true, false), checked())

        // Clicking the second row makes it the active profile.
        list.getChildAt(1).performClick()
        until { checked() == listOf(false, true) }
        assertEquals(second, runBlocking { withProfile { queryActive()!!.uuid } })

        // The edit button starts PropertiesActivity carrying the row's UUID.
        list.getChildAt(1).findViewById<View>(R.id.edit_view).performClick()
        idle()
        val properties = started(activity)
        assertEquals(PropertiesActivity::class.java.name, properties.component!!.className)
        assertEquals(second, properties.uuid)
    }

    @Test
    fun propertiesAreCheckedThenSavedAndTheHelperDerivesTheAgeKey() {
        val uuid = profile("old")
        val activity = open(PropertiesActivity::class.java, PropertiesActivity::class.intent.setUUID(uuid))
        fun field(id: Int) = activity.findViewById<EditText>(id)
        until { field(R.id.name_view)?.text?.toString() == "old" }
        // The source field is disabled for a file profile.
        assertFalse(field(R.id.source_view).isEnabled)

        field(R.id.name_view).setText("new")
        field(R.id.interval_view).setText("10")
        // With interval 10 the save is refused with the validation message and the screen stays
        // open.
        activity.findViewById<View>(R.id.save_view).performClick()
        until { "请检查名称、订阅链接、更新间隔和 age 私钥" in texts(activity.window.decorView) }
        assertFalse(activity.isFinishing)

        // The private key's toString form is entered as the age secret key; the helper dialog must
        // derive the matching public key's toString form from it.
        val pair = X25519KeyPairGenerator().generateKeyPair()
        field(R.id.age_key_view).setText(pair.private.toString())
        activity.findViewById<View>(R.id.age_key_helper).performClick()
        val helper = ShadowDialog.getLatestDialog()
        helper.findViewById<View>(R.id.derive_button).performClick()
        assertEquals(pair.public.toString(), helper.findViewById<EditText>(R.id.public_key_view).text.toString())
        helper.dismiss()

        // 30 is accepted and stored in milliseconds: 30 × 60 × 1000 = 1800000.
        field(R.id.interval_view).setText("30")
        activity.findViewById<View>(R.id.save_view).performClick()
        until { activity.isFinishing }
        val saved = runBlocking { withProfile { queryByUUID(uuid)!! } }
        assertEquals(listOf("new", "1800000", pair.private.toString()), listOf(saved.name, "${saved.interval}", saved.ageSecretKey))
    }

    @Test
    fun aFailedSaveLeavesTheStoredProfileAsItWas() {
        // The finally block stops the server whatever the assertions do.
        val server = StandInServer.start()
        try {
            val uuid = runBlocking { withProfile { create(Profile.Type.Url, "old", server.subscriptionUrl()).also { commit(it) } } }
            val activity = open(PropertiesActivity::class.java, PropertiesActivity::class.intent.setUUID(uuid))
            fun field(id: Int) = activity.findViewById<EditText>(id)
            until { field(R.id.name_view)?.text?.toString() == "old" }
            field(R.id.name_view).setText("new")
            // The source is changed to the server's dead path, whose download fails and shows the
            // download-failed message.
            field(R.id.source_view).setText(server.subscriptionUrl("dead"))
            activity.findViewById<View>(R.id.save_view).performClick()
            until { "订阅下载失败，请检查链接或网络后重试" in texts(activity.window.decorView) }
            // After the failed save, the stored profile keeps its old name and its old source URL.
            val stored = runBlocking { withProfile { queryByUUID(uuid)!! } }
            assertEquals(listOf("old", server.subscriptionUrl()), listOf(stored.name, stored.source))
        } finally {
            server.stop()
        }
    }

    @Test
    fun providersOfTheRunningProfile() {
        // Adds a free mixed-port, one http proxy provider and one inline rule provider to the
        // profile.
        val uuid = profile(
            "providers",
            """
            mixed-port: ${ServerSocket(0).use { it.localPort }}
            proxy-providers:
              airport: {type: http, url: "http://127.0.0.1:1/sub", path: ./airport.yaml}
            rule-providers:
              ads: {type: inline, payload: []}
            """.trimIndent(),
        )
        runBlocking { withProfile { setActive(queryByUUID(uuid)!!) } }
        // The providers screen lists providers of the running profile, so the service is started
        // first.
        val service = Robolectric.buildService(ClashService::class.java).create().startCommand(0, 1)
        until { Remote.broadcasts.clashRunning }
        val list = open(ProvidersActivity::class.java).list()
        until { list.childCount == 2 }
        // Each row shows the provider name, then its kind, type and not-yet-updated label.
        assertEquals(listOf("airport", "Proxy · http · 尚未更新"), texts(list.getChildAt(0)))
        assertEquals(listOf("ads", "Rule · inline · 尚未更新"), texts(list.getChildAt(1)))
        // A service left running would show the next test's main screen as connected.
        service.destroy()
    }

    @Test
    fun logsRecordedWhileLogcatServiceRunsOpenFromTheList() {
        // Creating the service sets running and opens the current log file.
        val service = Robolectric.buildService(LogcatService::class.java).create()
        assertTrue(LogcatService.running)
        val file = LogcatService.current!!
        val config = app.cacheDir.resolve("log.yaml").apply { writeText("proxies: []\n") }
        // Loading a config through Clash produces the configuration-loaded line that the file is
        // polled for.
        runBlocking { Clash.load(config).await() }
        until { "configuration loaded" in file.readText() }
        service.destroy()
        assertFalse(LogcatService.running)

        val logs = open(LogsActivity::class.java)
        // The logs list shows the one recorded file, and clicking it starts LogcatActivity with
        // the file name as EXTRA_FILE.
        until { logs.list().childCount == 1 }
        logs.list().getChildAt(0).performClick()
        idle()
        val intent = started(logs)
        assertEquals(file.name, intent.getStringExtra(LogcatActivity.EXTRA_FILE))

        val logcat = open(LogcatActivity::class.java, intent)
        until { logcat.list().childCount == 1 }
        // The first text of the row is dropped; the rest are the level and the message.
        assertEquals(listOf("Info", "configuration loaded: $config"), texts(logcat.list().getChildAt(0)).drop(1))
        // With the service already stopped, the opened file's screen hides the stop button.
        assertEquals(View.GONE, logcat.findViewById<View>(R.id.stop_button).visibility)
    }

    @Test
    fun settingsOpenTheOverridesWhoseTriStateRowsAreSaved() {
        val settings = open(SettingsActivity::class.java)
        val rows = settings.findViewById<ViewGroup>(R.id.content)
        assertEquals(listOf("覆写配置", "覆写订阅配置中的选项"), texts(rows.getChildAt(0)))
        rows.getChildAt(0).performClick()
        // The first settings row opens the override settings and the second the meta feature
        // settings.
        assertEquals(OverrideSettingsActivity::class.java.name, started(settings).component!!.className)
        rows.getChildAt(1).performClick()
        assertEquals(MetaFeatureSettingsActivity::class.java.name, started(settings).component!!.className)

        val screen = open(OverrideSettingsActivity::class.java)
        until { screen.findViewById<ViewGroup>(R.id.content)?.childCount == 1 }
        val content = screen.findViewById<ViewGroup>(R.id.content)
        // The first row inside the content's first child group is the allow-LAN row.
        val row = (content.getChildAt(0) as ViewGroup).getChildAt(0)
        assertEquals(listOf("允许局域网连接", "不修改"), texts(row))
        // Dialog item 1 stores true, item 2 false and item 0 null, and the row's second text shows
        // the matching label each time.
        listOf(Triple(1, true, "启用"), Triple(2, false, "禁用"), Triple(0, null, "不修改")).forEach { (choice, saved, label) ->
            row.performClick()
            idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, 0)
            until { runBlocking { withClash { queryOverride(Clash.OverrideSlot.Persist) } }.allowLan == saved }
            assertEquals(label, texts(row)[1])
        }
    }

    @Test
    fun appCrashedPageShowsTheCrashLog() {
        // Calling the default handler directly starts AppCrashedActivity, whose log view must show
        // the exception's string form.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(AppCrashedActivity::class.java.name, intent.component!!.className)
        val activity = open(AppCrashedActivity::class.java, intent)
        until { "java.lang.IllegalStateException: boom" in activity.findViewById<TextView>(R.id.logs_view)?.text ?: "" }
    }

    @Test
    fun helpOpens() {
        val activity = open(HelpActivity::class.java)
        // The help screen shows its title and the help_text string.
        assertEquals(listOf("帮助", app.getString(R.string.help_text)), texts(activity.findViewById(android.R.id.content)))
    }
}
