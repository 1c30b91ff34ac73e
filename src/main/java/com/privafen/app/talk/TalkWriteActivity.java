/*
 * Lets the user write a new talk post, or edit one passed in the "talk" intent extra. onCreate
 * sets the layout and calls initViews, which binds the views, picks edit or new mode, fills the
 * type spinner and runs a certification check. After that check, edit mode loads the post's photos
 * and fields, while new mode first fetches the last used area and category. Picked photos and a
 * chosen category come back through onActivityResult and update the shared talk and photoPaths.
 * submitTalk validates the form, copies it into talk and hands talk and photoPaths to
 * TalkWriteTask.
 */
package com.privafen.app.talk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.talk2.Talk;
import app.talk2.TalkType;
import app.talk2.TalkTypeList;

import com.privafen.app.R;
import com.privafen.app.common.area.view.AreaSelectView;
import com.privafen.app.common.category.CategoryMultipleActivity;
import com.google.android.flexbox.FlexboxLayout;

import app.talk3.TalkLastContentTask;
import app.talk3.TalkWriteTask;

import app.config.AppConfig;
import app.util.AppUtils;
import app.certification.CertCheckTask;
import app.dialogs.SupportDialogs;
import app.category.model.Category;
import org.apache.commons.lang3.StringUtils;
import photo.ImageSaver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import app.task.TaskCallback;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

public class TalkWriteActivity extends Activity {

    /**
     * These request codes let onActivityResult tell the image picker result (1) from the category
     * picker result (3); they are only compared, never interpreted.
     */
    private final int pickImageRequestCode = 1;
    private final int categoryRequestCode = 3;

    /**
     * Holds the activity so anonymous listeners and tasks can use it, since "this" inside them
     * refers to the inner object.
     */
    private final Context context = this;

    /**
     * Set true only in initViews when the intent carried a talk; after the certification check it
     * decides whether the last-content lookup runs.
     */
    private boolean isEditMode = false;

    /**
     * Mixes File objects for newly picked local images with server photo names split out of
     * talk.photo; refreshPhotos branches on that type, and deletion removes the exact object
     * stored as a thumbnail's tag.
     */
    private ArrayList photoPaths;

    /**
     * Either the post from the intent (edit) or a fresh Talk (new); submitTalk overwrites its
     * type, content, area and coordinates before sending.
     */
    private Talk talk;

    private ArrayAdapter talkTypeAdapter;

    private TextView titleTv;
    private Spinner talkTypeSpinner;
    private EditText contentEt;
    private LinearLayout attachPhotoLayout;
    private AreaSelectView areaSelectView;
    private TextView categoryTv;
    private FlexboxLayout categoryContainer;
    private Button confirmBtn;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions displayOptions;

