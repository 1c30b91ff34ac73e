/*
 * Turns a JobSupport job into a deferred value that callers complete by hand, either with a value
 * or with a throwable. Both completion paths go through makeCompleting, and await, getCompleted
 * and the select clause read the stored result back through JobSupport's internal helpers. The
 * object serves as its own onAwait select clause. Cancelling it completes it at once, since no
 * coroutine body runs to finish it.
 */
package c7;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobSupport;
import kotlinx.coroutines.selects.SelectClause1;
import kotlinx.coroutines.selects.SelectInstance;

final class CompletableDeferredImpl extends JobSupport implements CompletableDeferred, SelectClause1 {
    public CompletableDeferredImpl(Job parentJob) {
        // Passing true starts the job active, so it can be completed straight away without a start
        // call.
        super(true);
        // Links this job under the given parent, so the parent's cancellation reaches it and the
        // parent waits for its completion.
        initParentJob(parentJob);
    }

    @Override
    public Object await(Continuation continuation) {
        Object o = awaitInternal$kotlinx_coroutines_core(continuation);
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        return o;
    }

    @Override
    public boolean complete(Object o) {
        // Returns false when the job is already completing or complete, so only the first complete
        // or completeExceptionally call sets the result.
        return makeCompleting$kotlinx_coroutines_core(o);
    }

    @Override
    public boolean completeExceptionally(Throwable e) {
        // The throwable is wrapped in CompletedExceptionally so that exceptional completion goes through the same
        // makeCompleting path as a value.
        return makeCompleting$kotlinx_coroutines_core(new CompletedExceptionally(e, false));
    }

    @Override
    public Object getCompleted() {
        return getCompletedInternal$kotlinx_coroutines_core();
    }

    @Override
    public SelectClause1 getOnAwait() {
        // The object itself is the select clause, and registerSelectClause1 below forwards
        // registration to JobSupport.
        return this;
    }

    @Override
    public boolean getOnCancelComplete$kotlinx_coroutines_core() {
        return true;
    }

    @Override
    public void registerSelectClause1(SelectInstance select, Function2 block) {
        registerSelectClause1Internal$kotlinx_coroutines_core(select, block);
    }
}
