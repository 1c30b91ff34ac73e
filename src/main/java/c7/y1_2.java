package c7;

final class y1_2 extends g2_2 {
    private final r6.l_2 d;

    public y1_2(r6.l_2 handler) {
        this.d = handler;
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a Throwable; any other type throws ClassCastException.
        invoke((Throwable) o);
        return e6.g0_2.INSTANCE;
    }

    @Override
    public void invoke(Throwable e) {
        d.invoke(e);
    }
}
