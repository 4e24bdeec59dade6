/*
 * Shows the home feed of posts from friends and followed users, fetched page by page from the
 * server, and lets the user like a file, load more of a post's files, and share a post to WeChat,
 * Moments, QQ or Qzone. Each network call runs on a new thread and reports back by sending a
 * Message to mainPostHandler, which changes views and postList on the main thread. postList is one
 * list shared with MainPostAdapter. mainPageNo and findType decide which page is asked for and
 * whether it replaces or extends the list. mainPosition records the post that the last share or
 * file-loading message targeted. initHandler must run before initView, because the adapter is
 * built with the handler.
 */
package com.alvebex.dope.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.adapter.MainPostAdapter;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.MyLoadingDialog;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.LocationEntity;
import com.alvebex.dope.entity.MainPost;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.entity.MessageSendType;
import com.alvebex.dope.entity.PostOrFollow;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PictureUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.MyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 首页
 * 
 */
@SuppressLint("HandlerLeak")
public class AtyHomeActivity extends Activity implements MyListView.MyListViewListener{
	/**
	 * These msg.what codes are read by mainPostHandler. OPEN_FORWARD_WINDOW, LIKE_CLICK,
	 * REFRESH_DATA, HORIZONTAL_LOADING and UPDATE_COMMENT_NUMBER are never sent within this class,
	 * so they arrive from code that holds the handler.
	 */
	private static final int MESSAGE_PROMPT = 0;//消息提示
	private static final int FIND_POST_SUCCESS = 1;//查询帖子列表查询成功
	private static final int FIND_POST_ERROR = 2;//查询帖子列表查询失败
	private static final int OPEN_FORWARD_WINDOW = 3;//打开转发界面
	private static final int FIND_FORWARD_FILE_SUCCESS = 4;//分享图片加载成功
	private static final int LIKE_CLICK = 5;//点赞点击事件
	private static final int REFRESH_DATA = 6;//刷新数据
	private static final int HORIZONTAL_LOADING = 7;//加载文件列表
	private static final int FILES_FIND_SUCCESS = 8;//查询文件列表成功
	private static final int UPDATE_COMMENT_NUMBER = 9;//重置评论个数
	private static final int IS_START = 10;//告白功能是否开启
	private MyListView myListView;
	private LinearLayout llUnreadMessage;//未读

	private MainPostAdapter mainPostAdapter;
	private String uid;
	/**
	 * Zero-based page number sent to the server. A refresh resets it to 0, and load-more raises it
	 * before the request. A failed load-more lowers it again, so two loaded pages (0 and 1) ask
	 * for 2, and after a failure the next attempt asks for 2 again.
	 */
	private Integer mainPageNo = 0;
	/**
	 * Index into postList of the post chosen by the last OPEN_FORWARD_WINDOW or HORIZONTAL_LOADING
	 * message. shareLoadingImg, sharePage and findFilesList read it.
	 */
	private int mainPosition=0;
	private Handler mainPostHandler;
	private List<PostOrFollow> postList;
	/**
	 * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
	 * always shows the prompt.
	 */
	private long mExitTime;

	private int findType = 1;//查询分页类型:1:初始化;2:刷新;3加载
	private TextView tvUnreadMessage;//去添加好友

	private int startNum = 1;//滚动到底部的次数
	private TextView tvAdd;//添加

	//分享界面
	private PopupWindow pop = null;
	private View parentView;
	private LinearLayout ll_popup;
	private LinearLayout umengWechat;//微信
	private LinearLayout umengWxcircle;//朋友圈
	private LinearLayout umengQq;//QQ
	private LinearLayout umengQzone;//空间
	private Button btnClose;//取消

	//分享界面
	private UMShareListener shareListener = null;
	/**
	 * Set by the popup's platform buttons before shareLoadingImg runs. sharePage reads it later to
	 * choose the target.
	 */
	private SHARE_MEDIA forwardType = SHARE_MEDIA.WEIXIN;//分享类型
	/**
	 * Path of the shared post's first file. The image thread in shareLoadingImg reads it.
	 */
	private String forwardFilesUrl = null;
	/**
	 * Thumbnail written by the image thread and read by sharePage once FIND_FORWARD_FILE_SUCCESS
	 * arrives.
	 */
	private Bitmap forwardBmp = null;

