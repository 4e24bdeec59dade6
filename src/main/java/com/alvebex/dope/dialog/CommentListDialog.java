/*
 * Shows and edits the comment thread of one post inside a dialog, and tells the host page when its
 * comment count changes. Each network call (list, add, delete, friend list) runs on its own
 * thread, parses the JSON reply with Gson, and posts a Message to commentHandler. That handler
 * runs on the thread that created the dialog, where it updates the shared commentList, resets the
 * input and refreshes the adapter. A post type of "2" switches the dialog to a message mode that
 * uses @-friend selection. Any other post type gives plain comments, replies and an add-friend
 * button. The fields commentReply, selectList, pageNo and the two query flags are shared between
 * the UI callbacks and the worker threads.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.adapter.CommentReplyListAdapter;
import com.alvebex.dope.entity.CommentReply;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.Friend;
import com.alvebex.dope.entity.FriendChildren;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.entity.MessageSendType;
import com.alvebex.dope.entity.TempComment;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleNetworkImage;
import com.alvebex.dope.view.CommentReplyListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the pull-to-refresh and load-more listener of the comment list view. The context
 * passed in must be an Activity, because onCreate, openAddFriend and openDeleteConment cast it to
 * one or use its window.
 */
@SuppressLint("NewApi") 
public class CommentListDialog extends Dialog implements CommentReplyListView.CommentReplyListViewListener {

	/**
	 * Cast to Activity for window and display access, and used for resources, preferences, Glide
	 * and toasts.
	 */
	private Context context;
	/**
	 * Static, so one loading dialog is shared by every instance. It is created when the friend
	 * list is requested and dismissed by the FIND_FRIEND_SUCCEED and MESSAGE_PROMPT cases.
	 */
	public static MyLoadingDialog myLoadingDialog;
	private AddFriendDialog builder = null;
	private String uid;
	// 空Friend
	private Friend friend = null;
	/**
	 * May be null. When it is set, it receives UPDATE_COMMENT_NUMBER with a MessageSendType that
	 * carries the post's position and a type of 1 for an added comment or 0 for a deleted one.
	 */
	private Handler mainPostHandler; // 文件夹主界面handler(刷新列表)
	/**
	 * The only path by which worker threads, the adapter and the friend picker reach the UI. Every
	 * case in initHandler reads or writes the shared fields on this handler's thread.
	 */
	private Handler commentHandler;

	private CircleNetworkImage replyCommentHeadImg;
	private TextView tvTitle, tvCommentType, tvCommentAddFriend, tvSendComment;
	private EditText etCommentContent;
	private ImageView ivComment,btnCommentClose;
	private LinearLayout endParentComment;
	private RelativeLayout ll_popupManage; // 动画

	// 查询条件
	private Files files;

	private TempComment tempComment; // 显示评论列表实体类(临时变量)
	private List<CommentReply> commentList; // 评论列表(临时变量)
	/**
	 * Page index sent to the server. Load-more increments it before the request, and a failed
	 * load-more rolls it back by one. It never goes below 0.
	 */
	private int pageNo = 0; // 分页
	/**
	 * Together with isCommentRefresh, this picks the page to send. The first query (true, true)
	 * sends pageNo. A refresh (false, true) always sends 0. A load-more (false, false) sends
	 * ++pageNo.
	 */
	private boolean isFirstFind = true; // 第一次查询
	private boolean isCommentRefresh = true; // 是否刷新操作

	// 删除评论弹出菜单
	private PopupWindow popManage = null;
	private Button btCommentCancel,btCommentDelete;
	private View parentManageView;

	/**
	 * Handed by reference to CommentFriendSelectDialog and read back here. A non-empty list turns
	 * an outgoing comment into type "4" and supplies its memberIds.
	 */
	private List<FriendChildren> selectList = new ArrayList<FriendChildren>(); // 选中的好友
	/**
	 * Replaced on every findFriend call. The uncheck loops walk this list, so they rely on it
	 * being set whenever selectList is non-empty.
	 */
	private List<FriendChildren> friendList = null; // 好友列表
	private CommentFriendSelectDialog commentFriendSelectDialog; // 批量选择好友

	private CommentReplyListView commentReplyListView;
	private CommentReplyListAdapter commentReplyListAdapter;

	/**
	 * Holds several meanings in turn: the comment that was tapped (the reply or delete target),
	 * then the outgoing comment after SEND_COMMENT. Any reset of the input sets it to null.
	 */
	private CommentReply commentReply;

	private static final int SELECT_FRIEND_FINISH = 7; // 选择好友完毕
	/**
	 * Sent only to mainPostHandler, never to commentHandler.
	 */
	private static final int UPDATE_COMMENT_NUMBER = 9; // 刷新主页的评论数量
	private static final int SEND_COMMENT = 8;// 发送评论
	private static final int SEND_COMMENT_SUCCESS = 9;// 发送评论成功
	private static final int FIND_COMMENT_DATA = 4; // 查询评论列表

	private static final int ONCLICK_IMG = 5; // 点击评论人头像

	private static final int DELETE_CONMENT_SUCCESS = 10; // 删除评论成功

	// 创建更新UI消息事件
	// 返回评论数据成功
	private static final int FIND_COMMENT_SUCCESS = 1;
	// 返回评论列表失败
	private static final int FIND_COMMENT_ERROR = 2;
	// 回复赋值
	private static final int REPLY_ONCLICK = 3;
	// 消息提示
	private static final int MESSAGE_PROMPT = 0;
	// 好友列表
	private static final int FIND_FRIEND_SUCCEED = 6;

