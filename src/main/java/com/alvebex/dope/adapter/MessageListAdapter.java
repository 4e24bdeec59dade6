/*
 * Binds MessageDetails items into notification rows that show the sender's avatar and a fixed text
 * picked from the message's source type and post type. getView reuses row views through a holder
 * kept in each view's tag, and refresh replaces the whole list.
 */
package com.alvebex.dope.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.entity.MessageDetails;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleNetworkImage;
import com.qq.e.v2.util.StringUtil;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	private Context context;
	private List<MessageDetails> list;
	/**
	 * Holds the holder of the row bound last; it is set at the start of each getView and used only
	 * within that call.
	 */
	private MessageHandler messageHandler;

	/**
	 * 容器构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param list
	 *            数据
	 */
	public MessageListAdapter(Context context, List<MessageDetails> list) {
		super();
		this.context = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			MessageDetails messageDetails = list.get(position);

			// First use inflates the row and caches its avatar and text views; recycled views
			// reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_message_list, null);

				messageHandler = new MessageHandler();
				messageHandler.headImg = (CircleNetworkImage) convertView.findViewById(R.id.head_img);
				messageHandler.tvMessageContent = (TextView) convertView
						.findViewById(R.id.tv_message_content);

				convertView.setTag(messageHandler);
			} else {
				messageHandler = (MessageHandler) convertView.getTag();
			}
			if (messageDetails != null) {
				// Post type "2" hides the sender avatar. When the avatar is shown but no image
				// path is set, it shows the empty photo, not the recycled view's picture.
				if (!StringUtil.isEmpty(messageDetails.getPostType())
						&& messageDetails.getPostType().equals("2")) {
					messageHandler.headImg.setVisibility(View.GONE);
				} else {
					messageHandler.headImg.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(messageDetails.getSendHeadImg())) {
						String picUrl = new StringBuilder()
								.append(HttpUtil.url)
								.append("file/showFile?url=")
								.append(messageDetails.getSendHeadImg())
								.toString();
						
						Glide.with(context).load(picUrl).asBitmap()
								.placeholder(R.drawable.empty_photo) // 占位图
								.skipMemoryCache(true)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.error(R.drawable.empty_photo).into(messageHandler.headImg);

					} else {
						Glide.clear(messageHandler.headImg);
						messageHandler.headImg.setImageResource(R.drawable.empty_photo);
					}
				}
				// Source type "1" shows the joined-post text, with an anonymous variant for post
				// type "2"; "2" shows the comment-posted text and "3" the reply text. Any other
				// non-empty value shows the mention text, again with an anonymous variant. An
				// empty source type blanks the text so no recycled text remains.
				if (!StringUtil.isEmpty(messageDetails.getSourceType())) {
					if (messageDetails.getSourceType().equals("1")) {
						if (!StringUtil.isEmpty(messageDetails.getPostType())
								&& messageDetails.getPostType().equals("2")) {
							messageHandler.tvMessageContent.setText("有人加入一条匿名逗噗");
						} else {
							messageHandler.tvMessageContent.setText("加入一条逗噗");
						}
					} else if (messageDetails.getSourceType().equals("2")) {
						messageHandler.tvMessageContent.setText("发布一条评论");
					} else if (messageDetails.getSourceType().equals("3")) {
						messageHandler.tvMessageContent.setText("回复一条评论");
					} else {
						if (!StringUtil.isEmpty(messageDetails.getPostType())
								&& messageDetails.getPostType().equals("2")) {
							messageHandler.tvMessageContent.setText("有人@了你");
						} else {
							messageHandler.tvMessageContent.setText("@了你");
						}
					}
				} else {
					messageHandler.tvMessageContent.setText("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


	/**
	 * Replaces the list by reference rather than appending, then redraws.
	 */
	public void refresh(List<MessageDetails> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * View holder stored as each row's tag, so recycled rows skip findViewById.
	 */
	class MessageHandler {
		private CircleNetworkImage headImg;
		private TextView tvMessageContent;
	}
}
