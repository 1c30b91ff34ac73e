/*
 * Handles a finished interview toggle task for one list row. On success it flips the user's
 * interview flag. A newly set flag also shows the finish dialog and bookmarks the user if they are
 * not bookmarked yet. A cleared flag shows a cancellation toast instead. A failed task changes
 * nothing.
 */
package app.ui.list;

import android.widget.Toast;

import app.pelrovia.InterviewDialogs;
import app.model.User;
import app.task.InterviewTask;

import app.task.TaskCallback;

class InterviewTaskCallback implements TaskCallback<InterviewTask> {
    final UserListAdapter adapter;
    final User user;

    InterviewTaskCallback(UserListAdapter pAdapter, User pUser) {
        this.adapter = pAdapter;
        this.user    = pUser;
    }

    @Override
    public void onTaskFinished(InterviewTask task) {
        if (task.isSuccess()) {
            user.userInfo.isInterview = !user.userInfo.isInterview;

            if (user.userInfo.isInterview) {
                // The follow-up bookmark task gets a BookmarkTaskCallback built on this object, so
                // its success flips this same user's isBookmark and refreshes this adapter.
                if (!user.isBookmark) {
                    UserListAdapter.bookmark(adapter.context, user, new BookmarkTaskCallback(this));
                }

                InterviewDialogs.showInterviewFinishDialog(adapter.context, user);
            } else {
                Toast.makeText(adapter.context, user.userInfo.name + "에 지원 취소하였습니다.", Toast.LENGTH_SHORT).show();
            }

            // Refreshing rebinds every row, so the action button label, which setView derives from
            // isInterview, picks up the flipped flag.
            adapter.notifyDataSetChanged();
        }
    }
}
