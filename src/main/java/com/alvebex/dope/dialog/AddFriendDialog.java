/*
 * Shows a centered dialog with a member's name and avatar and a remark field, and on add sends the
 * friend request to the server itself. Clicking add fills a Friend from the stored uid, the
 * member's id and the trimmed remark, then addFriend issues an HTTP GET on a background thread.
 * The JSON reply, or its absence, becomes a MessageCustom posted to the dialog's own handler,
 * which dismisses the dialog and shows a toast. Close dismisses without any request.
 */
package com.alvebex.dope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.entity.Friend;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleImageView;
import com.qq.e.v2.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendDialog extends Dialog {

	private TextView btAdd, btClose, username;
	private EditText remark;
	private CircleImageView headImg;
	private Context context;
	private Member member;
	/**
	 * Created on the first add click and reused on later clicks, so a value set earlier persists
	 * when a later click leaves that field unset.
	 */
	private Friend friend = null;
	private View view;
	/**
	 * The only message code the inner handler acts on.
	 */
	private static final int MESSAGE_PROMPT = 0;

	public AddFriendDialog(Context context, int theme, Member member, View view) {
		super(context, theme);
		this.context = context;
		this.member = member;
		this.view = view;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// 获取该窗口window关联的布局参数
		WindowManager.LayoutParams params = window.getAttributes();
		// 设置窗口的重心
		params.gravity = Gravity.CENTER;
		// 将修改后的参数设置给 Window 方法来方便改变窗口在屏幕中的位置
		window.setAttributes(params);
		initView();
		initData();
	}

	/**
	 * Looks widgets up in the view passed to the constructor, so that view must contain all five
	 * ids.
	 */
	private void initView() {
		headImg = (CircleImageView) view.findViewById(R.id.head_img);
		remark = (EditText) view.findViewById(R.id.remark);
		username = (TextView) view.findViewById(R.id.username);
		btAdd = (TextView) view.findViewById(R.id.bt_add);
		btClose = (TextView) view.findViewById(R.id.bt_close);

		btAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (friend == null) {
					friend = new Friend();
				}
				// The sender id comes from saved preferences under the key uid; if it is absent,
				// memberId stays unset and addFriend sends nothing.
				String uid = PreferenceUtil.getString(context, "uid");
				if (!StringUtil.isEmpty(uid))
					friend.setMemberId(uid);

				// friendId is the shown member's id; a null member or a blank id also makes
				// addFriend return without a request.
				if (member != null
						&& !StringUtil.isEmpty(member.getId()))
					friend.setFriendId(member.getId());

				String remarkStr = remark.getText().toString().trim();
				if (!StringUtil.isEmpty(remarkStr))
					friend.setRemark(remarkStr);

				addFriend();
			}
		});

		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	private void initData() {
		if (member != null) {
			if (!StringUtil.isEmpty(member.getUsername()))
				username.setText(member.getUsername());

			if (!StringUtil.isEmpty(member.getHeadImg())) {
				String picUrl = HttpUtil.url + "file/showFile?url="
						+ member.getHeadImg();
				Glide.with(context).load(picUrl).asBitmap()
						.placeholder(R.drawable.empty_photo)
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.error(R.drawable.empty_photo).into(headImg);
			}
		}
	}

	public void dismiss() {
		super.dismiss();
	}

	public void setHeadImg(Bitmap bmp) {
		if (bmp != null && headImg != null)
			headImg.setImageBitmap(bmp);
	}

	private void addFriend() {
		// Both ids are required; a null remark is allowed and is sent empty, any other encoded.
		if (friend == null || (StringUtil.isEmpty(friend.getMemberId()))
				|| StringUtil.isEmpty(friend.getFriendId()))
			return;

		// The request runs off the main thread, because Android forbids network calls there;
		// results come back only through handler.
		new Thread() {
			public void run() {

				// Only the remark passes through Uri.encode, so a remark of hi there is sent as
				// hi%20there, while both ids are appended as they are.
				String url = HttpUtil.url
						+ "member/joinFriend?uid="
						+ friend.getMemberId()
						+ "&friendId="
						+ friend.getFriendId()
						+ "&remark="
						+ (friend.getRemark() == null ? "" : Uri.encode(friend.getRemark()))
						;
				
				// An empty reply goes to the no-network branch at the end.
				String json = HttpUtil.httpGet(url);
				if (!StringUtil.isEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						boolean success = jsonObject.getBoolean("success");
						// Success with statusCode 1 is the only path that shows the fixed success
						// text with the success icon; success with any other code, or success
						// false, shows the server's own message as info.
						if (success) {
							String statusCode = jsonObject
									.getString("statusCode");
							
							if("1".equals(statusCode)){
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("成功添加申请！");
								messageCustom.setMessageType(MyToast.TYPE_SUCCESS);

								Message message = new Message();
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								handler.sendMessage(message);
							}else{
								String messages = jsonObject.getString("message");
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								
								Message message = new Message();
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								handler.sendMessage(message);
							}

						} else {
							String messages = jsonObject.getString("message");
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent(messages);
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							Message message = new Message();
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							handler.sendMessage(message);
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
					handler.sendMessage(message);
				}
			}
		}.start();

	}

	/**
	 * Created during field initialization with no looper argument, so it binds to the looper of
	 * the thread that constructs the dialog; that thread then dismisses the dialog and shows the
	 * toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PROMPT:
				// Dismisses before checking obj, so every MESSAGE_PROMPT closes the dialog even
				// when no toast can be shown.
				dismiss();
				if (msg != null && msg.obj != null) {

					MessageCustom messageCustom = (MessageCustom) msg.obj;
					if (messageCustom != null) {
						MyToast.makeImgAndTextToast(
								context,
								messageCustom.getMessageType(),
								messageCustom
										.getMessageContent(),
								Toast.LENGTH_SHORT);
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
}
