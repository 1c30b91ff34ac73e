/*
 * Narrows the Kotlin PropertyReference base to mutable properties by requiring subclasses to
 * return both a getter and a KMutableProperty.Setter. Each constructor passes its arguments
 * straight to the base.
 */
package app.reflect.property;

import kotlin.reflect.KMutableProperty;
import kotlin.reflect.KProperty;

public abstract class PropertyReference extends kotlin.jvm.internal.PropertyReference implements KMutableProperty {
    public PropertyReference(Object receiver) {
        super(receiver);
    }

    public PropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    public PropertyReference() {}

    @Override
    public abstract KProperty.Getter getGetter();

    @Override
    public abstract KMutableProperty.Setter getSetter();
}
