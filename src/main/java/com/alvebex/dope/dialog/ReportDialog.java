/*
 * Lets the user pick one report category for a file and submit that report to the server. The
 * three category views act as a single-choice toggle whose current choice is kept in selectStr.
 * The submit view runs addReport, which checks the login uid, the choice and the file, then either
 * sends the report from a worker thread or posts a prompt at once. Every outcome that yields a
 * message goes through handler, which dismisses the dialog and shows a toast on the thread that
 * built the dialog.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.qq.e.v2.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报
 */
public class ReportDialog extends Dialog {
	/**
	 * The only message code handler acts on; validation prompts, server replies and the
	 * network-failure prompt all use it.
	 */
	private static final int MESSAGE_PROMPT = 0;
	private Context context;
	private TextView tvPornographic, tvSpeech, tvOther, tvMoreSubmit,
			tvMoreCancel;

	private View view;
	/**
	 * Label of the chosen category, or null when none is chosen; the click listeners highlight
	 * only the view whose label it holds.
	 */
	private String selectStr = null;


	/**
	 * Filled from preferences on the first submit and kept, so later submits skip the lookup; it
	 * stays empty if no uid is stored.
	 */
	private String uid;

	/**
	 * Only its id is checked before sending, but the request itself carries its post id.
	 */
	private Files files;

