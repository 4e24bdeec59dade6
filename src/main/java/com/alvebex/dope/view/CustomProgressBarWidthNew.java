/*
 * Shows a horizontal bar image with a square numbered button that the user drags to pick an
 * integer between a minimum and a maximum. show() sizes the inflated layout and works out how many
 * pixels one step of progress takes. Touches on the bar image go through updateBar, which moves
 * the button by its left margin and recomputes the selected value; the listener gets that value
 * when the finger lifts or the gesture is cancelled. setProgress places the button for a value
 * given in code. All of these share the size fields set by show, so show must run before any touch
 * or setProgress call.
 */
package com.alvebex.dope.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvebex.dope.R;

public class CustomProgressBarWidthNew extends LinearLayout {
	
	private Context mContext;
	private View mMainView;
	private TextView mTextBarBtn;
	private ImageView mImgBar;
	
	/**
	 * Total bar width in pixels, as passed to show.
	 */
	private int mLineWidth;
	private int mBtnW,mBtnH;
	private float mStartMargin;
	/**
	 * Pixels per unit of progress: the button's travel range (bar width minus button width)
	 * divided by the value range.
	 */
	private float mItemWidth;
	private int mMaxProgress;
	private int mMinProgress;
	/**
	 * Last value picked by touch; setProgress does not change it.
	 */
	private int mProgressBarNowSelected;
	private CustomProgressBarPickerListener mListener;
	
	public void setOnProgressChangedListener(
			CustomProgressBarPickerListener listener) {
		this.mListener = listener;
	}
	
	public CustomProgressBarWidthNew(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		init();
	}
	
	public CustomProgressBarWidthNew(Context context) {
		super(context);
		this.mContext = context;
		
		init();
	}
	
	private void init(){
		mMainView = LayoutInflater.from(mContext).inflate(R.layout.view_custom_progressbar_width_new, null);
		mTextBarBtn = (TextView) mMainView.findViewById(R.id.text_customprogressbar_bar);
		mImgBar = (ImageView) mMainView.findViewById(R.id.view_customprogressbar_bar);
		
		// Returning true claims the gesture so MOVE and UP events keep arriving here; the value is
		// reported only on UP or CANCEL, not while dragging.
		mImgBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					updateBar(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_MOVE:
					updateBar(event.getX(), event.getY());
					break;
				case MotionEvent.ACTION_UP:					
				case MotionEvent.ACTION_CANCEL:	
					if(mListener!=null)mListener.onCustomProgressBarPicker(mProgressBarNowSelected);
					break;
				}
				return true;
			}
		});
		
		addView(mMainView);
		
	}
	
	public interface CustomProgressBarPickerListener {
		public void onCustomProgressBarPicker(int progressbarselected);
	}
	
	/**
	 * The button's left margin is the touch x minus one button width, clamped to at most
	 * mLineWidth - mBtnW. Example: width 330, button 30 and range 0..100 give mItemWidth 3; x =
	 * 180 gives margin 150 and value 50; x = 400 clamps the margin to 300, value 100; x at or
	 * below 30 gives the minimum.
	 */
	private void updateBar(float x,float y){
		float marginl = x - mBtnW;
		if(marginl>0){
			if(marginl + mBtnW - mLineWidth>0){
				marginl = mLineWidth - mBtnW;
			}
			
			RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(mBtnW, mBtnH);
			lpbtn.setMargins((int)(mStartMargin + marginl), 0, 0, 0);
			lpbtn.addRule(RelativeLayout.CENTER_VERTICAL);
			mTextBarBtn.setLayoutParams(lpbtn);
			
			// The cast truncates, so a value is reached only once the margin covers its whole
			// step.
			mProgressBarNowSelected = (int) (marginl/mItemWidth) + mMinProgress;
		}else{
			RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(mBtnW, mBtnH);
			lpbtn.setMargins((int)mStartMargin, 0, 0, 0);
			lpbtn.addRule(RelativeLayout.CENTER_VERTICAL);
			mTextBarBtn.setLayoutParams(lpbtn);
			
			mProgressBarNowSelected = mMinProgress;
		}
		
		mTextBarBtn.setText(mProgressBarNowSelected + "");
	}
	
	/**
	 * maxheight caps the button height; maxProgress must differ from minProgress, since their
	 * difference divides the step width.
	 */
	public void show(int maxheight, int width, int minProgress, int maxProgress){
		mMaxProgress = maxProgress;
		mMinProgress = minProgress;
		
		int barh = (int) getResources().getDimension(R.dimen.width_30);
		if(barh > maxheight)barh = maxheight;
		int barw = (int) getResources().getDimension(R.dimen.width_30);
		int paddingtb = (int) getResources().getDimension(R.dimen.width_5);

		mBtnH = barh;
		mBtnW = barw;
		mLineWidth = width;
		// Subtracting the button width makes the rightmost button position map exactly to
		// maxProgress.
		mItemWidth = (float)(width - mBtnW) / (maxProgress - minProgress);
		
		ViewGroup.LayoutParams lpmain = mMainView.getLayoutParams();
		lpmain.height = maxheight;
		lpmain.width = width;
		mMainView.setLayoutParams(lpmain);
		
		ViewGroup.LayoutParams lpBar = mImgBar.getLayoutParams();
		lpBar.width = width;
		lpBar.height = barh;
		mImgBar.setLayoutParams(lpBar);	
		mImgBar.setPadding(0, paddingtb, 0, paddingtb);
		
		RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(mBtnW, mBtnH);
		lpbtn.addRule(RelativeLayout.CENTER_VERTICAL);
		lpbtn.setMargins((int)mStartMargin, 0, 0, 0);
		mTextBarBtn.setLayoutParams(lpbtn);
		mTextBarBtn.setText("0");
	}
	
	/**
	 * Out-of-range values are clamped first. Both ends are placed exactly, and values in between
	 * use the same step width as touches, so the button sits where a touch would select that
	 * value.
	 */
	public void setProgress(int progressbar){
		
		if(progressbar < mMinProgress){
			progressbar = mMinProgress;
		}else if(progressbar > mMaxProgress){
			progressbar = mMaxProgress;
		}
		
		if(progressbar == mMinProgress){
			RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(mBtnW, mBtnH);
			lpbtn.addRule(RelativeLayout.CENTER_VERTICAL);
			lpbtn.setMargins((int)mStartMargin, 0, 0, 0);
			mTextBarBtn.setLayoutParams(lpbtn);
		}else if(progressbar == mMaxProgress){
			RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(mBtnW, mBtnH);
			lpbtn.addRule(RelativeLayout.CENTER_VERTICAL);
			// Puts the button's right edge at the bar's right end.
			lpbtn.setMargins((int)(mStartMargin + mLineWidth - mBtnW), 0, 0, 0);
			mTextBarBtn.setLayoutParams(lpbtn);
		}else{
			float marginl = mStartMargin + (progressbar - mMinProgress) * mItemWidth;
			RelativeLayout.LayoutParams lpbtn = new RelativeLayout.LayoutParams(mBtnW, mBtnH);
			lpbtn.addRule(RelativeLayout.CENTER_VERTICAL);
			lpbtn.setMargins((int)marginl, 0, 0, 0);
			mTextBarBtn.setLayoutParams(lpbtn);
		}
		
		mTextBarBtn.setText(progressbar + "");
	}
}
