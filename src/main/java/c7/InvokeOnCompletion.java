/*
 * Adapts a Kotlin one-argument function into a completion handler, so each completion call passes
 * the cause, possibly null, to the wrapped function.
 */
package c7;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class InvokeOnCompletion extends CompletionHandlerBase {
    private final Function1 handler;

    public InvokeOnCompletion(Function1 handler) {
        this.handler = handler;
    }

    @Override
    public Object invoke(Object o) {
        // The untyped entry point casts to Throwable and returns Unit, as a Kotlin Function1
        // caller expects.
        invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    @Override
    public void invoke(Throwable e) {
        handler.invoke(e);
    }
}
