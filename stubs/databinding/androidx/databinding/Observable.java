/*
 * Stands in for the androidx.databinding runtime (Observable): an object whose property changes
 * reach the callbacks added to it. Written from the calls of the committed bindings.
 */
package androidx.databinding;

public interface Observable {
    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    abstract class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
