/*
 * Shows the current user's incoming friend requests and lets them accept or reject each one. On
 * create a blocking loading dialog appears while a background thread fetches the list for the
 * stored uid. That thread gives each entry a sort letter, sorts the list and posts SUCCEED or FAIL
 * to mHandler, which dismisses the dialog and switches between the list and the empty view. Row
 * clicks arrive as messages on handlers, the handler given to the adapter. Accept and reject call
 * the server on a worker thread and, on success, post UPDATE_ADAPTER so the row is removed on the
 * main thread. Server and network errors are wrapped in a MessageCustom and shown as a toast
 * through MESSAGE_PROMPT.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.adapter.NewAddFriendAdapter;
import com.alvebex.dope.address.AddFriendPinyinComparator;
import com.alvebex.dope.address.CharacterParser;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.AddFriendDialog;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.dialog.MyLoadingDialog;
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
 * Click messages carry positions into sourceDateList, so these positions refer to the same list
 * the adapter was given.
 */
public class NewAddFriendsActivity extends Activity {

	/**
	 * 好友列表
	 */
	private ListView sortListView;

	/**
	 * 返回按钮
	 */
	private Button btnBack;
	/**
	 * 无好友引导
	 */
	private LinearLayout llNoFriend;

	/**
	 * 字符串中文解析
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据
	 */
	private AddFriendPinyinComparator pinyinComparator;
	// 加载头像图片
	private static final int LOADING_IMG = 1;
	// 异常消息提示
	private static final int MESSAGE_PROMPT = 0;
	// 点击好友头像
	private static final int ONCLICK_IMG = 4;

	// 点击添加按钮
	private static final int ONCLICK_ADD = 3;

	// 点击拒绝按钮
	private static final int ONCLICK_DELETE = 5;
	// 从列表中移除已处理的申请
	private static final int UPDATE_ADAPTER = 6;
	// 图片路径
	private String iconurl = null;
	// 获取网络图片
	private Handler handler = null;
	// 获取网络图片
	private Bitmap bmp = null;

	/**
	 * Dialog that runnableUi gives a head image and closeDialo dismisses; both do nothing while it
	 * is null.
	 */
	private AddFriendDialog builder = null;
	/**
	 * Created in initView over the initial empty list and refreshed through reload once data
	 * arrives.
	 */
	private NewAddFriendAdapter adapter;
	/**
	 * Request being acted on, set by deleteAndAddOnclick from the clicked row or by an ADD_FRIEND
	 * message before addFriend reads it.
	 */
	private Friend friend = null;
	/**
	 * Starts empty in initView, is replaced by the parsed server list in initData, and shrinks in
	 * adapterDelete.
	 */
	private List<Friend> sourceDateList = null;
	// 成功
	private static final int SUCCEED = 1;
	// 失败
	private static final int FAIL = 2;
	/**
	 * Handles only SUCCEED and FAIL from initData; these share numbers with LOADING_IMG and
	 * ADD_FRIEND but go to a different handler, so they never clash.
	 */
	private Handler mHandler;
	/**
	 * Shown non-cancelable in onCreate and dismissed by mHandler on the first result, success or
	 * failure.
	 */
	public static MyLoadingDialog myLoadingDialog;

	/**
	 * Index of the row whose add or reject button was pressed last, parsed from the message
	 * object.
	 */
	private int position;

	/**
	 * Read from the launch extras, cleared when loading fails or the last request is handled, and
	 * passed to AddFriendMainActivity on exit.
	 */
	boolean isUserMessage = false;

	// 添加好友操作成功执行
	private static final int ADD_FRIEND = 2;
	/**
	 * 1 means accept and 0 means reject; deleteAndAddOnclick maps them to status "2" and "0".
	 */
	private int type = 1;
	
