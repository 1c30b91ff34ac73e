/*
 * Shows a single talk post with its author photo, badges, attached photos, view count and replies,
 * and lets the user act on it through popup menus. The post arrives either serialized in the
 * launching intent or is fetched by index with TalkGetTask, and both paths end in showTalk, which
 * binds the details, reloads the replies and, once per screen instance, asks the server to count
 * the view. Delete, re-register, report and block callbacks set the isDeleted or isRewritten
 * flags, and the overridden finish hands the current talk plus those flags back to the caller as
 * RESULT_OK. Editing runs TalkWriteActivity for a result, and a successful edit triggers a fresh
 * load of the post.
 */
package com.privafen.app.talk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import app.talk.TalkReplyAdapter;

import app.talk2.Reply;
import app.talk2.Talk;
import app.talk2.TalkType;
import app.talk2.TalkTypeList;

import com.privafen.app.R;
import com.privafen.app.common.PhotoListActivity;
import com.google.android.flexbox.FlexboxLayout;

import app.talk3.ReplyDeleteTask;
import app.talk3.ReplyListTask;
import app.talk3.ReplyReportTask;
import app.talk3.ReplyWriteTask;
import app.talk3.ReportTask;
import app.talk3.RewriteTask;
import app.talk3.ViewCountUpdateTask;
import app.talk3.TalkDeleteTask;
import app.talk3.TalkGetTask;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.dialog2.TalkDialogs;
import app.dialog2.ReportDialog;

import app.model.User;
import app.model.CurrentUser;

import app.config.AppConfig;

import org.apache.commons.lang3.StringUtils;

import app.resume.ResumeInfo;

import app.util.AppUtils;
import app.util.ImageUtils;

import app.dialogs.SupportDialogs;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import app.chat2.BlockListManager;

