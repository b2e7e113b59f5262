/*
 * Builds the import screen, whose three input modes (URL, file, nodes) are switched by a radio
 * group. Text typed in URL and Nodes modes is kept per mode in drafts across switches, while the
 * File entry in drafts holds content handed in through setFileContent. Button taps go out as
 * Request values on the inherited requests channel. Save sets busy before sending, so busy stays
 * set until setBusy(false) is called unless the send fails.
 */
package com.github.kr328.clash.design;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.ColorUtils;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.ImportActivity;
import com.github.kr328.clash.design.databinding.DesignImportBinding;
import com.github.kr328.clash.design.databinding.DesignImportBindingImpl;
import com.github.kr328.clash.design.util.I18nKt;
import com.pangzi.clashmeta.R;

import java.util.LinkedHashMap;

import kotlin.text.StringsKt;
import kotlinx.coroutines.channels.ChannelResult;

public final class ImportDesign extends Design {
    public final DesignImportBinding binding;
    /**
     * Starts in Url mode; the showMode call at the end of the constructor makes the views match
     * it.
     */
    public Mode mode = Mode.Url;
    /**
     * Keyed by mode. The File entry is loaded file content, not text from the edit box.
     */
    public final LinkedHashMap<Mode, String> drafts = new LinkedHashMap<>();
    /**
     * Checked by the click handlers so taps are ignored while an import is running.
     */
    public boolean busy;

    public enum Mode {
        Url,
        File,
        Nodes
    }

    public enum Request {
        File,
        RecentFiles,
        Save
    }

    public ImportDesign(ImportActivity activity) {
        super(activity);
        binding = ViewDataBinding.inflateInternal(
                LayoutInflater.from(activity),
                R.layout.design_import,
                I18nKt.getRoot(activity),
                false,
                null
        );
        // Bind this design as the layout's "self" variable and schedule a rebind
        DesignImportBindingImpl bindingImpl = (DesignImportBindingImpl) binding;
        bindingImpl.mSelf = this;
        synchronized (bindingImpl) {
            bindingImpl.mDirtyFlags |= 2L;
        }
        bindingImpl.notifyPropertyChanged(32);
        bindingImpl.requestRebind();
        I18nKt.applyFrom(binding.activityBarLayout, activity);
        binding.importKind.setOnCheckedChangeListener((group, id) -> {
            // Any checked id other than the file or nodes button maps to Url.
            Mode nextMode = id == binding.kindFile.getId()
                    ? Mode.File
                    : id == binding.kindNodes.getId() ? Mode.Nodes : Mode.Url;
            // Re-selecting the current mode returns here, so the typed text is not replaced by its
            // own draft.
            if (nextMode == mode) return;
            // In File mode the edit box is hidden, so saving its text would overwrite the file
            // content stored under File.
            if (mode != Mode.File) {
                drafts.put(mode, binding.importContent.getText().toString());
            }
            mode = nextMode;
            String draft = drafts.get(nextMode);
            // A mode with no draft yet, such as the first switch to Nodes, shows an empty box.
            binding.importContent.setText(draft == null ? "" : draft);
            status("");
            showMode();
        });
        showMode();
        binding.importFile.setOnClickListener(v -> {
            if (!busy) requests.trySendFromJava(Request.File);
        });
        binding.importRecentFiles.setOnClickListener(v -> {
            if (!busy) requests.trySendFromJava(Request.RecentFiles);
        });
        binding.importSave.setOnClickListener(v -> {
            if (!busy) {
                setBusy(true);
                // busy is set before sending so a second tap is ignored. A Failed result means no
                // request went out, so the controls are unlocked again.
                if (requests.trySendFromJava(Request.Save) instanceof ChannelResult.Failed) {
                    setBusy(false);
                }
            }
        });
    }

    @Override
    public View getRoot() {
        return binding.getRoot();
    }

