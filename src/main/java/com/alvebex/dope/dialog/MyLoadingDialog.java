/*
 * Builds a loading dialog with a rotating spinner and an optional message through the static
 * showDialog factory. The factory returns the dialog without showing it, so the caller must call
 * show(). The spinner animation starts each time the dialog's window gains focus.
 */
package com.alvebex.dope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.qq.e.v2.util.StringUtil;

public class MyLoadingDialog extends Dialog{
	private Context context;
	private ImageView ivProgress;
	/**
	 * Static, so each showDialog call replaces the dialog and the text view kept from the previous
	 * call.
	 */
	private static MyLoadingDialog dialog;
	private static TextView tvText;

	public MyLoadingDialog(Context context) {
		super(context);
		this.context = context;
	}
	
	public MyLoadingDialog(Context context, int theme) {  
        super(context, theme);  
        this.context = context;  
    }
	
	public static MyLoadingDialog showDialog(Context context, String showText){
		dialog = new MyLoadingDialog(context, R.style.MyLoadingDialog);
		dialog.setContentView(R.layout.dialog_loading);
		// Only outside touches are stopped from closing the dialog; the back key still cancels it
		// by default.
		dialog.setCanceledOnTouchOutside(false);
		tvText = (TextView)dialog.findViewById(R.id.tvText);
		// A null or empty text keeps the message set in the layout.
		if(!StringUtil.isEmpty(showText)){
			tvText.setText(showText);
		}
		return dialog;
	}

	@Override  
    public void onWindowFocusChanged(boolean hasFocus) { 
		 super.onWindowFocusChanged(hasFocus);  
		 // The spinner of the dialog that gained focus is (re)started.
		 if (hasFocus) {  
             ivProgress = (ImageView) findViewById(R.id.ivProgress);  
             Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_progress_anim); 
             ivProgress.startAnimation(animation);  
         }
	}
}
