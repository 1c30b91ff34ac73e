package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privafen.app.R;
import com.privafen.app.message.MessageActivity;
import com.privafen.app.message.model.Message;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.chat.model.MessageList;
import app.chat2.BlockListManager;
import app.chat2.MessageHelper;
import app.config.AppConfig;
import app.model.User;
import app.profile.task.PhotoCheckTask;
import app.task.TaskCallback;
import app.task.UserLoadTask;
import app.util.AppUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat list rows backed by a MessageList that MessageHelper fills for the current type. Views are
 * recycled through ViewHolder, so every bind must reset what an earlier row may have changed.
 */
public class ChatListAdapter extends BaseAdapter {
    private class ViewHolder {
        ImageView avatar;
        TextView photoCheckText;
        TextView unConfirmCountText;
        LinearLayout chatLayout;
        TextView profileText;
        TextView contentText;
        TextView regDateText;
    }

    private final Context context;

    private TextView headerTv;

    private final LayoutInflater inflater;
    private final MessageList messages;

    private final BlockListManager relationManager;

    private final int layoutResId = R.layout.item_chat_list;

    private String type;

    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty)
            .showImageForEmptyUri(R.drawable.empty)
            .showImageOnFail(R.drawable.empty)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(0)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * The list is loaded right away for type "all". The header is not yet set, so it is only
     * updated on a later notify.
     */
    public ChatListAdapter(Context context) {
        messages = new MessageList();

        type = "all";

        this.context = context;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The image loader must be initialised before displayImage is called in getView.
        if (!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }

        relationManager = BlockListManager.getInstance(this.context);

        refresh();
    }

    private String buildMessageText(Message message) {
        final String msgType = message.getMsgType();
        final String msg = message.getMsg();

        if (msgType.equals("notification")) {
            try {
                final JSONObject json = new JSONObject(msg);
                return StringEscapeUtils.unescapeJava(json.getJSONObject("payload").getString("content").replaceAll("u([0-9a-fA-F]{4})", "\\\\u$1"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (msgType.equals("multiple")) {
            try {
                // Line breaks become spaces to keep the preview to one line.
                return new JSONObject(msg).getString("msg").replace("\n", " ");
            } catch (JSONException e) {
                e.printStackTrace();
                return "메세지";
            }

        } else if (msgType.equals("photo")) {
            return "사진";

        } else if (msgType.equals("talkReply") || msgType.equals("userReply")) {
            try {
                return StringEscapeUtils.unescapeJava(new JSONObject(msg).getString("summary").replaceAll("u([0-9a-fA-F]{4})", "\\\\u$1"));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            return msg.replace("\n", " ");
        }

        // Reached only when notification or reply parsing fails.
        return "";
    }

    /**
     * Builds HTML for the name line. The name colour follows sex, and any value other than "M" or
     * "F" uses the default colour. Age is shown only for a nonzero birth year, and the block label
     * takes precedence over the friend label. sex must not be null.
     */
    private CharSequence buildNameText(Message message) {
        final String userid = message.getUserid();
        final String nickname = message.getNickname();
        final String sex = message.getSex();

        String nameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_company_color));

        if (sex.equals("M")) {
            nameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_male_color));
        } else if (sex.equals("F")) {
            nameColor = AppUtils.getColorString(context.getResources().getColor(R.color.name_female_color));
        }

        String text = "<font color=\"" + nameColor + "\"><b>" + nickname + "</b></font>";

        text += " ";
        text += (message.getBirthYear() != 0 ? AppUtils.toggleAgeBirthYear(message.getBirthYear()) + "세 " : "");
        text += message.getDistance();

        if(relationManager.isBlock(userid)) {
            text += " <font color=\"#FF0000\">※차단</font>";
        } else if(relationManager.isFriend(userid)) {
            text += " <font color=\"#FF6600\">♥친구</font>";
        }

        return Html.fromHtml(text);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public TextView getHeaderTV() {
        return this.headerTv;
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable across refresh or align.
        return position;
    }

    public MessageList getMessageArrayList() {
        return messages;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(layoutResId, null);

            holder = new ViewHolder();

            holder.avatar = (ImageView) view.findViewById(R.id.avatarIv);
            holder.photoCheckText = (TextView) view.findViewById(R.id.photo_check_tv);
            holder.unConfirmCountText = (TextView) view.findViewById(R.id.unConfirmCntTv);
            holder.chatLayout = (LinearLayout) view.findViewById(R.id.chatLl);
            holder.profileText = (TextView) view.findViewById(R.id.profileTv);
            holder.contentText = (TextView) view.findViewById(R.id.contentTv);
            holder.regDateText = (TextView) view.findViewById(R.id.regDateTv);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Message message = getItem(position);

        // 사진 정보를 확인된 상태로 고정
        message.setIsUpdatePhotoInfo(true);
        message.setPhotoConfirmYN("Y");
        message.setPhotoDate("");

        final String userid = message.getUserid();
        final String sex = message.getSex();
        final String photoYN = message.getPhotoYN();
        final int unConfirmCnt = message.getUnConfirmCnt();
        final boolean isUpdatePhotoInfo = message.isUpdatePhotoInfo();
        final String photoConfirmYN = message.getPhotoConfirmYN();
        final String photoDate = message.getPhotoDate();

        // Result: PROFILE_IMG_URL + Base64(userid) + "&photoDate=" + photoDate. The thumbnail
        // request adds "&type=thumbNail". userid must not be null.
        final String url = AppConfig.PROFILE_IMG_URL + Base64.encodeToString(userid.getBytes(), Base64.DEFAULT) + "&photoDate=" + photoDate;

        final int background = unConfirmCnt > 0 ? R.drawable.chat_item_bg_on : R.drawable.chat_item_bg_off;

        final CharSequence profileStr = buildNameText(message);

        final String regDateStr = AppUtils.getDiffTime(AppUtils.getDateFromDateTime(message.getRegDate()));


        // Cancels a load still pending for a recycled row, so an earlier user's image cannot land
        // on this row.
        if (imageLoader.getLoadingUriForView(holder.avatar) != null) {
            imageLoader.cancelDisplayTask(holder.avatar);
        }

        if (message.getMsgType().equals("notification")) {
            // notification일 때 처리

            holder.avatar.setImageResource(R.drawable.ic_reply_notificaiton);
            // The listener is cleared because a recycled view keeps the previous row's click
            // handler.
            holder.avatar.setOnClickListener(null);
            holder.unConfirmCountText.setVisibility(View.GONE);

        } else {
            // notification이 아닐 때 처리

            if (sex.equals("M")) {
                holder.avatar.setImageResource(R.drawable.ic_profile_male);

            } else if (sex.equals("F")) {
                holder.avatar.setImageResource(R.drawable.ic_profile_female);

            } else {
                holder.avatar.setImageResource(R.drawable.ic_profile_default);

            }

            // Visibility is reset on every bind, since a recycled row may have hidden the avatar.
            holder.avatar.setVisibility(View.VISIBLE);
            holder.photoCheckText.setVisibility(View.GONE);

            if (isUpdatePhotoInfo) {
                if (photoYN.equals("Y")) {
                    if (photoConfirmYN.equals("Y")) {
                        imageLoader.displayImage(url + "&type=thumbNail", holder.avatar, displayOptions);

                    } else {
                        holder.avatar.setVisibility(View.GONE);
                        holder.photoCheckText.setVisibility(View.VISIBLE);

                    }

                }

            } else {
                // The result is stored on the message, and notifyDataSetChanged rebinds the row,
                // so later binds skip this check.
                new PhotoCheckTask(context, userid, new TaskCallback<PhotoCheckTask>() {
                    @Override
                    public void onTaskFinished(PhotoCheckTask task) {
                        if (task.isSuccess()) {
                            message.setIsUpdatePhotoInfo(true);
                            message.setPhotoYN(task.getPhotoYN());
                            message.setPhotoConfirmYN(task.getPhotoConfirmYN());
                            message.setPhotoDate(task.getPhotoDate());

                            notifyDataSetChanged();
                        }
                    }
                }).execute(null, null, null);
            }

            // Reply rows get no avatar click. The listener is nulled explicitly because of view
            // recycling.
            if (message.getMsgType() != null && (message.getMsgType().equals("talkReply") || message.getMsgType().equals("userReply"))) {
                holder.avatar.setOnClickListener(null);

            } else {
                holder.avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new UserLoadTask(context, userid, new TaskCallback<UserLoadTask>() {
                            @Override
                            public void onTaskFinished(UserLoadTask task) {
                                if (task.isSuccess()) {
                                    User user = task.getUser();

                                    // context must be an Activity, or this cast throws on click.
                                    User.openUserActivity((Activity) context, user);
                                }
                            }
                        }).execute();

                    }
                });
            }

            // 읽지 않은 메세지 개수 처리
            if (unConfirmCnt > 0) {
                holder.unConfirmCountText.setVisibility(View.VISIBLE);
                holder.unConfirmCountText.setText(Integer.toString(unConfirmCnt));

            } else {
                holder.unConfirmCountText.setVisibility(View.GONE);

            }

        }

        holder.chatLayout.setBackgroundResource(background);
        holder.chatLayout.setPadding(holder.chatLayout.getPaddingLeft(), holder.chatLayout.getPaddingTop(), holder.chatLayout.getPaddingRight(), holder.chatLayout.getPaddingTop()); // 배경 변경 후 패딩 재설정

        holder.profileText.setText(profileStr);
        holder.regDateText.setText(regDateStr);
        holder.contentText.setText(buildMessageText(message));


        // 이벤트 등록
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MessageActivity.class);
                // Passing the Message as an extra requires it to be Serializable or Parcelable.
                intent.putExtra("message", message);

                context.startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // The list is re-ordered on every notify, including the ones from photo-check callbacks.
        messages.align();

        if (headerTv != null) {
            // The header is shown only when the list is empty. The friend type gets its own text.
            if (getCount() == 0) {
                headerTv.setVisibility(View.VISIBLE);

                if (type.equals("friend")) {
                    headerTv.setText("아직 친구가 없습니다.\n친구의 쪽지는 전체 삭제 시 삭제되지 않습니다.");
                } else {
                    headerTv.setText("쪽지 목록이 존재하지 않습니다.");
                }

            } else {
                headerTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads into the same MessageList instance for the current type.
     */
    public void refresh() {
        MessageHelper.getInstance(context).getChatList(messages, type);

        notifyDataSetChanged();
    }

    public void setHeaderTV(TextView tv) {
        this.headerTv = tv;
    }

    /**
     * This does not reload anything, so call refresh afterwards.
     */
    public void setType(String type) {
        this.type = type;
    }
}
