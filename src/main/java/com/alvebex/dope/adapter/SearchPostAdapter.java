/*
 * Binds search-result posts to list rows that show an avatar, a name, a title, a comment count and
 * a horizontal strip of the post's files. Each bind stores the row position in the tags of the
 * clickable views, and the listeners read that tag when clicked, so a recycled view acts for the
 * row it currently shows. Taps are handled in three ways: the friend-info and comment dialogs open
 * in place, the add-post and own-avatar taps start an activity and finish the host, and forwarding
 * and strip edge scrolls go to the shared mainPostHandler with the row position in obj. refresh
 * appends rows, reload replaces the list, and refreshAll rebinds without resetting the strip
 * scroll.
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
import com.alvebex.dope.view.SearchMyHorizontalScrollView;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索帖子适配器
 */
public class SearchPostAdapter extends BaseAdapter {
	/**
	 * Rows index straight into this list. refresh appends to it and reload swaps the reference, so
	 * a caller's later edits to the list it passed show up after the next notify.
	 */
	private List<PostOrFollow> list;
	private Context context;
	/**
	 * These are message what codes sent to mainPostHandler, each with the row position in obj;
	 * their handling is done by the handler's owner.
	 */
	private static final int OPEN_FORWARD_WINDOW = 3;
	private static final int HORIZONTAL_LOADING = 7;
	/**
	 * While true, every bind scrolls the file strip fully left. refreshAll sets it false, and
	 * nothing in this class sets it back.
	 */
	private boolean isMove = true;
	/**
	 * The same handler is passed on to each row's strip adapter and to the comment dialog, so
	 * their messages arrive where this adapter's do.
	 */
	private Handler mainPostHandler;

