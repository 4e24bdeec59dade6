/*
 * Lets the user set a remark for a member. The dialog shows the member's name and avatar, and the
 * send button posts message 6 (EDIT_FRIEND) with the trimmed remark to the caller's handler. The
 * close button only dismisses; sending does not close the dialog. setHeadImg can replace the
 * avatar after the views have been looked up.
 */
package com.alvebex.dope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleImageView;
import com.qq.e.v2.util.StringUtil;

/**
 * 设置好友备注
 * 
 * @title EditFriendDialog
 */
public class EditFriendDialog extends Dialog {

	private EditText remark;// 备注
	private TextView username;
	private TextView btAdd, btClose;
	private Handler handler = null;

	private static final int EDIT_FRIEND = 6;
	private Context context;
	private Member member;
	private CircleImageView headImg;
	private View view;

	public EditFriendDialog(Context context, int theme, Member member, Handler handler, View view) {
		super(context, theme);
		this.context = context;
		this.member = member;
		this.handler = handler;
		this.view = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		// 初始化控件
		initView();
		// 初始化数据
		initData();
	}

	/**
	 * 初始化控件
	 * @return
	 *
	 * void
	 */
	private void initView() {
		// Widgets are looked up in the view passed to the constructor, not in a layout set by this
		// dialog.
		headImg = (CircleImageView) view.findViewById(R.id.head_img);
		remark = (EditText) view.findViewById(R.id.remark);
		username = (TextView) view.findViewById(R.id.username);
		btAdd = (TextView) view.findViewById(R.id.bt_add);// 添加
		btClose = (TextView) view.findViewById(R.id.bt_close);// 关闭

		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Message msg = Message.obtain();
				msg.what = EDIT_FRIEND;
				String remarkStr = remark.getText().toString().trim();
				// A remark that is empty after trimming leaves obj null, so the receiver gets
				// message 6 with no text.
				if (!StringUtil.isEmpty(remarkStr)) {
					msg.obj = remarkStr;
				}
				handler.sendMessage(msg);

			}
		});

		btClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}

	/**
	 * 初始化数据
	 * @return
	 *
	 * void
	 */
	private void initData() {

		if (member != null) {
			// 用户名
			if (!StringUtil.isEmpty(member.getUsername())) {
				username.setText(member.getUsername());
				// The username also becomes the hint, so an empty field visibly falls back to the
				// plain name.
				remark.setHint(member.getUsername());
			}
			if (!StringUtil.isEmpty(member.getHeadImg())) {
				// The avatar path is appended to the server's file endpoint. Glide skips the
				// memory cache, keeps the transformed result on disk, and shows empty_photo while
				// loading or on error.
				String picUrl = HttpUtil.url + "file/showFile?url=" + member.getHeadImg();
				// 头像加载
				Glide.with(context).load(picUrl).asBitmap().placeholder(R.drawable.empty_photo).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT)
						.error(R.drawable.empty_photo).into(headImg);
			}

		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * 设置头像
	 * @param headImgBmp
	 * @return void
	 */
	public void setHeadImg(Bitmap headImgBmp) {
		// The image is ignored if it is null or if initView has not yet assigned headImg.
		if(null != headImgBmp && null != headImg ){
			headImg.setImageBitmap(headImgBmp);}
	}
}
