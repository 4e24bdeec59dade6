/*
 * Shows the signed-in user's followed users as a letter-indexed list that can be searched, and
 * opens a bottom dialog for a tapped user. onCreate builds attHandler first, because the adapter
 * is given it, and builds mHandler in initListener before findAtt starts its thread. At that point
 * attList is still null, so the adapter begins with an empty list. A background thread then
 * fetches the list and replaces attList. It posts FRIEND_SUCCEED so that reloadAtt, on the UI
 * thread, assigns sort letters, sorts the list and pushes it to the adapter. Text typed in the
 * search box re-filters that list.
 */
package com.alvebex.dope.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.adapter.AttListAdapter;
import com.alvebex.dope.address.AttPinyinComparator;
import com.alvebex.dope.address.CharacterParser;
import com.alvebex.dope.address.ClearEditText;
import com.alvebex.dope.address.SideBar;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.entity.Attention;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注页面
 */
public class UserAttActivity extends Activity {

	/**
	 * MESSAGE_PROMPT is handled by mHandler; FRIEND_SUCCEED and ONCLICK_IMG are handled by
	 * attHandler, which the adapter can also post to.
	 */
	private static final int MESSAGE_PROMPT = 0;
	private static final int FRIEND_SUCCEED = 3;
	private static final int ONCLICK_IMG = 4;
	private Button btnBack; // 导航-返回
	private AttPinyinComparator attPinyinComparator;
	private CharacterParser characterParser;
	private AttListAdapter attListAdapter;
	private Handler attHandler = null;
	private Handler mHandler;
	private TextView attTextView;// 关注字母弹出框
	private SideBar attSidrbar;// 字母导航
	private ListView attListView;// 关注用户列表
	private ClearEditText attEdit;// 关注用户搜索框
	/**
	 * Filled from preferences on the first findAtt call while it is still empty.
	 */
	private String uid = null;
	/**
	 * Replaced wholesale by the loader thread, then given sort letters and sorted by reloadAtt
	 * before the adapter shows it.
	 */
	private List<Attention> attList = null;// 关注用户数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_att);
		// initHandler must come before initListener, which passes attHandler to the adapter.
		// initListener must come before initData, whose thread posts to mHandler.
		initHandler();
		initView();
		initListener();
		initData();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		characterParser = CharacterParser.getInstance();
		attPinyinComparator = new AttPinyinComparator();
		attSidrbar = (SideBar) findViewById(R.id.att_sidrbar);
		attTextView = (TextView) findViewById(R.id.att_dialog);
		attListView = (ListView) findViewById(R.id.att_list_view);
		attEdit = (ClearEditText) findViewById(R.id.att_edit);
		// 设置字母弹出框
		attSidrbar.setTextView(attTextView);
	}

	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpUser();
			}
		});
		// 设置右侧触摸监听
		attSidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = attListAdapter.getPositionForSection(s.charAt(0));
						if (position != -1) {
							attListView.setSelection(position);// 选中相应元素
						}
					}
				});

		// 关注用户填充数据
		if (attList == null) {
			attList = new ArrayList<Attention>();
		} else {
			attList = filledAttData(attList);// 根据a-z进行数据排序
			Collections.sort(attList, attPinyinComparator);
		}
		attListAdapter = new AttListAdapter(this, attList, attHandler);
		attListView.setAdapter(attListAdapter);
		attListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row index is checked against the list the adapter shows, filtered or not;
				// statusOnClick reads that same list and checks the bounds again.
				if (position < attListAdapter.getCount()) {
					statusOnClick(position);
				}
			}
		});
		// 根据输入框输入值过滤列表
		attEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框中的值来过滤数据并更新ListView
				filterAttData(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Created on the UI thread, so prompts posted from the loader thread are shown on the UI
		// thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(UserAttActivity.this,
									messageCustom.getMessageType(),
									messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 点击ListView监听
	 * 
	 * @param position
	 */
	public void statusOnClick(int position) {
		Attention attentionObj = null;
		if (attListAdapter.getCount() > position) {
			attentionObj = (Attention) attListAdapter.getItem(position);
			if (attentionObj != null) {
				// Only id, username, head image and number are copied into the Member the dialog
				// receives; phone is not.
				Member member = new Member();
				member.setId(attentionObj.getAttention().getId());
				member.setUsername(attentionObj.getAttention().getUsername());
				member.setHeadImg(attentionObj.getAttention().getHeadImg());
				member.setNumber(attentionObj.getAttention().getNumber());
				jumpFriendHomepage(member);
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		findAtt();
	}

	/**
	 * 初始界面数据Handler
	 */
	private void initHandler() {
		// Created in onCreate on the UI thread, so reloadAtt and statusOnClick run there even when
		// posted from the loader thread.
		attHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FRIEND_SUCCEED:
					try {
						reloadAtt();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case ONCLICK_IMG:
					if (msg.obj != null) {
						// The sender puts the row position in obj; it is read back through
						// toString and parsed as an int.
						statusOnClick(Integer.parseInt(msg.obj.toString()));
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 根据输入框中的值来过滤用户数据，并且更新ListView
	 */
	private void filterAttData(String filterStr) {
		List<Attention> filterDateList = new ArrayList<Attention>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter shows the full list, and the sort below then reorders attList
			// itself.
			filterDateList = attList;
		} else {
			filterDateList.clear();
			for (Attention attention : attList) {
				String name = attention.getAttention().getUsername();
				String number = attention.getAttention().getNumber();
				String phone = attention.getAttention().getPhone();
				if (name == null) {
					name = "";
				}
				if (number == null) {
					number = "";
				}
				if (phone == null) {
					phone = "";
				}
				// A row matches if the filter appears anywhere in the name, number or phone, or is
				// a prefix of that field's pinyin. For example, the filter "zh" matches a name
				// whose pinyin is "zhangsan" even when the name has no Latin letters.
				if (name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr)
						|| number.indexOf(filterStr) != -1
						|| characterParser.getSelling(number).startsWith(
								filterStr)
						|| phone.indexOf(filterStr) != -1
						|| characterParser.getSelling(phone).startsWith(
								filterStr)) {
					filterDateList.add(attention);
				}
			}
		}
		// 根据a-z进行数据排序
		Collections.sort(filterDateList, attPinyinComparator);
		// 刷新现在列表
		attListAdapter.updateListView(filterDateList);
	}

	// 重新填充关注用户数据
	private void reloadAtt() {
		// Runs after the loader thread has put the fetched list into attList; adapter.reload swaps
		// in the sorted list.
		attList = filledAttData(attList);// 根据a-z进行数据排序
		Collections.sort(attList, attPinyinComparator);
		attListAdapter.reload(attList);
	}

	/**
	 * 查找关注用户列表
	 */
	private void findAtt() {
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(UserAttActivity.this, "uid");
		}
		try {
			new Thread() {
				public void run() {
					// Fetched without paging, as one request for the whole list.
					String url = HttpUtil.url
							+ "member/attentionNoPageList?uid=" + uid;
					String json = HttpUtil.httpGet(url);
					String messages = null;
					// An empty response is taken as no network and triggers the connection prompt
					// below.
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject
										.getString("statusCode");
								// Data is used only when success is true and statusCode is "1";
								// any other code shows nothing.
								if ("1".equals(statusCode)) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									attList = gson
											.fromJson(
													data,
													new TypeToken<List<Attention>>() {
													}.getType());
									// An empty or null result posts no message, so the list stays
									// as it was.
									if (attList != null && !attList.isEmpty()) {
										Message message = new Message();
										message.what = FRIEND_SUCCEED;
										attHandler.sendMessage(message);
									}
								}
							} else {
								messages = jsonObject.getString("message");
								// 操作失败提示信息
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<Attention> filledAttData(List<Attention> list) {
		try {
			for (int i = 0; i < list.size(); i++) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(list.get(i)
						.getAttention().getUsername());
				// An empty pinyin string (an empty or missing name) gets "#".
				String sortString = (pinyin + "#").substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					list.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					list.get(i).setSortLetters("#");
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 在底部弹出好友信息对话框
	 */
	private void jumpFriendHomepage(Member member) {
		// R.style.dialog_untran is the dialog's theme; the last argument is passed as null.
		FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(
				UserAttActivity.this, R.style.dialog_untran, member, null);
		friendUserInfoDialog.show();
		Window window = friendUserInfoDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Window attributes are changed after show(), so the dialog spans the full display width
		// and sits flush at the bottom edge with no y offset.
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back is consumed by returning true; jumpUser goes to MainActivity instead of simply
		// closing this screen.
		case KeyEvent.KEYCODE_BACK:
			jumpUser();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	private void jumpUser(){
		Intent intent = new Intent();
		intent.setClass(UserAttActivity.this, MainActivity.class);
		// The "tadid" extra of 4 is read by MainActivity.
		intent.putExtra("tadid", 4);
		startActivity(intent);
		// Finishing after starting MainActivity takes this screen off the back stack, so back from
		// MainActivity does not return here.
		finish();
	}
}
