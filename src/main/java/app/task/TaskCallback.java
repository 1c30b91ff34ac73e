package app.task;

/**
 * Callback that a task, dialog or helper calls once with its result when it is done.
 */
public interface TaskCallback<T> {
    void onTaskFinished(T result);
}
