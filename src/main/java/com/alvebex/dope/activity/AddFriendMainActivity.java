/*
 * Hub for finding friends: it searches members by name, number or phone, opens the new-friends
 * list, matches the phone's contacts against members, and invites friends through a share sheet.
 * Every branch that opens another screen also finishes this one. Back paths return to the main
 * tabs with the remembered tadid and the friend-request flag. Contact matching reads numbers on a
 * worker thread, queries the server, and gives mHandler either a member list or a prompt; mHandler
 * closes any loading dialog first.
 */
package com.alvebex.dope.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.MyLoadingDialog;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加朋友：搜索会员、新的朋友、手机通讯录、邀请微信和QQ好友
 */
public class AddFriendMainActivity extends Activity {

	private static final int MESSAGE_PROMPT = 0;// 提示
	private static final int CONTACT_SUCCEED = 1;// 通讯录查询成功

	/**
	 * 返回到首页的哪个标签页；从搜索、新的朋友、通讯录回来时不带，沿用上次的
	 */
	private static int tadid = 0;

	private EditText etName;
	private View userIcon;
	/**
	 * Copied from the intent and never refreshed here; it only drives the red dot and is forwarded
	 * to later screens.
	 */
	private boolean isUserMessage = false;
	/**
	 * Earlier search text; it prefills the box and is forwarded to the contacts screen.
	 */
	private String queryValue;
	private MyLoadingDialog myLoadingDialog;

	/**
	 * Runs on the UI thread, and dismissing first means both prompts and contact results close the
	 * loading dialog, including prompts from the worker thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (myLoadingDialog != null) {
				myLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case MESSAGE_PROMPT:
				MessageCustom messageCustom = (MessageCustom) msg.obj;
				MyToast.makeImgAndTextToast(AddFriendMainActivity.this, messageCustom.getMessageType(),
						messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
				break;
			case CONTACT_SUCCEED:
				// The cast matches the ArrayList<Member> that findMobileContact puts in obj for
				// this code.
				jumpMobileContact((ArrayList<Member>) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_add_friend_main);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			queryValue = bundle.getString("queryValue");
			isUserMessage = bundle.getBoolean("isUserMessage");
			// containsKey separates a missing tadid from 0, so an absent extra keeps the stored
			// value instead of resetting it.
			if (bundle.containsKey("tadid")) {
				tadid = bundle.getInt("tadid");
			}
		}
		etName = (EditText) findViewById(R.id.et_name);
		userIcon = findViewById(R.id.user_icon);
		if (!StringUtil.isEmpty(queryValue)) {
			etName.setText(queryValue);
		}
		// 有未处理的好友申请时显示红点
		userIcon.setVisibility(isUserMessage ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMain();
			}
		});
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		findViewById(R.id.add_friends).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddFriendMainActivity.this, NewAddFriendsActivity.class);
				intent.putExtra("isUserMessage", isUserMessage);
				startActivity(intent);
				finish();
			}
		});
		findViewById(R.id.mobile_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findMobileContact();
			}
		});
		findViewById(R.id.bt_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite(SHARE_MEDIA.WEIXIN);
			}
		});
		findViewById(R.id.bt_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite(SHARE_MEDIA.QQ);
			}
		});
	}

	/**
	 * 按名字、逗号或手机号查找会员
	 */
	private void search() {
		String value = etName.getText().toString().trim();
		// Empty or all-space input stops here with a hint and does not open the results screen.
		if (TextUtils.isEmpty(value)) {
			MyToast.makeImgAndTextToast(this, MyToast.TYPE_INFO, "请输入名字、逗号或手机号！", Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, UserSearchActivity.class);
		intent.putExtra("queryValue", value);
		startActivity(intent);
		finish();
	}

	/**
	 * 读手机通讯录，问服务端哪些号码是会员、和我是什么关系
	 */
	private void findMobileContact() {
		myLoadingDialog = MyLoadingDialog.showDialog(this, "正在读取通讯录...");
		myLoadingDialog.show();
		new Thread() {
			public void run() {
				// 号码 -> 通讯录里的名字
				Map<String, String> contacts = new LinkedHashMap<String, String>();
				// Only the display name and the number are requested; below they are read back by
				// index 0 and 1.
				Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						// Keeps only digits, then only the last 11: "+86 138-1234-5678" becomes
						// 8613812345678 and then 13812345678. A number left empty is skipped.
						String phone = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[^0-9]", "");
						// 去掉+86之类的前缀，留后11位
						if (phone.length() > 11) {
							phone = phone.substring(phone.length() - 11);
						}
						if (phone.length() > 0) {
							// If a number appears twice, the later name replaces the earlier one
							// but the number keeps its first position in the LinkedHashMap.
							contacts.put(phone, cursor.getString(0));
						}
					}
					cursor.close();
				}
				// The loading dialog is already showing here; the prompt goes through mHandler,
				// which dismisses it.
				if (contacts.isEmpty()) {
					prompt("通讯录里没有联系人！");
					return;
				}
				// Every number goes into one request as a comma list, escaped with Uri.encode.
				String url = HttpUtil.url + "member/selectMemberByPhones?uid="
						+ PreferenceUtil.getString(AddFriendMainActivity.this, "uid") + "&phones="
						+ Uri.encode(TextUtils.join(",", contacts.keySet()));
				String json = HttpUtil.httpGet(url);
				if (StringUtil.isEmpty(json)) {
					prompt("网络不可用，请连接可用网络！");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getBoolean("success") && "1".equals(jsonObject.getString("statusCode"))) {
						ArrayList<Member> memberList = new Gson().fromJson(jsonObject.getString("data"),
								new TypeToken<ArrayList<Member>>() {
								}.getType());
						// Names are looked up by the phone the server returns. A phone that does
						// not exactly match a normalized key above gets a null name.
						for (Member member : memberList) {
							member.setUsernameMobile(contacts.get(member.getPhone()));
						}
						mHandler.sendMessage(mHandler.obtainMessage(CONTACT_SUCCEED, memberList));
					} else {
						prompt(jsonObject.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure is reported like a network problem, which also closes the
					// loading dialog.
					prompt("网络不可用，请连接可用网络！");
				}
			}
		}.start();
	}

