/*
 * Binds a ReplyList to ListView rows, each showing the author's photo, the reply text, a relative
 * time and a coloured name line. getView reuses rows through a ViewHolder kept in each row's tag
 * and loads thumbnails asynchronously through the shared ImageLoader. Replies at depth 2 are
 * prefixed with the coloured name of their target user. notifyDataSetChanged sorts the list in
 * place before refreshing, and setListViewHeightBasedOnChildren sizes a ListView to fit all of its
 * rows.
 */
package app.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privafen.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.dialogs.SupportDialogs;
import app.model.CurrentUser;
import app.model.User;
import app.resume.ResumeInfo;
import app.talk2.Reply;
import app.talk2.ReplyList;
import app.task.TaskCallback;
import org.apache.commons.lang3.StringUtils;
import app.util.AppUtils;
import app.util.ImageUtils;

import java.util.Collections;
import java.util.Date;

public class TalkReplyAdapter extends BaseAdapter {
    /**
     * Called by each row's menu button with the clicked view and the reply bound to that row.
     */
    public interface OnReplyMenuClickListener {
        public void onReplyMenuClick(View v, Reply reply);
    }

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Every thumbnail load uses these options: the empty drawable is shown while loading, for an
     * empty URI and on failure, and images are cached in memory and on disk.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty)
            .showImageForEmptyUri(R.drawable.empty)
            .showImageOnFail(R.drawable.empty)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .delayBeforeLoading(0)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private final Context context;
    private final OnReplyMenuClickListener menuListener;
    /**
     * Read at construction; its type decides photo hiding, and its userid decides whether the
     * action button is shown.
     */
    private final CurrentUser userSession = CurrentUser.getInstance();

    private ReplyList replyList;

    public TalkReplyAdapter(Context context, OnReplyMenuClickListener menuListener, ReplyList replyList) {
        this.context = context;
        this.menuListener = menuListener;
        this.replyList = replyList;
        initImageLoader();
    }

    /**
     * A null list is replaced with an empty ReplyList so getCount and getItem never see null, and
     * the global image loader is initialised only if nothing has done so yet.
     */
    private void initImageLoader() {
        if (this.replyList == null)
            this.replyList = new ReplyList();
        if (!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public Object getItem(int i) {
        return replyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the sorted order rather than staying with
        // a reply.
        return i;
    }

    /**
     * Returns the live list itself, so changes made to it appear after the next
     * notifyDataSetChanged.
     */
    public ReplyList getTalkReplyArrayList() {
        return this.replyList;
    }

    private class ViewHolder {
        public LinearLayout containerLL;
        public ImageView replyLeftIV;
        public FrameLayout profilePhotoFL;
        public ImageView profilePhotoIV;
        public TextView profilePhotoConfirmTV;
        public TextView contentTV;
        public TextView regDateTV;
        public TextView profileTV;
        public ImageButton menuIB;
        public Button actionBtn;

        /**
         * Each child is looked up once, and the holder is stored as the row's tag so getView can
         * read it back when the row is recycled.
         */
        public ViewHolder(View view) {
            containerLL = (LinearLayout) view.findViewById(R.id.container_ll);
            replyLeftIV = (ImageView) view.findViewById(R.id.reply_left_iv);

            profilePhotoFL = (FrameLayout) view.findViewById(R.id.profile_photo_fl);
            profilePhotoIV = (ImageView) view.findViewById(R.id.profile_photo_iv);
            profilePhotoConfirmTV = (TextView) view.findViewById(R.id.profile_photo_confirm_tv);
            contentTV = (TextView) view.findViewById(R.id.content_tv);
            regDateTV = (TextView) view.findViewById(R.id.reg_date_tv);
            profileTV = (TextView) view.findViewById(R.id.profile_tv);
            menuIB = (ImageButton) view.findViewById(R.id.menu_ib);
            actionBtn = (Button) view.findViewById(R.id.action_btn);
            view.setTag(this);
        }

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_talk_reply, null);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Reply reply = (Reply) getItem(position);

        // Depth 0 gets the lighter background with the indent image hidden; any other depth gets
        // the darker background with the image shown.
        if (reply.depth == 0) {
            holder.containerLL.setBackgroundColor(Color.parseColor("#EFECE7"));
            holder.replyLeftIV.setVisibility(View.GONE);
        } else {
            holder.containerLL.setBackgroundColor(Color.parseColor("#E2DFDA"));
            holder.replyLeftIV.setVisibility(View.VISIBLE);
        }


        // The image and the confirm label are hidden first because a recycled row may still show
        // another reply's state. A confirmed photo then shows the image, an unconfirmed one shows
        // the label, and a user without a photo hides the whole frame.
        if (reply.user.photoYN.equals("Y")) {
            holder.profilePhotoFL.setVisibility(View.VISIBLE);
            holder.profilePhotoIV.setVisibility(View.GONE);
            holder.profilePhotoConfirmTV.setVisibility(View.GONE);
            if (reply.user.photoConfirmYN.equals("Y")) {
                final ImageView photoView = holder.profilePhotoIV;
                photoView.setVisibility(View.VISIBLE);
                // The tag records which user the view currently belongs to. Both load callbacks
                // compare it before setting a bitmap, so a row recycled during the load keeps its
                // new owner's image.
                photoView.setTag(reply.user.userid);
                photoView.setImageResource(R.drawable.empty);

                // The thumbnail is requested by appending a type parameter to the profile photo
                // URL.
                imageLoader.loadImage(reply.user.getProfilePhotoUrl() + "&type=thumbNail", displayOptions, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // When the author's resume asks for its photo to be hidden and the viewer
                        // is an applicant, the bitmap goes through HideImageTask and the processed
                        // result is shown; otherwise the loaded bitmap is shown unchanged.
                        if (reply.user.userInfo instanceof ResumeInfo && ((ResumeInfo) reply.user.userInfo).photoHideYN.equals("Y") && userSession.type.equals("applicant")) {
                            new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
                                @Override
                                public void onTaskFinished(ImageUtils.HideImageTask task) {
                                    if (photoView.getTag() != null && photoView.getTag().equals(reply.user.userid))
                                        photoView.setImageBitmap(task.getBitmap());
                                }
                            }).execute();
                        } else {
                            if (photoView.getTag() != null && photoView.getTag().equals(reply.user.userid))
                                photoView.setImageBitmap(loadedImage);
                        }

                    }

                });
            } else {
                holder.profilePhotoConfirmTV.setVisibility(View.VISIBLE);
            }
        } else {
            holder.profilePhotoFL.setVisibility(View.GONE);
        }

        CharSequence contentStr = reply.content;
        // The fixed placeholder name and grey colour remain whenever the user is missing or has an
        // empty id.
        String nameStr = "탈퇴회원";
        String nameHexColor = "#AAAAAA";
        // Depth-2 text becomes HTML so it can be prefixed with the coloured target name. It is
        // encoded first so the inserted tags survive. "\r\n" is replaced before "\n" so a CRLF
        // gives one break. Spaces become &nbsp; because fromHtml collapses whitespace: "a  b\nc"
        // becomes "a&nbsp;&nbsp;b<br/>c".
        if (reply.depth == 2) {
            // comment reply
            contentStr = TextUtils.htmlEncode(reply.content)
                    .replace("\r\n", "<br/>")
                    .replace("\n", "<br/>")
                    .replace(" ", "&nbsp;");
            // The target's colour follows the same rules as the author line below: M and F resumes
            // get the male or female colour, a resume with any other sex stays grey, and a user
            // without a resume gets the company colour.
            if (reply.targetUser != null && !StringUtils.isEmpty(reply.targetUser.userid)) {
                if (reply.targetUser.userInfo instanceof ResumeInfo) {
                    ResumeInfo resumeInfo = (ResumeInfo) reply.targetUser.userInfo;
                    if (resumeInfo.sex.equals("M")) {
                        int color = context.getResources().getColor(R.color.name_male_color);
                        nameHexColor = AppUtils.getColorString(color);
                    } else if (resumeInfo.sex.equals("F")) {
                        int color = context.getResources().getColor(R.color.name_female_color);
                        nameHexColor = AppUtils.getColorString(color);
                    }
                } else {
                    int color = context.getResources().getColor(R.color.name_company_color);
                    nameHexColor = AppUtils.getColorString(color);
                }
                nameStr = reply.targetUser.userInfo.name;
            }
            // The name is encoded here on its own because contentStr is already encoded; the
            // result looks like <font color="#AAAAAA">name</font> text.
            String htmlStr = String.format("<font color=\"%s\">%s</font> %s", nameHexColor, TextUtils.htmlEncode(nameStr), contentStr);
            contentStr = Html.fromHtml(htmlStr);
            // These are reset so the author line below starts from the placeholder and does not
            // inherit the target's name and colour.
            nameStr = "탈퇴회원";
            nameHexColor = "#AAAAAA";
        }
        holder.contentTV.setText(contentStr);
        Date regDate = AppUtils.getDateFromDateTime(reply.regDate);
        // The parsed registration date is shown as a difference from the current time.
        holder.regDateTV.setText(AppUtils.getDiffTime(regDate));

        String distanceStr = "";
        // A value of -1 means no age; only resume authors get one, and only values above zero are
        // printed.
        int age = -1;
        if (reply.user != null && !StringUtils.isEmpty(reply.user.userid)) {
            if (reply.user.userInfo instanceof ResumeInfo) {
                ResumeInfo resumeInfo = (ResumeInfo) reply.user.userInfo;
                if (resumeInfo.sex.equals("M")) {
                    int color = context.getResources().getColor(R.color.name_male_color);
                    nameHexColor = AppUtils.getColorString(color);
                } else if (resumeInfo.sex.equals("F")) {
                    int color = context.getResources().getColor(R.color.name_female_color);
                    nameHexColor = AppUtils.getColorString(color);
                }
                age = AppUtils.toggleAgeBirthYear(resumeInfo.birthYear);
            } else {
                int color = context.getResources().getColor(R.color.name_company_color);
                nameHexColor = AppUtils.getColorString(color);
            }
            nameStr = reply.user.userInfo.name;

            // The distance is computed only when both coordinates are positive, so zero stands for
            // no location.
            if (reply.latitude > 0 && reply.longitude > 0) {
                double distance = AppUtils.distance(reply.latitude, reply.longitude);
                // The double is appended without rounding, so 3.5 gives "3.5km".
                distanceStr = distance + "km";
            }
        }

        // For example, age 25 and distance 3.5 give <font color="...">name</font> 25세 3.5km.
        String profileStr = String.format("<font color=\"%s\">%s</font>", nameHexColor, TextUtils.htmlEncode(nameStr));
        if (age > 0) {
            profileStr += String.format(" %s세", age);
        }
        if (!StringUtils.isEmpty(distanceStr)) {
            profileStr += " " + distanceStr;
        }

        holder.profileTV.setText(Html.fromHtml(profileStr));

        // The listener is set on every bind so it captures this row's reply rather than the reply
        // of an earlier use of the row.
        holder.menuIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (menuListener != null)
                    menuListener.onReplyMenuClick(view, reply);
            }
        });
        // Hidden first because a recycled row may still show it; it is shown only for an
        // identified author whose userid differs from the current user's.
        holder.actionBtn.setVisibility(View.GONE);

        if (reply.user != null && !StringUtils.isEmpty(reply.user.userid)
                && !reply.userid.equals(userSession.userid)) {
            holder.actionBtn.setVisibility(View.VISIBLE);
        }

        holder.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reply.user == null)
                    return;

                SupportDialogs.checkAndShowMessageDialog(context, reply.user, "user");
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row click opens the author's profile; the context is cast to Activity, so
                // the adapter must be created with an Activity.
                User.openUserActivity((Activity) context, reply.user, -1, Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting happens before the refresh, so every redraw shows the list in the natural order
        // of its Reply items.
        Collections.sort(replyList);
        super.notifyDataSetChanged();
    }

    /**
     * Sets the ListView's height to the sum of every row's measured height plus one divider
     * between each pair of rows; for example, three rows of 100px with 2px dividers give 300 + 2 *
     * 2 = 304.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < getCount(); i++) {
            // A null convertView makes every row inflate and bind from scratch, including starting
            // its image load, so the cost grows with the size of the list.
            view = getView(i, null, listView);
            // The width is capped at the list's current width, and an unspecified height lets each
            // row report its natural height.
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        params.height += listView.getDividerHeight() * (getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
