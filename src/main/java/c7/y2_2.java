package c7;

final class y2_2 extends c2_2 {
    public y2_2(z1_2 parentJob) {
        super(parentJob);
    }

    // A failing child never cancels this job.
    @Override
    public boolean childCancelled(Throwable e) {
        // Every child failure is refused the same way, whatever exception it carries.
        return false;
    }
}
