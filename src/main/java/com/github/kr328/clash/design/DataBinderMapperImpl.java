/*
 * Turns the root view of an inflated layout into the matching typed binding object, for 44 layouts
 * whose resource ids are listed here. A static table maps each layout resource id to a small local
 * number from 1 to 44. getDataBinder looks the id up and checks the root view's tag against the
 * one fixed tag string that layout must carry. It then either hands the view to the binding's
 * one-argument constructor, or maps the child views itself and wires the binding up in place. Ids
 * missing from the table give null, and collectDependencies returns four further mapper instances.
 * The table is filled once, when the class is initialized, and is only read after that.
 */
package com.github.kr328.clash.design;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import com.github.kr328.clash.design.databinding.AdapterAppBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterEditableTextListBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterEditableTextMapBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterFileBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterLogMessageBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterProfileBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterProfileProviderBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterProviderBindingImpl;
import com.github.kr328.clash.design.databinding.AdapterSideloadProviderBindingImpl;
import com.github.kr328.clash.design.databinding.CommonRecyclerListBindingImpl;
import com.github.kr328.clash.design.databinding.ComponentActionLabelBindingImpl;
import com.github.kr328.clash.design.databinding.ComponentActionTextFieldBindingImpl;
import com.github.kr328.clash.design.databinding.ComponentLargeActionLabelBindingImpl;
import com.github.kr328.clash.design.databinding.DesignAboutBindingImpl;
import com.github.kr328.clash.design.databinding.DesignAccessControlBindingImpl;
import com.github.kr328.clash.design.databinding.DesignAppCrashedBindingImpl;
import com.github.kr328.clash.design.databinding.DesignFilesBindingImpl;
import com.github.kr328.clash.design.databinding.DesignImportBindingImpl;
import com.github.kr328.clash.design.databinding.DesignLogcatBindingImpl;
import com.github.kr328.clash.design.databinding.DesignLogsBindingImpl;
import com.github.kr328.clash.design.databinding.DesignMainBindingImpl;
import com.github.kr328.clash.design.databinding.DesignNewProfileBindingImpl;
import com.github.kr328.clash.design.databinding.DesignNodesBindingImpl;
import com.github.kr328.clash.design.databinding.DesignProfilesBindingImpl;
import com.github.kr328.clash.design.databinding.DesignPropertiesBindingImpl;
import com.github.kr328.clash.design.databinding.DesignProvidersBindingImpl;
import com.github.kr328.clash.design.databinding.DesignProxyBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsCommonBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsMetaFeatureBindingImpl;
import com.github.kr328.clash.design.databinding.DesignSettingsOverideBindingImpl;
import com.github.kr328.clash.design.databinding.DialogAgeKeyHelperBindingImpl;
import com.github.kr328.clash.design.databinding.DialogEditableMapTextFieldBindingImpl;
import com.github.kr328.clash.design.databinding.DialogFetchStatusBindingImpl;
import com.github.kr328.clash.design.databinding.DialogFilesMenuBindingImpl;
import com.github.kr328.clash.design.databinding.DialogPreferenceListBindingImpl;
import com.github.kr328.clash.design.databinding.DialogProfileQrCodeBindingImpl;
import com.github.kr328.clash.design.databinding.DialogProfilesMenuBindingImpl;
import com.github.kr328.clash.design.databinding.DialogSearchBindingImpl;
import com.github.kr328.clash.design.databinding.DialogTextFieldBindingImpl;
import com.github.kr328.clash.design.databinding.PreferenceCategoryBindingImpl;
import com.github.kr328.clash.design.databinding.PreferenceClickableBindingImpl;
import com.github.kr328.clash.design.databinding.PreferenceSwitchBindingImpl;
import com.github.kr328.clash.design.databinding.PreferenceTipsBindingImpl;
import com.github.kr328.clash.design.view.AppRecyclerView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.pangzi.clashmeta.R;

import java.util.ArrayList;
import java.util.List;

