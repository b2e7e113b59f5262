/*
 * Runs the main screen's startup work and the account dialogs. On creation it asks for the
 * notification permission on Android 13 and later. Unless the UI store hides the app icon, it also
 * publishes three dynamic shortcuts that send toggle, start and stop actions to
 * ExternalControlActivity. showAccount branches on whether AirportAccount.load finds saved
 * credentials: if so, it shows a summary dialog with refresh and logout actions; if not, it shows
 * a login form. Network work runs in coroutines launched on the activity, which acts as their
 * CoroutineScope.
 */
package com.github.kr328.clash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.github.kr328.clash.common.account.AirportAccount
import com.github.kr328.clash.common.constants.Intents
import com.pangzi.clashmeta.R
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
        // skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The result is not needed; the request only lets the service post its notification
            val postNotificationLauncher = registerForActivityResult(
                ActivityResultContracts.RequestPermission(),
            ) { }
            // The launcher is registered during onCreate, before the activity starts, as the
            // Activity Result API requires. It is only launched when the permission is missing, so
            // an already granted permission causes no prompt.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                postNotificationLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // When hideAppIcon is set, this code publishes nothing and removes no shortcuts that
        // already exist.
        if (!uiStore.hideAppIcon) {
            // setDynamicShortcuts replaces the whole dynamic list each time onCreate runs, so the
            // three fixed IDs are rewritten rather than added again. Ranks 0, 1 and 2 order them
            // toggle, start, stop. Each shortcut names ExternalControlActivity explicitly, so its
            // action string reaches only that activity.
            ShortcutManagerCompat.setDynamicShortcuts(
                this,
                listOf(
                    ShortcutInfoCompat.Builder(this, "toggle_clash")
                        .setShortLabel(getString(R.string.shortcut_toggle_short))
                        .setLongLabel(getString(R.string.shortcut_toggle_long))
                        .setIcon(IconCompat.createWithResource(this, R.drawable.ic_toggle_all))
                        .setIntents(
                            arrayOf(
                                Intent(Intents.ACTION_TOGGLE_CLASH)
                                    .setClassName(this, ExternalControlActivity::class.java.name)
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    )
                            )
                        )
                        .setRank(0)
                        .build(),
                    ShortcutInfoCompat.Builder(this, "start_clash")
                        .setShortLabel(getString(R.string.shortcut_start_short))
                        .setLongLabel(getString(R.string.shortcut_start_long))
                        .setIcon(IconCompat.createWithResource(this, R.drawable.ic_toggle_on))
                        .setIntents(
                            arrayOf(
                                Intent(Intents.ACTION_START_CLASH)
                                    .setClassName(this, ExternalControlActivity::class.java.name)
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    )
                            )
                        )
                        .setRank(1)
                        .build(),
                    ShortcutInfoCompat.Builder(this, "stop_clash")
                        .setShortLabel(getString(R.string.shortcut_stop_short))
                        .setLongLabel(getString(R.string.shortcut_stop_long))
                        .setIcon(IconCompat.createWithResource(this, R.drawable.ic_toggle_off))
                        .setIntents(
                            arrayOf(
                                Intent(Intents.ACTION_STOP_CLASH)
                                    .setClassName(this, ExternalControlActivity::class.java.name)
                                    .addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                                Intent.FLAG_ACTIVITY_NO_ANIMATION
                                    )
                            )
                        )
                        .setRank(2)
                        .build(),
                )
            )
        }
    }

    /**
     * The page travels as its name string under the "brand_page" key, so StoreActivity must read
     * the same key to recover it.
     */
    fun openStore(page: BrandPage) {
        startActivity(
            Intent(this, StoreActivity::class.java)
                .putExtra("brand_page", page.name)
        )
    }

    // -------------------- 机场账号 UI --------------------

    fun showAccount() {
        val creds = AirportAccount.load(this)
        // A non-null result means an account is stored, so the summary dialog replaces the login
        // form.
        if (creds != null) {
            AlertDialog.Builder(this)
                .setTitle("账号与套餐")
                .setMessage(creds.summary())
                .setPositiveButton("刷新订阅") { _, _ ->
                    launch {
                        // Exceptions from refreshSubscription end up here, while a null return is
                        // reported separately as a plain failure.
                        try {
                            // this@MainActivity is needed because inside launch, this refers to
                            // the coroutine scope.
                            val uuid = AirportAccount.refreshSubscription(this@MainActivity)
                            toast(if (uuid != null) "已更新订阅，全部节点已就绪" else "刷新失败，请检查网络或重新登录")
                        } catch (e: Exception) {
                            toast("刷新失败：${e.message ?: "未知错误"}")
                        }
                    }
                }
                .setNeutralButton("退出账号") { _, _ ->
                    AirportAccount.logout(this)
                    toast("已退出账号")
                }
                .setNegativeButton("关闭", null)
                .show()
            // Returning here keeps the login form from opening as well.
            return
        }

        // Converts 24 dp to pixels for the side padding. For example, a density of 2.75 gives 66
        // px.
        val padding = (24 * resources.displayMetrics.density).toInt()
        val emailInput = EditText(this).apply {
            hint = "邮箱 / 账号"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            setSingleLine()
            // Turning off state saving keeps the typed text out of the saved instance state, so
            // the fields come back empty after the activity is recreated.
            isSaveEnabled = false
        }
        val passwordInput = EditText(this).apply {
            hint = "密码"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            setSingleLine()
            isSaveEnabled = false
        }
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, 0, padding, 0)
            addView(emailInput)
            addView(passwordInput)
        }

        AlertDialog.Builder(this)
            .setTitle("登录" + getString(R.string.airport_name))
            .setMessage("登录后自动获取全部节点。密码不会保存在本机。")
            .setView(form)
            .setNegativeButton("取消") { _, _ ->
                passwordInput.text?.clear()
            }
            .setPositiveButton("登录") { _, _ ->
                val email = emailInput.text?.toString().orEmpty()
                // Both fields are read at click time, before the coroutine starts. Empty fields
                // become "" and are passed to login without any check here.
                val pwd = passwordInput.text?.toString().orEmpty()
                launch {
                    // login returns null on success. Otherwise it returns an error text, which is
                    // shown after the failure prefix.
                    val err = AirportAccount.login(this@MainActivity, email, pwd)
                    if (err == null) {
                        toast("登录成功，已获取全部节点")
                    } else {
                        toast("登录失败：$err")
                    }
                }
            }
            .show()
    }

}
