/*
 * Builds a post from a title, text, a visibility choice and the images in the shared static list
 * Bimp.tempSelectBitmap. The grid displays that list, and the album and editor dialogs fill it.
 * Publishing is a chain on the handler: submit validates the input and uploads image 0. Each
 * UPLOAD_FILE_DONE stores the returned file name and uploads the next image, and after the last
 * one addPost sends all the names in one server request from a worker thread. Subclasses change
 * only the post type and the extra location parameters through the two protected hooks. The back
 * button, the back key and a successful post all clear the shared list and open the main tabs on
 * home.
 */
package com.alvebex.dope.activity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.ImageEditorDialog;
import com.alvebex.dope.dialog.MyLoadingDialog;
import com.alvebex.dope.dialog.SingleAlbumDialog;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.utils.UploadUtil;
import com.alvebex.dope.utils.UploadUtil.OnUploadProcessListener;
import com.alvebex.dope.utils.Util;
import com.qq.e.v2.util.StringUtil;

/**
 * 发逗噗：sourceType 1 新发一篇（标题、内容、谁可以看、图片），sourceType 2 往逗噗postId里添图片（标题固定）。
 * isEdit：Bimp.tempSelectBitmap里有一张等着编辑的图片，进来就打开编辑。
 * 图片格子就是Bimp.tempSelectBitmap；发布时逐张上传，再在服务端建逗噗或添到逗噗里，然后回首页。
 */
public class AddPostActivity extends Activity implements OnUploadProcessListener {

	/**
	 * Handler codes. TO_EDIT_PHOTO and CLOSE_DIALOG come from the album and editor dialogs, which
	 * are given this handler.
	 */
	private static final int MESSAGE_PROMPT = 0;
	private static final int TO_EDIT_PHOTO = 1; // 相册选好了一张
	private static final int UPLOAD_FILE_DONE = 2; // 一张图上传结束
	private static final int ADD_POST_SUCCESS = 3;
	private static final int CLOSE_DIALOG = 9; // 编辑框的图片加载好了

	/** 谁可以看：所有人、仅好友、仅自己 */
	private static final String ALL_PEOPLE = "1";
	private static final String ONLY_FRIEND = "2";
	private static final String ONLY_MYSELF = "3";

	private Button btnBack;
	private TextView tvTitle;
	private TextView tvAdd;
	private EditText etTitle;
	private EditText content;
	private LinearLayout llJurisdiction;
	private TextView tvJurisdiction;
	private GridView noScrollgridview;
	private View rightLayout;
	private TextView tvFinish;
	private ImageView allPeople;
	private ImageView onlyFriend;
	private ImageView onlyMyself;

	/**
	 * Defaults to 1 when the intent has no sourceType; only 2 switches to adding images to postId.
	 */
	private int sourceType;
	private String postId;
	private String title;
	private boolean isEdit;
	/**
	 * Sent only with a new post; adding to an existing post ignores it.
	 */
	private String jurisdiction = ALL_PEOPLE;
	private String uid;

