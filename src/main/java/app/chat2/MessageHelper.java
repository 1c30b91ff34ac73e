/*
 * Keeps a local SQLite record of one-to-one chats and keeps it in step with a chat server. send,
 * receive, delete and deleteAll each build a small JSON request, encrypt it with AesCipher keyed
 * by AppConfig.TOKEN, hex-encode it as the single POST field "v", and then apply the outcome to
 * two tables. chatList holds one row per conversation, keyed by idx. chatInfo holds one row per
 * message, linked to its conversation through pIdx. The read methods only query those tables, and
 * every public method reports its outcome as an ApiResult code: 1000x for send, 2000x for receive,
 * 3000x for delete and 4000x for read marking.
 */
package app.chat2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.privafen.app.message.model.Message;

import app.util.AppUtils;
import app.chat.db.DbManager;
import app.model.CurrentUser;
import app.config.AppConfig;
import app.http.AesCipher;
import app.http.HttpConnection;
import com.privafen.app.api.ApiResult;
import app.chat.model.MessageList;
import app.payment.PointFetchTask;

import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance; the context and the database handle both come from DbManager and are
 * fixed at construction.
 */
public class MessageHelper extends DbManager {

    /**
     * Holds the instance made by the first getInstance call; context arguments passed to later
     * calls are ignored.
     */
    public static MessageHelper messageHelper;

    private final String serverUrl = "https://app.messenger.example/";
    /**
     * Captured once at construction; send compares against its userid and writes the dotori
     * balance back into it.
     */
    private final CurrentUser userSession = CurrentUser.getInstance();
    /**
     * Used for HTTP connections and for BlockListManager lookups; it comes from DbManager rather
     * than from the constructor argument.
     */
    private final Context context2;
    /**
     * Opened once here and used by every query, insert, update and delete in this class.
     */
    private final SQLiteDatabase database;

    /**
     * Only getChatInfo uses this list, clearing and refilling it on each call, so every call
     * returns the same list object.
     */
    private MessageList messageList;

    /**
     * super must run first, because getContext and openDatabase are provided by DbManager.
     */
    MessageHelper(Context context) {
        super(context);

        context2 = getContext();
        database = openDatabase();
    }

    /**
     * Creates the instance lazily on the first call and returns the same object on every later
     * call.
     */
    public static MessageHelper getInstance(Context context) {
        if (null == messageHelper) {
            messageHelper = new MessageHelper(context);
        }

        return messageHelper;
    }

