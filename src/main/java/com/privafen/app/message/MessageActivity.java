/*
 * Shows one conversation with another user: reads the partner's profile from the launching
 * intent's "message" extra, binds a ChatAdapter to the list, and polls it for new rows through a
 * Handler loop that runs only between onResume and onPause. Text and picked gallery photos become
 * Message objects that carry the partner's fields and the current pIdx, and go to
 * MessageHelper.sendAsync, with messageSendListener reacting to each outcome. Friend and block
 * state lives in BlockListManager, and every action that changes it ends with updateProfileView so
 * the header label follows. Sending text or photos first runs CertCheckTask and opens the
 * certification dialog instead when it returns RESULT_CODE_CERT. Reporting turns the adapter's
 * rows into text, wraps it in encrypted JSON and posts it to the server, blocking the user locally
 * on success.
 */
package com.privafen.app.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.privafen.app.R;
import com.privafen.app.message.model.Message;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.privafen.app.api.ApiResult;
import app.certification.CertCheckTask;
import app.chat.ChatAdapter;
import app.chat2.BlockListManager;
import app.chat2.MessageHelper;
import app.config.AppConfig;
import app.dialogs.SupportDialogs;
import hashing.HashStringGenerator;
import app.http.AesCipher;
import app.http.HttpConnection;
import app.model.CurrentUser;
import app.task.TaskCallback;
import app.util.AppUtils;
import app.util.FileUtil;
import app.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

public class MessageActivity extends Activity {

	/**
	 * Host that reportUser posts its encrypted payload to; the cookie domain set alongside it
	 * names the same host.
	 */
	private final String serverUrl = "https://app.messenger.example/";
	/**
	 * Alias for the activity so anonymous listeners and tasks below can pass it where `this` would
	 * mean the listener itself.
	 */
	private final Context context = this;

	/**
	 * Local friend/block store keyed by userId; the dialogs, the popup menu and updateProfileView
	 * all query it live, so no copy of the state is kept here.
	 */
	private BlockListManager userRelationDb;

	private LinearLayout titleLayout;
	private TextView profileText;
	private TextView friendText;
	private ImageButton menuButton;

	private TextView priceText;

	private ListView chatList;

	private LinearLayout closeLayout;
	private LinearLayout inputLayout;

	private Button menuBtn;
	private EditText inputEdit;
	private Button sendBtn;

	/**
	 * Conversation index in the local store; -1 means not yet known. initViews resolves a negative
	 * value through MessageHelper.getpIdx, and a 10001 send result replaces it, pushing the new
	 * value into the adapter too.
	 */
	private int pIdx = -1;
	private String userId;
	private String nickname;
	private String sex;
	private int birthYear;
	private String photoYN;
	private String distance;
	/**
	 * "talkReply" or "userReply" turns the screen read-only in updateInputVisibility; any other
	 * value, including null, keeps the input bar.
	 */
	private String msgType;

	/**
	 * Read from the intent extra; photoConfirmYN is set to "Y" again at the end of initViews
	 * before it reaches the adapter.
	 */
	private boolean updatePhotoInfo = false;
	private String photoConfirmYN = "N";
	private String photoDate = "";

	private ChatAdapter chatAdapter;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the gallery pick started from the action dialog; a cancelled pick
		// returns a non-OK code and is ignored.
		if(resultCode == Activity.RESULT_OK && requestCode == 0) {
			loadPhotoFromIntent(data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message);
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The hardware/overflow menu key opens the same custom action dialog as menuBtn; returning
		// false tells Android not to display the empty options Menu.
		showActionDialog();

		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the pending what=0 message ends the polling loop, since each handled message is
		// what schedules the next one.
		refreshHandler.removeMessages(0);

		// CurrentUser.targetid is shared global state naming the partner whose screen is in front;
		// it is cleared here and set again in onResume.
		CurrentUser.getInstance().targetid = "";
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Starts polling at once; handleMessage then reschedules itself every 2000 ms until
		// onPause removes it.
		refreshHandler.sendEmptyMessage(0);

		CurrentUser.getInstance().targetid = userId;
	}

