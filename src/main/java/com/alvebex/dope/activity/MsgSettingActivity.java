/*
 * Lets the user switch three string flags of the Member received in the "member" extra: isOpenPl,
 * isOpenDp and pushStatus. initData paints each switch image from its flag. Each tap flips one
 * flag locally, repaints it and calls updateUserInfo. updateUserInfo sends all three flags to the
 * server on a background thread and posts the server's answer to mHandler, which shows it as a
 * toast. The back key and the back button both leave for UserSettingActivity.
 */
package com.alvebex.dope.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.Effectstype;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.qq.e.v2.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈通知类
 */
public class MsgSettingActivity extends Activity {
	private static final int MESSAGE_PROMPT = 0;
	private Button btnBack;
	private FrameLayout addFriend;
	private FrameLayout addComment;
	private FrameLayout addPost;
	private ImageView commentView;
	private ImageView postView;
	private ImageView friendView;
	private Handler mHandler;
	/**
	 * Shared by the click listeners and the upload thread; a listener changes it before
	 * updateUserInfo reads it.
	 */
	private Member member;
	private Effectstype effect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_setting);
		Bundle bundle = getIntent().getExtras();
		// Without a "member" extra, member stays null and every switch ignores taps.
		if (bundle != null) {
			member = (Member) bundle.getSerializable("member");
		}
		initView();
		initData();
	}

	/**
	 * SuppressLint silences the lint API-level warning for View.setBackground.
	 */
	@SuppressLint("NewApi")
	private void initData() {
		if (member != null) {
			// 设置评论开关
			if (!StringUtil.isEmpty(member.getIsOpenPl()) && member.getIsOpenPl().equals("0")) {
				commentView.setBackground(getResources().getDrawable(R.drawable.close_yellow));
			} else {
				commentView.setBackground(getResources().getDrawable(R.drawable.close_crimson));
			}
			// 设置文章开关
			if (!StringUtil.isEmpty(member.getIsOpenDp()) && member.getIsOpenDp().equals("0")) {
				postView.setBackground(getResources().getDrawable(R.drawable.close_yellow));
			} else {
				postView.setBackground(getResources().getDrawable(R.drawable.close_crimson));
			}
			// 设置朋友消息开关
			if (!StringUtil.isEmpty(member.getPushStatus()) && member.getPushStatus().equals("0")) {
				friendView.setBackground(getResources().getDrawable(R.drawable.close_yellow));
			} else {
				friendView.setBackground(getResources().getDrawable(R.drawable.close_crimson));
			}
		}
	}

	@SuppressLint("NewApi")
	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		addFriend = (FrameLayout) findViewById(R.id.add_friend);
		addComment = (FrameLayout) findViewById(R.id.add_comment);
		addPost = (FrameLayout) findViewById(R.id.add_post);
		commentView = (ImageView) findViewById(R.id.comment_view);
		postView = (ImageView) findViewById(R.id.post_view);
		friendView = (ImageView) findViewById(R.id.friend_view);
		addComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (member != null) {
					// Flipping maps "0" to "1" and anything else, including a missing value, to
					// "0", so the new image matches the rule used in initData.
					if (!StringUtil.isEmpty(member.getIsOpenPl()) && member.getIsOpenPl().equals("0")) {
						member.setIsOpenPl("1");
						commentView.setBackground(getResources().getDrawable(R.drawable.close_crimson));
					} else {
						member.setIsOpenPl("0");
						commentView.setBackground(getResources().getDrawable(R.drawable.close_yellow));
					}
					// The local flag and image stay changed whatever the server answers.
					updateUserInfo();
				}
			}
		});
		addPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (member != null) {
					if (!StringUtil.isEmpty(member.getIsOpenDp()) && member.getIsOpenDp().equals("0")) {
						member.setIsOpenDp("1");
						postView.setBackground(getResources().getDrawable(R.drawable.close_crimson));
					} else {
						member.setIsOpenDp("0");
						postView.setBackground(getResources().getDrawable(R.drawable.close_yellow));
					}
					updateUserInfo();
				}
			}
		});
		addFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (member != null) {
					if (!StringUtil.isEmpty(member.getPushStatus()) && member.getPushStatus().equals("0")) {
						member.setPushStatus("1");
						friendView.setBackground(getResources().getDrawable(R.drawable.close_crimson));
					} else {
						member.setPushStatus("0");
						friendView.setBackground(getResources().getDrawable(R.drawable.close_yellow));
					}
					updateUserInfo();
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpUserSetting();
			}
		});
		// 提示框handler
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(MsgSettingActivity.this, messageCustom.getMessageType(),
									messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void updateUserInfo() {
		// Without a member id nothing is sent.
		if (member != null && !StringUtil.isEmpty(member.getId())) {
			try {
				// 开启线程提交到服务器，并且启用handler更改UI
				new Thread() {
					@Override
					public void run() {
						// All three flags are sent together, so one tap also resends the two
						// unchanged ones.
						String url = HttpUtil.url + "member/updaterUserSwitchSetting?uid=" + member.getId() + "&isOpenDp=" + member.getIsOpenDp()
								+ "&isOpenPl=" + member.getIsOpenPl() + "&pushStatus=" + member.getPushStatus();// 构造请求地址
						String json = HttpUtil.httpGet(url);// 发送一个json格式的get请求地址
						// An empty response is reported as no network.
						if (!StringUtil.isEmpty(json)) {
							// 返回JsonObject对象
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(json);
								// 是否请求成功
								boolean success = jsonObject.getBoolean("success");
								if (success) {
									// 获取状态码
									String statusCode = jsonObject.getString("statusCode");
									// statusCode "1" shows the server's message as success; other
									// codes, and success false, show it as info.
									if ("1".equals(statusCode)) {
										// 返回服务器端提示
										String messages = jsonObject.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									} else {
										String messages = jsonObject.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}
								} else {
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								// A malformed response is only logged, with no toast.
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

	/**
	 * 重写接受返回键事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpUserSetting();
			// Returning true consumes the back key, so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* 跳转到用户设置 */
	private void jumpUserSetting() {
		// finish closes this screen once UserSettingActivity has been started.
		startActivity(new Intent(MsgSettingActivity.this, UserSettingActivity.class));
		finish();
	}
}