	/**
	 * 将获取的网络图片设为对话框头像
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// Runs on the main thread through handler.post, so the dialog view is touched only
			// there.
			if (builder != null) {
				builder.setHeadImg(bmp);
			}
		}
	};

	/**
	 * Worker threads post results and toasts here. ONCLICK_IMG, ONCLICK_ADD and ONCLICK_DELETE
	 * carry a row index as the object, parsed from its toString; for example, an object of 3
	 * selects sourceDateList.get(3).
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONCLICK_IMG:
				if (msg.obj != null) {
					imgOnClick(Integer.parseInt(msg.obj.toString()));
				}
				break;
			// 接受图片路径请求图片
			case LOADING_IMG:
				if (msg.obj != null) {
					loadingImg(msg.obj.toString());
				}
				break;
			case MESSAGE_PROMPT:
				if (msg.obj != null) {
					MessageCustom messageCustom = (MessageCustom) msg.obj;
					if (messageCustom != null) {
						MyToast.makeImgAndTextToast(NewAddFriendsActivity.this, messageCustom.getMessageType(),
								messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
					}
				}
				break;
			// Stores the request in the shared friend field before addFriend reads it.
			case ADD_FRIEND:
				if (msg.obj != null) {
					friend = (Friend)msg.obj;
					
					addFriend();
				}
				break;
			case ONCLICK_ADD:
				if (msg.obj != null) {
					// Position and mode are both set before deleteAndAddOnclick runs, because it
					// reads the two fields.
					position = Integer.parseInt(msg.obj.toString());
					
					type = 1;
					deleteAndAddOnclick();
				}
				break;
			case ONCLICK_DELETE:
				if (msg.obj != null) {
					position = Integer.parseInt(msg.obj.toString());
					
					type = 0;
					deleteAndAddOnclick();
				}
				break;
			case UPDATE_ADAPTER:
				// arg1 holds the type captured when the request was sent, not the current field,
				// so the toast matches the action the server confirmed.
				adapterDelete((Friend) msg.obj, msg.arg1);
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将当前Activity添加到Activity容器
		MyApp.getInstance().addActivity(this);
		// 设置内容视图的XML文件
		setContentView(R.layout.activity_new_add_friend_list);

		// Without extras isUserMessage stays false.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			isUserMessage = bundle.getBoolean("isUserMessage");
		}
		// Blocks the screen until mHandler receives the first SUCCEED or FAIL.
		myLoadingDialog = MyLoadingDialog.showDialog(NewAddFriendsActivity.this, "查询中，请稍等...");
		myLoadingDialog.setCanceledOnTouchOutside(false);
		myLoadingDialog.setCancelable(false);
		myLoadingDialog.show();
		// 初始化组件
		initView();

		// Created on the main thread, so runnableUi posted from the image thread runs there.
		handler = new Handler();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Any reply ends the loading state, including an empty FAIL sent when no uid is
				// stored.
				if (myLoadingDialog != null) {
					myLoadingDialog.dismiss();
				}

				switch (msg.what) {
				// 获取好友列表成功时
				case SUCCEED:

					if (sourceDateList == null || sourceDateList.isEmpty()) {
						llNoFriend.setVisibility(View.VISIBLE);
						sortListView.setVisibility(View.GONE);
					} else {
						llNoFriend.setVisibility(View.GONE);
						sortListView.setVisibility(View.VISIBLE);
					}

					// 刷新列表数据
					adapter.reload(sourceDateList);

					break;
				case FAIL:
					// Cleared so the later exit reports the flag as false.
					isUserMessage = false;
					// 服务端的提示
					if (msg.obj != null) {
						// Forwards the server text to the toast case; a FAIL with no object, such
						// as an empty list or a missing uid, only shows the empty view.
						handlers.sendMessage(handlers.obtainMessage(MESSAGE_PROMPT, msg.obj));
					}
					if (sourceDateList == null || sourceDateList.isEmpty()) {
						llNoFriend.setVisibility(View.VISIBLE);
						sortListView.setVisibility(View.GONE);
					} else {
						llNoFriend.setVisibility(View.GONE);
						sortListView.setVisibility(View.VISIBLE);
					}

					break;
				}
				super.handleMessage(msg);
			}

		};
		// 初始化数据（失败时也发给mHandler，所以在它之后）
		initData();

	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		// Parser and comparator must exist before initData starts, since its worker thread uses
		// both.
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new AddFriendPinyinComparator();
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpFriendMain();
			}
		});
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		llNoFriend = (LinearLayout) findViewById(R.id.ll_no_friend);
		// Row taps do nothing; actions come from the buttons inside each row through handlers.
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		// The adapter gets an empty list first, so the ListView has data while the request is in
		// flight.
		sourceDateList = new ArrayList<Friend>();
		adapter = new NewAddFriendAdapter(NewAddFriendsActivity.this, sourceDateList, handlers);
		sortListView.setAdapter(adapter);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				new Thread() {
					public void run() {

						// No stored uid ends loading at once with an empty FAIL.
						String uidText = PreferenceUtil.getString(NewAddFriendsActivity.this, "uid");

						if (!StringUtil.isEmpty(uidText)) {

							// Fetches every pending request for this uid in one unpaged call.
							String urlPar = HttpUtil.url + "member/applyFriendNoPageList?uid=" + uidText;

							String json = HttpUtil.httpGet(urlPar);

							if (!StringUtil.isEmpty(json)) {

								JSONObject jsonObject;
								try {
									jsonObject = new JSONObject(json);
									// The reply needs success true and statusCode "1"; otherwise
									// its message field is shown. A missing key throws
									// JSONException and is reported as a network error.
									boolean success = jsonObject.getBoolean("success");

									if (success) {

										String statusCode = jsonObject.getString("statusCode");
										if ("1".equals(statusCode)) {

											String data = jsonObject.getString("data");
											Gson gson = new Gson();

											// Gson turns the data array into Friend objects,
											// replacing the list field before the UI is told.
											sourceDateList = gson.fromJson(data, new TypeToken<List<Friend>>() {
											}.getType());

											// Only a non-empty list gets sort letters, is ordered
											// with pinyinComparator and is reported as SUCCEED.
											if (sourceDateList != null && !sourceDateList.isEmpty()) {
												sourceDateList = filledData(sourceDateList);

												Collections.sort(sourceDateList, pinyinComparator);
												Message message = new Message();
												message.what = SUCCEED;
												mHandler.sendMessage(message);
											} else {
												// 没有好友申请时关闭等待框并显示空页面
												Message message = new Message();
												message.what = FAIL;
												mHandler.sendMessage(message);
											}

										} else {

											String messages = jsonObject.getString("message");
											MessageCustom messageCustom = new MessageCustom();
											Message message = new Message();
											messageCustom.setMessageContent(messages);
											messageCustom.setMessageType(MyToast.TYPE_INFO);
											message.what = FAIL;
											message.obj = messageCustom;
											mHandler.sendMessage(message);
										}
									} else {
										String messages = jsonObject.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = FAIL;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent("网络不可用，请连接可用网络！");
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									mHandler.sendMessage(mHandler.obtainMessage(FAIL, messageCustom));
								}
							} else {
								// An empty or null body is reported as no network.
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("网络不可用，请连接可用网络！");
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = FAIL;
								message.obj = messageCustom;
								mHandler.sendMessage(message);
							}
						} else {
							mHandler.sendEmptyMessage(FAIL);
						}
					}
				}.start();
			}

		}).start();
	}

	/**
	 * 点击好友图片显示好友信息
	 * 
	 * @param position
	 */
	public void imgOnClick(int position) {
		// Copies the nested friend record of the row into a Member and opens the info dialog; an
		// empty list does nothing.
		if (sourceDateList != null && !sourceDateList.isEmpty()) {

			Friend listViewObj = sourceDateList.get(position);
			Member member = new Member();
			if (listViewObj != null) {
				member.setId(listViewObj.getFriend().getId());
				member.setUsername(listViewObj.getFriend().getUsername());
				member.setHeadImg(listViewObj.getFriend().getHeadImg());
				member.setNumber(listViewObj.getFriend().getNumber());

				jumpFriendHomepage(member);
			}

		}

	}

