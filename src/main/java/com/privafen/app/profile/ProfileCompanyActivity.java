/*
 * Lets a company account edit its job-offer profile: posting text, work areas, categories, pay,
 * company details, attached photos, FAQ entries and certification status. After bindViews wires
 * the form, a task chain checks certification, reloads the user and fills the form from the
 * account with restoreProfile(1), then offers a stored draft through restoreProfile(2). The save
 * button stores buildProfileMap as JSON in preferences, while the confirm button validates and
 * uploads through ProfileUpdateTask. Areas and FAQ text sit in their own views until syncAreas and
 * syncFaqInputs copy them into areaList and faqList, so those calls must come before any save.
 * Finishing is intercepted while loaded data is unsaved.
 */
package com.privafen.app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.certification.CertificationCompanyActivity;
import com.privafen.app.certification2.Certification2Activity;
import com.privafen.app.common.address.AddressSearchActivity;
import com.privafen.app.common.area.view.AreaMultiSelectView;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.privafen.app.main.MainActivity;
import com.google.android.flexbox.FlexboxLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import app.task.PcLoginInfoTask;
import app.task.UserLoadTask;

import app.category.model.Category;
import app.category.model.CategoryList;

import app.certification.CertCheckTask;
import app.certification.CertStatusTask;

import app.config.AppConfig;

import app.dialogs.SupportDialogs;

import app.express2.ExpressPayDialog;

import faq.Faq;
import faq.FaqList;

import app.job.JobOffer;

import listing.ItemList;

import app.model.CurrentUser;
import app.model.UserInfo;

import photo.ImageSaver;

import app.task.TaskCallback;

import org.apache.commons.lang3.StringUtils;

import app.ui.ViewPair;

import app.profile.task.ProfileUpdateTask;

import app.util.AppUtils;

import app.certification.task.CertificationCheckTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form views, the edited lists and two flags, dataLoaded and saved, which decide whether
 * closing the screen first submits the profile or stores a draft.
 */
public class ProfileCompanyActivity extends Activity {
	// view
	private TextView titleTv;
	private Switch visibleSwitch;
	private LinearLayout invisibleNoticeLayout;
	private EditText titleEdit;
	private EditText contentEdit;
	private LinearLayout attachContainer;

	private AreaMultiSelectView areaView;
	private TextView categoryLabel;
	private FlexboxLayout categoryContainer;
	private Spinner payTypeSpinner;
	private EditText payDesireEdit;
	private LinearLayout profilePhotoLayout;
	private ImageView profilePhotoView;
	private TextView photoConfirmTv;
	private TextView profilePhotoTv;
	private EditText nameEdit;
	private EditText businessNumberEdit;
	private EditText presidentEdit;
	private EditText mobileEdit;
	private CheckBox mobileHideCheck;
	private TextView addressPrimaryTv;
	private EditText addressSecondaryEdit;

	private LinearLayout faqContainer;
	private TextView certStatusTv;
	private Button certButton;
	private LinearLayout pcLoginLayout;
	private TextView pcLoginUrlTv;
	private TextView pcLoginUserIdTv;
	private TextView pcLoginPasswdTv;

	private Button saveButton;
	private Button confirmButton;

	// widgets
	private ArrayList sections;
	/**
	 * Holds the seven pay labels. Position 0 shows in the hint colour and, because buildProfileMap
	 * matches no code for it, is sent as default.
	 */
	private ArrayAdapter payTypeAdapter;

	// variables
	private final String draftKey = "PROFILE_SAVED";
	/**
	 * Request codes that onActivityResult routes on; only the photo, category and address codes
	 * are passed to startActivityForResult here.
	 */
	private final int requestProfilePhoto = 1;
	private final int requestAttachPhoto = 2;
	/**
	 * Has the same value as requestProfilePhoto, and requestAddAttach has the same value as
	 * requestAttachPhoto, so onActivityResult cannot tell either pair apart.
	 */
	private final int requestGallery = 1;
	private final int requestAddAttach = 2;
	private final int requestSpare = 4;
	private final int requestCategories = 5;
	private final int requestAddress = 7;

	// data
	private final Context context = this;
	/**
	 * Local copy of a newly picked profile photo. While it is null or missing on disk,
	 * refreshProfilePhoto shows the account's server photo instead.
	 */
	private File profilePhotoFile;
	/**
	 * Mixed list: File entries for images picked on this device and String names of photos already
	 * on the server. refreshAttachments builds a file or server URL depending on the type, and the
	 * list goes unchanged to ProfileUpdateTask.
	 */
	private ArrayList photos;

	/**
	 * -1 marks an unknown coordinate. bindViews replaces it with the stored user position or the
	 * AppConfig default, and an address pick or a restored JSON can overwrite it later.
	 */
	private double latitude = -1, longitude = -1;
	/**
	 * Area selection as sent to the server; syncAreas clears it and refills it from areaView
	 * before each save or validity check.
	 */
	private ItemList areaList;
	private CategoryList categoryList;
	/**
	 * Each Faq here is also the tag of its input row, which is how syncFaqInputs finds the row to
	 * read edits back from.
	 */
	private FaqList faqList;