    /*
     * 메시지 전송
     */
    private String sendMessageRequest(Message message) {
        // Returns the raw response body, or null if any step throws; send then fails while parsing
        // that result and reports its "(e)" error.
        try {
            JSONObject data = new JSONObject();
            data.put("action", "chat");
            data.put("actionType", "send");
            data.put("targetid", message.getUserid());
            // The nickname and message text are URL-encoded as UTF-8 before going into the JSON;
            // the other fields are sent unchanged.
            data.put("targetNickname", URLEncoder.encode(message.getNickname(), "UTF-8"));
            data.put("targetSex", message.getSex());
            data.put("targetBirthYear", message.getBirthYear());
            data.put("distance", message.getDistance());
            data.put("msgType", message.getMsgType());
            data.put("msg", URLEncoder.encode(message.getMsg(), "UTF-8"));
            data.put("giftDotori", message.getGiftDotori());

            // The whole JSON text is encrypted, then turned into hex so it can travel as the form
            // field "v"; the same envelope is used by all four request builders.
            String aesKey = AppConfig.TOKEN;

            AesCipher aesCipher = new AesCipher(aesKey);

            String encryptedData = AesCipher.bytesToHex(aesCipher.encrypt(data.toString()));

            HttpConnection conn = new HttpConnection(context2);
            conn.setUrl(serverUrl);
            conn.setCookieSync(".messenger.example");
            conn.setGZip(true);
            conn.addPost("v", encryptedData);

            // An image part is attached only when msgType is "photo" and an image file is set, and
            // its part name is "img," followed by the image name.
            if ( (message.getMsgType().equals("photo")) && (message.getImgFile() != null) ) {
                FileInputStream fileInputStream = new FileInputStream(message.getImgFile());

                conn.addFile("img," + message.getImgName(), fileInputStream);
            }

            // The response body is read right after run returns, so callers rely on run having
            // completed the exchange.
            conn.run();

            return conn.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * 메시지 수신
     */
    private String fetchReceivedMessages() {
        // Uses the same encrypted envelope as sendMessageRequest, but the request carries only
        // action and actionType.
        try {
            JSONObject data = new JSONObject();
            data.put("action", "chat");
            data.put("actionType", "receive");

            String aesKey = AppConfig.TOKEN;

            AesCipher aesCipher = new AesCipher(aesKey);

            String encryptedData = AesCipher.bytesToHex(aesCipher.encrypt(data.toString()));

            HttpConnection conn = new HttpConnection(context2);
            conn.setUrl(serverUrl);
            conn.setCookieSync(".messenger.example");
            conn.setGZip(true);
            conn.addPost("v", encryptedData);
            conn.run();

            return conn.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * 메시지 삭제
     */
    private String sendDeleteRequest(String userid) {
        // targetid names the conversation partner whose messages the server should remove.
        try {
            JSONObject data = new JSONObject();
            data.put("action", "chat");
            data.put("actionType", "delete");
            data.put("targetid", userid);

            String aesKey = AppConfig.TOKEN;

            AesCipher aesCipher = new AesCipher(aesKey);

            String encryptedData = AesCipher.bytesToHex(aesCipher.encrypt(data.toString()));

            HttpConnection conn = new HttpConnection(context2);
            conn.setUrl(serverUrl);
            conn.setCookieSync(".messenger.example");
            conn.setGZip(true);
            conn.addPost("v", encryptedData);
            conn.run();

            return conn.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * 메시지 모두 삭제 요청
     */
    private String sendDeleteAllRequest() {
        try {
            // The friend IDs are joined with "///" between them, so [a, b, c] becomes "a///b///c"
            // and an empty list sends an empty string.
            ArrayList<String> list = BlockListManager.getInstance(context2).getFriendList();
            String friendList = "";

            for (int i = 0; i < list.size(); i++) {
                friendList += list.get(i);
                if (i < list.size() - 1) {
                    friendList += "///";
                }
            }

            JSONObject data = new JSONObject();
            data.put("action", "chat");
            data.put("actionType", "deleteAll");
            data.put("friendList", friendList);

            String aesKey = AppConfig.TOKEN;

            AesCipher aesCipher = new AesCipher(aesKey);

            String encryptedData = AesCipher.bytesToHex(aesCipher.encrypt(data.toString()));

            HttpConnection conn = new HttpConnection(context2);
            conn.setUrl(serverUrl);
            conn.setCookieSync(".messenger.example");
            conn.setGZip(true);
            conn.addPost("v", encryptedData);
            conn.run();

            return conn.getResultHtml();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * onPreMessageSend runs before the network call and is given the task itself;
     * onPostMessageSend receives the same Message together with the result.
     */
    public interface MessageSendListener {
        void onPreMessageSend(AsyncTask<Void, Void, ApiResult> asyncTask, Message message);

        void onPostMessageSend(Message message, ApiResult apiResult);
    }

    /**
     * The listener is called without a null check. onPreExecute and onPostExecute wrap the
     * listener callbacks, while doInBackground runs the blocking send.
     */
    public void sendAsync(Message message, MessageSendListener listener) {
        new AsyncTask<Void, Void, ApiResult>(){
            @Override
            protected void onPreExecute() {
                listener.onPreMessageSend(this, message);
            }

            @Override
            protected ApiResult doInBackground(Void... voids) {
                return sendInBackground();
            }

            @Override
            protected void onPostExecute(ApiResult apiResult) {
                notifyPostSend(apiResult);
            }

            private ApiResult sendInBackground() {
                return send(message);
            }

            private void notifyPostSend(ApiResult apiResult) {
                listener.onPostMessageSend(message, apiResult);
            }
        }.execute((Void)null, null, null);
    }

    /*
     * 메시지 전송
     */
    public ApiResult send(Message message) {
        ApiResult apiResult = new ApiResult();

        // A token that is not exactly 32 characters long stops the send before any network or
        // database work and returns 10003 marked "(t)".
        if (AppConfig.TOKEN.length() != 32) {
            apiResult.resultCode = 10003;
            apiResult.resultMsg = "메세지 발송 중 오류가 발생하였습니다. (t)";
        } else if (message.getUserid().equals(userSession.userid)) {
            apiResult.resultCode = 10003;
            apiResult.resultMsg = "자기 자신에게는 메세지를 보낼 수 없습니다.";
        } else {
            // A photo first gets a bare chatInfo row holding type, msgType and msg, and the new
            // row id is stored as the message's idx. upsertChatInfo later updates that row instead
            // of adding a second one, and deleteUnsentInfo removes it if the send fails.
            if (message.getMsgType().equals("photo")) {
                message.setIdx(insertChatInfo(message));
            }

            String result = sendMessageRequest(message);

            try {
                // A null or non-JSON response, or a missing "result" key, throws here and is
                // mapped to 10003 "(e)" by the catch below.
                JSONObject jObj = new JSONObject(result);

                // On success regDate is set from the local clock. A photo's msg is replaced by the
                // server's "photo" value, and chatList is written before chatInfo because the
                // chatInfo row needs the pIdx that upsertChatList returns.
                if (jObj.getString("result").equals("success")) {
                    message.setRegDate(AppUtils.getDateTime());

                    if (message.getMsgType().equals("photo")) {
                        message.setMsg(jObj.getString("photo"));
                    }

                    message.setpIdx(upsertChatList(message));
                    message.setIdx(upsertChatInfo(message));

                    apiResult.resultCode = 10001;
                    apiResult.resultMsg = "메세지를 발송하였습니다.";
                } else if (jObj.getString("result").equals("close")) {
                    apiResult.resultCode = 10002;
                    apiResult.resultMsg = "삭제된 쪽지여서 답장할 수 없습니다.";
                } else if(jObj.getString("result").equals("charge")) {
                    apiResult.resultCode = 10004;
                    apiResult.resultMsg = jObj.optString("errorMsg", "도토리가 부족하여 쪽지를 보낼 수 없습니다.");
                } else if (jObj.has("errorMsg")) {
                    apiResult.resultCode = 10003;
                    apiResult.resultMsg = jObj.getString("errorMsg");
                } else {
                    apiResult.resultCode = 10003;
                    apiResult.resultMsg = "메세지 발송 중 오류가 발생하였습니다.";
                }

                // The dotori balance is refreshed whenever the response carries it, whatever the
                // result value was.
                if (jObj.has("dotori")) {
                    userSession.dotori = jObj.getInt("dotori");
                }
            } catch (Exception e) {
                e.printStackTrace();

                apiResult.resultCode = 10003;
                apiResult.resultMsg = "메세지 발송 중 오류가 발생하였습니다. (e)";
            }

            // Every outcome except 10001 removes the chatInfo row recorded in the message's idx,
            // so a failed photo leaves no orphan row behind.
            if (apiResult.resultCode != 10001) {
                deleteUnsentInfo(message);
            }
        }

        return apiResult;
    }

    /*
     * 메시지 수신
     */
    public ApiResult receive() {
        ApiResult apiResult = new ApiResult();
        // Set while the success branch stores messages and read once after all parsing, so at most
        // one point refresh starts per call.
        boolean isReceivedGift = false;

        // Same 32-character token check as send, here reported as 20003.
        if (AppConfig.TOKEN.length() != 32) {
            apiResult.resultCode = 20003;
            apiResult.resultMsg = "메세지 수신 중 오류가 발생하였습니다. (t)";
        } else {
            String result = fetchReceivedMessages();

            try {
                JSONObject jObj = new JSONObject(result);

                if (jObj.getString("result").equals("success")) {
                    JSONArray jArray = jObj.getJSONArray("messages");

                    // Messages are applied in array order, so a later "delete" entry for a user
                    // wipes anything stored for that user earlier in the same batch.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jData = jArray.getJSONObject(i);

                        // A "delete" entry removes the whole local conversation with sync false,
                        // so no request goes back to the server.
                        if (jData.getString("msgType").equals("delete")) {
                            delete(jData.getString("userid"), false);

                            continue;
                        } else if (BlockListManager.getInstance(context2).isBlock(jData.getString("userid"))) {
                            continue;
                        }

                        Message message = new Message();
                        // TYPE_RECEIVE makes upsertChatList increase the conversation's
                        // unConfirmCnt by one for each stored message.
                        message.setType(Message.TYPE_RECEIVE);
                        message.setUserid(jData.getString("userid"));
                        message.setNickname(jData.getString("nickname"));
                        message.setSex(jData.getString("sex"));
                        message.setBirthYear(jData.getInt("birthYear"));
                        message.setPhotoYN(jData.getString("photoYN"));
                        message.setDistance(jData.getString("distance"));

                        message.setMsgType(jData.getString("msgType"));
                        message.setMsg(jData.getString("msg"));
                        message.setRegDate(jData.getString("regDate"));

                        // The chatList upsert returns the conversation idx, which must be set on
                        // the message before its chatInfo row is written.
                        message.setpIdx(upsertChatList(message));
                        message.setIdx(upsertChatInfo(message));

                        if ((null != message.getMsgType()) && (message.getMsgType().equals("gift"))) {
                            isReceivedGift = true;
                        }
                    }

                    apiResult.resultCode = 20001;
                    apiResult.resultMsg = "새로운 메세지를 수신하였습니다.";
                } else {
                    if (jObj.has("errorMsg")) {
                        apiResult.resultCode = 20003;
                        apiResult.resultMsg = jObj.getString("errorMsg");
                    } else {
                        apiResult.resultCode = 20003;
                        apiResult.resultMsg = "메세지 수신 중 오류가 발생하였습니다.";
                    }
                }
            } catch (JSONException e) {
                apiResult.resultCode = 20002;
                apiResult.resultMsg = "새로 도착한 메세지가 없습니다.";
            } catch (Exception e) {
                e.printStackTrace();
                apiResult.resultCode = 20003;
                apiResult.resultMsg = "메세지 수신 중 오류가 발생하였습니다.";
            }
        }

        // A gift starts PointFetchTask with a null second argument.
        if (true == isReceivedGift) {
            new PointFetchTask(context2, null).execute((Void) null, null, null); // 포인트 조회
        }

        return apiResult;
    }

    /*
     * 메시지 삭제
     */
    public ApiResult delete(String userid, boolean sync) {
        ApiResult apiResult = new ApiResult();

        // Same token check as send, here reported as 30002.
        if (AppConfig.TOKEN.length() != 32) {
            apiResult.resultCode = 30002;
            apiResult.resultMsg = "메세지 삭제 중 오류가 발생하였습니다. (t)";
        } else {
            // With sync true the server must confirm first, and any failure returns 30002 before
            // local rows are touched. With sync false only the local rows are removed, which is
            // how receive applies server-side deletions.
            if (sync) {
                String result = sendDeleteRequest(userid);

                try {
                    JSONObject jObj = new JSONObject(result);

                    if (!jObj.getString("result").equals("success")) {
                        if (jObj.has("errorMsg")) {
                            apiResult.resultCode = 30002;
                            apiResult.resultMsg = jObj.getString("errorMsg");
                        } else {
                            apiResult.resultCode = 30002;
                            apiResult.resultMsg = "메세지 삭제 중 오류가 발생하였습니다. (s2)";
                        }

                        return apiResult;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    apiResult.resultCode = 30002;
                    apiResult.resultMsg = "메세지 삭제 중 오류가 발생하였습니다. (s1)";

                    return apiResult;
                }
            }

            // Message rows are removed per conversation idx before the conversation rows, because
            // pIdx is the only link between them.
            Cursor cursor = database.query("chatList", new String[] {"idx"},
                    "userid=?", new String[] {userid}, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    database.delete("chatInfo", "pIdx=?",
                            new String[]{Integer.toString(cursor.getInt(0))});
                } while (cursor.moveToNext());
            }

            cursor.close();

            database.delete("chatList", "userid=?", new String[] {userid});

            apiResult.resultCode = 30001;
            apiResult.resultMsg = "메세지를 삭제하였습니다.";
        }

        return apiResult;
    }
    
    /*
     * 메시지 모두 삭제
     */
    public ApiResult deleteAll() {
        ApiResult apiResult = new ApiResult();

        // Same token check, reported as 30002.
        if (AppConfig.TOKEN.length() != 32) {
            apiResult.resultCode = 30002;
            apiResult.resultMsg = "메세지 삭제 중 오류가 발생하였습니다. (t)";
        } else {
            String result = sendDeleteAllRequest();

            try {
                BlockListManager blockListManager = BlockListManager.getInstance(context2);
                JSONObject jObj = new JSONObject(result);
                
                // Only after the server confirms are local conversations removed, and each
                // conversation with a friend is kept together with its messages.
                if (jObj.getString("result").equals("success")) {                            
                    Cursor cursor = database.query("chatList", new String[] {"idx", "userid"}, 
                            null, null, null, null, null);  
                 
                    if (cursor.moveToFirst()) {                        
                        int idxColNum = cursor.getColumnIndex("idx");
                        int useridColNum = cursor.getColumnIndex("userid");
                        int chatIdx;                        
                        String userid;

                        do {
                            chatIdx = cursor.getInt(idxColNum);
                            userid = cursor.getString(useridColNum);

                            if (blockListManager.isFriend(userid)) {
                                // continue inside do-while jumps to the moveToNext condition, so
                                // skipping a friend still advances the cursor.
                                continue;
                            }

                            database.delete("chatList", "idx=?", new String[] {Integer.toString(chatIdx)});                            
                            database.delete("chatInfo", "pIdx=?", new String[] {Integer.toString(chatIdx)});
                        } while (cursor.moveToNext());
                    }

                    cursor.close();

                    apiResult.resultCode = 30001;
                    apiResult.resultMsg = "메세지를 삭제하였습니다.";
                } else {
                    if (jObj.has("errorMsg")) {
                        apiResult.resultCode = 30002;
                        apiResult.resultMsg = jObj.getString("errorMsg");
                    } else {
                        apiResult.resultCode = 30002;
                        apiResult.resultMsg = "메세지 삭제 중 오류가 발생하였습니다.";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

                apiResult.resultCode = 30002;
                apiResult.resultMsg = "메세지 삭제 중 오류가 발생하였습니다.";
            }                       
        }       

        return apiResult;
    }

    /*
     * 메시지 수신 확인
     */
    public void confirm(int idx, boolean isChatRoom) {
        // Clears the unread counter of the single conversation whose chatList idx is given.
        ContentValues values = new ContentValues();

        values.put("unConfirmCnt", 0);
        database.update("chatList", values, "idx=?", new String[]{Integer.toString(idx)});

        database.delete("chatInfo", "pIdx=?", new String[]{Integer.toString(-1)});
    }

    /*
     * 모든 메시지 읽음 처리
     */
    public ApiResult confirmAll() {
        // Zeroes unread counters on every conversation and always returns 40001.
        ApiResult apiResult = new ApiResult();
        ContentValues values = new ContentValues();

        values.put("unConfirmCnt", 0);
        database.update("chatList", values, null, null);

        apiResult.resultCode = 40001;
        apiResult.resultMsg = "모든 메세지를 읽음 처리 하였습니다.";

        return apiResult;
    }

    /*
     * 채팅 리스트 조회
     */
    public MessageList getChatList(MessageList messageList, String actionType) {
        // Merges the current chatList rows into the given list. A Message already in the list for
        // a userid is updated in place, unseen users are appended, and entries whose pIdx no
        // longer appears are then removed.
        if (null == messageList) {
            messageList = new MessageList();
        }

        Message message;
        Cursor cursor;
        ArrayList<Integer> pIdxList = new ArrayList<>();
        int chatIdx = -1;
        int listPosition, idxColNum, useridColNum, nicknameColNum, sexColNum, birthYearColNum,
                photoYNColNum, distanceColNum, unConfirmCntColNum, msgTypeColNum, msgColNum,
                regDateColNum;

        // Rows come back with the most unread first and then the newest first. Appended entries
        // follow that order, but entries already in the list keep their positions.
        cursor = database.query("chatList", null, null, null, null, null, "unConfirmCnt desc, regDate desc");
        
        if (cursor.moveToFirst()) {
            idxColNum = cursor.getColumnIndex("idx");
            useridColNum = cursor.getColumnIndex("userid");
            nicknameColNum = cursor.getColumnIndex("nickname");
            sexColNum = cursor.getColumnIndex("sex");
            birthYearColNum = cursor.getColumnIndex("birthYear");
            photoYNColNum = cursor.getColumnIndex("photoYN");
            distanceColNum = cursor.getColumnIndex("distance");
            unConfirmCntColNum = cursor.getColumnIndex("unConfirmCnt");
            msgTypeColNum = cursor.getColumnIndex("msgType");
            msgColNum = cursor.getColumnIndex("msg");
            regDateColNum = cursor.getColumnIndex("regDate");

            do {
                listPosition = messageList.getIndexByUserid(cursor.getString(useridColNum));

                if (-1 == listPosition) {
                    message = new Message();
                } else {
                    message = messageList.get(listPosition);
                }

                message.setpIdx(cursor.getInt(idxColNum));
                message.setUserid(cursor.getString(useridColNum));
                message.setNickname(cursor.getString(nicknameColNum));
                message.setSex(cursor.getString(sexColNum));
                message.setBirthYear(cursor.getInt(birthYearColNum));
                message.setPhotoYN(cursor.getString(photoYNColNum));
                message.setDistance(cursor.getString(distanceColNum));
                message.setUnConfirmCnt(cursor.getInt(unConfirmCntColNum));
                message.setMsgType(cursor.getString(msgTypeColNum));
                message.setMsg(cursor.getString(msgColNum));
                message.setRegDate(cursor.getString(regDateColNum));

                // In "friend" mode a row for a non-friend is neither added nor recorded in
                // pIdxList, so the pruning loop below drops it if the list already had it.
                if (actionType.equals("friend")) {
                    if (!BlockListManager.getInstance(context2).isFriend(message.getUserid())) {
                        continue;
                    }
                }

                if (-1 == listPosition) {
                    messageList.add(message);
                }

                pIdxList.add(message.getpIdx());
            } while (cursor.moveToNext());
        }
        
        cursor.close();

        // For example, a list [A (pIdx 3), B (pIdx 5)] checked against rows B (5) and C (7) ends
        // up as [B updated, C appended]: A is removed because 3 was not collected.
        Iterator<Message> iterator = messageList.iterator();

        while (iterator.hasNext()) {
            chatIdx = iterator.next().getpIdx();

            if (!pIdxList.contains(chatIdx)) {
                iterator.remove();
            }
        }

        return messageList;
    }

    /*
     * 채팅 내용 조회
     */
    public MessageList getChatInfo(int pIdx, boolean isChatRoom) {
        // Reads the partner's profile once from chatList, then every chatInfo row for pIdx in idx
        // order, copying the profile into each Message.
        Message message;
        Cursor cursor;
        // These defaults are used when no chatList row matches pIdx; birthYear stays 0 and photoYN
        // stays "N".
        String userid = "", nickname = "", lastDate = "", sex = "", photoYN = "N";
        int birthYear = 0, idxColNum, typeColNum, useridColNum, nicknameColNum, 
                sexColNum, birthYearColNum, photoYNColNum, msgTypeColNum, msgColNum, regDateColNum;
        
        // chatList 정보 조회
        cursor = database.query("chatList", null, "idx=?",
                new String[] { Integer.toString(pIdx) }, null, null, null);

        if (cursor.moveToFirst()) {
            useridColNum = cursor.getColumnIndex("userid");
            nicknameColNum = cursor.getColumnIndex("nickname");
            sexColNum = cursor.getColumnIndex("sex");
            birthYearColNum = cursor.getColumnIndex("birthYear");
            photoYNColNum = cursor.getColumnIndex("photoYN");

            userid = cursor.getString(useridColNum);
            nickname = cursor.getString(nicknameColNum);
            sex = cursor.getString(sexColNum);
            birthYear = cursor.getInt(birthYearColNum);
            photoYN = cursor.getString(photoYNColNum);
        }

        cursor.close();

        // Clearing the shared field means a list returned by an earlier call is emptied and
        // refilled by this one.
        if (null == messageList) {
            messageList = new MessageList();
        } else {
            messageList.clear();
        }

        // chatInfo 정보 조회
        cursor = database.query("chatInfo", null, "pIdx=?",
                new String[] { Integer.toString(pIdx) }, null, null, "idx asc");

        if (cursor.moveToFirst()) {
            idxColNum = cursor.getColumnIndex("idx");
            typeColNum = cursor.getColumnIndex("type");
            msgTypeColNum = cursor.getColumnIndex("msgType");
            msgColNum = cursor.getColumnIndex("msg");
            regDateColNum = cursor.getColumnIndex("regDate");

            do {
                message = new Message();
                // The chatInfo row's own idx is what is stored through setpIdx here.
                message.setpIdx(cursor.getInt(idxColNum));
                message.setType(cursor.getInt(typeColNum));
                message.setUserid(userid);
                message.setNickname(nickname);
                message.setSex(sex);
                message.setBirthYear(birthYear);
                message.setPhotoYN(photoYN);
                message.setMsgType(cursor.getString(msgTypeColNum));
                message.setMsg(cursor.getString(msgColNum));
                message.setRegDate(cursor.getString(regDateColNum));

                // In a chat room a date marker goes before the first message and before any
                // message whose first ten characters differ from the last marked date, except
                // "0000-00-00". Rows whose dates start D1, D1, D2 become marker, m1, m2, marker,
                // m3.
                if (isChatRoom) { // 날짜비교
                    String postDate;

                    try {
                        postDate = message.getRegDate().substring(0, 10);

                        if ((cursor.isFirst())
                                || ((!lastDate.equals(postDate))
                                        && (!postDate.equals("0000-00-00")))) {
                            lastDate = postDate;

                            Message dMessage = new Message();
                            dMessage.setType(Message.TYPE_DATE);
                            dMessage.setRegDate(message.getRegDate());

                            messageList.add(dMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                messageList.add(message);
            } while (cursor.moveToNext());            
        }

        cursor.close();

        return messageList;
    }

    /*
     * 메시지 발송 정보 추가
     */
    private int insertChatInfo(Message message) {
        // Returns the new row id, which SQLiteDatabase.insert gives as -1 when the insert fails.
        ContentValues values = new ContentValues();

        values.put("type", message.getType());
        values.put("msgType", message.getMsgType());
        values.put("msg", message.getMsg());

        return (int) database.insert("chatInfo", "", values);
    }

    /*
     * 메시지 정보 추가
     */
    private int upsertChatInfo(Message message) {
        // A non-negative idx updates that existing row, such as one pre-inserted by
        // insertChatInfo; otherwise a new row is inserted and its id returned.
        int idx = message.getIdx();

        if (idx >= 0) {
            ContentValues values = new ContentValues();

            values.put("pIdx", message.getpIdx());
            values.put("type", message.getType());
            values.put("msgType", message.getMsgType());
            values.put("msg", message.getMsg());
            values.put("regDate", message.getRegDate());

            database.update("chatInfo", values, "idx=?", new String[] { Integer.toString(idx) });
        } else {
            ContentValues values = new ContentValues();

            values.put("pIdx", message.getpIdx());
            values.put("type", message.getType());
            values.put("msgType", message.getMsgType());
            values.put("msg", message.getMsg());
            values.put("regDate", message.getRegDate());

            idx = (int) database.insert("chatInfo", "", values);
        }

        return idx;
    }

    /*
     * 채팅 리스트 upsert
     */
    private int upsertChatList(Message message) {
        // Stays -1 unless a matching row is found, and -1 leads to an insert below.
        int pIdx = -1;
        Cursor cursor;

        // Notification messages skip the lookup, so each one creates a new chatList row. Other
        // messages are matched by their pIdx when it is non-negative, and by userid otherwise.
        if (!message.getMsgType().equals("notification")) {
            int messagePidx = message.getpIdx();

            if (messagePidx >= 0) {
                cursor = database.query("chatList", new String[] { "idx" }, "idx=?",
                        new String[] { Integer.toString(messagePidx) }, null, null, null);

                if (cursor.moveToFirst()) {
                    pIdx = cursor.getInt(0);
                }
            } else {
                cursor = database.query("chatList", new String[] { "idx" }, "userid=?",
                        new String[] { message.getUserid() }, null, null, null);

                if (cursor.moveToFirst()) {
                    pIdx = cursor.getInt(0);
                }
            }

            cursor.close();
        }

        // An update never changes userid, so a conversation keeps the partner it was created for.
        if (pIdx >= 0) {
            ContentValues values = new ContentValues();

            values.put("nickname", message.getNickname());
            values.put("sex", message.getSex());
            values.put("birthYear", message.getBirthYear());
            values.put("photoYN", message.getPhotoYN());
            values.put("distance", message.getDistance());
            values.put("msgType", message.getMsgType());
            values.put("msg", message.getMsg());
            values.put("regDate", message.getRegDate());

            database.update("chatList", values, "idx=?", new String[] { Integer.toString(pIdx) });
        } else {
            ContentValues values = new ContentValues();

            values.put("userid", message.getUserid());
            values.put("nickname", message.getNickname());
            values.put("sex", message.getSex());
            values.put("birthYear", message.getBirthYear());
            values.put("photoYN", message.getPhotoYN());
            values.put("distance", message.getDistance());
            values.put("msgType", message.getMsgType());
            values.put("msg", message.getMsg());
            values.put("regDate", message.getRegDate());

            pIdx = (int) database.insert("chatList", "", values);
        }

        // Raw SQL is used because ContentValues cannot express column+1; pIdx is an int, so only
        // digits are concatenated.
        if (message.getType() == Message.TYPE_RECEIVE) {
            String query = "UPDATE chatList SET unConfirmCnt=unConfirmCnt+1 where idx=" + pIdx;
            database.execSQL(query);
        }

        return pIdx;
    }

    /*
     * 불필요한 정보 삭제
     */
    private void deleteUnsentInfo(Message message) {
        // Only positive ids are deleted, so an idx of 0 or the -1 from a failed insert is ignored.
        int idx = message.getIdx();

        if (idx > 0) {
            database.delete("chatInfo", "idx=?", new String[] { Integer.toString(idx) });
        }
    }

    /*
     * pIdx 반환
     */
    public int getpIdx(String userid) {
        // Returns the idx of the first chatList row for userid, or -1 when there is none.
        int pIdx = -1;
        Cursor cursor = database.query("chatList", new String[] { "idx" }, "userid=?",
                new String[] { userid }, null, null, null);

        if (cursor.moveToFirst()) {
            pIdx = cursor.getInt(0);
        }

        cursor.close();

        return pIdx;
    }

    /*
     * 읽지 않은 메시지 개수 반환
     */
    public int getUnConfirmCnt() {
        int unConfirmCnt = 0;
        // Sums unread counts across all conversations in one aggregate query rather than reading
        // each row.
        Cursor cursor = database.query("chatList", new String[] { "sum(unConfirmCnt)" }, null, null,
                null, null, null);

        if (cursor.moveToFirst()) {
            unConfirmCnt = cursor.getInt(0);
        }

        cursor.close();

        return unConfirmCnt;
    }
}