	/**
	 * 评论列表
	 * 
	 * @param context
	 * @param theme
	 * @param files
	 * @param mainPostHandler
	 */
	public CommentListDialog(Context context, int theme,Files files,
			Handler mainPostHandler) {
		super(context, theme);
		this.context = context;
		this.files=files;
		this.mainPostHandler = mainPostHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment_list);
		// This sets gravity on the host Activity's window, not on this dialog's own window.
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		// The order matters. The handler must exist before initView, because the adapter is given
		// commentHandler. The views must exist before the listeners are attached and before the
		// first query posts results.
		initHandler();
		initView();
		initListener();
		findCommentList();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread running onCreate, so every
		// case below runs on the UI thread.
		commentHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted by onRefreshComment and onLoadMoreComment after they set the paging
				// flags, which the new query thread then reads.
				case FIND_COMMENT_DATA:
					findCommentList();
					break;
				case SEND_COMMENT_SUCCESS:
					// The new comment joins the list here, on the UI thread where the list view reads it.
					commentList.add((CommentReply) msg.obj);
					etCommentContent.setText("");
					replyCommentHeadImg.setVisibility(View.GONE);
					if (!StringUtil.isEmpty(files.getPostType())
							&& files.getPostType().equals("2")) {
						tvCommentType.setText("@");
						tvCommentType.setTextSize(22);
						etCommentContent.setHint("悄悄@好友");
					} else {
						tvCommentType.setText("评论");
						tvCommentType.setTextColor(context.getResources()
								.getColor(R.color.black));
						etCommentContent.setHint("输入内容");
					}
					commentReply = null;
					// Unchecks every friend in friendList whose id matches a selected entry, so
					// the picker opens clean next time. Then it empties the selection.
					if (selectList != null && !selectList.isEmpty()) {
						for (FriendChildren friendObj : friendList) {
							for (FriendChildren selectObj : selectList) {
								if (selectObj.getId().equals(friendObj.getId())) {
									friendObj.setChecked(false);
									break;
								}
							}
						}
						selectList.clear();
					}

					refreshComment();

					// 数据显示到fragment中
					if (mainPostHandler != null) {
						// Tells the host page that the comment count of the post at
						// files.getMianPosition() has grown. Type 1 means added.
						Message message = new Message();
						MessageSendType messageSendType = new MessageSendType();
						messageSendType
								.setPosition(files.getMianPosition());
						messageSendType.setType(1); // 评论
						message.obj = messageSendType;
						message.what = UPDATE_COMMENT_NUMBER; // 刷新评论数量
						mainPostHandler.sendMessage(message);
					}
					break;
				case DELETE_CONMENT_SUCCESS:
						
					// Removes only the first local entry whose id matches the comment that was
					// deleted on the server, here on the UI thread where the list view reads it.
					// Then the list is re-sorted, the draft is reset and the adapter is refreshed.
					for (int i = 0; i < commentList.size(); i++) {
						// Matches by id against commentReply, which still holds the comment chosen
						// in the delete popup, because deleteConment leaves that field untouched.
						if (commentList.get(i).getId().equals(commentReply.getId())) {
							commentList.remove(i);
							break;
						}
					}
					Collections.sort(commentList);
					etCommentContent.setText("");
					replyCommentHeadImg.setVisibility(View.GONE);
					if (!StringUtil.isEmpty(files.getPostType())
							&& files.getPostType().equals("2")) {
						tvCommentType.setText("@");
						tvCommentType.setTextSize(22);
						etCommentContent.setHint("悄悄@好友");
					} else {
						tvCommentType.setText("评论");
						tvCommentType.setTextColor(context.getResources()
								.getColor(R.color.black));
						etCommentContent.setHint("输入内容");
					}
					commentReply = null;
					if (selectList != null && !selectList.isEmpty()) {
						for (FriendChildren friendObj : friendList) {
							for (FriendChildren selectObj : selectList) {
								if (selectObj.getId().equals(friendObj.getId())) {
									friendObj.setChecked(false);
									break;
								}
							}
						}
						selectList.clear();
					}

					refreshComment();

					// 数据显示到fragment中
					if (mainPostHandler != null) {
						// Same notice as after a send, but type 0 tells the host page that a
						// comment was removed.
						Message message = new Message();
						MessageSendType messageSendType = new MessageSendType();
						messageSendType.setPosition(files.getMianPosition());
						messageSendType.setType(0);
						message.obj = messageSendType;
						message.what = UPDATE_COMMENT_NUMBER; // 刷新评论数量
						mainPostHandler.sendMessage(message);
					}
					break;
				case FIND_COMMENT_SUCCESS:
					// The order comes from CommentReply's own compareTo. New pages have already
					// been merged into commentList by the worker thread.
					Collections.sort(commentList);
					refreshComment();
					break;
				case FIND_FRIEND_SUCCEED:
					// Closes the loading dialog that was opened by the "@" shortcut or the type
					// label, then shows the picker over friendList.
					myLoadingDialog.dismiss();
					openCommentFriendList();

