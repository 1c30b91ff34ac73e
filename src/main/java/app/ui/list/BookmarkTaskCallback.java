/*
 * Flips the wrapped callback's user's bookmark flag and refreshes that callback's adapter, but
 * only when the bookmark toggle task reports success. A failed task leaves the flag unchanged.
 */
package app.ui.list;

import app.task.BookmarkToggleTask;

import app.task.TaskCallback;

class BookmarkTaskCallback implements TaskCallback<BookmarkToggleTask> {
    final InterviewTaskCallback callback;

    BookmarkTaskCallback(InterviewTaskCallback pCallback) {
        this.callback = pCallback;
    }

    @Override
    public void onTaskFinished(BookmarkToggleTask task) {
        if (task.isSuccess()) {
            callback.user.isBookmark = !callback.user.isBookmark;
            callback.adapter.notifyDataSetChanged();
        }
    }
}
