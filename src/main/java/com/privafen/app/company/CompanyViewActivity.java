/*
 * Shows the detail screen for a user whose userInfo is a JobOffer: company fields, profile and
 * gallery photos, FAQs, a recommendation comment list and a bottom row of up to five action
 * buttons. onCreate sets the layout and calls initViews, which wires views and listeners and then
 * takes the user either from the Serializable "user" extra or by loading it from the "userid"
 * extra with UserLoadTask. Either path ends in bindUserInfo, which checks the data and then calls
 * bindCompanyDetails, updateActionButtons, updateRecommendCount and loadRecommendList. The shared
 * state is currentUser. Task callbacks change it (bookmark, interview flag, comment count,
 * visibility) and then redraw the affected views. The overridden finish hands currentUser back to
 * the caller as the "user" result extra.
 */
package com.privafen.app.company;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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

import com.privafen.app.R;
import com.privafen.app.common.PhotoActivity;
import com.privafen.app.common.PhotoListActivity;
import com.privafen.app.common.address.AddressViewActivity;
import com.privafen.app.profile.ProfileCompanyActivity;
import com.google.android.flexbox.FlexboxLayout;

import app.model.CurrentUser;
import app.model.User;

import app.task.BookmarkToggleTask;
import app.task.InterviewTask;
import app.task.ReportTask;
import app.task.ShareLoadTask;
import app.task.UserLoadTask;

import org.apache.commons.lang3.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.config.AppConfig;
import app.job.JobOffer;
import app.util.AppUtils;
import app.recommend.RecommendAdapter;
import app.recommend.task.DeleteRecommendTask;
import app.recommend.task.RecommendWriteTask;
import app.recommend.task.RecommendListTask;
import app.relation.RelationRecord;
import app.dialog.DialogHelper;
import app.dialogs.SupportDialogs;
import app.pelrovia.InterviewDialogs;
import app.report.ReportDialog;
import app.chat2.BlockListManager;
import app.category.model.Category;
import faq.Faq;
import app.task.TaskCallback;

public class CompanyViewActivity extends Activity {

    private final int defaultMode = 1;

    /**
     * Kept as a field so the many anonymous listeners and task callbacks can pass the activity as
     * a Context without writing CompanyViewActivity.this.
     */
    private final Context context = this;

    /**
     * Logged-in user singleton. Its userid is compared with currentUser to spot a self-view, which
     * gets the edit button and hides report/block. Its type "applicant" selects the applicant
     * button layout.
     */
    private final CurrentUser loginInfo = CurrentUser.getInstance();
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Shared by the profile thumbnail and the gallery images: downsampled by powers of two, cached
     * in memory only, not on disk, and the view is not cleared before a new image loads.
     */
    private final DisplayImageOptions displayOptions =
            new DisplayImageOptions.Builder()
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(false)
                    .delayBeforeLoading(0).cacheInMemory(true).cacheOnDisk(false).build();

    /**
     * Type codes read by setActionItemDetailed to pick an icon, label and click action for a slot.
     * Any other value makes that method return without touching the slot.
     */
    private final int actionReply = 0;
    private final int actionBookmark = 1;
    private final int actionShare = 2;
    private final int actionMessage = 3;
    private final int actionEdit = 4;
    private final int actionInterview = 5;

    /**
     * The user being viewed. It is null until the intent extra or UserLoadTask supplies it. Past
     * bindUserInfo, its userInfo is known to be a JobOffer.
     */
    private User currentUser;
    private TextView titleTv;
    private TextView updateDateTv;
    private ImageButton menuBtn;

    private FrameLayout profilePhotoLayout;
    private ImageView profilePhotoView;
    private TextView profilePhotoConfirmTv;
    private TextView nameTv;

    private TextView recommendCntTv;
    private TextView distanceTv;
    private TextView addressPrimaryTv;

    private LinearLayout contentContainer;
    private TextView contentTitleTv;
    private TextView contentTv;
    private LinearLayout photoContainer;
    private View contentDivider;

    private TextView areaTv;
    private FlexboxLayout categoryContainer;
    private TextView payInfoTv;

    private TextView companyNameTv;
    private TextView businessNumberTv;
    private TextView presidentTv;
    private TextView mobileTv;
    private Button mobileCallBtn;
    private TextView addressTv;
    private Button addressViewBtn;

    private View faqDivider;
    private LinearLayout faqLayout;
    private LinearLayout faqContainer;

    private TextView noticeTv;
    private Button reportBtn;

    private RecommendAdapter recommendAdapter;
    private ListView recommendListView;