	private GridAdapter adapter;
	private SingleAlbumDialog singleAlbumDialog;
	private MyLoadingDialog myLoadingDialog;
	/** 已上传图片在服务端的文件名，按格子里的顺序 */
	private List<String> resources = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_post);
		sourceType = getIntent().getIntExtra("sourceType", 1);
		postId = getIntent().getStringExtra("postId");
		title = getIntent().getStringExtra("title");
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		uid = PreferenceUtil.getString(this, "uid");
		// 不是带图进来的，清掉别处留下的图
		if (!isEdit) {
			// Skipped when isEdit is true, because the image waiting to be edited is already in
			// the list and would be lost.
			Bimp.clearAll();
		}
		initView();
		// The waiting image opens with editor type 1, unlike album picks, which use type 2.
		if (isEdit && !Bimp.tempSelectBitmap.isEmpty()) {
			openEditor(Bimp.tempSelectBitmap.get(0), 1, true);
		}
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvAdd = (TextView) findViewById(R.id.tv_add);
		etTitle = (EditText) findViewById(R.id.et_title);
		content = (EditText) findViewById(R.id.content);
		llJurisdiction = (LinearLayout) findViewById(R.id.ll_jurisdiction);
		tvJurisdiction = (TextView) findViewById(R.id.jurisdiction);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		rightLayout = findViewById(R.id.right_relative_layout);
		tvFinish = (TextView) findViewById(R.id.tv_finish);
		allPeople = (ImageView) findViewById(R.id.all_people);
		onlyFriend = (ImageView) findViewById(R.id.only_friend);
		onlyMyself = (ImageView) findViewById(R.id.only_myself);

		// 往已有的逗噗里添图：标题是那篇的，谁可以看也随那篇
		if (sourceType == 2) {
			// The visibility row is hidden because visibility is not sent when adding to an
			// existing post.
			tvTitle.setText("添加到逗噗");
			etTitle.setText(title);
			etTitle.setEnabled(false);
			llJurisdiction.setVisibility(View.GONE);
		}
		// Sets the ticks and the label to everyone for both source types.
		selectJurisdiction(ALL_PEOPLE);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpMain();
			}
		});
		tvAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		llJurisdiction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel is shown by the visibility row and hidden again by tvFinish; choosing
				// an option alone does not close it.
				rightLayout.setVisibility(View.VISIBLE);
			}
		});
		tvFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rightLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.ll_all_people).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectJurisdiction(ALL_PEOPLE);
			}
		});
		findViewById(R.id.ll_only_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectJurisdiction(ONLY_FRIEND);
			}
		});
		findViewById(R.id.ll_only_myself).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectJurisdiction(ONLY_MYSELF);
			}
		});

		adapter = new GridAdapter();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Only the extra last cell reacts; tapping an existing image does nothing here.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一格是添加
				if (position == Bimp.tempSelectBitmap.size()) {
					openAlbum();
				}
			}
		});
	}

	/**
	 * 选中谁可以看：打勾，写到jurisdiction
	 */
	private void selectJurisdiction(String value) {
		// Any value other than "2" or "3" is labelled as everyone.
		jurisdiction = value;
		allPeople.setImageResource(ALL_PEOPLE.equals(value) ? R.drawable.sel_check : R.drawable.sel_nor);
		onlyFriend.setImageResource(ONLY_FRIEND.equals(value) ? R.drawable.sel_check : R.drawable.sel_nor);
		onlyMyself.setImageResource(ONLY_MYSELF.equals(value) ? R.drawable.sel_check : R.drawable.sel_nor);
		if (ONLY_FRIEND.equals(value)) {
			tvJurisdiction.setText("仅好友");
		} else if (ONLY_MYSELF.equals(value)) {
			tvJurisdiction.setText("仅自己");
		} else {
			tvJurisdiction.setText("所有人");
		}
	}

	/**
	 * 相册单选，选好后handler收到TO_EDIT_PHOTO
	 */
	private void openAlbum() {
		singleAlbumDialog = new SingleAlbumDialog(this, R.style.dialog_untran, handler);
		singleAlbumDialog.show();
		// Called after show() so the width and bottom gravity apply to the dialog now on screen.
		fullWidthBottom(singleAlbumDialog.getWindow());
	}

	/**
	 * 编辑图片。type 2：完成把图片加进格子，返回删掉图片；isEdit：编辑等着的那张。关掉后刷新格子
	 */
	private void openEditor(ImageItem imageItem, int type, boolean isEdit) {
		// The editor receives this handler, which is how CLOSE_DIALOG gets back here.
		ImageEditorDialog imageEditorDialog = new ImageEditorDialog(this, R.style.dialog_untran, imageItem, type, handler, isEdit);
		imageEditorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The grid refreshes when the editor closes, since the editor may have added an
				// image to Bimp or removed one.
				adapter.notifyDataSetChanged();
			}
		});
		imageEditorDialog.show();
		fullWidthBottom(imageEditorDialog.getWindow());
		// Stays over the editor until the handler gets CLOSE_DIALOG. It replaces any dialog
		// already held in the field.
		myLoadingDialog = MyLoadingDialog.showDialog(this, "加载中，请稍等...");
		myLoadingDialog.show();
	}

	private void fullWidthBottom(Window window) {
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display display = window.getWindowManager().getDefaultDisplay();
		// Uses the full display width, pinned to the bottom with no vertical offset.
		wlp.width = display.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		wlp.y = 0;
		window.setAttributes(wlp);
	}

	/**
	 * 发布：先检查标题和图片，再逐张上传
	 */
	private void submit() {
		if (StringUtil.isEmpty(etTitle.getText().toString().trim())) {
			MyToast.makeImgAndTextToast(this, MyToast.TYPE_INFO, "请输入标题！", Toast.LENGTH_SHORT);
			return;
		}
		if (Bimp.tempSelectBitmap.isEmpty()) {
			MyToast.makeImgAndTextToast(this, MyToast.TYPE_INFO, "请添加图片！", Toast.LENGTH_SHORT);
			return;
		}
		myLoadingDialog = MyLoadingDialog.showDialog(this, "发布中，请稍等...");
		// Not cancelable, so the back key cannot close it while the upload chain runs.
		myLoadingDialog.setCancelable(false);
		myLoadingDialog.show();
		// Cleared because its size chooses the next image; names left from a failed attempt would
		// otherwise skip images.
		resources.clear();
		toUploadFile();
	}

	/**
	 * 上传下一张（第resources.size()张）
	 */
	private void toUploadFile() {
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(this);
		// The index resources.size() walks the list: with 3 images, uploads go 0, 1, 2 as each
		// name comes back, one at a time. The list must not change meanwhile.
		uploadUtil.uploadFile(Bimp.tempSelectBitmap.get(resources.size()).getImagePath(), Util.img,
				HttpUtil.url + "common/uploadFile", new HashMap<String, String>());
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		// Passes the result to the handler so resources and the dialogs are changed only on the UI
		// thread.
		Message msg = Message.obtain();
		msg.what = UPLOAD_FILE_DONE;
		msg.arg1 = responseCode;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	@Override
	public void onUploadProcess(int uploadSize) {
	}

	@Override
	public void initUpload(int fileSize) {
	}

	/**
	 * 图片都上传了：新发一篇逗噗，或添到逗噗postId里
	 */
	private void addPost() {
		// The views and the location hook are read here on the UI thread, before the worker thread
		// starts.
		final String titleText = etTitle.getText().toString().trim();
		final String contentText = content.getText().toString().trim();
		final String resourcesText = join(resources);
		final String locationParams = getLocationParams();
		new Thread() {
			@Override
			public void run() {
				String url;
				// Adding to a post sends only postId, content and the file names; title, type,
				// visibility and location go only with a new post.
				if (sourceType == 2) {
					url = HttpUtil.url + "post/addFiles?uid=" + uid + "&postId=" + postId
							+ "&content=" + encodeParam(contentText) + "&resources=" + resourcesText;
				} else {
					url = HttpUtil.url + "post/addPost?uid=" + uid + "&type=" + getPostType()
							+ "&title=" + encodeParam(titleText) + "&content=" + encodeParam(contentText)
							+ "&jurisdiction=" + jurisdiction + "&resources=" + resourcesText + locationParams;
				}
				// Sent as a GET with every field in the query string.
				String json = HttpUtil.httpGet(url);
				if (!StringUtil.isEmpty(json)) {
					try {
						JSONObject jsonObject = new JSONObject(json);
						boolean success = jsonObject.getBoolean("success");
						String statusCode = jsonObject.getString("statusCode");
						// Success needs both the flag and statusCode "1"; the server's message
						// becomes the success toast.
						if (success && "1".equals(statusCode)) {
							Message message = new Message();
							message.what = ADD_POST_SUCCESS;
							message.obj = jsonObject.getString("message");
							handler.sendMessage(message);
						} else {
							sendPrompt(jsonObject.getString("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					sendPrompt("网络不可用，请连接可用网络！");
				}
			}
		}.start();
	}

	/**
	 * 逗噗的类型：普通"1"（匿名的侃啥是"2"）
	 */
	protected String getPostType() {
		// AddAnonymousActivity overrides this to return "2".
		return "1";
	}

	/**
	 * 新发逗噗时附带的位置参数；普通逗噗不带
	 */
	protected String getLocationParams() {
		// Appended as it is, so an override must start with & and encode its own values.
		return "";
	}

	private void sendPrompt(String text) {
		Message message = new Message();
		MessageCustom messageCustom = new MessageCustom();
		messageCustom.setMessageContent(text);
		messageCustom.setMessageType(MyToast.TYPE_INFO);
		message.what = MESSAGE_PROMPT;
		message.obj = messageCustom;
		handler.sendMessage(message);
	}

	private static String join(List<String> list) {
		// Encodes each name and joins them with plain commas: names "a" and "b c" give "a,b+c".
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(encodeParam(s));
		}
		return sb.toString();
	}

	private static String encodeParam(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the raw-value fallback is
			// not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_PROMPT:
				// Dismissing here ends the loading state for both server failures and upload
				// errors.
				if (myLoadingDialog != null) {
					myLoadingDialog.dismiss();
				}
				MessageCustom messageCustom = (MessageCustom) msg.obj;
				MyToast.makeImgAndTextToast(AddPostActivity.this, messageCustom.getMessageType(),
						messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
				break;
			case TO_EDIT_PHOTO:
				// 选中的图（相册给的副本）在Bimp第一个：拿出来交给编辑（编辑会改写文件，返回会删掉它）
				if (!Bimp.tempSelectBitmap.isEmpty()) {
					// An empty list means nothing was picked, so no editor opens.
					openEditor(Bimp.tempSelectBitmap.remove(0), 2, false);
				}
				break;
			case CLOSE_DIALOG:
				if (myLoadingDialog != null) {
					myLoadingDialog.dismiss();
				}
				break;
			case UPLOAD_FILE_DONE:
				// A non-success code or an empty name stops the chain. Names uploaded so far stay
				// until the next submit clears them.
				if (msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE && !StringUtil.isEmpty((String) msg.obj)) {
					resources.add((String) msg.obj);
					// With 2 images, the first name makes the size 1 < 2, so image 1 uploads; the
					// second makes it 2, so addPost runs.
					if (resources.size() < Bimp.tempSelectBitmap.size()) {
						toUploadFile();
					} else {
						addPost();
					}
				} else {
					// The MESSAGE_PROMPT this sends also closes the loading dialog.
					sendPrompt("图片上传失败，请重试！");
				}
				break;
			case ADD_POST_SUCCESS:
				if (myLoadingDialog != null) {
					myLoadingDialog.dismiss();
				}
				MyToast.makeImgAndTextToast(AddPostActivity.this, MyToast.TYPE_SUCCESS, (String) msg.obj, Toast.LENGTH_SHORT);
				jumpMain();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 回首页
	 */
	private void jumpMain() {
		// Clears the shared list so these images do not show up in the next post screen.
		Bimp.clearAll();
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// Tab 0 opens the main tabs on home.
		intent.putExtra("tadid", 0);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 图片格子：Bimp.tempSelectBitmap里的图，最后一格是添加
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell holds the add button, so an empty list shows only that cell.
			return Bimp.tempSelectBitmap.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < Bimp.tempSelectBitmap.size() ? Bimp.tempSelectBitmap.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_published_grida, parent, false);
			}
			// The image is set on every call, so a reused cell never keeps the picture from its
			// earlier position.
			ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			if (position < Bimp.tempSelectBitmap.size()) {
				image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			} else {
				image.setImageResource(R.drawable.icon_addpic);
			}
			return convertView;
		}
	}
}
