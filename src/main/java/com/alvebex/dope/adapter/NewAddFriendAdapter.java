/*
 * Binds a list of Friend requests to swipeable rows that show the friend's username, an optional
 * remark, a red accept label and a network head image. Taps on the accept label, the head image
 * and the delete action are not handled here: each one posts a Message to the supplied Handler,
 * with a distinct what code and the row position as obj. A shared swipe listener closes an open
 * row when another row is touched. The section methods map rows to the first character of their
 * sort letters.
 */
package com.alvebex.dope.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.alvebex.dope.R;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.entity.Friend;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleNetworkImage;
import com.alvebex.dope.view.SwipeView;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的朋友适配器
 */
@SuppressLint("UseSparseArrays")
public class NewAddFriendAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;

	private List<Friend> list = null;

	/**
	 * Row whose swipe actions are currently revealed, or null; set by onOpen and cleared by
	 * onClose only when the closing row is this same row.
	 */
	private SwipeView openedSwipeView;

	/**
	 * Message codes the caller's Handler receives: 3 from the status label, 4 from the head image
	 * and 5 from the delete action.
	 */
	private final static int ONCLICK_ADD = 3;
	private final static int ONCLICK_IMG = 4;

	private final static int ONCLICK_DELETE = 5;
	private Handler handler;

	/**
	 * Scratch holder reassigned on every getView call, so it only describes the row currently
	 * being bound.
	 */
	private ViewHolder viewHolder = null;

	private SwipeView.OnSwipeChangeListener mOnSwipe = new SwipeView.OnSwipeChangeListener() {
		@Override
		public void onOpen(SwipeView swipeView) {
			openedSwipeView = swipeView;
		}

		@Override
		public void onDown(SwipeView swipeView) {
			// Touching a different row collapses the one already open; for example, opening row 2
			// and then pressing row 5 closes row 2.
			if (openedSwipeView != null && openedSwipeView != swipeView) {
				openedSwipeView.close();
			}
		}

		@Override
		public void onClose(SwipeView swipeView) {
			if (openedSwipeView != null && openedSwipeView == swipeView) {
				openedSwipeView = null;
			}
		}
	};

	public NewAddFriendAdapter(Context mContext, List<Friend> list, Handler handler) {
		this.mContext = mContext;
		this.list = list;
		this.handler = handler;

	}

	public void updateListView(List<Friend> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		try {

			// Inflation and binding sit inside one try block: any exception is printed, and the
			// method still returns the view as it stood at that point.
			final Friend request = list.get(position);

			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_new_add_friend, null);
				viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
				viewHolder.tvRemark = (TextView) view.findViewById(R.id.remarks);
				viewHolder.tvStatus = (TextView) view.findViewById(R.id.tv_status);
				viewHolder.headImg = (CircleNetworkImage) view
						.findViewById(R.id.head_img);
				viewHolder.delete = (TextView) view.findViewById(R.id.delete);
				viewHolder.delete.setGravity(Gravity.CENTER);
				// The inflated root itself is cast to SwipeView, so item_new_add_friend must have
				// a SwipeView as its root element.
				viewHolder.swipeView = (SwipeView) view;
				viewHolder.swipeView.setOnSwipeChangeListener(mOnSwipe);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

				viewHolder.tvStatus.setText("接受");
				viewHolder.tvStatus.setTextColor(Color.RED);
				// Listeners are recreated on each bind, so a recycled row reports its new position
				// and not the one it was first inflated for.
				viewHolder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Message mess = Message.obtain();
						mess.what = ONCLICK_DELETE;
						mess.obj = position;
						handler.sendMessage(mess);
					}
				});

				viewHolder.headImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Message mess = Message.obtain();
						mess.what = ONCLICK_IMG;
						mess.obj = position;
						handler.sendMessage(mess);

					}
				});

				viewHolder.tvStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Message mess = Message.obtain();
						mess.what = ONCLICK_ADD;
						mess.obj = position;
						handler.sendMessage(mess);

					}
				});

			viewHolder.tvTitle.setText(request.getFriend().getUsername());

			if (!StringUtil.isEmpty(request.getRemark())) {
				viewHolder.tvRemark.setText(request.getRemark());
				viewHolder.tvRemark.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvRemark.setVisibility(View.GONE);
			}

			String picUrl = HttpUtil.url + "file/showFile?url="
					+ request.getFriend().getHeadImg();

			viewHolder.headImg.setDefaultImageResId(R.drawable.head_img);

			if (!StringUtil.isEmpty(request.getFriend().getHeadImg())) {

				// A fresh ImageLoader is built on each bind with a cache that stores nothing and
				// returns null, so every image request goes to the app's shared Volley queue.
				ImageLoader imgloader = new ImageLoader(MyApp.getInstance()
						.getRequestQueue(), new ImageCache() {

					@Override
					public void putBitmap(String url, Bitmap bitmap) {

					}

					@Override
					public Bitmap getBitmap(String url) {
						return null;
					}

				});

				viewHolder.headImg.setErrorImageResId(R.drawable.head_img);

				viewHolder.headImg.setImageUrl(picUrl, imgloader);
			} else {
				viewHolder.headImg.setImageUrl(null, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;

	}

	static final class ViewHolder {
		TextView tvTitle;
		TextView tvRemark;
		TextView tvStatus;
		CircleNetworkImage headImg;
		public TextView delete;
		public SwipeView swipeView;
	}

	public int getSectionForPosition(int position) {
		// Returns the char code of the first sort character, which is the form
		// getPositionForSection compares against.
		return list.get(position).getSortLetters().charAt(0);
	}

	@SuppressLint("DefaultLocale")
	public int getPositionForSection(int section) {
		// Scans linearly for the first row whose upper-cased first sort character equals section,
		// and returns -1 when none matches; for example, section 'B' (66) with sort letters A, B,
		// B returns 1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	public Object[] getSections() {
		return null;
	}

	public List<Friend> getList() {
		return list;
	}

	/**
	 * Appends one friend, creating the list if none was given, and then refreshes the rows.
	 */
	public void reloadOne(Friend friend) {
		if (list == null) {
			list = new ArrayList<Friend>();
		}
		list.add(friend);
		this.notifyDataSetChanged();
	}

	public void reload(List<Friend> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

}