    /**
     * Five bottom action slots, each a layout, icon and label triple that is always passed
     * together to setActionItem or setActionItemDetailed.
     */
    private LinearLayout action1Layout;
    private ImageView action1Icon;
    private TextView action1Text;
    private LinearLayout action2Layout;
    private ImageView action2Icon;
    private TextView action2Text;
    private LinearLayout action3Layout;
    private ImageView action3Icon;
    private TextView action3Text;
    private LinearLayout action4Layout;
    private ImageView action4Icon;
    private TextView action4Text;
    private LinearLayout action5Layout;
    private ImageView action5Icon;
    private TextView action5Text;

    /**
     * Must run after setContentView, because every findViewById here resolves against the company
     * view layout.
     */
    private void initViews() {
        titleTv = findViewById(R.id.title_tv);
        updateDateTv = findViewById(R.id.update_date_tv);
        menuBtn = findViewById(R.id.menu_ib);

        profilePhotoLayout = findViewById(R.id.profile_photo_fl);
        profilePhotoView = findViewById(R.id.profile_photo_iv);
        profilePhotoConfirmTv = findViewById(R.id.profile_photo_confirm_tv);
        nameTv = findViewById(R.id.t_name_tv);

        recommendCntTv = findViewById(R.id.recommend_cnt_tv);
        distanceTv = findViewById(R.id.distance_tv);
        addressPrimaryTv = findViewById(R.id.address_primary_tv);

        contentContainer = findViewById(R.id.content_container_ll);
        contentTitleTv = findViewById(R.id.t_title_tv);
        contentTv = findViewById(R.id.content_tv);
        photoContainer = findViewById(R.id.photo_container_ll);
        contentDivider = findViewById(R.id.content_divider_view);

        areaTv = findViewById(R.id.area_tv);
        categoryContainer = findViewById(R.id.category_container_fl);
        payInfoTv = findViewById(R.id.pay_info_tv);

        companyNameTv = findViewById(R.id.name_tv);
        businessNumberTv = findViewById(R.id.business_number_tv);
        presidentTv = findViewById(R.id.president_tv);
        mobileTv = findViewById(R.id.mobile_tv);
        mobileCallBtn = findViewById(R.id.mobile_call_btn);
        addressTv = findViewById(R.id.address_tv);
        addressViewBtn = findViewById(R.id.address_view_btn);

        faqDivider = findViewById(R.id.faq_divider_view);
        faqLayout = findViewById(R.id.faq_ll);
        faqContainer = findViewById(R.id.faq_container_ll);

        noticeTv = findViewById(R.id.notice_tv);
        reportBtn = findViewById(R.id.report_btn);

        recommendListView = findViewById(R.id.recommend_lv);

        action1Layout = findViewById(R.id.action_1_ll);
        action1Icon = findViewById(R.id.action_1_iv);
        action1Text = findViewById(R.id.action_1_tv);
        action2Layout = findViewById(R.id.action_2_ll);
        action2Icon = findViewById(R.id.action_2_iv);
        action2Text = findViewById(R.id.action_2_tv);
        action3Layout = findViewById(R.id.action_3_ll);
        action3Icon = findViewById(R.id.action_3_iv);
        action3Text = findViewById(R.id.action_3_tv);
        action4Layout = findViewById(R.id.action_4_ll);
        action4Icon = findViewById(R.id.action_4_iv);
        action4Text = findViewById(R.id.action_4_tv);
        action5Layout = findViewById(R.id.action_5_ll);
        action5Icon = findViewById(R.id.action_5_iv);
        action5Text = findViewById(R.id.action_5_tv);

        // The adapter starts with null data and gets the same menuItemListener as the popup menu,
        // so row menus reach the modify and delete branches. That field is an instance
        // initializer, so it is already set when this line runs.
        recommendAdapter = new RecommendAdapter(context, null, menuItemListener);
        recommendListView.setAdapter(recommendAdapter);

        // Tapping the title closes the screen through the overridden finish, so the caller still
        // receives the current user as the result.
        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v);
            }
        });
        mobileCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callMobile();
            }
        });
        addressViewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddressView();
            }
        });
        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });
        // With a "user" extra the screen binds at once. With only "userid" it binds when the load
        // task returns. With neither, nothing is bound and the views keep their layout defaults.
        Intent intent = getIntent();
        if (intent.hasExtra("user")) {
            this.currentUser = (User) intent.getSerializableExtra("user");
            bindUserInfo();
        } else if (intent.hasExtra("userid")) {
            loadUser(intent.getStringExtra("userid"));
        }
    }

    /**
     * Initializes the universal image loader on first use, before any displayImage call below
     * depends on it.
     */
    private void loadImages() {
        if (!imageLoader.isInited()) {
            AppUtils.initAUIL(context);
        }
        bindProfilePhoto();
        bindPhotos();
    }

    /**
     * On a failed load currentUser keeps its old value, which is null on a first load.
     * bindUserInfo then reports the error and closes the screen.
     */
    private void loadUser(String userid) {
        new UserLoadTask(context, userid, new TaskCallback<UserLoadTask>() {
            @Override
            public void onTaskFinished(UserLoadTask task) {
                if (task.isSuccess()) {
                    currentUser = task.getUser();
                }
                bindUserInfo();
            }
        }).execute();
    }

    /**
     * Any missing user, missing userInfo, or userInfo that is not a JobOffer shows an error toast
     * and finishes. The JobOffer cast in bindCompanyDetails relies on this check having passed.
     */
    private void bindUserInfo() {
        if (currentUser == null || currentUser.userInfo == null
                || !(currentUser.userInfo instanceof JobOffer)) {
            Toast.makeText(context, "\uCC44\uC6A9 \uC815\uBCF4\uB97C \uBD88\uB7EC\uC624\uB294 \uC911 \uC624\uB958\uAC00 \uBC1C\uC0DD\uD558\uC600\uC2B5\uB2C8\uB2E4.", Toast.LENGTH_SHORT)
                    .show();
            finish();
        } else {
            // Details come first because they read the same userInfo. The comment count is shown
            // from the stored recommendCnt first and then replaced by the live count when
            // loadRecommendList returns.
            bindCompanyDetails();
            updateActionButtons();
            updateRecommendCount();
            loadRecommendList();
        }
    }

    // ============================================================
    // Interview
    // ============================================================

    private void showPelroVia() {
        // The confirmation dialog comes from SupportDialogs. On a positive click, InterviewTask is
        // sent the negation of the current isInterview flag, so the same button applies or
        // withdraws.
        SupportDialogs.checkAndShowPelroVia(context, currentUser,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new InterviewTask(context, currentUser.userid,
                                !currentUser.userInfo.isInterview, new TaskCallback<InterviewTask>() {
                            @Override
                            public void onTaskFinished(InterviewTask task) {
                                if (task.isSuccess()) {
                                    // The local flag flips only after the server reports success.
                                    // Applying also bookmarks the company and shows the finish
                                    // dialog, while withdrawing shows a toast built from the
                                    // company name. Either way the buttons are redrawn so the
                                    // interview label matches the new flag.
                                    currentUser.userInfo.isInterview = !currentUser.userInfo.isInterview;
                                    if (currentUser.userInfo.isInterview) {
                                        setBookmark(true);
                                        InterviewDialogs.showInterviewFinishDialog(context, currentUser);
                                    } else {
                                        Toast.makeText(context, currentUser.userInfo.name + "\uC5D0 \uC9C0\uC6D0 \uCDE8\uC18C\uD558\uC600\uC2B5\uB2C8\uB2E4.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                    updateActionButtons();
                                }
                            }
                        }).execute();
                    }
                });
    }

    // ============================================================
    // Recommendation Comments
    // ============================================================

    private void showCommentDeleted() {
        // After the toast, the comment list is reloaded so the removed comment disappears and the
        // count is refreshed from the new list.
        Toast.makeText(context, "\uB313\uAE00\uC744 \uC0AD\uC81C\uD558\uC600\uC2B5\uB2C8\uB2E4.", Toast.LENGTH_SHORT).show();
        loadRecommendList();
    }

    /**
     * Same reload as after a delete, so the new comment and the updated count show right away.
     */
    private void showCommentWritten() {
        Toast.makeText(context, "\uB313\uAE00\uC774 \uC791\uC131\uB418\uC5C8\uC2B5\uB2C8\uB2E4.", Toast.LENGTH_SHORT).show();
        loadRecommendList();
    }

    // ============================================================
    // Menu
    // ============================================================

    private void showMoreMenu(View v) {
        // The menu is inflated and shown, and only then are the report and block items shown or
        // hidden. Both are hidden only when both user ids are non-null and equal. If either side
        // or either id is null, both items stay visible.
        PopupMenu menu = new PopupMenu(context, v);
        getMenuInflater().inflate(R.menu.menu_view, menu.getMenu());
        menu.setOnMenuItemClickListener(menuItemListener);
        menu.show();

        MenuItem reportItem;
        MenuItem blockItem;
        if (currentUser != null && loginInfo != null && currentUser.userid != null && loginInfo.userid != null
                && currentUser.userid.equals(loginInfo.userid)) {
            reportItem = menu.getMenu().findItem(R.id.menu_report);
            reportItem.setVisible(false);
            blockItem = menu.getMenu().findItem(R.id.menu_block);
            blockItem.setVisible(false);
        } else {
            reportItem = menu.getMenu().findItem(R.id.menu_report);
            reportItem.setVisible(true);
            blockItem = menu.getMenu().findItem(R.id.menu_block);
            blockItem.setVisible(true);
        }
    }

    /**
     * Serves both the more menu and the recommendation rows. Modify and delete act on the adapter
     * row at getLastPosition. A write result code of 0 counts as success and 1 opens the charge
     * dialog. It returns false for every item.
     */
    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.menu_report) {
                showReportDialog();
            } else if (item.getItemId() == R.id.menu_block) {
                blockUser();
            } else if (item.getItemId() == R.id.menu_recommend_modify) {
                // Passing the existing RelationRecord lets the write dialog edit that comment. The
                // reply button passes null here instead to write a new one.
                RelationRecord data = (RelationRecord) recommendAdapter.getItem(recommendAdapter.getLastPosition());
                SupportDialogs.checkAndShowRecommendWriteDialog(context, currentUser, data, new TaskCallback<RecommendWriteTask>() {
                    @Override
                    public void onTaskFinished(RecommendWriteTask task) {
                        if (task.getResultCode() == 0) {
                            showCommentWritten();
                        } else if (task.getResultCode() == 1) {
                            DialogHelper.showChargeDialog(context);
                        }
                    }
                });
            } else if (item.getItemId() == R.id.menu_recommend_delete) {
                RelationRecord data = (RelationRecord) recommendAdapter.getItem(recommendAdapter.getLastPosition());
                // The delete dialog receives only the record's idx. The list reloads only when the
                // delete task reports success.
                DialogHelper.showRecommendDeleteDialog(context, data.idx, new TaskCallback<DeleteRecommendTask>() {
                    @Override
                    public void onTaskFinished(DeleteRecommendTask task) {
                        if (task.isSuccess()) {
                            showCommentDeleted();
                        }
                    }
                });
            }

            return false;
        }
    };

    // ============================================================
    // Report
    // ============================================================

    private void showReportDialog() {
        // When the report succeeds, a toast is shown, then the user id is stored in the
        // BlockListManager list with "block" and the user is marked not visible. An exception in
        // those two steps is caught with no further action, and the toast has already been shown.
        ReportDialog.showReportDialog(context, currentUser, new TaskCallback<ReportTask>() {
            @Override
            public void onTaskFinished(ReportTask task) {
                if (task.isSuccess()) {
                    Toast.makeText(context, "\uC2E0\uACE0 \uC811\uC218\uAC00 \uC644\uB8CC\uB418\uC5C8\uC2B5\uB2C8\uB2E4.", Toast.LENGTH_SHORT)
                            .show();
                    try {
                        BlockListManager.getInstance(context).insert(currentUser.userid, "block");
                        currentUser.userInfo.visibleYN = "N";
                    } catch (Exception e) {}
                }
            }
        });
   }

    // ============================================================
    // Action Items
    // ============================================================

    private void setActionItem(int type, LinearLayout layout, ImageView imageView, TextView textView) {
        // Long-label form of setActionItemDetailed. It is used for slots 4 and 5, which always
        // show full labels.
        setActionItemDetailed(type, layout, imageView, textView, false);
    }

    /**
     * Sets the slot's icon visibility and image, picks the short or long label through shortText,
     * and installs one click listener per type. Values read from currentUser are captured at call
     * time, so the slot must be set again after that state changes.
     */
    private void setActionItemDetailed(int type, LinearLayout layout, ImageView imageView,
                                       TextView textView, boolean shortText) {
        View.OnClickListener listener = null;

        if (type == actionReply) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_reply);
            textView.setText(shortText ? "\uB313\uAE00" : "\uB313\uAE00\uC4F0\uAE30");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null record opens the dialog in new-comment mode. The result codes are
                    // handled exactly as in the menu's modify branch.
                    SupportDialogs.checkAndShowRecommendWriteDialog(context, currentUser, null, new TaskCallback<RecommendWriteTask>() {
                        @Override
                        public void onTaskFinished(RecommendWriteTask task) {
                            if (task.getResultCode() == 0) {
                                showCommentWritten();
                            } else if (task.getResultCode() == 1) {
                                DialogHelper.showChargeDialog(context);
                            }
                        }
                    });
                }
            };
        } else if (type == actionBookmark) {
            imageView.setVisibility(View.VISIBLE);
            // The icon and label follow currentUser.isBookmark. setBookmark calls
            // updateActionButtons after a successful change, so the slot is redrawn with the new
            // state.
            if (currentUser.isBookmark) {
                imageView.setImageResource(R.drawable.ic_bookmark_on);
                textView.setText(shortText ? "\uCC1C" : "\uCC1C\uD574\uC81C");
            } else {
                imageView.setImageResource(R.drawable.ic_bookmark);
                textView.setText(shortText ? "\uCC1C" : "\uCC1C\uD558\uAE30");
            }
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBookmark();
                }
            };
        } else if (type == actionShare) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_share);
            textView.setText(shortText ? "\uACF5\uC720" : "\uACF5\uC720\uD558\uAE30");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareCompany();
                }
            };
        } else if (type == actionMessage) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_message);
            textView.setText(shortText ? "\uCABD\uC9C0" : "\uCABD\uC9C0\uC4F0\uAE30");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SupportDialogs.checkAndShowMessageDialog(context, currentUser, "user");
                }
            };
        } else if (type == actionEdit) {
            // The edit slot has no icon. It starts ProfileCompanyActivity with request code 1,
            // which onActivityResult matches to rebind the details.
            imageView.setVisibility(View.GONE);
            textView.setText(shortText ? "\uC218\uC815" : "\uC815\uBCF4\uC218\uC815");
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProfileCompanyActivity.class);
                    startActivityForResult(intent, 1);
                }
            };
        } else if (type == actionInterview) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.ic_interview);
            // The label follows the interview flag: the withdraw text when already applied, the
            // apply text otherwise, each in short or long form.
            textView.setText(currentUser.userInfo.isInterview
                    ? (shortText ? "\uCDE8\uC18C" : "\uC9C0\uC6D0\uCDE8\uC18C")
                    : (shortText ? "\uC9C0\uC6D0" : "\uC9C0\uC6D0\uD558\uAE30"));
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPelroVia();
                }
            };
        } else {
            return;
        }

        layout.setOnClickListener(listener);
    }

    // ============================================================
    // Share
    // ============================================================

    private void shareCompany() {
        // Does nothing when there is no user id to ask the server about.
        if (currentUser == null || currentUser.userid == null) {
            return;
        }

        // The share text comes from ShareLoadTask and is sent as plain text through a system
        // chooser with a null title. A failed load shows nothing.
        new ShareLoadTask(context, currentUser.userid, new TaskCallback<ShareLoadTask>() {
            @Override
            public void onTaskFinished(ShareLoadTask task) {
                if (task.isSuccess()) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, task.getShare());
                    share.setType("text/plain");
                    startActivity(Intent.createChooser(share, null));
                }
            }
        }).execute();
    }

    // ============================================================
    // Bind Company Details
    // ============================================================

    private void bindCompanyDetails() {
        // Reached from bindUserInfo after the JobOffer check, and again from onActivityResult
        // after an edit, so every container it fills is cleared or overwritten first.
        JobOffer companyInfo = (JobOffer) currentUser.userInfo;

        loadImages();

        // The relative time comes from loginDate only when AppConfig.USER_LIST_ORDER is exactly
        // "loginDate". Any other or empty setting uses updateDate.
        if (!StringUtils.isEmpty(AppConfig.USER_LIST_ORDER) && AppConfig.USER_LIST_ORDER.equals("loginDate")) {
            updateDateTv.setText(AppUtils.getDiffTime(AppUtils.getDateFromDateTime(companyInfo.loginDate)));
        } else {
            updateDateTv.setText(AppUtils.getDiffTime(AppUtils.getDateFromDateTime(companyInfo.updateDate)));
        }

        nameTv.setText(companyInfo.name);
        // AppUtils.distance measures to the company's coordinates, and the result is shown with
        // "km" appended.
        distanceTv.setText(AppUtils.distance(companyInfo.latitude, companyInfo.longitude) + "km");
        // Summary address fallback: the shortened primary address if there is one, else the
        // summary of the first area, else the line is hidden.
        if (!StringUtils.isEmpty(companyInfo.addressPrimary)) {
            addressPrimaryTv.setVisibility(View.VISIBLE);
            addressPrimaryTv.setText(companyInfo.getShortAddressPrimary());
        } else if (companyInfo.areas.size() > 0) {
            addressPrimaryTv.setVisibility(View.VISIBLE);
            addressPrimaryTv.setText(companyInfo.areas.get(0).getSummary());
        } else {
            addressPrimaryTv.setVisibility(View.GONE);
        }

        // An empty title falls back to the content text. Newlines in a title become spaces, so
        // "Hiring\nnow" shows as "Hiring now".
        contentTitleTv.setText(StringUtils.isEmpty(companyInfo.title) ? companyInfo.content
                : companyInfo.title.replace("\n", " "));
        contentTv.setText(companyInfo.content);
        // Run before bindPhotos has finished, so it is called again as each photo finishes
        // loading.
        updateTextVisibility();

        // The parent view is hidden rather than the text view alone, so the whole row goes away
        // when there are no areas.
        if (companyInfo.areas.size() == 0) {
            ((View) areaTv.getParent()).setVisibility(View.GONE);
        } else {
            ((View) areaTv.getParent()).setVisibility(View.VISIBLE);
            areaTv.setText(companyInfo.areas.getSummary());
        }

        if (companyInfo.categories.size() == 0) {
            ((View) categoryContainer.getParent()).setVisibility(View.GONE);
        } else {
            ((View) categoryContainer.getParent()).setVisibility(View.VISIBLE);
            // The chips are cleared before adding so a rebind after an edit does not duplicate
            // them. The categories are sorted in place before display, and null entries are
            // skipped.
            categoryContainer.removeAllViews();
            companyInfo.categories.sort();
            for (Category category : companyInfo.categories) {
                if (category != null) {
                    View view = category.getView(context);
                    categoryContainer.addView(view);
                }
            }
        }

        // The pay row is hidden only when the pay type is empty or "default" and the desired pay
        // is blank after trimming. For example, "default" with "  " is hidden, while "default"
        // with "3000" is shown.
        if ((StringUtils.isEmpty(companyInfo.payType) || companyInfo.payType.equals("default"))
                && StringUtils.isEmpty(companyInfo.payDesire.trim())) {
            ((View) payInfoTv.getParent()).setVisibility(View.GONE);
        } else {
            ((View) payInfoTv.getParent()).setVisibility(View.VISIBLE);
            payInfoTv.setText(companyInfo.getPayInfo());
        }

        companyNameTv.setText(companyInfo.name);
        if (StringUtils.isEmpty(companyInfo.businessNumber)) {
            ((View) businessNumberTv.getParent()).setVisibility(View.GONE);
        } else {
            ((View) businessNumberTv.getParent()).setVisibility(View.VISIBLE);
            businessNumberTv.setText(companyInfo.businessNumber);
        }
        if (StringUtils.isEmpty(companyInfo.president)) {
            ((View) presidentTv.getParent()).setVisibility(View.GONE);
        } else {
            ((View) presidentTv.getParent()).setVisibility(View.VISIBLE);
            presidentTv.setText(companyInfo.president);
        }
        // Hidden when the number is empty or mobileHideYN is "Y". callMobile applies the same rule
        // before dialing.
        if (StringUtils.isEmpty(companyInfo.mobile) || companyInfo.mobileHideYN.equals("Y")) {
            ((View) mobileTv.getParent()).setVisibility(View.GONE);
        } else {
            ((View) mobileTv.getParent()).setVisibility(View.VISIBLE);
            mobileTv.setText(companyInfo.mobile);
        }
        // Shown when either address part is present. The two parts are joined with one space, so
        // "Main St" and "2F" become "Main St 2F".
        if (StringUtils.isEmpty(companyInfo.addressPrimary) && StringUtils.isEmpty(companyInfo.addressSecondary)) {
            ((View) addressTv.getParent()).setVisibility(View.GONE);
        } else {
            ((View) addressTv.getParent()).setVisibility(View.VISIBLE);
            addressTv.setText(companyInfo.addressPrimary + " " + companyInfo.addressSecondary);
        }

        // The FAQ block and its divider appear only when visibleSize() is above zero. bindFaqs
        // then renders entries by its own rule of non-empty content.
        if (currentUser.userInfo.faqs == null || currentUser.userInfo.faqs.visibleSize() == 0) {
            faqDivider.setVisibility(View.GONE);
            faqLayout.setVisibility(View.GONE);
        } else {
            faqDivider.setVisibility(View.VISIBLE);
            faqLayout.setVisibility(View.VISIBLE);
            bindFaqs();
        }

        // A fixed notice with the app name from resources placed between two fixed text parts.
        noticeTv.setText("\uBCF8 \uC815\uBCF4\uB294 \uAD6C\uC778\uD65C\uB3D9\uC744 \uC704\uD574\uC11C \uB4F1\uB85D\uB41C \uC815\uBCF4\uC785\uB2C8\uB2E4.\n"
                + getString(R.string.app_name)
                + "\uB294 \uAE30\uC7AC\uB41C \uB0B4\uC6A9\uC5D0 \uB300\uD55C \uC624\uB958\uC640 \uC2E0\uB8B0\uC131\uC5D0 \uB300\uD558\uC5EC \uCC45\uC784\uC9C0\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4. \uBCF8 \uC815\uBCF4\uB294 \uCC44\uC6A9\uC758 \uBAA9\uC801\uC73C\uB85C\uB9CC \uC0AC\uC6A9\uD560 \uC218 \uC788\uC73C\uBA70 \uC7AC\uBC30\uD3EC\uB294 \uAE08\uC9C0\uB429\uB2C8\uB2E4.");
    }

    /**
     * The title, the content and the photo strip are each hidden when empty. The content card and
     * its divider are hidden only when all three are empty. This is called after text binding,
     * after photo setup, and after each photo load.
     */
    private void updateTextVisibility() {
        contentTitleTv.setVisibility(contentTitleTv.getText().length() == 0 ? View.GONE : View.VISIBLE);
        contentTv.setVisibility(contentTv.getText().length() == 0 ? View.GONE : View.VISIBLE);
        photoContainer.setVisibility(photoContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        if (contentTitleTv.getText().length() == 0 && contentTv.getText().length() == 0 && photoContainer.getChildCount() == 0) {
            contentContainer.setVisibility(View.GONE);
            contentDivider.setVisibility(View.GONE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
            contentDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears old items and then inflates one item_faq view per entry whose content is not empty,
     * setting its title and content. Entries with empty content are skipped even if they have a
     * title.
     */
    private void bindFaqs() {
        faqContainer.removeAllViews();
        for (int i = 0; i < currentUser.userInfo.faqs.size(); i++) {
            Faq faq = currentUser.userInfo.faqs.get(i);
            if (!StringUtils.isEmpty(faq.content)) {
                View itemView = View.inflate(context, R.layout.item_faq, null);
                ((TextView) itemView.findViewById(R.id.title_tv)).setText(faq.title);
                ((TextView) itemView.findViewById(R.id.content_tv)).setText(faq.content);
                faqContainer.addView(itemView);
            }
        }
    }

    /**
     * Photos are shown only when both photoYN and photoConfirmYN are "Y". The photo field is split
     * on a literal "|", escaped because split takes a regex. For example, "a.jpg|b.jpg" becomes
     * two full-width image views in that order.
     */
    private void bindPhotos() {
        photoContainer.removeAllViews();

        if (currentUser.userInfo.photoYN.equals("Y") && currentUser.userInfo.photoConfirmYN.equals("Y")) {
            String[] photos = currentUser.userInfo.photo.split("\\|");

            for (int i = 0; i < photos.length; i++) {
                String fileName = photos[i];
                ImageView imageView = new ImageView(context);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setAdjustViewBounds(true);
                photoContainer.addView(imageView);

                // A final copy of the loop index for the inner listener. The tapped photo opens
                // PhotoListActivity at that position, with the whole userInfo passed as the photo
                // list.
                final int index = i;
                imageLoader.displayImage(AppConfig.ATTACH_IMG_URL + fileName, imageView, displayOptions,
                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // The click handler is attached only when a load completes, so an
                                // image that never loads cannot be tapped.
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, PhotoListActivity.class);
                                        intent.putExtra("photoList", currentUser.userInfo);
                                        intent.putExtra("showing", index);
                                        startActivity(intent);
                                    }
                                });
                                updateTextVisibility();
                            }
                        });
            }
        }
        // Also runs when no photos are added, so an empty strip collapses at once.
        updateTextVisibility();
    }

    /**
     * Three states. With no photo the frame is hidden. With an unconfirmed photo the confirmation
     * label shows and nothing loads. With a confirmed photo the thumbnail loads, any earlier click
     * handler is cleared, and a new one is set when loading completes.
     */
    private void bindProfilePhoto() {
        if (currentUser.photoYN.equals("Y")) {
            profilePhotoLayout.setVisibility(View.VISIBLE);
            if (currentUser.photoConfirmYN.equals("Y")) {
                profilePhotoConfirmTv.setVisibility(View.GONE);
                profilePhotoView.setOnClickListener(null);
                imageLoader.displayImage(currentUser.getProfilePhotoUrl() + "&type=thumbNail", profilePhotoView,
                        displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(context, PhotoActivity.class);
                                        // The full-size URL is the loaded thumbnail URL with the
                                        // "&type=thumbNail" suffix removed, which undoes the
                                        // suffix added above.
                                        intent.putExtra("url", imageUri.replace("&type=thumbNail", ""));
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
            } else {
                profilePhotoConfirmTv.setVisibility(View.VISIBLE);
            }
        } else {
            profilePhotoLayout.setVisibility(View.GONE);
        }
    }

    // ============================================================
    // Recommendations
    // ============================================================

    private void loadRecommendList() {
        // The adapter's own list is handed to the task. On success the adapter is told its data
        // changed, the ListView is resized to fit all rows, and the stored count is replaced by
        // the adapter's row count.
        new RecommendListTask(context, currentUser.userid, recommendAdapter.getRecommendArrayList(),
                new TaskCallback<RecommendListTask>() {
                    @Override
                    public void onTaskFinished(RecommendListTask task) {
                        if (task.isSuccess()) {
                            recommendAdapter.notifyDataSetChanged();
                            recommendAdapter.setListViewHeightBasedOnChildren(recommendListView);
                            currentUser.userInfo.recommendCnt = recommendAdapter.getCount();
                            updateRecommendCount();
                        }
                    }
                }).execute();
    }

    /**
     * A positive count shows in parentheses, for example 3 becomes "(3)". Zero or less hides the
     * label.
     */
    private void updateRecommendCount() {
        if (currentUser.userInfo.recommendCnt > 0) {
            recommendCntTv.setVisibility(View.VISIBLE);
            recommendCntTv.setText("(" + currentUser.userInfo.recommendCnt + ")");
        } else {
            recommendCntTv.setVisibility(View.GONE);
        }
    }

    // ============================================================
    // Action Buttons
    // ============================================================

    private void updateActionButtons() {
        // Slots 1 to 3 and 5 are always visible. Slot 4 is visible only when the logged-in type is
        // "applicant", and applicants also get short labels in slots 1 to 3 to make room for it.
        action1Layout.setVisibility(View.VISIBLE);
        action2Layout.setVisibility(View.VISIBLE);
        action3Layout.setVisibility(View.VISIBLE);
        action4Layout.setVisibility(View.GONE);
        action5Layout.setVisibility(View.VISIBLE);

        boolean isApplicant = loginInfo.type.equals("applicant");
        if (isApplicant) {
            action4Layout.setVisibility(View.VISIBLE);
        }
        setActionItemDetailed(actionReply, action1Layout, action1Icon, action1Text, isApplicant);
        setActionItemDetailed(actionBookmark, action2Layout, action2Icon, action2Text, isApplicant);
        setActionItemDetailed(actionShare, action3Layout, action3Icon, action3Text, isApplicant);

        if (loginInfo.type.equals("applicant")) {
            setActionItem(actionMessage, action4Layout, action4Icon, action4Text);
        }
        // Slot 5 picks one of three actions: edit on your own company, message when the viewer is
        // not an applicant, and apply or withdraw for an applicant viewing another company.
        if (loginInfo.userid.equals(currentUser.userid)) {
            setActionItem(actionEdit, action5Layout, action5Icon, action5Text);
        } else if (!loginInfo.type.equals("applicant")) {
            setActionItem(actionMessage, action5Layout, action5Icon, action5Text);
        } else {
            setActionItem(actionInterview, action5Layout, action5Icon, action5Text);
        }

        // Each slot gets width 0 and a weight of its label length plus one, so space is split by
        // label size. A 2-character label gets weight 3 and a 4-character label gets weight 5. A
        // slot set to GONE takes no space.
        action1Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                action1Text.getText().toString().length() + 1));
        action2Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                action2Text.getText().toString().length() + 1));
        action3Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                action3Text.getText().toString().length() + 1));
        action4Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                action4Text.getText().toString().length() + 1));
        action5Layout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,
                action5Text.getText().toString().length() + 1));
    }

    // ============================================================
    // Address / Block / Bookmark / Call
    // ============================================================

    private void openAddressView() {
        // Opens the map screen with the company name and coordinates. Without user data it does
        // nothing.
        if (currentUser == null || currentUser.userInfo == null) {
            return;
        }
        Intent intent = new Intent(context, AddressViewActivity.class);
        intent.putExtra("name", currentUser.userInfo.name);
        intent.putExtra("latitude", currentUser.userInfo.latitude);
        intent.putExtra("longitude", currentUser.userInfo.longitude);
        startActivity(intent);
    }

    private void blockUser() {
        if (currentUser == null) {
            return;
        }
        // Whenever the block flow calls back, the user is marked not visible and the screen
        // closes, so the caller receives that change in the result.
        BlockListManager.showBlockDialog(context, currentUser.userid, new TaskCallback<BlockListManager.BlockResult>() {
            @Override
            public void onTaskFinished(BlockListManager.BlockResult task) {
                currentUser.userInfo.visibleYN = "N";
                finish();
            }
        });
    }

    /**
     * Asks for the opposite of the current bookmark state. The flag changes only when the task
     * succeeds.
     */
    private void toggleBookmark() {
        setBookmark(!currentUser.isBookmark);
    }

    /**
     * Also called with true after a successful interview application. The local flag and the
     * button labels change only when the server confirms.
     */
    private void setBookmark(final boolean bookmark) {
        new BookmarkToggleTask(context, currentUser.userid, bookmark, new TaskCallback<BookmarkToggleTask>() {
            @Override
            public void onTaskFinished(BookmarkToggleTask task) {
                if (task.isSuccess()) {
                    currentUser.isBookmark = bookmark;
                    updateActionButtons();
                }
            }
        }).execute();
    }

    private void callMobile() {
        // Uses the same hide rule as the mobile row: an empty number or mobileHideYN of "Y" shows
        // a toast instead of dialing.
        if (StringUtils.isEmpty(currentUser.userInfo.mobile) || currentUser.userInfo.mobileHideYN.equals("Y")) {
            Toast.makeText(context, "\uC804\uD654\uBC88\uD638\uAC00 \uB4F1\uB85D\uB418\uC5B4 \uC788\uC9C0 \uC54A\uC2B5\uB2C8\uB2E4.", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + currentUser.userInfo.mobile));
            startActivity(intent);
        }
    }

    // ============================================================
    // Lifecycle
    // ============================================================

    @Override
    public void finish() {
        // Every call to finish, including the error path in bindUserInfo, returns RESULT_OK with
        // currentUser, which may be null, under "user", so the caller can apply bookmark,
        // interview or visibility changes.
        Intent intent = new Intent();
        intent.putExtra("user", currentUser);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the edit screen. After a successful edit, the user is taken again from
        // the CurrentUser singleton and only the details section is rebound.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            currentUser = CurrentUser.getInstance();
            bindCompanyDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before initViews because that method looks up all its views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_view);
        initViews();
    }

}