import app.task.TaskCallback;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class TalkViewActivity extends Activity {
    /**
     * The activity itself, kept in a field so the many anonymous listeners and task callbacks
     * below can pass a Context without reaching for the outer this.
     */
    private final Context context = this;
    /**
     * Request code for the edit screen; onActivityResult reloads the post only when this code
     * comes back together with RESULT_OK.
     */
    private final int writeRequestCode = 1;

    /**
     * The post being shown; stays null until the intent or TalkGetTask supplies it, and is
     * replaced on each successful reload.
     */
    private Talk talk;
    /**
     * Reported to the caller by finish; set after a successful delete, after a report whose author
     * block succeeds, and after the block dialog reports back, so the caller can drop the post
     * from its list.
     */
    private boolean isDeleted = false;
    private boolean isRewritten = false;
    /**
     * Guards the view-count update so it runs once per screen instance even though showTalk runs
     * again after every reload following an edit.
     */
    private boolean isViewCountLoaded = false;

    private final CurrentUser loginUser = CurrentUser.getInstance();
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by the profile thumbnail and post photos: images are downsampled by powers of two and
     * kept only in the memory cache, never on disk, and views are not cleared before a load.
     */
    private final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(false)
            .delayBeforeLoading(0)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .build();

    private TextView titleView;
    private ImageButton menuButton;
    private FrameLayout profilePhotoLayout;
    private ImageView profilePhotoView;
    private TextView profilePhotoConfirmView;
    private FlexboxLayout badgeLayout;
    private TextView infoView;
    private TextView viewCountView;
    private Button messageButton;
    private LinearLayout photoContainer;
    private TextView contentView;
    private ListView replyListView;
    private LinearLayout replyButtonLayout;

    private TalkReplyAdapter replyAdapter;

    /**
     * On failure talk keeps its old value, so a failed first load leaves it null and showTalk
     * shows an error and closes, while a failed reload after an edit simply redraws the old post.
     */
    private void loadTalk(int idx) {
        new TalkGetTask(context, idx, new TaskCallback<TalkGetTask>() {
            @Override
            public void onTaskFinished(TalkGetTask task) {
                if(task.isSuccess()) {
                    talk = task.getTalk();
                }

                showTalk();
            }
        }).execute();
    }

    private void initViews() {
        titleView = findViewById(R.id.title_tv);
        menuButton = findViewById(R.id.menu_ib);
        profilePhotoLayout = findViewById(R.id.profile_photo_fl);
        profilePhotoView = findViewById(R.id.profile_photo_iv);
        profilePhotoConfirmView = findViewById(R.id.profile_photo_confirm_tv);
        badgeLayout = findViewById(R.id.badge_fl);
        infoView = findViewById(R.id.info_tv);
        viewCountView = findViewById(R.id.view_cnt_tv);
        messageButton = findViewById(R.id.message_btn);
        photoContainer = findViewById(R.id.photo_container_ll);
        contentView = findViewById(R.id.content_tv);
        replyListView = findViewById(R.id.talk_reply_lv);
        replyButtonLayout = findViewById(R.id.reply_btn_ll);

        // Tapping the title closes the screen through the overridden finish, so the caller still
        // receives the talk and flags.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTalkMenu(v);
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reachable for other users' posts, since bindTalkDetails hides this button
                // when the author is the logged-in user.
                SupportDialogs.checkAndShowMessageDialog(context, talk.user, "user");
            }
        });

        // The adapter must exist before the intent is read below, because showTalk calls
        // reloadReplies, which hands the adapter's list to the reply task.
        replyAdapter = new TalkReplyAdapter(context, replyMenuClickListener, null);
        replyListView.setAdapter(replyAdapter);

        replyButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeReply(null, false);
            }
        });

        // A serialized "talk" extra wins over "idx"; if neither is present nothing is loaded and
        // the screen stays empty, and -1 is the index used when "idx" cannot be read as an int.
        Intent intent = getIntent();
        if(intent.hasExtra("talk")) {
            talk = (Talk) intent.getSerializableExtra("talk");
            showTalk();
        }
        else if(intent.hasExtra("idx")) {
            int idx = intent.getIntExtra("idx", -1);
            loadTalk(idx);
        }
    }

    private void loadImages() {
        // The image loader must be initialized before displayImage or loadImage is called, so this
        // is checked every time images are bound.
        if(!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }

        loadProfilePhoto();
        loadPhotos();
    }

    @Override
    public void finish() {
        // Every close, whether from the title tap, an action callback or the system back path that
        // calls finish, returns RESULT_OK with the talk, which may be null if loading failed, and
        // both flags.
        Intent intent = new Intent();
        intent.putExtra("talk", talk);
        intent.putExtra("isDelete", isDeleted);
        intent.putExtra("isRewrite", isRewritten);
        setResult(RESULT_OK, intent);

        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Uses the index of the talk already on screen so the edited version is fetched from the
        // server rather than trusting local data.
        if(requestCode == writeRequestCode && resultCode == RESULT_OK) {
            loadTalk(talk.idx);
        }
    }

    private void showTalk() {
        // Reached when the intent carried no usable talk or TalkGetTask failed on the first load;
        // the screen closes with an error toast.
        if(talk == null) {
            Toast.makeText(context, "정보를 불러오는 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // An index of -1 marks a post that is deleted or no longer exists, so the screen shows a
        // notice and closes instead of binding empty data.
        if(talk.idx == -1) {
            Toast.makeText(context, "삭제되거나 존재하지 않는 게시물입니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Details, view count and replies are redrawn on every call, so a reload after an edit
        // refreshes the whole screen.
        bindTalkDetails();
        showViewCount();
        reloadReplies();

        if(!isViewCountLoaded) {
            // The server returns the updated count, which replaces talk.viewCnt and is shown
            // again; on failure the flag stays false and the next showTalk tries again.
            new ViewCountUpdateTask(context, talk.idx, new TaskCallback<ViewCountUpdateTask>() {
                @Override
                public void onTaskFinished(ViewCountUpdateTask task) {
                    if (task.isSuccess()) {
                        isViewCountLoaded = true;
                        talk.viewCnt = task.getViewCnt();
                        showViewCount();
                    }
                }
            }).execute();
        }
    }

    private void openWriteScreen() {
        Intent intent = new Intent(context, TalkWriteActivity.class);
        intent.putExtra("talk", talk);
        startActivityForResult(intent, writeRequestCode);
    }

    private void showTalkMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);

        getMenuInflater().inflate(R.menu.menu_talk_view, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(talkMenuClickListener);
        popupMenu.show();

        // The author sees modify, delete and re-register, and everyone else sees report and block
        // instead; the choice compares the post author's id with the logged-in user's id.
        if(talk.user.userid.equals(loginUser.userid)) {
            popupMenu.getMenu().findItem(R.id.menu_modify).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menu_rewrite).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menu_report).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_block).setVisible(false);
        }
        else {
            popupMenu.getMenu().findItem(R.id.menu_modify).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_rewrite).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_report).setVisible(true);
            popupMenu.getMenu().findItem(R.id.menu_block).setVisible(true);
        }
    }

    private void confirmReplyDelete(Reply reply) {
        // The dialog owns confirmation and the delete task; this callback only refreshes the reply
        // list when the delete succeeded.
        TalkDialogs.showTalkReplyDeleteDialog(context, reply, new TaskCallback<ReplyDeleteTask>() {
            @Override
            public void onTaskFinished(ReplyDeleteTask task) {
                if(task.isSuccess()) {
                    reloadReplies();
                }
            }
        });
    }

    private void reportReply(Reply reply) {
        ReportDialog.showReplyReportDialog(context, reply, new TaskCallback<ReplyReportTask>() {
            @Override
            public void onTaskFinished(ReplyReportTask task) {
                if (task.isSuccess()) {
                    Toast.makeText(context, "신고 접수가 완료되었습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void writeReply(Reply reply, boolean isModify) {
        // With reply null and isModify false this writes a new top-level reply; the reply menu
        // passes the tapped reply, with isModify true for editing it.
        TalkDialogs.showTalkReplyWriteDialog(context, talk, reply, isModify, new TaskCallback<ReplyWriteTask>() {
            @Override
            public void onTaskFinished(ReplyWriteTask task) {
                // Result code 1 means the reply was saved and the list is reloaded, 2 opens the
                // charge dialog, and any other code is ignored.
                if (task.getResultCode() == 1) {
                    reloadReplies();
                } else if (task.getResultCode() == 2) {
                    TalkDialogs.showChargeDialog(context);
                }
            }
        });
    }

    private void reportTalk() {
        ReportDialog.showReportDialog(context, talk, new TaskCallback<ReportTask>() {
            @Override
            public void onTaskFinished(ReportTask task) {
                if (task.isSuccess()) {
                    Toast.makeText(context, "신고 접수가 완료되었습니다.", Toast.LENGTH_SHORT).show();
                    // After a successful report the author is added to the local block list and
                    // isDeleted is set so the caller hides the post; if the insert throws, the
                    // exception is swallowed and the flag stays false.
                    try {
                        BlockListManager.getInstance(context).insert(talk.user.userid, "block");
                        isDeleted = true;
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    private void reregisterTalk() {
        new AlertDialog.Builder(context).setTitle("재등록").setMessage("토크를 재등록하시겠습니까?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int arg1) {
                        // The re-register request sends the device position currently held in
                        // AppConfig along with the post index.
                        new RewriteTask(context, talk.idx, AppConfig.latitude, AppConfig.longitude, new TaskCallback<RewriteTask>() {
                            @Override
                            public void onTaskFinished(RewriteTask task) {
                                if(task.isSuccess()) {
                                    // The flag is set before finish so the result handed back to
                                    // the caller tells it the post was re-registered.
                                    isRewritten = true;

                                    Toast.makeText(context, "토크를 재등록하였습니다.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        }).execute();
                    }
                }).setNegativeButton(android.R.string.cancel, null).create()
                .show();
    }

    private void bindTalkDetails() {
        // Images go first so their loads start while the text and badges are bound.
        loadImages();

        messageButton.setVisibility(talk.user.userid.equals(loginUser.userid) ? View.GONE : View.VISIBLE);

        // Badges are cleared first because this method runs again on every reload, and new ones
        // would otherwise stack up.
        badgeLayout.removeAllViews();

        // The notice badge takes precedence: a post with both noticeYN and recomYN equal to "Y"
        // shows only the notice badge.
        if(!StringUtils.isEmpty(talk.noticeYN) && talk.noticeYN.equals("Y")) {
            badgeLayout.addView(createBadgeView("공지사항"));
        }
        else if(!StringUtils.isEmpty(talk.recomYN) && talk.recomYN.equals("Y")) {
            badgeLayout.addView(createBadgeView("추천"));
        }

        TalkTypeList allTalkType = AppConfig.talkTypeArrayList;
        
        if(allTalkType != null && talk.talkType != null) {
            TalkType selectedTalkType = allTalkType.getTalkTypeById(talk.talkType);
    
            if(selectedTalkType != null) {
                // The talk type with id "default" gets no badge, and a type is only badged when it
                // is found in the configured list and has a name.
                if(selectedTalkType.name != null && !selectedTalkType.id.equals("default")) {
                    badgeLayout.addView(createBadgeView(selectedTalkType.name));
                }
            }
        }

        // An area or category with idx -1 counts as unset and adds no badge.
        if(talk.area != null && talk.area.idx != -1) {
        	badgeLayout.addView(createBadgeView(talk.area.getSimpleListSummary()));
        }

        if(talk.category != null && talk.category.idx != -1){
            badgeLayout.addView(createBadgeView(talk.category.getListSummary()));
        }

        infoView.setText(talk.getInfo());
        // Tapping the author info line opens that user's profile screen.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User.openUserActivity((Activity) context, talk.user);
            }
        });
        contentView.setText(talk.content);
    }

    private void updatePhotoContainerVisibility() {
        // Hides the container whenever it holds no photo views, so a post without photos leaves no
        // empty gap.
        photoContainer.setVisibility((photoContainer.getChildCount() == 0) ? View.GONE : View.VISIBLE);
    }

    private void loadPhotos() {
        photoContainer.removeAllViews();

        // Photos are shown only when the post has photos and they are confirmed; the photo field
        // is a '|'-separated list, so "a.jpg|b.jpg" yields two image views loaded from
        // TALK_IMG_URL plus each name, at positions 0 and 1.
        if(talk.photoYN.equals("Y") && talk.photoConfirmYN.equals("Y")) {
            String[] photoArray = talk.photo.split("\\|");
            for(int i = 0; i < photoArray.length; i++) {
                final String photoUrl = photoArray[i];

                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                photoContainer.addView(imageView);

                // A final copy of the loop index is needed for the click listener, which opens the
                // photo viewer at that position with the whole talk as its list.
                final int position = i;
                imageLoader.displayImage(AppConfig.TALK_IMG_URL + photoUrl, imageView, displayOptions, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        // The click handler is attached only after a successful load, so a photo
                        // that failed to load cannot be tapped.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, PhotoListActivity.class);
                                intent.putExtra("photoList", talk);
                                intent.putExtra("showing", position);
                                startActivity(intent);
                            }
                        });

                        updatePhotoContainerVisibility();
                    }
                });
            }
        }

        // Views are added synchronously above, so this runs immediately and shows the container as
        // soon as at least one photo name exists, before any image finishes loading.
        updatePhotoContainerVisibility();
    }

    private void loadProfilePhoto() {
        // Three states: no profile photo hides the whole photo area, an unconfirmed photo shows
        // the pending-confirmation label, and a confirmed photo loads the thumbnail.
        if(talk.user.photoYN.equals("Y")) {
            profilePhotoLayout.setVisibility(View.VISIBLE);

            if(talk.user.photoConfirmYN.equals("Y")) {
                profilePhotoConfirmView.setVisibility(View.GONE);
                // The old click handler is cleared so the photo cannot be tapped until the new
                // thumbnail has loaded, which matters when the post is reloaded.
                profilePhotoView.setOnClickListener(null);

                // loadImage is not bound to a view, so the bitmap is set on profilePhotoView by
                // hand in the callback, either as loaded or after HideImageTask processes it.
                imageLoader.loadImage(talk.user.getProfilePhotoUrl() + "&type=thumbNail", displayOptions, new SimpleImageLoadingListener(){
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        // A hidden resume photo is processed before an applicant gets to see it
                        if(talk.user.userInfo instanceof ResumeInfo
                                && ((ResumeInfo) talk.user.userInfo).photoHideYN.equals("Y")
                                && loginUser.type.equals("applicant")) {
                            (new ImageUtils.HideImageTask(loadedImage, new TaskCallback<ImageUtils.HideImageTask>() {
                                @Override
                                public void onTaskFinished(ImageUtils.HideImageTask task) {
                                    profilePhotoView.setImageBitmap(task.getBitmap());
                                }
                            })).execute();
                        }
                        else {
                            profilePhotoView.setImageBitmap(loadedImage);
                        }

                        // Opens the author profile with the extra argument 2, only once a
                        // thumbnail has loaded.
                        profilePhotoView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                User.openUserActivity((Activity) context, talk.user, 2);
                            }
                        });
                    }
                });
            }
            else {
                profilePhotoConfirmView.setVisibility(View.VISIBLE);
            }
        }
        else {
            profilePhotoLayout.setVisibility(View.GONE);
        }
    }

    private void reloadReplies() {
        // The adapter's own list is handed to the task, so the task fills the list the adapter
        // already displays and the adapter only needs to be notified afterwards.
        new ReplyListTask(context, talk.idx, replyAdapter.getTalkReplyArrayList(), new TaskCallback<ReplyListTask>() {
            @Override
            public void onTaskFinished(ReplyListTask task) {
                if(task.isSuccess()) {
                    replyAdapter.notifyDataSetChanged();

                    // The list view's height is set from its children, then the adapter is
                    // notified again so rows are laid out at that height.
                    replyAdapter.setListViewHeightBasedOnChildren(replyListView);
                    replyAdapter.notifyDataSetChanged();

                    // The post's reply count is updated from the number of items the task
                    // returned, and this count travels back to the caller in finish.
                    talk.replyCnt = task.getItemLength();
                }
            }
        }).execute();
    }

    private void showViewCount() {
        // A count of zero or less hides the label; a count such as 1234 is shown through
        // AppUtils.numberFormat inside the label text.
        if(talk.viewCnt > 0) {
            viewCountView.setVisibility(View.VISIBLE);
            viewCountView.setText(String.format("조회수: %s", AppUtils.numberFormat(talk.viewCnt)));
        }
        else {
            viewCountView.setVisibility(View.GONE);
        }
    }

    private void blockUser() {
        if (talk == null && talk.user != null) {
            return;
        }

        // Whatever result the block dialog passes back, the post is marked deleted and the screen
        // closes so the caller removes it.
        BlockListManager.showBlockDialog(context, talk.user.userid, new TaskCallback<BlockListManager.BlockResult>() {
            @Override
            public void onTaskFinished(BlockListManager.BlockResult blocklistResult) {
                isDeleted = true;
                finish();
            }
        });
    }

    private void deleteTalk() {
        // The delete task runs only after the user confirms; on success the post is marked deleted
        // and the screen closes, and on failure the screen stays open with no message.
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int arg1) {
                new TalkDeleteTask(context, talk.idx, new TaskCallback<TalkDeleteTask>() {
                    @Override
                    public void onTaskFinished(TalkDeleteTask task) {
                        if(task.isSuccess()) {
                            isDeleted = true;

                            Toast.makeText(context, "토크를 삭제하였습니다.", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }).execute();
            }
        };

        new AlertDialog.Builder(context).setTitle("삭제하기").setMessage("토크를 삭제하시겠습니까?")
                .setPositiveButton(android.R.string.ok, okClickListener).setNegativeButton(android.R.string.cancel, null).create()
                .show();
    }

    /**
     * Dispatches the post menu by item id; every branch only starts a dialog, screen or task, and
     * false is returned for each item.
     */
    PopupMenu.OnMenuItemClickListener talkMenuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if(item.getItemId() == R.id.menu_modify) {
                openWriteScreen();
            }
            else if(item.getItemId() == R.id.menu_delete) {
                deleteTalk();
            }
            else if(item.getItemId() == R.id.menu_rewrite) {
                reregisterTalk();
            }
            else if(item.getItemId() == R.id.menu_report) {
                reportTalk();
            }
            else if(item.getItemId() == R.id.menu_block) {
                blockUser();
            }

            return false;
        }
    };

    /**
     * Builds the popup for one reply: the author of the reply gets write, modify, delete and
     * profile; another user with a non-empty id gets write, profile and report; any other reply
     * gets write only, plus report when it has a user object.
     */
    private final TalkReplyAdapter.OnReplyMenuClickListener replyMenuClickListener = new TalkReplyAdapter.OnReplyMenuClickListener() {
        @Override
        public void onReplyMenuClick(View view, final Reply reply) {
            PopupMenu popupMenu = new PopupMenu(context, view);

            getMenuInflater().inflate(R.menu.menu_talk_reply, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if(item.getItemId() == R.id.menu_write) {
                        writeReply(reply, false);
                    }
                    else if(item.getItemId() == R.id.menu_modify) {
                        writeReply(reply, true);
                    }
                    else if(item.getItemId() == R.id.menu_delete) {
                        confirmReplyDelete(reply);
                    }
                    else if(item.getItemId() == R.id.menu_message) {
                        SupportDialogs.checkAndShowMessageDialog(context, reply.user, "user");
                    }
                    else if(item.getItemId() == R.id.menu_profile) {
                        User.openUserActivity((Activity) context, reply.user);
                    }
                    else if(item.getItemId() == R.id.menu_report) {
                        reportReply(reply);
                    }

                    return false;
                }
            });

            // A local current-user reference is read again here and used for the ownership check
            // below, which compares the reply's userid with it.
            User loginUser = CurrentUser.getInstance();
            if(reply != null && reply.userid.equals(loginUser.userid)){
                popupMenu.getMenu().findItem(R.id.menu_write).setVisible(true);
                popupMenu.getMenu().findItem(R.id.menu_modify).setVisible(true);
                popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(true);
                popupMenu.getMenu().findItem(R.id.menu_message).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_profile).setVisible(true);
                popupMenu.getMenu().findItem(R.id.menu_report).setVisible(false);
            }
            else if(reply != null && reply.user != null && !StringUtils.isEmpty(reply.user.userid)){
                popupMenu.getMenu().findItem(R.id.menu_write).setVisible(true);
                popupMenu.getMenu().findItem(R.id.menu_modify).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_message).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_profile).setVisible(true);
                popupMenu.getMenu().findItem(R.id.menu_report).setVisible(reply.user != null);
            }
            else{
                popupMenu.getMenu().findItem(R.id.menu_write).setVisible(true);
                popupMenu.getMenu().findItem(R.id.menu_modify).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_delete).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_message).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_profile).setVisible(false);
                popupMenu.getMenu().findItem(R.id.menu_report).setVisible(reply != null && reply.user != null);
            }

            // The menu is shown only after all item visibilities are set, so the user never sees
            // the full inflated menu.
            popupMenu.show();
        }
    };

    private View createBadgeView(String title) {
        // Builds one badge label: 13sp text, 4dp horizontal and 2dp vertical padding, and 4dp
        // right and bottom margins so badges keep a gap when the flexbox wraps them onto several
        // rows.
        TextView view = new TextView(context);
        view.setBackgroundResource(R.drawable.box_badge);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setPadding(AppUtils.dp(context, 4), AppUtils.dp(context, 2), AppUtils.dp(context, 4), AppUtils.dp(context, 2));
        view.setText(title);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = AppUtils.dp(context, 4);
        layoutParams.bottomMargin = AppUtils.dp(context, 4);

        view.setLayoutParams(layoutParams);

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews, because it looks up every view by id and then
        // may start loading the post at once.
        setContentView(R.layout.activity_talk_view);
        initViews();
    }
}
