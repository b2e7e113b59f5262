/*
 * Stands in for the androidx.databinding runtime (Bindable): marks a bindable property. It carries
 * no behaviour here, since no data-binding compiler runs.
 */
package androidx.databinding;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Bindable {
}