    public String getContent() {
        // File mode reads the stored file content instead of the hidden edit box; no file yet
        // gives an empty string.
        if (mode == Mode.File) {
            String content = drafts.get(Mode.File);
            return StringsKt.trim(content == null ? "" : content).toString();
        }
        return StringsKt.trim(binding.importContent.getText().toString()).toString();
    }

    public void setBusy(boolean value) {
        busy = value;
        binding.importContent.setEnabled(!value);
        binding.importName.setEnabled(!value);
        binding.kindUrl.setEnabled(!value);
        binding.kindFile.setEnabled(!value);
        binding.kindNodes.setEnabled(!value);
        binding.importFile.setEnabled(!value);
        binding.importRecentFiles.setEnabled(!value);
        binding.importSave.setEnabled(!value);
        binding.importProgress.setVisibility(value ? View.VISIBLE : View.GONE);
        binding.importSave.setText(value ? "正在导入…" : "导入并保存");
    }

    public void setFileContent(String content, String name) {
        drafts.put(Mode.File, content);
        // Checking the file button runs the group listener, which saves the previous mode's text
        // and switches to File. The content is stored first so it is already there after the
        // switch.
        binding.kindFile.setChecked(true);
        // A luminance below 0.5 means a dark background, which picks the dark variant of the name
        // colour.
        int accentRes = ColorUtils.calculateLuminance(
                I18nKt.resolveThemedColor(context, android.R.attr.colorBackground)
        ) < 0.5 ? R.color.color_import_file_name_dark : R.color.color_import_file_name;
        SpannableString text = new SpannableString("已选择：" + name);
        // The span starts at 4, the length of the four-character prefix, so only the file name is
        // coloured.
        text.setSpan(
                new ForegroundColorSpan(context.getColor(accentRes)),
                4,
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        binding.importSelectedFile.setText(text);
    }

    public void showMode() {
        if (mode == Mode.File) {
            // The edit box is about to be hidden, so focus and the soft keyboard are dropped with
            // it.
            binding.importContent.clearFocus();
            Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            InputMethodManager manager = service instanceof InputMethodManager ? (InputMethodManager) service : null;
            if (manager != null) {
                manager.hideSoftInputFromWindow(binding.importContent.getWindowToken(), 0);
            }
        }
        int fileVisibility = mode == Mode.File ? View.VISIBLE : View.GONE;
        binding.importFile.setVisibility(fileVisibility);
        binding.importRecentFiles.setVisibility(fileVisibility);
        binding.importSelectedFile.setVisibility(fileVisibility);
        binding.importContent.setVisibility(mode == Mode.File ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams params = binding.importContent.getLayoutParams();
        float density = binding.getRoot().getResources().getDisplayMetrics().density;
        // Heights are in dp and scaled to pixels. At density 2.0, Url gets 224 px and the other
        // modes get 440 px.
        params.height = (int) ((mode == Mode.Url ? 112 : 220) * density);
        binding.importContent.setLayoutParams(params);
        binding.importContent.setHint(
                mode == Mode.Url ? "粘贴 HTTP(S) 订阅链接" : "粘贴单个或多行节点链接、Base64 节点文本"
        );
        binding.importHelp.setText(
                switch (mode) {
                    case Url -> "粘贴完整的 HTTP 或 HTTPS 订阅链接。";
                    case File -> "选择本地 Clash YAML / YML 配置文件。首次在“最新 YAML”中选择下载文件夹，之后列表会自动显示该文件夹内的新配置。文件上限 8 MB。";
                    case Nodes -> "支持单个或多行节点链接，以及 Base64 节点文本。文本上限 8 MB。";
                }
        );
    }

    public void status(String value) {
        binding.importStatus.setText(value);
        // A blank value hides the status line, so the status("") call on a mode switch clears
        // stale messages.
        binding.importStatus.setVisibility(StringsKt.isBlank(value) ? View.GONE : View.VISIBLE);
    }
}
