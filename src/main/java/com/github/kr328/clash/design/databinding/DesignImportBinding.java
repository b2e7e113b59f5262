/*
 * Abstract base for the import screen layout binding. It holds the activity bar, the name and
 * content inputs, the kind radio group with URL, file and nodes buttons, the file, recent-files
 * and save buttons, the help, selected-file and status texts, and the progress bar, along with the
 * bindable design variable mSelf. A generated subclass finds these views and passes them in; the
 * base only stores them.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.ImportDesign;
import com.github.kr328.clash.design.view.ActivityBarLayout;
import com.google.android.material.button.MaterialButton;

public abstract class DesignImportBinding extends ViewDataBinding {

    public final ActivityBarLayout activityBarLayout;
    public final EditText importContent;
    public final MaterialButton importFile;
    public final TextView importHelp;
    public final RadioGroup importKind;
    public final EditText importName;
    public final ProgressBar importProgress;
    public final MaterialButton importRecentFiles;
    public final MaterialButton importSave;
    public final TextView importSelectedFile;
    public final TextView importStatus;
    public final RadioButton kindFile;
    public final RadioButton kindNodes;
    public final RadioButton kindUrl;
    /**
     * The bound design; the implementation reads its surface insets on each pass, and a null value
     * leaves every padding at 0.
     */
    @Bindable
    public ImportDesign mSelf;

    /**
     * Stores each view exactly as given, with no checks; the subclass must pass them in this
     * parameter order.
     */
    public DesignImportBinding(
            DataBindingComponent dataBindingComponent,
            View root,
            ActivityBarLayout activityBarLayout,
            EditText importContent,
            MaterialButton importFile,
            TextView importHelp,
            RadioGroup importKind,
            EditText importName,
            ProgressBar importProgress,
            MaterialButton importRecentFiles,
            MaterialButton importSave,
            TextView importSelectedFile,
            TextView importStatus,
            RadioButton kindFile,
            RadioButton kindNodes,
            RadioButton kindUrl
    ) {
        // The 1 reserves one observed-field slot, which the implementation uses for the design's
        // surface as local field 0.
        super(dataBindingComponent, root, 1);
        this.activityBarLayout = activityBarLayout;
        this.importContent = importContent;
        this.importFile = importFile;
        this.importHelp = importHelp;
        this.importKind = importKind;
        this.importName = importName;
        this.importProgress = importProgress;
        this.importRecentFiles = importRecentFiles;
        this.importSave = importSave;
        this.importSelectedFile = importSelectedFile;
        this.importStatus = importStatus;
        this.kindFile = kindFile;
        this.kindNodes = kindNodes;
        this.kindUrl = kindUrl;
    }
}