	private void updateInputVisibility() {

		// A null msgType falls through to the else branch, so the input bar shows.
		if(msgType != null && (msgType.equals("talkReply") || msgType.equals("userReply"))) {
			closeLayout.setVisibility(View.VISIBLE);
			inputLayout.setVisibility(View.GONE);
		}
		else {
			closeLayout.setVisibility(View.GONE);
			inputLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updateProfileView() {

		// For nickname "Kim", birthYear 1990 and distance "3km" this yields " Kim " +
		// toggleAgeBirthYear(1990) + "세 3km"; with birthYear 0 the age part is dropped, giving "
		// Kim 3km". The result is parsed by Html.fromHtml, so markup in these fields is rendered.
		String name = " "+nickname+
				" "+(birthYear == 0 ? "" : AppUtils.toggleAgeBirthYear(birthYear)+"세 ")+
				distance;

		profileText.setText(Html.fromHtml(name));

        // Friend is checked before block, so a user marked both shows only the friend label.
        if(userRelationDb.isFriend(userId)) {
            friendText.setText("♥친구");
            friendText.setTextColor(Color.parseColor("#FFFF00"));
        }
        else if(userRelationDb.isBlock(userId)) {
            friendText.setText("※차단");
            friendText.setTextColor(Color.parseColor("#333333"));
        }
        else {
            friendText.setText("");
        }
	}

	private void showMoreMenu(View v) {

		PopupMenu popup = new PopupMenu(context, v);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_message, popup.getMenu());
		popup.setOnMenuItemClickListener(menuItemClickListener);

		// Only one of the block/unblock items stays in the menu, matching the current state in the
		// store.
		if(userRelationDb.isBlock(userId)) {
			popup.getMenu().removeItem(R.id.menu_block);
		}
		else {
			popup.getMenu().removeItem(R.id.menu_unblock);
		}

		popup.show();
	}

	private void showActionDialog() {

		// Inflate the dialog with custom view
		View dialogView = View.inflate(context, R.layout.popup_chat, null);

		// Builds the dialog
		final AlertDialog dialog =
				new AlertDialog.Builder(context)
						.setView(dialogView)
						.create();

		// Padding is cleared after show(), once the custom view has been attached to the dialog's
		// container and getParent() is non-null.
		dialog.show();

		// remove the default padding around the custom view
		((View) dialogView.getParent()).setPadding(0,0,0,0);

		LinearLayout showGallery = (LinearLayout) dialogView.findViewById(R.id.pop_gallery);
		showGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each row dismisses the dialog first; the labels were set for the state at
				// opening time and would be stale after the action.
				dialog.dismiss();

				//연결 가능한 인증 검사
				new CertCheckTask(context, "chat", new TaskCallback<CertCheckTask>() {

					@Override
					public void onTaskFinished(CertCheckTask obj) {
						if(obj.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
							SupportDialogs.showCertificationDialog(context, false);
						}
						else {
							//사진 보내기
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, 0);
						}
					}
				}).execute();
			}
		});

		LinearLayout reportUser = (LinearLayout) dialogView.findViewById(R.id.pop_report);
		reportUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				reportUser();
			}
		});

		LinearLayout blockUser = (LinearLayout) dialogView.findViewById(R.id.pop_block);
		// The block and friend rows address their children by position (0 icon, 1 title, 2
		// description), so the popup_chat layout must keep that order.
		if(userRelationDb.isBlock(userId)) {

			((ImageView)blockUser.getChildAt(0)).setImageResource(R.drawable.icon_block_gray);
			((TextView)blockUser.getChildAt(1)).setText("차단해제");
			((TextView)blockUser.getChildAt(2)).setText("이 회원을 차단 해제합니다.");

			blockUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					unblockUser();
				}
			});
		}
		else {

			((ImageView)blockUser.getChildAt(0)).setImageResource(R.drawable.icon_block_blue);
			((TextView)blockUser.getChildAt(1)).setText("차단하기");
			((TextView)blockUser.getChildAt(2)).setText("이 회원을 차단합니다.\n어플 삭제시에 해제됩니다.");

			blockUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					blockUser();
				}
			});
		}

		LinearLayout friendUser = (LinearLayout) dialogView.findViewById(R.id.pop_friend);
		if(userRelationDb.isFriend(userId)) {

			((ImageView)friendUser.getChildAt(0)).setImageResource(R.drawable.icon_star_gray);
			((TextView)friendUser.getChildAt(1)).setText("친구삭제");
			((TextView)friendUser.getChildAt(2)).setText("이 회원을 친구에서 삭제합니다.");

			friendUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

					// Removes the stored relation for this user and refreshes the header label.
					userRelationDb.delete(userId);
					Toast.makeText(context, "상대방을 친구 삭제하였습니다.", Toast.LENGTH_SHORT).show();

					updateProfileView();
				}
			});
		}
		else {

			((ImageView)friendUser.getChildAt(0)).setImageResource(R.drawable.icon_star_blue);
			((TextView)friendUser.getChildAt(1)).setText("친구등록");
			((TextView)friendUser.getChildAt(2)).setText("이 회원을 친구로 등록합니다.\n친구 쪽지는 삭제되지 않습니다.");

			friendUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();

					// Stores a "friend" relation; the toggle in the dialog is decided by isFriend
					// the next time it opens.
					userRelationDb.insert(userId, "friend");
					Toast.makeText(context, "상대방을 친구 추가하였습니다.", Toast.LENGTH_SHORT).show();

					updateProfileView();
				}
			});
		}
	}

	PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// Deletion runs after confirmation: MessageHelper.delete(userId, true) runs on a
			// background thread and its result message is shown as a toast.
			if (menuItem.getItemId() == R.id.menu_delete) {

				AlertDialog.Builder builder =
					new AlertDialog.Builder(context)
					.setTitle("삭제")
					.setMessage("쪽지를 삭제하시겠습니까?\n쪽지를 삭제하면 상대방에게도 삭제됩니다.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							new AsyncTask<Void, Void, ApiResult>() {

								@Override
								protected ApiResult doInBackground(Void... params) {

									return MessageHelper.getInstance(context).delete(userId, true);
								}

								@Override
								protected void onPostExecute(ApiResult result) {
									Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
									finish();
								}
							}.execute(null, null, null);

							finish();
						}
					})
					.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
			}
			else if (menuItem.getItemId() == R.id.menu_report) {
				reportUser();
			}
			else if (menuItem.getItemId() == R.id.menu_block) {
				blockUser();
			}
			else if (menuItem.getItemId() == R.id.menu_unblock) {
				unblockUser();
			}

			return false;
		}
	};

	/**
	 * Asks for confirmation, showing the header text as the report target, before the whole
	 * conversation is sent.
	 */
	private void reportUser() {

		AlertDialog.Builder builder =
				new AlertDialog.Builder(context)
						.setTitle("쪽지 신고하기")
						.setMessage("신고대상: " + profileText.getText().toString() + "\n신고내용: 대화 전체\n\n 허위 신고 시 이용이 제한될 수 있습니다.")
						.setPositiveButton("신고", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								new AsyncTask<Void, Void, String>() {

									@Override
									protected String doInBackground(Void... params) {
										try {
											String msg = "";
											// One line per adapter row by view type; a date row
											// followed by a sent "hi" gives "<date>\n나: hi\n".
											// Rows of any other type are skipped with no newline
											// added.
											for (int i = 0; i < chatAdapter.getCount(); i++) {
												Message m = chatAdapter.getItem(i);

												int type = chatAdapter.getItemViewType(i);
												if (type == ChatAdapter.VIEW_TYPE_DATE) {
													msg += AppUtils.getDate(AppUtils.getDateFromDateTime(m.getRegDate()));
												} else if (type == ChatAdapter.VIEW_TYPE_SEND) {
													msg += "나: " + m.getMsg();
												} else if (type == ChatAdapter.VIEW_TYPE_SEND_PHOTO) {
													msg += "나: [사진]" + m.getMsg();
												} else if (type == ChatAdapter.VIEW_TYPE_RECEIVE) {
													msg += "상대방: " + m.getMsg();
												} else if (type == ChatAdapter.VIEW_TYPE_RECEIVE_PHOTO) {
													msg += "상대방: [사진]" + m.getMsg();
												} else {
													continue;
												}

												msg += "\n";
											}

											// The transcript is URL-encoded into the "msg" field;
											// the whole JSON is then encrypted with AesCipher
											// keyed by AppConfig.TOKEN and hex-encoded into the
											// single "v" post field.
											msg = URLEncoder.encode(msg, "UTF-8");

											JSONObject messageObject = new JSONObject();
											messageObject.put("action", "chat");
											messageObject.put("actionType", "report");
											messageObject.put("targetid", userId);
											messageObject.put("msg", msg);

											AesCipher aesCipher = new AesCipher(AppConfig.TOKEN);
											String v = AesCipher.bytesToHex(aesCipher.encrypt(messageObject.toString()));

											HttpConnection http = new HttpConnection(context);
											http.setUrl(serverUrl);
											http.setCookieSync(".messenger.example");
											http.setGZip(true);
											http.addPost("v", v);
											// Runs on the background thread, so the blocking HTTP
											// call stays off the UI thread.
											http.run();

											return http.getResultHtml();
										} catch (Exception e) {
											// a null result shows the error toast in onPostExecute
										}

										return null;
									}

									@Override
									protected void onPostExecute(String result) {

										try {
											JSONObject object = new JSONObject(result);
											// Only a "result" of "success" counts; any other value
											// shows the server's errorMsg when present, else a
											// generic message.
											if (object.getString("result").equals("success")) {
												Toast.makeText(context, "해당 메세지를 신고하였습니다.", Toast.LENGTH_SHORT).show();
												// A successful report also blocks the user locally,
												// which updateProfileView then shows.
												userRelationDb.insert(userId, "block");

												updateProfileView();
											} else {
												if (object.has("errorMsg")) {
													Toast.makeText(context, object.getString("errorMsg"), Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(context, "신고 처리 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
												}
											}
										} catch (Exception e) {
											e.printStackTrace();

											Toast.makeText(context, "신고 처리 중 오류가 발생하였습니다.", Toast.LENGTH_SHORT).show();
										}
									}
								}.execute(null, null, null);
							}
						})
						.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
	}

	private void initViews() {

		// The store must be obtained before the intent is parsed, because updateProfileView below
		// queries it.
		userRelationDb = BlockListManager.getInstance(context);

		titleLayout = (LinearLayout) findViewById(R.id.titleLL);
		profileText = (TextView) findViewById(R.id.profileTv);
		friendText = (TextView) findViewById(R.id.friendTv);
		menuButton = (ImageButton) findViewById(R.id.menu_ib);

		priceText = (TextView) findViewById(R.id.message_price_tv);

		chatList = (ListView) findViewById(R.id.chatLv);

		closeLayout = (LinearLayout) findViewById(R.id.close_ll);
		inputLayout = (LinearLayout) findViewById(R.id.input_ll);

		menuBtn = (Button) findViewById(R.id.menuBtn);

		inputEdit = (EditText) findViewById(R.id.inputEt);
		sendBtn = (Button) findViewById(R.id.sendBtn);

		//initialize button events
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title bar closes the conversation.
				finish();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreMenu(v);
			}
		});

		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showActionDialog();
			}
		});

		//엔터키 송신
		inputEdit.setFocusableInTouchMode(true);
		inputEdit.requestFocus();
		inputEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter on key-down triggers the same path as the send button; returning false
				// lets the EditText handle the key as well.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					sendBtn.performClick();
				}
				return false;
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**
				 * 1. 인증 정보 확인
				 */
				//연결 가능한 인증 검사
				new CertCheckTask(context, "chat", new TaskCallback<CertCheckTask>() {

					@Override
					public void onTaskFinished(CertCheckTask obj) {

						if(obj.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
							SupportDialogs.showCertificationDialog(context, false);
						}
						else {
							//전송
							/**
							 * 2. 글자수 확인
							 */
							if (inputEdit.getText().toString().length() == 0) {
								Toast.makeText(context, "메세지를 입력해주세요.", Toast.LENGTH_SHORT).show();
							} else if (inputEdit.getText().toString().length() > 500) {
								Toast.makeText(context, "메세지는 500자 까지 입력 가능합니다.", Toast.LENGTH_SHORT).show();
							} else {
								String message = inputEdit.getText().toString().trim();

								Message m = new Message();
								// Carries the current pIdx, which is negative until the store
								// assigns one; a 10001 result feeds the assigned value back.
								m.setpIdx(pIdx);//DB index
								m.setType(Message.TYPE_SEND);
								m.setUserid(userId);
								m.setNickname(nickname);
								m.setSex(sex);
								m.setBirthYear(birthYear);
								m.setPhotoYN(photoYN);
								m.setDistance(distance);
								m.setMsgType("text");
								m.setMsg(message);

								/**
								 * 데이터 전송
								 */
								MessageHelper.getInstance(context).sendAsync(m, messageSendListener);

								/**
								 * 초기화
								 */
								inputEdit.setText("");

								/**
								 * 3. 스크롤링
								 */
								refreshHandler.removeMessages(0);
								refreshHandler.sendEmptyMessageDelayed(0, 500);
							}
						}
					}
				}).execute();
			}
		});


		Intent intent = getIntent();
		try {
			// Any failure here, including a missing extra giving a null message, is caught;
			// finish() only schedules closing, so the adapter setup below still runs.
			Message message = intent.getParcelableExtra("message");

			pIdx = message.getpIdx();
			userId = message.getUserid();
			nickname = message.getNickname();
			sex = message.getSex();
			birthYear = message.getBirthYear();
			photoYN = message.getPhotoYN();
			distance = message.getDistance();

			msgType = message.getMsgType();

			updatePhotoInfo = message.isUpdatePhotoInfo();
			photoConfirmYN = message.getPhotoConfirmYN();
			photoDate = message.getPhotoDate();

			// A negative index from the caller is looked up by userId in the local store.
			if(pIdx < 0) {
				pIdx = MessageHelper.getInstance(context).getpIdx(userId);
			}
			updateProfileView();
			updateInputVisibility();
		}
		catch (Exception e) {
			Toast.makeText(context, "상대방 정보를 불러오는데 실패하였습니다.", Toast.LENGTH_SHORT).show();
			finish();
		}

		// The adapter receives pIdx and the list view before being attached, so refresh can load
		// this conversation's rows.
		chatAdapter = new ChatAdapter(context);
		chatAdapter.setpIdx(pIdx);
		chatAdapter.setListView(chatList);
		chatList.setAdapter(chatAdapter);


		imageLoader = ImageLoader.getInstance();
		// Initializes the shared ImageLoader when this screen is the first to use it.
		if(!imageLoader.isInited()) {
			AppUtils.initAUIL(context);
		}

		// Used only for picked photos: exact scaling to the requested size, cached in memory and
		// not on disk.
		displayOptions =
				new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.EXACTLY)
						.resetViewBeforeLoading(false)
						.delayBeforeLoading(0)
						.cacheInMemory(true)
						.cacheOnDisk(false)
						.build();

		photoConfirmYN = "Y";

		chatAdapter.setPhotoYN(photoYN);
		chatAdapter.setPhotoConfirmYN(photoConfirmYN);
		chatAdapter.setPhotoDate(photoDate);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared by text and photo sends; the progress dialog is built for every send but shown only
	 * when the message type is "photo".
	 */
	private MessageHelper.MessageSendListener messageSendListener = new MessageHelper.MessageSendListener() {

		ProgressDialog progressDialog;

		@Override
		public void onPreMessageSend(AsyncTask<Void, Void, ApiResult> task, Message message) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("사진을 전송합니다..");
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getText(android.R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The cancel button cancels the send task, interrupting it if running.
					task.cancel(true);
				}
			});

			if(message != null && message.getMsgType().equals("photo")) {
				progressDialog.show();
			}
		}

		@Override
		public void onPostMessageSend(Message message, ApiResult result) {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// 10002 shows the server message and closes the screen; 10001 shows nothing and adopts
			// the pIdx now held by the sent message; any other code shows the server message.
			switch (result.getResultCode()) {

				case 10002: {
					Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();

					finish();
					break;
				}

				case 10001: {
					pIdx = message.getpIdx();//음수가 아닌 값으로 새로 고침
					chatAdapter.setpIdx(pIdx);
					break;
				}

				default: {
					Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};

	private void loadPhotoFromIntent(Intent data) {

		String uri = data.getDataString();
		// Picked images are decoded at 360x360 before being saved and sent.
		ImageSize imageSize = new ImageSize(360, 360);

		imageLoader.loadImage(uri, imageSize, displayOptions, new SimpleImageLoadingListener() {

			ProgressDialog progressDialog;

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);

				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Loading..");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);

				progressDialog.dismiss();

				//저장하기
				String fileName = new HashStringGenerator().generate(imageUri);
				try {
					File file = new File(context.getCacheDir(), fileName);
					if(file.exists()) {
						file.delete();
					}
					file.createNewFile();

					// The bitmap is rotated by the orientation ImageUtils reads from the file
					// behind the URI before encoding; PNG is lossless, so the quality argument 80
					// has no effect.
					loadedImage = ImageUtils.rotateBitmap(loadedImage, ImageUtils.getCameraPhotoOrientation(new File(FileUtil.getFilePathFromUri(context, Uri.parse(imageUri)))));
					loadedImage.compress(Bitmap.CompressFormat.PNG, 80, new FileOutputStream(file));

					//데이터 구성
					Message m = new Message();
					m.setpIdx(pIdx);//DB index
					m.setType(Message.TYPE_SEND);
					m.setUserid(userId);
					m.setNickname(nickname);
					m.setSex(sex);
					m.setBirthYear(birthYear);
					m.setPhotoYN(photoYN);
					m.setDistance(distance);
					m.setMsgType("photo");
					// A photo message carries the literal text "photo" plus the saved file and its
					// name for the upload.
					m.setMsg("photo");
					m.setImgFile(file);
					m.setImgName(fileName);

					/**
					 * 데이터 전송
					 */
					MessageHelper.getInstance(context).sendAsync(m, messageSendListener);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);

				// Failure and cancellation only close the loading dialog; nothing is sent.
				progressDialog.dismiss();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);

				progressDialog.dismiss();
			}
		});
	}

	private void blockUser() {

        // Stores a "block" relation; the same store answers isBlock in the header, the dialog and
        // the popup menu.
        userRelationDb.insert(userId, "block");
        Toast.makeText(context, "상대방을 차단하였습니다.", Toast.LENGTH_SHORT).show();

		updateProfileView();
	}

	private void unblockUser() {

        // Removes the stored relation for this user, then refreshes the header.
        userRelationDb.delete(userId);
        Toast.makeText(context, "상대방을 차단 해제하였습니다.", Toast.LENGTH_SHORT).show();

		updateProfileView();
	}

	private final int pendingCount = 0;
	/**
	 * Polling loop on the main thread: each what=0 message refreshes the adapter and schedules the
	 * next one 2000 ms later; onPause and the send path remove pending messages to stop or
	 * reschedule it.
	 */
	private Handler refreshHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			chatAdapter.refresh(false);

			int gap = 2000;

			refreshHandler.sendEmptyMessageDelayed(0, gap);
		}
	};
}
