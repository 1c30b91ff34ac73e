/*
 * Runs the app's startup chain and then hosts its tab bar. onCreate turns away emulators, rooted
 * devices and installs that fail AppUtils.isValidApp, then fetches a push token, runs SetupTask
 * and, if setup succeeds, checks permissions, reports any referrer and logs in with the token. A
 * successful login followed by a passed identity check builds the tabs, and setupTabs then routes
 * the launch intent through handleIntent. Other outcomes send the user to the join, certification
 * or permission screens, or show a dialog that finishes the activity. While the activity is
 * resumed, two Handlers poll the unconfirmed interview and message counts into tab badges, and
 * onPause stops both polls and removes location updates.
 */
package com.privafen.app.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.task.TaskCallback;

import app.certification.task.CertificationCheckTask;

import app.certification.CertCheckTask;

import app.chat2.MessageHelper;

import com.privafen.app.R;
import com.privafen.app.applicant.ApplicantActivity;
import com.privafen.app.applicant.ApplicantViewActivity;
import com.privafen.app.certification2.Certification2Activity;
import com.privafen.app.company.CompanyActivity;
import com.privafen.app.company.CompanyViewActivity;
import com.privafen.app.interview.InterviewActivity;
import com.privafen.app.message.MessageListActivity;
import com.privafen.app.more.MoreActivity;
import com.privafen.app.profile.JoinActivity;
import com.privafen.app.talk.TalkActivity;
import com.privafen.app.talk.TalkViewActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.config.AppConfig;

import app.task.UnConfirmCountTask;

import app.dialogs.SupportDialogs;

import messaging.TokenFetcher;

import app.model.CurrentUser;

import app.network.task.LoginTask;
import app.network.task.ReferrerTask;
import app.network.task.SetupTask;

import com.google.firebase.FirebaseApp;

import app.util.AppUtils;
import app.util.RootChecker;

import java.security.MessageDigest;

/**
 * Each tab shows its own activity, set as the tab's Intent content. The pending fields hold a deep
 * link that arrives before setupTabs has created tabHost.
 */
public class MainActivity extends TabActivity {
	/**
	 * Set to this in onCreate and not cleared anywhere in this class, so it points to the most
	 * recently created instance.
	 */
	public static Activity activity;
	
	private final Context context = this;
	private final CurrentUser userInfo = CurrentUser.getInstance();
	/**
	 * Empty until the token callback in requestToken stores the fetched value. The login can't
	 * start earlier, because SetupTask, and through it LoginTask, is only started from that same
	 * callback.
	 */
	private String token = "";
 	private TabHost tabHost;
	private TextView interviewBadge, messageBadge;
	private String pendingTab = null;
	private String pendingUserId = null;
	/**
	 * -1 means no talk item to open; handleIntent only opens TalkViewActivity when this index
	 * differs from -1.
	 */
	private int pendingTalkIdx = -1;
	/**
	 * Bumped in onPause, so a poll task started before the pause does not queue another round.
	 */
	private int pollGeneration = 0;