					break;
				case SELECT_FRIEND_FINISH:
					if (commentFriendSelectDialog != null) {
						commentFriendSelectDialog.dismiss();
					}
					if (selectList != null && !selectList.isEmpty()) {
						// Builds the @-prefix from the selected usernames in list order. For
						// example, amy and bob give "@amy @bob", the text becomes "@amy @bob: ",
						// and the cursor goes to 9 + 2 = 11, just after the space.
						String str = null;
						for (int i = 0; i < selectList.size(); i++) {
							if (i == 0) {
								str = "@" + selectList.get(i).getFriend().getUsername();
							} else {
								str += " " + "@" + selectList.get(i).getFriend().getUsername();
							}
						}
						etCommentContent.setText(str + ": ");
						etCommentContent.setSelection(str.length()+2);
						etCommentContent.setFocusable(true);
						etCommentContent.setFocusableInTouchMode(true);
						etCommentContent.requestFocus();
					}
					break;
				case FIND_COMMENT_ERROR:
					// Only a failed load-more rolls the page back. For example, pageNo 2 was
					// incremented to 3 for the request, and the error returns it to 2. The first
					// query and refresh never changed pageNo.
					if (!isFirstFind && !isCommentRefresh) {
						if (pageNo != 0) {
							pageNo--;
						}
					}
					refreshComment();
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
				case MESSAGE_PROMPT:// 错误提示
					// Used for every prompt, including results of the friend-list request, so it
					// also closes the loading dialog if one is open.
					if (myLoadingDialog != null) {
						myLoadingDialog.dismiss();
					}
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
				case REPLY_ONCLICK:
					if (msg.obj != null) {
						// Sent by the adapter when a comment is tapped. uid is loaded lazily from
						// preferences by every method that needs it.
						if (StringUtil.isEmpty(uid)) {
							uid = PreferenceUtil.getString(context, "uid");
						}
						commentReply = (CommentReply) msg.obj;
						if (commentReply != null) {
							// The user's own comment opens the delete popup, and commentReply
							// stays set as the delete target.
							if (!StringUtil.isEmpty(uid)
									&& uid.equals(commentReply.getMemberId())) { // 点击评论为自己的评论显示删除评论
								openDeleteConment();
							} else {
								if (!StringUtil.isEmpty(files
										.getPostType())
										&& "2".equals(files
												.getPostType())) { // 点击评论为留言，不能回复别人

								} else {
									// In message mode, or when the tapped comment has no head
									// image, nothing changes on screen. commentReply is still set,
									// but the send button drops it because the reply head image
									// stays hidden.
									if(StringUtil.isEmpty(commentReply.getHeadImg())){
										
									}else{
										replyCommentHeadImg.setVisibility(View.VISIBLE);
										tvCommentType.setText("回复");
										etCommentContent.setText(commentReply.getUsername()
												+ ": ");
										// Pre-fills "username: " and puts the cursor after it. For
										// example, "li" gives "li: " with the cursor at 2 + 2 = 4.
										// This ": " suffix is what the send and text-watch logic
										// look for.
										etCommentContent.setSelection(commentReply.getUsername().length()+2);
										etCommentContent.setFocusable(true);
										etCommentContent.setFocusableInTouchMode(true);
										
										etCommentContent.requestFocus();
										CommentListDialog.this.getWindow()
										.setSoftInputMode(
												WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
										
										// The head image is fetched through the server's file
										// endpoint. Skipping the memory cache means each tap loads
										// it from disk or the network.
										String replyPicUrl = HttpUtil.url + "file/showFile?url=" + commentReply.getHeadImg();
										if (!StringUtil.isEmpty(replyPicUrl)) {
											 Glide.with(context).load(replyPicUrl)
											 .asBitmap()
											 .placeholder(R.drawable.empty_photo)
								             .skipMemoryCache(true )
								             .diskCacheStrategy(DiskCacheStrategy. RESULT )
											 .error(R.drawable.empty_photo)
											 .into(replyCommentHeadImg);
										}
									}
								}
							}
						} else {
							commentReply = null;
							etCommentContent.setFocusable(false);
							etCommentContent.clearFocus();
						}
					}

					break;
				case SEND_COMMENT:
					if (msg.obj != null) {
						// From here on, commentReply holds the outgoing comment, not the reply
						// target. The reply target's id was already copied into its fatherId by
						// the send button.
						commentReply = (CommentReply) msg.obj;
						if (commentReply != null) {
							sendComment();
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

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivComment=(ImageView) findViewById(R.id.iv_comment);
		endParentComment = (LinearLayout) findViewById(R.id.end_parent_comment);
		btnCommentClose = (ImageView) findViewById(R.id.btn_close); // 关闭评论窗口
		tvCommentAddFriend = (TextView) findViewById(R.id.tv_add_friend); // 添加好友

		replyCommentHeadImg=(CircleNetworkImage) findViewById(R.id.reply_head_img);
		tvCommentType = (TextView) findViewById(R.id.tv_comment_type); // 评论类型
		etCommentContent = (EditText) findViewById(R.id.et_comment_content); // 输入评论内容
		tvSendComment = (TextView) findViewById(R.id.tv_send_comment); // 提交评论

		commentReplyListView = (CommentReplyListView) findViewById(R.id.comment_list_view);
		// The adapter gets this list instance. Later queries may replace commentList, so
		// refreshComment passes the current list to reload each time.
		if (commentList == null) {
			commentList = new ArrayList<CommentReply>();
		}
		commentReplyListAdapter = new CommentReplyListAdapter(
				files.getPostType(), commentList, context, commentHandler);

		commentReplyListView.setAdapter(commentReplyListAdapter);
		commentReplyListView.setCommentReplyListViewListener(this);
		commentReplyListView.setPullLoadEnable(true); // 上拉加载
		commentReplyListView.setFooterDividersEnabled(false);
		commentReplyListView.setHeaderDividersEnabled(false);
		// Post type "2" is message mode: an "@" label, a hidden add-friend button and a visible
		// endParentComment. Any other type shows a black "评论" label and the add-friend button.
		if (!StringUtil.isEmpty(files.getPostType())
				&& files.getPostType().equals("2")) {
			tvTitle.setText("留言");
			tvCommentType.setText("@");
			tvCommentType.setTextSize(22);
			etCommentContent.setHint("悄悄@好友");
			ivComment.setBackground(context.getResources()
					.getDrawable(R.drawable.note));
			endParentComment.setVisibility(View.VISIBLE);
			tvCommentAddFriend.setVisibility(View.GONE);
		} else {
			tvTitle.setText("评论");
			tvCommentType.setText("评论");
			tvCommentType.setTextColor(context.getResources().getColor(
					R.color.black));
			ivComment.setBackground(context.getResources()
					.getDrawable(R.drawable.comment));
			etCommentContent.setHint("输入内容");
			endParentComment.setVisibility(View.GONE);
			tvCommentAddFriend.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		tvCommentType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In message mode, tapping the type label opens the friend picker through the same
				// path as typing "@". In comment mode it does nothing.
				if (!StringUtil.isEmpty(files.getPostType())
						&& files.getPostType().equals("2")) {
					myLoadingDialog = MyLoadingDialog.showDialog(context,
							"正在打开好友列表，请稍等...");
					myLoadingDialog.setCanceledOnTouchOutside(false);
					myLoadingDialog.setCancelable(false);
					myLoadingDialog.show();

					findFriend();
				}

			}
		});

		btnCommentClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentListDialog.this.dismiss();
			}
		});

		tvCommentAddFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openAddFriend();
			}
		});

		etCommentContent.addTextChangedListener(new TextWatcher() {

			// The text as it was before the current edit. The deletion checks below compare it
			// with the new text.
			private String frontStr = null;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				frontStr = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Calling setText("") inside this callback re-enters the watcher with empty text,
				// which the isEmpty check below ignores.
				String etText = etCommentContent.getText().toString();
				if (!StringUtil.isEmpty(etText)) {
					// A single "@" as the whole text fetches the friend list, and the picker opens
					// when the list arrives.
					if (etText.equals("@")) {
						myLoadingDialog = MyLoadingDialog.showDialog(context,
								"正在打开好友列表，请稍等...");
						myLoadingDialog.setCanceledOnTouchOutside(false);
						myLoadingDialog.setCancelable(false);
						myLoadingDialog.show();

						findFriend();
					} else if (etText.indexOf("@") == 0) {
						if (etText.indexOf(":") == -1) {

						} else if (frontStr.indexOf(": ") != -1
								&& etText.length() < frontStr.length()
								&& etText.lastIndexOf(":") == etText.length() - 1) {
							etCommentContent.setText("");
							replyCommentHeadImg.setVisibility(View.GONE);
							if (!StringUtil.isEmpty(files.getPostType())
									&& files.getPostType().equals("2")) {
								tvCommentType.setText("@");
								tvCommentType.setTextSize(22);
								etCommentContent.setHint("悄悄@好友");
							} else {
								tvCommentType.setText("评论");
								tvCommentType.setTextColor(context
										.getResources()
										.getColor(R.color.black));
								etCommentContent.setHint("输入内容");
							}
							commentReply = null;

							if (selectList != null && !selectList.isEmpty()) {
								for (FriendChildren friendObj : friendList) {
									for (FriendChildren selectObj : selectList) {
										if (selectObj.getId().equals(
												friendObj.getId())) {
											friendObj.setChecked(false);
											break;
										}
									}
								}
								selectList.clear();
							}

						}
					} else {
						if (etText.indexOf(":") == -1) {

						} else if (frontStr.indexOf(": ") != -1
								&& etText.length() < frontStr.length()
								&& etText.lastIndexOf(":") == etText.length() - 1) {
							// The same backspace rule for a reply prefix such as "li: " becoming
							// "li:". It only resets while a reply target is set.
							if (commentReply != null) {
								etCommentContent.setText("");
								replyCommentHeadImg.setVisibility(View.GONE);
								if (!StringUtil.isEmpty(files.getPostType())
										&& files.getPostType().equals("2")) {
									tvCommentType.setText("@");
									tvCommentType.setTextSize(22);
									etCommentContent.setHint("悄悄@好友");
								} else {
									tvCommentType.setText("评论");
									tvCommentType.setTextColor(context
											.getResources().getColor(
													R.color.black));
									etCommentContent.setHint("输入内容");
								}
								commentReply = null;
							}

						}
					}
				}

			}
		});

		tvSendComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays false after a prompt is posted, so nothing is sent for an empty draft or
				// an empty reply.
				boolean flg = true;
				String resultStr = null;
				String etTextStr = etCommentContent.getText().toString();
				// 只有显示着回复头像时才是回复；点了不能回复的评论、或关掉删除菜单后不算
				if (replyCommentHeadImg.getVisibility() != View.VISIBLE) {
					commentReply = null;
				}
				if (!StringUtil.isEmpty(etTextStr)) {
					if (etTextStr.indexOf("@") == 0) {

						// For "@amy @bob: hi", the content becomes " hi" trimmed to "hi". If only
						// the prefix is typed, resultStr stays null unless the name match below
						// fails, and sendComment then leaves content out.
						if (selectList != null && !selectList.isEmpty() && etTextStr.indexOf(": ") != -1) {
							String interceptStr = etTextStr.substring(
									etTextStr.indexOf(": ") + 1,
									etTextStr.length()).trim();
							if (!StringUtil.isEmpty(interceptStr)) {
								resultStr = interceptStr;
							}

							// Splits the @-prefix on single spaces. "@amy @bob" gives ["@amy",
							// "@bob"], then "amy" and "bob" after the "@" is removed.
							String[] aitStrs = etCommentContent.getText()
									.toString()
									.substring(0, etTextStr.indexOf(": "))
									.split(" ");
							if (aitStrs != null && aitStrs.length != 0) {
								if (selectList != null && !selectList.isEmpty()
										&& selectList.size() == aitStrs.length) {
									List<FriendChildren> selectLists = new ArrayList<FriendChildren>();
									for (String aitStrRe : aitStrs) {
										aitStrRe = aitStrRe.replace("@", "");
										for (FriendChildren selectObj : selectList) {
											if (!StringUtil.isEmpty(aitStrRe)
													&& !StringUtil
															.isEmpty(aitStrRe)
													&& aitStrRe
															.equals(selectObj
																	.getFriend()
																	.getUsername())) {
												selectLists.add(selectObj);
											}
										}
									}
									selectList.clear();
									if (selectLists != null
											&& !selectLists.isEmpty()) {
										selectList.addAll(selectLists);
									} else {
										// No token matched a selected friend, so the whole text is
										// sent as content, with selectList now empty. The comment
										// stays type "1".
										resultStr = etTextStr;
									}
								}
							}
						} else {
							resultStr = etTextStr;
						}
					} else {
						// A leading "name: " counts as a reply prefix only when a reply target is
						// set. Otherwise the full text, colon included, is the content.
						if (etTextStr.indexOf(": ") != -1
								&& commentReply != null) { // 回复评论
							String interceptStr = etTextStr.substring(
									etTextStr.indexOf(": ") + 1,
									etTextStr.length()).trim();
							if (!StringUtil.isEmpty(interceptStr)) {
								resultStr = interceptStr;
							} else {
								flg = false;
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("请输入回复内容！");
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								commentHandler.sendMessage(message);
							}
						} else {
							resultStr = etTextStr;
						}
					}
				} else {
					flg = false;
					Message message = new Message();
					MessageCustom messageCustom = new MessageCustom();
					if (files.getPostType() != null
							&& files.getPostType().equals("2")) {
						messageCustom.setMessageContent("请输入留言内容！");
					} else {
						messageCustom.setMessageContent("请输入评论内容！");
					}
					messageCustom.setMessageType(MyToast.TYPE_INFO);
					message.what = MESSAGE_PROMPT;
					message.obj = messageCustom;
					commentHandler.sendMessage(message);
				}

				if (flg) {
					CommentReply commentReplyResult = new CommentReply();
					commentReplyResult.setContent(resultStr);
					// Type "1" is a plain comment. Any remaining friend selection makes it "4",
					// and a reply target adds fatherId.
					commentReplyResult.setType("1"); // 默认给个普通评论
					if (commentReply != null) {
						commentReplyResult.setFatherId(commentReply.getId());
					}
					if (selectList != null && !selectList.isEmpty()) {
						commentReplyResult.setType("4");
					}
					// The post id and position are copied from files, so the request and the count
					// update refer to the post this dialog was opened for.
					commentReplyResult.setPostId(files.getPostId());
					commentReplyResult.setPosition(files.getMianPosition());
					Message message = new Message();
					message.what = SEND_COMMENT;
					message.obj = commentReplyResult;
					commentHandler.sendMessage(message);
				}
			}
		});

	}

	private void openAddFriend() {
		View textEntryView = LayoutInflater.from(context).inflate(
				R.layout.dialog_add_friend, null);
		Display display = ((Activity)context)
				.getWindowManager().getDefaultDisplay();
		// The add-friend view is given a minimum width of 80% of the display width.
		textEntryView.setMinimumWidth((int) (display.getWidth() * 0.8));

		// Uses tempComment, so add-friend does nothing until a comment query has filled it in.
		if (tempComment == null) {
			return;
		}
		// The member to befriend is the post owner from files, with the head image and name taken
		// from the last query result.
		Member member = new Member();
		member.setId(files.getMemberIds());
		member.setHeadImg(tempComment.getHeadImg());
		member.setUsername(tempComment.getUsername());

		AddFriendDialog addFriendDialog = new AddFriendDialog(context,
				R.style.addFriendDialog, member, textEntryView);

		addFriendDialog.setContentView(textEntryView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFriendDialog.show();
		
		addFriendDialog.setCanceledOnTouchOutside(false);
	}

	private void openDeleteConment(){
		// The popup is anchored to this dialog's decor view at the bottom. Its delete button
		// starts the server delete and its cancel button resets the draft.
		parentManageView = getWindow().getDecorView();
		popManage = new PopupWindow(context);
		LayoutInflater manageInflater = getLayoutInflater();
		View viewManage = manageInflater.inflate(R.layout.popupwindow_file_manage,
				null);
		ll_popupManage = (RelativeLayout) viewManage
				.findViewById(R.id.parent_file_manage);
		popManage.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popManage.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要先设置下背景才能完全关闭
		popManage.setBackgroundDrawable(new BitmapDrawable());
		popManage.setFocusable(true);
		popManage.setOutsideTouchable(true);
		popManage.setContentView(viewManage);

		btCommentDelete = (Button) viewManage
				.findViewById(R.id.bt_file_delete);
		btCommentCancel = (Button) viewManage
				.findViewById(R.id.bt_file_cancel);

		ll_popupManage.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.activity_translate_in));
		popManage.showAtLocation(parentManageView, Gravity.BOTTOM, 0, 0);
		btCommentDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed first. deleteConment then reads commentReply, which still
				// holds the tapped comment.
				popManage.dismiss();
				ll_popupManage.clearAnimation();
				
				deleteConment();
			}
		});
		btCommentCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancelling also drops the delete target and any @-selection, so the next send is
				// a fresh comment.
				etCommentContent.setText("");
				replyCommentHeadImg.setVisibility(View.GONE);
				if (!StringUtil.isEmpty(files.getPostType())
						&& files.getPostType().equals("2")) {
					tvCommentType.setText("@");
					tvCommentType.setTextSize(22);
					etCommentContent.setHint("悄悄@好友");
				} else {
					tvCommentType.setText("评论");
					tvCommentType.setTextColor(context.getResources()
							.getColor(R.color.black));
					etCommentContent.setHint("输入内容");
				}
				commentReply = null;
				if (selectList != null && !selectList.isEmpty()) {
					for (FriendChildren friendObj : friendList) {
						for (FriendChildren selectObj : selectList) {
							if (selectObj.getId().equals(friendObj.getId())) {
								friendObj.setChecked(false);
								break;
							}
						}
					}
					selectList.clear();
				}
				popManage.dismiss();
				ll_popupManage.clearAnimation();
			}
		});
	
	}
	
	/**
	 * 刷新评论列表
	 */
	public void refreshComment() {
		// Rebinds the adapter to the current list. It also resets the input to a new, blank
		// comment: hint, type label, text, reply target and @-selection are all cleared.
		commentReplyListAdapter.reload(commentList);
		// Add-friend is shown only in comment mode when the relation is non-empty and not "1".
		// Every other case shows endParentComment instead.
		if (!StringUtil.isEmpty(files.getPostType())
				&& "2".equals(files.getPostType())) {
			tvCommentAddFriend.setVisibility(View.GONE);
			endParentComment.setVisibility(View.VISIBLE);
		} else {
			if (tempComment != null) {
				if (StringUtil.isEmpty(tempComment.getRelation())) {
					tvCommentAddFriend.setVisibility(View.GONE);
					endParentComment.setVisibility(View.VISIBLE);
				} else {
					if (!tempComment.getRelation().equals("1")) {
						tvCommentAddFriend.setVisibility(View.VISIBLE);
						endParentComment.setVisibility(View.GONE);
					} else {
						tvCommentAddFriend.setVisibility(View.GONE);
						endParentComment.setVisibility(View.VISIBLE);
					}
				}
			} else {
				tvCommentAddFriend.setVisibility(View.GONE);
				endParentComment.setVisibility(View.VISIBLE);
			}
		}

		replyCommentHeadImg.setVisibility(View.GONE);
		if (!StringUtil.isEmpty(files.getPostType())
				&& files.getPostType().equals("2")) {
			tvCommentType.setText("@");
			tvCommentType.setTextSize(22);
			etCommentContent.setHint("悄悄@好友");
		} else {
			tvCommentType.setText("评论");
			tvCommentType.setTextColor(context.getResources()
					.getColor(R.color.black));
			etCommentContent.setHint("输入内容");
		}
		etCommentContent.setText("");
		commentReply = null;
		selectList.clear();

		// Ends the pull-to-refresh and load-more indicators. Every query outcome that reaches the
		// handler passes through here.
		commentReplyListView.stopRefresh();
		commentReplyListView.stopLoadMore();

	}

	/**
	 * 删除评论
	 */
	private void deleteConment(){
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		try {
			Thread thread = new Thread() {

				@Override
				public void run() {
					// Runs off the UI thread. If commentReply has been cleared by the time the
					// thread runs, no request is made and no message is posted.
					String url = HttpUtil.url + "post/deleteConment?uid=" + uid;
					 if (commentReply != null) {
						 url += "&id=" + commentReply.getId();
						 String json = HttpUtil.httpGet(url);
						 if (!StringUtil.isEmpty(json)) {
							 try {
								 JSONObject jsonObject = new JSONObject(json);
								 boolean success = jsonObject.getBoolean("success");
								 if (success) {
									 String statusCode = jsonObject
											 .getString("statusCode");
									 // Only success plus statusCode "1" counts as deleted. Any
									 // other reply shows the server's message.
									 if("1".equals(statusCode)){
										 Message message = new Message();
										 message.what = DELETE_CONMENT_SUCCESS;
										 commentHandler.sendMessage(message);
									 }else{
										 Message message = new Message();
										 String messages = jsonObject.getString("message");
										 MessageCustom messageCustom = new MessageCustom();
										 messageCustom.setMessageContent(messages);
										 messageCustom
										 .setMessageType(MyToast.TYPE_INFO);
										 message.what = MESSAGE_PROMPT;
										 message.obj = messageCustom;
										 commentHandler.sendMessage(message);
									 }
								 } else {
									 Message message = new Message();
									 String messages = jsonObject.getString("message");
									 MessageCustom messageCustom = new MessageCustom();
									 messageCustom.setMessageContent(messages);
									 messageCustom
											 .setMessageType(MyToast.TYPE_INFO);
									 message.what = MESSAGE_PROMPT;
									 message.obj = messageCustom;
									 commentHandler.sendMessage(message);
								 }
							 } catch (JSONException e) {
								 // A reply that is not valid JSON is only logged. No message is
								 // posted, so the list and the input stay as they were.
								 e.printStackTrace();
							 }
						 } else {
							 Message message = new Message();
							 MessageCustom messageCustom = new MessageCustom();
							 messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							 messageCustom.setMessageType(MyToast.TYPE_INFO);
							 message.what = MESSAGE_PROMPT;
							 message.obj = messageCustom;
							 commentHandler.sendMessage(message);
						 }
					 }
				}

			};
			thread.start();
			
		   } catch (Exception e) {
			   e.printStackTrace();
		  }
	}
	
	/**
	 * 发送评论（回复评论）
	 */
	private void sendComment() {
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		// 线程发送的是此刻的评论：列表刷新时会清掉commentReply
		final CommentReply commentReply = this.commentReply;
		try {
			Thread thread = new Thread() {

				@Override
				public void run() {
					String url = HttpUtil.url + "post/addComment?uid=" + uid;
					// Only parameters that are non-empty are added. content (encoded) and fatherId
					// are left out when blank, and memberIds is added only for type "4".
					if (commentReply != null) {
						url += "&postId=" + commentReply.getPostId() + "&type="
								+ commentReply.getType();
						if (!StringUtil.isEmpty(commentReply.getContent())) {
							url += "&content=" + Uri.encode(commentReply.getContent());
						}
						if (!StringUtil.isEmpty(commentReply.getFatherId())) {
							url += "&fatherId=" + commentReply.getFatherId();
						}
						String memberIds = null;
						if (selectList != null && !selectList.isEmpty()
								&& !StringUtil.isEmpty(commentReply.getType())
								&& commentReply.getType().equals("4")) {
							// Joins the selected friends' ids with commas in selection order. For
							// example, ids 12 and 15 give "&memberIds=12,15".
							for (int i = 0; i < selectList.size(); i++) {
								if (i == 0) {
									memberIds = selectList.get(i).getFriendId();
								} else {
									memberIds += ","
											+ selectList.get(i).getFriendId();
								}
							}
						}
						if (!StringUtil.isEmpty(memberIds)) {
							url += "&memberIds=" + memberIds;
						}
						String json = HttpUtil.httpGet(url);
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
										// The server returns the stored comment, including its id,
										// which a later delete matches against.
										CommentReply commentReplyFind = gson.fromJson(
												data,new TypeToken<CommentReply>() {
												}.getType());
										// The server's copy of the new comment is added to the
										// end by the handler, which then resets the draft and
										// refreshes the list.
										if (commentReplyFind != null) {
											// commentList is only created if it is still null. The
											// new comment is appended by the SEND_COMMENT_SUCCESS
											// case, not here.
											if (commentList == null) {
												commentList = new ArrayList<CommentReply>();
											}
											Message message = new Message();
											message.obj = commentReplyFind;
											message.what = SEND_COMMENT_SUCCESS;
											commentHandler.sendMessage(message);
										}
									} else {
										Message message = new Message();
										String messages = jsonObject.getString("message");
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom
												.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										commentHandler.sendMessage(message);
									}
								} else {
									Message message = new Message();
									String messages = jsonObject.getString("message");
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom
											.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									commentHandler.sendMessage(message);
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
							commentHandler.sendMessage(message);
						}
					}
				}

			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询所有评论
	 */
	private void findCommentList() {
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		try {
			Thread thread = new Thread() {

				@Override
				public void run() {
					// Reads the paging flags that were set before FIND_COMMENT_DATA was posted. On
					// load-more, pageNo is incremented here on the worker thread.
					String url = HttpUtil.url + "post/commentList?uid=" + uid;
					if (isFirstFind) {
						url += "&pageNo=" + pageNo;
					} else {
						if (!isCommentRefresh) {
							pageNo++;
							url += "&pageNo=" + pageNo;
						} else {
							url += "&pageNo=" + 0;
						}
					}
					// memberId is sent only when files carries one. postId is always sent.
					if(!StringUtil.isEmpty(files.getMemberIds())){
						url+="&memberId="+files.getMemberIds();
					}
					url+="&postId="+files.getPostId();
					String json = HttpUtil.httpGet(url);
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
									TempComment tempCommentFind = gson
											.fromJson(data,
													new TypeToken<TempComment>() {
													}.getType());

									// A reply whose data parses to null is reported through
									// FIND_COMMENT_ERROR without a message, which ends the
									// indicators and rolls back a load-more page.
									if (tempCommentFind != null) {
										List<CommentReply> commentFindList = tempCommentFind
												.getCommentList();
										// After the first result, the header fields are copied
										// into the existing tempComment and the new comments are
										// merged into commentList instead of replacing it.
										if (tempComment != null) {
											tempComment.setHeadImg(tempCommentFind
													.getHeadImg());
											tempComment
													.setMemberId(tempCommentFind
															.getMemberId());
											tempComment.setNumber(tempCommentFind
													.getNumber());
											tempComment
													.setRelation(tempCommentFind
															.getRelation());
											tempComment
													.setUsername(tempCommentFind
															.getUsername());
											// Keeps only the fetched comments whose id is not
											// already listed. For example, a list holding a and b
											// merged with a page of b and c gains only c.
											if (commentList != null
													&& !commentList.isEmpty()) {
												List<CommentReply> rustList = new ArrayList<CommentReply>();
												for (CommentReply commentReplyFind : commentFindList) {
													boolean flg = true;
													for (CommentReply commentObj : commentList) {
														if (commentObj
																.getId()
																.equals(commentReplyFind
																		.getId())) {
															flg = false;
															break;
														}
													}
													if (flg) {
														rustList.add(commentReplyFind);
													}
												}
												if (rustList != null
														&& !rustList.isEmpty()) {
													commentList.addAll(rustList);
												} else {
													// When nothing new arrives, only a refresh gets the
													// "no new comments" prompt. FIND_COMMENT_SUCCESS is
													// still posted below, so a sort and reload follow
													// either way.
													if (isFirstFind) {

													} else {
														if (isCommentRefresh) {
															Message message = new Message();
															MessageCustom messageCustom = new MessageCustom();
															messageCustom
																	.setMessageContent("暂无最新评论！");
															messageCustom
																	.setMessageType(MyToast.TYPE_INFO);
															message.what = FIND_COMMENT_ERROR;
															message.obj = messageCustom;
															commentHandler
																	.sendMessage(message);
														}
													}

												}
											} else {
												// The local list is empty, so the whole page is
												// appended. An empty page after the first query
												// posts a "nothing new" prompt worded for message or
												// comment mode.
												if (commentFindList != null
														&& !commentFindList
																.isEmpty()) {
													if (commentList == null) {
														commentList = new ArrayList<CommentReply>();
													}
													commentList
															.addAll(commentFindList);
												} else {
													if (isFirstFind) {

													} else {
														Message message = new Message();
														MessageCustom messageCustom = new MessageCustom();
														String messages;
														if(files
																.getPostType()!=null&&files
																		.getPostType().equals("2")){
															messages="暂无最新留言！";
														}else{
															messages="暂无最新评论！";
														}
														messageCustom
																.setMessageContent(messages);
														messageCustom
																.setMessageType(MyToast.TYPE_INFO);
														message.what = FIND_COMMENT_ERROR;
														message.obj = messageCustom;
														commentHandler
																.sendMessage(message);
													}

												}
											}
										} else {
											// On the first successful result, the fetched object
											// and its list replace the fields outright.
											// refreshComment later passes the new list to the
											// adapter.
											tempComment = tempCommentFind;
											commentList = tempCommentFind
													.getCommentList();
										}
										// Posted for every parsed result, including after the
										// prompts above.
										Message message = new Message();
										message.what = FIND_COMMENT_SUCCESS;
										commentHandler.sendMessage(message);
									} else {
										Message message = new Message();
										message.what = FIND_COMMENT_ERROR;
										commentHandler.sendMessage(message);
									}
								} else {
									// success with a statusCode other than "1" is treated as an
									// empty thread. Its data still fills tempComment, so the
									// header and relation are known, and a "no comments" prompt is
									// shown.
									String data = jsonObject.getString("data");

									Gson gson = new Gson();
									tempComment = gson.fromJson(data,
											new TypeToken<TempComment>() {
											}.getType());

									Message message = new Message();
									String messages;
									if(files
											.getPostType()!=null&&files
													.getPostType().equals("2")){
										messages="暂无留言！";
									}else{
										messages="暂无评论！";
									}
									MessageCustom messageCustom = new MessageCustom();
									messageCustom
											.setMessageContent(messages);
									messageCustom
											.setMessageType(MyToast.TYPE_INFO);
									message.what = FIND_COMMENT_ERROR;
									message.obj = messageCustom;
									commentHandler.sendMessage(message);
								}
							} else {
								// success false shows the server's message through
								// FIND_COMMENT_ERROR, so a load-more page is also rolled back.
								Message message = new Message();
								String messages = jsonObject
										.getString("message");
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom
										.setMessageType(MyToast.TYPE_INFO);
								message.what = FIND_COMMENT_ERROR;
								message.obj = messageCustom;
								commentHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = FIND_COMMENT_ERROR;
						message.obj = messageCustom;
						commentHandler.sendMessage(message);
					}
				}

			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new list that keeps the first comment for each id, in the original order. For
	 * example, ids a, b, a give a, b. The input list is not changed.
	 */
	public static List<CommentReply> arrayUnique(List<CommentReply> list) {
		List<CommentReply> temp = new ArrayList<CommentReply>();
		List<String> strId = new ArrayList<String>();
		for (CommentReply comment : list) {
			if (!strId.contains(comment.getId())) {
				temp.add(comment);
				strId.add(comment.getId());
			}
		}
		return temp;
	}

	/**
	 * 查询好友列表
	 */
	private void findFriend() {
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		try {
			Thread thread = new Thread() {

				@Override
				public void run() {
					// Requests the full unpaged friend list for the current user.
					String url = HttpUtil.url
							+ "member/friendNoPageList?uid=" + uid;
					String json = HttpUtil.httpGet(url);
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
									// Replaces friendList, including with null or an empty list.
									// The uncheck loops elsewhere then walk whatever list is here.
									friendList = gson
											.fromJson(
													data,
													new TypeToken<List<FriendChildren>>() {
													}.getType());

									// FIND_FRIEND_SUCCEED is sent only for a non-empty list. The
									// handler dismisses the loading dialog and opens the picker;
									// an empty list dismisses it with a prompt.
									if (friendList != null
											&& !friendList.isEmpty()) {
										Message message = new Message();
										message.what = FIND_FRIEND_SUCCEED;
										commentHandler.sendMessage(message);
									} else {
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent("您还没有好友！");
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										Message messages = new Message();
										messages.what = MESSAGE_PROMPT;
										messages.obj = messageCustom;
										commentHandler.sendMessage(messages);
									}
								} else {
									String message = jsonObject
											.getString("message");
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(message);
									messageCustom
											.setMessageType(MyToast.TYPE_INFO);
									Message messages = new Message();
									messages.what = MESSAGE_PROMPT;
									messages.obj = messageCustom;
									commentHandler.sendMessage(messages);
								}
							} else {
								String message = jsonObject
										.getString("message");
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(message);
								messageCustom
										.setMessageType(MyToast.TYPE_INFO);
								Message messages = new Message();
								messages.what = MESSAGE_PROMPT;
								messages.obj = messageCustom;
								commentHandler.sendMessage(messages);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						Message messages = new Message();
						messages.what = MESSAGE_PROMPT;
						messages.obj = messageCustom;
						commentHandler.sendMessage(messages);
					}
				}

			};
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开选择评论好友列表
	 */
	private void openCommentFriendList() {
		// The picker shares selectList, friendList and commentHandler with this dialog, so what is
		// picked there is read here.
		commentFriendSelectDialog = new CommentFriendSelectDialog(context,
				R.style.dialog_untran, selectList, friendList, commentHandler);
		commentFriendSelectDialog.show();

		// 屏蔽后退键
		commentFriendSelectDialog.setOnKeyListener(keylistener);

		Window window = commentFriendSelectDialog.getWindow();

		// 设置弹出窗口的宽度为屏幕宽度
		WindowManager.LayoutParams wlp = window.getAttributes();
		// Makes the picker as wide as the display and pins it to the bottom edge with no offset.
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();

		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;// 设置Dialog距离底部的距离
		}

		window.setAttributes(wlp);

	}

	/**
	 * Consumes only the first back-key event. Repeated events from a held key return false and get
	 * default handling.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// 屏蔽后退键
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0)
				return true;
			return false;
		}
	};

	@Override
	public void dismiss() {
		// Only calls the superclass. Worker threads that are still running can post to
		// commentHandler after this.
		super.dismiss();
	}
	
	@Override
	public void onRefreshComment() {
		// A refresh asks for page 0 and merges new ids into the list. An empty result shows a "no
		// new comments" prompt.
		isFirstFind = false;
		isCommentRefresh = true;
		Message message = new Message();
		message.what = FIND_COMMENT_DATA;
		commentHandler.sendMessage(message);			
	}

	@Override
	public void onLoadMoreComment() {
		// Load-more makes the query thread increment pageNo before requesting. A failed request
		// rolls it back in the FIND_COMMENT_ERROR case.
		isFirstFind = false;
		isCommentRefresh = false;
		Message message = new Message();
		message.what = FIND_COMMENT_DATA;
		commentHandler.sendMessage(message);			
	}
		    
	
}