	/**
	 * URL built on the main thread in likeAddOrDelete and requested by the thread that method
	 * starts.
	 */
	private String likeUrl = null;

	private LocationEntity locationEntity;
	/**
	 * Taken from the launching intent's "isFind" extra, and set again by the refresh broadcast.
	 * initData fetches posts only while it is true.
	 */
	boolean isFind = false;
	/**
	 * Written by the feature-check thread before it sends IS_START. The handler then shows tvAdd
	 * only when the value is "1".
	 */
	private String isStart;//告白是否开启

	/**
	 * Static, so the one dialog shown by shareLoadingImg can be dismissed from the handler, from
	 * sharePage or from the image thread.
	 */
	public static MyLoadingDialog myLoadingDialog;//加载窗口
	/**
	 * Reads the isFind extra and builds the handler, views, data and listeners in that order. It
	 * then registers the "mainRefreshData" receiver, which onDestroy unregisters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		//加入队列管理
		MyApp.getInstance().addActivity(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isFind = extras.getBoolean("isFind");
		}
		// The adapter created in initView takes mainPostHandler. Swapping these two calls would
		// hand it null.
		initHandler();
		initView();
		initData();
		initListener();
		IntentFilter endIntentFilter = new IntentFilter();
		endIntentFilter.addAction("mainRefreshData");
		registerReceiver(mRefreshBroadcastReceiver, endIntentFilter);
	}

	/**
	 * Unregistering here pairs with the registerReceiver in onCreate. Without it, Android reports
	 * a leaked receiver when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroy();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Finds the views and wires the list to the adapter and to this activity as its listener.
		// It also builds the share popup, whose buttons get their handlers in initListener.
		tvAdd = (TextView) findViewById(R.id.tv_add);
		myListView = (MyListView) findViewById(R.id.my_list_view);
		llUnreadMessage = (LinearLayout) findViewById(R.id.ll_unread_message);
		tvUnreadMessage = (TextView) findViewById(R.id.tv_unread_message);
		// The list is made once and the adapter keeps this reference. Later code therefore clears
		// it and adds to it, rather than assigning a new list.
		if (postList == null) {
			postList = new ArrayList<PostOrFollow>();
		}
		mainPostAdapter = new MainPostAdapter(AtyHomeActivity.this, postList, mainPostHandler);
		myListView.setAdapter(mainPostAdapter);
		myListView.setMyListViewListener(this);
		myListView.setPullLoadEnable(true);
		myListView.setFooterDividersEnabled(false);
		myListView.setHeaderDividersEnabled(false);
		myListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll that comes to rest while the last row is visible counts one more bottom
				// reach in startNum and asks myListView to load more.
				if (isLoad && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					startNum = startNum + 1;
					myListView.startLoadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// isLoad is true only while the last row is on screen. Stopping a scroll there
				// starts the next page, unless one is still loading (MyListView ignores it then).
				isLoad = firstVisibleItem + visibleItemCount == totalItemCount;
			}
		});
		// The decor view is the anchor for showAtLocation, which places the popup at the bottom of
		// the whole window.
		parentView = getWindow().getDecorView();
		pop = new PopupWindow(AtyHomeActivity.this);

		View view = getLayoutInflater().inflate(R.layout.popupwindow_share, null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background, together with focusable and outside-touchable, lets a tap outside
		// or the back key dismiss the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		umengWechat = (LinearLayout) view.findViewById(R.id.umeng_wechat);
		umengWxcircle = (LinearLayout) view.findViewById(R.id.umeng_wxcircle);
		umengQq = (LinearLayout) view.findViewById(R.id.umeng_qq);
		umengQzone = (LinearLayout) view.findViewById(R.id.umeng_qzone);

		btnClose = (Button) view.findViewById(R.id.item_popupwindows_cancel);
	}
	/**
	 * @Description 消息处理
	 */
	private void initHandler() {
		// Created in onCreate on the main thread, so it runs on the main looper. Worker threads
		// can therefore send results here and the views are changed safely.
		mainPostHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(AtyHomeActivity.this, messageCustom.getMessageType(),
									messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				case FIND_POST_SUCCESS:
					if (myLoadingDialog != null) {
						myLoadingDialog.dismiss();
					}
					// A first page that arrives shows the list again and hides the empty-state
					// layout that an earlier failed page 0 may have shown.
					if (mainPageNo == 0) {
						myListView.setVisibility(View.VISIBLE);
						llUnreadMessage.setVisibility(View.GONE);
					}
					// Initial load and refresh (findType 1 or 2) replace the list with the page in
					// msg.obj. Load-more (3) appends it. The list object is kept because the adapter
					// holds this same reference.
					if (findType != 3) {
						postList.clear();
					}
					postList.addAll((List<PostOrFollow>) msg.obj);
					// Stops the refresh or load-more indicator that matches findType before the
					// adapter redraws.
					closeStopMyListView();
					mainPostAdapter.notifyDataSetChanged();
					break;
				case FIND_POST_ERROR:
					if (myLoadingDialog != null) {
						myLoadingDialog.dismiss();
					}
					// Page 0 failing with nothing listed swaps the list for the empty-state
					// layout. Otherwise (a later page, or a refresh over listed posts) the current
					// items stay and only the message shows.
					if (mainPageNo == 0 && postList.isEmpty()) {
						myListView.setVisibility(View.GONE);
						llUnreadMessage.setVisibility(View.VISIBLE);
					} else {
						// For example, a load-more that fails on page 2 brings mainPageNo back to
						// 1, so the next load-more asks for page 2 again.
						if (findType == 3) {//加载：重置页码
							mainPageNo = mainPageNo - 1;
						}
						// A failure can arrive without msg.obj, as when a page comes back empty at
						// the end of the feed. In that case no toast shows, but the page rollback
						// above still happens.
						if (msg.obj != null) {
							MessageCustom messageCustom = (MessageCustom) msg.obj;
							if (messageCustom != null) {
								MyToast.makeImgAndTextToast(AtyHomeActivity.this, messageCustom.getMessageType(),
										messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
							}
						}
					}
					closeStopMyListView();
					break;
				// Stores the tapped post's index for the share buttons, then slides the popup in
				// from the bottom of the window.
				case OPEN_FORWARD_WINDOW://点击转发
					if (msg.obj != null) {
						mainPosition = (Integer) msg.obj;
					}
					ll_popup.startAnimation(AnimationUtils.loadAnimation(
							AtyHomeActivity.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					break;
				// Sent by the image thread in shareLoadingImg once forwardBmp is loaded, so that
				// sharePage runs on the main thread.
				case FIND_FORWARD_FILE_SUCCESS:
					sharePage();
					break;
				// msg.obj carries the post and file indexes of the tapped file. likeAddOrDelete
				// flips that file's like state.
				case LIKE_CLICK://喜欢或者取消喜欢文件
					if (msg.obj != null) {
						MainPost mainPost = (MainPost) msg.obj;
						likeAddOrDelete(mainPost);
					}
					break;
				// The Files object carries its own post index (getMianPosition) and file index. It
				// replaces that element in place, then the list redraws.
				case REFRESH_DATA://刷新点赞、查看数等数量
					if (msg.obj != null) {
						Files filesTemp = (Files) msg.obj;
						if (filesTemp != null) {
							postList.get(filesTemp.getMianPosition()).getFilesList().set(filesTemp.getPosition(), filesTemp);
						}
						mainPostAdapter.notifyDataSetChanged();
					}
					break;
				// Records which post to extend, then findFilesList fetches that post's next file
				// page in the background.
				case HORIZONTAL_LOADING://加载帖子、全文列表
					if (msg.obj != null) {
						mainPosition = (Integer) msg.obj;
						findFilesList();
					}
					break;
				case FILES_FIND_SUCCESS://查询文件全文列表成功
					// arg1 is the post whose files were fetched, so a later HORIZONTAL_LOADING or
					// share that has changed mainPosition meanwhile moves no other post's counter.
					postList.get(msg.arg1).setFilesPageNo(postList.get(msg.arg1).getFilesPageNo() + 1);
					mainPostAdapter.refreshAll();
					break;

				// Comment counts are kept as strings. Type 0 removes one, with a floor of 0. Any
				// other type adds one, and an empty count counts as 0. For example, "3" with a
				// delete gives "2", "0" with a delete stays "0", and "" with an add gives "1".
				case UPDATE_COMMENT_NUMBER://更新评论个数
					if (msg.obj != null) {
						MessageSendType messageSendType = (MessageSendType) msg.obj;
						if (messageSendType != null) {
							String commentNumberStr = postList.get(messageSendType.getPosition()).getCommentNumber();
							if (messageSendType.getType() == 0) {//删除
								if (!StringUtil.isEmpty(commentNumberStr) && Integer.parseInt(commentNumberStr) > 0) {
									Integer commentNumber = Integer.parseInt(commentNumberStr);
									commentNumber -= 1;
									postList.get(messageSendType.getPosition()).setCommentNumber(commentNumber.toString());
								} else {
									postList.get(messageSendType.getPosition()).setCommentNumber("0");
								}
							} else {
								if (!StringUtil.isEmpty(commentNumberStr)) {
									Integer commentNumber = Integer.parseInt(commentNumberStr);
									commentNumber += 1;
									postList.get(messageSendType.getPosition()).setCommentNumber(commentNumber.toString());
								} else {
									postList.get(messageSendType.getPosition()).setCommentNumber("1");
								}
							}
						}
						mainPostAdapter.refreshAll();
					}
					break;
				// The add button shows only when the server reported the confession feature as
				// "1". Any other value, or none, hides it.
				case IS_START:
					if (!StringUtil.isEmpty(isStart) && isStart.equals("1")) {
						tvAdd.setVisibility(View.VISIBLE);
					} else {
						tvAdd.setVisibility(View.GONE);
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
	 * @Description 初始化监听
	 */
	private void initListener() {
		// Both text links leave the home page. The first opens AddFriendMainActivity with tadid 0
		// and isUserMessage false. The second opens AddAnonymousActivity with sourceType 1. Each
		// finishes this activity after starting the next.
		tvUnreadMessage.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AtyHomeActivity.this, AddFriendMainActivity.class);
				intent.putExtra("tadid", 0);
				intent.putExtra("isUserMessage", false);
				AtyHomeActivity.this.startActivity(intent);
				AtyHomeActivity.this.finish();
			}
		});
		tvAdd.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AtyHomeActivity.this, AddAnonymousActivity.class);
				intent.putExtra("sourceType", 1);
				AtyHomeActivity.this.startActivity(intent);
				AtyHomeActivity.this.finish();
			}
		});
		btnClose.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Every platform button follows the same order. forwardType is set first, because
		// sharePage reads it only after the image arrives. The image load and its blocking dialog
		// then start, and the popup closes.
		umengWechat.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.WEIXIN;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		umengWxcircle.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.WEIXIN_CIRCLE;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		umengQq.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.QQ;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		umengQzone.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.QZONE;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Success and error are reported as toasts through MESSAGE_PROMPT, so the toast is shown
		// on the main thread. Start and cancel do nothing.
		shareListener = new UMShareListener() {

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				Message message = new Message();
				MessageCustom messageCustom = new MessageCustom();
				messageCustom.setMessageContent("分享成功！");
				messageCustom.setMessageType(MyToast.TYPE_INFO);
				message.what = MESSAGE_PROMPT;
				message.obj = messageCustom;
				mainPostHandler.sendMessage(message);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Message message = new Message();
				MessageCustom messageCustom = new MessageCustom();
				messageCustom.setMessageContent("分享失败，请重新分享！");
				messageCustom.setMessageType(MyToast.TYPE_INFO);
				message.what = MESSAGE_PROMPT;
				message.obj = messageCustom;
				mainPostHandler.sendMessage(message);
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		};
	}
	/**
	 * @Description 分享帖子
	 */
	private void sharePage() {
		// Builds a web link for the post at mainPosition, using its title and content and
		// forwardBmp as the thumbnail. It then starts the share on the chosen platform, with
		// WeChat used for any other value of forwardType.
		String urlTitle = postList.get(mainPosition).getTitle();
		String urlContent;//介绍

		if (!StringUtil.isEmpty(postList.get(mainPosition).getContent())) {
			urlContent = postList.get(mainPosition).getContent();
		} else {
			urlContent = " ";
		}
		// The share link is sharePostUrl plus the post id as a query. For example, post id 42
		// gives "...?id=42".
		String url = HttpUtil.sharePostUrl + "?id=" + postList.get(mainPosition).getId();//分享链接
		UMImage uMImage = new UMImage(AtyHomeActivity.this, forwardBmp);
		UMWeb web = new UMWeb(url);
		web.setTitle(urlTitle);//标题
		web.setThumb(uMImage);  //缩略图
		web.setDescription(urlContent);//描述

		if (forwardType.equals(SHARE_MEDIA.WEIXIN)) {
			new ShareAction(AtyHomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
			.withMedia(web).setCallback(shareListener).share();
		} else if (forwardType.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			new ShareAction(AtyHomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
			.withMedia(web).setCallback(shareListener).share();
		} else if (forwardType.equals(SHARE_MEDIA.QQ)) {
			new ShareAction(AtyHomeActivity.this).setPlatform(SHARE_MEDIA.QQ)
			.withMedia(web).setCallback(shareListener).share();
		} else if (forwardType.equals(SHARE_MEDIA.QZONE)) {
			new ShareAction(AtyHomeActivity.this).setPlatform(SHARE_MEDIA.QZONE)
			.withMedia(web).setCallback(shareListener).share();
		} else {
			new ShareAction(AtyHomeActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
			.withMedia(web).setCallback(shareListener).share();
		}
		// sharePage runs only from FIND_FORWARD_FILE_SUCCESS, which is sent only after
		// shareLoadingImg has shown this dialog. The dialog is therefore set here.
		myLoadingDialog.dismiss();
	}
	/**
	 * @Description 分享前加载图片
	 */
	private void shareLoadingImg() {
		// A non-cancelable dialog blocks the page until the image fetch ends, shown only once
		// there is a post with a file to share. It is dismissed either at the end of sharePage
		// or when the bitmap is null.
		if (postList != null && !postList.isEmpty()) {
			// Checks that mainPosition still falls inside the list. Only a post that has at least
			// one file goes on to the image fetch.
			if (postList.size() > mainPosition) {
				PostOrFollow postTemp = postList.get(mainPosition);
				if (postTemp != null && postTemp.getFilesList() != null && !postTemp.getFilesList().isEmpty()) {
					myLoadingDialog = MyLoadingDialog.showDialog(AtyHomeActivity.this, "正在跳转");
					myLoadingDialog.setCanceledOnTouchOutside(false);
					myLoadingDialog.setCancelable(false);
					myLoadingDialog.show();
					// The first file is used. A file of type "1" is fetched from its resource
					// path, and any other type from its screenshot.
					if ("1".equals(postTemp.getFilesList().get(0).getType())) {
						forwardFilesUrl = postTemp.getFilesList().get(0).getResource();
					} else {
						forwardFilesUrl = postTemp.getFilesList().get(0).getScreenshot();
					}
					// The bitmap download runs off the main thread. Only a successful result goes
					// on to sharePage, through the handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							String url =HttpUtil.url + "file/showFile?url="+ forwardFilesUrl;
							forwardBmp = null;
							try {
								forwardBmp = PictureUtil.getURLimage(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (forwardBmp != null) {
								Message message = new Message();
								message.what = FIND_FORWARD_FILE_SUCCESS;
								mainPostHandler.sendMessage(message);
							} else {
								// When no bitmap arrives, the dialog closes and nothing is shared,
								// with no message to the user.
								myLoadingDialog.dismiss();
							}
						}
					}).start();
				}
			}
		}
	}
	/**
	 * @Description 查询列表
	 */
	private void findFilesList() {
		// The user id is read from preferences on first need and kept in uid for later requests.
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(AtyHomeActivity.this, "uid");
		}
		if (postList != null && !postList.isEmpty()) {
			if (postList.size() > mainPosition) {
				// The thread keeps the post it was started for, though mainPosition may change.
				final int position = mainPosition;
				try {
					new Thread() {
						public void run() {
							// Asks for the page after the post's filesPageNo. For example,
							// filesPageNo 0 requests pageNo=1. The handler then raises filesPageNo
							// to 1, so the next request asks for 2.
							String url = HttpUtil.url
									+ "post/findPagePostListByPostId?uid=" + uid
									+ "&pageNo=" + (postList.get(position).getFilesPageNo()+1)
									+ "&postId=" + postList.get(position).getId();
							String json = HttpUtil.httpGet(url);
							if (StringUtil.isEmpty(json)) {
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("网络不可用，请连接可用网络！");
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								Message message = new Message();
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								mainPostHandler.sendMessage(message);
							} else {
								try {
									JSONObject jsonObject = new JSONObject(json);
									boolean success = jsonObject.getBoolean("success");
									if (success) {
										String statusCode = jsonObject.getString("statusCode");
										if ("1".equals(statusCode)) {
											String data = jsonObject.getString("data");
											Gson gson = new Gson();
											List<Files> findList = gson.fromJson(
													data, new TypeToken<List<Files>>() {
													}.getType());
											// An empty page sends nothing, so filesPageNo stays
											// the same and the same page is asked for again next
											// time.
											if (findList != null && !findList.isEmpty()) {
												List<Files> filesTempList = postList.get(position).getFilesList();
												// New files are appended only if their id is not
												// already listed. For example, listed ids a and b
												// with fetched b and c append only c. A fetched file
												// with an empty id never matches, so it is always
												// appended.
												if (filesTempList != null && !filesTempList.isEmpty()) {
													List<Files> filesAddList = new ArrayList<Files>();
													for (Files findObj : findList) {
														boolean flg = true;
														for (Files files : filesTempList) {
															if (!StringUtil.isEmpty(findObj.getId()) && findObj.getId().equals(files.getId())) {
																flg = false;
																break;
															}
														}
														if (flg) {
															filesAddList.add(findObj);
														}
													}
													filesTempList.addAll(filesAddList);
												} else {
													if (filesTempList == null) {
														// A post without a list gets the new one, so the files stay.
														filesTempList = new ArrayList<Files>();
														postList.get(position).setFilesList(filesTempList);
													}
													filesTempList.addAll(findList);
												}
												Message message = new Message();
												message.what = FILES_FIND_SUCCESS;
												message.arg1 = position;
												mainPostHandler.sendMessage(message);
											}
										}
									} else {
										// A reply with success false shows the server's message. A
										// successful reply with a statusCode other than "1" sends
										// nothing.
										MessageCustom messageCustom = new MessageCustom();
										String messages = jsonObject.getString("message");
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										Message message = new Message();
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mainPostHandler.sendMessage(message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * @Description喜欢接口
	 */
	private void likeAddOrDelete(MainPost mainPost) {
		// Updates the file's like state and count at once on the main thread, then tells the
		// server in the background. The server's reply only produces a toast; the local change is
		// not reverted.
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(AtyHomeActivity.this, "uid");
		}
		if (mainPost != null) {
			String like;//0：未喜欢;1:喜欢
			String filesId;//文件id
			String likeNumber;//喜欢个数
			// mainPost gives the post index (getMainPosition) and the file index within that
			// post's file list.
			like = postList.get(mainPost.getMainPosition()).getFilesList().get(mainPost.getPosition()).getLike();
			filesId = postList.get(mainPost.getMainPosition()).getFilesList().get(mainPost.getPosition()).getId();
			likeNumber = postList.get(mainPost.getMainPosition()).getFilesList().get(mainPost.getPosition()).getLikeNumber();
			// An empty count is taken as none, so parseInt below always gets a number.
			if (StringUtil.isEmpty(likeNumber)) {
				likeNumber = "0";
			}
			// A file with no like value is left unchanged, and no request is made.
			if (!StringUtil.isEmpty(like)) {
				if (like.equals("1")) {
					//取消喜欢
					postList.get(mainPost.getMainPosition()).getFilesList().get(mainPost.getPosition()).setLike("0");
					// Unliking lowers the count, with a floor of 0, so "5" becomes "4" and "0"
					// stays "0". Liking raises it, so "3" becomes "4" and "0" becomes "1".
					if (Integer.parseInt(likeNumber) > 0) {
						Integer number = Integer.parseInt(likeNumber);
						number -= 1;
						likeNumber = number.toString();
					} else {
						likeNumber = "0";
					}
					postList.get(mainPost.getMainPosition()).getFilesList().get(mainPost.getPosition()).setLikeNumber(likeNumber);
					likeUrl = HttpUtil.url + "post/deleteLike?uid=" + uid + "&likeId=" + filesId;
				} else {
					//添加喜欢
					postList.get(mainPost.getMainPosition()).getFilesList().get(mainPost.getPosition()).setLike("1");
					if (Integer.parseInt(likeNumber) > 0) {
						Integer number = Integer.parseInt(likeNumber);
						number += 1;
						likeNumber = number.toString();
					} else {
						likeNumber = "1";
					}
					postList.get(mainPost.getMainPosition()).getFilesList().get(mainPost.getPosition()).setLikeNumber(likeNumber);
					likeUrl = HttpUtil.url + "post/addLike?uid=" + uid + "&likeId=" + filesId;
				}

				// The list redraws before the request, so the new like state shows without waiting
				// for the server.
				mainPostAdapter.notifyDataSetChanged();

				//访问服务器
				try {
					new Thread() {
						public void run() {
							String json = HttpUtil.httpGet(likeUrl);
							if (StringUtil.isEmpty(json)) {
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("网络不可用，请连接可用网络！");
								messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								mainPostHandler.sendMessage(message);
							} else {
								try {
									JSONObject jsonObject = new JSONObject(json);
									boolean success = jsonObject.getBoolean("success");
									// Every reply that parses shows the server's message. Only the
									// toast type differs: success is used when success is true
									// with statusCode "1", or when success is false, and info is
									// used for any other statusCode.
									if (success) {
										String statusCode = jsonObject.getString("statusCode");
										if ("1".equals(statusCode)) {
											String messages = jsonObject.getString("message");
											Message message = new Message();
											MessageCustom messageCustom = new MessageCustom();
											messageCustom.setMessageContent(messages);
											messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
											message.what = MESSAGE_PROMPT;
											message.obj = messageCustom;
											mainPostHandler.sendMessage(message);
										} else  {
											String messages = jsonObject.getString("message");
											Message message = new Message();
											MessageCustom messageCustom = new MessageCustom();
											messageCustom.setMessageContent(messages);
											messageCustom.setMessageType(MyToast.TYPE_INFO);
											message.what = MESSAGE_PROMPT;
											message.obj = messageCustom;
											mainPostHandler.sendMessage(message);
										}
									} else {
										String messages = jsonObject.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mainPostHandler.sendMessage(message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * @Description 初始化数据
	 */
	private void initData() {
		// Posts load only when isFind is set. The confession-feature check runs on every call.
		if (isFind) {
			findType = 1;
			findPostList();
		}
		findFunctionIsStart();
	}
	/**
	 * @Description 查询告白功能是否开启
	 */
	private void findFunctionIsStart() {
		// Asks the server whether the feature with code "confession" is on. It stores data.isStart
		// and sends IS_START so the handler can show or hide tvAdd. Failures only toast.
		try {
			new Thread() {
				public void run() {
					String url = HttpUtil.url
							+ "function/isstart?code=confession";
					String json = HttpUtil.httpGet(url);
					if (StringUtil.isEmpty(json)) {
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						Message message = new Message();
						// A failed check for the confession feature only shows its message; the
						// post list is left as it is.
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mainPostHandler.sendMessage(message);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject.getString("statusCode");
								if ("1".equals(statusCode)) {
									String data = jsonObject.getString("data");
									JSONObject dataObject = new JSONObject(data);
									// isStart is written before IS_START is sent, so the handler
									// reads the new value.
									isStart = dataObject.getString("isStart");
									mainPostHandler.sendEmptyMessage(IS_START);
								} else if (postList != null && !postList.isEmpty()) {
									Message message = new Message();
									message.what = MESSAGE_PROMPT;
									MessageCustom messageCustom = new MessageCustom();
									String messages = jsonObject.getString("message");
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.obj = messageCustom;
									mainPostHandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = MESSAGE_PROMPT;
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent("暂无更多逗噗！");
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.obj = messageCustom;
									mainPostHandler.sendMessage(message);
								}
							} else {
								Message message = new Message();
								message.what = MESSAGE_PROMPT;
								MessageCustom messageCustom = new MessageCustom();
								String messages = jsonObject.getString("message");
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.obj = messageCustom;
								mainPostHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description 初始化列表接口
	 */
	private void findPostList() {
		// Fetches page mainPageNo of the friend and followed feed. A non-empty list goes to
		// FIND_POST_SUCCESS, and every other outcome goes to FIND_POST_ERROR.
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(AtyHomeActivity.this, "uid");
		}
		try {
			new Thread() {
				public void run() {
					String url = HttpUtil.url
							+ "post/findPageFriendPostOrFollowList?uid=" + uid
							+ "&pageNo=" + mainPageNo;
					String json = HttpUtil.httpGet(url);
					if (StringUtil.isEmpty(json)) {
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						Message message = new Message();
						message.what = FIND_POST_ERROR;
						message.obj = messageCustom;
						mainPostHandler.sendMessage(message);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject.getString("statusCode");
								if ("1".equals(statusCode)) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									List<PostOrFollow> findList = gson.fromJson(
											data, new TypeToken<List<PostOrFollow>>() {
											}.getType());
									if (findList != null && !findList.isEmpty()) {
										Message message = new Message();
										message.what = FIND_POST_SUCCESS;
										message.obj = findList;
										mainPostHandler.sendMessage(message);
									} else {
										// An empty page is sent as an error without a message. The
										// handler then shows the empty state on page 0 with no
										// posts, or rolls back the page number for a load-more.
										Message message = new Message();
										message.what = FIND_POST_ERROR;
										mainPostHandler.sendMessage(message);
									}
								} else if (postList != null && !postList.isEmpty()) {
									Message message = new Message();
									message.what = FIND_POST_ERROR;
									MessageCustom messageCustom = new MessageCustom();
									String messages = jsonObject.getString("message");
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.obj = messageCustom;
									mainPostHandler.sendMessage(message);
								} else {
									Message message = new Message();
									message.what = FIND_POST_ERROR;
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent("暂无更多逗噗！");
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.obj = messageCustom;
									mainPostHandler.sendMessage(message);
								}
							} else {
								Message message = new Message();
								message.what = FIND_POST_ERROR;
								MessageCustom messageCustom = new MessageCustom();
								String messages = jsonObject.getString("message");
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.obj = messageCustom;
								mainPostHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Written by onScroll and read by onScrollStateChanged in initView.
	 */
	private boolean isLoad;//加载状态

	/**
	 * 结束listview刷新加载
	 */
	private void closeStopMyListView() {
		// Stops only the indicator for the current action. The initial load (findType 1) stops
		// both, since either could be showing.
		if (findType == 2) {//刷新
			myListView.stopRefresh();
		} else if(findType == 3) {//加载
			myListView.stopLoadMore();
		} else {
			myListView.stopRefresh();
			myListView.stopLoadMore();
		}
	}
	/**
	 * Pull-to-refresh reloads page 0. Because findType is 2, a success replaces the whole list.
	 */
	@Override
	public void onRefresh() {
		findType = 2;
		mainPageNo = 0;
		findPostList();
	}

	/**
	 * Asks for the next page. Because findType is 3, a success appends it and a failure brings
	 * mainPageNo back.
	 */
	@Override
	public void onLoadMore() {
		findType = 3;
		mainPageNo = mainPageNo + 1;
		findPostList();
	}

	/**
	 * Lets other screens trigger a reload of the home feed by sending the "mainRefreshData" action
	 * registered in onCreate.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets isFind so initData loads posts again from the first page. initData also checks
			// the confession feature, so the check below runs it a second time.
			if (intent.getAction().equals("mainRefreshData")) {
				isFind = true;
				mainPageNo = 0;
				initData();
				findFunctionIsStart();
			} else {
				findFunctionIsStart();
			}
		}
	};
	/**
	 * The back key needs two presses within 2000 ms to exit. For example, a press at 10000 ms
	 * shows the prompt. A second press at 11500 ms (gap 1500) exits, while one at 12500 ms (gap
	 * 2500) shows the prompt again and restarts the timer.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyToast.makeImgAndTextToast(AtyHomeActivity.this,
						MyToast.TYPE_INFO, "再按一次退出程序",
						1000);
				mExitTime = System.currentTimeMillis();
			} else {
				// The whole app exits through MyApp first, and then the normal back handling
				// closes this activity.
				MyApp.getInstance().exit(AtyHomeActivity.this);
				super.onBackPressed();
			}
			return true;
		}
		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
