package c7;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class y1_2 extends g2_2 {
    private final Function1 d;

    public y1_2(Function1 handler) {
        this.d = handler;
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a Throwable; any other type throws ClassCastException.
        invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    @Override
    public void invoke(Throwable e) {
        d.invoke(e);
    }
}
