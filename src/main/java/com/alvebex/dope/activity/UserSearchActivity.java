/*
 * Shows the members found for the query passed in the launching intent, sorted by the first letter
 * of each username, and lets the user open a member's profile or send a friend request. onCreate
 * reads queryValue, builds the list and adapter, starts the search on a background thread, then
 * creates mHandler, which turns the parsed list or a prompt into list updates and toasts. Row taps
 * become messages to handlers, which opens the add friend dialog or the profile dialog, puts a
 * downloaded head image into that dialog, or sends the friend request. Back, by button or key,
 * returns to the add friend screen with the same query.
 */
package com.alvebex.dope.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.adapter.SortAdapter;
import com.alvebex.dope.address.CharacterParser;
import com.alvebex.dope.address.PinyinComparator;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.AddFriendDialog;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.entity.Friend;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PictureUtil;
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
 * 
 * @Description 查询好友
 */
public class UserSearchActivity extends Activity {

	/**
	 * MESSAGE_PROMPT and SUCCEED are switched on only by mHandler and the other codes only by
	 * handlers, so LOADING_IMG and SUCCEED sharing the value 1 reach different code.
	 */
	private static final int MESSAGE_PROMPT = 0;// 提示
	private static final int SUCCEED = 1;// 返回查询数据
	private static final int LOADING_IMG = 1;// 加载头像
	private static final int ONCLICK_ADD = 3;// 加好友
	private static final int ONCLICK_IMG = 4;// 跳转个人主页
	private static final int ADD_FRIEND = 2;// 发送好友申请

	private ListView sortListView = null;
	private Button btnBack = null;

	private String queryValue;
	/**
	 * Set by loadingImg so the download thread can read the image path.
	 */
	private String iconurl = null;

	private Handler handler = null;
	/**
	 * Written by the download thread and read by runnableUi on the UI thread.
	 */
	private Bitmap bmp = null;
	/**
	 * The add friend dialog created in statusOnClick; runnableUi sets its image and closeDialo
	 * dismisses it.
	 */
	private AddFriendDialog builder = null;