	/**
	 * 点击 添加、拒绝按钮 事件。
	 */
	public void deleteAndAddOnclick() {
		// Cleared first so a failed lookup leaves no earlier request behind.
		friend = null;
		if (sourceDateList != null && !sourceDateList.isEmpty()) {

			// A position past the end, for example 5 in a list of 5, shows the refresh prompt
			// instead of calling the server.
			if (sourceDateList.size() > position) {
				friend = sourceDateList.get(position);

				if (friend != null) {
					// 拒绝
					if (type == 0) {
						// The status is written onto the list item itself and then sent as the
						// status parameter.
						friend.setStatus("0");
					} else {
						// 添加好友
						friend.setStatus("2");
					}
				}

				// 每次点击带上自己的申请和操作，回复晚到时也移除这一行
				final Friend request = friend;
				final int requestType = type;
				new Thread() {
					public void run() {

						// Sends the request's friendId as uid, its memberId and the chosen status.
						String urlPar = HttpUtil.url + "member/addFriend?uid=" + request.getFriendId() + "&memberId="
								+ request.getMemberId() + "&status=" + request.getStatus();

						String json = HttpUtil.httpGet(urlPar);
						if (!StringUtil.isEmpty(json)) {
							JSONObject jsonObject;

							try {
								jsonObject = new JSONObject(json);
								boolean success = jsonObject.getBoolean("success");
								if (success) {
									String statusCode = jsonObject.getString("statusCode");

									// Only a confirmed success removes the row; other replies
									// toast the server message and leave the list unchanged.
									if ("1".equals(statusCode)) {
										Message msg = new Message();
										msg.what = UPDATE_ADAPTER;
										msg.obj = request;
										msg.arg1 = requestType;
										handlers.sendMessage(msg);
									} else {
										String messages = jsonObject.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										handlers.sendMessage(message);
									}
								} else {

									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									handlers.sendMessage(message);
								}

							} catch (JSONException e) {
								// A malformed reply is only logged, so no toast appears.
								e.printStackTrace();
							}

						} else {
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							handlers.sendMessage(message);
						}

					}
				}.start();

			} else {
				Message message = new Message();
				MessageCustom messageCustom = new MessageCustom();
				messageCustom.setMessageContent("当前文件不存在，请刷新后在操作！");
				messageCustom.setMessageType(MyToast.TYPE_INFO);
				message.what = MESSAGE_PROMPT;
				message.obj = messageCustom;
				handlers.sendMessage(message);
			}

		} else {
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("当前列表不存在，请刷新后在操作！");
			messageCustom.setMessageType(MyToast.TYPE_INFO);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			handlers.sendMessage(message);
		}
	}