	/**
	 * view is the layout that holds the report controls; initView looks all five ids up in it, so
	 * it must contain them.
	 */
	public ReportDialog(Context context, int theme, View view,
			Files files) {
		super(context, theme);
		this.context = context;
		this.view = view;
		this.files = files;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Centers the dialog window before the views are wired.
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		w.setAttributes(lp);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		// Controls are found in the supplied view, not through the dialog's own findViewById.
		tvPornographic = (TextView) view.findViewById(R.id.tv_pornographic);
		tvSpeech = (TextView) view.findViewById(R.id.tv_speech);
		tvOther = (TextView) view.findViewById(R.id.tv_other);
		tvMoreSubmit = (TextView) view.findViewById(R.id.tv_more_submit);
		tvMoreCancel = (TextView) view.findViewById(R.id.tv_more_cancel);

		// Tapping the selected category again clears the choice and resets only its own
		// background, since the other two are already white. Tapping it from any other state
		// selects it and resets both others. For example, with tvSpeech's label chosen, a tap here
		// sets selectStr to this label, turns this view yellow and the other two white.
		tvPornographic.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(selectStr)) {
					if (selectStr.equals("色情")) {
						selectStr = null;
						tvPornographic
								.setBackground(context.getResources()
										.getDrawable(
												R.drawable.shape_white_stroke));

					} else {
						selectStr = "色情";
						tvPornographic.setBackground(context.getResources()
								.getDrawable(R.drawable.shape_yellow_button));
						tvSpeech.setBackground(context.getResources()
								.getDrawable(R.drawable.shape_white_stroke));
						tvOther.setBackground(context.getResources()
								.getDrawable(R.drawable.shape_white_stroke));
					}
				} else {
					selectStr = "色情";
					tvPornographic.setBackground(context.getResources()
							.getDrawable(R.drawable.shape_yellow_button));
					tvSpeech.setBackground(context.getResources().getDrawable(
							R.drawable.shape_white_stroke));
					tvOther.setBackground(context.getResources().getDrawable(
							R.drawable.shape_white_stroke));
				}
			}
		});
		// Same single-choice toggle as tvPornographic, using this view's label.
		tvSpeech.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(selectStr)) {
					if (selectStr.equals("言论")) {
						selectStr = null;
						tvSpeech.setBackground(context.getResources()
								.getDrawable(
										R.drawable.shape_white_stroke));

					} else {
						selectStr = "言论";
						tvSpeech.setBackground(context.getResources()
								.getDrawable(R.drawable.shape_yellow_button));
						tvPornographic
								.setBackground(context.getResources()
										.getDrawable(
												R.drawable.shape_white_stroke));
						tvOther.setBackground(context.getResources()
								.getDrawable(R.drawable.shape_white_stroke));
					}
				} else {
					selectStr = "言论";
					tvSpeech.setBackground(context.getResources().getDrawable(
							R.drawable.shape_yellow_button));
					tvPornographic.setBackground(context.getResources()
							.getDrawable(R.drawable.shape_white_stroke));
					tvOther.setBackground(context.getResources().getDrawable(
							R.drawable.shape_white_stroke));
				}
			}
		});
		// Same single-choice toggle as tvPornographic, using this view's label.
		tvOther.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				if (!StringUtil.isEmpty(selectStr)) {
					if (selectStr.equals("其他")) {
						selectStr = null;
						tvOther.setBackground(context.getResources()
								.getDrawable(
										R.drawable.shape_white_stroke));

					} else {
						selectStr = "其他";
						tvOther.setBackground(context.getResources()
								.getDrawable(R.drawable.shape_yellow_button));
						tvPornographic
								.setBackground(context.getResources()
										.getDrawable(
												R.drawable.shape_white_stroke));
						tvSpeech.setBackground(context.getResources()
								.getDrawable(R.drawable.shape_white_stroke));
					}
				} else {
					selectStr = "其他";
					tvOther.setBackground(context.getResources().getDrawable(
							R.drawable.shape_yellow_button));
					tvPornographic.setBackground(context.getResources()
							.getDrawable(R.drawable.shape_white_stroke));
					tvSpeech.setBackground(context.getResources().getDrawable(
							R.drawable.shape_white_stroke));
				}
			}
		});

		tvMoreSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view is marked pressed while addReport validates and possibly starts the
				// request; handler dismisses the dialog once any prompt arrives.
				tvMoreSubmit.setPressed(true);
				addReport();
			}
		});
		tvMoreCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Either starts the request thread or posts a failure prompt. The checks run in a fixed order
	 * and each failure overwrites messages, so only the last failing check is shown. With no uid
	 * and no category chosen but a valid file, the user sees the choose-category prompt; a missing
	 * file overrides both.
	 */
	private void addReport() {
		boolean flg = true;
		String messages = "";
		// The stored uid is read only when none is cached yet.
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		if (StringUtil.isEmpty(uid)) {
			flg = false;
			messages = "请登录后在进行操作！";
		}
		if (StringUtil.isEmpty(selectStr)) {
			flg = false;
			messages = "请选择举报类型！";
		}
		if (files == null || StringUtil.isEmpty(files.getId())) {
			flg = false;
			messages = "请选择需要举报的文件！";
		}
		if (flg) {
			try {
				// The request runs off the main thread; every result is handed to handler so the
				// toast and dismiss happen on the UI thread.
				new Thread() {
					@Override
					public void run() {
						StringBuilder builder = new StringBuilder();
						// The category text goes into the query string without URL encoding, as do
						// the post id and uid.
						builder.append(HttpUtil.url)
								.append("report/addReport").append("?postId=")
								.append(files.getPostId()).append("&uid=")
								.append(uid).append("&content=")
								.append(selectStr).append("&type=")
								.append(selectStr);
						// An empty result is treated as no network, whatever the cause.
						String json = HttpUtil.httpGet(builder.toString());
						if (!StringUtil.isEmpty(json)) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean success = jsonObject
										.getBoolean("success");
								// A successful reply is shown only when statusCode is "1"; any
								// other code sends no message, and the dialog stays open.
								if (success) {
									String statusCode = jsonObject
											.getString("statusCode");
									if ("1".equals(statusCode)) {
										String messages = jsonObject
												.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom
												.setMessageContent(messages);
										messageCustom
												.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										handler.sendMessage(message);
									}
								} else {
									// 表dataError
									Message message = new Message();
									String messages = jsonObject
											.getString("message");
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom
											.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									handler.sendMessage(message);
								}
							} catch (JSONException e) {
								// A reply that is not JSON, or that lacks success or message,
								// posts nothing, so the dialog stays open.
								e.printStackTrace();
							}

						} else {
							// 网络不可用
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom
									.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							handler.sendMessage(message);
						}

					}
				}.start();
			} catch (Exception e) {
				// Only failures in creating or starting the thread land here; errors inside run
				// are handled within it.
				e.printStackTrace();
			}
		} else {
			// The validation prompt also goes through handler, which dismisses the dialog, so the
			// user must reopen it to choose again.
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent(messages);
			messageCustom.setMessageType(MyToast.TYPE_INFO);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			handler.sendMessage(message);
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the dialog; messages from the worker thread are delivered there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PROMPT:
				// Dismissal comes before the toast and happens for every prompt, success or
				// failure.
				dismiss();
				if (msg.obj != null) {
					MessageCustom messageCustom = (MessageCustom) msg.obj;
					if (messageCustom != null)
						MyToast.makeImgAndTextToast(context,
								messageCustom.getMessageType(),
								messageCustom.getMessageContent(),
								Toast.LENGTH_SHORT);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
};
