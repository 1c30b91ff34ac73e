package c7;

final class y_2 extends h2_2 implements x_2, kotlinx.coroutines.selects.d_2 {
    public y_2(z1_2 parentJob) {
        super(true);
        t(parentJob);
    }

    @Override
    public Object await(j6.d_2 continuation) {
        Object o = awaitInternal$kotlinx_coroutines_core(continuation);
        // The result of awaitInternal is returned as is, so callers see whatever it produced.
        k6.b_2.getCOROUTINE_SUSPENDED();
        return o;
    }

    @Override
    public boolean complete(Object o) {
        return makeCompleting$kotlinx_coroutines_core(o);
    }

    @Override
    public boolean completeExceptionally(Throwable e) {
        // The throwable is wrapped in c0_2 so that exceptional completion goes through the same
        // makeCompleting path as a value.
        return makeCompleting$kotlinx_coroutines_core(new c0_2(e, false, 2, null));
    }

    @Override
    public Object getCompleted() {
        return getCompletedInternal$kotlinx_coroutines_core();
    }

    @Override
    public kotlinx.coroutines.selects.d_2 getOnAwait() {
        // This deferred is its own select clause.
        return this;
    }

    @Override
    public boolean getOnCancelComplete$kotlinx_coroutines_core() {
        return true;
    }

    @Override
    public <R> void registerSelectClause1(kotlinx.coroutines.selects.f_2 select, r6.p_2 block) {
        registerSelectClause1Internal$kotlinx_coroutines_core(select, block);
    }
}