	private CharacterParser characterParser;
	/**
	 * The rows shown in the list; click positions and statusOnClick index into it, and SUCCEED
	 * replaces it.
	 */
	private List<Member> sourceDateList;
	private SortAdapter adapter = null;
	private PinyinComparator pinyinComparator;
	private Handler mHandler = null;
	/**
	 * Request data from the last ADD_FRIEND message, kept in a field because addFriend's thread
	 * reads it.
	 */
	private Friend friend = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_address_list);

		// Without extras queryValue stays null, so initData sends no request and jumpFriendMain
		// passes no query back.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			queryValue = bundle.getString("queryValue");
		}
		initView();
		initData();
		// Used only to post runnableUi back to the UI thread after a head image download.
		handler = new Handler();
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case SUCCEED:
					sourceDateList = (List<Member>) msg.obj;
					// The search thread sends SUCCEED only with a non-empty list, and the adapter
					// is reloaded only for one.
					if (sourceDateList != null && !sourceDateList.isEmpty()) {
						adapter.reload(sourceDateList);
					}
					break;
				case MESSAGE_PROMPT:
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(UserSearchActivity.this,
									messageCustom.getMessageType(),
									messageCustom.getMessageContent(),
									Toast.LENGTH_SHORT);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {

		// Both are needed by the search thread, in filledData and in the sort, so initView has to
		// run before initData.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpFriendMain();
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});

		sourceDateList = new ArrayList<Member>();

		// The adapter is given handlers, so messages it sends reach the switch in handlers.
		adapter = new SortAdapter(this, sourceDateList, handlers);
		sortListView.setAdapter(adapter);

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {

				// A position past the end of the list does nothing.
				if (position < sourceDateList.size()) {
					// Relation "1" opens the user's page; any other value, null included, asks
					// for the add friend dialog, and statusOnClick checks for empty first.
					if ("1".equals(sourceDateList.get(position).getRelation())) {
						Message msg = Message.obtain();
						msg.what = ONCLICK_IMG;
						// The position travels boxed in obj; handlers reads it back through
						// toString and parseInt.
						msg.obj = position;
						handlers.sendMessage(msg);
					} else {

						Message msg = Message.obtain();
						msg.what = ONCLICK_ADD;
						msg.obj = position;
						handlers.sendMessage(msg);
					}
				}

			}
		});

	}

	private void initData() {
		// With an empty query no request is made and the list stays empty.
		if (!StringUtil.isEmpty(queryValue)) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					new Thread() {

						public void run() {

							// Without a stored uid nothing is requested and no prompt is shown.
							String uidText = PreferenceUtil.getString(
									UserSearchActivity.this, "uid");
							if (!StringUtil.isEmpty(uidText)) {
								String urlPar = HttpUtil.url
										+ "member/selectMemberByQueryValue?uid="
										+ uidText
										+ "&queryValue="
										+ Uri.encode(queryValue);
								// httpGet blocks until the reply arrives, which is why this runs
								// off the UI thread; an empty reply is treated as no network
								// below.
								String json = HttpUtil.httpGet(urlPar);
								if (!StringUtil.isEmpty(json)) {
									try {
										JSONObject jsonObject = new JSONObject(
												json);
										// The reply needs a boolean success; statusCode "1" comes
										// with data holding a JSON array of members, and any other
										// outcome shows message as an info toast. A missing key
										// throws JSONException, which is only printed, so the user
										// then sees nothing.
										boolean success = jsonObject
												.getBoolean("success");
										if (success) {

											String statusCode = jsonObject
													.getString("statusCode");
											if ("1".equals(statusCode)) {
												String data = jsonObject
														.getString("data");
												Gson gson = new Gson();
												List<Member> memberList = gson
														.fromJson(
																data,
																new TypeToken<List<Member>>() {
																}.getType());
												// An empty result sends no message, so the screen
												// shows no prompt.
												if (memberList != null
														&& !memberList
																.isEmpty()) {

													// Sort letters are filled in before sorting;
													// filledData changes the members in place and
													// returns the same list.
													memberList = filledData(memberList);
													// 根据a-z进行排序
													Collections.sort(
															memberList,
															pinyinComparator);
													Message message = new Message();
													message.what = SUCCEED;
													message.obj = memberList;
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

									// An empty reply shows the network unavailable prompt.
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom
											.setMessageContent("网络不可用，请连接可用网络！");
									messageCustom
											.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								}
							}
						}
					}.start();

				}
			}).start();

		}

	}

	private Handler handlers = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// handlers is created with the activity on the main thread, so each case here runs on
			// the UI thread.
			switch (msg.what) {

			case ONCLICK_IMG:
				if (msg.obj != null) {
					// ONCLICK_IMG maps to type 2, which opens the profile dialog; ONCLICK_ADD maps
					// to type 1, the add friend dialog.
					statusOnClick(Integer.parseInt(msg.obj.toString()),
							2);
				}
				break;
			case ONCLICK_ADD:
				if (msg.obj != null) {
					statusOnClick(Integer.parseInt(msg.obj.toString()),
							1);
				}
				break;
			case LOADING_IMG:
				if (msg.obj != null) {
					// LOADING_IMG carries the image path as its object.
					loadingImg(msg.obj.toString());
				}
				break;
			case ADD_FRIEND:
				if (msg.obj != null) {
					// The friend is stored before addFriend because its request thread reads the
					// field.
					friend = (Friend) msg.obj;
					addFriend();
				}
				break;

			}
			super.handleMessage(msg);
		}

	};

	/**
	 * type 1 打开加好友对话框，其他值打开个人主页
	 */
	public void statusOnClick(int position, int type) {

		// The position must lie inside the list; only the row click listener checks the bound.
		if (sourceDateList != null && !sourceDateList.isEmpty()) {
			final Member listViewObj = sourceDateList.get(position);
			if (type == 1) {
				if (!StringUtil.isEmpty(listViewObj.getRelation())&&!listViewObj.getRelation().equals("1")) {

					View textEntryView = LayoutInflater.from(
							UserSearchActivity.this).inflate(
							R.layout.dialog_add_friend, null);
					// The dialog is at least 80% of the screen width; on a 1080 px wide screen
					// that is 864 px.
					textEntryView.setMinimumWidth((int) (getWindowManager()
							.getDefaultDisplay().getWidth() * 0.8));
					builder = new AddFriendDialog(UserSearchActivity.this,
							R.style.addFriendDialog, listViewObj, textEntryView);
					builder.setContentView(textEntryView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					builder.show();
					// Outside taps do not close the dialog; after a successful request addFriend
					// closes it through closeDialo.
					builder.setCanceledOnTouchOutside(false);
				}
			} else {
				jumpFriendHomepage(listViewObj);
			}
		}

	}

	public void loadingImg(String headImg) {
		iconurl = headImg;
		new Thread(new Runnable() {

			@Override
			public void run() {

				String url = HttpUtil.url
						+ "file/showFile?url=" + iconurl;
				try {
					// The download blocks, so it runs on this thread; the bitmap is only set on
					// the dialog from the UI thread through handler.
					bmp = PictureUtil.getURLimage(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bmp != null) {
					handler.post(runnableUi);
				}

			}
		}).start();

	}

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			builder.setHeadImg(bmp);
		}
	};

	public void addFriend() {

		// Both ids must be present; otherwise no request is sent and no prompt is shown.
		if (friend != null && !StringUtil.isEmpty(friend.getMemberId())
				&& !StringUtil.isEmpty(friend.getFriendId())) {
			new Thread() {

				public void run() {

					// Only the remark is encoded, since it is free text typed by the user.
					String urlPar = HttpUtil.url
							+ "member/joinFriend?uid="
							+ friend.getMemberId()
							+ "&friendId="
							+ friend.getFriendId()
							+ "&remark="
							+ Uri.encode(friend.getRemark());
					String json = HttpUtil.httpGet(urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {

									// On status "1" the add friend dialog is dismissed before the
									// success toast is queued.
									closeDialo();
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent("成功添加申请！");
									messageCustom
											.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								} else {
									String messages = jsonObject
											.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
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
								messageCustom.setMessageContent(messages);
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

		}

	}

	/**
	 * 为列表数据设置排序首字母
	 * 
	 * @param list
	 * @return
	 */
	private List<Member> filledData(List<Member> list) {

		// Each member gets an uppercase letter A to Z from the first pinyin letter of its
		// username, or "#" otherwise; e.g. a name starting with a digit gets "#", and so does an
		// empty or missing username.
		for (int i = 0; i < list.size(); i++) {

			// 汉字转换成拼音
			String sortString = (characterParser.getSelling(
					list.get(i).getUsername()) + "#").substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				list.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				list.get(i).setSortLetters("#");
			}
		}
		// The same list object is returned, now carrying sort letters.
		return list;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and true returned, so the default handling does not also run;
		// jumpFriendMain finishes this activity itself.
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			jumpFriendMain();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void jumpFriendMain() {
		Intent intent = new Intent();
		// The add friend screen is started with the query and this activity finished, so it leaves
		// the back stack.
		intent.setClass(UserSearchActivity.this, AddFriendMainActivity.class);
		if (!StringUtil.isEmpty(queryValue)) {
			intent.putExtra("queryValue", queryValue);
		}
		startActivity(intent);
		finish();
	}

	private void jumpFriendHomepage(Member member) {

		// Each call builds a new profile dialog for the tapped member.
		FriendUserInfoDialog dialog = new FriendUserInfoDialog(this,
				R.style.dialog_untran, member, null);
		dialog.show();
		Window dialogWin = dialog.getWindow();
		WindowManager.LayoutParams wlp = dialogWin.getAttributes();
		Display d = dialogWin.getWindowManager().getDefaultDisplay();
		// The dialog spans the full display width and is anchored to the bottom with no offset, so
		// it sits flush on the bottom edge.
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}

		dialogWin.setAttributes(wlp);
	}
	
	/**
	 * @description 关闭对话框
	 */
	private void closeDialo(){
		// builder is only set in statusOnClick, so this relies on the add friend dialog having
		// been opened first.
		builder.dismiss();
	}
}