	/**
	 * Runs on the main thread from UPDATE_ADAPTER, so the list and adapter change together. A type
	 * of 0 shows the reject message and any other value the add message.
	 */
	private void adapterDelete(Friend request, int type) {
		// Removes the first element List.remove matches with request; if none matches, the list
		// stays as it is but the success toast still shows.
		sourceDateList.remove(request);

		// An emptied list clears the flag passed to AddFriendMainActivity.
		if (sourceDateList == null || sourceDateList.size() == 0) {
			isUserMessage = false;
		}
		adapter.notifyDataSetChanged();

		Message message = new Message();
		MessageCustom messageCustom = new MessageCustom();
		if (type == 0) {
			messageCustom.setMessageContent("拒绝成功！");
		} else {
			messageCustom.setMessageContent("添加成功！");
		}
		messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
		message.what = MESSAGE_PROMPT;
		message.obj = messageCustom;
		handlers.sendMessage(message);
	}

	/**
	 * 获取头像URL，点击加载头像。
	 */
	public void loadingImg(String headImg) {

		// The path is kept in a field that the thread reads when it builds the URL; for example,
		// a.png becomes HttpUtil.url + "file/showFile?url=a.png".
		iconurl = headImg;

		new Thread(new Runnable() {
			public void run() {
				String url = HttpUtil.url + "file/showFile?url=" + iconurl;
				try {
					// A failed fetch is only logged; the dialog is updated only when bmp is not
					// null.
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

	/**
	 * 添加好友操作
	 */
	public void addFriend() {

		// Needs a friend with non-empty memberId and friendId; otherwise nothing is sent.
		if (friend != null && !StringUtil.isEmpty(friend.getMemberId()) && !StringUtil.isEmpty(friend.getFriendId())) {
			new Thread() {
				public void run() {

					// The remark is URI-encoded because it is free text placed in the query
					// string.
					String urlPar = HttpUtil.url + "member/joinFriend?uid=" + friend.getMemberId() + "&friendId="
							+ friend.getFriendId() + "&remark=" + Uri.encode(friend.getRemark());

					String json = HttpUtil.httpGet(urlPar);

					if (!StringUtil.isEmpty(json)) {
						JSONObject jsonObject;

						try {
							jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject.getString("statusCode");

								if ("1".equals(statusCode)) {
									// The add dialog closes only on confirmed success; other
									// replies leave it open and show the server message.
									closeDialo();

									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent("成功添加申请！");
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									handlers.sendMessage(message);

								} else {
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									handlers.sendMessage(message);
								}
							} else {
								String messages = jsonObject.getString("message");
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								handlers.sendMessage(message);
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
						handlers.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<Friend> filledData(List<Friend> list) {
		// Changes the entries in place and returns the same list.
		for (int i = 0; i < list.size(); i++) {
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(list.get(i).getFriend().getUsername());
			// The appended "#" keeps substring(0, 1) valid on an empty pinyin: "" gives "#", while
			// "zhangsan" gives "Z".
			String sortString = (pinyin + "#").substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				list.get(i).setSortLetters(sortString.toUpperCase());
			} else {
				// Any first character outside A to Z, such as "1" from "1abc", goes to the "#"
				// group.
				list.get(i).setSortLetters("#");
			}
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns to the main friend screen with the flag, instead of the
		// default finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpFriendMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在底部弹出好友信息对话框
	 * 
	 * @param member
	 */
	private void jumpFriendHomepage(Member member) {
		// Window attributes are set after show: full display width, bottom gravity and zero
		// vertical offset.
		FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(NewAddFriendsActivity.this,
				R.style.dialog_untran, member, null);
		friendUserInfoDialog.show();

		Window window = friendUserInfoDialog.getWindow();

		WindowManager.LayoutParams wlp = window.getAttributes();
		Display display = window.getWindowManager().getDefaultDisplay();
		wlp.width = display.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp); // 设置生效

	}

	/**
	 * 跳转到好友列表
	 * 
	 */
	private void jumpFriendMain() {
		// Starts AddFriendMainActivity with the current isUserMessage and finishes this activity
		// so it leaves the back stack.
		Intent intent = new Intent();
		intent.setClass(NewAddFriendsActivity.this, AddFriendMainActivity.class);
		intent.putExtra("isUserMessage", isUserMessage);
		startActivity(intent);
		NewAddFriendsActivity.this.finish();
	}

	/**
	 * 关闭对话框
	 */
	private void closeDialo() {
		// Does nothing when no dialog is held.
		if (builder != null) {
			builder.dismiss();
		}

	}

}
