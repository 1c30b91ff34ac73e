/*
 * Base for a Kotlin reference to a mutable property with one receiver parameter; subclasses supply
 * get and set. invoke forwards to get. getDelegate, getGetter and getSetter go to the reflected
 * object that computeReflected builds through Reflection.mutableProperty1(this), cast to
 * KMutableProperty1.
 */
package app.reflect.property;

import kotlin.reflect.KCallable;
import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KProperty1;

public abstract class MutableProperty1Reference extends PropertyReference implements KMutableProperty1 {
    public MutableProperty1Reference(Object receiver) {
        super(receiver);
    }

    @Override
    protected KCallable computeReflected() {
        return Reflection.mutableProperty1(this);
    }

    @Override
    public Object getDelegate(Object receiver) {
        return ((KMutableProperty1) getReflected()).getDelegate(receiver);
    }

    @Override
    public abstract Object get(Object receiver);

    @Override
    public Object invoke(Object receiver) {
        // Calling the reference as a function is the same as reading the property on that
        // receiver.
        return get(receiver);
    }

    public MutableProperty1Reference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

    @Override
    public abstract void set(Object receiver, Object value);

    @Override
    public KProperty1.Getter getGetter() {
        return ((KMutableProperty1) getReflected()).getGetter();
    }

    @Override
    public KMutableProperty1.Setter getSetter() {
        return ((KMutableProperty1) getReflected()).getSetter();
    }

    public MutableProperty1Reference() {}
}
