/*
 * Shows the user's settings screen. It loads the member record for the phone number stored in
 * preferences, paints three switch icons from that record, and lets the user flip those switches,
 * clear caches, log out or move to other screens. Network calls run on plain background threads
 * and report back only through mHandler, which runs on the main thread and either shows a toast or
 * repaints the switches. The member field is the shared state: findByUserInfo fills it, the switch
 * listeners change it in place, and updateUserInfo sends its three switch values to the server.
 * Every jump method starts the next activity and finishes this one.
 */
package com.alvebex.dope.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.SplashActivity;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.Effectstype;
import com.alvebex.dope.dialog.MyLoadingDialog;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingActivity extends Activity {

	private Button btnBack;
	private FrameLayout updateUser;
	private FrameLayout feedback;
	private FrameLayout whatDope;
	private FrameLayout btnClearCache;
	private FrameLayout logOut;

	/**
	 * Rows for the three switches: addComment flips isOpenPl, addPost flips isOpenDp and addFriend
	 * flips pushStatus, each shown by the matching icon below.
	 */
	private FrameLayout addFriend;
	private FrameLayout addComment;
	private FrameLayout addPost;

	/**
	 * Each icon shows crimson for a switch value other than "0" and yellow after a switch is
	 * flipped to "0".
	 */
	private ImageView commentView;
	private ImageView postView;
	private ImageView friendView;
	
	/**
	 * Read from preferences only when log-out is confirmed, and put into the logout URL by the
	 * worker thread.
	 */
	private String uid = null;
	/**
	 * Read from preferences in findByUserInfo and used as the query key for loading the member.
	 */
	private String phone;
	
	// 当前用户信息
	private Member member;

	/**
	 * Built in initView on the main thread, so its messages run on the main looper; worker threads
	 * post here instead of touching views themselves.
	 */
	private Handler mHandler;
	// 获取确认提示框
	private AlertDialog clearAlertDialog;
	/**
	 * Kept in a field so jumpLogin can dismiss it before leaving the screen.
	 */
	private AlertDialog loginOutAlertDialog;

	private Effectstype effect;
	// 提示对话框
	public static MyLoadingDialog myLoadingDialog;

	/**
	 * MESSAGE_PROMPT carries a MessageCustom in obj and becomes a toast; FIND_UDERINFO_SUCCESS
	 * carries nothing and triggers showSeeting.
	 */
	private static final int MESSAGE_PROMPT = 0;
	private static final int FIND_UDERINFO_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_seeting);
		// initView must run before findByUserInfo, because the loading thread posts to mHandler
		// and showSeeting draws on the icon views, and both are set up there.
		initView();
		findByUserInfo();
	}

	@SuppressLint("NewApi")
	private void initView() {

		btnBack = (Button) findViewById(R.id.btn_back);
		updateUser = (FrameLayout) findViewById(R.id.update_user);
		feedback = (FrameLayout) findViewById(R.id.feedback);
		whatDope = (FrameLayout) findViewById(R.id.what_dope);
		btnClearCache = (FrameLayout) findViewById(R.id.btn_clear_cache);
		logOut = (FrameLayout) findViewById(R.id.log_out);

		addFriend = (FrameLayout) findViewById(R.id.add_friend);
		addComment = (FrameLayout) findViewById(R.id.add_comment);
		addPost = (FrameLayout) findViewById(R.id.add_post);

		commentView = (ImageView) findViewById(R.id.comment_view);
		postView = (ImageView) findViewById(R.id.post_view);
		friendView = (ImageView) findViewById(R.id.friend_view);

		// Only an exact "0" becomes "1" with the crimson icon; any other value, including null or
		// empty, becomes "0" with the yellow icon. The change is made on member before
		// updateUserInfo sends it, and taps before the member has loaded do nothing.
		addComment.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (member != null) {
					if (!StringUtil.isEmpty(member.getIsOpenPl())
							&& member.getIsOpenPl().equals("0")) {
						member.setIsOpenPl("1");
						commentView.setBackground(getResources().getDrawable(
								R.drawable.close_crimson));
					} else {
						member.setIsOpenPl("0");
						commentView.setBackground(getResources().getDrawable(
								R.drawable.close_yellow));
					}
					updateUserInfo();
				}
			}
		});

		// Same flip as the comment switch, applied to isOpenDp and postView.
		addPost.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (member != null) {
					if (!StringUtil.isEmpty(member.getIsOpenDp())
							&& member.getIsOpenDp().equals("0")) {
						member.setIsOpenDp("1");
						postView.setBackground(getResources().getDrawable(
								R.drawable.close_crimson));
					} else {
						member.setIsOpenDp("0");
						postView.setBackground(getResources().getDrawable(
								R.drawable.close_yellow));
					}
					updateUserInfo();
				}
			}
		});

		// Same flip again, applied to pushStatus and friendView.
		addFriend.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				if (member != null) {
					if (!StringUtil.isEmpty(member.getPushStatus())
							&& member.getPushStatus().equals("0")) {
						member.setPushStatus("1");
						friendView.setBackground(getResources().getDrawable(
								R.drawable.close_crimson));
					} else {
						member.setPushStatus("0");
						friendView.setBackground(getResources().getDrawable(
								R.drawable.close_yellow));
					}
					updateUserInfo();
				}
			}
		});

		updateUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpUpdateUser();
			}
		});

		feedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpFeedback();
			}
		});

		whatDope.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpWhatDope();
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jumpUser();
			}
		});

		btnClearCache.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearCacheView();
			}
		});

		logOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logOut();
			}
		});

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					// A prompt without a MessageCustom in obj shows nothing.
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(UserSettingActivity.this, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				case FIND_UDERINFO_SUCCESS:
					showSeeting();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

	}

	/**
	 * Runs when the user confirms in clearAlertDialog, so that dialog is closed first. Glide's
	 * memory cache is cleared on the calling thread, while its disk cache is cleared on a new
	 * thread.
	 */
	private void clearCache() {

		clearAlertDialog.dismiss();

		myLoadingDialog = MyLoadingDialog.showDialog(this, "正在清理，请稍等...");
		// The loading dialog cannot be closed by touching outside or by the back key, so it stays
		// up until the dismiss at the end of this method.
		myLoadingDialog.setCanceledOnTouchOutside(false);
		myLoadingDialog.setCancelable(false);
		myLoadingDialog.show();
		Glide.get(this).clearMemory();
		// 磁盘缓存需在后台线程清理
		new Thread() {
			public void run() {
				Glide.get(UserSettingActivity.this).clearDiskCache();
			};

		}.start();
		// Each folder name is appended to FileUtils.SDPATH as it stands, with no separator added.
		FileUtils.deleteAllFiles(new File(FileUtils.SDPATH + "GlideCache"));
		FileUtils.deleteAllFiles(new File(FileUtils.SDPATH + "VideoCache"));
		FileUtils.deleteAllFiles(new File(FileUtils.SDPATH + "handImg"));
		myLoadingDialog.dismiss();
	}

	/**
	 * Builds the confirmation dialog for cache clearing: yes runs clearCache, which dismisses the
	 * dialog itself, and no only dismisses it.
	 */
	private void clearCacheView() {

		clearAlertDialog = new AlertDialog.Builder(this).create();
		clearAlertDialog.show();
		// 注意：该语句应放在.show()后面
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialog_tishi, null);
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		// The content is at least 80% of the display width; a 1080 px wide screen gives a minimum
		// of 864 px.
		textEntryView.setMinimumWidth((int) (screenWidth * 0.8));
		clearAlertDialog.setContentView(textEntryView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		clearAlertDialog.setContentView(textEntryView);
		TextView tvTitle = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_title);
		TextView tvMessage = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_message);
		TextView tvDialogYes = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_yes);
		TextView tvDialogNo = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_no);
		tvTitle.setText("提示");
		tvMessage.setText("确认要清除所有的缓存文件?");
		tvDialogYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clearCache();
			}
		});
		tvDialogNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAlertDialog.dismiss();
			}
		});

	}

	/**
	 * Same dialog layout as clearCacheView. Yes calls loginOut, and this dialog is then dismissed
	 * by jumpLogin only when the user actually leaves.
	 */
	private void logOut() {
		loginOutAlertDialog = new AlertDialog.Builder(this).create();
		loginOutAlertDialog.show();
		// 注意：该语句应放在.show()后面
		View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialog_tishi, null);
		int screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		textEntryView.setMinimumWidth((int) (screenWidth * 0.8));
		loginOutAlertDialog.setContentView(textEntryView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		loginOutAlertDialog.setContentView(textEntryView);
		TextView tvTitle = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_title);
		TextView tvMessage = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_message);
		TextView tvDialogYes = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_yes);
		TextView tvDialogNo = (TextView) textEntryView
				.findViewById(R.id.tv_dialog_no);
		tvTitle.setText("提示");
		tvMessage.setText("确认要退出当前帐号？");
		tvDialogYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginOut();
			}
		});
		tvDialogNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginOutAlertDialog.dismiss();
			}
		});

	}

	/**
	 * Does nothing when no uid is stored. Otherwise it calls member/logout on a worker thread. A
	 * response with success true and statusCode "1" clears the stored login keys and goes to
	 * SplashActivity, while any other parsed response only shows the server's message, so the user
	 * stays logged in.
	 */
	private void loginOut() {
		uid = PreferenceUtil.getString(this, "uid");
		if (!StringUtil.isEmpty(uid)) {
			new Thread() {
				public void run() {
					String urlPar = HttpUtil.url + "member/logout" + "?"
							+ "uid=" + uid;
					String json = HttpUtil.httpGet(urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									// Sets isLogin to false and uid, username, phone, headImg and
									// number to null.
									PreferenceUtil.setBoolean(
											UserSettingActivity.this, "isLogin",
											false);
									PreferenceUtil.setString(
											UserSettingActivity.this, "uid", null);
									PreferenceUtil.setString(
											UserSettingActivity.this,
											"username", null);
									PreferenceUtil.setString(
											UserSettingActivity.this, "phone", null);
									PreferenceUtil.setString(
											UserSettingActivity.this, "headImg",
											null);
									PreferenceUtil.setString(
											UserSettingActivity.this, "number",
											null);

									jumpLogin();
								} else {
									String messages = jsonObject
											.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								}
							} else {
								String messages = jsonObject
										.getString("message");
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							// A body that is not the expected JSON is only printed; the user sees
							// nothing and stays on this screen.
							e.printStackTrace();
						}
					} else {
						// An empty response still clears the same stored keys and leaves for
						// SplashActivity, then posts the network prompt to mHandler.
						PreferenceUtil.setBoolean(UserSettingActivity.this,
								"isLogin", false);
						PreferenceUtil.setString(UserSettingActivity.this,
								"uid", null);
						PreferenceUtil.setString(UserSettingActivity.this,
								"username", null);
						PreferenceUtil.setString(UserSettingActivity.this,
								"phone", null);
						PreferenceUtil.setString(UserSettingActivity.this,
								"headImg", null);
						PreferenceUtil.setString(UserSettingActivity.this,
								"number", null);

						jumpLogin();

						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Sends the member's current three switch values; it needs a loaded member with a non-empty
	 * id. Success with statusCode "1" is silent, and every other answer posts a toast. The local
	 * member and icons keep the flipped state either way.
	 */
	private void updateUserInfo() {
		if (member != null) {
			if (!StringUtil.isEmpty(member.getId())) {
				try {
					new Thread() {
						public void run() {
							// Example: id "12", isOpenDp "1", isOpenPl "0" and pushStatus "0" give
							// member/updaterUserSwitchSetting?uid=12&isOpenDp=1&isOpenPl=0&pushStatus=0
							// after HttpUtil.url.
							String url = HttpUtil.url + "member/updaterUserSwitchSetting" + "?" + "uid=" + member.getId()
									+ "&isOpenDp=" + member.getIsOpenDp() + "&isOpenPl=" + member.getIsOpenPl()
									+ "&pushStatus=" + member.getPushStatus();
						// A null or empty body is taken as no network and leads to the prompt
						// posted below.
						String json = HttpUtil.httpGet(url);
						if (!StringUtil.isEmpty(json)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean success = jsonObject.getBoolean("success");
									if (success) {
										String statusCode = jsonObject
												.getString("statusCode");
										if ("1".equals(statusCode)) {

										} else {
											String messages = jsonObject
													.getString("message");
											Message message = new Message();
											MessageCustom messageCustom = new MessageCustom();
											messageCustom
													.setMessageContent(messages);
											messageCustom
													.setMessageType(MyToast.TYPE_INFO);
											message.what = MESSAGE_PROMPT;
											message.obj = messageCustom;
											mHandler.sendMessage(message);
										}
									} else {
										String messages = jsonObject
												.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom
												.setMessageContent(messages);
										messageCustom
												.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("网络不可用，请连接可用网络！");
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								mHandler.sendMessage(message);
							}
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 读取用户信息
	private void findByUserInfo() {
		// Skipped when no phone is stored. Otherwise it queries member/privateQueryList by phone
		// on a worker thread. With success true and statusCode "1", the data field is parsed by
		// Gson into member. Other answers post the server's message, and an empty body posts the
		// network prompt.
		phone = PreferenceUtil.getString(this, "phone");
		if (!StringUtil.isEmpty(phone)) {
			new Thread() {
				public void run() {
					String urlPar = HttpUtil.url + "member/privateQueryList"
							+ "?" + "phone=" + phone;
					String json = HttpUtil.httpGet(urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									// member is assigned on the worker thread, and the icons are
									// painted later on the main thread through the handler
									// message.
									member = gson.fromJson(data,
											new TypeToken<Member>() {
											}.getType());

									// If Gson yields no Member, nothing is posted and the icons
									// keep the layout's drawables.
									if (member != null) {
										mHandler.sendEmptyMessage(FIND_UDERINFO_SUCCESS);
									}

								} else {
									String messages = jsonObject
											.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								}
							} else {
								String messages = jsonObject
										.getString("message");
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * Only ever switches icons to crimson, for values that are non-empty and not "0"; "0", null or
	 * empty leave the layout's drawable. Example: isOpenPl "1", isOpenDp "0" and pushStatus null
	 * paint only commentView crimson.
	 */
	@SuppressLint("NewApi")
	private void showSeeting() {
		if (member != null) {
			if (!StringUtil.isEmpty(member.getIsOpenPl())
					&& !member.getIsOpenPl().equals("0")) {
				commentView.setBackground(getResources().getDrawable(
						R.drawable.close_crimson));
			}
			if (!StringUtil.isEmpty(member.getIsOpenDp())
					&& !member.getIsOpenDp().equals("0")) {
				postView.setBackground(getResources().getDrawable(
						R.drawable.close_crimson));
			}
			if (!StringUtil.isEmpty(member.getPushStatus())
					&& !member.getPushStatus().equals("0")) {
				friendView.setBackground(getResources().getDrawable(
						R.drawable.close_crimson));
			}
		}
	}

	/**
	 * The back key is consumed and leads to the same screen as the back button; other keys get the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpUser();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void jumpWhatDope() {
		Intent intent = new Intent();
		intent.setClass(UserSettingActivity.this, WhatDopeActivity.class);
		startActivity(intent);
		finish();
	}

	private void jumpUpdateUser() {
		Intent intent = new Intent();
		intent.setClass(UserSettingActivity.this,
				UserUpdateMainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Hands the given member to MsgSettingActivity as the "member" extra.
	 */
	private void jumpMsgSetting(Member member) {
		Intent intent = new Intent();
		intent.setClass(UserSettingActivity.this, MsgSettingActivity.class);
		intent.putExtra("member", member);
		startActivity(intent);
		finish();
	}

	private void jumpFeedback() {
		Intent intent = new Intent();
		intent.setClass(UserSettingActivity.this, FeedbackActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Dismisses the log-out dialog if one was created, then opens SplashActivity and finishes this
	 * screen.
	 */
	private void jumpLogin() {

		if (this.loginOutAlertDialog != null) {
			this.loginOutAlertDialog.dismiss();
		}

		Intent intent = new Intent();
		intent.setClass(UserSettingActivity.this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * MainActivity is started with the extra "tadid" set to 4.
	 */
	private void jumpUser() {
		Intent intent = new Intent();
		intent.setClass(UserSettingActivity.this, MainActivity.class);
		intent.putExtra("tadid", 4);
		startActivity(intent);
		finish();
	}

}
