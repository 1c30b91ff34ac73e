package app.chat2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;

import app.chat.db.DbManager;
import app.task.TaskCallback;

/**
 * Local block and friend list, kept in the friend table of default.db (see DefaultDbHelper).
 * Each user has at most one row there: status "block" or "friend". insert replaces the user's
 * row, and delete removes it whatever its status, so "unblock" and "remove friend" are both
 * delete.
 */
public class BlockListManager extends DbManager {

    private static final String TABLE = "friend";
    private static final String STATUS_BLOCK = "block";
    private static final String STATUS_FRIEND = "friend";

    private static BlockListManager instance;

    private BlockListManager(Context context) {
        super(context);
    }

    /**
     * Lazily created singleton. The application context is kept, so the activity that asks first
     * is not held on to.
     */
    public static synchronized BlockListManager getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new BlockListManager(appContext != null ? appContext : context);
        }
        return instance;
    }

    /** Ids of blocked users, oldest entry first. */
    public ArrayList<String> getBlockList() {
        return getUseridList(STATUS_BLOCK);
    }

    /** Ids of friends, oldest entry first. */
    public ArrayList<String> getFriendList() {
        return getUseridList(STATUS_FRIEND);
    }

    public boolean isBlock(String userid) {
        return hasStatus(userid, STATUS_BLOCK);
    }

    public boolean isFriend(String userid) {
        return hasStatus(userid, STATUS_FRIEND);
    }

    /**
     * Stores the user with the given status ("block" or "friend"), replacing any row the user
     * already has. A null or empty id is ignored.
     */
    public synchronized void insert(String userid, String status) {
        if (userid == null || userid.length() == 0 || status == null) {
            return;
        }
        SQLiteDatabase database = openDatabase();
        database.beginTransaction();
        try {
            database.delete(TABLE, "userid=?", new String[]{userid});

            ContentValues values = new ContentValues();
            values.put("userid", userid);
            values.put("status", status);
            database.insert(TABLE, null, values);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Removes the user's row, whether it marks a block or a friend. */
    public synchronized void delete(String userid) {
        if (userid == null) {
            return;
        }
        openDatabase().delete(TABLE, "userid=?", new String[]{userid});
    }

    private synchronized ArrayList<String> getUseridList(String status) {
        ArrayList<String> list = new ArrayList<>();
        Cursor cursor = openDatabase().query(TABLE, new String[]{"userid"}, "status=?",
                new String[]{status}, null, null, "idx ASC");
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private synchronized boolean hasStatus(String userid, String status) {
        if (userid == null) {
            return false;
        }
        Cursor cursor = openDatabase().query(TABLE, new String[]{"idx"}, "userid=? AND status=?",
                new String[]{userid, status}, null, null, null, "1");
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Asks for confirmation, then blocks the user, or unblocks a user who is already blocked.
     * The callback runs only after the change is stored; cancelling the dialog changes nothing
     * and does not call back.
     */
    public static void showBlockDialog(final Context context, final String userid,
                                       final TaskCallback<BlockResult> callback) {
        final BlockListManager manager = getInstance(context);
        final boolean blocked = manager.isBlock(userid);

        String message = blocked
                ? "이 회원의 차단을 해제하시겠습니까?"
                : "이 회원을 차단하시겠습니까?\n차단한 회원의 글과 쪽지는 더 이상 표시되지 않습니다.";

        new AlertDialog.Builder(context)
                .setTitle(blocked ? "차단 해제" : "차단하기")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (blocked) {
                            manager.delete(userid);
                            Toast.makeText(context, "차단을 해제하였습니다.", Toast.LENGTH_SHORT).show();
                        } else {
                            manager.insert(userid, STATUS_BLOCK);
                            Toast.makeText(context, "회원을 차단하였습니다.", Toast.LENGTH_SHORT).show();
                        }
                        if (callback != null) {
                            callback.onTaskFinished(new BlockResult());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * What showBlockDialog hands to its callback once the change is stored. The callers only
     * need to know that it happened, so it carries nothing.
     */
    public static final class BlockResult {
        BlockResult() {
        }
    }
}
