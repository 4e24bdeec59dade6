/*
 * Shows post search results and lets the user page through them, like attachments and share a
 * post. Typing in the title box, pull-to-refresh, load-more and a "searchRefreshData" broadcast
 * all end in findPostList. findPostList fetches a page on a background thread and posts the result
 * to mainPostHandler. That handler runs on the main thread and does all list and view updates.
 * Each query is stamped from findCount so answers from superseded queries are dropped. Sharing
 * runs popup, then platform choice, then a background thumbnail download (shareLoadingImg), then
 * FIND_FORWARD_FILE_SUCCESS, then sharePage. mainPosition carries the chosen post through those
 * steps.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.adapter.SearchPostAdapter;
import com.alvebex.dope.address.ClearEditText;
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
import com.alvebex.dope.utils.LocationUtils;
import com.alvebex.dope.utils.PictureUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.SearchMyListView;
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
 * 逗篇搜索页面
 */
@SuppressLint("HandlerLeak")
public class AtySearchActivity extends Activity implements SearchMyListView.SearchMyListViewListener {
	/**
	 * The message codes read by mainPostHandler. This class sends MESSAGE_PROMPT,
	 * FIND_POST_SUCCESS, FIND_POST_ERROR, FIND_FORWARD_FILE_SUCCESS and FILES_FIND_SUCCESS itself.
	 * The remaining codes come from elsewhere, and SearchPostAdapter is the only code here that is
	 * given the handler.
	 */
	private final static int MESSAGE_PROMPT = 0;  // 消息提示
	private final static int FIND_POST_SUCCESS = 1;  // 查询逗篇成功
	private final static int FIND_POST_ERROR = 2;  // 查询失败或者错误
	private final static int OPEN_FORWARD_WINDOW = 3;  // 打开转发窗口
	private final static int FIND_FORWARD_FILE_SUCCESS = 4;  // 查询转发附件成功
	private final static int LIKE_CLICK = 5;  // 点赞点击事件
	private final static int REFRESH_DATA = 6;  // 刷新数据
	private final static int HORIZONTAL_LOADING = 7;  // 横向加载更多
	private final static int FILES_FIND_SUCCESS = 8;  // 查询附件成功
	private final static int UPDATE_COMMENT_NUMBER = 9;  // 更新评论个数
	@SuppressWarnings("unused")
	private boolean isLoad;
	/**
	 * The same list object the adapter displays. Rows are cleared and refilled in place and the
	 * field is never reassigned after initView, so the adapter keeps seeing its contents.
	 */
	private List<PostOrFollow> postList;
	private SearchPostAdapter mainPostAdapter;
	private SearchMyListView myListView;
	private Button btnClose;
	private Handler mainPostHandler;
	/**
	 * Zero-based page sent as pageNo. Refresh, a title edit and the broadcast reset it to 0, and
	 * load-more adds one. A failed load-more subtracts one again, so after pages 0 and 1 a failing
	 * load-more goes 2 and back to 1, and the next try asks for page 2 again.
	 */
	private Integer mainPageNo = 0;
    private String uid;
    /**
     * Index into postList of the post being shared or whose attachments are being paged. It is
     * overwritten by each OPEN_FORWARD_WINDOW and HORIZONTAL_LOADING message.
     */
    private int mainPosition = 0;
    private String title;
    /**
     * Holds the kind of the latest query started. The handler reads it when an answer arrives to
     * decide between replacing and appending rows and which list spinner to stop.
     */
    private int findType = 1;  // 1 初始化查询，2 刷新，3 加载更多
    private LocationEntity locationEntity;
    /**
     * Bumped on the main thread in findPostList, and each query thread keeps its own number.
     * volatile lets the background check see a newer bump. For example, typing "a" then "ab"
     * starts queries 1 and 2, and if query 1 answers after query 2 began, 1 != 2 and its answer is
     * dropped.
     */
    private volatile int findCount;  // 查询次数，只显示最后一次查询的结果
    private View parentView;
	private LinearLayout umengWechat;  // 转发微信好友
	private LinearLayout umengWxcircle;  // 转发朋友圈
	private LinearLayout umengQq;  // 转发QQ
	private LinearLayout umengQzone;  // 转发QQ空间
	private LinearLayout ll_popup;
	/**
	 * Share popup built in initView and shown on OPEN_FORWARD_WINDOW.
	 */
	private PopupWindow pop = null;
	private ClearEditText etTitle;
	private UMShareListener shareListener = null;  // 转发监听器
	private SHARE_MEDIA forwardType = SHARE_MEDIA.WEIXIN;  // 转发类型，默认微信好友
	/**
	 * Server path of the first attachment chosen in shareLoadingImg and read by its download
	 * thread.
	 */
	private String forwardFilesUrl = null;
	/**
	 * Thumbnail downloaded for the share. It is written by the download thread and read by
	 * sharePage, which runs only when it is non-null.
	 */
	private Bitmap forwardBmp = null;
	/**
	 * A field rather than a local, so the request thread reads whatever URL is set when it runs.
	 */
	private String likeUrl = null;  // 点赞向服务器提交的URL
	/**
	 * Created in shareLoadingImg. It is dismissed either by sharePage or by the download thread
	 * when no bitmap was fetched.
	 */
	public static MyLoadingDialog myLoadingDialog;
	/**
	 * Reruns the first-page query when a "searchRefreshData" broadcast arrives, using the text now
	 * in the box, from page 0.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("searchRefreshData")) {
            	title = etTitle.getText().toString().trim();
            	mainPageNo = 0;
                // initData sets findType to 1, so the answer replaces the rows and a failure
                // empties them.
                initData();
            }
        }
    };
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always only shows the hint.
     */
    private long mExitTime;  // 退出时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);  // 添加该activity放入栈中进行管理
		setContentView(R.layout.activity_search);
		// The handler must exist before initView because the adapter is built with it.
		// initListener must come after initView because it uses the popup views found there.
		initHandler();
		initView();
		initData();
		initListener();
		// 注册刷新广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("searchRefreshData");
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshBroadcastReceiver);
		super.onDestroy();
	}
	
	private void initView() {
		etTitle = (ClearEditText)findViewById(R.id.et_title);
		etTitle.addTextChangedListener(new TitleEditChangedListener());
		myListView = (SearchMyListView)findViewById(R.id.my_list_view);
		if(postList == null) {
			postList = new ArrayList<PostOrFollow>();
		}
		// The adapter gets postList and mainPostHandler, so the rows it shows are the ones the
		// handler changes.
		mainPostAdapter = new SearchPostAdapter(AtySearchActivity.this, postList, mainPostHandler);
		myListView.setAdapter(mainPostAdapter);
		// Load-more stays off until a page arrives. FIND_POST_SUCCESS turns it on, and a failed
		// initial query turns it off again.
		myListView.setPullLoadEnable(false);
		myListView.setMyListViewListener(AtySearchActivity.this);
		myListView.setFooterDividersEnabled(false);
		myListView.setHeaderDividersEnabled(false);
		myListView.hideFooter();
		// The decor view is the anchor the popup is shown against at the bottom of the screen.
		parentView = getWindow().getDecorView();
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// A background is set together with focusable and outside-touchable, so a touch outside
		// the popup can close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		umengWechat = (LinearLayout)view.findViewById(R.id.umeng_wechat);
		umengWxcircle = (LinearLayout)view.findViewById(R.id.umeng_wxcircle);
		umengQq = (LinearLayout)view.findViewById(R.id.umeng_qq);
		umengQzone = (LinearLayout)view.findViewById(R.id.umeng_qzone);
		btnClose = (Button) view.findViewById(R.id.item_popupwindows_cancel);
	}
	
	/**
	 * 初始化Handler
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created in onCreate on the main thread, so handleMessage runs there. Background threads
		// only send messages here, and the views are touched only from this code.
		mainPostHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:  // 消息提示
					if(msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom)msg.obj;
						if(messageCustom != null) {
							MyToast.makeImgAndTextToast(AtySearchActivity.this, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				case FIND_POST_SUCCESS:  // 查询逗篇成功
					// Only the latest query's page (msg.obj) changes the shown list: a load-more
					// appends it, every other query replaces the rows with it.
					if(msg.arg1 == findCount) {
						if(findType != 3) {
							postList.clear();
						}
						postList.addAll((List<PostOrFollow>)msg.obj);
					}
					// 关闭myListView刷新或者加载更多
					closeStopMyListView();
					// Any successful page turns load-more on, including the first page after a
					// failed search.
					myListView.setPullLoadEnable(true);
					mainPostAdapter.notifyDataSetChanged();
					// Only results that start from page 0 jump back to the top. A load-more keeps
					// the user's scroll position.
					if(mainPageNo == 0) {
						myListView.setSelection(0);
					}
					break;
				case FIND_POST_ERROR:  // 查询失败或者错误
					// A failed load-more rolls the page back so the same page is asked for next
					// time. A failed first search clears the rows and hides the footer. A failed
					// refresh (findType 2) keeps the rows already shown.
					if(findType == 3) {
						mainPageNo--;
					} else if (findType == 1) {
						if(postList != null && !postList.isEmpty()) {
							postList.clear();
						}
						myListView.hideFooter();
						myListView.setPullLoadEnable(false);
						mainPostAdapter.notifyDataSetChanged();
						if(mainPageNo == 0) {
							myListView.setSelection(0);
						}
					}
					// 关闭myListView刷新或者加载更多
					closeStopMyListView();
					if(msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom)msg.obj;
						if(messageCustom != null) {
							MyToast.makeImgAndTextToast(AtySearchActivity.this, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				case OPEN_FORWARD_WINDOW:  // 打开转发窗口
					if(msg.obj != null) {
						// The position of the post to share, set now and read later by
						// shareLoadingImg and sharePage.
						mainPosition = (Integer)msg.obj;
					}
					ll_popup.startAnimation(AnimationUtils.loadAnimation(AtySearchActivity.this, R.anim.activity_translate_in));
					// The slide-in animation runs on the popup content as the popup opens at the
					// bottom of the window.
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
					break;
				case FIND_FORWARD_FILE_SUCCESS:  // 查询转发附件成功
					// forwardBmp is ready at this point, because this code is sent only after a
					// non-null download.
					sharePage();
					break;
				case LIKE_CLICK:  // 点赞点击事件
					if(msg.obj != null) {
						MainPost post = (MainPost)msg.obj;
						likeAddOrDelete(post);
					}
					break;
				case REFRESH_DATA:  // 刷新数据
					if(msg.obj != null) {
						Files files = (Files)msg.obj;
						if(files != null) {
							// Replaces one attachment of one post with the updated Files object,
							// located by its post index and attachment index.
							postList.get(files.getMianPosition()).getFilesList().set(files.getPosition(), files);
						}
						mainPostAdapter.notifyDataSetChanged();
					}
					break;
				case HORIZONTAL_LOADING:
					if(msg.obj != null) {
						// The same mainPosition field is used for both sharing and horizontal
						// loading; findFilesList keeps the post it was started for.
						mainPosition = (Integer)msg.obj;
						findFilesList();
					}
					break;
				case FILES_FIND_SUCCESS:
					// The files page count of a post (arg1) goes up only after a page of files has
					// been appended. findFilesList always asks for filesPageNo + 1.
					postList.get(msg.arg1).setFilesPageNo(postList.get(msg.arg1).getFilesPageNo() + 1);
					// Sent only after findFilesList appended a non-empty page, so the page count
					// grows only for real data.
					mainPostAdapter.refreshAll();
					break;
				case UPDATE_COMMENT_NUMBER:  // 更新评论个数：删除减一（不小于0），评论加一
					MessageSendType messageSendType = (MessageSendType)msg.obj;
					PostOrFollow commented = postList.get(messageSendType.getPosition());
					// An empty count is read as 0. Type 0 subtracts one and any other type adds
					// one, so "" with type 0 gives max(0, -1) = 0 and "3" with type 1 gives 4.
					int commentNumber = StringUtil.isEmpty(commented.getCommentNumber()) ? 0 : Integer.parseInt(commented.getCommentNumber());
					commented.setCommentNumber(String.valueOf(Math.max(0, commentNumber + (messageSendType.getType() == 0 ? -1 : 1))));
					mainPostAdapter.refreshAll();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		// Closing only hides the popup; mainPosition keeps its value.
		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		// Each platform button records its target in forwardType and starts the thumbnail download
		// before closing the popup. The loading dialog covers the wait until sharePage runs.
		umengWechat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.WEIXIN;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		umengWxcircle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.WEIXIN_CIRCLE;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		umengQq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.QQ;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		umengQzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.QZONE;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		// Outcomes are posted through mainPostHandler, so the toast is shown from the main thread
		// whichever thread calls back. Cancel and start show nothing.
		shareListener = new UMShareListener() {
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

			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}
		};
	}
	
	/**
	 * Runs on the main thread after the thumbnail download. It shares the post at the current
	 * mainPosition as a web link whose thumbnail is forwardBmp.
	 */
	private void sharePage() {
		String urlTitle = postList.get(mainPosition).getTitle();
		String urlContent;
		if(!StringUtil.isEmpty(postList.get(mainPosition).getContent())) {
			urlContent = postList.get(mainPosition).getContent();
		} else {
			// An empty content is replaced by a single space, so the description is never empty.
			urlContent = " ";
		}
		// 请求参数id为发布的id
		String url = HttpUtil.sharePostUrl + "?id=" + postList.get(mainPosition).getId();
		UMImage uMImage = new UMImage(AtySearchActivity.this, forwardBmp);
		UMWeb web = new UMWeb(url); 
		web.setTitle(urlTitle);
		web.setThumb(uMImage);
		web.setDescription(urlContent);
		
		// forwardType is set only by the four platform buttons, and its field starts as WEIXIN.
		// The last branch repeats the WeChat friends share.
		if(forwardType.equals(SHARE_MEDIA.WEIXIN)) {
			new ShareAction(AtySearchActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share();
		} else if(forwardType.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
			new ShareAction(AtySearchActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).setCallback(shareListener).share();
		} else if (forwardType.equals(SHARE_MEDIA.QQ)) {
			new ShareAction(AtySearchActivity.this).setPlatform(SHARE_MEDIA.QQ).withMedia(web).setCallback(shareListener).share();
		} else if (forwardType.equals(SHARE_MEDIA.QZONE)) {
			new ShareAction(AtySearchActivity.this).setPlatform(SHARE_MEDIA.QZONE).withMedia(web).setCallback(shareListener).share();
		} else {
			// 默认微信好友
			new ShareAction(AtySearchActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).setCallback(shareListener).share();
		}
		// Closes the dialog opened in shareLoadingImg once the share has been handed to
		// ShareAction.
		myLoadingDialog.dismiss();
	}
	
	/**
	 * 显示loading 进度
	 */
	private void shareLoadingImg() {
		// Nothing is shared when the index is out of range or the post has no attachments. The
		// dialog opens only for a post with one, and the download thread or sharePage dismiss it.
		if(postList != null && !postList.isEmpty() && postList.size() > mainPosition) {
			final PostOrFollow postOrFollow = postList.get(mainPosition);
			if(postOrFollow != null && postOrFollow.getFilesList() != null && !postOrFollow.getFilesList().isEmpty()) {
				myLoadingDialog = MyLoadingDialog.showDialog(this, "正在跳转");
				myLoadingDialog.setCanceledOnTouchOutside(false);
				myLoadingDialog.setCancelable(false);
				myLoadingDialog.show();
				// An attachment of type "1" uses its resource as the thumbnail source, and any
				// other type uses its screenshot. Only the first attachment is used.
				if(postOrFollow.getFilesList().get(0).getType().equals("1")) {
					forwardFilesUrl = postOrFollow.getFilesList().get(0).getResource();
				} else {
					forwardFilesUrl = postOrFollow.getFilesList().get(0).getScreenshot();
				}
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The image is fetched through the server's file/showFile endpoint, with
						// the stored path passed as the url parameter.
						String url = HttpUtil.url + "file/showFile?url=" + forwardFilesUrl;
						// Cleared first, so a failed download cannot reuse the previous share's
						// bitmap.
						forwardBmp = null;
						try {
							forwardBmp = PictureUtil.getURLimage(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(forwardBmp != null) {
							Message message = new Message();
							message.what = FIND_FORWARD_FILE_SUCCESS;
							mainPostHandler.sendMessage(message);
						} else {
							// When there is no bitmap, the dialog closes and nothing is shared,
							// with no message to the user.
							myLoadingDialog.dismiss();
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * 查询附件列表
	 */
	private void findFilesList() {
		// The user id is read from preferences once and then kept in the field for later requests.
		if(StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(this, "uid");
		}
		if(postList != null && !postList.isEmpty() && postList.size() > mainPosition) {
			// The thread keeps the post it was started for, though mainPosition may change.
			final int position = mainPosition;
			try {
				new Thread() {
					@Override
					public void run() {
						String url = HttpUtil.url + "post/findPagePostListByPostId?uid=" + uid;
						// Asks for the page after the last one counted. With filesPageNo 0 it asks
						// pageNo=1; FILES_FIND_SUCCESS then raises it to 1, so the next call asks
						// for 2.
						url += "&pageNo=" + (postList.get(position).getFilesPageNo() + 1) + "&postId=" + postList.get(position).getId();
						String json = HttpUtil.httpGet(url);
						if(!StringUtil.isEmpty(json)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								// 是否成功请求到数据，true 是，false 否
								boolean success = jsonObject.getBoolean("success");
								if(success) {
									String statusCode = jsonObject.getString("statusCode");
									if("1".equals(statusCode)) {
										String data = jsonObject.getString("data");
										Gson gson = new Gson();
										List<Files> findFilesList = gson.fromJson(data, new TypeToken<List<Files>>(){}.getType());
										if(findFilesList != null && !findFilesList.isEmpty()) {
											// 得到指定位置逗篇的附件链表
											List<Files> filesList = postList.get(position).getFilesList();
											if(filesList != null && !filesList.isEmpty()) {
												// The new attachments are appended to the post's own
												// list in this thread, before the handler is told to
												// redraw.
												filesList.addAll(findFilesList);
											} else {
												if(filesList == null) {
													filesList = new ArrayList<Files>();
												}
												filesList.addAll(findFilesList);
											}
											// The message carries the post index, not the files,
											// because the list already holds them.
											Message message = new Message();
											message.what = FILES_FIND_SUCCESS;
											message.arg1 = position;
											mainPostHandler.sendMessage(message);
										}
									} 
								} else {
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
						} else {
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							Message message = new Message();
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							mainPostHandler.sendMessage(message);
						}
					}
				}.start();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 点赞添加或者取消
	 * @param post
	 */
	private void likeAddOrDelete(MainPost post) {
		// Toggles the like of one attachment locally and redraws at once, then tells the server on
		// a background thread. The server's answer is shown only as a toast, and the local change
		// stays as set.
		if(StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(this, "uid");
		}
		if(post != null) {
			// The attachment is found by post index (getMainPosition) and attachment index
			// (getPosition) inside postList.
			String like = postList.get(post.getMainPosition()).getFilesList().get(post.getPosition()).getLike();
			String likeId = postList.get(post.getMainPosition()).getFilesList().get(post.getPosition()).getId();
			String likeNumberStr = postList.get(post.getMainPosition()).getFilesList().get(post.getPosition()).getLikeNumber();
			// An empty count is taken as none, so parseInt below always gets a number.
			if(StringUtil.isEmpty(likeNumberStr)) {
				likeNumberStr = "0";
			}
			// An empty like state changes nothing and sends no request.
			if(!StringUtil.isEmpty(like)) {
				// Worked cases: like "1" with count "5" becomes "0" with "4", and with count "0"
				// it stays "0". like "0" with "7" becomes "1" with "8", and with "0" it becomes
				// "1".
				if(like.equals("1")) {
					postList.get(post.getMainPosition()).getFilesList().get(post.getPosition()).setLike("0");
					if(Integer.parseInt(likeNumberStr) > 0) {
						Integer likeNumber = Integer.parseInt(likeNumberStr);
						likeNumber--;
						likeNumberStr = likeNumber.toString();
					} else {
						likeNumberStr = "0";
					}
					postList.get(post.getMainPosition()).getFilesList().get(post.getPosition()).setLikeNumber(likeNumberStr);
					// The attachment's id is sent as likeId to the delete or add endpoint.
					likeUrl = HttpUtil.url + "post/deleteLike?uid=" + uid + "&likeId=" + likeId;
				} else {
					postList.get(post.getMainPosition()).getFilesList().get(post.getPosition()).setLike("1");
					if(Integer.parseInt(likeNumberStr) > 0) {
						Integer likeNumber = Integer.parseInt(likeNumberStr);
						likeNumber++;
						likeNumberStr = likeNumber.toString();
					} else {
						likeNumberStr = "1";
					}
					postList.get(post.getMainPosition()).getFilesList().get(post.getPosition()).setLikeNumber(likeNumberStr);
					likeUrl = HttpUtil.url + "post/addLike?uid=" + uid + "&likeId=" + likeId;
				}
				// Redrawn before the request, so the new state shows without waiting for the
				// network.
				mainPostAdapter.notifyDataSetChanged();
				try {
					new Thread() {
						@Override
						public void run() {
							String json = HttpUtil.httpGet(likeUrl);
							if(!StringUtil.isEmpty(json)) {
								try {
									JSONObject jsonObject = new JSONObject(json);
									// 是否成功请求到数据，true 是，false 否
									boolean success = jsonObject.getBoolean("success");
									if(success) {
										String statusCode = jsonObject.getString("statusCode");
										if("1".equals(statusCode)) {
											Message message = new Message();
											MessageCustom messageCustom = new MessageCustom();
											String messages = jsonObject.getString("message");
											messageCustom.setMessageContent(messages);
											messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
											message.what = MESSAGE_PROMPT;
											message.obj = messageCustom;
											mainPostHandler.sendMessage(message);
										} else {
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
							} else {
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("网络不可用，请连接可用网络！");
								messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								mainPostHandler.sendMessage(message);
							}
						}
					}.start();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 查询逗篇列表
	 */
	private void findPostList() {
		if(StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(this, "uid");
		}
		// Location is read again for every query. It may be null, and coordinates are added only
		// when both longitude and latitude are present.
		locationEntity = LocationUtils.initLocation(this);
		// The stamp is taken on the main thread before the thread starts. The thread compares it
		// to findCount after the network call.
		final int findNo = ++findCount;
		try {
			new Thread() {
				@Override
				public void run() {
					// mainPageNo and title are read when the thread runs, not when it is started.
					// Only a later query changes them first, and then this answer is dropped below.
					String url = HttpUtil.url + "post/findPageConfessionPostListByTitle2?uid=" + uid + "&pageNo=" + mainPageNo;
					if(locationEntity != null && locationEntity.getLongitude() != null && locationEntity.getLatitude() != null) {
						url += "&jingdu=" + locationEntity.getLongitude();  // 经度
						url += "&weidu=" + locationEntity.getLatitude();  // 纬度
					}
					// 根据标题名称搜索数据
					if(!StringUtil.isEmpty(title)) {
						// The title is encoded, so spaces, & and the like reach the server as typed.
						url += "&title=" + Uri.encode(title);
					}
					String json = HttpUtil.httpGet(url);
					// This check happens after the request returns, so a superseded query sends no
					// message at all, not even an error. FIND_POST_SUCCESS is checked again in the
					// handler, since a newer query may start after sending.
					if(findNo != findCount) {
						return;  // 已有更新的查询，这次的结果不显示
					}
					if(!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							// 是否成功请求到数据，true 是，false 否
							boolean success = jsonObject.getBoolean("success");
							if(success) {
								String statusCode = jsonObject.getString("statusCode");
								if("1".equals(statusCode)) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									List<PostOrFollow> findList = gson.fromJson(data, new TypeToken<List<PostOrFollow>>(){}.getType());
									// An empty data list is sent as FIND_POST_ERROR with no text.
									// The handler then fails quietly: a first search empties the
									// rows, and a load-more rolls back the page.
									if(findList != null && !findList.isEmpty()) {
										Message message = new Message();
										message.what = FIND_POST_SUCCESS;
										message.obj = findList;
										message.arg1 = findNo;
										mainPostHandler.sendMessage(message);
									} else {
										Message message = new Message();
										message.what = FIND_POST_ERROR;
										mainPostHandler.sendMessage(message);
									}
								} else if(postList != null && !postList.isEmpty()) {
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
									messageCustom.setMessageContent("暂无更多逗嗖！");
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
					} else {
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						Message message = new Message();
						message.what = FIND_POST_ERROR;
						message.obj = messageCustom;
						mainPostHandler.sendMessage(message);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭刷新或者加载更多
	 */
	private void closeStopMyListView() {
		// A first search (findType 1) may overlap a visible refresh or load-more, so both are
		// stopped.
		if(findType == 2) {
			// 刷新
			myListView.stopRefresh();
		} else if(findType == 3) {
			// 加载更多
			myListView.stopLoadMore();
		} else {
			myListView.stopRefresh();
			myListView.stopLoadMore();
		}
	}
	
	/**
	 * Type 1 makes a success replace the rows and a failure clear them. mainPageNo is left as it
	 * is, so callers reset it first when they want page 0.
	 */
	private void initData() {
		findType = 1;
		findPostList();
	}

	@Override
	public void onRefresh() {
		// Page 0 again. A success replaces the rows, and a failure keeps the rows already shown.
		findType = 2;
		mainPageNo = 0;  // 初始化循环页数
		findPostList();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the query and lowered again in FIND_POST_ERROR if the query
		// fails.
		findType = 3;
		mainPageNo++;
		findPostList();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Two back presses within 2000 ms exit. For example, a press at t shows the hint, a press
        // at t+1500 exits the app through MyApp, and a press at t+2500 only shows the hint again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
            	MyToast.makeImgAndTextToast(this, MyToast.TYPE_INFO, "再按一次退出程序", 1000);
                mExitTime = System.currentTimeMillis();
            } else {
            	MyApp.getInstance().exit(this);
                super.onBackPressed();
            }
            // The back key is always consumed here, so the default back handling runs only through
            // onBackPressed on the second press.
            result =  true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
	
	/**
	 * 标题输入框文本变化时监听事件
	 */
	class TitleEditChangedListener implements TextWatcher {
		private String frontStr = null;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			frontStr = s.toString();
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every edit starts a new first-page search, including clearing the box, which
			// searches with no title parameter. Rapid typing starts many queries, and findCount
			// keeps only the newest.
			title = etTitle.getText().toString().trim();
			findType = 1;
			mainPageNo = 0;
			findPostList();
		}
	}
	
}
