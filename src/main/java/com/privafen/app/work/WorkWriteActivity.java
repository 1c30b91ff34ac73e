/*
 * Runs a form screen that posts a new daily-pay work listing or edits an existing one. It collects
 * category, area, address, date, time, hours, headcount, pay and up to ten photos, then uploads
 * them. bindViews wires the views and listeners and then runs a certification check. If the check
 * passes, edit mode fills the form from the WorkItem passed in the intent, while new mode first
 * loads the last saved content as a template. Picker screens report back through onActivityResult,
 * which writes into the shared work object, and refreshPhotoViews rebuilds the thumbnail grid from
 * photoList after every change.
 */
package com.privafen.app.work;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.common.address.AddressSearchActivity;
import com.privafen.app.common.area.AreaActivity;
import com.privafen.app.common.category.CategoryActivity;

import base.BaseJoinActivity;

import app.category.model.Category;

import app.certification.CertCheckTask;

import app.config.AppConfig;

import app.dialogs.SupportDialogs;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

import listing.ListItem;

import app.work.WorkItem;

import photo.ImageSaver;

import app.task.TaskCallback;

import app.util.AppUtils;

import app.work2.LastContentTask;
import app.work2.WorkUploadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class WorkWriteActivity extends BaseJoinActivity {

	/**
	 * These request codes tell onActivityResult which picker returned, so each must stay distinct.
	 */
	private final int requestImage = 1;
	private final int requestArea = 2;
	private final int requestCategory = 3;
	private final int requestAddress = 4;
	
	private final Context context = this;
	/**
	 * Set only in bindViews when the intent carries a work extra; the certification callback reads
	 * it to choose between filling the form directly and calling loadWork.
	 */
	private boolean isEditMode = false;
	
	private TextView titleView;
	private TextView areaView;
	private TextView categoryView;
	private TextView addressView;
	private EditText contentView;
	private LinearLayout photoContainer;
	private EditText detailAddressView;
	private EditText workDateView;
	private EditText workTimeView;
	private Spinner workHourSpinner;
	private EditText workCountView;
	private EditText workPayView;
	
	private Button confirmButton;
	
	private ArrayAdapter hourAdapter;
	
	/**
	 * Holds the form state: picker results are written here at once, while text fields are copied
	 * in only by saveWork just before upload.
	 */
	private WorkItem work;
	
	/**
	 * Raw list that mixes File entries for newly picked images with entries split from work.photo
	 * for photos already on the server; refreshPhotoViews branches on the element type to build
	 * each URL.
	 */
	private ArrayList photoList;
    
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.resetViewBeforeLoading(false)
		.delayBeforeLoading(0) 
		.cacheInMemory(true) 
		.cacheOnDisk(true)    
		.build();



	/**
	 * Copies the picked image asynchronously through ImageSaver. The file is appended and the grid
	 * redrawn only when the task succeeds and the file exists; any other outcome is dropped
	 * without a message.
	 */
	private void handlePickedImage(final int requestCode, Intent data) {
		final Uri originUri = data.getData();
		
		ImageSaver saveTask = new ImageSaver(context, originUri, new TaskCallback<ImageSaver>() {

			@Override
			public void onTaskFinished(ImageSaver task) {
				if (task.isSuccess()) {
					if (requestCode == requestImage) {
						if (task.getFile() != null) {
							if (task.getFile().exists()) {
								photoList.add(task.getFile());
								refreshPhotoViews();
							}
						}
					}
				}
			}  
		});
		saveTask.execute();
	}
	
	/**
	 * Checks required fields in a fixed order and stops at the first missing one with a toast.
	 * Category, area and address are checked on work because only the pickers set them. Headcount
	 * and detail address are optional.
	 */
	private void saveWork() {
		if (work.category == null) {
			Toast.makeText(context, "업무분야를 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (contentView.getText().toString().trim().length() == 0) {
			Toast.makeText(context, "업무내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (work.area == null) {
			Toast.makeText(context, "출근지역을 입력해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (StringUtils.isEmpty(work.addressPrimary)) {
			Toast.makeText(context, "주소를 입력해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (workDateView.getText().toString().trim().length() == 0) {
			Toast.makeText(context, "출근날짜를 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (workTimeView.getText().toString().trim().length() == 0) {
			Toast.makeText(context, "출근시간을 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Position 0 is the placeholder entry, so it counts as no selection.
		if (workHourSpinner.getSelectedItemPosition() == 0) {
			Toast.makeText(context, "근무시간을 선택해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (workPayView.getText().toString().trim().length() == 0) {
			Toast.makeText(context, "지급일당을 입력해주세요.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		work.content = contentView.getText().toString().trim();
		work.addressSecondary = detailAddressView.getText().toString().trim();
		// Date text and time text are joined with a single space, which is the date-time form
		// fillForm later parses back apart.
		work.workDate = workDateView.getText().toString().trim()+" "+workTimeView.getText().toString().trim();
		// The spinner position equals the hour count because of how hourList is built, e.g.
		// position 8 is stored as "8".
		work.workHour = String.valueOf(workHourSpinner.getSelectedItemPosition());
		// An empty or non-numeric headcount becomes -1, e.g. "abc" gives -1; fillForm treats -1 as
		// blank.
		work.workCount = NumberUtils.toInt(workCountView.getText().toString().trim(), -1);
		work.workPay = workPayView.getText().toString().trim();
		
		// The whole photoList, Files and server entries alike, goes to the upload. On success the
		// screen returns RESULT_OK and closes; otherwise it stays open with the entered data.
		WorkUploadTask saveTask = new WorkUploadTask(context, work, photoList, new TaskCallback<WorkUploadTask>() {

			@Override
			public void onTaskFinished(WorkUploadTask task) {
				if (task.isSuccess()) {
					Toast.makeText(context, "일당을 등록하였습니다.", Toast.LENGTH_SHORT).show();
					setResultCode(Activity.RESULT_OK);
					finish();
				}
			}  
		});
		saveTask.execute();	
	}
	
	/**
	 * Returns the last row if it holds fewer than four views, otherwise appends a new full-width
	 * row, with a 4dp top margin on every row after the first. For example, five photos plus the
	 * add button give rows of 4 and 2.
	 */
	private LinearLayout getPhotoRow() {
		LinearLayout photoRow;
		if (photoContainer.getChildCount()!=0 && ((ViewGroup)photoContainer.getChildAt(photoContainer.getChildCount()-1)).getChildCount() < 4) {
			photoRow = (LinearLayout)photoContainer.getChildAt(photoContainer.getChildCount()-1);
		}
		else {
			photoRow = new LinearLayout(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (photoContainer.getChildCount()!=0) {
				params.topMargin = AppUtils.dp(context, 4);
			}
			photoRow.setLayoutParams(params);
			
			photoContainer.addView(photoRow);
		}
		return photoRow;
	}

	/**
	 * Fetches the last content for reuse as a template. A returned work with idx other than -1
	 * replaces the blank item, but idx is reset to -1 and workDate is cleared so it saves as a new
	 * listing with a fresh date. The photo list and form are filled even when the task fails.
	 */
	private void loadWork() {
		LastContentTask task = new LastContentTask(context, new TaskCallback<LastContentTask>() {

			@Override
			public void onTaskFinished(LastContentTask task) {
				if (task.isSuccess()) {
					if (task.getWork().idx != -1) {
						work = task.getWork();
						
						work.idx = -1;
						work.workDate = "";
					}
				}
				
				loadPhotoList();
				fillForm();
			}  
		});
		task.execute();			
	}
	
	private void bindViews() {
		
		titleView = (TextView) findViewById(R.id.title_tv);
		categoryView = (TextView) findViewById(R.id.category_tv);
		contentView = (EditText) findViewById(R.id.content_et);
		photoContainer = (LinearLayout) findViewById(R.id.attach_photo_ll);
		areaView = (TextView) findViewById(R.id.area_tv);
		addressView = (TextView) findViewById(R.id.address_primary_tv);
		detailAddressView = (EditText) findViewById(R.id.address_secondary_et);
		workDateView = (EditText) findViewById(R.id.work_date_et);
		workTimeView = (EditText) findViewById(R.id.work_time_et);
		workHourSpinner = (Spinner) findViewById(R.id.work_hour_sp);
		workCountView = (EditText) findViewById(R.id.work_count_et);
		workPayView = (EditText) findViewById(R.id.work_pay_et);
		
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		
		
		// An intent extra named work switches the screen into edit mode.
		if (getIntent().hasExtra("work"))
			work = (WorkItem) getIntent().getSerializableExtra("work");
		
		if (work!=null) {
			titleView.setText("일당 수정하기");
			confirmButton.setText("수정완료");
			isEditMode = true;
		}
		else {
			// A new item starts with category and area explicitly null, because saveWork and
			// refreshSummaryFields treat null as not chosen.
			work = new WorkItem();
			work.category = null;
			work.area = null;
		}
		
		// Tapping the title closes the screen like a back button.
		titleView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		categoryView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CategoryActivity.class);
				// The category and area pickers receive position 0 plus the current selection, if
				// any, so they can show it.
				intent.putExtra("position", 0);
				
				if (work.category != null)
					intent.putExtra("category", work.category);
				
				startActivityForResult(intent, requestCategory);
			}
		});
		
		// Lets the multi-line content field scroll its own text inside the scrolling parent.
		preventParentScroll(contentView);
		
		areaView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AreaActivity.class);
				intent.putExtra("position", 0);
				
				if (work.area!=null)
					intent.putExtra("area", work.area);
				
				startActivityForResult(intent, requestArea);
			}
		});		
		
		addressView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddressSearchActivity.class);
				startActivityForResult(intent, requestAddress);			
			}
		});
		
		workDateView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				// The dialog opens on the date parsed from the field's current text.
				now.setTime(AppUtils.getDateFromDate(workDateView.getText().toString()));
				new DatePickerDialog(context, new OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar cal = Calendar.getInstance();
			            // Month is zero-based both in the picker callback and in Calendar.set, so
			            // it passes straight through before formatting as yyyy-MM-dd.
			            cal.set(year, monthOfYear, dayOfMonth);
			            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
			            workDateView.setText(df.format(cal.getTime()));
					}
				}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		
		workTimeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar now = Calendar.getInstance();
				// An empty time field opens the picker at 09:00; otherwise the picker starts from
				// the field's text.
				if (StringUtils.isEmpty(workTimeView.getText().toString()))
					now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 9, 0);
				else
					now.setTime(AppUtils.getDateFromDate(workTimeView.getText().toString()));
				new TimePickerDialog(context, new OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						Calendar cal = Calendar.getInstance();
			            // Only hour and minute matter, since the result is formatted as 24-hour
			            // HH:mm.
			            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
			            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.KOREA);
			            workTimeView.setText(df.format(cal.getTime()));
					}
				}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
			}
		});
		
		// Builds 17 entries, a placeholder at index 0 followed by 1 to 16 hours, so each index
		// equals its hour count.
		ArrayList<String> hourList = new ArrayList<String>();
		hourList.add("근무시간 선택");
		for (int i = 1; i <= 16; i++)
			hourList.add(i+"시간");
		
		hourAdapter = new ArrayAdapter(context, R.layout.item_spinner, hourList.toArray());
		hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		workHourSpinner.setAdapter(hourAdapter);
		workHourSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Child 0 is the view showing the selected item; the placeholder is drawn in hint
				// color and real choices in normal text color.
				TextView tv = (TextView)parent.getChildAt(0);
				tv.setTextColor(getResources().getColor(position == 0 ? R.color.edit_text_hint_color : R.color.edit_text_color));				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			
			}
		});
		
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveWork();
			}
		});

		// Created before the certification task starts, because its callback fills this list
		// through loadPhotoList.
		photoList = new ArrayList();
		
		
		// Form data loads only after this check. When certification is required, a dialog is shown
		// instead and the form stays empty.
		CertCheckTask task = new CertCheckTask(context, "workWrite", new TaskCallback<CertCheckTask>() {

			@Override
			public void onTaskFinished(CertCheckTask task) {
				// result code 2: the user has to complete certification first
				if (task.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
					SupportDialogs.showCertificationDialog(context, true);
				}
				else {
					if (isEditMode) {
						loadPhotoList();
						fillForm();
					}
					else {
						loadWork();
					}
				}
			}  
		});
		task.execute();	
	}
	
	/**
	 * Initializes the image loader if needed. When photoYN is "Y", photo is split on the pipe into
	 * one entry per server photo, e.g. "a.jpg|b.jpg" gives two entries, and the grid is then
	 * redrawn.
	 */
	private void loadPhotoList() {
		if (!ImageLoader.getInstance().isInited())
			AppUtils.initAUIL(context);
		
		if (work.photoYN.equals("Y")) {
		    // String.split takes a regular expression, so the pipe must be escaped.
		    String[] array = work.photo.split("\\|");	
		    for (int i = 0; i < array.length; i++) 
		    	photoList.add(array[i]);
		}
		
		
		refreshPhotoViews();
	}
	
	/**
	 * Copies work into the views. workDate is parsed as a date-time and split into the date and
	 * time fields, and workHour is used as the spinner index. A failed parse is only printed,
	 * leaving that field as it was. Picker-backed fields are drawn last by refreshSummaryFields.
	 */
	private void fillForm() {
		contentView.setText(work.content);
		detailAddressView.setText(work.addressSecondary);
		
		if (!StringUtils.isEmpty(work.workDate)) {
			try {
				Date date = AppUtils.getDateFromDateTime(work.workDate);
				workDateView.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(date));
				workTimeView.setText(new SimpleDateFormat("HH:mm", Locale.KOREA).format(date));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			workHourSpinner.setSelection(Integer.parseInt(work.workHour));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// A headcount of -1 means none, so the field is left blank.
		if (work.workCount != -1)
			workCountView.setText(String.valueOf(work.workCount));
		workPayView.setText(work.workPay);
		
		
		refreshSummaryFields();
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // A picked image is handled only on RESULT_OK; a cancelled chooser changes nothing.
	    if(requestCode == requestImage){
	    	if(resultCode == Activity.RESULT_OK){  
	    		handlePickedImage(requestCode, data);
	        }
	    }
	    else if (requestCode == requestArea) {
	    	// For area and category, a cancel or a missing extra leaves the current value, while
	    	// isDeleted set to true clears the selection.
	    	if (resultCode != Activity.RESULT_OK || !data.hasExtra("area"))
		    	return;
	    	
	    	if (data.getBooleanExtra("isDeleted", false))
	    		work.area = null;
	    	else
	    		work.area = (ListItem) data.getSerializableExtra("area");

	    	refreshSummaryFields();
	    }
	    else if (requestCode == requestCategory) {
	    	if (resultCode != Activity.RESULT_OK || !data.hasExtra("category"))
		    	return;
	    	
	    	if (data.getBooleanExtra("isDeleted", false))
	    		work.category = null;
	    	else
	    		work.category = (Category) data.getSerializableExtra("category");
	    	
	    	refreshSummaryFields();
	    }
	    else if (requestCode == requestAddress) {
	    	// The address is applied only when all three extras are present; latitude and
	    	// longitude fall back to the current values.
	    	if (resultCode != Activity.RESULT_OK || !data.hasExtra("address") || !data.hasExtra("latitude") || !data.hasExtra("longitude"))
		    	return;
	    	
			work.addressPrimary = data.getStringExtra("address");
			work.latitude = data.getDoubleExtra("latitude", work.latitude);
			work.longitude = data.getDoubleExtra("longitude", work.longitude);
			
			refreshSummaryFields();
	    }
	}	
	
	/**
	 * While the field has focus, each touch asks the parent not to intercept, so drags scroll the
	 * text rather than the page. ACTION_SCROLL re-allows interception and is consumed. Every other
	 * event returns false so the EditText still handles it.
	 */
	private void preventParentScroll(final EditText et) {
		et.setOnTouchListener(new OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        if (et.hasFocus()) {
		            v.getParent().requestDisallowInterceptTouchEvent(true);
		            switch (event.getAction() & MotionEvent.ACTION_MASK){
		            case MotionEvent.ACTION_SCROLL:
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		                return true;
		            }
		        }
		        return false;
		    }
		});	
	}
	
	/**
	 * Clears and rebuilds the whole grid from photoList. A File becomes a file URI, any other
	 * element becomes a server thumbnail URL, and null becomes an empty URL.
	 */
	private void refreshPhotoViews() {
        photoContainer.removeAllViews();
		for(int i = 0; i < photoList.size(); i++) {
			Object photo = photoList.get(i);
			
			final String url;
			if (photo != null) {
				if (photo instanceof File) {
					url = Uri.fromFile((File)photo).toString();
				}
				else {
					url = AppConfig.WORK_IMG_URL + photo + "&type=thumbNail";
				}
			}
			else {
				url = "";
			}
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dp(context, 48), AppUtils.dp(context, 48));
			params.rightMargin = AppUtils.dp(context, 4);
			
			final ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(params);
			imageView.setScaleType(ScaleType.CENTER_CROP);
			// The tag holds the list element itself, so deletion can remove exactly the entry this
			// thumbnail shows.
			imageView.setTag(photo);
			getPhotoRow().addView(imageView);
			
	        imageLoader.displayImage(url, imageView, displayOptions, new SimpleImageLoadingListener() {
	
				@Override
				public void onLoadingComplete(String imageUri, final View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					
					// The delete handler is attached only when loading completes successfully, so
					// a thumbnail that failed to load cannot be removed by tapping it.
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(context)
							.setTitle("확인")
							.setMessage("선택한 이미지를 삭제하시겠습니까?")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) { 
							        if (view.getTag() != null)
							        	photoList.remove(view.getTag());
							        
							        refreshPhotoViews();
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.create()
							.show();
						}
					});
				}
	        });
	        
		}
		// The add button appears only while fewer than ten photos are attached, which caps the
		// list at ten. It is placed through getPhotoRow, so it follows the last thumbnail in the
		// same grid.
		if (photoList.size()<10) {
			Button btn = new Button(context);
			btn.setPadding(0, 0, 0, 0);
			btn.setBackgroundColor(Color.parseColor("#AAAAAA"));
			btn.setText("사진\n첨부");
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			btn.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp(context, 48), AppUtils.dp(context, 48)));
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The chooser result comes back through onActivityResult under requestImage.
					startActivityForResult(Intent.createChooser(intent, "File Chooser"), requestImage);
				}
			});
			getPhotoRow().addView(btn);
		}
	}
	
	/**
	 * Redraws the picker-backed fields from work; a null area or category shows as empty text.
	 */
	private void refreshSummaryFields() {
		if (work.area != null)
			areaView.setText(work.area.getSummary());
		else 
			areaView.setText("");
		
		if (work.category != null)
			categoryView.setText(work.category.getSummary());
		else
			categoryView.setText("");
		
		addressView.setText(work.addressPrimary);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_work_write);
		
		// All view wiring and data loading start from bindViews.
		bindViews();
	}

}
