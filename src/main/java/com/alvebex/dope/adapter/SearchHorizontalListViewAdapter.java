/*
 * Supplies the inner, horizontally scrolled items of one outer post row: each Files entry becomes
 * a picture, gif or video-screenshot tile with like state, like count, relative time and,
 * optionally, the poster's head image. Every tile's clickable views are tagged with a MainPost
 * holding the inner position and the outer mainPosition, and the click listeners read that tag
 * back to find the entry in mDatas. Clicks open a profile dialog, a like-list dialog or a
 * post-detail dialog pinned full width to the bottom of the screen. Like taps are forwarded to
 * mainPostHandler as LIKE_CLICK messages.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.dialog.LikeListDialog;
import com.alvebex.dope.dialog.MainPostDetailDialog;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.MainPost;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.DateUtils;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleImageView;
import com.qq.e.v2.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 外部列表中内部的列表适配器
 */
public class SearchHorizontalListViewAdapter {

	private List<Files> mDatas;
	private String postType;
	private Context context;
	/**
	 * Index of the outer row this inner list belongs to; it is copied into every MainPost tag and
	 * later onto Files before the detail dialog opens.
	 */
	private int mainPosition;
	/**
	 * Copied onto the tapped Files as memberIds before the detail dialog opens.
	 */
	private String memberId;
	/**
	 * Receives LIKE_CLICK messages and is also handed to the detail dialog.
	 */
	private Handler mainPostHandler;

	/**
	 * what code of the message sent to mainPostHandler when the like button is tapped.
	 */
	private final static int LIKE_CLICK = 5;

