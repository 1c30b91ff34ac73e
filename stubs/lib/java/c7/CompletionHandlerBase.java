// Stand-in for kotlinx-coroutines' internal JobNode (CompletionHandlerBase), which Java source cannot extend
// (its abstract void invoke(Throwable) clashes with Function1<Throwable, Unit>.invoke); only the members
// InvokeOnCompletion overrides.
package c7;

abstract class CompletionHandlerBase {
    /**
     * Function1-style entry point; the argument is the completion cause.
     */
    public abstract Object invoke(Object o);

    /**
     * Handles the completion cause (null on normal completion).
     */
    public abstract void invoke(Throwable e);
}