	// services
	private final CurrentUser userManager = CurrentUser.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Exact scaling with memory and disk caching, shared by the profile photo and the attachment
	 * thumbnails.
	 */
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).delayBeforeLoading(0)
			.cacheInMemory(true).cacheOnDisk(true).build();

	// states
	private boolean dataLoaded = false;
	/**
	 * Set to true only after a successful ProfileUpdateTask. Together with dataLoaded it decides
	 * whether finish closes the screen or first submits the profile or stores a draft.
	 */
	private boolean saved = false;

	// listeners
	private final View.OnClickListener titleClickListener = new View.OnClickListener() {
		// Toggles the content of whichever section title was tapped and swaps the marker text in
		// the title's second child. That child must be a TextView, or the cast fails.
		@Override public void onClick(View v) {
			for (int i = 0; i < sections.size(); i++) {
				ViewPair p = (ViewPair) sections.get(i);
				if (v == p.titleView) {
					if (p.contentView.getVisibility() == View.GONE) {
						((TextView) p.titleView.getChildAt(1)).setText("\u25BC");
						p.contentView.setVisibility(View.VISIBLE);
					} else {
						((TextView) p.titleView.getChildAt(1)).setText("\u25B2");
						p.contentView.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	/**
	 * The express dialog below runs only on the real closing path. A failure inside
	 * submitOrSaveDraft is only printed, which leaves the screen open.
	 */
	@Override
	public void finish() {
		// While loaded data is unsaved, finishing is intercepted: the profile is either submitted
		// or stored as a draft before the screen closes. Only after saveProfile sets saved to true,
		// or when nothing was loaded yet, does a call reach the branch below.
		if (this.dataLoaded && !this.saved) {
			try {
				this.submitOrSaveDraft();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			super.finish();

			// Shows ExpressPayDialog only for a JobOffer whose isExpress is false, and only when
			// MainActivity.activity is still set. That activity is used because this one is
			// closing.
			final UserInfo userInfo = this.userManager.userInfo;
			if (userInfo != null && userInfo instanceof JobOffer) {
				if (!((JobOffer) userInfo).isExpress) {
					Activity acitivity = MainActivity.activity;
					if (acitivity != null) {
						ExpressPayDialog.showExpressDialog(acitivity);
					}
				}
			}
		}
	}

	/**
	 * Dispatches on the request code. Photo picks reach handlePickResult only with RESULT_OK;
	 * category and address results change state only with RESULT_OK and the expected extras
	 * present.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == this.requestProfilePhoto) {
			if (resultCode != RESULT_OK) {
				return;
			}
			this.handlePickResult(requestCode, data);
		} else if (requestCode == this.requestAttachPhoto) {
			if (resultCode != RESULT_OK) {
				return;
			}
			this.handlePickResult(requestCode, data);
		} else if (requestCode == this.requestCategories) {
			if (resultCode == RESULT_OK) {
				if (data.hasExtra("categories")) {
					this.categoryList.clear();
					// Replaces the whole selection with the returned collection instead of merging
					// it.
					this.categoryList.addAll((Collection) data.getSerializableExtra("categories"));
					this.updateCategoryView();
				}
			}
		} else if (requestCode == this.requestAddress) {
			if (resultCode == RESULT_OK) {
				if (data.hasExtra("address") && data.hasExtra("latitude") && data.hasExtra("longitude")) {
					this.addressPrimaryTv.setText(data.getStringExtra("address"));
					// The current coordinate is the fallback, although the hasExtra checks above
					// already require both keys.
					this.latitude = data.getDoubleExtra("latitude", this.latitude);
					this.longitude = data.getDoubleExtra("longitude", this.longitude);
				}
			}
		}
	}

	/**
	 * Copies the picked content URI to a local file through ImageSaver's execute. The callback
	 * then routes the file by the captured request code: a profile pick replaces profilePhotoFile,
	 * and an attachment pick is appended to photos. A failed save, or a file that does not exist,
	 * changes nothing.
	 */
	private void handlePickResult(final int requestCode, final Intent data) {
		new ImageSaver(this.context, data.getData(), new TaskCallback<ImageSaver>() {
			@Override public void onTaskFinished(ImageSaver result) {
				if (result.isSuccess()) {
					if (requestCode == requestProfilePhoto) {
						if (result.getFile() != null && result.getFile().exists()) {
							ProfileCompanyActivity.this.profilePhotoFile = result.getFile();
							ProfileCompanyActivity.this.refreshProfilePhoto();
						}
					} else if (requestCode == requestAttachPhoto) {
						if (result.getFile() != null && result.getFile().exists()) {
							ProfileCompanyActivity.this.photos.add(result.getFile());
							ProfileCompanyActivity.this.refreshAttachments();
						}
					}
				}
			}
		}).execute();
	}

	/**
	 * Reports the first failing required field with a toast, in the same order as isInputValid.
	 * After a successful upload, CertificationCheckTask decides what follows. RESULT_SUCCESS
	 * closes the screen. RESULT_REQUEST opens Certification2Activity with isProfile, finishes
	 * MainActivity.activity and then closes. Any other result shows its message and closes when OK
	 * is pressed. A failed upload leaves the screen open with saved still false.
	 */
	private void saveProfile() {
		// 채용내용
		if (this.titleEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(this.context, "채용내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
			this.titleEdit.requestFocus();
			return;
		}

		// 근무지역
		if (this.areaList.size() == 0) {
			Toast.makeText(this.context, "근무지역을 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		// 모집분야
		if (this.categoryList.size() == 0) {
			Toast.makeText(this.context, "모집분야를 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}

		// 회사명
		if (this.nameEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(this.context, "회사명을 입력해주세요.", Toast.LENGTH_SHORT).show();
			this.nameEdit.requestFocus();
			return;
		}

		// buildProfileMap also copies the FAQ row text into faqList as a side effect, so the
		// upload carries the latest edits.
		new ProfileUpdateTask(this.context, this.buildProfileMap(), this.profilePhotoFile, this.photos, new TaskCallback<ProfileUpdateTask>() {
			@Override public void onTaskFinished(ProfileUpdateTask result) {
				if (result.isSuccess()) {
					Toast.makeText(ProfileCompanyActivity.this.context, "회원 정보를 등록하였습니다.", Toast.LENGTH_SHORT).show();
					// Removes the draft with a synchronous commit, so hasSavedDraft finds nothing
					// on the next visit.
					ProfileCompanyActivity.this.getPreferences(MODE_PRIVATE).edit().remove(draftKey).commit();
					ProfileCompanyActivity.this.setResult(RESULT_OK);
					// Must be set before any finish call below; otherwise finish would route back
					// into submitOrSaveDraft and upload again.
					ProfileCompanyActivity.this.saved = true;
					new CertificationCheckTask(ProfileCompanyActivity.this.context, new TaskCallback<CertificationCheckTask>() {
						public void onTaskFinished(CertificationCheckTask result) {
							if (result.getResult() == CertificationCheckTask.RESULT_SUCCESS) {
							} else if (result.getResult() == CertificationCheckTask.RESULT_REQUEST) {
								Intent intent = new Intent(ProfileCompanyActivity.this.context, Certification2Activity.class);
								intent.putExtra("isProfile", true);
								ProfileCompanyActivity.this.startActivity(intent);

								try {
									Activity activity = MainActivity.activity;
									if (activity != null) {
										activity.finish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								new AlertDialog.Builder(ProfileCompanyActivity.this.context).setTitle(R.string.app_name).setMessage(result.getMsg()).setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override public void onClick(DialogInterface dialog, int which) {
												ProfileCompanyActivity.this.finish();
											}
										}).create().show();
								// Returns so that the dialog's OK button closes the screen, not
								// the finish call below.
								return;
							}
							// Reached for RESULT_SUCCESS and RESULT_REQUEST.
							ProfileCompanyActivity.this.finish();
						}
					}
					).execute();
				}
			}
		}).execute();
	}

	/**
	 * Called from finish while loaded data is unsaved. Complete input goes to saveProfile, which
	 * closes the screen later from its callbacks. Incomplete input is stored as a draft and closed
	 * through super.finish, which skips the express-dialog branch of the override.
	 */
	private void submitOrSaveDraft() {
		// The area selection lives in areaView, so it must be copied before isInputValid reads the
		// size of areaList.
		this.syncAreas();

		if (this.isInputValid()) {
			this.saveProfile();
		} else {
			this.saveDraft();
			super.finish();
		}
	}

	/**
	 * Inflates one FAQ row tagged with its Faq object. The last row gets an add button, and every
	 * other row gets a delete button bound to its captured index. Both flush the row text into
	 * faqList before rebuilding, so edits in other rows survive. Example with three rows: rows 0
	 * and 1 delete themselves, and row 2 appends a fourth, empty Faq.
	 */
	private View createFaqView(final int index, boolean isLast) {
		Faq faq = faqList.get(index);

		View view = View.inflate(this.context, R.layout.item_faq_input, null);
		view.setTag(faq);

		final EditText titleEt = (EditText) view.findViewById(R.id.title_et);
		final EditText contentEt = (EditText) view.findViewById(R.id.content_et);
		Button btn = (Button) view.findViewById(R.id.action_btn);

		// Lets the answer field scroll its own text while it has focus inside the scrolling form.
		this.disallowParentScrollOnTouch(contentEt);

		if (isLast) {
			btn.setText("질문추가");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					ProfileCompanyActivity.this.faqList.add(new Faq());
					ProfileCompanyActivity.this.syncFaqInputs();
					ProfileCompanyActivity.this.refreshFaqViews();
				}
			});
		} else {
			btn.setText("질문삭제");
			btn.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					// Removing before syncing still works, because syncFaqInputs finds rows by
					// their Faq tag rather than by position; the removed entry is simply no longer
					// visited.
					ProfileCompanyActivity.this.faqList.remove(index);
					ProfileCompanyActivity.this.syncFaqInputs();
					ProfileCompanyActivity.this.refreshFaqViews();
				}
			});
		}

		titleEt.setText(faq.title);
		contentEt.setText(faq.content);

		return view;
	}

	/**
	 * Returns the last row of attachContainer while it holds fewer than five children; otherwise
	 * it appends a new full-width row, with a 4dp top margin on every row after the first.
	 * Example: the sixth thumbnail finds row one full and starts row two.
	 */
	private LinearLayout getOrCreateAttachRow() {
		LinearLayout row = null;
		if (this.attachContainer.getChildCount() == 0) {
			row = null;
		} else {
			LinearLayout lastRow = (LinearLayout) this.attachContainer.getChildAt(this.attachContainer.getChildCount() - 1);
			if (lastRow.getChildCount() >= 5) {
				row = null;
			} else {
				row = (LinearLayout) this.attachContainer.getChildAt(this.attachContainer.getChildCount() - 1);
			}
		}
		if (row == null) {
			row = new LinearLayout(this.context);
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if (this.attachContainer.getChildCount() != 0) {
				lp.topMargin = AppUtils.dp(this.context, 4);
			}
			row.setLayoutParams(lp);
			this.attachContainer.addView(row);
		}
		return row;
	}

	/**
	 * On success, shows the PC login block with its url, user id and password; otherwise hides it.
	 * The underlined url opens through ACTION_VIEW using whatever text the view holds when it is
	 * tapped.
	 */
	private void loadPcLoginInfo() {
		new PcLoginInfoTask(this.context, new TaskCallback<PcLoginInfoTask>() {
			public void onTaskFinished(PcLoginInfoTask result) {
				if (result.isSuccess()) {
					pcLoginLayout.setVisibility(View.VISIBLE);
					pcLoginUrlTv.setText(result.getUrl());
					pcLoginUserIdTv.setText(result.getUserid());
					pcLoginPasswdTv.setText(result.getPasswd());
					pcLoginUrlTv.setPaintFlags(pcLoginUrlTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					pcLoginUrlTv.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pcLoginUrlTv.getText().toString()));
							startActivity(intent);
						}
					});
				} else {
					pcLoginLayout.setVisibility(View.GONE);
				}
			}
		}).execute();
	}

	/**
	 * Reads every form field into a flat map of strings, which is used both for upload and for the
	 * draft. Flags become Y or N, and the pay label becomes a code. Areas, categories and FAQs are
	 * stored as JSON array text. A JSONException from the areas call also leaves categories out,
	 * while FAQs are handled in a separate block.
	 */
	private HashMap buildProfileMap() {

		final String type = "company";
		final String visibleYN = this.visibleSwitch.isChecked() ? "Y" : "N";
		final String title = this.titleEdit.getText().toString().trim();

		final String content = this.contentEdit.getText().toString().trim();
		// Labels are matched to codes by text equality. Any label without a match, including the
		// first one, stays default. Example: selecting 월급 sends monthly.
		String payType = "default";
		if (this.payTypeSpinner.getSelectedItem().equals("시급")) {
			payType = "hourly";
		} else if (this.payTypeSpinner.getSelectedItem().equals("일당")) {
			payType = "daily";
		} else if (this.payTypeSpinner.getSelectedItem().equals("주급")) {
			payType = "weekly";
		} else if (this.payTypeSpinner.getSelectedItem().equals("월급")) {
			payType = "monthly";
		} else if (this.payTypeSpinner.getSelectedItem().equals("연봉")) {
			payType = "yearly";
		} else if (this.payTypeSpinner.getSelectedItem().equals("건당")) {
			payType = "each";
		}
		final String payDesire = this.payDesireEdit.getText().toString().trim();

		final String name = this.nameEdit.getText().toString().trim();
		final String businessNumber = this.businessNumberEdit.getText().toString().trim();
		final String president = this.presidentEdit.getText().toString().trim();
		final String mobile = this.mobileEdit.getText().toString().trim();
		final String mobileHideYN = this.mobileHideCheck.isChecked() ? "Y" : "N";
		final String addressPrimary = this.addressPrimaryTv.getText().toString().trim();
		final String addressSecondary = this.addressSecondaryEdit.getText().toString().trim();

		final HashMap map = new HashMap();

		map.put("type", type);
		map.put("visibleYN", visibleYN);
		map.put("title", title);
		map.put("content", content);
		map.put("payType", payType);
		map.put("payDesire", payDesire);

		map.put("name", name);
		map.put("businessNumber", businessNumber);
		map.put("president", president);
		map.put("mobile", mobile);
		map.put("mobileHideYN", mobileHideYN);
		map.put("addressPrimary", addressPrimary);
		map.put("addressSecondary", addressSecondary);
		map.put("latitude", String.valueOf(this.latitude));
		map.put("longitude", String.valueOf(this.longitude));

		try {
			map.put("areas", this.areaList.toJson().toString());
			map.put("categories", this.categoryList.toJson(true).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// FAQ text stays in the row EditTexts until this copy; without it, faqs would hold the
			// values from the last rebuild.
			this.syncFaqInputs();
			map.put("faqs", this.faqList.toJson().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Checks only that the key exists, not that its JSON parses. A bad draft fails inside
	 * restoreProfile(2), which prints the error and still refreshes the views.
	 */
	private boolean hasSavedDraft() {
		return this.getPreferences(MODE_PRIVATE).contains(this.draftKey);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_profile_company);

		this.bindViews();
	}

	/**
	 * Besides finding the views, this wires every listener, creates the empty lists, sets the
	 * starting position, configures areaView and starts the loading chain. The lists must exist
	 * before the task callbacks call loadProfileData and restoreProfile.
	 */
	private void bindViews() {
		this.titleTv = (TextView) this.findViewById(R.id.title_tv);
		this.visibleSwitch = (Switch) this.findViewById(R.id.visible_sw);
		this.invisibleNoticeLayout = (LinearLayout) this.findViewById(R.id.invisible_notice_ll);
		this.titleEdit = (EditText) this.findViewById(R.id.title_et);
		this.contentEdit = (EditText) this.findViewById(R.id.content_et);

		this.attachContainer = (LinearLayout) this.findViewById(R.id.attach_photo_ll);
		this.areaView = (AreaMultiSelectView) this.findViewById(R.id.area_amsv);
		this.categoryLabel = (TextView) this.findViewById(R.id.category_tv);
		this.categoryContainer = (FlexboxLayout) this.findViewById(R.id.category_container_fl);
		this.payTypeSpinner = (Spinner) this.findViewById(R.id.pay_type_sp);
		this.payDesireEdit = (EditText) this.findViewById(R.id.pay_desire_et);
		this.profilePhotoLayout = (LinearLayout) this.findViewById(R.id.profile_photo_ll);
		this.profilePhotoView = (ImageView) this.findViewById(R.id.profile_photo_iv);
		this.photoConfirmTv = (TextView) this.findViewById(R.id.profile_photo_confirm_tv);
		this.profilePhotoTv = (TextView) this.findViewById(R.id.profile_photo_tv);
		this.nameEdit = (EditText) this.findViewById(R.id.name_et);
		this.businessNumberEdit = (EditText) this.findViewById(R.id.business_number_et);
		this.presidentEdit = (EditText) this.findViewById(R.id.president_et);
		this.mobileEdit = (EditText) this.findViewById(R.id.mobile_et);
		this.mobileHideCheck = (CheckBox) this.findViewById(R.id.mobile_hide_cb);
		this.addressPrimaryTv = (TextView) this.findViewById(R.id.address_primary_tv);
		this.addressSecondaryEdit = (EditText) this.findViewById(R.id.address_secondary_et);
		this.faqContainer = (LinearLayout) this.findViewById(R.id.faq_container_ll);
		this.certStatusTv = (TextView) this.findViewById(R.id.certification_status_tv);
		this.certButton = (Button) this.findViewById(R.id.certification_btn);
		this.pcLoginLayout = (LinearLayout) this.findViewById(R.id.pc_login_ll);
		this.pcLoginUrlTv = (TextView) this.findViewById(R.id.pc_login_url_tv);
		this.pcLoginUserIdTv = (TextView) this.findViewById(R.id.pc_login_userid_tv);
		this.pcLoginPasswdTv = (TextView) this.findViewById(R.id.pc_login_passwd_tv);

		this.saveButton = (Button) this.findViewById(R.id.save_btn);
		this.confirmButton = (Button) this.findViewById(R.id.confirm_btn);

		this.disallowParentScrollOnTouch(this.contentEdit);

		// 나타났다 없어지는 컨테이너
		this.sections = new ArrayList();
		// Each pair links a tappable title row with the container it collapses or expands.
		this.sections.add(new ViewPair(this.findViewById(R.id.company_title_ll), this.findViewById(R.id.company_container_ll)));
		this.sections.add(new ViewPair(this.findViewById(R.id.faq_title_ll), this.findViewById(R.id.faq_container_ll)));
		this.sections.add(new ViewPair(this.findViewById(R.id.certification_title_ll), this.findViewById(R.id.certification_container_ll)));
		for (int i = 0; i < this.sections.size(); i++) {
			((ViewPair) this.sections.get(i)).titleView.setOnClickListener(this.titleClickListener);
		}

		// 탭 이벤트
		this.titleTv.setOnClickListener(new View.OnClickListener() {
			// Goes through the overridden finish, so leaving by the title can submit the profile
			// or store a draft.
			@Override public void onClick(View v) {
				finish();
			}
		});
		this.visibleSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ProfileCompanyActivity.this.invisibleNoticeLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		this.categoryLabel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				final Intent intent = new Intent(ProfileCompanyActivity.this.context, CategoryMultipleActivity.class);
				// Starts the picker from the current list; its result comes back under
				// requestCategories.
				intent.putExtra("categories", ProfileCompanyActivity.this.categoryList);
				ProfileCompanyActivity.this.startActivityForResult(intent, requestCategories);
			}
		});
		this.categoryContainer.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				final Intent intent = new Intent(ProfileCompanyActivity.this.context, CategoryMultipleActivity.class);
				intent.putExtra("categories", ProfileCompanyActivity.this.categoryList);
				ProfileCompanyActivity.this.startActivityForResult(intent, requestCategories);
			}
		});

		// The order must match restoreProfile, which selects positions 1 to 6 by index, while
		// buildProfileMap matches by label text.
		this.payTypeAdapter = new ArrayAdapter<String>(this.context, R.layout.item_spinner, new String[] { "협의", "시급", "일당", "주급", "월급", "연봉", "건당" });
		this.payTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.payTypeSpinner.setAdapter(this.payTypeAdapter);
		this.payTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Shows position 0 in the hint colour so the default looks like a placeholder.
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(position == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
			}

			@Override public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		this.profilePhotoLayout.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				ProfileCompanyActivity.this.startActivityForResult(Intent.createChooser(galleryIntent, "File Chooser"), requestProfilePhoto);
			}
		});
		this.profilePhotoTv.setPaintFlags(this.profilePhotoTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		this.addressPrimaryTv.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(ProfileCompanyActivity.this.context, AddressSearchActivity.class);
				ProfileCompanyActivity.this.startActivityForResult(intent, requestAddress);
			}
		});
		this.certButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(ProfileCompanyActivity.this.context, CertificationCompanyActivity.class);
				ProfileCompanyActivity.this.startActivity(intent);
			}
		});

		// Stores a draft only. Nothing is uploaded and saved stays false, so leaving later still
		// triggers finish's submit-or-draft step.
		this.saveButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ProfileCompanyActivity.this.syncAreas();

				ProfileCompanyActivity.this.saveDraft();
			}
		});
		// Validates and uploads; on success the saveProfile callbacks close the screen.
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ProfileCompanyActivity.this.syncAreas();

				ProfileCompanyActivity.this.saveProfile();
			}
		});

		this.photos = new ArrayList();
		this.areaList = new ItemList();
		this.categoryList = new CategoryList();
		this.faqList = new FaqList();

		// A value of -1 in either stored coordinate counts as unknown, and AppConfig's position is
		// used instead.
		if (this.userManager == null || this.userManager.userInfo == null || this.userManager.userInfo.latitude == -1 || this.userManager.userInfo.longitude == -1) {
			this.latitude = AppConfig.latitude;
			this.longitude = AppConfig.longitude;
		} else {
			this.latitude = this.userManager.userInfo.latitude;
			this.longitude = this.userManager.userInfo.longitude;
		}

		this.areaView.setAreaArrayList(this.areaList);
		this.areaView.setMaxSize(3);
		this.areaView.setShouldSelectChild(true);
		this.areaView.setIsHideEmptyChild(false);
		this.areaView.setIsStandaloneAddButton(false);

		// When CertCheckTask returns RESULT_CODE_CERT, only the certification dialog is shown. The
		// form is then never filled, dataLoaded stays false, and finish closes the screen
		// directly. Otherwise the user is reloaded, and even when that fails the stored userInfo
		// fills the form.
		new CertCheckTask(this.context, "profileCompany", new TaskCallback<CertCheckTask>() {
			@Override public void onTaskFinished(CertCheckTask result) {
				if (result.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
					SupportDialogs.showCertificationDialog(context, true);
				} else {
					new UserLoadTask(ProfileCompanyActivity.this.context, ProfileCompanyActivity.this.userManager.userid, new TaskCallback<UserLoadTask>() {
						@Override public void onTaskFinished(UserLoadTask result) {
							if (result.isSuccess()) {
								try {
									ProfileCompanyActivity.this.userManager.updateFromJson(result.getUser().toJson());
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Fills the form from the account first. The draft prompt can then
							// overwrite it with restoreProfile(2); cancelling keeps the account
							// data and leaves the draft stored.
							ProfileCompanyActivity.this.loadProfileData();
							ProfileCompanyActivity.this.restoreProfile(1);
							if (ProfileCompanyActivity.this.hasSavedDraft()) {
								new AlertDialog.Builder(ProfileCompanyActivity.this.context).setTitle("확인").setMessage("임시 저장된 데이터가 있습니다." + "\n" + "데이터를 불러오시겠습니까?").setPositiveButton(
										android.R.string.ok, new DialogInterface.OnClickListener() {
											@Override public void onClick(DialogInterface dialog, int which) {
												ProfileCompanyActivity.this.restoreProfile(2);
											}
										}).setNegativeButton(android.R.string.cancel, null).create().show();
							}

							ProfileCompanyActivity.this.loadPcLoginInfo();
						}
					}).execute();
				}
			}
		}).execute();

		// Runs alongside the chain above. A success status makes the name, president and business
		// number fields unfocusable, so tapping them only shows a toast that re-certification is
		// needed.
		new CertStatusTask(ProfileCompanyActivity.this.context, new TaskCallback<CertStatusTask>() {
			@Override public void onTaskFinished(CertStatusTask result) {
				if (result.isSuccess()) {
					if(!StringUtils.isEmpty(result.getCertStatus()) && result.getCertStatus().equals("success")){
						nameEdit.setFocusable(false);
						presidentEdit.setFocusable(false);
						businessNumberEdit.setFocusable(false);
						nameEdit.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Toast.makeText(ProfileCompanyActivity.this.context, "회사명을 변경하려면 사업자인증을 다시하여 주십시오..", Toast.LENGTH_SHORT).show();
									}
								});
						presidentEdit.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Toast.makeText(ProfileCompanyActivity.this.context, "대표자명을 변경하려면 사업자인증을 다시하여 주십시오.", Toast.LENGTH_SHORT).show();
									}
								});
						businessNumberEdit.setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Toast.makeText(ProfileCompanyActivity.this.context, "사업자번호를 변경하려면 사업자인증을 다시하여 주십시오.", Toast.LENGTH_SHORT).show();
									}
								});

					}
				}
			}
		}).execute();
	}

	/**
	 * Initialises the image loader if needed, shows the profile photo and appends the account's
	 * server photo names to photos. Example: a stored value a|b, split on the pipe, adds the two
	 * Strings a and b.
	 */
	private void loadProfileData() {
		if (!ImageLoader.getInstance().isInited()) {
			AppUtils.initAUIL(this.context);
		}
		this.refreshProfilePhoto();

		if (this.userManager.userInfo.photoYN.equals("Y")) {
			final String[] files = this.userManager.userInfo.photo.split("\\|");
			for (int i = 0; i < files.length; i++) {
				this.photos.add(files[i]);
			}
		}
		this.refreshAttachments();
	}

	/**
	 * Silent version of the checks in saveProfile; submitOrSaveDraft uses it to choose between
	 * upload and draft.
	 */
	private boolean isInputValid() {
		// 채용내용
		if (this.titleEdit.getText().toString().trim().length() == 0) {
			return false;
		}

		// 근무지역
		if (this.areaList.size() == 0) {
			return false;
		}

		// 모집분야
		if (this.categoryList.size() == 0) {
			return false;
		}

		// 회사명
		if (this.nameEdit.getText().toString().trim().length() == 0) {
			return false;
		}

		return true;
	}

	/**
	 * Stage 2 reads the draft JSON from preferences; any other stage reads the account's userInfo
	 * JSON. Both use the keys written by buildProfileMap. Missing keys become empty strings or
	 * keep the current coordinates, and an unknown payType leaves the spinner where it was. List
	 * keys replace a list only when present. An exception stops the copying midway, but refreshAll
	 * still runs and dataLoaded still becomes true.
	 */
	private void restoreProfile(int stage) {
		try {
			JSONObject json;

			if (stage == 2) {
				json = new JSONObject(this.getPreferences(MODE_PRIVATE).getString(this.draftKey, ""));
			} else {
				json = this.userManager.userInfo.toJson();
			}

			this.visibleSwitch.setChecked(json.optString("visibleYN", "Y").equals("Y"));
			this.invisibleNoticeLayout.setVisibility(this.visibleSwitch.isChecked() ? View.GONE : View.VISIBLE);

			this.titleEdit.setText(json.optString("title", ""));
			this.contentEdit.setText(json.optString("content", ""));

			if (json.optString("payType", "").equals("hourly")) {
				this.payTypeSpinner.setSelection(1);
			} else if (json.optString("payType", "").equals("daily")) {
				this.payTypeSpinner.setSelection(2);
			} else if (json.optString("payType", "").equals("weekly")) {
				this.payTypeSpinner.setSelection(3);
			} else if (json.optString("payType", "").equals("monthly")) {
				this.payTypeSpinner.setSelection(4);
			} else if (json.optString("payType", "").equals("yearly")) {
				this.payTypeSpinner.setSelection(5);
			} else if (json.optString("payType", "").equals("each")) {
				this.payTypeSpinner.setSelection(6);
			}

			this.payDesireEdit.setText(json.optString("payDesire", ""));
			this.nameEdit.setText(json.optString("name", ""));
			this.businessNumberEdit.setText(json.optString("businessNumber", ""));
			this.presidentEdit.setText(json.optString("president", ""));
			this.mobileEdit.setText(json.optString("mobile", ""));

			// An empty mobile field is filled with the number from AppUtils.getMobile, when one is
			// available.
			if (this.mobileEdit.getText().toString().trim().length() == 0) {
				String pn = AppUtils.getMobile(this.context);
				if (!StringUtils.isEmpty(pn)) {
					this.mobileEdit.setText(pn);
				}
			}
			// optString without a fallback gives an empty string for a missing key, which leaves
			// the box unchecked.
			this.mobileHideCheck.setChecked(json.optString("mobileHideYN").equals("Y"));
			this.addressPrimaryTv.setText(json.optString("addressPrimary", ""));
			this.addressSecondaryEdit.setText(json.optString("addressSecondary", ""));
			this.latitude = json.optDouble("latitude", this.latitude);
			this.longitude = json.optDouble("longitude", this.longitude);
			if (json.has("areas")) {
				// The lists are stored as JSON text, as buildProfileMap writes them, so each one
				// is read as a string and parsed again.
				final JSONArray jA = new JSONArray(json.getString("areas"));
				this.areaList.clear();
				this.areaList.updateFromJson(jA);
			}
			if (json.has("categories")) {
				final JSONArray jC = new JSONArray(json.getString("categories"));
				this.categoryList.clear();
				this.categoryList.updateFromJson(jC);
			}
			if (json.has("faqs")) {
				final JSONArray jF = new JSONArray(json.getString("faqs"));
				this.faqList.clear();
				this.faqList.updateFromJson(jF);
			}

			// Keeps at least one Faq, so refreshFaqViews always renders a row that carries the add
			// button.
			if (this.faqList.size() == 0) {
				this.faqList.add(new Faq());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.refreshAll();

		// Set even after a parse failure, which turns on the finish intercept and the onResume
		// refresh.
		this.dataLoaded = true;
	}

	/**
	 * Serialises the same map that is uploaded, so restoreProfile(2) can read a draft with the
	 * upload keys. commit blocks until the value is written.
	 */
	private void saveDraft() {
		this.getPreferences(MODE_PRIVATE).edit().putString(this.draftKey, new JSONObject(this.buildProfileMap()).toString()).commit();
		Toast.makeText(this.context, "데이터를 임시 저장하였습니다.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies the trimmed text from each Faq's tagged row back into the object. An entry without a
	 * row, such as one just added, keeps its values.
	 */
	private void syncFaqInputs() {
		for (int i = 0; i < this.faqList.size(); i++) {
			Faq faq = faqList.get(i);
			View v = this.faqContainer.findViewWithTag(faq);
			if (v != null) {
				faq.title = ((EditText) v.findViewById(R.id.title_et)).getText().toString().trim();
				faq.content = ((EditText) v.findViewById(R.id.content_et)).getText().toString().trim();
			}
		}
	}

	/**
	 * While the field has focus, asks the direct parent not to intercept touches, so drags scroll
	 * the text. An ACTION_SCROLL event releases the parent and is consumed. Returning false
	 * otherwise lets the EditText handle the touch normally.
	 */
	private void disallowParentScrollOnTouch(final EditText editText) {
		editText.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (editText.hasFocus()) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
						v.getParent().requestDisallowInterceptTouchEvent(false);
						return true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Clears first, so when areaView is null the list ends up empty and validation fails on areas.
	 */
	private void syncAreas() {
		this.areaList.clear();
		if (this.areaView != null) {
			this.areaList.addAll(this.areaView.getAreaArrayList());
		}
	}

	private void updateAreaView() {
		if (this.areaView != null) {
			this.areaView.updateUI();
		}
	}

	/**
	 * A null or empty list shows the label as the tap target. Otherwise the container is rebuilt
	 * after calling sort, with one view per non-null Category.
	 */
	private void updateCategoryView() {
		if (this.categoryList == null || this.categoryList.size() == 0) {
			this.categoryLabel.setVisibility(View.VISIBLE);
			this.categoryContainer.setVisibility(View.GONE);
		} else {
			this.categoryLabel.setVisibility(View.GONE);
			this.categoryContainer.setVisibility(View.VISIBLE);
			this.categoryContainer.removeAllViews();

			this.categoryList.sort();
			for (final Category category : (Iterable<Category>) this.categoryList) {
				if (category != null) {
					this.categoryContainer.addView(category.getView(this.context));
				}
			}
		}
	}

	/**
	 * Maps the status to text. success shows the name, the formatted update date and a completion
	 * line. ready shows a highlighted waiting notice. Anything else shows a not-certified line and
	 * the first-registration button text, then returns early. Only success and ready reach the
	 * re-registration label at the end.
	 */
	private void loadCertificationStatus() {
		new CertStatusTask(this.context, new TaskCallback<CertStatusTask>() {
			public void onTaskFinished(CertStatusTask result) {
				String certStatus = "";
				String name = "";
				String date = "";
				if (result.isSuccess()) {
					certStatus = result.getCertStatus();
					name = result.getName();
					date = result.getUpdateDate();
				}

				// A failed request keeps the empty default status, which falls into the
				// not-certified branch.
				if (certStatus.equals("success")) {
					ProfileCompanyActivity.this.certStatusTv.setText(String.format("%s\n%s\n사업자인증이 완료되었습니다.", name, AppUtils.getDateString(AppUtils.getDateFromDateTime(date))));
				} else if (certStatus.equals("ready")) {
					ProfileCompanyActivity.this.certStatusTv.setText(Html.fromHtml("<font color=\"#FF6600\">사업자 인증대기</font><br/>사업자등록증을 확인하고 있습니다.<br/>인증을 기다려주십시오."));
				} else {
					ProfileCompanyActivity.this.certStatusTv.setText("아직 사업자인증이 되지 않았습니다.");
					ProfileCompanyActivity.this.certButton.setText("[사업자등록증 등록하기]");
					return;
				}
				ProfileCompanyActivity.this.certButton.setText("[사업자등록증 다시등록]");
			}
		}).execute();
	}

	/**
	 * Rebuilds every row; row i is the last when i equals size minus 1. Example: with three
	 * entries, only row 2 gets the add button.
	 */
	private void refreshFaqViews() {
		this.faqContainer.removeAllViews();
		for (int i = 0; i < this.faqList.size(); i++) {
			this.faqContainer.addView(this.createFaqView(i, faqList.size() - 1 == i));
		}
	}

	/**
	 * Rebuilds all thumbnails as 48dp centre-cropped squares tagged with their photos entry. A
	 * thumbnail becomes deletable only once its image has loaded; deleting removes the entry by
	 * its tag and rebuilds the list.
	 */
	private void refreshAttachments() {
		this.attachContainer.removeAllViews();
		for (int i = 0; i < this.photos.size(); i++) {
			Object photo = this.photos.get(i);
			String url = "";
			if (photo != null) {
				if (photo instanceof File) {
					url = Uri.fromFile((File) photo).toString();
				} else {
					// Server entries append the stored name to ATTACH_IMG_URL and request the
					// thumbnail size.
					url = AppConfig.ATTACH_IMG_URL + photo + "&type=thumbNail";
				}
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dp(this.context, 48), AppUtils.dp(this.context, 48));
			lp.rightMargin = AppUtils.dp(this.context, 4);

			final ImageView iv = new ImageView(this.context);
			iv.setLayoutParams(lp);
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setTag(photo);
			this.getOrCreateAttachRow().addView(iv);

			// The click handler is set on load completion, on the same view that carries the tag
			// read at delete time.
			this.imageLoader.displayImage(url, iv, this.displayOptions, new SimpleImageLoadingListener() {
				@Override public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					view.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(final View v) {
							new AlertDialog.Builder(ProfileCompanyActivity.this.context).setTitle("확인").setMessage("선택한 이미지를 삭제하시겠습니까?").setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											if (v.getTag() != null) {
												ProfileCompanyActivity.this.photos.remove(v.getTag());
											}
											ProfileCompanyActivity.this.refreshAttachments();
										}
									}).setNegativeButton(android.R.string.cancel, null).create().show();
						}
					});
				}
			});
		}

		// Ten entries is the cap; at 10 photos no add button is shown. The button also goes
		// through getOrCreateAttachRow, so with exactly 5 photos it starts row two.
		if (this.photos.size() < 10) {
			final Button button = new Button(this.context);
			button.setPadding(0, 0, 0, 0);
			button.setBackgroundColor(Color.parseColor("#AAAAAA"));
			button.setText("사진\n첨부");
			button.setTextColor(Color.WHITE);
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			button.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp(this.context, 48), AppUtils.dp(this.context, 48)));
			button.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					ProfileCompanyActivity.this.startActivityForResult(Intent.createChooser(galleryIntent, "File Chooser"), requestAttachPhoto);
				}
			});
			this.getOrCreateAttachRow().addView(button);
		}
	}

	/**
	 * Prefers the local picked file. Otherwise, when the account has a photo, it loads the server
	 * thumbnail and shows the confirm notice unless photoConfirmYN is Y. With neither, the view
	 * keeps whatever it already showed.
	 */
	private void refreshProfilePhoto() {
		this.photoConfirmTv.setVisibility(View.GONE);

		String url = null;
		if (this.profilePhotoFile != null && this.profilePhotoFile.exists()) {
			url = Uri.fromFile(this.profilePhotoFile).toString();
		} else if (this.userManager.photoYN.equals("Y")) {
			if (!this.userManager.photoConfirmYN.equals("Y")) {
				this.photoConfirmTv.setVisibility(View.VISIBLE);
			}
			url = this.userManager.getProfilePhotoUrl() + "&type=thumbNail";
		}

		if (url != null) {
			this.imageLoader.displayImage(url, this.profilePhotoView, this.displayOptions);
		}
	}

	/**
	 * Redraws the views that depend on the restored lists and fetches the certification status
	 * again.
	 */
	private void refreshAll() {
		this.updateAreaView();
		this.updateCategoryView();
		this.refreshFaqViews();
		this.loadCertificationStatus();
	}

	/**
	 * Refreshes the certification status on each return, for example from
	 * CertificationCompanyActivity, but only once data has loaded; the first fetch comes from
	 * refreshAll in restoreProfile.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (this.dataLoaded) {
			this.loadCertificationStatus();
		}
	}
}