/**
 * All three overrides are declared final, so a subclass cannot change the lookup or the dependency
 * list. The class keeps no instance state: everything it reads lives in the static table below.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for an absent key, and
     * getDataBinder treats 0 or less as "not one of these layouts". A new layout therefore needs
     * three things: the next unused number here, a put in the static block, and a case in the
     * switch.
     */
    private static final int LAYOUT_ADAPTERAPP = 1;

    private static final int LAYOUT_ADAPTEREDITABLETEXTLIST = 2;

    private static final int LAYOUT_ADAPTEREDITABLETEXTMAP = 3;

    private static final int LAYOUT_ADAPTERFILE = 4;

    private static final int LAYOUT_ADAPTERLOGMESSAGE = 5;

    private static final int LAYOUT_ADAPTERPROFILE = 6;

    private static final int LAYOUT_ADAPTERPROFILEPROVIDER = 7;

    private static final int LAYOUT_ADAPTERPROVIDER = 8;

    private static final int LAYOUT_ADAPTERSIDELOADPROVIDER = 9;

    /**
     * Each value must stay distinct, since the switch in getDataBinder cannot hold two case labels
     * with the same constant value. Beyond that, the numbers only follow the alphabetical order of
     * the layout names and carry no other meaning.
     */
    private static final int LAYOUT_COMMONRECYCLERLIST = 10;

    private static final int LAYOUT_COMPONENTACTIONLABEL = 11;

    private static final int LAYOUT_COMPONENTACTIONTEXTFIELD = 12;

    private static final int LAYOUT_COMPONENTLARGEACTIONLABEL = 13;

    /**
     * The numbers from 14 through 31 all belong to design layouts, and each of those cases takes
     * the one-argument constructor path.
     */
    private static final int LAYOUT_DESIGNABOUT = 14;

    private static final int LAYOUT_DESIGNACCESSCONTROL = 15;

    private static final int LAYOUT_DESIGNAPPCRASHED = 16;

    private static final int LAYOUT_DESIGNFILES = 17;

    private static final int LAYOUT_DESIGNIMPORT = 18;

    private static final int LAYOUT_DESIGNLOGCAT = 19;

    private static final int LAYOUT_DESIGNLOGS = 20;

    private static final int LAYOUT_DESIGNMAIN = 21;

    private static final int LAYOUT_DESIGNNEWPROFILE = 22;

    private static final int LAYOUT_DESIGNNODES = 23;

    private static final int LAYOUT_DESIGNPROFILES = 24;

    private static final int LAYOUT_DESIGNPROPERTIES = 25;

    private static final int LAYOUT_DESIGNPROVIDERS = 26;

    private static final int LAYOUT_DESIGNPROXY = 27;

    private static final int LAYOUT_DESIGNSETTINGS = 28;

    private static final int LAYOUT_DESIGNSETTINGSCOMMON = 29;

    private static final int LAYOUT_DESIGNSETTINGSMETAFEATURE = 30;

    private static final int LAYOUT_DESIGNSETTINGSOVERIDE = 31;

    /**
     * Number 32 selects the layout with the largest manual mapping in getDataBinder: nine view
     * slots.
     */
    private static final int LAYOUT_DIALOGAGEKEYHELPER = 32;

    private static final int LAYOUT_DIALOGEDITABLEMAPTEXTFIELD = 33;

    private static final int LAYOUT_DIALOGFETCHSTATUS = 34;

    private static final int LAYOUT_DIALOGFILESMENU = 35;

    private static final int LAYOUT_DIALOGPREFERENCELIST = 36;

    private static final int LAYOUT_DIALOGPROFILEQRCODE = 37;

    private static final int LAYOUT_DIALOGPROFILESMENU = 38;

    private static final int LAYOUT_DIALOGSEARCH = 39;

    private static final int LAYOUT_DIALOGTEXTFIELD = 40;

    private static final int LAYOUT_PREFERENCECATEGORY = 41;

    private static final int LAYOUT_PREFERENCECLICKABLE = 42;

    private static final int LAYOUT_PREFERENCESWITCH = 43;

    /**
     * 44 is both the highest number and the count of entries, which is why the lookup table is
     * created with an initial capacity of 44.
     */
    private static final int LAYOUT_PREFERENCETIPS = 44;

    /**
     * Keys are resource ids from the app's R.layout class and values are the local numbers above.
     * One static instance serves every mapper object, and sizing it at 44 matches the 44 puts, so
     * the array never grows during class initialization.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(44);

    static {
        // Example: a view inflated from adapter_app arrives with that resource id, this entry
        // turns it into 1, and getDataBinder then enters the LAYOUT_ADAPTERAPP case. If two
        // resource ids were ever equal, the later put would overwrite the earlier one.
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_app, LAYOUT_ADAPTERAPP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_editable_text_list, LAYOUT_ADAPTEREDITABLETEXTLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_editable_text_map, LAYOUT_ADAPTEREDITABLETEXTMAP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_file, LAYOUT_ADAPTERFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_log_message, LAYOUT_ADAPTERLOGMESSAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_profile, LAYOUT_ADAPTERPROFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_profile_provider, LAYOUT_ADAPTERPROFILEPROVIDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_provider, LAYOUT_ADAPTERPROVIDER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.adapter_sideload_provider, LAYOUT_ADAPTERSIDELOADPROVIDER);
        // common_recycler_list here and preference_category below are the two layouts whose root
        // view is itself the only bound view. Their cases in getDataBinder store the binding on
        // the root differently from the others.
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.common_recycler_list, LAYOUT_COMMONRECYCLERLIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.component_action_label, LAYOUT_COMPONENTACTIONLABEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.component_action_text_field, LAYOUT_COMPONENTACTIONTEXTFIELD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.component_large_action_label, LAYOUT_COMPONENTLARGEACTIONLABEL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_about, LAYOUT_DESIGNABOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_access_control, LAYOUT_DESIGNACCESSCONTROL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_app_crashed, LAYOUT_DESIGNAPPCRASHED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_files, LAYOUT_DESIGNFILES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_import, LAYOUT_DESIGNIMPORT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_logcat, LAYOUT_DESIGNLOGCAT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_logs, LAYOUT_DESIGNLOGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_main, LAYOUT_DESIGNMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_new_profile, LAYOUT_DESIGNNEWPROFILE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_nodes, LAYOUT_DESIGNNODES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_profiles, LAYOUT_DESIGNPROFILES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_properties, LAYOUT_DESIGNPROPERTIES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_providers, LAYOUT_DESIGNPROVIDERS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_proxy, LAYOUT_DESIGNPROXY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_settings, LAYOUT_DESIGNSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_settings_common, LAYOUT_DESIGNSETTINGSCOMMON);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_settings_meta_feature, LAYOUT_DESIGNSETTINGSMETAFEATURE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.design_settings_overide, LAYOUT_DESIGNSETTINGSOVERIDE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_age_key_helper, LAYOUT_DIALOGAGEKEYHELPER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_editable_map_text_field, LAYOUT_DIALOGEDITABLEMAPTEXTFIELD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_fetch_status, LAYOUT_DIALOGFETCHSTATUS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_files_menu, LAYOUT_DIALOGFILESMENU);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_preference_list, LAYOUT_DIALOGPREFERENCELIST);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_profile_qr_code, LAYOUT_DIALOGPROFILEQRCODE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_profiles_menu, LAYOUT_DIALOGPROFILESMENU);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_search, LAYOUT_DIALOGSEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.dialog_text_field, LAYOUT_DIALOGTEXTFIELD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.preference_category, LAYOUT_PREFERENCECATEGORY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.preference_clickable, LAYOUT_PREFERENCECLICKABLE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.preference_switch, LAYOUT_PREFERENCESWITCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pangzi.clashmeta.R.layout.preference_tips, LAYOUT_PREFERENCETIPS);
    }

    /**
     * Returns a new list on every call, so each call creates new mapper objects. The list holds
     * the data binding base adapters mapper first, then three more classes that share this class's
     * simple name. The capacity of 4 matches the four adds exactly.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.github.kr328.clash.common.DataBinderMapperImpl());
        result.add(new com.github.kr328.clash.core.DataBinderMapperImpl());
        result.add(new com.github.kr328.clash.service.DataBinderMapperImpl());
        return result;
    }

    // Bindings with id'd child views are set up inline: map the views, build the binding,
    // clear the view tags and mark every field dirty.
    @Override
    public final ViewDataBinding getDataBinder(View view, int layoutId) {
        // SparseIntArray.get gives 0 for any layout id that was never put, so an unknown id skips
        // the whole block and reaches the final return null without reading the view's tag.
        // Example: R.layout.design_main gives 21 and reaches the LAYOUT_DESIGNMAIN case.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is read before any case runs. The inline cases later set the root's plain
            // tag to null, so calling this again on a view that is already bound finds no tag and
            // throws below.
            final Object tag = view.getTag();
            if(tag == null) {
                // A missing tag fails here with a plain RuntimeException, before the switch, so no
                // case needs its own null test. A tag that is present but wrong fails later with
                // IllegalArgumentException instead.
                throw new RuntimeException("view must have a tag");
            }
            // Every case compares the tag to a fixed string of the form layout/<name>_0, calling
            // equals on the string literal. A tag that is not a String, or that names a different
            // layout, therefore never matches. The switch has no default, so a local number
            // without a case falls through to return null.
            switch(localizedLayoutId) {
                case  LAYOUT_ADAPTERAPP: {
                    // For layouts built through the one-argument constructor, the child-view
                    // mapping happens inside that binding class. This method only checks the tag.
                    if ("layout/adapter_app_0".equals(tag)) {
                        return new AdapterAppBindingImpl(view);
                    }
                    // The message includes the tag that was received, which shows which layout the
                    // view actually came from when the resource id and the root view don't match.
                    throw new IllegalArgumentException("The tag for adapter_app is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTEREDITABLETEXTLIST: {
                    if ("layout/adapter_editable_text_list_0".equals(tag)) {
                        // Asks mapBindings for 3 slots: index 0 is the root RelativeLayout, and 1
                        // and 2 are the child views. sViewsWithIds supplies the views that are
                        // found by id rather than by binding tag.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, AdapterEditableTextListBindingImpl.sViewsWithIds);
                        // The constructor takes the ImageView at index 2 before the TextView at
                        // index 1, so parameter order does not follow array order. Swapping these
                        // indices would fail at the casts with ClassCastException.
                        AdapterEditableTextListBindingImpl binding = new AdapterEditableTextListBindingImpl(null, view,
                                (ImageView) bindings[2], (TextView) bindings[1]);
                        // -1L has all 64 bits of the long set, so every flag starts dirty and
                        // nothing is treated as already bound.
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        // Runs after the root's plain tag has been cleared, and records this
                        // binding on the root view so the binding can be reached from that view
                        // later.
                        binding.setRootTag(view);
                        // Called last, once the fields and the root tag are in place, so the
                        // pending rebind works on a fully built binding.
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for adapter_editable_text_list is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTEREDITABLETEXTMAP: {
                    if ("layout/adapter_editable_text_map_0".equals(tag)) {
                        // 4 slots: the root at 0, TextViews at 1 and 2, and an ImageView at 3. The
                        // constructor takes the ImageView first, then the two TextViews in index
                        // order.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 4, null, AdapterEditableTextMapBindingImpl.sViewsWithIds);
                        AdapterEditableTextMapBindingImpl binding = new AdapterEditableTextMapBindingImpl(null, view,
                                (ImageView) bindings[3], (TextView) bindings[1], (TextView) bindings[2]);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for adapter_editable_text_map is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTERFILE: {
                    if ("layout/adapter_file_0".equals(tag)) {
                        // Same tag-check-then-construct path as adapter_app. The cases for
                        // adapter_log_message, adapter_profile, adapter_profile_provider and
                        // adapter_provider below follow it too.
                        return new AdapterFileBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_file is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTERLOGMESSAGE: {
                    if ("layout/adapter_log_message_0".equals(tag)) {
                        return new AdapterLogMessageBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_log_message is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTERPROFILE: {
                    if ("layout/adapter_profile_0".equals(tag)) {
                        return new AdapterProfileBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_profile is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTERPROFILEPROVIDER: {
                    if ("layout/adapter_profile_provider_0".equals(tag)) {
                        return new AdapterProfileProviderBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_profile_provider is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTERPROVIDER: {
                    if ("layout/adapter_provider_0".equals(tag)) {
                        return new AdapterProviderBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for adapter_provider is invalid. Received: " + tag);
                }
                case  LAYOUT_ADAPTERSIDELOADPROVIDER: {
                    if ("layout/adapter_sideload_provider_0".equals(tag)) {
                        // Passing null instead of an sViewsWithIds array means all five slots are
                        // filled from binding tags alone. Index 0 is the root RelativeLayout and 1
                        // to 4 are the bound children.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 5, null, null);
                        // Here the argument order matches index order 1, 2, 3, 4: a plain View,
                        // two TextViews and a MaterialRadioButton.
                        AdapterSideloadProviderBindingImpl binding = new AdapterSideloadProviderBindingImpl(null, view,
                                (View) bindings[1], (TextView) bindings[2], (TextView) bindings[3],
                                (MaterialRadioButton) bindings[4]);
                        binding.mDirtyFlags = -1L;
                        // Each of the four children carried a binding tag that mapBindings used to
                        // find it. Clearing them through the new fields, plus clearing the root,
                        // leaves none of the five views with its lookup tag.
                        binding.iconView.setTag(null);
                        binding.labelView.setTag(null);
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.packageNameView.setTag(null);
                        binding.selectedView.setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for adapter_sideload_provider is invalid. Received: " + tag);
                }
                case  LAYOUT_COMMONRECYCLERLIST: {
                    // The root is also the single bound view: mapBindings gets 1 slot and index 0
                    // is cast straight to AppRecyclerView. That makes recyclerList the root view
                    // itself, so the cast fails if the root is any other type.
                    if ("layout/common_recycler_list_0".equals(tag)) {
                        CommonRecyclerListBindingImpl binding = new CommonRecyclerListBindingImpl(null, view,
                                (AppRecyclerView) ViewDataBinding.mapBindings(view, 1, null, null)[0]);
                        binding.mDirtyFlags = -1L;
                        // Because recyclerList is the root, this clears the same tag that was read
                        // at the top of the method.
                        binding.recyclerList.setTag(null);
                        // The binding is stored directly under the R.id.dataBinding key on the
                        // root, in place of setRootTag. The plain tag cleared on the line before
                        // stays null.
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for common_recycler_list is invalid. Received: " + tag);
                }
                case  LAYOUT_COMPONENTACTIONLABEL: {
                    if ("layout/component_action_label_0".equals(tag)) {
                        // 4 slots: the root LinearLayout at 0, a View at 1, and TextViews at 2 and
                        // 3. The constructor takes index 1, then 3, then 2, so both TextView casts
                        // depend on those exact positions.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 4, null, ComponentActionLabelBindingImpl.sViewsWithIds);
                        ComponentActionLabelBindingImpl binding = new ComponentActionLabelBindingImpl(null, view,
                                (View) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
                        binding.mDirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for component_action_label is invalid. Received: " + tag);
                }
                case  LAYOUT_COMPONENTACTIONTEXTFIELD: {
                    if ("layout/component_action_text_field_0".equals(tag)) {
                        // 5 slots under a LinearLayout root. The constructor order is 2
                        // (FrameLayout), 1 (View), then 4 and 3 (TextViews). Any change that
                        // shifts positions in the layout must be matched in every cast here.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 5, null, ComponentActionTextFieldBindingImpl.sViewsWithIds);
                        ComponentActionTextFieldBindingImpl binding = new ComponentActionTextFieldBindingImpl(null, view,
                                (FrameLayout) bindings[2], (View) bindings[1], (TextView) bindings[4], (TextView) bindings[3]);
                        binding.mDirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for component_action_text_field is invalid. Received: " + tag);
                }
                case  LAYOUT_COMPONENTLARGEACTIONLABEL: {
                    if ("layout/component_large_action_label_0".equals(tag)) {
                        // Same shape as component_action_label: a LinearLayout root at 0 and
                        // indices 1, 3, 2 passed in that order, but looked up with this binding's
                        // own sViewsWithIds.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 4, null, ComponentLargeActionLabelBindingImpl.sViewsWithIds);
                        ComponentLargeActionLabelBindingImpl binding = new ComponentLargeActionLabelBindingImpl(null, view,
                                (View) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
                        binding.mDirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for component_large_action_label is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNABOUT: {
                    if ("layout/design_about_0".equals(tag)) {
                        // Every design layout, from design_about through design_settings_overide,
                        // takes this one-argument constructor path, so its view mapping lives in
                        // its own binding class.
                        return new DesignAboutBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_about is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNACCESSCONTROL: {
                    if ("layout/design_access_control_0".equals(tag)) {
                        return new DesignAccessControlBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_access_control is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNAPPCRASHED: {
                    if ("layout/design_app_crashed_0".equals(tag)) {
                        return new DesignAppCrashedBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_app_crashed is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNFILES: {
                    if ("layout/design_files_0".equals(tag)) {
                        return new DesignFilesBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_files is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNIMPORT: {
                    if ("layout/design_import_0".equals(tag)) {
                        return new DesignImportBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_import is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNLOGCAT: {
                    if ("layout/design_logcat_0".equals(tag)) {
                        return new DesignLogcatBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_logcat is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNLOGS: {
                    if ("layout/design_logs_0".equals(tag)) {
                        return new DesignLogsBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_logs is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNMAIN: {
                    if ("layout/design_main_0".equals(tag)) {
                        // Like the other design cases, only the tag string differs here. A view
                        // inflated from another design layout but passed with design_main's id
                        // still fails the equals check.
                        return new DesignMainBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_main is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNNEWPROFILE: {
                    if ("layout/design_new_profile_0".equals(tag)) {
                        return new DesignNewProfileBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_new_profile is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNNODES: {
                    if ("layout/design_nodes_0".equals(tag)) {
                        return new DesignNodesBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_nodes is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNPROFILES: {
                    if ("layout/design_profiles_0".equals(tag)) {
                        return new DesignProfilesBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_profiles is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNPROPERTIES: {
                    if ("layout/design_properties_0".equals(tag)) {
                        return new DesignPropertiesBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_properties is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNPROVIDERS: {
                    if ("layout/design_providers_0".equals(tag)) {
                        return new DesignProvidersBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_providers is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNPROXY: {
                    if ("layout/design_proxy_0".equals(tag)) {
                        return new DesignProxyBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_proxy is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNSETTINGS: {
                    if ("layout/design_settings_0".equals(tag)) {
                        return new DesignSettingsBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_settings is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNSETTINGSCOMMON: {
                    if ("layout/design_settings_common_0".equals(tag)) {
                        return new DesignSettingsCommonBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_settings_common is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNSETTINGSMETAFEATURE: {
                    if ("layout/design_settings_meta_feature_0".equals(tag)) {
                        return new DesignSettingsMetaFeatureBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_settings_meta_feature is invalid. Received: " + tag);
                }
                case  LAYOUT_DESIGNSETTINGSOVERIDE: {
                    if ("layout/design_settings_overide_0".equals(tag)) {
                        return new DesignSettingsOverideBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for design_settings_overide is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGAGEKEYHELPER: {
                    if ("layout/dialog_age_key_helper_0".equals(tag)) {
                        // 9 slots, the most of any layout here. The root ScrollView is at 0;
                        // TextInputLayout and TextInputEditText pairs sit at 1–2 and 5–6; Buttons
                        // are at 3, 4, 7 and 8.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 9, null, DialogAgeKeyHelperBindingImpl.sViewsWithIds);
                        // The constructor takes Buttons 8, 4 and 3; then layout and field 5 and 6;
                        // then layout and field 1 and 2; and last Button 7. Each of these casts
                        // relies on that exact index.
                        DialogAgeKeyHelperBindingImpl binding = new DialogAgeKeyHelperBindingImpl(null, view,
                                (Button) bindings[8], (Button) bindings[4], (Button) bindings[3],
                                (TextInputLayout) bindings[5], (TextInputEditText) bindings[6],
                                (TextInputLayout) bindings[1], (TextInputEditText) bindings[2], (Button) bindings[7]);
                        binding.mDirtyFlags = -1L;
                        ((ScrollView) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for dialog_age_key_helper is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGEDITABLEMAPTEXTFIELD: {
                    if ("layout/dialog_editable_map_text_field_0".equals(tag)) {
                        // 3 slots: the root LinearLayout at 0 and two TextInputEditText fields at
                        // 1 and 2, passed in index order.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, DialogEditableMapTextFieldBindingImpl.sViewsWithIds);
                        DialogEditableMapTextFieldBindingImpl binding = new DialogEditableMapTextFieldBindingImpl(null, view,
                                (TextInputEditText) bindings[1], (TextInputEditText) bindings[2]);
                        binding.mDirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for dialog_editable_map_text_field is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFETCHSTATUS: {
                    if ("layout/dialog_fetch_status_0".equals(tag)) {
                        // 3 slots: the root LinearLayout at 0, a LinearProgressIndicator at 1 and
                        // a TextView at 2, passed in index order.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, DialogFetchStatusBindingImpl.sViewsWithIds);
                        DialogFetchStatusBindingImpl binding = new DialogFetchStatusBindingImpl(null, view,
                                (LinearProgressIndicator) bindings[1], (TextView) bindings[2]);
                        binding.mDirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for dialog_fetch_status is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGFILESMENU: {
                    if ("layout/dialog_files_menu_0".equals(tag)) {
                        // dialog_files_menu, dialog_preference_list, dialog_profiles_menu and
                        // dialog_search all use the one-argument constructor path.
                        return new DialogFilesMenuBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_files_menu is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGPREFERENCELIST: {
                    if ("layout/dialog_preference_list_0".equals(tag)) {
                        return new DialogPreferenceListBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_preference_list is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGPROFILEQRCODE: {
                    if ("layout/dialog_profile_qr_code_0".equals(tag)) {
                        // 2 slots: the root ScrollView at 0 and a single ImageView at 1.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 2, null, DialogProfileQrCodeBindingImpl.sViewsWithIds);
                        DialogProfileQrCodeBindingImpl binding = new DialogProfileQrCodeBindingImpl(null, view,
                                (ImageView) bindings[1]);
                        binding.mDirtyFlags = -1L;
                        ((ScrollView) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for dialog_profile_qr_code is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGPROFILESMENU: {
                    if ("layout/dialog_profiles_menu_0".equals(tag)) {
                        return new DialogProfilesMenuBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_profiles_menu is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSEARCH: {
                    if ("layout/dialog_search_0".equals(tag)) {
                        return new DialogSearchBindingImpl(view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_search is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGTEXTFIELD: {
                    if ("layout/dialog_text_field_0".equals(tag)) {
                        // 3 slots: the TextInputEditText at index 2 is passed before the
                        // TextInputLayout at index 1.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 3, null, DialogTextFieldBindingImpl.sViewsWithIds);
                        DialogTextFieldBindingImpl binding = new DialogTextFieldBindingImpl(null, view,
                                (TextInputEditText) bindings[2], (TextInputLayout) bindings[1]);
                        binding.mDirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for dialog_text_field is invalid. Received: " + tag);
                }
                case  LAYOUT_PREFERENCECATEGORY: {
                    if ("layout/preference_category_0".equals(tag)) {
                        // As with common_recycler_list, the root is the single bound view, cast
                        // here to TextView, so textView is the root itself. The binding is stored
                        // under R.id.dataBinding rather than through setRootTag.
                        PreferenceCategoryBindingImpl binding = new PreferenceCategoryBindingImpl(null, view,
                                (TextView) ViewDataBinding.mapBindings(view, 1, null, null)[0]);
                        binding.mDirtyFlags = -1L;
                        binding.textView.setTag(null);
                        view.setTag(R.id.dataBinding, binding);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for preference_category is invalid. Received: " + tag);
                }
                case  LAYOUT_PREFERENCECLICKABLE: {
                    if ("layout/preference_clickable_0".equals(tag)) {
                        // 4 slots under a LinearLayout root, with the same constructor index order
                        // as component_action_label: 1, 3, 2.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 4, null, PreferenceClickableBindingImpl.sViewsWithIds);
                        PreferenceClickableBindingImpl binding = new PreferenceClickableBindingImpl(null, view,
                                (View) bindings[1], (TextView) bindings[3], (TextView) bindings[2]);
                        binding.mDirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for preference_clickable is invalid. Received: " + tag);
                }
                case  LAYOUT_PREFERENCESWITCH: {
                    if ("layout/preference_switch_0".equals(tag)) {
                        // 5 slots under a RelativeLayout root: a View at 1, TextViews at 2 and 3,
                        // and a SwitchMaterial at 4. The constructor order is 1, 3, 4, 2.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 5, null, PreferenceSwitchBindingImpl.sViewsWithIds);
                        PreferenceSwitchBindingImpl binding = new PreferenceSwitchBindingImpl(null, view,
                                (View) bindings[1], (TextView) bindings[3], (SwitchMaterial) bindings[4], (TextView) bindings[2]);
                        binding.mDirtyFlags = -1L;
                        ((RelativeLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for preference_switch is invalid. Received: " + tag);
                }
                case  LAYOUT_PREFERENCETIPS: {
                    if ("layout/preference_tips_0".equals(tag)) {
                        // 2 slots: the root LinearLayout at 0 and one TextView at 1.
                        Object[] bindings = ViewDataBinding.mapBindings(view, 2, null, PreferenceTipsBindingImpl.sViewsWithIds);
                        PreferenceTipsBindingImpl binding = new PreferenceTipsBindingImpl(null, view,
                                (TextView) bindings[1]);
                        binding.mDirtyFlags = -1L;
                        ((LinearLayout) bindings[0]).setTag(null);
                        binding.setRootTag(view);
                        binding.invalidateAll();
                        return binding;
                    }
                    throw new IllegalArgumentException("The tag for preference_tips is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the lookup gave 0 or less. Inside the table, every case either returns
        // a binding or throws.
        return null;
    }

    /**
     * Overload for a binding whose root spans several views. An empty array returns null before
     * any lookup. For a known layout, a missing tag on the first view throws. Every other path,
     * including a known layout whose first view does carry a tag, returns null, because no case
     * here builds a binding from several views.
     */
    @Override
    public final ViewDataBinding getDataBinder(View[] views, int layoutId) {
        // Checked first so that views[0] is never read from an empty array. A null array itself
        // would throw NullPointerException on this length access.
        if(views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked; the remaining views in the array are never
            // examined.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // An unknown layout id also ends here, without any tag being read.
        return null;
    }

}
