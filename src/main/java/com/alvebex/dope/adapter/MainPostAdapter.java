/*
 * Binds each PostOrFollow into a feed row with an avatar, user name, title, comment count and a
 * horizontal strip of the post's files, and builds a fresh HorizontalScrollViewAdapter for that
 * strip on every bind. Clicks on the avatar, comment button, add-post button and forward icon read
 * the row position from the clicked view's tag. They then open a user dialog, the comment dialog
 * or another activity, or post a message to the handler given at construction. Scrolling a strip
 * to its right edge also posts a message with the row position to that handler. refresh appends
 * rows, reload replaces the list, and refreshAll rebinds without resetting each strip to its left
 * end.
 */
package com.alvebex.dope.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.activity.AddAnonymousActivity;
import com.alvebex.dope.activity.AddPostActivity;
import com.alvebex.dope.dialog.CommentListDialog;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.PostOrFollow;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleImageView;
import com.alvebex.dope.view.MyHorizontalScrollView;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MainPostAdapter extends BaseAdapter {
	private Context context;
	private List<PostOrFollow> list;
	/**
	 * Receives the OPEN_FORWARD_WINDOW and HORIZONTAL_LOADING messages, each with the row position
	 * in obj; it is also passed to every strip adapter and to the comment dialog.
	 */
	private Handler mainPostHandler;

	/**
	 * Message codes sent to mainPostHandler; the handler's owner must dispatch on these same
	 * values.
	 */
	private final static int OPEN_FORWARD_WINDOW = 3;
	private final static int HORIZONTAL_LOADING = 7;

	/**
	 * While true, every bind scrolls the file strip back to its left end; refreshAll sets it false
	 * and nothing here sets it back, so later binds keep each recycled strip's scroll offset.
	 */
	private boolean isMove = true;

	/**
	 * 容器构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据
	 */
	public MainPostAdapter(Context context, List<PostOrFollow> list,
			Handler mainPostHandler) {
		super();
		this.list = list;
		this.context = context;
		this.mainPostHandler = mainPostHandler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			PostOrFollowHandler postOrFollowHandler = null;
			// First use of this view: inflate it and cache each child view in a new holder, so
			// recycled views skip findViewById.
			if (convertView == null) {
				postOrFollowHandler = new PostOrFollowHandler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_mian_post, null);
				postOrFollowHandler.llSend = (LinearLayout) convertView
						.findViewById(R.id.ll_send);
				postOrFollowHandler.headImg = (CircleImageView) convertView
						.findViewById(R.id.head_img);
				postOrFollowHandler.userName = (TextView) convertView
						.findViewById(R.id.user_name);
				postOrFollowHandler.title = (TextView) convertView
						.findViewById(R.id.title);
				postOrFollowHandler.ivComment = (ImageView) convertView
						.findViewById(R.id.iv_comment);
				postOrFollowHandler.btnComment = (LinearLayout) convertView
						.findViewById(R.id.btn_comment);
				postOrFollowHandler.tvComment = (TextView) convertView
						.findViewById(R.id.tv_comment);
				postOrFollowHandler.btnForward = (LinearLayout) convertView
						.findViewById(R.id.btn_forward);
				postOrFollowHandler.ivForward = (ImageView) convertView
						.findViewById(R.id.iv_forward);
				postOrFollowHandler.btnAddPost = (LinearLayout) convertView
						.findViewById(R.id.btn_add_post);
				postOrFollowHandler.mHorizontalScrollView = (MyHorizontalScrollView) convertView
						.findViewById(R.id.id_horizontalScrollView);

				convertView.setTag(postOrFollowHandler);
			} else {
				postOrFollowHandler = (PostOrFollowHandler) convertView
						.getTag();
			}
			// Listeners read the position from these tags at click time, so a recycled view acts
			// on the row it currently shows.
			postOrFollowHandler.headImg.setTag(position);
			postOrFollowHandler.btnComment.setTag(position);
			postOrFollowHandler.ivForward.setTag(position);
			postOrFollowHandler.btnAddPost.setTag(position);

			postOrFollowHandler.mHorizontalScrollView.setTag(position);
			if (isMove) {
				postOrFollowHandler.mHorizontalScrollView
						.fullScroll(View.FOCUS_LEFT);
			}
			// A post without files gets an empty list, so the strip adapter and initDatas get a
			// non-null list of size 0.
			List<Files> filesList = list.get(position).getFilesList();
			if (filesList == null) {
				filesList = new ArrayList<Files>();
			}

			postOrFollowHandler.mAdapter = new HorizontalScrollViewAdapter(
					list.get(position), filesList, context, position, list.get(
							position).getMemberId(), mainPostHandler,
					postOrFollowHandler.mHorizontalScrollView);
			postOrFollowHandler.mHorizontalScrollView.initDatas(
					postOrFollowHandler.mAdapter, filesList.size());
			if (list.get(position) != null) {
				// The avatar URL is HttpUtil.url + "file/showFile?url=" + the stored head image
				// path; Glide skips its memory cache, keeps the decoded result on disk and shows
				// empty_photo while loading or on error.
				if (!StringUtil.isEmpty(list.get(position).getHeadImg())) {
					String picUrl = new StringBuilder().append(HttpUtil.url)
							.append("file/showFile?url=")
							.append(list.get(position).getHeadImg()).toString();
					Glide.with(context).load(picUrl).asBitmap()
							.placeholder(R.drawable.empty_photo) // 占位图
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.error(R.drawable.empty_photo).into(postOrFollowHandler.headImg);
				} else {
					// Clearing cancels any load still pending from the row this view showed
					// before, so that load cannot overwrite the placeholder.
					Glide.clear(postOrFollowHandler.headImg);
					postOrFollowHandler.headImg.setImageResource(R.drawable.empty_photo);
				}
				if (!StringUtil.isEmpty(list.get(position).getUsername())) {
					postOrFollowHandler.userName.setText(list.get(position)
							.getUsername());
				} else {
					// A single space replaces any text left from a recycled row when the field is
					// empty.
					postOrFollowHandler.userName.setText(" ");
				}
				if (!StringUtil.isEmpty(list.get(position).getTitle())) {
					postOrFollowHandler.title.setText(list.get(position)
							.getTitle());
				} else {
					postOrFollowHandler.title.setText(" ");
				}
				// An empty count or one of zero or less shows blank, 1 to 99 shows the number and
				// anything larger shows "99+"; for example "42" shows 42 and "150" shows 99+.
				String commentNumber = list.get(position).getCommentNumber();
				if (!StringUtil.isEmpty(commentNumber)) {
					if (Integer.parseInt(commentNumber) > 0) {
						if (Integer.parseInt(commentNumber) <= 99) {
							if (!StringUtil.isEmpty(list.get(position)
									.getType())
									&& "2".equals(list.get(position).getType())) {
								postOrFollowHandler.tvComment.setText(commentNumber);
							} else {
								postOrFollowHandler.tvComment.setText(commentNumber);
							}
						} else {
							if (!StringUtil.isEmpty(list.get(position)
									.getType())
									&& "2".equals(list.get(position).getType())) {
								postOrFollowHandler.tvComment.setText("99+");
							} else {
								postOrFollowHandler.tvComment.setText("99+");
							}
						}
					} else {
						if (!StringUtil.isEmpty(list.get(position).getType())
								&& "2".equals(list.get(position).getType())) {
							postOrFollowHandler.tvComment.setText("");
						} else {
							postOrFollowHandler.tvComment.setText("");
						}
					}
				} else {
					if (!StringUtil.isEmpty(list.get(position).getType())
							&& "2".equals(list.get(position).getType())) {
						postOrFollowHandler.tvComment.setText("");
					} else {
						postOrFollowHandler.tvComment.setText("");
					}
				}
			}

			// Type "2" rows are anonymous: the avatar is hidden, and the name set above is
			// replaced by a fixed bold label with the note icon. The else branch must restore
			// visibility, icon and normal weight, because this view may have shown an anonymous
			// row before.
			if (!StringUtil.isEmpty(list.get(position).getType())
					&& "2".equals(list.get(position).getType())) {
				postOrFollowHandler.headImg.setVisibility(View.GONE);
				postOrFollowHandler.userName.setText("匿名逗噗");
				postOrFollowHandler.userName.getPaint().setFakeBoldText(true);
				postOrFollowHandler.ivComment.setBackground(context
						.getResources().getDrawable(R.drawable.note));
			} else {
				postOrFollowHandler.headImg.setVisibility(View.VISIBLE);
				postOrFollowHandler.ivComment.setBackground(context
						.getResources().getDrawable(R.drawable.comment));
				postOrFollowHandler.userName.getPaint().setFakeBoldText(false);
			}
			postOrFollowHandler.headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Takes the position from the tag set at the latest bind, not from the one
					// captured when this listener was created.
					int position = (Integer) v.getTag();
					String uid = PreferenceUtil.getString(context, "uid");
					// Another member's avatar opens their info dialog with a Member built from the
					// non-empty fields. With no stored uid, or on one's own post, it restarts
					// MainActivity with extra tadid 4 and finishes the current screen, so context
					// must be an Activity.
					if (!StringUtil.isEmpty(uid)
							&& !uid.equals(list.get(position).getMemberId())) {
						// 打开个人信息
						Member member = new Member();
						if (!StringUtil.isEmpty(list.get(position)
								.getUsername())) {
							member.setUsername(list.get(position)
									.getUsername());
						}
						if (!StringUtil.isEmpty(list.get(position)
								.getMemberId())) {
							member.setId(list.get(position).getMemberId());
						}
						if (!StringUtil.isEmpty(list.get(position).getHeadImg())) {
							member.setHeadImg(list.get(position).getHeadImg());
						}
						if (!StringUtil.isEmpty(list.get(position).getNumber())) {
							member.setNumber(list.get(position).getNumber());
						}
						openFriendUserInfoDialog(member);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, MainActivity.class);
						intent.putExtra("tadid", 4);
						context.startActivity(intent);
						((Activity) context).finish();
					}
				}
			});
			postOrFollowHandler.btnComment
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							if (list.get(position) != null
									&& !StringUtil.isEmpty(list.get(position)
											.getId())
									&& list.get(position).getFilesList() != null
									&& !list.get(position).getFilesList().isEmpty()) {
								// A post with no files opens nothing. The first file carries the
								// post's member, type and list position into the comment dialog,
								// and that Files object is modified in place.
								Files files = list.get(position).getFilesList()
										.get(0);
								files.setMemberIds(list.get(position)
										.getMemberId());
								files.setPostType(list.get(position).getType());
								files.setMianPosition(position);
								// The dialog is shown before its window is adjusted; it is then
								// stretched to the full display width and pinned to the bottom
								// edge.
								CommentListDialog commentListDialog = new CommentListDialog(
										context, R.style.dialog_untran, files,
										mainPostHandler);
								commentListDialog.show();
								Window window = commentListDialog.getWindow();
								WindowManager.LayoutParams wlp = window
										.getAttributes();
								Display d = window.getWindowManager()
										.getDefaultDisplay();
								wlp.width = d.getWidth();
								wlp.gravity = Gravity.BOTTOM;
								if (wlp.gravity == Gravity.BOTTOM)
									wlp.y = 0;
								window.setAttributes(wlp);
								// 清除原有的 开启动软键盘
								window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
										| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
								// 软键盘初始隐藏，弹出时调整窗口大小
								window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
										| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							}
						}
					});
			postOrFollowHandler.btnAddPost
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							if (list.get(position) != null
									&& !StringUtil.isEmpty(list.get(position)
											.getId())) {
								// Only posts with an id get here. Anonymous posts (type "2") open
								// AddAnonymousActivity and others open AddPostActivity; both
								// receive sourceType 2, the post id and the title, and this screen
								// finishes, so context must be an Activity.
								if (!StringUtil.isEmpty(list.get(position)
										.getType())
										&& "2".equals(list.get(position)
												.getType())) {
									Intent intent = new Intent();
									intent.setClass(context,
											AddAnonymousActivity.class);
									intent.putExtra("sourceType", 2);
									intent.putExtra("postId", list
											.get(position).getId());
									intent.putExtra("title", list
											.get(position).getTitle());
									context.startActivity(intent);
									((Activity) context).finish();
								} else {
									Intent intent = new Intent();
									intent.setClass(context,
											AddPostActivity.class);
									intent.putExtra("sourceType", 2);
									intent.putExtra("postId", list
											.get(position).getId());
									intent.putExtra("title", list
											.get(position).getTitle());
									context.startActivity(intent);
									((Activity) context).finish();
								}

							}
						}
					});

			postOrFollowHandler.ivForward
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							// The forward window is opened by the handler's owner, which gets the
							// row position in obj.
							Message message = new Message();
							message.what = OPEN_FORWARD_WINDOW;
							message.obj = position;
							mainPostHandler.sendMessage(message);
						}
					});

			postOrFollowHandler.mHorizontalScrollView
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Lifting the finger starts the strip's scroll-stop task; returning
							// false leaves the touch to the scroll view's own scrolling.
							int action = event.getAction();
							if (action == MotionEvent.ACTION_UP) {
								((MyHorizontalScrollView) v)
										.startScrollerTask();
							}
							return false;
						}
					});
			// Only reaching the right edge does anything here: it sends HORIZONTAL_LOADING with
			// this row's position to the handler.
			postOrFollowHandler.mHorizontalScrollView.setOnScrollStopListner(
					position, new MyHorizontalScrollView.OnScrollStopListner() {

						@Override
						public void onScrollToRightEdge(int position) {
							Message message = new Message();
							message.what = HORIZONTAL_LOADING;
							message.obj = position;
							mainPostHandler.sendMessage(message);
						}

						@Override
						public void onScrollToMiddle(int position) {

						}

						@Override
						public void onScrollToLeftEdge(int position) {

						}

						@Override
						public void onScrollStoped(int position) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * View holder stored in each row's tag; it keeps the child views found at inflation and the
	 * strip adapter from the latest bind.
	 */
	class PostOrFollowHandler {
		private LinearLayout llSend;
		private LinearLayout btnComment;
		private LinearLayout btnForward;
		private LinearLayout btnAddPost;
		private CircleImageView headImg;
		private TextView userName;
		private TextView title;
		private MyHorizontalScrollView mHorizontalScrollView;
		private HorizontalScrollViewAdapter mAdapter;
		private ImageView ivComment;
		private TextView tvComment;
		private ImageView ivForward;
	}

	/**
	 * Shows the dialog first, then sets its window to full display width, pinned to the bottom
	 * with no vertical offset.
	 */
	private void openFriendUserInfoDialog(Member member) {
		FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(
				context, R.style.dialog_untran, member, null);
		friendUserInfoDialog.show();
		Window window = friendUserInfoDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM)
			wlp.y = 0;
		window.setAttributes(wlp);
	}

	// 返回滑动方向：'r'、'l'、'b'、't'
	private int getOrientation(float x, float y) {
		if (Math.abs(x) > Math.abs(y)) {
			return x > 0 ? 'r' : 'l';
		} else {
			return y > 0 ? 'b' : 't';
		}
	}

	/**
	 * Appends a page of rows, creating the list if it is unset, then redraws; the passed list must
	 * be non-null because addAll reads it.
	 */
	public void refresh(List<PostOrFollow> list) {
		if (this.list == null) {
			this.list = new ArrayList<PostOrFollow>();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Redraws the current rows without scrolling strips back to the left, because isMove stays
	 * false from here on.
	 */
	public void refreshAll() {
		isMove = false;
		notifyDataSetChanged();
	}

	/**
	 * Swaps in the given list by reference and drops the old rows, unlike refresh, which appends.
	 */
	public void reload(List<PostOrFollow> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
