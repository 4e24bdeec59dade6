/*
 * Shows a member's points progress and level badges in a centred dialog, filled in from a server
 * lookup by member id. onCreate sets the layout, then builds the views, the listener and the data
 * in that order, because the listener and the fetch rely on the views found first. A worker thread
 * fetches and parses the member, stores it in the member field, then posts FIND_MEMBER_SUCCEED to
 * viewhandler. viewhandler runs initLevel on the thread that created the dialog, which fills the
 * bar, the label and the badge row. initLevel also copies the points and level into preferences
 * when the member is the stored user.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.adapter.LevelHorizontalListViewAdapter;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.IndicatorProgressBar;
import com.alvebex.dope.view.LevelHorizontalScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class MemberLevelDialog extends Dialog {
	private Context context;
	// Message code the worker sends to viewhandler after a member has been parsed and stored.
	private static final int FIND_MEMBER_SUCCEED = 1;
	private ProgressBar pbLevel;
	private Button btBack;
	// Written by the worker thread just before the message is sent and read only in initLevel, so
	// it is always set when initLevel runs.
	private Member member;
	private String memberId;
	private IndicatorProgressBar mPbar;
	private LevelHorizontalScrollView levelHorizontalScrollView;
	private TextView tvPbMax;
	// Drawable ids for the badge row, filled by initLevel and handed to the adapter.
	private List<Integer> levelPicList = new ArrayList<Integer>();
	private LevelHorizontalListViewAdapter levelHorizontalListViewAdapter = null;

	// An empty or null memberId makes initData skip the fetch, which leaves the bar at zero and
	// shows no badges.
	public MemberLevelDialog(Context context, int theme, String memberId) {
		super(context, theme);
		this.context = context;
		this.memberId = memberId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_member_level);
		// Centres the dialog's own window.
		Window win = getWindow();
		//获得这个窗口的属性  
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.gravity = Gravity.CENTER;
		//设置生效  
		win.setAttributes(lp);
		this.initView();
		this.initListenter();
		this.initData();
	}

	private void initView() {
		/**************** 头部 ****************/
		btBack = (Button) findViewById(R.id.bt_back);

		mPbar = (IndicatorProgressBar) this
				.findViewById(R.id.regularprogressbar);
		// The bar always spans 0 to 100, which is the range of points inside one level.
		mPbar.setMax(100);
		mPbar.setProgress(0);
		Drawable d = context.getResources().getDrawable(
				R.drawable.progress_indicator);
		// The indicator's bounds are widened past its natural size: a 30 by 20 pixel drawable gets
		// a rectangle from x 5 to 50 and from y 0 to 28.
		Rect r = new Rect(5, 0, d.getIntrinsicWidth() + 20,
				d.getIntrinsicHeight() + 8);
		d.setBounds(r);
		mPbar.setVisibility(View.VISIBLE);
		mPbar.setProgressIndicator(d);

		if (levelPicList == null) {
			levelPicList = new ArrayList<Integer>();
		}
		levelHorizontalScrollView = (LevelHorizontalScrollView) this
				.findViewById(R.id.level_list_horizontal);
		tvPbMax = (TextView) findViewById(R.id.tv_pb_max);
	}

	private void initListenter() {
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initData() {
		// The lookup runs on a separate thread, and its result reaches the views only through
		// viewhandler.
		if (!StringUtil.isEmpty(this.memberId)) {
			// 根据ID查找用户
			new Thread() {
				@Override
				public void run() {
					String url = HttpUtil.url + "member/findUserById?"
							+ "id=" + MemberLevelDialog.this.memberId;
					String content = HttpUtil.httpGet(url);
					// Every check below must pass: a non-empty body, success true, statusCode "1"
					// and a non-null parsed Member. If any fails, nothing is posted and the dialog
					// keeps its empty state.
					if (!StringUtil.isEmpty(content)) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									// Gson maps the JSON text of the data field onto a Member.
									Member memberFind = gson.fromJson(data,
											new TypeToken<Member>() {
											}.getType());
									if (memberFind != null) {
										MemberLevelDialog.this.member = memberFind;
										viewhandler
												.sendEmptyMessage(FIND_MEMBER_SUCCEED);
									}
								}
							}
						} catch (JSONException e) {
							// A malformed body or a missing key is only logged.
							e.printStackTrace();
						}
					}
				};
			}.start();
		}
	}

	private void initLevel() {
		// Both fields arrive as strings, and parseInt below throws NumberFormatException on text
		// that is not a decimal integer.
		String integralLevel = member.getIntegralLevel();
		String integralValue = member.getIntegralValue();
		if (!StringUtil.isEmpty(integralLevel)
				&& !StringUtil.isEmpty(integralValue)) {
			Integer integralValueInt = Integer.parseInt(integralValue);
			// Level is the hundreds part of the points value. For example, 345 points gives level
			// 3, a bar maximum of 400, and a bar position of 45.
			Integer level = integralValueInt / 100;
			Integer maxValue = (level + 1) * 100;
			mPbar.setVisibility(View.VISIBLE);
			// Both branches set the same value, the points within the current hundred.
			if ((integralValueInt - (level * 100)) == 1) {
				mPbar.setProgress(integralValueInt - (level * 100));
			} else {
				mPbar.setProgress(integralValueInt - (level * 100));
			}
			// The full points total is passed on its own, alongside the position within the level
			// set above.
			mPbar.setActualProgress(integralValueInt);
			mPbar.setMax(100);
			tvPbMax.setText(String.valueOf(maxValue));
		} else if (StringUtil.isEmpty(integralValue)
				|| StringUtil.isEmpty(integralLevel)) {
			// If either field is missing, the bar shows 0 of 100 and the label reads 100.
			mPbar.setProgress(0);
			mPbar.setMax(100);
			tvPbMax.setText(String.valueOf(100));
		}
		if (!StringUtil.isEmpty(integralValue)) {
			String uid = PreferenceUtil.getString(context, "uid");
			String value = PreferenceUtil.getString(context, "integralValue");
			// Preferences are updated only when the shown member is the stored uid and the stored
			// points differ, so viewing another member leaves the cached values alone.
			if (!integralValue.equals(value) && !StringUtil.isEmpty(uid)
					&& uid.equals(member.getId())) {
				PreferenceUtil.setString(context, "integralValue",
						member.getIntegralValue());
				PreferenceUtil.setString(context, "integralLevel",
						member.getIntegralLevel());
			}
		}
		if (!StringUtil.isEmpty(integralLevel)) {
			// Badges group levels by five: each full five adds a level_5 image, then the remainder
			// picks level_1 to level_4. For example, level 12 gives 12 / 5 = 2 and 12 % 5 = 2, so
			// two level_5 images followed by one level_2. Level 10 gives just two level_5 images,
			// and level 0 gives a single level_0.
			Integer levelInt = Integer.parseInt(integralLevel);
			// 计算星
			if (levelInt == 0) {
				levelPicList.add(R.drawable.level_0);
			} else {
				int moder = levelInt % 5;
				int biger = levelInt / 5;
				if (moder == 0) {
					if (biger == 0) {
						levelPicList.add(R.drawable.level_5);
					} else {
						for (int i = 0; i < biger; i++) {
							levelPicList.add(R.drawable.level_5);
						}
					}
				} else {
					if (biger > 0) {
						for (int i = 0; i < biger; i++) {
							levelPicList.add(R.drawable.level_5);
						}
					}
					if (moder == 1) {
						levelPicList.add(R.drawable.level_1);
					} else if (moder == 2) {
						levelPicList.add(R.drawable.level_2);
					} else if (moder == 3) {
						levelPicList.add(R.drawable.level_3);
					} else if (moder == 4) {
						levelPicList.add(R.drawable.level_4);
					} else {
						levelPicList.add(R.drawable.level_0);
					}
				}
			}
		} else {
			// With no level, a single level_0 badge is shown.
			levelPicList.add(R.drawable.level_0);
		}
		// The scroll view receives the adapter together with the image count.
		if (levelPicList != null && !levelPicList.isEmpty()) {
			levelHorizontalListViewAdapter = new LevelHorizontalListViewAdapter(
					context, levelPicList);
			this.levelHorizontalScrollView
					.initDatas(levelHorizontalListViewAdapter,
							levelPicList.size());
		}
	}

	// Created on the thread that constructs the dialog, so its messages run on that thread's
	// looper, where the views may be touched.
	private Handler viewhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/** 查找用户成功 */
			case FIND_MEMBER_SUCCEED:
				MemberLevelDialog.this.initLevel();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
