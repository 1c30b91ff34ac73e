// Stand-in for kotlin-stdlib's kotlin.jvm.internal.Reflection (its mutableProperty1/2 take only Kotlin's own
// MutablePropertyReference1/2); only the members called here.
package app.reflect.property;

import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KMutableProperty2;

final class Reflection {
    private Reflection() {
    }

    /**
     * Returns the reference itself, as Kotlin's default ReflectionFactory does without kotlin-reflect.
     */
    static KMutableProperty1 mutableProperty1(MutableProperty1Reference reference) {
        return reference;
    }

    /**
     * Returns the reference itself, as Kotlin's default ReflectionFactory does without kotlin-reflect.
     */
    static KMutableProperty2 mutableProperty2(MutableProperty2Reference reference) {
        return reference;
    }
}