	/**
	 * Only builds a message, so both the worker thread and the UI thread can call it.
	 */
	private void prompt(String text) {
		MessageCustom messageCustom = new MessageCustom();
		messageCustom.setMessageContent(text);
		messageCustom.setMessageType(MyToast.TYPE_INFO);
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PROMPT, messageCustom));
	}

	/**
	 * Forwards queryValue only when present, then finishes this screen like the other branches.
	 */
	private void jumpMobileContact(ArrayList<Member> sourceDateList) {
		Intent intent = new Intent();
		intent.setClass(this, MobileContactActivity.class);
		intent.putExtra("sourceDateList", sourceDateList);
		if (!StringUtil.isEmpty(queryValue)) {
			intent.putExtra("queryValue", queryValue);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 邀请微信、QQ好友：分享下载地址和我的逗号
	 */
	private void invite(SHARE_MEDIA platform) {
		// Needs the stored member number; without it nothing is shared.
		String number = PreferenceUtil.getString(this, "number");
		if (StringUtil.isEmpty(number)) {
			MyToast.makeImgAndTextToast(this, MyToast.TYPE_INFO, "请登录后在进行邀请！", Toast.LENGTH_SHORT);
			return;
		}
		UMWeb web = new UMWeb(HttpUtil.download_url);
		web.setTitle("逗噗");
		// The description is the member number placed between two fixed strings from HttpUtil.
		web.setDescription(HttpUtil.tatil1 + number + HttpUtil.tatil2);
		// The callback toasts only on result or error; start and cancel do nothing.
		new ShareAction(this).setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				MyToast.makeImgAndTextToast(AddFriendMainActivity.this, MyToast.TYPE_SUCCESS, "邀请已发出！", Toast.LENGTH_SHORT);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				MyToast.makeImgAndTextToast(AddFriendMainActivity.this, MyToast.TYPE_INFO, "邀请失败，请重新邀请！", Toast.LENGTH_SHORT);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		}).share();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 回到首页进来时的标签页
	 */
	private void jumpMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// Because tadid is static, this is the tab from the latest intent that carried one.
		intent.putExtra("tadid", tadid);
		intent.putExtra("isUserMessage", isUserMessage);
		startActivity(intent);
		finish();
	}
}
