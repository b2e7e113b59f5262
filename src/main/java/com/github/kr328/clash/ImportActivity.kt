/*
 * Lets the user import a profile from a subscription link, a local YAML file or pasted node text,
 * then returns to the main screen. The main loop waits on design requests and sends each one to
 * readFile or importProfile. readFile either scans remembered files and granted folders or opens
 * the system picker, and loads the chosen file's text into the design. importProfile checks the
 * content, normalizes non-URL text off the main thread, and runs ImportProfile inside withProfile.
 * Both methods keep the design busy while they run and report failures through design.status.
 */
package com.github.kr328.clash

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.activity.result.contract.ActivityResultContracts
import com.github.kr328.clash.common.util.intent
import com.github.kr328.clash.design.ImportDesign
import com.github.kr328.clash.util.LocalYamlFiles
import com.github.kr328.clash.util.withProfile
import java.net.URI
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.selects.select

class ImportActivity : BaseActivity<ImportDesign>() {
    /**
     * Created on first use, so the scan in readFile is its first access.
     */
    internal val localFiles by lazy { LocalYamlFiles(this) }

    override suspend fun main() {
        val design = ImportDesign(this)

        setContentDesign(design)

        // Each select handles one event or request, so a request is fully handled before the next
        // one is taken.
        while (isActive) {
            select<Unit> {
                events.onReceive {
                }
                design.requests.onReceive {
                    when (it) {
                        ImportDesign.Request.Save -> importProfile(design)
                        ImportDesign.Request.File -> readFile(design, true)
                        ImportDesign.Request.RecentFiles -> readFile(design, false)
                    }
                }
            }
        }
    }

    suspend fun readFile(design: ImportDesign, forceFilePicker: Boolean) {
        design.setBusy(true)
        try {
            // The loop only repeats after a folder grant, so the newly granted folder is scanned
            // again; every other branch returns or throws.
            while (isActive) {
                // With forceFilePicker true the choice is always Browse, so the Folder branch and
                // the loop's continue are only reached from the recent-files scan.
                val choice = if (forceFilePicker) {
                    design.status("请在系统文件选择器中选择配置文件，可进入 Download → Telegram 查找新下载文件")
                    FileChoice.Browse
                } else {
                    design.status("正在查找最近选择和已授权文件夹中的 YAML / YML…")
                    val result = withContext(Dispatchers.IO) { localFiles.scan() }
                    design.status(result.message)
                    chooseFileSuspend(this@ImportActivity, result)
                }
                var pickedFromBrowser = false
                val uri = when (choice) {
                    // A dismissed chooser ends the read quietly, and finally clears the busy
                    // state.
                    null -> return
                    FileChoice.Folder -> {
                        val initialFolder = withContext(Dispatchers.IO) { readFileInitialFolder(this@ImportActivity) }
                        val placeholder = DocumentsContract.buildDocumentUri(
                            "com.android.externalstorage.documents",
                            "primary:Download"
                        )
                        // The picker opens at the last remembered folder, or at the primary
                        // Download folder if none is remembered.
                        val tree = startActivityForResult(
                            ActivityResultContracts.OpenDocumentTree(),
                            initialFolder ?: placeholder
                        ) ?: return
                        val remembered = withContext(Dispatchers.IO) { rememberSearchFolder(this@ImportActivity, tree) }
                        if (!remembered) {
                            design.status("无法保留文件夹读取权限，请重新选择或直接浏览文件")
                            return
                        }
                        // Folder access granted: scan again
                        continue
                    }
                    FileChoice.Browse -> {
                        pickedFromBrowser = true
                        val initialUri = withContext(Dispatchers.IO) { readFileInitialUri(this@ImportActivity) }
                        val placeholder = DocumentsContract.buildDocumentUri(
                            "com.android.externalstorage.documents",
                            "primary:Download"
                        )
                        // A cancelled picker gives null, which ends the read without changing the
                        // content.
                        startActivityForResult(OpenLocalDocument(initialUri ?: placeholder), arrayOf("*/*")) ?: return
                    }
                    is FileChoice.Pick -> choice.uri
                }
                // A failure here skips remembering the file and the display-name lookup and goes
                // to the catch below.
                val text = withContext(Dispatchers.IO) { readFileText(this@ImportActivity, uri) }
                // The file is remembered only after readFileText succeeded, so unreadable files are
                // not stored.
                withContext(Dispatchers.IO) { RememberRecentFile(this@ImportActivity, uri, pickedFromBrowser).remember() }
                val name = withContext(Dispatchers.IO) { readFileDisplayName(this@ImportActivity, uri) }
                design.setFileContent(text, name)
                design.status("已读取本地文件，点击导入并保存")
                return
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Messages containing "://" are replaced by a generic prompt, so a URI is never shown
            // in the status line.
            design.status(e.message?.takeIf { !it.contains("://") } ?: "文件读取失败，请重新选择")
        } finally {
            design.setBusy(false)
        }
    }

    internal suspend fun importProfile(design: ImportDesign) {
        try {
            val content = design.content
            if (content.isBlank()) {
                throw IllegalArgumentException(
                    when (design.mode) {
                        ImportDesign.Mode.Url -> "请先粘贴订阅链接"
                        ImportDesign.Mode.File -> "请先选择配置文件"
                        ImportDesign.Mode.Nodes -> "请先粘贴节点文本"
                    }
                )
            }

            // The limit is 8 × 1024 × 1024 = 8,388,608 UTF-8 bytes, not characters, so Chinese
            // text (3 bytes per character) hits it at about 2.8 million characters.
            if (content.toByteArray(Charsets.UTF_8).size > 8 * 1024 * 1024) {
                throw IllegalArgumentException("内容超过 8 MB，请缩小后重试")
            }

            val isUrl = design.mode == ImportDesign.Mode.Url
            if (isUrl) {
                val uri = runCatching { URI(content) }.getOrNull()
                if (uri == null || uri.scheme !in listOf("http", "https") || uri.host.isNullOrBlank() || uri.rawUserInfo != null || uri.rawFragment != null) {
                    throw IllegalArgumentException("请输入不含账号密码的完整 HTTP 或 HTTPS 订阅链接")
                }
            }

            design.status("正在解析并验证配置…")
            // Only file and node text is normalized; a URL is passed on unchanged with null here.
            val normalized = if (!isUrl) {
                withContext(Dispatchers.IO) { NormalizeText(content).normalize() }
            } else {
                null
            }

            withProfile {
                ImportProfile(isUrl, design, content, this@ImportActivity, normalized).execute(this)
            }

            setResult(Activity.RESULT_OK)
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and closes the activities
            // above it, rather than stacking a new copy.
            startActivity(MainActivity::class.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            design.status(when {
                e.message?.contains("AIRPORT_NETWORK") == true -> "订阅下载失败，请检查链接或网络后重试"
                // Since null != false, a missing message also gets the generic text here, along
                // with any message containing AIRPORT_.
                e.message?.contains("AIRPORT_") != false -> "导入失败，请检查配置格式或网络后重试"
                e.message?.contains("://") == true || e.message?.contains("token", true) == true -> "导入失败，请检查配置格式或网络后重试"
                else -> e.message ?: "导入失败，请检查配置格式或网络后重试"
            })
        } finally {
            // Runs after success as well, although the activity is already finishing by then.
            design.setBusy(false)
        }
    }
}
