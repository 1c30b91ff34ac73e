package c7;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;

final class SupervisorJobImpl extends JobImpl {
    public SupervisorJobImpl(Job parentJob) {
        super(parentJob);
    }

    // A failing child never cancels this job.
    @Override
    public boolean childCancelled(Throwable e) {
        // Every child failure is refused the same way, whatever exception it carries.
        return false;
    }
}
