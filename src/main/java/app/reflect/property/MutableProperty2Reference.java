/*
 * Base for a Kotlin reference to a mutable property that takes two receivers, such as an extension
 * property declared inside a class; subclasses supply get and set. invoke forwards to get.
 * Delegate, getter and setter lookups go to the KMutableProperty2 that computeReflected returns.
 */
package app.reflect.property;

import kotlin.reflect.KCallable;
import kotlin.reflect.KMutableProperty2;
import kotlin.reflect.KProperty2;
import kotlin.jvm.internal.CallableReference;

public abstract class MutableProperty2Reference extends PropertyReference implements KMutableProperty2 {
    /**
     * No bound receiver is stored, because both receivers are passed to every get and set call.
     */
    public MutableProperty2Reference(Class owner, String name, String signature, int flags) {
        super(CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    @Override
    protected KCallable computeReflected() {
        return Reflection.mutableProperty2(this);
    }

    @Override
    public Object getDelegate(Object first, Object second) {
        return ((KMutableProperty2) getReflected()).getDelegate(first, second);
    }

    @Override
    public abstract Object get(Object first, Object second);

    @Override
    public Object invoke(Object first, Object second) {
        return get(first, second);
    }

    @Override
    public abstract void set(Object first, Object second, Object third);

    @Override
    public KProperty2.Getter getGetter() {
        return ((KMutableProperty2) getReflected()).getGetter();
    }

    @Override
    public KMutableProperty2.Setter getSetter() {
        return ((KMutableProperty2) getReflected()).getSetter();
    }

    public MutableProperty2Reference() {}
}