    /**
     * Builds one set of display options shared by every thumbnail: exact scaling, no delay, cached
     * in memory and on disk.
     */
    public TalkWriteActivity() {
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .resetViewBeforeLoading(false)
                .delayBeforeLoading(0)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other resultCode, such as a cancelled picker, are ignored and leave the
        // form unchanged.
        if (requestCode == pickImageRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                onPhotoPicked(requestCode, data);

            }
        } else if (requestCode == categoryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The category is applied only when the picker returned the extra;
                // refreshAreaAndCategory then redraws both the area view and the category chip.
                if (data.hasExtra("category")) {
                    talk.category = (Category) data.getSerializableExtra("category");
                    refreshAreaAndCategory();
                }
            }
        }
    }

    /**
     * The picked content URI is given to ImageSaver; on success the returned file is appended only
     * if it is non-null and exists on disk, then the thumbnails are rebuilt.
     */
    private void onPhotoPicked(final int requestCode, Intent data) {
        new ImageSaver(context, data.getData(), new TaskCallback<ImageSaver>() {
            @Override
            public void onTaskFinished(ImageSaver task) {
                if (task.isSuccess()) {
                    if (requestCode == pickImageRequestCode) {
                        // 이미지를 추가할 경우
                        // 로컬이미지경로를 넘겨줌
                        if (task.getFile() != null) {
                            if (task.getFile().exists()) {
                                photoPaths.add(task.getFile());
                                refreshPhotos();
                            }
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * Reads the spinner selection; the placeholder at position 0 is built without an id, so
     * choosing it leaves selectedtalkTypeIdx empty and the method stops with a toast.
     */
    private void submitTalk() {
        Object selectedTalkTypeObject = talkTypeSpinner.getSelectedItem();
        String selectedtalkTypeIdx = null;
        if (selectedTalkTypeObject != null && selectedTalkTypeObject instanceof TalkType) {
            TalkType selectedTalkType = (TalkType) selectedTalkTypeObject;

            if (!StringUtils.isEmpty(selectedTalkType.id)) {
                selectedtalkTypeIdx = selectedTalkType.id;
            }
        }

        if (StringUtils.isEmpty(selectedtalkTypeIdx)) {
            Toast.makeText(context, "카테고리를 선택해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Content is trimmed first, so whitespace-only input counts as empty and blocks
        // submission.
        if (contentEt.getText().toString().trim().length() == 0) {
            Toast.makeText(context, "내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The area is read from the view at submit time; the category is already in talk, set by
        // onActivityResult or loadTalk.
        if (areaSelectView != null) {
            talk.area = areaSelectView.getArea();
        }
        talk.talkType = selectedtalkTypeIdx;
        talk.content = contentEt.getText().toString().trim();
        // Coordinates come from AppConfig's static fields as they stand when the user presses
        // confirm.
        talk.latitude = AppConfig.latitude;
        talk.longitude = AppConfig.longitude;

        // Only on success does the screen report RESULT_OK and close; otherwise it stays open with
        // the form intact.
        new TalkWriteTask(context, talk, photoPaths, new TaskCallback<TalkWriteTask>() {
            @Override
            public void onTaskFinished(TalkWriteTask task) {
                if (task.isSuccess()) {
                    Toast.makeText(context, "토크를 등록하였습니다.", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }).execute();
    }

    /**
     * Returns the last photo row, adding a new one when there is none or the last holds 5 views.
     * For example, after 7 items the rows hold 5 and 2, so the 8th joins the second row; the 11th
     * would start a third. Rows after the first get a 4dp top margin.
     */
    private LinearLayout getOrCreatePhotoRow() {
        if (attachPhotoLayout.getChildCount() == 0) {
            LinearLayout l = new LinearLayout(context);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            l.setLayoutParams(p);
            attachPhotoLayout.addView(l);
        } else if (((ViewGroup) attachPhotoLayout.getChildAt(attachPhotoLayout.getChildCount() - 1)).getChildCount() >= 5) {
            LinearLayout l = new LinearLayout(context);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            p.topMargin = AppUtils.dp(context, 4);
            l.setLayoutParams(p);
            attachPhotoLayout.addView(l);
        }
        return (LinearLayout) attachPhotoLayout.getChildAt(attachPhotoLayout.getChildCount() - 1);
    }

    private void initViews() {
        titleTv = findViewById(R.id.title_tv);
        talkTypeSpinner = findViewById(R.id.talk_type_sp);
        contentEt = findViewById(R.id.content_et);
        attachPhotoLayout = findViewById(R.id.attach_photo_ll);
        areaSelectView = findViewById(R.id.area_asv);
        categoryTv = findViewById(R.id.category_tv);
        categoryContainer = findViewById(R.id.category_container_fl);
        confirmBtn = findViewById(R.id.confirm_btn);

        // The presence of the serialized "talk" extra is what switches the screen into edit mode.
        if (getIntent().hasExtra("talk")) {
            talk = (Talk) getIntent().getSerializableExtra("talk");
        }

        if (talk != null) {
            // 수정
            titleTv.setText("토크 수정");
            confirmBtn.setText("수정하기");

            isEditMode = true;
        } else {
            // 신규
            talk = new Talk();
            // A new post starts with no area or category so loadTalk can fill them from the last
            // post; an optional "talkType" extra is later matched by selectTalkType.
            talk.category = null;
            talk.area = null;

            if (getIntent().hasExtra("talkType")) {
                talk.talkType = getIntent().getStringExtra("talkType");
            }
        }

        titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The spinner list always starts with the placeholder, followed by the AppConfig types not
        // marked isExtraType, so position 0 never maps to a real type.
        TalkTypeList talkTypeList = new TalkTypeList();

        TalkType first = new TalkType();
        first.name = "선택";
        talkTypeList.add(first);

        if (AppConfig.talkTypeArrayList != null) {
            for (int i = 0; i < AppConfig.talkTypeArrayList.size(); i++) {
                TalkType talkType = AppConfig.talkTypeArrayList.get(i);
                if (!talkType.isExtraType) {
                    talkTypeList.add(talkType);
                }
            }
        }

        talkTypeAdapter = new ArrayAdapter(
                context,
                R.layout.item_spinner,
                talkTypeList.toArray());

        // Layout for All ROWs of Spinner.  (Optional for ArrayAdapter).
        talkTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        talkTypeSpinner.setAdapter(talkTypeAdapter);
        talkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first child is the view showing the current selection; it gets the hint
                // color while the placeholder is selected and normal text color otherwise.
                TextView textView = (TextView) parent.getChildAt(0);
                textView.setTextColor(getResources().getColor(position == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 아무일도 안일어남.
            }
        });

        // Lets the multi-line content field scroll itself when it sits inside a scrolling parent.
        setupTouchScrolling(contentEt);

        areaSelectView.setShouldSelectChild(false);

        // Opens the category picker limited to one choice, passing the current category so it can
        // be shown preselected; the result returns under categoryRequestCode.
        categoryTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent categoryIntent = new Intent(context, CategoryMultipleActivity.class);
                categoryIntent.putExtra("maxSize", 1);

                if (talk.category != null) {
                    categoryIntent.putExtra("category", talk.category);
                }

                startActivityForResult(categoryIntent, categoryRequestCode);
            }
        });

        // Tapping the chip area reopens the same picker with the same extras, so a chosen category
        // can be replaced.
        categoryContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent categoryIntent = new Intent(context, CategoryMultipleActivity.class);
                categoryIntent.putExtra("maxSize", 1);

                if (talk.category != null) {
                    categoryIntent.putExtra("category", talk.category);
                }

                startActivityForResult(categoryIntent, categoryRequestCode);
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTalk();
            }
        });

        // Created before the certification task starts, because its callback path reaches
        // loadExistingPhotos, which appends to this list.
        photoPaths = new ArrayList();

        // If the check returns RESULT_CODE_CERT, only the certification dialog is shown and the
        // form is not filled. Otherwise edit mode loads photos and selects the type directly,
        // while new mode goes through loadTalk, which ends with the same two calls.
        new CertCheckTask(context, "talkWrite", new TaskCallback<CertCheckTask>() {
            @Override
            public void onTaskFinished(CertCheckTask task) {
                if (task.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
                    // 본인인증에 대한 설정이 있고 인증이 되지 않았을 경우
                    SupportDialogs.showCertificationDialog(context, true);
                } else {
                    if (isEditMode) {
                        loadExistingPhotos();

                        selectTalkType();

                    } else {
                        // 최근 영역/카테고리를 조회
                        loadTalk();


                    }
                }


            }
        }).execute();
    }

    /**
     * Makes sure the image loader is initialized before thumbnails are requested. When photoYN is
     * "Y", talk.photo is split on '|', so "a.jpg|b.jpg" adds two name strings. refreshPhotos runs
     * in every case, so the upload button appears even with no photos.
     */
    private void loadExistingPhotos() {
        if (!ImageLoader.getInstance().isInited()) {
            AppUtils.initAUIL(context);
        }

        if (talk.photoYN.equals("Y")) {
            String photoArray[] = talk.photo.split("\\|");


            for (int loop = 0; loop < photoArray.length; loop++) {
                photoPaths.add(photoArray[loop]);
            }
        }

        refreshPhotos();
    }

    /**
     * Selects the first spinner item whose id equals talk.talkType; if none matches, the
     * placeholder stays selected. It then copies the content into the editor and redraws area and
     * category, pushing talk's values into the form.
     */
    private void selectTalkType() {

        int selectPosition = -1;
        for (int i = 0; i < talkTypeSpinner.getCount(); i++) {
            Object selectedTalkTypeObject = talkTypeSpinner.getItemAtPosition(i);

            if (selectedTalkTypeObject != null && selectedTalkTypeObject instanceof TalkType) {
                TalkType selectedTalkType = (TalkType) selectedTalkTypeObject;
                if (selectedTalkType.id != null && selectedTalkType.id.equals(talk.talkType)) {
                    selectPosition = i;
                    break;
                }
            }
        }

        if (selectPosition != -1) {
            talkTypeSpinner.setSelection(selectPosition);
        }

        contentEt.setText(talk.content);
        refreshAreaAndCategory();
    }

    /**
     * Fetches the user's last talk and copies its area and category only when both the talk and
     * each value have an idx other than -1. Photos and type selection run afterwards whether or
     * not the request succeeded, so the form is always drawn.
     */
    private void loadTalk() {
        new TalkLastContentTask(context, new TaskCallback<TalkLastContentTask>() {
            @Override
            public void onTaskFinished(TalkLastContentTask task) {
                if (task.isSuccess()) {
                    if (task.getTalk().idx != -1) {
                        Talk lastTalk = task.getTalk();

                        if (lastTalk.area != null && lastTalk.area.idx != -1) {
                            talk.area = lastTalk.area;
                        }
                        if (lastTalk.category != null && lastTalk.category.idx != -1) {
                            talk.category = lastTalk.category;
                        }
                    }
                }

                loadExistingPhotos();

                selectTalkType();


            }
        }).execute();
    }

    /**
     * While the field has focus, the parent is asked not to intercept touches so drags scroll the
     * text. ACTION_SCROLL events release the parent and are consumed. Returning false otherwise
     * leaves normal EditText touch handling in place.
     */
    private void setupTouchScrolling(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (editText.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    if ((event.getAction() & event.ACTION_MASK) == MotionEvent.ACTION_SCROLL) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Pushes talk.area, which may be null for a new post with no previous area, into the selector
     * view.
     */
    private void updateArea() {
        if (areaSelectView != null) {
            areaSelectView.setArea(talk.area);
        }
    }

    /**
     * Shows the prompt text when no category is set, or the container holding the category's view
     * otherwise; the container is cleared first so repeated refreshes never stack chips.
     */
    private void updateCategory() {
        if (talk != null && talk.category != null) {
            categoryTv.setVisibility(View.GONE);
            categoryContainer.setVisibility(View.VISIBLE);
            categoryContainer.removeAllViews();
            categoryContainer.addView(talk.category.getView(context));
        } else {
            categoryTv.setVisibility(View.VISIBLE);
            categoryContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every row from scratch. File entries become file URIs; other entries become
     * TALK_IMG_URL plus the name plus "&type=thumbNail"; a null entry gets an empty URL.
     */
    private void refreshPhotos() {
        attachPhotoLayout.removeAllViews();

        for (int loop = 0; loop < photoPaths.size(); loop++) {
            final Object photoPath = photoPaths.get(loop);

            String imageUrl = photoPath != null ? (photoPath instanceof File ? Uri.fromFile((File) photoPath).toString() : AppConfig.TALK_IMG_URL + photoPath + "&type=thumbNail") : "";

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(AppUtils.dp(context, 48),
                    AppUtils.dp(context, 48));
            // Each thumbnail is a 48dp square with 4dp spacing to its right.
            p.rightMargin = AppUtils.dp(context, 4);

            final ImageView preview = new ImageView(context);

            preview.setLayoutParams(p);
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // 삭제를 위해 경로값을 태그에 저장해둔다
            preview.setTag(photoPath);

            // The view is placed before loading starts, so thumbnails keep list order however the
            // downloads finish.
            getOrCreatePhotoRow().addView(preview);
            imageLoader.displayImage(imageUrl, preview, displayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, final View view, Bitmap loadedBitmap) {
                            super.onLoadingComplete(imageUri, view, loadedBitmap);

                            // The delete handler is attached only after a successful load, so a
                            // thumbnail that failed to load cannot be tapped to delete.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new AlertDialog.Builder(context)
                                            .setTitle("확인")
                                            .setMessage("선택한 이미지를 삭제하시겠습니까?")
                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The tag is the same object held in photoPaths, so
                                                    // remove drops that entry (the first equal element)
                                                    // before the rows are rebuilt.
                                                    if (view.getTag() != null) {
                                                        photoPaths.remove(view.getTag());
                                                    }

                                                    refreshPhotos();
                                                }
                                            })
                                            .setNegativeButton(android.R.string.cancel, null)
                                            .create().show();
                                }
                            });
                        }
                    });
        }

        // The upload button is added only while fewer than 10 photos are attached; with 9 photos
        // it becomes the 10th item, and with 10 it is omitted.
        if (photoPaths.size() < 10) {
            final Button btnUpload = new Button(context);
            btnUpload.setPadding(0, 0, 0, 0);
            btnUpload.setBackgroundColor(Color.parseColor("#AAAAAA"));
            btnUpload.setText("사진\n첨부");
            btnUpload.setTextColor(Color.WHITE);
            btnUpload.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(AppUtils.dp(context, 48),
                    AppUtils.dp(context, 48));

            btnUpload.setLayoutParams(p);

            btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // A chooser wraps the gallery pick intent; the chosen image returns to
                    // onActivityResult under pickImageRequestCode.
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), pickImageRequestCode);
                }
            });

            getOrCreatePhotoRow().addView(btnUpload);
        }
    }

    /**
     * Area and category are always redrawn together after talk changes.
     */
    private void refreshAreaAndCategory() {
        updateArea();

        updateCategory();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_talk_write);

        // Views must exist after setContentView before initViews looks them up.
        initViews();
    }
}
