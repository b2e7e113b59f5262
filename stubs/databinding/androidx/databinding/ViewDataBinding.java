/*
 * Stands in for the androidx.databinding runtime (ViewDataBinding), with the members in the form
 * the committed bindings and DataBinderMapperImpl call them: it maps a layout's tagged and id'd
 * views to slots, runs executeBindings after requestRebind on the main thread, and forwards the
 * property changes of observed objects to onFieldChange.
 */
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pangzi.clashmeta.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewDataBinding extends BaseObservable {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private static List<DataBinderMapper> sMappers;

    private final View mRoot;
    private final Observable[] mObserved;
    private final Observable.OnPropertyChangedCallback[] mListeners;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mRebindPosted;
    private final Runnable mRebind = () -> {
        synchronized (this) {
            mRebindPosted = false;
        }
        executePendingBindings();
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mObserved = new Observable[localFieldCount];
        mListeners = new Observable.OnPropertyChangedCallback[localFieldCount];
    }

    public View getRoot() {
        return mRoot;
    }

    protected abstract void executeBindings();

    protected abstract boolean onFieldChange(int localFieldId, int fieldId, BaseObservable object);

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public void executePendingBindings() {
        if (hasPendingBindings()) executeBindings();
    }

    /** Schedules one executePendingBindings on the main thread; repeats before it runs coalesce. */
    public void requestRebind() {
        synchronized (this) {
            if (mRebindPosted) return;
            mRebindPosted = true;
        }
        mHandler.post(mRebind);
    }

    public void setRootTag(View view) {
        view.setTag(R.id.dataBinding, this);
    }

    /** Observes o in slot localFieldId (null stops observing); returns whether the slot changed. */
    protected boolean updateRegistration(int localFieldId, Observable o) {
        Observable old = mObserved[localFieldId];
        if (old == o) return false;
        Observable.OnPropertyChangedCallback listener = mListeners[localFieldId];
        if (listener == null) {
            listener = new Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(Observable sender, int propertyId) {
                    if (onFieldChange(localFieldId, propertyId, (BaseObservable) sender)) requestRebind();
                }
            };
            mListeners[localFieldId] = listener;
        }
        if (old != null) old.removeOnPropertyChangedCallback(listener);
        mObserved[localFieldId] = o;
        if (o != null) o.addOnPropertyChangedCallback(listener);
        return true;
    }

    /**
     * Puts the root (tag "layout/..._0") in slot 0, each view tagged "binding_k" in slot k and each
     * other view whose id viewsWithIds maps to i in slot i; the first view found for a slot wins.
     */
    public static Object[] mapBindings(View root, int numBindings, Object includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (isRoot && tag instanceof String && ((String) tag).startsWith("layout")) {
            String text = (String) tag;
            index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
        } else if (tag instanceof String && ((String) tag).startsWith("binding_")) {
            index = Integer.parseInt(((String) tag).substring("binding_".length()));
        } else if (viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }

    /** Inflates layoutId and returns the binding the app's mapper (or one it depends on) makes. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) view = parent.getChildAt(parent.getChildCount() - 1);
        for (DataBinderMapper mapper : mappers()) {
            ViewDataBinding binding = mapper.getDataBinder(view, layoutId);
            if (binding != null) return (T) binding;
        }
        return null;
    }

    private static synchronized List<DataBinderMapper> mappers() {
        if (sMappers == null) {
            DataBinderMapper app = new com.github.kr328.clash.design.DataBinderMapperImpl();
            sMappers = new ArrayList<>();
            sMappers.add(app);
            sMappers.addAll(app.collectDependencies());
        }
        return sMappers;
    }
}