	public SearchHorizontalListViewAdapter(String postType,
			List<Files> mDatas, Context context, int mainPosition,String memberId,Handler mainPostHandler) {
		this.postType = postType;
		this.mDatas = mDatas;
		this.context = context;
		this.mainPosition = mainPosition;
		this.memberId=memberId;
		this.mainPostHandler=mainPostHandler;
		
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		Files files = mDatas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_horizontal_list_post, null);
			holder.videOrPic = (FrameLayout) convertView
					.findViewById(R.id.videOrPic);
			holder.mImage = (ImageView) convertView.findViewById(R.id.mImage);
			holder.headImg = (CircleImageView) convertView
					.findViewById(R.id.head_img);
			holder.btnLike = (TextView) convertView.findViewById(R.id.btn_like);
			holder.likeNumber = (TextView) convertView
					.findViewById(R.id.like_number);
			holder.addTime = (TextView) convertView.findViewById(R.id.add_time);
			holder.video = (ImageView) convertView.findViewById(R.id.video);
			holder.btnLoading = (TextView) convertView
					.findViewById(R.id.btn_loading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A new MainPost is tagged onto the views on every bind, so the listeners attached below
		// always see this bind's positions even when convertView was recycled.
		MainPost mainPost = new MainPost();
		mainPost.setPosition(position);
		mainPost.setMainPosition(mainPosition);

		holder.videOrPic.setTag(mainPost);
		holder.headImg.setTag(mainPost);
		holder.btnLike.setTag(mainPost);
		holder.likeNumber.setTag(mainPost);

		// The loading label appears only on the last tile and only when there are at least two
		// tiles; for example, three files show it at position 2, and a single file never shows it.
		if (position == mDatas.size() - 1 && mDatas.size() > 1) {
			holder.btnLoading.setVisibility(View.VISIBLE);
		} else {
			holder.btnLoading.setVisibility(View.GONE);
		}

		if (files != null) {

			if (!StringUtil.isEmpty(files.getHeadImg())&&!mDatas.get(position).getHeadImg().equals(holder.headImg.getTag())) {
				String picUrl = HttpUtil.url + "file/showFile?url="+ files.getHeadImg();
				// Glide skips the memory cache and keeps only the transformed result on disk,
				// showing empty_photo while loading and on error; the same settings are used for
				// every tile image below.
				Glide.with(context)
						.load(picUrl)
						.asBitmap()
						.placeholder(R.drawable.empty_photo)
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.error(R.drawable.empty_photo)
						.into(holder.headImg);
				// The head image's MainPost tag is refreshed with the image path and still carries
				// the positions the head click listener needs.
				mainPost.setHeadImg(mDatas.get(position).getHeadImg());
				holder.headImg.setTag(mainPost);
			}

			if (!mDatas.get(position).getResource().equals(holder.mImage.getTag())) {
				String picUrl = HttpUtil.url + "file/showFile?url=";
				mainPost.setFilesUrl(mDatas.get(position).getResource());
				holder.mImage.setTag(mainPost);
				// Type "1" is a picture whose resource is loaded directly, as a gif when the
				// extension is .gif; any other type is treated as video, which loads its
				// screenshot and shows the video marker.
				if (files.getType().equals("1")) {// 图片或gif
					String suffixStr = FileUtils.getFileExtension(files
							.getResource());
					holder.video.setVisibility(View.GONE);
					if (!StringUtil.isEmpty(suffixStr)&&suffixStr.equals(".gif")) {
						picUrl = picUrl + files.getResource();
						Glide.with(context).load(picUrl)
								.asGif()
								.placeholder(R.drawable.empty_photo)
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.error(R.drawable.empty_photo)
								.into(holder.mImage);
					} else {
						picUrl = picUrl + files.getResource();
						Glide.with(context).load(picUrl)
								.asBitmap()
								.placeholder(R.drawable.empty_photo)
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.error(R.drawable.empty_photo)
								.into(holder.mImage);
					}
				} else {
					holder.video.setVisibility(View.VISIBLE);
					picUrl = picUrl + files.getScreenshot();
					Glide.with(context).load(picUrl)
							.asBitmap()
							.placeholder(R.drawable.empty_photo)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.error(R.drawable.empty_photo)
							.into(holder.mImage);
				}

			}

			// Only a like value of exactly "1" shows the liked drawable; null, empty or any other
			// value shows the unliked one.
			if (!StringUtil.isEmpty(files.getLike())
					&& files.getLike().equals("1")) {
				holder.btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_yes));
			} else {
				holder.btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_no));
			}

			// The count label is hidden for an empty or non-positive count; for example, "3" shows
			// as 3 followed by a fixed suffix, while "0" hides the label.
			if (!StringUtil.isEmpty(files.getLikeNumber())
					&& Integer.parseInt(files.getLikeNumber()) > 0) {
				holder.likeNumber.setVisibility(View.VISIBLE);
				holder.likeNumber
						.setText(files.getLikeNumber() + "\u8d5e");
			} else {
				holder.likeNumber.setVisibility(View.GONE);
			}

			// The time label shows only when the date string is present, parses to a Date and
			// formats to non-empty text; if any of these steps fails, the label is hidden.
			if (!StringUtil.isEmpty(files.getCreateDate())) {
				Date date = DateUtils.stringToDate(files.getCreateDate());
				if (date != null) {
					String timeStr = DateUtils.getTimeFormatText(date);
					if (!StringUtil.isEmpty(timeStr)) {
						holder.addTime.setVisibility(View.VISIBLE);
						holder.addTime.setText(timeStr);
					} else {
						holder.addTime.setVisibility(View.GONE);
					}
				} else {
					holder.addTime.setVisibility(View.GONE);
				}

			} else {
				holder.addTime.setVisibility(View.GONE);
			}

			// Post type "2" hides the head image and attaches no head click listener.
			if (!StringUtil.isEmpty(postType) && postType.equals("2")) {
				holder.headImg.setVisibility(View.GONE);
			} else {
				holder.headImg.setVisibility(View.VISIBLE);
				holder.headImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						MainPost mainPost = (MainPost) v.getTag();
						String uid = PreferenceUtil.getString(context, "uid");
						// A non-empty uid that differs from the tile's member opens that member's
						// profile, copying only its non-empty fields. A missing uid, or the user's
						// own tile, instead starts MainActivity with tadid 4 and finishes the
						// current screen, which requires context to be an Activity.
						if (!StringUtil.isEmpty(uid)
								&& !uid.equals(mDatas.get(mainPost
										.getPosition()).getMemberId())) {

							Member member = new Member();

							if (!StringUtil.isEmpty(mDatas.get(
									mainPost.getPosition()).getUsername())) {
								member.setUsername(mDatas.get(
										mainPost.getPosition()).getUsername());
							}

							if (!StringUtil.isEmpty(mDatas.get(
									mainPost.getPosition()).getMemberId())) {
								member.setId(mDatas.get(mainPost.getPosition())
										.getMemberId());
							}

							if (!StringUtil.isEmpty(mDatas.get(
									mainPost.getPosition()).getHeadImg())) {
								member.setHeadImg(mDatas.get(
										mainPost.getPosition()).getHeadImg());
							}

							if (!StringUtil.isEmpty(mDatas.get(
									mainPost.getPosition()).getNumber())) {
								member.setNumber(mDatas.get(
										mainPost.getPosition()).getNumber());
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
			}

			holder.likeNumber.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MainPost mainPost = (MainPost) v.getTag();
					openLikeDialog(mainPost);
				}
			});

			holder.btnLoading.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// This click only plays the progress animation on the label; it loads nothing
					// by itself.
					Animation animation = AnimationUtils.loadAnimation(context,
							R.anim.dialog_progress_anim);
					v.startAnimation(animation);

				}
			});

			holder.videOrPic.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MainPost mainPost = (MainPost) v.getTag();

					// The detail dialog receives the list's own Files object, updated here with
					// the post type (defaulting to "1"), both positions and memberId, so these
					// values stay set on the entry afterwards.
					Files files = mDatas.get(mainPost.getPosition());
					if (!StringUtil.isEmpty(postType)) {
						files.setPostType(postType);
					} else {
						files.setPostType("1");
					}
					files.setMianPosition(mainPost.getMainPosition());
					files.setPosition(mainPost.getPosition());
					files.setMemberIds(memberId);
					
					MainPostDetailDialog postDetailDialog=new MainPostDetailDialog(context, R.style.dialog_untran, files,mainPostHandler);
					
					// The dialog is shown before its window attributes are changed; it is then
					// stretched to the display width and anchored to the bottom with no vertical
					// offset.
					postDetailDialog.show();
					
					Window window = postDetailDialog.getWindow();
					 WindowManager.LayoutParams wlp = window.getAttributes();
					  Display d = window.getWindowManager().getDefaultDisplay();
					  wlp.width = d.getWidth();
					  wlp.gravity = Gravity.BOTTOM;
					  if(wlp.gravity==Gravity.BOTTOM){
					   wlp.y = 0;
					  }
					  window.setAttributes(wlp);
				}
			});

			holder.btnLike.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					MainPost mainPost = (MainPost) v.getTag();

					String like = mDatas.get(mainPost.getPosition()).getLike();

					// The drawable flips at once based on the stored like flag, which this
					// listener leaves unchanged; the MainPost with both positions is then sent to
					// mainPostHandler as LIKE_CLICK.
					if ("1".equals(like)) {
						v.setBackground(context.getApplicationContext()
								.getResources()
								.getDrawable(R.drawable.like_no));
					} else {
						v.setBackground(context.getApplicationContext()
								.getResources()
								.getDrawable(R.drawable.like_yes));

					}

					Message message = new Message();
					message.what = LIKE_CLICK;
					message.obj = mainPost;
					mainPostHandler.sendMessage(message);

				}
			});

		}

		return convertView;
	}
	
	/**
	 * 查看点赞
	 * @param mainPost
	 */
	private void openLikeDialog(MainPost mainPost){
		// Looks up the tile's Files by the inner position stored in the tag and shows its likes in
		// a full-width dialog at the bottom of the screen.
		Files files= mDatas.get(mainPost.getPosition());
		LikeListDialog likeListDialog=new LikeListDialog(context, R.style.dialog_untran,files);
		likeListDialog.show();
		Window window = likeListDialog.getWindow();
		 WindowManager.LayoutParams wlp = window.getAttributes();
		  Display d = window.getWindowManager().getDefaultDisplay();
		  wlp.width = d.getWidth();
		  wlp.gravity = Gravity.BOTTOM;
		  if(wlp.gravity==Gravity.BOTTOM){
		   wlp.y = 0;
		  }
		  window.setAttributes(wlp);
	}
	
	/**
	 * Opens the profile dialog for the given member, passing null as its last argument, and sizes
	 * and places it like the other dialogs: full display width, bottom gravity, zero y offset.
	 */
	private void openFriendUserInfoDialog(Member member) {
		FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(
				context, R.style.dialog_untran, member,null);
		friendUserInfoDialog.show();

		Window window = friendUserInfoDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}

	/**
	 * Views of one inflated tile, stored as the convertView tag so that recycled tiles skip the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		private FrameLayout videOrPic;
		private ImageView mImage;
		private CircleImageView headImg;

		private TextView btnLike;
		private TextView addTime;
		private TextView likeNumber;
		private ImageView video;
		private TextView btnLoading;

		private long preClickTime;
		private int clickCount;

		private long preClickTimeGif;
		private int clickCountGif;
	}

}
