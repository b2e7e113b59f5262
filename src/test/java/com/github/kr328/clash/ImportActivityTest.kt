/*
 * Tests ImportActivity under Robolectric: saving a subscription URL, node text or a local YAML
 * file as the active profile, the recent-files chooser and folder scan built on LocalYamlFiles,
 * and the input checks. Docs serves a temporary folder as a document provider, so picked documents
 * and the granted folder tree resolve to real files, while file contents come through input-stream
 * suppliers registered for each document on the shadow resolver. The test answers the activity's
 * picker intents itself with answer(), then waits on the design's busy flag or on the newest
 * dialog before it checks the status text, the chooser rows or the stored profile.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.github.kr328.clash.core.ClashExternalSyntheticLambda0
import com.github.kr328.clash.service.RemoteService
import com.github.kr328.clash.service.util.importedDir
import com.github.kr328.clash.stub.server.StandInServer
import com.github.kr328.clash.util.LocalYamlFileAdapter
import com.github.kr328.clash.util.withProfile
import java.io.File
import java.io.FileNotFoundException
import java.net.InetAddress
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
class ImportActivityTest {
    /** A document provider over a temporary folder: the files the system picker and the granted folder show. */
    class Docs : ContentProvider() {
        override fun onCreate() = true
        /**
         * A uri whose last segment is "children" lists the named folder's entries as ids
         * "<folder>/<name>"; any other uri yields its one document. Ids with no file behind them
         * give no row, so a vanished document comes back as an empty cursor. Each row fills the
         * requested columns from the file, and a column not in the map is null.
         */
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection).apply {
                val id = DocumentsContract.getDocumentId(uri)
                val files = if (uri.lastPathSegment == "children") File(root, id).listFiles().orEmpty().map { "$id/${it.name}" } else listOf(id)
                files.map { it to File(root, it) }.filter { it.second.exists() }.forEach { (id, file) ->
                    addRow(projection!!.map {
                        mapOf(Document.COLUMN_DOCUMENT_ID to id, Document.COLUMN_DISPLAY_NAME to file.name, Document.COLUMN_SIZE to file.length(),
                            Document.COLUMN_MIME_TYPE to if (file.isDirectory) Document.MIME_TYPE_DIR else "application/yaml",
                            Document.COLUMN_LAST_MODIFIED to file.lastModified())[it]
                    })
                }
            }
        // Readable documents have a stream registered with the resolver; any other one is gone.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = throw FileNotFoundException(uri.toString())
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    private val visibility = ClashExternalSyntheticLambda0(28)
    private val controller = Robolectric.buildActivity(ImportActivity::class.java)
    private val activity get() = controller.get()
    private val binding get() = activity.design!!.binding
    /**
     * The node entries, links and yaml all point at the loopback address, so nothing leaves this
     * machine.
     */
    private val host = InetAddress.getLoopbackAddress().hostAddress
    private val yaml = "proxies:\n  - {name: Local, type: ss, server: $host, port: 8388, cipher: aes-128-gcm, password: p}\n"

    @Before
    fun setUp() {
        // root is a companion field because Robolectric creates the provider, which reads it
        // statically. Every doc() file goes in "folder", which is also the tree the folder tests
        // grant.
        root = Files.createTempDirectory("docs").toFile().also { File(it, "folder").mkdir() }
        Robolectric.setupContentProvider(Docs::class.java, AUTHORITY)
        val binder = Robolectric.buildService(RemoteService::class.java).create().get().onBind(null)
        // Binding a real RemoteService gives both the activity and active() a working profile
        // manager.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RemoteService::class.java), binder)
        // Switched back off in tearDown, after the activity is destroyed.
        visibility(true)
        controller.setup()
        idle()
    }

    @After
    fun tearDown() {
        controller.destroy()
        visibility(false)
        root.deleteRecursively()
    }

    /**
     * Writes the file, sets its modified time (1,000,000 ms by default) and registers its stream.
     * Calling it again with the same name rewrites the file in place.
     */
    private fun doc(name: String, text: String, modified: Long = 1_000_000): Uri {
        val file = File(root, "folder/$name").apply { writeText(text); setLastModified(modified) }
        return DocumentsContract.buildDocumentUri(AUTHORITY, "folder/$name").also {
            shadowOf(app.contentResolver).registerInputStreamSupplier(it) { file.inputStream() }
        }
    }

    private fun active() = runBlocking { withProfile { queryActive() } }

    /**
     * The status is read only after busy clears, so it holds the outcome of this save.
     */
    private fun save(kind: RadioButton, text: String): String {
        kind.isChecked = true
        binding.importContent.setText(text)
        binding.importSave.performClick()
        until { !activity.design!!.busy }
        return binding.importStatus.text.toString()
    }

    /**
     * Waits for a dialog other than the one that was newest before the click, since an earlier
     * chooser may still be the latest.
     */
    private fun chooser(): AlertDialog {
        val previous = ShadowDialog.getLatestDialog()
        binding.kindFile.isChecked = true
        binding.importRecentFiles.performClick()
        until { ShadowDialog.getLatestDialog().let { it !== previous && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** Answers the picker the activity started; returns the intent it started. */
    private fun answer(uri: Uri): Intent {
        var started: Intent? = null
        until { shadowOf(activity).nextStartedActivityForResult?.intent?.also { started = it } != null }
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().setData(uri))
        return started!!
    }

    /**
     * The neutral button opens the system document picker; the returned status is the result of
     * reading the picked file.
     */
    private fun browse(uri: Uri): String {
        chooser().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(uri).action)
        until { !activity.design!!.busy }
        return binding.importStatus.text.toString()
    }

    /**
     * Reads the adapter's current entries, which is the list the chooser shows at that moment.
     */
    private fun rows(dialog: AlertDialog) = (dialog.listView.adapter as LocalYamlFileAdapter).entries.map { it.name }

    @Test
    fun urlImportIsSavedActivatedAndReturnsToMain() {
        val server = StandInServer.start()
        try {
            binding.importName.setText("我的订阅")
            save(binding.kindUrl, server.subscriptionUrl())
            val profile = active()!!
            assertEquals("我的订阅" to server.subscriptionUrl(), profile.name to profile.source)
            assertTrue(profile.imported)
            // A successful import must bring back MainActivity with exactly CLEAR_TOP | SINGLE_TOP
            // and finish this activity.
            val main = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, main.component!!.className)
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, main.flags)
            assertTrue(activity.isFinishing)
        } finally {
            server.stop()
        }
    }

    @Test
    fun nodeTextIsNormalizedByTheEngine() {
        // The node text is one Base64 block of newline-separated links; the ss link's user part is
        // itself Base64 of method:password.
        val ss = Base64.getEncoder().encodeToString("aes-128-gcm:p".toByteArray())
        val links = "ss://$ss@$host:8388#HK\ntrojan://pw@$host:443#JP"
        save(binding.kindNodes, Base64.getEncoder().encodeToString(links.toByteArray()))
        val profile = active()!!
        // With no name typed, the profile gets the default name for manual imports.
        assertEquals("手动导入配置和节点", profile.name)
        val config = app.importedDir.resolve("${profile.uuid}/config.yaml").readText()
        assertTrue(config, "name: HK" in config && "name: JP" in config)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun localYamlPickedWithTheSystemPickerIsImported() {
        binding.kindFile.isChecked = true
        assertEquals(View.VISIBLE, binding.importFile.visibility)
        binding.importFile.performClick()
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(doc("local.yaml", yaml)).action)
        until { !activity.design!!.busy }
        assertEquals("已读取本地文件，点击导入并保存", binding.importStatus.text.toString())
        assertEquals("已选择：local.yaml", binding.importSelectedFile.text.toString())
        save(binding.kindFile, "")
        val profile = active()!!
        assertTrue("name: Local" in app.importedDir.resolve("${profile.uuid}/config.yaml").readText())
    }

    @Test
    fun recentFilesListARememberedFileAndPickIt() {
        browse(doc("remembered.yaml", yaml))
        val dialog = chooser()
        assertEquals(listOf("remembered.yaml"), rows(dialog))
        // Rewriting the remembered file before its row is clicked shows that the pick reads the
        // document again rather than keeping a copy from listing time.
        doc("remembered.yaml", "$yaml# v2")
        // getView builds each row with its own click listener, so clicking the returned view picks
        // the entry.
        dialog.listView.adapter.getView(0, null, dialog.listView).performClick()
        until { !activity.design!!.busy }
        assertEquals("已读取本地文件，点击导入并保存", binding.importStatus.text.toString())
        assertTrue(activity.design!!.content.endsWith("# v2"))
    }

    @Test
    fun aChosenFolderIsScannedAndRescanned() {
        doc("old.yml", yaml)
        // notes.txt is left out by the extension filter.
        doc("notes.txt", "x")
        chooser().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val tree = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "folder")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, answer(tree).action)
        until { ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("old.yml"), rows(dialog))
        // The only persisted grant is the tree itself.
        assertEquals(listOf(tree), app.contentResolver.persistedUriPermissions.map { it.uri })
        // Its later modified time must sort new.yaml ahead of old.yml.
        doc("new.yaml", yaml, 2_000_000)
        // The rescan that finds it waits 2 s on the looper's clock, so each pass moves that clock on.
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); rows(dialog).size == 2 }
        assertEquals(listOf("new.yaml", "old.yml"), rows(dialog))
    }

    @Test
    fun aPickedFileFoundAgainInTheFolderIsListedOnce() {
        // The file is picked first and then found again under the granted tree; the two uris share
        // authority and document id, so one row remains.
        browse(doc("same.yaml", yaml))
        chooser().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        answer(DocumentsContract.buildTreeDocumentUri(AUTHORITY, "folder"))
        until { ShadowDialog.getLatestDialog().isShowing }
        assertEquals(listOf("same.yaml"), rows(ShadowDialog.getLatestDialog() as AlertDialog))
    }

    @Test
    fun inputsAreChecked() {
        // A blank link counts as empty.
        assertEquals("请先粘贴订阅链接", save(binding.kindUrl, " "))
        assertEquals("请先选择配置文件", save(binding.kindFile, ""))
        assertEquals("请先粘贴节点文本", save(binding.kindNodes, ""))
        // 8 MB is 8 × 1024 × 1024 bytes, so one byte over is refused.
        assertEquals("内容超过 8 MB，请缩小后重试", save(binding.kindNodes, "a".repeat(8 * 1024 * 1024 + 1)))
        val link = "请输入不含账号密码的完整 HTTP 或 HTTPS 订阅链接"
        // A link carrying user info or a fragment is refused with the same message.
        assertEquals(link, save(binding.kindUrl, "https://user:pw@$host/sub"))
        assertEquals(link, save(binding.kindUrl, "https://$host/sub#token"))
        // An unsupported scheme makes the whole import fail instead of being skipped.
        assertEquals("配置或节点解析失败，请检查格式；不支持的协议不会被忽略", save(binding.kindNodes, "hysteria2://pw@$host:1#X"))
        assertEquals("文件超过 8 MB，请缩小后重试", browse(doc("big.yaml", "#".repeat(8 * 1024 * 1024 + 1))))
        // gone.yaml has neither a file nor a registered stream, so reading it fails.
        assertEquals("文件读取失败，请重新选择", browse(DocumentsContract.buildDocumentUri(AUTHORITY, "folder/gone.yaml")))
        // None of the refused inputs may leave an active profile.
        assertNull(active())
    }

    companion object {
        const val AUTHORITY = "import.test.documents"
        lateinit var root: File
    }
}
