/*
 * Binds one horizontal strip of posts for a parent list row identified by mainPosition, and turns
 * every tap inside a row into a Message for the activity's Handler. Each recycled row keeps one
 * MainPost as the tag of its image, avatar, like button and like count. The click listeners read
 * the item index from that tag rather than from the position captured when the listener was set.
 * getView loads the avatar and media through Glide, draws the like state, count and relative time,
 * and shows a load-more button on the last item only.
 */
package com.alvebex.dope.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.activity.AtyHomeActivity;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.MainPost;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.DateUtils;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleNetworkImage;
import com.qq.e.v2.util.StringUtil;

import java.util.Date;
import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {

	/**
	 * Message.what codes the Handler uses to tell tap kinds apart; a message carries a Files item
	 * stamped with both positions, a Member, or the mainPosition.
	 */
	private static final int LIKE_ONCLICK = 12;
	private static final int ONCLICK_IMG = 4;
	private static final int CLICK_LIKE_NUMBER = 23;
	private static final int TRANSVERSE_LOADING = 9;
	private static final int POST_TAIL_ONCLICK = 19;
	private List<Files> list;
	private Handler postHandler;
	private AtyHomeActivity atyHomeActivity;
	/**
	 * Index of the enclosing outer row; it is copied into every MainPost and message so the
	 * handler knows which strip a tap came from.
	 */
	private Integer mainPosition = 0;

	public HorizontalListViewAdapter(final List<Files> list,
			final Handler postHandler, final AtyHomeActivity atyHomeActivity,
			final int mainPosition) {
		this.list = list;
		this.postHandler = postHandler;
		this.atyHomeActivity = atyHomeActivity;
		this.mainPosition = mainPosition;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(final int position) {

		// Returns the position itself, not the Files item, so getItem callers receive an Integer.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		final Files files = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// One MainPost is created per inflated row and shared by four views' tags, so updating
			// it once on recycle updates all of them.
			MainPost mainPost = new MainPost();
			mainPost.setMainPosition(mainPosition);
			mainPost.setPosition(position);
			convertView = LayoutInflater.from(atyHomeActivity).inflate(
					R.layout.item_horizontal_list_post, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.mImage);
			holder.mImage.setTag(mainPost);
			holder.headImg = (CircleNetworkImage) convertView
					.findViewById(R.id.head_img);
			holder.headImg.setTag(mainPost);
			holder.btnLike = (TextView) convertView.findViewById(R.id.btn_like);
			holder.btnLike.setTag(mainPost);
			holder.likeNumber = (TextView) convertView
					.findViewById(R.id.like_number);
			holder.likeNumber.setTag(mainPost);
			holder.addTime = (TextView) convertView.findViewById(R.id.add_time);
			holder.videOrPic = (FrameLayout) convertView
					.findViewById(R.id.videOrPic);
			holder.video = (ImageView) convertView.findViewById(R.id.video);
			holder.btnLoading = (TextView) convertView
					.findViewById(R.id.btn_loading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row shares one MainPost among its views; point it at the current item
			MainPost mainPost = (MainPost) holder.mImage.getTag();
			mainPost.setMainPosition(mainPosition);
			mainPost.setPosition(position);
		}
		// A null item skips all binding, and the row is returned as it was inflated or recycled.
		if (files != null) {
			if (!StringUtil.isEmpty(files.getHeadImg())) {
				String picUrl = HttpUtil.url + "file/showFile?url="
						+ files.getHeadImg();
				Glide.with(atyHomeActivity).load(picUrl).asBitmap()
						.placeholder(R.drawable.empty_photo).skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.error(R.drawable.empty_photo).into(holder.headImg);
			}
			String picUrl = HttpUtil.url + "file/showFile?url=";
			// getType must be non-null here; type "1" is a picture, and any other type is treated
			// as a video showing its screenshot.
			if (files.getType().equals("1")) {
				String suffixStr = FileUtils.getFileExtension(files
						.getResource());
				if (!StringUtil.isEmpty(suffixStr) && suffixStr.equals(".gif")) {
					picUrl += files.getResource();
					Glide.with(atyHomeActivity).load(picUrl).asGif()
							.placeholder(R.drawable.empty_photo)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.error(R.drawable.empty_photo).into(holder.mImage);
				} else {
					holder.video.setVisibility(View.GONE);
					picUrl += files.getResource();
					Glide.with(atyHomeActivity).load(picUrl).asBitmap()
							.placeholder(R.drawable.empty_photo)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.error(R.drawable.empty_photo).into(holder.mImage);
				}
			} else {
				// Non-picture items make the media frame and video marker visible and load the
				// screenshot path instead of the resource.
				holder.videOrPic.setVisibility(View.VISIBLE);
				holder.video.setVisibility(View.VISIBLE);
				picUrl += files.getScreenshot();
				Glide.with(atyHomeActivity).load(picUrl).asBitmap()
						.placeholder(R.drawable.empty_photo).skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.error(R.drawable.empty_photo).into(holder.mImage);
			}
			if (!StringUtil.isEmpty(files.getLike())
					&& files.getLike().equals("1")) {
				holder.btnLike.setBackground(atyHomeActivity.getResources()
						.getDrawable(R.drawable.like_yes));
			} else {
				holder.btnLike.setBackground(atyHomeActivity.getResources()
						.getDrawable(R.drawable.like_no));
			}
			// parseInt runs only on non-empty counts; for example "5" shows the count with a
			// suffix, "0" or an empty count hides it, and a non-numeric count throws.
			if (!StringUtil.isEmpty(files.getLikeNumber())
					&& Integer.parseInt(files.getLikeNumber()) > 0) {
				holder.likeNumber.setVisibility(View.VISIBLE);
				holder.likeNumber.setText(files.getLikeNumber() + "赞");
			} else {
				holder.likeNumber.setVisibility(View.GONE);
			}
			// The time label shows only when the date string parses and DateUtils yields non-empty
			// text; every other case hides it, so a recycled row shows no stale time.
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

			holder.likeNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MainPost mainPost = (MainPost) v.getTag();
					// Sends only while the tagged index is still inside the list.
					if (mainPost.getPosition() < list.size()) {
						Files files = list.get(mainPost.getPosition());
						files.setMianPosition(mainPost.getMainPosition());
						files.setPosition(mainPost.getPosition());
						Message message = new Message();
						message.what = CLICK_LIKE_NUMBER;
						message.obj = files;
						postHandler.sendMessage(message);
					}

				}
			});

			holder.btnLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainPost mainPost = (MainPost) v.getTag();
					// Toggles the like locally before the handler hears about it; example: like
					// "1" with count "3" becomes "0" with "2". A null like counts as not liked and
					// an empty count as none; a non-numeric count throws.
					if (StringUtil.isEmpty(list.get(mainPost.getPosition()).getLikeNumber())) {
						list.get(mainPost.getPosition()).setLikeNumber("0");
					}
					if ("1".equals(list.get(mainPost.getPosition()).getLike())) {
						v.setBackground(atyHomeActivity.getResources()
								.getDrawable(R.drawable.like_no));
						list.get(mainPost.getPosition())
								.setLikeNumber(
										Integer.parseInt(list
												.get(mainPost.getPosition())
												.getLikeNumber())
												- 1 + "");
						list.get(mainPost.getPosition()).setLike("0");
					} else {
						v.setBackground(atyHomeActivity.getResources()
								.getDrawable(R.drawable.like_yes));
						list.get(mainPost.getPosition()).setLike("1");
						list.get(mainPost.getPosition())
								.setLikeNumber(
										Integer.parseInt(list
												.get(mainPost.getPosition())
												.getLikeNumber())
												+ 1 + "");
					}
					// The handler receives the same object the adapter holds, with the toggle
					// already applied and both positions stamped on it.
					Files filesObj = list.get(mainPost.getPosition());
					filesObj.setMianPosition(mainPost.getMainPosition());
					filesObj.setPosition(mainPost.getPosition());
					Message message = new Message();
					message.what = LIKE_ONCLICK;
					message.obj = filesObj;
					postHandler.sendMessage(message);
				}
			});
			holder.headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping another member's avatar sends a Member built from the item's
					// non-empty fields; an avatar with no member id, or one matching the stored
					// "uid", opens MainActivity with extra "tadid" 4 and finishes this activity.
					String uid = PreferenceUtil
							.getString(atyHomeActivity, "uid");
					MainPost mainPost = (MainPost) v.getTag();
					if (!StringUtil.isEmpty(list.get(mainPost.getPosition())
							.getMemberId())
							&& !list.get(mainPost.getPosition()).getMemberId()
									.equals(uid)) {
						Member member = new Member();
						if (!StringUtil.isEmpty(list.get(
								mainPost.getPosition()).getUsername())) {
							member.setUsername(list
									.get(mainPost.getPosition()).getUsername());
						}
						if (!StringUtil.isEmpty(list.get(
								mainPost.getPosition()).getMemberId())) {
							member.setId(list.get(mainPost.getPosition())
									.getMemberId());
						}
						if (!StringUtil.isEmpty(list.get(
								mainPost.getPosition()).getHeadImg())) {
							member.setHeadImg(list.get(mainPost.getPosition())
									.getHeadImg());
						}
						if (!StringUtil.isEmpty(list.get(
								mainPost.getPosition()).getNumber())) {
							member.setNumber(list.get(mainPost.getPosition())
									.getNumber());
						}
						Message message = new Message();
						message.what = ONCLICK_IMG;
						message.obj = member;
						postHandler.sendMessage(message);
					} else {
						Intent intent = new Intent();
						intent.setClass(atyHomeActivity, MainActivity.class);
						intent.putExtra("tadid", 4);
						atyHomeActivity.startActivity(intent);
						atyHomeActivity.finish();
					}
				}
			});

			// Only the last item in the strip shows the load-more button; the GONE branch clears
			// it on rows recycled from a former last item.
			if (list.size() - 1 == position) {
				holder.btnLoading.setVisibility(View.VISIBLE);
			} else {
				holder.btnLoading.setVisibility(View.GONE);
			}
			holder.btnLoading.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Carries only mainPosition, so the handler learns which strip wants more
					// items but not which item was tapped.
					Message msg = new Message();
					msg.what = TRANSVERSE_LOADING;
					msg.obj = mainPosition;
					postHandler.sendMessage(msg);
				}
			});

			holder.mImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwards the tagged item, stamped with both positions, as a
					// POST_TAIL_ONCLICK message.
					MainPost mainPost = (MainPost) v.getTag();
					Files files = list.get(mainPost.getPosition());
					files.setMianPosition(mainPost.getMainPosition());
					files.setPosition(mainPost.getPosition());
					Message msg = new Message();
					msg.what = POST_TAIL_ONCLICK;
					msg.obj = files;
					postHandler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}

	/**
	 * Per-row view references kept in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private CircleNetworkImage headImg;
		private TextView btnLike;
		private TextView likeNumber;
		private ImageView mImage;
		private TextView addTime;
		private TextView btnLoading;
		private long preClickTime;
		private int clickCount;
		private long preClickTimeGif;
		private int clickCountGif;
		public ImageView video;
		public FrameLayout videOrPic;
	}

	/**
	 * Redraws from the same list, picking up changes made to its items, such as the like toggles.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

}
