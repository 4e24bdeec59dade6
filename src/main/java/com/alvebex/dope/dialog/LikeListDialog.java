/*
 * Shows, in a dialog, the users who liked a file and lets the user open one of their profiles.
 * onCreate runs initHandler, initView and initListener before findFilesLike, because the
 * background request posts to likeHandler, and the handler reloads likeListPpwdShowAdapter, so
 * both must exist first. The request runs on a new thread, replaces likeList with the parsed
 * result and sends LIKE_FIND_SUCCESS, LIKE_FIND_ERROR or MESSAGE_PROMPT; on the main thread the
 * handler either reloads the adapter or shows a toast. Tapping a row opens a FriendUserInfoDialog
 * for another user, or goes to MainActivity for the signed-in user's own row.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.adapter.LikeListPpwdShowAdapter;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.Like;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 赞列表dialog
 */
public class LikeListDialog extends Dialog {

	/**
	 * These codes are the what values for likeHandler: 0 shows msg.obj as a MessageCustom toast,
	 * while 1 and 2 both reload the adapter from likeList.
	 */
	private static final int MESSAGE_PROMPT = 0x000000; // 提示信息,当内容是文字的时候用
	private static final int LIKE_FIND_SUCCESS = 0x000001; // 查找赞列表成功
	private static final int LIKE_FIND_ERROR = 0x000002; // 查找赞列表失败
	
	/**
	 * 视图
	 */
	private Context context;
	private TextView tvLikeClose;
	public static MyLoadingDialog myLoadingDialog;
	private ListView likeListView;
	private LikeListPpwdShowAdapter likeListPpwdShowAdapter;
	/**
	 * 数据
	 */
	private String uid; // 当前登录用户
	private Files files; // 文件信息
	private Handler likeHandler;
	/**
	 * Starts null, becomes an empty list in initView, then is replaced on the request thread by
	 * the Gson result, which may be empty or null.
	 */
	private List<Like> likeList = null;

	public LikeListDialog(Context context, int theme,
			Files files) {
		super(context, theme);
		this.context = context;
		this.files = files; 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_like_list);
		// Changes the gravity of the host Activity's window, not this dialog's; requires an
		// Activity context.
		Window window = ((Activity)context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
		initHandler();
		initView();
		initListener();
		findFilesLike();
	}

	/**
	 * init handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		likeHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					// 提示
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(context,
									messageCustom.getMessageType(),
									messageCustom.getMessageContent(),
									Toast.LENGTH_SHORT);
						}
					}
					break;
				case LIKE_FIND_SUCCESS:
					// Passes the list that the request thread assigned before sending the message.
					likeListPpwdShowAdapter.reload(likeList);
					break;
				case LIKE_FIND_ERROR:
					// Also reloads, so the adapter shows whatever likeList holds now: the empty
					// parsed list, or the previous list when the status code was not "1".
					likeListPpwdShowAdapter.reload(likeList);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/***
	 * 初始化视图
	 */
	private void initView() {
		likeListView = (ListView) findViewById(R.id.like_list);
		// Keeps an existing list; otherwise the adapter starts with an empty list until the
		// request answers.
		if (likeList == null) {
			likeList = new ArrayList<Like>();
		}
		likeListPpwdShowAdapter = new LikeListPpwdShowAdapter(context,
				likeList);
		likeListView.setAdapter(likeListPpwdShowAdapter);
		tvLikeClose = (TextView) findViewById(R.id.tv_like_close);
	}

	/**
	 * init listener
	 */
	private void initListener() {
		tvLikeClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// listview的点击事件
		likeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions past the end of likeList do nothing; with 3 likes, position 3 or
				// higher is ignored.
				if (position < likeList.size()) {
					if (StringUtil.isEmpty(uid)) {
						uid = PreferenceUtil.getString(context, "uid");
					}
					// 判断点击的账号是否是自己，如果是自己就跳转到个人信息页面
					if (!StringUtil.isEmpty(uid)
							&& !uid.equals(likeList.get(position)
									.getMemberId())) {
						// Only non-empty fields of the Like are copied; the others stay unset on
						// the Member.
						Member member = new Member();
						if (!StringUtil.isEmpty(likeList.get(position)
								.getUsername())) {
							member.setUsername(likeList.get(position)
									.getUsername());
						}
						if (!StringUtil.isEmpty(likeList.get(position)
								.getMemberId())) {
							member.setId(likeList.get(position).getMemberId());
						}
						if (!StringUtil.isEmpty(likeList.get(position)
								.getHeadImg())) {
							member.setHeadImg(likeList.get(position)
									.getHeadImg());
						}
						if (!StringUtil.isEmpty(likeList.get(position)
								.getNumber())) {
							member.setNumber(likeList.get(position).getNumber());
						}
						openFriendUserInfoDialog(member);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						// MainActivity receives "tadid" = 4, then the Activity hosting this dialog
						// finishes.
						intent.putExtra("tadid", 4);
						context.startActivity(intent);
						((Activity)context).finish();
					}
				}
			}
		});
	}


	/**
	 * init好友Dialog
	 * 
	 * @param member
	 *            好友信息
	 */
	private void openFriendUserInfoDialog(Member member) {
		FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(
				context, R.style.dialog_untran, member,null);
		friendUserInfoDialog.show();

		Window window = friendUserInfoDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕尺寸
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}

	/**
	 * init data
	 */
	@SuppressLint("NewApi")
	private void initData() {

	}

	/**
	 * find files like
	 */
	private void findFilesLike() {
		// No request is made when files or its id is missing, so the list stays empty.
		if (files != null && !StringUtil.isEmpty(files.getId())) {
			try {
				new Thread() {
					public void run() {
						// A GET to HttpUtil.url + "post/findFilesLike" with the file id as
						// filesId; id 42 gives "...post/findFilesLike?filesId=42".
						String url = HttpUtil.url
								+ "post/findFilesLike?filesId="
								+ files.getId();
						String json = HttpUtil.httpGet(url);
						// An empty response is treated as no network and shown as a fixed info
						// toast.
						if (!StringUtil.isEmpty(json)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean success = jsonObject
										.getBoolean("success");
								// success true with statusCode "1" carries the list in data;
								// success true with any other status sends LIKE_FIND_ERROR;
								// success false shows the server's message as an info toast.
								if (success) {
									String statusCode = jsonObject
											.getString("statusCode");
									if ("1".equals(statusCode)) {
										String data = jsonObject
												.getString("data");
										Gson gson = new Gson();
										// json转换成集合
										likeList = gson.fromJson(data,
												new TypeToken<List<Like>>() {
												}.getType());
										if (likeList != null
												&& !likeList.isEmpty()) {
											Message message = new Message();
											message.what = LIKE_FIND_SUCCESS;
											likeHandler.sendMessage(message);
										} else {
											Message message = new Message();
											message.what = LIKE_FIND_ERROR;
											likeHandler.sendMessage(message);
										}
									} else {
										Message message = new Message();
										message.what = LIKE_FIND_ERROR;
										likeHandler.sendMessage(message);
									}

								} else {
									Message message = new Message();
									String messages = jsonObject
											.getString("message");
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom
											.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									likeHandler.sendMessage(message);
								}

							} catch (JSONException e) {
								// Malformed JSON or a missing key sends no message, so the list
								// keeps its previous rows.
								e.printStackTrace();
							}
						} else {
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							likeHandler.sendMessage(message);
						}
					}

				}.start();

			} catch (Exception e) {
				// Covers only failures while creating or starting the thread; exceptions thrown
				// inside run are not caught here.
				e.printStackTrace();
			}
		}

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
