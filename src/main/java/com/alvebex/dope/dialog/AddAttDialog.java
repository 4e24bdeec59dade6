/*
 * Shows a centered dialog with a member's name and avatar and a remark field, and reports the add
 * action to its caller instead of acting on it. The constructor takes a view that already exists.
 * onCreate centers the window, then binds widgets and fills them from the member, so initView must
 * run before initData. Pressing add posts a message with what 4 to the supplied handler, carrying
 * the trimmed remark or no object. Close only dismisses.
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

public class AddAttDialog extends Dialog{

	private TextView btAdd,btClose,username;
	private EditText remark;
	private CircleImageView headImg;
	private Context context;
	private Member member;
	private View view;
	/**
	 * Value put in msg.what on add, so the receiving handler can tell this action apart from other
	 * messages.
	 */
	private static final int ADD_ATT = 4;
	private Handler handler = null;
	
	public AddAttDialog(Context context, int theme, Member member, Handler handler, View view) {
		super(context, theme);
		this.context = context;
		this.member = member;
		this.handler = handler;
		this.view = view;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();  
		//获取该窗口window关联的布局参数  
        WindowManager.LayoutParams params = window.getAttributes();  
        //设置窗口的重心  
        params.gravity = Gravity.CENTER;   
        //将修改后的参数设置给 Window 方法来方便改变窗口在屏幕中的位置  
        window.setAttributes(params);
		initView();
		initData();
	}
	
	/**
	 * Looks widgets up in the view passed to the constructor rather than in the dialog itself, so
	 * that view must contain all five ids.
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
				Message msg = Message.obtain();
				msg.what = ADD_ATT;
				String remarkStr = remark.getText().toString().trim();
				// An empty remark leaves msg.obj null, so the receiver gets no object rather than
				// an empty string.
				if(!StringUtil.isEmpty(remarkStr)) {
					msg.obj = remarkStr;
				}
				
				// Sending does not dismiss the dialog; it stays open until the close button is
				// pressed or dismiss is called.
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
	
	private void initData() {
		if(member != null) {
			if(!StringUtil.isEmpty(member.getUsername()))
				username.setText(member.getUsername());
			
			if(!StringUtil.isEmpty(member.getHeadImg())){
				// The avatar is fetched through the server's file endpoint, with the stored path
				// appended as is as the url parameter.
				String picUrl = HttpUtil.url + "file/showFile?url=" + member.getHeadImg();
				// Loads the image as a bitmap, skips the memory cache and keeps transformed
				// results on disk; the placeholder shows while loading and also on failure.
				Glide.with(context).load(picUrl).asBitmap()
				.placeholder(R.drawable.empty_photo).skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.error(R.drawable.empty_photo)
				.into(headImg);
			}
		}
	}
	public void dismiss() {
		super.dismiss();
	}
	/**
	 * Lets the caller swap in a bitmap later; the call is ignored for a null bitmap or before
	 * initView has run.
	 */
	public void setHeadImg(Bitmap bmp){
		if(bmp != null && headImg != null)
			headImg.setImageBitmap(bmp);
	}
}
