/*
 * Feeds a ListView with the rows of one chat: date separators, sent and received text, photos,
 * JSON-packed multi messages with image and link, and two kinds of reply notices. The message list
 * comes from MessageHelper for the chat index in chatIdx, and refresh either reloads it at once or
 * first runs MessageHelper.receive on a background task and reloads afterwards. getItemViewType
 * maps each Message to one of nine view types, and createItemView inflates the matching layout
 * with a ViewHolder in its tag. getView then rebinds a new or recycled row. Avatars and chat
 * images load through the shared Universal Image Loader instance, and a received avatar loads only
 * when the sender's photo flag and the adapter's photoConfirmYN are both Y.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.api.ApiResult;
import app.chat2.MessageHelper;
import com.privafen.app.common.PhotoActivity;
import app.config.AppConfig;
import com.privafen.app.message.model.Message;
import app.model.CurrentUser;
import app.model.User;
import app.task.TaskCallback;
import com.privafen.app.talk.TalkViewActivity;
import app.task.UserLoadTask;
import app.util.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Apart from adapter-wide fields, row state lives only in the ViewHolder kept in each row's tag,
 * so everything a row shows must be reset in getView when the row is reused.
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * View type ids handed to ListView for recycling. They must stay in the range 0 to
     * getViewTypeCount() - 1, here 0 to 8. DATE also serves as the fallback for messages that are
     * neither sent nor received.
     */
    public static final int VIEW_TYPE_DATE          = 0;
    public static final int VIEW_TYPE_SEND          = 1;
    public static final int VIEW_TYPE_SEND_PHOTO    = 2;
    public static final int VIEW_TYPE_RECEIVE       = 3;
    public static final int VIEW_TYPE_RECEIVE_PHOTO = 4;
    public static final int VIEW_TYPE_SEND_MULTIPLE = 5;
    public static final int VIEW_TYPE_RECEIVE_MULTIPLE = 6;
    public static final int VIEW_TYPE_RECEIVE_TALK_REPLY = 7;
    public static final int VIEW_TYPE_RECEIVE_USER_REPLY = 8;

    /**
     * One layout resource per view type. createItemView pairs each with the view ids it looks up,
     * so a layout change needs the matching findViewById calls updated.
     */
    private final int dateLayout                    = R.layout.item_chat_date;
    private final int sendLayout                    = R.layout.item_chat_send;
    private final int sendPhotoLayout               = R.layout.item_chat_send_photo;
    private final int receiveLayout                 = R.layout.item_chat_receive;
    private final int receivePhotoLayout            = R.layout.item_chat_receive_photo;
    private final int sendMultipleLayout            = R.layout.item_chat_send_multiple;
    private final int receiveMultipleLayout         = R.layout.item_chat_receive_multiple;
    private final int receiveTalkReplyLayout        = R.layout.item_chat_receive_talk_reply;
    private final int receiveUserReplyLayout        = R.layout.item_chat_receive_user_reply;

    /**
     * Decides the flag passed to MessageHelper.confirm, where 0 passes true. In this file it is
     * only ever set to 0, in the field and in the constructor.
     */
    private int initialLoad = 0;

    private final Context context;
    private final LayoutInflater inflater;

    /**
     * Process-wide loader singleton, which the constructor initializes through AppUtils.initAUIL
     * if that has not happened yet.
     */
    private final ImageLoader imageLoader;
    /**
     * Used for avatar thumbnails only: memory cache, no disk cache, power-of-two downsampling and
     * no reset before loading. Because of the last setting, getView sets the default drawable
     * itself before each load.
     */
    private final DisplayImageOptions imageOptions;

    /**
     * Chat whose messages are loaded. It is -1 until setpIdx is called, and the constructor's
     * first refresh runs with that value.
     */
    private int chatIdx = -1;

    /**
     * Adapter-level photo flags. photoConfirmYN gates whether received avatars load and photoDate
     * is appended to every avatar URL. This photoYN is only stored and returned, because getView
     * reads a per-message photoYN that shadows it.
     */
    private String photoYN = "N";
    private String photoConfirmYN = "N";
    private String photoDate = "";

    /**
     * Raw list cast to Message in getItem. It is replaced as a whole on every reload and never
     * edited in place here, and the constructor loads it before returning so that getCount has a
     * list to size.
     */
    private ArrayList messages;

    /**
     * When set, updateChatList scrolls it to the last row after a change in message count; when
     * null the scroll is skipped.
     */
    private ListView listView;

    /**
     * Only stored for getPhotoYN; row binding reads the per-message flag instead.
     */
    public void setPhotoYN(String photoYN) {
        this.photoYN = photoYN;
    }

    /**
     * Takes effect on the next getView for each row. No redraw is requested here, so rows already
     * on screen keep their old avatar state until rebound.
     */
    public void setPhotoConfirmYN(String confirmYN) {
        this.photoConfirmYN = confirmYN;
    }

    /**
     * Changes the avatar URL built for every later bind, so each photoDate value leads to a
     * different image request.
     */
    public void setPhotoDate(String photoDate) {
        this.photoDate = photoDate;
    }

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Cached child views of one row. createItemView fills only the fields its layout has and
     * leaves the rest null, so getView must touch only the fields that match the row's view type.
     */
    private class ViewHolder {
        TextView regDateTv;
        ImageView avatarIv;
        TextView nameTv;
        ImageView contentIv;
        ImageView giftBoxIv;
        TextView contentTv;
        Button linkBtn;
        TextView photoCheckTv;
        TextView profileTv;
        Button redirectBtn;
    }

    /**
     * Builds the inflater and image options, then loads the chat synchronously so that messages is
     * set before the list first asks for a count.
     */
    public ChatAdapter(Context context) {
        this.context = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Shared loader instance; it is initialized only if no earlier code has done so.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) AppUtils.initAUIL(context);

        imageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();

        // Reset so that the confirm made by the first refresh passes true.
        initialLoad = 0;
        // Runs with chatIdx still at -1, since setpIdx can only be called after construction.
        refresh(true);
    }

    /**
     * Pairs with setpIdx. Changing the index reloads nothing by itself; a refresh call is needed
     * to load the new chat.
     */
    public int getpIdx() {
        return chatIdx;
    }

    @Override
    public int getCount() {
        // Relies on messages having been loaded, which the constructor does.
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        // Unchecked cast from the raw list returned by getChatInfo.
        return (Message) messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position rather than a particular message
        // across reloads.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of VIEW_TYPE_ constants, 0 through 8. ListView keeps a recycle
        // pool per type and passes getView only convert views of the same type.
        return 9;
    }

    /**
     * Chooses the layout from two fields: the direction from getType and the content kind from
     * getMsgType. For example, a TYPE_RECEIVE message with msgType "talkReply" gives 7. A
     * TYPE_SEND message with "talkReply" falls to VIEW_TYPE_SEND, and a message with any other
     * direction becomes a date row whatever its msgType.
     */
    @Override
    public int getItemViewType(int position) {
        Message msg = getItem(position);
        int type = msg.getType();
        String msgType = msg.getMsgType();

        if (type == Message.TYPE_SEND) {
            if (msgType.equals("photo")) {
                return VIEW_TYPE_SEND_PHOTO;
            } else if (msgType.equals("multiple")) {
                return VIEW_TYPE_SEND_MULTIPLE;
            } else {
                // Plain sent text, which also covers "gift" messages; getView marks those with the
                // gift box icon.
                return VIEW_TYPE_SEND;
            }
        } else if (type == Message.TYPE_RECEIVE) {
            if (msgType.equals("photo")) {
                return VIEW_TYPE_RECEIVE_PHOTO;
            } else if (msgType.equals("multiple")) {
                return VIEW_TYPE_RECEIVE_MULTIPLE;
            } else if (msgType.equals("talkReply")) {
                return VIEW_TYPE_RECEIVE_TALK_REPLY;
            } else if (msgType.equals("userReply")) {
                return VIEW_TYPE_RECEIVE_USER_REPLY;
            } else {
                // Plain received text, which likewise covers "gift" messages.
                return VIEW_TYPE_RECEIVE;
            }
        }

        // Anything that is neither TYPE_SEND nor TYPE_RECEIVE becomes a date separator row.
        return VIEW_TYPE_DATE;
    }

    /**
     * Inflates a fresh row for the given view type and stores a ViewHolder in its tag. getView
     * calls this only when ListView offers no convert view. Each case looks up just the ids
     * present in its own layout.
     */
    private View createItemView(int type) {
        View view = null;
        ViewHolder holder = new ViewHolder();

        switch (type) {
            case VIEW_TYPE_SEND:
                view = inflater.inflate(sendLayout, null);
                holder.giftBoxIv = (ImageView) view.findViewById(R.id.gift_box_iv);
                holder.contentTv = (TextView) view.findViewById(R.id.contentTv);
                break;

            case VIEW_TYPE_SEND_PHOTO:
                view = inflater.inflate(sendPhotoLayout, null);
                holder.contentIv = (ImageView) view.findViewById(R.id.contentIv);
                break;

            // Received layouts add an avatar, a name and photoCheckTv, which getView shows in
            // place of the avatar when a photo is not confirmed.
            case VIEW_TYPE_RECEIVE:
                view = inflater.inflate(receiveLayout, null);
                holder.avatarIv = (ImageView) view.findViewById(R.id.avatarIv);
                holder.photoCheckTv = (TextView) view.findViewById(R.id.photo_check_tv);
                holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
                holder.giftBoxIv = (ImageView) view.findViewById(R.id.gift_box_iv);
                holder.contentTv = (TextView) view.findViewById(R.id.contentTv);
                break;

            case VIEW_TYPE_RECEIVE_PHOTO:
                view = inflater.inflate(receivePhotoLayout, null);
                holder.avatarIv = (ImageView) view.findViewById(R.id.avatarIv);
                holder.photoCheckTv = (TextView) view.findViewById(R.id.photo_check_tv);
                holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
                holder.contentIv = (ImageView) view.findViewById(R.id.contentIv);
                break;

            case VIEW_TYPE_SEND_MULTIPLE:
                view = inflater.inflate(sendMultipleLayout, null);
                holder.contentIv = (ImageView) view.findViewById(R.id.contentIv);
                holder.contentTv = (TextView) view.findViewById(R.id.contentTv);
                holder.linkBtn = (Button) view.findViewById(R.id.link_btn);
                break;

            case VIEW_TYPE_RECEIVE_MULTIPLE:
                view = inflater.inflate(receiveMultipleLayout, null);
                holder.avatarIv = (ImageView) view.findViewById(R.id.avatarIv);
                holder.photoCheckTv = (TextView) view.findViewById(R.id.photo_check_tv);
                holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
                holder.contentIv = (ImageView) view.findViewById(R.id.contentIv);
                holder.contentTv = (TextView) view.findViewById(R.id.contentTv);
                holder.linkBtn = (Button) view.findViewById(R.id.link_btn);
                break;

            // Both reply layouts use the ids content_tv, profile_tv and redirect_btn, where the
            // other layouts use contentTv.
            case VIEW_TYPE_RECEIVE_TALK_REPLY:
                view = inflater.inflate(receiveTalkReplyLayout, null);
                holder.avatarIv = (ImageView) view.findViewById(R.id.avatarIv);
                holder.photoCheckTv = (TextView) view.findViewById(R.id.photo_check_tv);
                holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
                holder.profileTv = (TextView) view.findViewById(R.id.profile_tv);
                holder.contentTv = (TextView) view.findViewById(R.id.content_tv);
                holder.redirectBtn = (Button) view.findViewById(R.id.redirect_btn);
                break;

            case VIEW_TYPE_RECEIVE_USER_REPLY:
                view = inflater.inflate(receiveUserReplyLayout, null);
                holder.avatarIv = (ImageView) view.findViewById(R.id.avatarIv);
                holder.photoCheckTv = (TextView) view.findViewById(R.id.photo_check_tv);
                holder.nameTv = (TextView) view.findViewById(R.id.nameTv);
                holder.profileTv = (TextView) view.findViewById(R.id.profile_tv);
                holder.contentTv = (TextView) view.findViewById(R.id.content_tv);
                holder.redirectBtn = (Button) view.findViewById(R.id.redirect_btn);
                break;

            // Date rows return early. Their holder needs only regDateTv, which getView fills with
            // the date instead of the time.
            default:
                view = inflater.inflate(dateLayout, null);
                holder.regDateTv = (TextView) view.findViewById(R.id.regDateTv);
                view.setTag(holder);
                return view;
        }

        // Every non-date layout also gets regDateTv looked up, because getView ends by writing the
        // message time into it.
        holder.regDateTv = (TextView) view.findViewById(R.id.regDateTv);
        view.setTag(holder);

        return view;
    }

    public void setpIdx(int chatIdx) {
        this.chatIdx = chatIdx;
    }

    /**
     * With sync true, the chat is reloaded from MessageHelper on the calling thread, then redrawn
     * and confirmed unconditionally. With sync false, MessageHelper.receive runs in the background
     * first, and the reload happens on the UI thread in updateChatList, which redraws only when
     * the count has changed.
     */
    public void refresh(boolean sync) {
        if (sync) {
            messages = MessageHelper.getInstance(context).getChatInfo(chatIdx, true);
            notifyDataSetChanged();
            // Marks the chat as confirmed right after the redraw; the flag passed is true while
            // initialLoad is 0.
            MessageHelper.getInstance(context).confirm(chatIdx, initialLoad == 0 ? true : false);

        } else {
            // AsyncTask runs doInBackground off the main thread and onPostExecute on it. As a
            // result, updateChatList runs on the thread where adapter and view updates are
            // allowed.
            new AsyncTask<Void, Void, ApiResult>() {
                @Override
                protected ApiResult doInBackground(Void... params) {
                    return doReceive(params);
                }

                @Override
                protected void onPostExecute(ApiResult result) {
                    updateChatList(result);
                }
            }.execute(null, null, null);
        }
    }

    /**
     * Background half of the asynchronous refresh. The params are ignored, and the ApiResult is
     * passed on to updateChatList.
     */
    private ApiResult doReceive(Void... params) {
        return MessageHelper.getInstance(context).receive();
    }

    /**
     * Reloads the chat and reacts only to a change in size. With 10 rows before and 12 after, it
     * notifies, scrolls to position 11 and confirms the chat. With 10 before and 10 after, nothing
     * is redrawn even if the entries differ. The ApiResult itself is not read here.
     */
    private void updateChatList(ApiResult result) {
        // A null list counts as 0, so the first reload that returns any rows redraws.
        int previousCount = messages != null ? messages.size() : 0;
        messages = MessageHelper.getInstance(context).getChatInfo(chatIdx, true);

        if (previousCount != messages.size()) {
            notifyDataSetChanged();

            if (listView != null) {
                // Jumps to the last row of the reloaded list.
                listView.setSelection(messages.size() - 1);
            }

            MessageHelper.getInstance(context).confirm(chatIdx, initialLoad == 0 ? true : false);
        }
    }

    /**
     * Binds one row. It picks or reuses the view, reads the message fields the branches need, and
     * computes the avatar URL, default avatar and date and time strings. It then fills in the
     * branch for the row's view type. Because rows are recycled, each branch resets the visibility
     * and listeners it uses before setting them, and every row except the date row ends by showing
     * the time.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        int type = getItemViewType(position);

        // A convertView from ListView comes from the pool of the same view type, so its tag holds
        // a holder with the fields this branch needs.
        if (convertView == null) view = createItemView(type);
        else view = convertView;

        final ViewHolder holder = (ViewHolder) view.getTag();
        Message msg = getItem(position);

        final String userId = msg.getUserid();
        String nickname = msg.getNickname();
        String sex = msg.getSex();
        // This per-message photoYN shadows the adapter field of the same name. The avatar checks
        // below test the sender's flag together with the adapter's photoConfirmYN.
        final String photoYN = msg.getPhotoYN();
        String msgType = msg.getMsgType();
        final String message = msg.getMsg();

        // The avatar URL combines the configured profile base, the user id's bytes in Base64 and
        // photoDate as a query parameter. The branches add "&type=thumbNail" to request the small
        // version.
        final String avatar = AppConfig.PROFILE_IMG_URL + Base64.encodeToString(userId.getBytes(), Base64.DEFAULT) + "&photoDate=" + photoDate;

        // Fallback avatar chosen by sex: "M" and "F" get their own drawables, and any other value
        // gets the generic one.
        int defaultProfileImage = R.drawable.ic_profile_default;
        if (sex.equals("M")) {
            defaultProfileImage = R.drawable.ic_profile_male;
        } else if (sex.equals("F")) {
            defaultProfileImage = R.drawable.ic_profile_female;
        }

        // Both strings come from the same registration timestamp. Date rows show the date, and
        // every other row shows the time.
        String date = AppUtils.getDate(AppUtils.getDateFromDateTime(msg.getRegDate()));
        String time = AppUtils.getTime(AppUtils.getDateFromDateTime(msg.getRegDate()));

        // Clears any click listener left on the recycled row itself; listeners on child views are
        // handled in each branch.
        view.setOnClickListener(null);

        if (type == VIEW_TYPE_DATE) {
            // 날짜 표시
            holder.regDateTv.setText(date);
            // Returns before the shared time assignment at the end, so the separator keeps its
            // date text.
            return view;

        } else if (type == VIEW_TYPE_SEND) {
            // 내가 보낸 메시지

            if (msgType.equals("gift")) {
                // Sent text rows show the gift box only for msgType "gift". The else branch hides
                // it again on a recycled row.
                holder.giftBoxIv.setVisibility(View.VISIBLE);
            } else {
                holder.giftBoxIv.setVisibility(View.GONE);
            }

            holder.contentTv.setText(message);

        } else if (type == VIEW_TYPE_SEND_PHOTO) {
            // 내가 보낸 사진

            imageLoader.displayImage(AppConfig.CHAT_IMG_URL + message + "&type=thumbNail", holder.contentIv, new SimpleImageLoadingListener() {
                // The message text is the image reference. The row loads CHAT_IMG_URL plus that
                // reference with "&type=thumbNail", using the loader's default options rather than
                // imageOptions.
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    // The tap handler is attached only once the thumbnail has loaded, so the
                    // viewer cannot be opened before then. The view here is the content ImageView,
                    // and PhotoActivity receives the URL without the thumbnail suffix.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("url", AppConfig.CHAT_IMG_URL + message);
                            context.startActivity(intent);
                        }
                    });

                }
            });

        } else if (type == VIEW_TYPE_RECEIVE) {
            // 상대방이 보낸 메시지

            String nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
            // The nickname color starts as the generic name color and switches to the male or
            // female color for "M" or "F". Every received row uses this same rule.
            if (sex.equals("M")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
            else if (sex.equals("F")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));

            // Cancels an avatar load still tied to this recycled ImageView, so an earlier row's
            // image cannot land here after rebinding.
            if (imageLoader.getLoadingUriForView(holder.avatarIv) != null) {
                imageLoader.cancelDisplayTask(holder.avatarIv);
            }

            // The default drawable and visibility are reset first because imageOptions does not
            // clear the view before loading. They remain as set when the sender's flag is not Y.
            holder.avatarIv.setImageResource(defaultProfileImage);
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.photoCheckTv.setVisibility(View.GONE);

            // There are three outcomes. With flag Y and adapter confirm Y, the thumbnail loads
            // over the default. With flag Y but no confirmation, the avatar is hidden and
            // photoCheckTv is shown. With any other flag, the default drawable stays.
            if (photoYN.equals("Y")) {
                if (photoConfirmYN.equals("Y")) {
                    imageLoader.displayImage(avatar + "&type=thumbNail", holder.avatarIv, imageOptions);
                } else {
                    holder.avatarIv.setVisibility(View.GONE);
                    holder.photoCheckTv.setVisibility(View.VISIBLE);
                }
            }

            // Tapping the avatar loads the sender's User by id in the background and opens their
            // profile only if the load succeeds. The context must be an Activity for the cast in
            // the callback.
            holder.avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserLoadTask(context, userId, new TaskCallback<UserLoadTask>() {
                        @Override
                        public void onTaskFinished(final UserLoadTask task) {
                            if (task.isSuccess()) {
                                User user = task.getUser();
                                User.openUserActivity((Activity) context, user);
                            }
                        }
                    }).execute();
                }
            });

            // Colors the nickname by wrapping it in a font tag with the chosen color and parsing
            // the result with Html.fromHtml.
            holder.nameTv.setText(Html.fromHtml("<font color=\"" + nicknameColor + "\">" + nickname + "</font>"));

            if (msgType.equals("gift")) {
                holder.giftBoxIv.setVisibility(View.VISIBLE);
            } else {
                holder.giftBoxIv.setVisibility(View.GONE);
            }

            holder.contentTv.setText(message);

        } else if (type == VIEW_TYPE_RECEIVE_PHOTO) {
            // 상대방이 보낸 사진

            String nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
            // Same header binding as the received text row: nickname color, avatar reset,
            // conditional avatar load and profile tap.
            if (sex.equals("M")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
            else if (sex.equals("F")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));

            if (imageLoader.getLoadingUriForView(holder.avatarIv) != null) {
                imageLoader.cancelDisplayTask(holder.avatarIv);
            }

            holder.avatarIv.setImageResource(defaultProfileImage);
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.photoCheckTv.setVisibility(View.GONE);

            if (photoYN.equals("Y")) {
                if (photoConfirmYN.equals("Y")) {
                    imageLoader.displayImage(avatar + "&type=thumbNail", holder.avatarIv, imageOptions);
                } else {
                    holder.avatarIv.setVisibility(View.GONE);
                    holder.photoCheckTv.setVisibility(View.VISIBLE);
                }
            }

            holder.avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserLoadTask(context, userId, new TaskCallback<UserLoadTask>() {
                        @Override
                        public void onTaskFinished(final UserLoadTask task) {
                            if (task.isSuccess()) {
                                User user = task.getUser();
                                User.openUserActivity((Activity) context, user);
                            }
                        }
                    }).execute();
                }
            });

            holder.nameTv.setText(Html.fromHtml("<font color=\"" + nicknameColor + "\">" + nickname + "</font>"));

            // Same thumbnail and tap-to-open flow as a sent photo; the viewer handler is set only
            // after the thumbnail loads.
            imageLoader.displayImage(AppConfig.CHAT_IMG_URL + message + "&type=thumbNail", holder.contentIv, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PhotoActivity.class);
                            intent.putExtra("url", AppConfig.CHAT_IMG_URL + message);
                            context.startActivity(intent);
                        }
                    });

                }
            });

        } else if (type == VIEW_TYPE_SEND_MULTIPLE) {
            // 내가 보낸 멀티 메시지

            holder.contentIv.setVisibility(View.GONE);
            // Image and link are hidden first so a recycled row does not keep them. They reappear
            // only when the JSON carries a non-empty value.
            holder.linkBtn.setVisibility(View.GONE);

            try {
                // The message text is a JSON object with a "msg" key and optional "image" and
                // "link" keys. Text that is not JSON throws here, and the catch below skips the
                // rest of this binding.
                final JSONObject object = new JSONObject(message);
                // A missing key yields the null fallback. StringUtils.isEmpty treats null and ""
                // alike, so either case leaves the image hidden.
                String multiMsg = object.optString("image", null);
                if (!StringUtils.isEmpty(multiMsg)) {
                    holder.contentIv.setVisibility(View.VISIBLE);

                    // The full image URL uses MULTI_CHAT_IMG_URL, a different base from single
                    // photos. The thumbnail request adds "&type=thumbNail", and the viewer gets
                    // the plain URL.
                    final String multiImageUrl = AppConfig.MULTI_CHAT_IMG_URL + object.getString("image");

                    imageLoader.displayImage(multiImageUrl + "&type=thumbNail", holder.contentIv, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, PhotoActivity.class);
                                    intent.putExtra("url", multiImageUrl);
                                    context.startActivity(intent);
                                }
                            });

                        }
                    });
                }

                // getString throws when "msg" is missing, which jumps to the catch after the image
                // load may already have started.
                holder.contentTv.setText(object.getString("msg"));

                // A non-empty "link" shows the button; an empty or missing one leaves it hidden.
                String link = object.optString("link", null);
                if (!StringUtils.isEmpty(link)) {
                    holder.linkBtn.setVisibility(View.VISIBLE);
                    holder.linkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Opens the link as a browsable VIEW intent. Clearing the
                                // component and selector leaves the choice of app to the system's
                                // resolution of the URI.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.optString("link", "")));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                context.startActivity(intent);

                            } catch (Exception e) {
                                // Any failure to start an activity, such as no app handling the
                                // URI, is logged and reported with a short toast.
                                e.printStackTrace();
                                Toast.makeText(context, "링크를 열 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }

            } catch (Exception e) {
                // JSON errors during binding are only logged.
                e.printStackTrace();
            }

        } else if (type == VIEW_TYPE_RECEIVE_MULTIPLE) {
            // 상대방이 보낸 멀티 메시지

            String nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
            // Header binding identical to the other received rows, followed by the same JSON body
            // as a sent multi message.
            if (sex.equals("M")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
            else if (sex.equals("F")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));

            if (imageLoader.getLoadingUriForView(holder.avatarIv) != null) {
                imageLoader.cancelDisplayTask(holder.avatarIv);
            }

            holder.avatarIv.setImageResource(defaultProfileImage);
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.photoCheckTv.setVisibility(View.GONE);

            if (photoYN.equals("Y")) {
                if (photoConfirmYN.equals("Y")) {
                    imageLoader.displayImage(avatar + "&type=thumbNail", holder.avatarIv, imageOptions);
                } else {
                    holder.avatarIv.setVisibility(View.GONE);
                    holder.photoCheckTv.setVisibility(View.VISIBLE);
                }
            }

            holder.avatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UserLoadTask(context, userId, new TaskCallback<UserLoadTask>() {
                        @Override
                        public void onTaskFinished(final UserLoadTask task) {
                            if (task.isSuccess()) {
                                User user = task.getUser();
                                User.openUserActivity((Activity) context, user);
                            }
                        }
                    }).execute();
                }
            });

            holder.nameTv.setText(Html.fromHtml("<font color=\"" + nicknameColor + "\">" + nickname + "</font>"));

            // Same hide-then-show reset as in the sent multi row.
            holder.contentIv.setVisibility(View.GONE);
            holder.linkBtn.setVisibility(View.GONE);

            try {
                final JSONObject object = new JSONObject(message);
                String multiMsg = object.optString("image", null);
                if (!StringUtils.isEmpty(multiMsg)) {
                    holder.contentIv.setVisibility(View.VISIBLE);

                    final String multiImageUrl = AppConfig.MULTI_CHAT_IMG_URL + object.getString("image");

                    imageLoader.displayImage(multiImageUrl + "&type=thumbNail", holder.contentIv, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, PhotoActivity.class);
                                    intent.putExtra("url", multiImageUrl);
                                    context.startActivity(intent);
                                }
                            });

                        }
                    });
                }

                holder.contentTv.setText(object.getString("msg"));

                String link = object.optString("link", null);
                if (!StringUtils.isEmpty(link)) {
                    holder.linkBtn.setVisibility(View.VISIBLE);
                    holder.linkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(object.optString("link", "")));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                context.startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "링크를 열 수 있는 앱이 없습니다.", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == VIEW_TYPE_RECEIVE_TALK_REPLY) {
            // 상대방이 보낸 토크 리플
            String nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
            // Same nickname color and avatar rules as the other received rows.
            if (sex.equals("M")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
            else if (sex.equals("F")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));

            if (imageLoader.getLoadingUriForView(holder.avatarIv) != null) {
                imageLoader.cancelDisplayTask(holder.avatarIv);
            }

            holder.avatarIv.setImageResource(defaultProfileImage);
            holder.avatarIv.setVisibility(View.VISIBLE);
            // The avatar has no tap action in reply rows.
            holder.avatarIv.setOnClickListener(null);

            holder.photoCheckTv.setVisibility(View.GONE);

            if (photoYN.equals("Y")) {
                if (photoConfirmYN.equals("Y")) {
                    imageLoader.displayImage(avatar + "&type=thumbNail", holder.avatarIv, imageOptions);
                } else {
                    holder.avatarIv.setVisibility(View.GONE);
                    holder.photoCheckTv.setVisibility(View.VISIBLE);
                }
            }

            holder.nameTv.setText(Html.fromHtml("<font color=\"" + nicknameColor + "\">" + nickname + "</font>"));

            try {
                JSONObject object = new JSONObject(message);
                // pIdx is the target talk id and defaults to -1. depth selects the header label
                // and defaults to 0.
                final int pIdx = object.optInt("pIdx", -1);
                int depth = object.optInt("depth", 0);

                String replyName = StringEscapeUtils.unescapeJava(object.optString("name", "").replaceAll("u([0-9a-fA-F]{4})", "\\\\u$1"));
                // The reply author's sex may be absent, and null keeps the generic name color.
                String replySex = object.optString("sex", null);
                String replyContent = StringEscapeUtils.unescapeJava(object.optString("content", "").replaceAll("u([0-9a-fA-F]{4})", "\\\\u$1"));

                String replyNicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
                if (replySex != null) {
                    if (replySex.equals("M")) {
                        replyNicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
                    } else if (replySex.equals("F")) {
                        replyNicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));
                    }
                }

                // The author name gets its own color tag, separate from the sender's nickname
                // color above.
                String uname = String.format("<font color=\"%s\">%s</font>", replyNicknameColor, replyName);
                // A depth above 0 selects the first label; a depth of 0 or a missing depth selects
                // the second.
                String replyMsg = depth > 0 ? "답글" : "댓글";

                // The whole header, name plus label, is parsed as HTML so the name keeps its
                // color.
                Spanned source = Html.fromHtml(String.format("%s님의 %s", uname, replyMsg));

                holder.profileTv.setText(source);
                holder.contentTv.setText(replyContent);

                // Opens the talk by pIdx; when the JSON has no pIdx, the activity receives -1.
                holder.redirectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, TalkViewActivity.class);
                        intent.putExtra("idx", pIdx);
                        context.startActivity(intent);
                    }
                });

                // Shown again after a successful parse because the catch hides them for
                // unparseable messages, and a recycled row of this type may still carry that
                // hidden state.
                holder.profileTv.setVisibility(View.VISIBLE);
                holder.redirectBtn.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // Any parse failure falls back to a fixed notice text and hides the header and
                // button.
                e.printStackTrace();
                holder.contentTv.setText("토크 메세지가 도착했습니다.");
                holder.profileTv.setVisibility(View.GONE);
                holder.redirectBtn.setVisibility(View.GONE);
            }

        } else if (type == VIEW_TYPE_RECEIVE_USER_REPLY) {
            // 상대방이 보낸 유저 리플
            String nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
            // Same nickname color and avatar rules as the talk reply row.
            if (sex.equals("M")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
            else if (sex.equals("F")) nicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));

            if (imageLoader.getLoadingUriForView(holder.avatarIv) != null) {
                imageLoader.cancelDisplayTask(holder.avatarIv);
            }

            holder.avatarIv.setImageResource(defaultProfileImage);
            holder.avatarIv.setVisibility(View.VISIBLE);
            holder.avatarIv.setOnClickListener(null);

            holder.photoCheckTv.setVisibility(View.GONE);

            if (photoYN.equals("Y")) {
                if (photoConfirmYN.equals("Y")) {
                    imageLoader.displayImage(avatar + "&type=thumbNail", holder.avatarIv, imageOptions);
                } else {
                    holder.avatarIv.setVisibility(View.GONE);
                    holder.photoCheckTv.setVisibility(View.VISIBLE);
                }
            }

            holder.nameTv.setText(Html.fromHtml("<font color=\"" + nicknameColor + "\">" + nickname + "</font>"));

            try {
                // Same JSON shape as a talk reply but without pIdx and depth, so the header label
                // is fixed.
                JSONObject object = new JSONObject(message);

                String replyName = StringEscapeUtils.unescapeJava(object.optString("name", "").replaceAll("u([0-9a-fA-F]{4})", "\\\\u$1"));
                String replySex = object.optString("sex", null);
                String replyContent = StringEscapeUtils.unescapeJava(object.optString("content", "").replaceAll("u([0-9a-fA-F]{4})", "\\\\u$1"));

                String replyNicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));
                if (replySex != null) {
                    if (replySex.equals("M")) {
                        replyNicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
                    } else if (replySex.equals("F")) {
                        replyNicknameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));
                    }
                }

                String uname = String.format("<font color=\"%s\">%s</font>", replyNicknameColor, replyName);

                Spanned source = Html.fromHtml(String.format("%s님의 댓글", uname));

                holder.profileTv.setText(source);
                holder.contentTv.setText(replyContent);

                // The button opens the profile of the current user from CurrentUser, not the
                // profile of the reply's author.
                holder.redirectBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        User user = CurrentUser.getInstance();
                        User.openUserActivity((Activity) context, user);
                    }
                });

                holder.profileTv.setVisibility(View.VISIBLE);
                holder.redirectBtn.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // Same fallback as the talk reply row, but with its own fixed notice text.
                e.printStackTrace();
                holder.contentTv.setText("댓글이 작성되었습니다.");
                holder.profileTv.setVisibility(View.GONE);
                holder.redirectBtn.setVisibility(View.GONE);
            }

        }

        // Every row except the date separator, which returned earlier, shows the message time
        // here.
        holder.regDateTv.setText(time);

        return view;
    }

    /**
     * Returns the value set through setPhotoYN, not any message's flag.
     */
    public String getPhotoYN() {
        return photoYN;
    }

    public String getPhotoConfirmYN() {
        return photoConfirmYN;
    }

    public String getPhotoDate() {
        return photoDate;
    }
}