	/**
	 * Receives the SetupTask result started by checkVersion. Success moves on to the permission
	 * and login step; failure shows a dialog whose OK button finishes the activity, so the app
	 * goes no further.
	 */
	private final TaskCallback<SetupTask> connectCallback = new TaskCallback<SetupTask>() {
		@Override
		public void onTaskFinished(SetupTask result) {
			if (result.isSuccess()) {
				proceedAfterPermissions();
			} else {
				new AlertDialog.Builder(context)
						.setTitle(R.string.app_name)
						.setMessage("서버와의 접속이 원활하지 않습니다.\n잠시 후 다시 이용해주세요.")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() { public void
                                        onClick(DialogInterface dialog, int
                                        which) {
									finish();
								}
								}).create().show();
			}
		}
	};

	private final TaskCallback<LoginTask> loginCallback = new TaskCallback<LoginTask>() {
		@Override
		public void onTaskFinished(LoginTask result) {
			int ret = result.getResultCode();
			SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Activity.MODE_PRIVATE);
			// Defaults to true when the key is missing, so a fresh install goes to JoinActivity
			// even if LoginTask reported success.
			boolean isFirstRun = pref.getBoolean("isFirstRun", true);
			if (ret == LoginTask.RESULT_CODE_SUCCESS && !isFirstRun) {
				// 본인 인증 여부 확인
				new CertificationCheckTask(context, new TaskCallback<CertificationCheckTask>() {
					@Override
					public void onTaskFinished(CertificationCheckTask result) {
						// On success the tabs are built first, and the CertCheckTask for "login"
						// may then show a certification dialog over them. RESULT_REQUEST hands
						// over to Certification2Activity. Any other result shows the task's
						// message and finishes on OK.
						if (result.getResult() == CertificationCheckTask.RESULT_SUCCESS) {
							setupTabs();
							new CertCheckTask(context, "login", new TaskCallback<CertCheckTask>() {
								@Override
								public void onTaskFinished(CertCheckTask result) {
									if (result.getResultCode() == CertCheckTask.RESULT_CODE_CERT) {
										SupportDialogs.showCertificationDialog(context, false);
									}
								}
							}).execute();
							AppUtils.checkAndShowReviewDialog(context);
						} else if (result.getResult() == CertificationCheckTask.RESULT_REQUEST) {
							Intent intent = new Intent(context, Certification2Activity.class);
							startActivity(intent);
							finish();
						} else {
							new AlertDialog.Builder(context)
									.setTitle(R.string.app_name)
									.setMessage(result.getMsg())
									.setPositiveButton(android.R.string.ok,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface
                                                                            dialog, int which) {
													finish();
												}
											}).create().show();
						}
					}
				}).execute();
			} else if (ret == LoginTask.RESULT_CODE_JOIN || isFirstRun) {
				Intent intent = new Intent(context, JoinActivity.class);
				startActivity(intent);
				finish();
			} else if (ret == LoginTask.RESULT_CODE_FAILURE) {
				new AlertDialog.Builder(context)
						.setTitle(R.string.app_name)
						.setMessage("로그인에 실패하였습니다.\n잠시 후 다시 이용해주세요.")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								}).create().show();
			}
		}
	};

	private LocationManager locationManager;

	/**
	 * Writes each new fix into the static AppConfig coordinates, so any code that reads them sees
	 * the latest network location.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			AppConfig.latitude = location.getLatitude();
			AppConfig.longitude = location.getLongitude();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}
	};

	/**
	 * Registers network-provider updates with a minimum interval of 30000 ms and a minimum
	 * distance of 100 m, then seeds AppConfig from the last known fix. Any exception is swallowed,
	 * and the earlier coordinates are then left unchanged; this includes a missing permission or
	 * no last fix, where getLastKnownLocation returns null.
	 */
	private void updateLocation() {

		try {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 100,
					locationListener);

			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			AppConfig.latitude = location.getLatitude();
			AppConfig.longitude = location.getLongitude();
		} catch (Exception ex) {
			// do nothing.
		}
	}

	/**
	 * Polls the interview badge for company users. Each message starts one UnConfirmCountTask, and
	 * the next poll is queued 1000 ms after that task finishes, so requests never overlap. Other
	 * users make no network call and just requeue every second. Example: a pause during a running
	 * task raises pollGeneration from 0 to 1, the callback's gen 0 no longer matches, and no round
	 * is queued. onResume then starts a fresh chain.
	 */
	private final Handler companyCountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (userInfo != null && userInfo.type != null && userInfo.type.equals("company")) {
				final int gen = pollGeneration;
				new UnConfirmCountTask(context, new TaskCallback<UnConfirmCountTask>() {
					@Override
					public void onTaskFinished(UnConfirmCountTask result) {
						if (result.isSuccess()) {
							setInterviewBadge(result.getUnConfirmCnt());
						}
						if (gen == pollGeneration) {
							companyCountHandler.sendEmptyMessageDelayed(0, 1000);
						}
					}
				}).execute();
			} else {
				companyCountHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Same generation pattern as companyCountHandler, for messages. MessageHelper.receive and the
	 * count read run off the main thread, the badge is updated in onPostExecute on the main
	 * thread, and the next round is queued 3000 ms later.
	 */
	private final Handler messageCountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int gen = pollGeneration;
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					MessageHelper.getInstance(context).receive();
					return MessageHelper.getInstance(context).getUnConfirmCnt();
				}

				@Override
				protected void onPostExecute(Integer unReadCnt) {
					setMessageBadge(unReadCnt);
					if (gen == pollGeneration) {
						messageCountHandler.sendEmptyMessageDelayed(0, 3000);
					}
				}

			}.execute(null, null, null);
		}
	};

	/**
	 * messageBadge is null until setupTabs runs, so counts that arrive earlier are dropped. A
	 * count of 0 hides the badge; 5 shows it with the text "5".
	 */
	private void setMessageBadge(int count) {
		View child = messageBadge;
		if (child == null) return;

		if (count == 0) {
			child.setVisibility(View.GONE);
		} else {
			child.setVisibility(View.VISIBLE);
			messageBadge.setText(Integer.toString(count));
		}
	}

	/**
	 * Calling finish() inside onCreate makes Android go straight to onDestroy, skipping onResume.
	 * So a rejected device never starts the polls or location updates, and requestToken runs only
	 * in the final branch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 앱 초기화
		FirebaseApp.initializeApp(context);

		setContentView(R.layout.activity_main);

		activity = this;

		if(AppUtils.isEmulator() || RootChecker.isDeviceRooted()) {
			Toast.makeText(context, "오류가 발생하여 종료됩니다.(오류코드:1)", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else if(!AppUtils.isValidApp(context)) {
			Toast.makeText(context, "서비스 이용이 중지되었습니다.", Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			requestToken();

			// 해시값 디버깅용
			printKeyHash();
		}
	}

	/**
	 * Logs a Base64 SHA digest of each signing certificate at error level. Flag 0 is
	 * Base64.DEFAULT, which appends a line break to each string.
	 */
	private void printKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.e("Hash key", new String(Base64.encode(md.digest(), 0)));
			}
		} catch (Exception e) {
			Log.e("name not found", e.toString());
		}
	}

	/**
	 * Reports a referrer from the new intent with a null callback, so no login follows. The intent
	 * is then routed to tabs and detail screens; before the tabs exist, it is saved as pending
	 * instead.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		handleReferrer(intent, null);
		handleIntent(intent);
	}

	/**
	 * locationManager is null until updateLocation has run, and any exception here is ignored.
	 * pollGeneration is raised as well as the queued messages being removed, because
	 * removeMessages cannot stop a task that is already running from requeuing itself when it
	 * finishes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			locationManager.removeUpdates(locationListener);
		} catch (Exception ex) {
			// do nothing.
		}
		pollGeneration++;
		companyCountHandler.removeMessages(0);
		messageCountHandler.removeMessages(0);
	}

	/**
	 * Starts one new chain per handler. Pausing removed the queued rounds and invalidated the
	 * running ones, so chains do not pile up across pause and resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		updateLocation();
		
		companyCountHandler.sendEmptyMessage(0);
		messageCountHandler.sendEmptyMessage(0);
	}

	/**
	 * Inflated without a parent; TabHost attaches the view when it is set as the tab indicator.
	 */
	private View createTabIndicator(int icon, String title) {
		View child = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_indicator, null);
		ImageView imgTab = (ImageView)child.findViewById(R.id.icon);
		imgTab.setImageResource(icon);
		TextView txtTab = (TextView)child.findViewById(R.id.title);
		txtTab.setText(title);
		return child;
	}

	/**
	 * Returning false stops the startup chain. A resolvable error shows Google's error dialog
	 * (request code 0) and leaves the activity open with no tabs; an unresolvable one finishes the
	 * activity.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability api =
                GoogleApiAvailability.getInstance();
		int result = api.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (api.isUserResolvableError(result)) {
				api.getErrorDialog(this, result, 0).show();
			} else {
				finish();
			}
			return false;
		}

		return true;
	}

	/**
	 * The token is stored before checkVersion starts SetupTask, so LoginTask, which runs later in
	 * connectCallback's chain, sends the fetched token.
	 */
	private void requestToken() {
		if (checkPlayServices()) {
			TokenFetcher fetcher = TokenFetcher.getInstance();
			fetcher.getToken(new TaskCallback() {
				@Override
				public void onTaskFinished(Object result) {
					setToken((String)result);
					
					checkVersion();
				}
			});
		}
	}
	
	/**
	 * Login runs only after both the agreement and the runtime grants check out, and only inside
	 * the referrer chain's final callback. Otherwise the intent's referrer is passed to
	 * PermissionActivity as an extra, and this activity finishes.
	 */
	private void proceedAfterPermissions() {
		if (AppUtils.isAgreePermission(context) && AppUtils.isPermissionsGranted(context)) {
			handleReferrer(getIntent(), new TaskCallback() {
				@Override
				public void onTaskFinished(Object result) {
					new LoginTask(context, token, loginCallback).execute(null, null, null);
				}
			});
		} else {
			Intent intent = new Intent(context, PermissionActivity.class);
			String referrer = AppUtils.getReferrer(getIntent());
			if (referrer != null) {
				intent.putExtra("referrer", referrer);
			}
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Asks for the store install referrer. A non-null value is reported with source "market" and
	 * the caller's callback is passed on to ReferrerTask. A null value calls the callback
	 * directly, when there is one.
	 */
	private void handleMarketReferrer(final TaskCallback callback) {
		AppUtils.getMarketReferrer(context, new TaskCallback<String>() {
			@Override
			public void onTaskFinished(String referrer) {
				if (referrer != null) {
					new ReferrerTask(context, "market", referrer, callback).execute();
				} else if (callback != null) {
					callback.onTaskFinished(null);
				}
			}
		});
	}
	
	/**
	 * An intent referrer is reported first with source "intent", and its completion always leads
	 * on to the market referrer lookup, even when callback is null. With no intent referrer and no
	 * callback, nothing happens; this is the onNewIntent case without a referrer.
	 */
	private void handleReferrer(Intent intent, final TaskCallback callback) {
		String referrer = AppUtils.getReferrer(intent);
		if (referrer != null) {
			new ReferrerTask(context, "intent", referrer, new TaskCallback<ReferrerTask>() {
				@Override
				public void onTaskFinished(ReferrerTask result) {
					handleMarketReferrer(callback);
				}
			}).execute();
		} else if (callback != null) {
			handleMarketReferrer(callback);
		}
	}

    /**
     * Starts from the pending values, so a link saved before the tabs existed is replayed when
     * setupTabs calls this with getIntent(). The tab comes from the "tab" extra or the data host,
     * ignoring "run". The user id comes from the "userid" extra or query parameter, and the talk
     * index only from an extra. Example: a data URI with host company and query userid=abc opens
     * CompanyViewActivity for abc, then selects the company tab.
     */
    private void handleIntent(Intent intent) {
        try {
            String tab = pendingTab;
            String uid = pendingUserId;
            int talkIdx = pendingTalkIdx;
            if (intent.hasExtra("tab")) {
                tab = intent.getExtras().getString("tab");
            } else if (intent.getData() != null && intent.getData().getHost() != null && !intent.getData().getHost().equals("run")) {
                tab = intent.getData().getHost();
            }

            if (intent.hasExtra("userid")) {
                uid = intent.getExtras().getString("userid");
            } else if (intent.getData() != null) {
                uid = intent.getData().getQueryParameter("userid");
            }

            if (intent.hasExtra("talkIdx")) {
                talkIdx = intent.getExtras().getInt("talkIdx", talkIdx);
            }

            if (tab != null) {
                // No tabs yet: the tab and user id are kept for setupTabs to replay; the talk
                // index is not stored here.
                if (tabHost == null) {
                    pendingTab = tab;
                    pendingUserId = uid;
                } else {
                    if (uid != null && (tab.equals("applicant") || tab.equals("company"))) {
                        Intent i = null;
                        if (tab.equals("applicant")) {
                            i = new Intent(context, ApplicantViewActivity.class);
                        } else if (tab.equals("company")) {
                            i = new Intent(context, CompanyViewActivity.class);
                        }

                        i.putExtra("userid", uid);
                        startActivity(i);
                        pendingUserId = null;
                        pendingTalkIdx = -1;
                    } else if (talkIdx != -1 && tab.equals("talk")) {
                        Intent i = new Intent(context, TalkViewActivity.class);
                        i.putExtra("idx", talkIdx);
                        startActivity(i);
                        pendingUserId = null;
                        pendingTalkIdx = -1;
                    }

                    // Runs even when a detail screen was just opened, so returning from that
                    // screen lands on the matching tab.
                    tabHost.setCurrentTabByTag(tab);

                    pendingTab = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setToken(String token) {
		this.token = token;
	}
	
	/**
	 * Starts SetupTask; connectCallback decides whether startup continues.
	 */
	private void checkVersion() {
		new SetupTask(context, connectCallback).execute(null, null, null);
	}

	/**
	 * The tags set here are the values that handleIntent and the click listeners select by. The
	 * interview tab exists only for company users, so for everyone else interviewBadge stays null
	 * and the later tabs sit one index lower.
	 */
	private void setupTabs() {
		// 컴포넌트 초기화
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();

		// 구직
		View child = createTabIndicator(R.drawable.tab_applicant_x, "구직");
		TabHost.TabSpec tspecApplicant = tabHost.newTabSpec("applicant")
				.setIndicator(child);
		Intent intent = new Intent(this, ApplicantActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tspecApplicant.setContent(intent);
		tabHost.addTab(tspecApplicant);

		// 구인
		child = createTabIndicator(R.drawable.tab_company_x, "구인");
		TabHost.TabSpec tspecCompany = tabHost.newTabSpec("company").setIndicator(child);
		intent = new Intent(this, CompanyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tspecCompany.setContent(intent);
		tabHost.addTab(tspecCompany);

        // 토크
        child = createTabIndicator(R.drawable.tab_talk_x, "토크");
        TabHost.TabSpec tspecTalk = tabHost.newTabSpec("talk").setIndicator(child);
        intent = new Intent(this, TalkActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tspecTalk.setContent(intent);
        tabHost.addTab(tspecTalk);

        if (userInfo != null && userInfo.type != null && userInfo.type.equals("company")) {
            // 지원자
            child = createTabIndicator(R.drawable.tab_interview_x, "지원자");
            interviewBadge = (TextView) child.findViewById(R.id.un_confirm_cnt_tv);
            TabHost.TabSpec tspecInterview = tabHost.newTabSpec("interview")
                    .setIndicator(child);
            intent = new Intent(this, InterviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            tspecInterview.setContent(intent);
            tabHost.addTab(tspecInterview);
        }

        // 쪽지
        child = createTabIndicator(R.drawable.tab_message_x, "쪽지");
        messageBadge = (TextView) child.findViewById(R.id.un_confirm_cnt_tv);
        TabHost.TabSpec tspecMessage = tabHost.newTabSpec("message").setIndicator(child);
        intent = new Intent(this, MessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tspecMessage.setContent(intent);
        tabHost.addTab(tspecMessage);

        // 더보기
        child = createTabIndicator(R.drawable.tab_more_x, "더보기");
        TabHost.TabSpec tspecMore = tabHost.newTabSpec("more").setIndicator(child);
        intent = new Intent(this, MoreActivity.class);
        intent.putExtra("type", "more");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tspecMore.setContent(intent);
        tabHost.addTab(tspecMore);

		// TabHost ignores a switch to the tab that is already current. Clicking the current tab
		// therefore hops to "more" first, so that switching back really changes tabs again.
		for(int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			final int tempVal = i;
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(tabHost.getCurrentTab() == tempVal) tabHost.setCurrentTabByTag("more");
					tabHost.setCurrentTab(tempVal);
				}
			});
		}

        // tabHost now exists, so the launch intent, together with any pending link saved earlier,
        // can be routed.
        handleIntent(getIntent());
	}
	
	/**
	 * interviewBadge is null for non-company users, so their polled counts are ignored. As with
	 * messages, 0 hides the badge.
	 */
	private void setInterviewBadge(int count) {
		View child = interviewBadge;
		if (child == null) return;
		
		if (count == 0) {
			child.setVisibility(View.GONE);
		} else {
			child.setVisibility(View.VISIBLE);
			interviewBadge.setText(Integer.toString(count));
		}
	}
}
