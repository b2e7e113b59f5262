/*
 * Stands in for the androidx.databinding runtime (DataBindingComponent): the type of the component
 * argument the bindings pass along; it is always null here.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