	public SearchPostAdapter(Context context, List<PostOrFollow> list,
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
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when rows are added or replaced.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// All binding runs inside this try. Any exception is printed, and the view is returned
		// with whatever was bound before the failure.
		try {
			PostOrFollowHandler postOrFollowHandler;
			if (convertView == null) {
				postOrFollowHandler = new PostOrFollowHandler();
				// Inflating with a null parent means the layout's root layout_* attributes are not
				// applied from any parent.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_search_post, null);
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
				postOrFollowHandler.mHorizontalScrollView = (SearchMyHorizontalScrollView) convertView
						.findViewById(R.id.id_horizontalScrollView);
				convertView.setTag(postOrFollowHandler);
			} else {
				postOrFollowHandler = (PostOrFollowHandler) convertView.getTag();
			}
			// Positions go into the view tags rather than being captured by the listeners. A click
			// on a recycled view then reads the position of the row it now shows.
			postOrFollowHandler.headImg.setTag(Integer.valueOf(position));
			postOrFollowHandler.btnComment.setTag(Integer.valueOf(position));
			postOrFollowHandler.ivForward.setTag(Integer.valueOf(position));
			postOrFollowHandler.btnAddPost.setTag(Integer.valueOf(position));
			postOrFollowHandler.mHorizontalScrollView.setTag(Integer.valueOf(position));
			if(isMove){
				// Without this reset, a recycled strip would keep the scroll offset of the row it
				// showed before.
				postOrFollowHandler.mHorizontalScrollView.fullScroll(View.FOCUS_LEFT);
			}
			List<Files> filesList = list.get(position).getFilesList();
			if (filesList == null) {
				// A null file list becomes an empty one, so the strip is given zero items instead
				// of failing.
				filesList = new ArrayList<Files>();
			}
			// A new strip adapter is built on every bind. It carries the post type, files, row,
			// owner id and handler, so the strip's own messages can name their row.
			postOrFollowHandler.mAdapter = new SearchHorizontalListViewAdapter(
					list.get(position).getType(), filesList, context, position,
					list.get(position).getMemberId(),mainPostHandler);
			postOrFollowHandler.mHorizontalScrollView.initDatas(
					postOrFollowHandler.mAdapter, filesList.size());
			if (list.get(position) != null) {
				// An empty head image cancels the last load and shows the placeholder drawable
				// instead of loading a URL, so a recycled row shows no other member's avatar.
				if (!StringUtil.isEmpty(list.get(position).getHeadImg())) {
					// The URL is the server base, then file/showFile?url=, then the stored path.
					// Glide skips the memory cache, keeps the transformed result on disk, and
					// shows the same drawable while loading and on error.
					String picUrl = HttpUtil.url + "file/showFile?url="
							+ list.get(position).getHeadImg();
				Glide
								.with(context)
								.load(picUrl)
								.asBitmap()
								.placeholder(R.drawable.empty_photo)
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.error(R.drawable.empty_photo)
								.into(postOrFollowHandler.headImg);
					
				} else {
					Glide.clear(postOrFollowHandler.headImg);
					postOrFollowHandler.headImg.setImageResource(R.drawable.empty_photo);
				}
				if (!StringUtil.isEmpty(list.get(position).getUsername())) {
					postOrFollowHandler.userName.setText(list.get(position)
							.getUsername());
				} else {
					// An empty name or title is replaced by a single space, which overwrites any
					// text left from a recycled row.
					postOrFollowHandler.userName.setText(" ");
				}
				if (!StringUtil.isEmpty(list.get(position).getTitle())) {
					postOrFollowHandler.title.setText(list.get(position)
							.getTitle());
				} else {
					postOrFollowHandler.title.setText(" ");
				}
				// The count is shown capped. For example, "5" shows 5, "150" shows 99+, and "0", a
				// negative value or an empty string shows nothing. Type "2" and other types get
				// the same text here.
				String commentNumber = list.get(position).getCommentNumber();
				if (!StringUtil.isEmpty(commentNumber)) {
					// A count that is not numeric throws NumberFormatException here. The outer
					// catch swallows it, and the rest of this row's binding is skipped.
					if (Integer.parseInt(commentNumber) > 0) {
						if (Integer.parseInt(commentNumber) <= 99) {
							if(!StringUtil.isEmpty(list.get(position).getType())
									&& "2".equals(list.get(position).getType()))
							{
								postOrFollowHandler.tvComment.setText(commentNumber);
							}else{
								postOrFollowHandler.tvComment.setText(commentNumber);
							}
						} else {
							if(!StringUtil.isEmpty(list.get(position).getType())
									&& "2".equals(list.get(position).getType()))
							{
								postOrFollowHandler.tvComment.setText("99+");
							}else{
								postOrFollowHandler.tvComment.setText("99+");
							}
						}
					} else {
						if(!StringUtil.isEmpty(list.get(position).getType())
								&& "2".equals(list.get(position).getType()))
						{
							postOrFollowHandler.tvComment.setText("");
						}else{
							postOrFollowHandler.tvComment.setText("");
						}
					}
				} else {
					if(!StringUtil.isEmpty(list.get(position).getType())
							&& "2".equals(list.get(position).getType()))
					{
						postOrFollowHandler.tvComment.setText("");
					}else{
						postOrFollowHandler.tvComment.setText("");
					}
				}
			}
			// Type "2" rows hide the avatar, bold the name and use the note icon. Every other
			// case, including an empty type, restores these, because a recycled view may come from
			// a type "2" row.
			if(!StringUtil.isEmpty(list.get(position).getType()))
			{
				if("2".equals(list.get(position).getType()))
				{
					postOrFollowHandler.headImg.setVisibility(View.GONE);
					// This overwrites the username set above, so it must stay after that step.
					postOrFollowHandler.userName.setText("\u533f\u540d\u9017\u5657");
					postOrFollowHandler.userName.getPaint().setFakeBoldText(true);
					// setBackground needs a newer API level, which is why getView carries
					// @SuppressLint("NewApi").
					postOrFollowHandler.ivComment.setBackground(context
							.getResources().getDrawable(R.drawable.note));
				}else{
					postOrFollowHandler.headImg.setVisibility(View.VISIBLE);
					postOrFollowHandler.ivComment.setBackground(context
							.getResources().getDrawable(R.drawable.comment));
					postOrFollowHandler.userName.getPaint().setFakeBoldText(false);
				}
			}else{
				postOrFollowHandler.headImg.setVisibility(View.VISIBLE);
				postOrFollowHandler.ivComment.setBackground(context
						.getResources().getDrawable(R.drawable.comment));
				postOrFollowHandler.userName.getPaint().setFakeBoldText(false);
			}
			// setOnClickListener replaces the previous listener, so rebinding a recycled view
			// leaves only one listener per view.
			postOrFollowHandler.headImg
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							// If a uid is stored and differs from the post's member id, a Member
							// is built from the post's non-empty fields and the friend dialog
							// opens. If no uid is stored or the post is the user's own,
							// MainActivity starts with tadid 4 instead.
							String uid = PreferenceUtil.getString(
									SearchPostAdapter.this.context, "uid");
							if (!StringUtil.isEmpty(uid)
									&& !uid.equals(list.get(position).getMemberId())) {

								Member member = new Member();
								if (!StringUtil.isEmpty(list.get(position)
										.getUsername())) {
									member.setUsername(list.get(position)
											.getUsername());
								}
								if (!StringUtil.isEmpty(list.get(position)
										.getMemberId())) {
									member.setId(list.get(position)
											.getMemberId());
								}
								if (!StringUtil.isEmpty(list.get(position)
										.getHeadImg())) {
									member.setHeadImg(list.get(position)
											.getHeadImg());
								}
								if (!StringUtil.isEmpty(list.get(position)
										.getNumber())) {
									member.setNumber(list.get(position)
											.getNumber());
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

								// The comment dialog is keyed on the post's first file, tagged
								// with the post's type, owner and row, so the row's count follows.
								// A post with no files opens nothing.
								Files files = list.get(position)
										.getFilesList().get(0);
								// This writes into the Files object held in the post's own list,
								// so the type, owner and row stay on that data after the dialog
								// closes.
								files.setPostType(list.get(position).getType());
								files.setMemberIds(list.get(position).getMemberId());
								files.setMianPosition(position);
								CommentListDialog commentListDialog = new CommentListDialog(
										context, R.style.dialog_untran, files,
										mainPostHandler);
								commentListDialog.show();
								// After show(), the window is stretched to the display width and
								// pinned to the bottom with no vertical offset.
								Window window = commentListDialog.getWindow();
								WindowManager.LayoutParams wlp = window
										.getAttributes();
								Display d = window.getWindowManager()
										.getDefaultDisplay();
								wlp.width = d.getWidth();
								wlp.gravity = Gravity.BOTTOM;
								if(wlp.gravity == Gravity.BOTTOM){
									  wlp.y = 0; 
									}
								window.setAttributes(wlp);
							}
						}
					});
			postOrFollowHandler.btnAddPost
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							// Posts without an id do nothing. Type "2" opens AddAnonymousActivity
							// and any other type opens AddPostActivity. Both get sourceType 2, the
							// post id and its title, then the host is finished.
							if (list.get(position) != null
									&& !StringUtil.isEmpty(list.get(position)
											.getId())) {
								if(!StringUtil.isEmpty(list.get(position).getType())
										&& "2".equals(list.get(position).getType()))
								{
									Intent intent = new Intent();
									intent.setClass(context, AddAnonymousActivity.class);
									intent.putExtra("sourceType", 2);
									intent.putExtra("postId", list.get(position).getId());
									intent.putExtra("title", list.get(position).getTitle());
									context.startActivity(intent);
									((Activity) context).finish();
								}else{
									
									Intent intent = new Intent();
									intent.setClass(context,
											AddPostActivity.class);
									intent.putExtra("sourceType", 2);
									intent.putExtra("postId", list.get(
											position).getId());
									intent.putExtra("title", list.get(
											position).getTitle());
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
							// Only the row position travels in the message, and the handler looks
							// up the post. The listener sits on ivForward, not on btnForward.
							Message message = new Message();
							message.what = OPEN_FORWARD_WINDOW;
							message.obj = position;
							mainPostHandler.sendMessage(message);
						}
					});
			
			postOrFollowHandler.mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					 // On finger lift the scroll view's scroller task is started. Returning false
					 // lets the scroll view still handle every touch itself.
					 if (event.getAction() == MotionEvent.ACTION_UP) {  
						 SearchMyHorizontalScrollView scrollView =(SearchMyHorizontalScrollView)v;
						 scrollView.startScrollerTask();
					 }  
					return false;
				}
			});
			// The stop listener is registered with this row's position, and only the right-edge
			// callback acts on it.
			postOrFollowHandler.mHorizontalScrollView.setOnScrollStopListner(
					position,new HorizontalScrollViewListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Holds one row's view references and its strip adapter, and is stored as the row view's tag.
	 */
	class PostOrFollowHandler {
		private LinearLayout llSend;
		private CircleImageView headImg;
		private TextView userName;// 用户名或者备注名
		private TextView title;// 帖子标题
		private ImageView ivComment;// 评论
		private LinearLayout btnComment;
		private TextView tvComment;// 评论数目
		private LinearLayout btnForward;// 转发
		private ImageView ivForward;
		private LinearLayout btnAddPost;// 添加帖子按钮
		private SearchHorizontalListViewAdapter mAdapter;// 水平列表适配器
		private SearchMyHorizontalScrollView mHorizontalScrollView;

	}

	public void refresh(List<PostOrFollow> list) {

		// A null list is created before appending. The argument must be non-null, because addAll
		// rejects null.
		if (this.list == null) {
			this.list = new ArrayList<PostOrFollow>();
		}
		this.list.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * 刷新时不再滚动到最左侧
	 */
	public void refreshAll(){
		// This is a one-way switch. Every later bind keeps each strip's current scroll.
		isMove = false;
		notifyDataSetChanged();
	}
	
	public void reload(List<PostOrFollow> list) {

		this.list = list;
		notifyDataSetChanged();
	}

	private class HorizontalScrollViewListener implements
			SearchMyHorizontalScrollView.SearOnScrollStopListner {

		@Override
		public void onScrollToRightEdge(int position) {
			// Reaching the strip's right edge sends HORIZONTAL_LOADING with the row position in
			// obj.
			Message message = new Message();
			message.what = HORIZONTAL_LOADING;
			message.obj = position;
			mainPostHandler.sendMessage(message);
		}

		/**
		 * The left-edge, middle and stop events are ignored.
		 */
		@Override
		public void onScrollToLeftEdge(int position) {
		}

		@Override
		public void onScrollToMiddle(int position) {
		}

		@Override
		public void onScrollStoped(int position) {
		}
	}
	
	/**
	 * 弹出 用户信息弹框
	 */
	private void openFriendUserInfoDialog(Member member) {

		// The dialog opens the same way as the comment dialog: full display width, at the bottom,
		// with no vertical offset.
		FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(
				context, R.style.dialog_untran, member, null);
		friendUserInfoDialog.show();
		Window window = friendUserInfoDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if(wlp.gravity == Gravity.BOTTOM){
			  wlp.y = 0; 
			}
		window.setAttributes(wlp);

	}
}
