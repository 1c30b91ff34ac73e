/*
 * Binds a TalkList to recycled list rows. Each row shows an optional background thumbnail, the
 * author's profile photo, a row of badges, a shortened content line and an info line. getView
 * reuses a ViewHolder stored in the row's tag and resets every part of the row before filling it,
 * because a recycled row still holds the previous talk's images, badges, background and click
 * listener. Images go through the shared Universal Image Loader instance, which initImageLoader
 * sets up when it has not been initialized yet. For the profile photo, the row's tag is checked
 * before the asynchronous result is applied.
 */
package app.talk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.talk2.Talk;
import app.talk2.TalkList;
import app.talk2.TalkType;

import com.privafen.app.R;
import com.google.android.flexbox.FlexboxLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.model.CurrentUser;
import app.model.User;

import org.apache.commons.lang3.StringUtils;

import app.config.AppConfig;
import app.resume.ResumeInfo;

import app.util.AppUtils;
import app.util.ImageUtils;

import app.task.TaskCallback;

public class TalkListAdapter extends BaseAdapter {
    private final Context context;
    private TalkList talkList;
    private boolean showTalkType = false;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * An empty drawable stands in while loading, on an empty URI and on failure.
     * resetViewBeforeLoading also clears recycled views before a new load, and images are cached
     * in memory and on disk.
     */
    protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.empty).showImageForEmptyUri(R.drawable.empty).showImageOnFail(R.drawable.empty)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true)
            .delayBeforeLoading(0)
            .cacheInMemory(true).cacheOnDisk(true).build();

    private final CurrentUser session = CurrentUser.getInstance();
    public TalkListAdapter(Context context, TalkList talkList) {
        this.context = context;
        this.talkList = talkList;

        initImageLoader();
    }

    /**
     * Builds one badge label: 13sp text on the badge background with 4dp/2dp padding. The 4dp
     * right and bottom margins space the badges when the flexbox wraps them onto several lines.
     */
    private View createBadgeView(String badgeType) {
        TextView badgeTV = new TextView(context);
        badgeTV.setBackgroundResource(R.drawable.box_badge);
        badgeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        badgeTV.setPadding(AppUtils.dp(context, 4), AppUtils.dp(context, 2), AppUtils.dp(context, 4), AppUtils.dp(context, 2));
        badgeTV.setText(badgeType);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = AppUtils.dp(context, 4);
        params.bottomMargin = AppUtils.dp(context, 4);
        badgeTV.setLayoutParams(params);

        return badgeTV;
    }

    /**
     * Must run after talkList is assigned. It swaps a null list for an empty one, so getCount()
     * returns 0 instead of throwing.
     */
    private void initImageLoader() {
        if (talkList == null) {
            talkList = new TalkList();
        }

        // The loader is a process-wide singleton, so it is configured only the first time an
        // adapter is created.
        if (!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }
    }

    @Override
    public int getCount() {
        return talkList.size();
    }

    @Override
    public Object getItem(int position) {
        return talkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as IDs, so IDs are not stable when the list changes.
        return position;
    }

    public TalkList getTalkArrayList() {
        return talkList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_talk, null);
            holder = new ViewHolder(convertView);
        } else {
            // The holder comes from the tag that the ViewHolder constructor set on the inflated
            // row.
            holder = (ViewHolder) convertView.getTag();
        }

        final Talk talk = (Talk) getItem(position);

        // 사진정보
        if (imageLoader.getLoadingUriForView(holder.photoIV) != null) {
            // Stops a thumbnail load started for the talk this recycled row showed before, so it
            // cannot land on the new talk.
            imageLoader.cancelDisplayTask(holder.photoIV);
        }

        // The thumbnail is shown only when the talk has a photo and that photo is confirmed. The
        // counter appears only for two or more photos, so 3 photos shows "3" and 1 photo hides it.
        if (talk.photoYN.equals("Y") && talk.photoConfirmYN.equals("Y")) {
            holder.photoFL.setVisibility(View.VISIBLE);
            if (talk.getPhotoSize() > 1) {
                holder.photoCntTV.setVisibility(View.VISIBLE);
                holder.photoCntTV.setText(String.valueOf(talk.getPhotoSize()));
            } else {
                holder.photoCntTV.setVisibility(View.GONE);
            }

            imageLoader.displayImage(talk.getPhotoUri(0) + "&type=thumbNail", holder.photoIV, displayOptions);
        } else {
            holder.photoFL.setVisibility(View.GONE);
        }

        // 프로필 사진정보
        if (imageLoader.getLoadingUriForView(holder.profilePhotoIV) != null) {
            imageLoader.cancelDisplayTask(holder.profilePhotoIV);
        }

        // The tag marks which talk this row now shows; late callbacks for another talk are ignored.
        holder.profilePhotoIV.setTag(talk);
        // Clears the previous user's picture and click handler before the new load; otherwise a
        // recycled row would show and open the wrong profile until the load finished.
        holder.profilePhotoIV.setImageResource(R.drawable.empty);
        if (holder.profilePhotoIV.hasOnClickListeners()) {
            holder.profilePhotoIV.setOnClickListener(null);
        }

        // 프로필 사진
        if (talk.user.photoYN.equals("Y")) {
            holder.profilePhotoFL.setVisibility(View.VISIBLE);
            holder.profilePhotoIV.setVisibility(View.GONE);
            holder.profilePhotoConfirmTV.setVisibility(View.GONE);

            if (talk.user.photoConfirmYN.equals("Y")) {
                final ImageView profilePhotoView = holder.profilePhotoIV;

                profilePhotoView.setVisibility(View.VISIBLE);

                // loadImage delivers a Bitmap instead of binding it to the view, so the tag
                // comparison below decides whether the result still belongs to this row.
                imageLoader.loadImage(talk.user.getProfilePhotoUrl() + "&type=thumbNail", displayOptions, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (profilePhotoView.getTag() != talk) {
                            return;
                        }

                        // The photo goes through HideImageTask before display only when the
                        // author's info is a ResumeInfo marked photoHideYN "Y" and the session
                        // user's type is "applicant".
                        if (talk.user.userInfo instanceof ResumeInfo && ((ResumeInfo) talk.user.userInfo).photoHideYN.equals("Y") && session.type.equals("applicant")) {
                            // 이력서일 경우 사진 블라인드
                            ImageUtils.HideImageTask hideImageTask = new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
                                @Override
                                public void onTaskFinished(ImageUtils.HideImageTask task) {
                                    // The hide task finishes later, so the row may have been
                                    // rebound in the meantime; the tag is checked again here.
                                    if (profilePhotoView.getTag() != talk) {
                                        return;
                                    }
                                    profilePhotoView.setImageBitmap(task.getBitmap());
                                }
                            });
                            hideImageTask.execute();
                        } else {
                            profilePhotoView.setImageBitmap(loadedImage);
                        }

                        // The profile becomes clickable only after a successful load. The cast
                        // requires the adapter's context to be an Activity.
                        profilePhotoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                User.openUserActivity((Activity) context, talk.user, 2);
                            }
                        });
                    }
                });
            } else {
                holder.profilePhotoConfirmTV.setVisibility(View.VISIBLE);
            }
        } else {
            holder.profilePhotoFL.setVisibility(View.GONE);
        }

        // Badges from the row's previous talk are removed before new ones are added.
        holder.badgeFL.removeAllViews();

        // A notice takes precedence over a recommendation, so only one of these two badges
        // appears. Either one switches the row to the highlighted background.
        if (!StringUtils.isEmpty(talk.noticeYN) && talk.noticeYN.equals("Y")) {
            holder.badgeFL.addView(createBadgeView("공지사항"));
            holder.containerLL.setBackgroundResource(R.drawable.box_active_x);
        } else if (!StringUtils.isEmpty(talk.recomYN) && talk.recomYN.equals("Y")) {
            holder.badgeFL.addView(createBadgeView("추천"));
            holder.containerLL.setBackgroundResource(R.drawable.box_active_x);
        } else {
            holder.containerLL.setBackgroundResource(R.drawable.box_primary_x);
        }

        // The type badge needs showTalkType enabled, the type list loaded and a type other than
        // "default".
        if (showTalkType && AppConfig.talkTypeArrayList != null && talk.talkType != null) {
            TalkType talkType = AppConfig.talkTypeArrayList.getTalkTypeById(talk.talkType);
            if (talkType != null && talkType.name != null && !talkType.id.equals("default")) {
                holder.badgeFL.addView(createBadgeView(talkType.name));
            }
        }

        // An idx of -1 means no area; the same rule applies to the category below.
        if (talk.area != null && talk.area.idx != -1) {
            holder.badgeFL.addView(createBadgeView(talk.area.getSimpleListSummary()));
        }

        if (talk.category != null && talk.category.idx != -1) {
            holder.badgeFL.addView(createBadgeView(talk.category.getListSummary()));
        }

        // Newlines become spaces so the preview stays on one line. A 50-character text is cut to
        // 40 characters plus "...", 43 in all.
        CharSequence talkCS = talk.content.replace("\n", " ");
        if (talkCS.length() > 40) {
            talkCS = talkCS.subSequence(0, 40) + "...";
        }

        // Escaping happens after truncation, so the 40-character limit counts raw text and an
        // entity like "&amp;" is never cut in half.
        if (talk.replyCnt > 0) {
            // 본문은 일반 텍스트이므로 HTML로 해석되지 않도록 이스케이프
            talkCS = Html.fromHtml(TextUtils.htmlEncode(talkCS.toString()) + " <font color=\"#FF6600\">(" + AppUtils.numberFormat(talk.replyCnt) + ")</font>");
        }

        // Without replies, the text is set as a plain string and no HTML is interpreted.
        holder.contentTV.setText(talkCS);

        holder.infoTV.setText(talk.getListInfo());

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only affects rows bound afterwards; rows already drawn keep their badges until the list is
     * redrawn.
     */
    public void setShowTalkType(boolean showTalkType) {
        this.showTalkType = showTalkType;
    }

    /**
     * Holds the row's child views so that getView looks them up only once per inflated row.
     */
    class ViewHolder {
        public LinearLayout containerLL;
        public FrameLayout photoFL;
        public ImageView photoIV;        // 배경사진
        public TextView photoCntTV;      // 배경사진 카운트
        public FlexboxLayout badgeFL;     // 공지, 추천, 타입, 지역, 카테고리 배지
        public TextView contentTV;      // 게시글 내용
        public TextView infoTV;         // 정보
        public FrameLayout profilePhotoFL;       // 프로필 사진
        public ImageView profilePhotoIV;         // 프로필 사진
        public TextView profilePhotoConfirmTV;   // 프로필 사진 관리자승인 필요

        public ViewHolder(View view) {
            containerLL = view.findViewById(R.id.container_ll);
            photoFL = view.findViewById(R.id.photo_fl);
            photoIV = view.findViewById(R.id.photo_iv);
            photoCntTV = view.findViewById(R.id.photo_cnt_tv);
            badgeFL = view.findViewById(R.id.badge_fl);
            contentTV = view.findViewById(R.id.content_tv);
            infoTV = view.findViewById(R.id.info_tv);
            profilePhotoFL = view.findViewById(R.id.profile_photo_fl);
            profilePhotoIV = view.findViewById(R.id.profile_photo_iv);
            profilePhotoConfirmTV = view.findViewById(R.id.profile_photo_confirm_tv);

            // Storing the holder as the row's tag is what lets getView recover it from
            // convertView.
            view.setTag(this);
        }
    }
}
