/*
 * Shows the phone contacts passed in the intent as a list sorted by first letter, with a letter
 * sidebar for jumping and a search box that filters by name, number or phone. onCreate reads the
 * extras "sourceDateList" and "queryValue", and initView gives each member a sort letter, sorts
 * the list and binds the adapter. Tapping a contact opens an add-friend dialog or sends an
 * invitation SMS, depending on its relation value. Network work runs on plain threads and comes
 * back to the main thread through mHandler or handler, which show toasts or update the dialog.
 * Both the back key and the back button return to AddFriendMainActivity.
 */
package com.alvebex.dope.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.adapter.MobileContactAdapter;
import com.alvebex.dope.address.CharacterParser;
import com.alvebex.dope.address.ClearEditText;
import com.alvebex.dope.address.PinyinComparator;
import com.alvebex.dope.address.SideBar;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.AddFriendDialog;
import com.alvebex.dope.entity.Friend;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PictureUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.utils.SmsUtil;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileContactActivity extends Activity {
	private static final int MESSAGE_PROMPT = 0;
	private static final int LOADING_IMG = 1;
	private static final int ADD_FRIEND = 2;
	/**
	 * Holds the full, unfiltered contacts; filterData reads it to build the shown list but adds
	 * nothing to it.
	 */
	private List<Member> sourceDateList;// 数据源
	private ListView sortListView;// 联系人页面
	private SideBar sideBar;// 右边拼音导航
	private TextView textView;// 中心弹出选中字符
	private ClearEditText mClearEditText;// 搜索框
	private CharacterParser characterParser;// 汉字转拼音
	private PinyinComparator pinyinComparator;// 拼音比较器
	private Button btnBack;// 返回键
	private Handler mHandler;// 消息处理器
	private MobileContactAdapter adapter;// 数据适配器
	/**
	 * Received from the caller and handed back in jumpFriendMain; this screen only passes it
	 * through.
	 */
	private String queryValue; // 用户搜索的关键词
	
	private String iconurl = null;// 头像
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run there.
	 */
	private Handler handler = null;
	/**
	 * Written by the loader thread in loadingImg and read by runnableUi on the main thread.
	 */
	private Bitmap bmp = null;// 加载的头像图片
	private Friend friend = null;// 申请的好友

	/**
	 * Set only when a contact with relation 0 or 2 is tapped; runnableUi and closeDialo both use
	 * it.
	 */
	private AddFriendDialog builder = null;// 确认添加的dialog
	
	/**
	 * Posted to handler once a head image has loaded, so setHeadImg runs on the main thread.
	 */
	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			// 更新界面
			builder.setHeadImg(bmp);
		}
	};
	
	/**
	 * LOADING_IMG carries an image path string and starts loadingImg; ADD_FRIEND carries a Friend,
	 * which is stored in friend before addFriend reads it. A message with a null obj is ignored.
	 */
	private Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_IMG:
				if (msg.obj != null) {
					loadingImg(msg.obj.toString());
				}
				break;
			case ADD_FRIEND:
				if(msg.obj != null){
					friend = (Friend)msg.obj;
					addFriend();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_mobile_contact);
		// The extras must be read before initView, which sorts and binds sourceDateList.
		Bundle bundle = getIntent().getExtras();// 得到传过来的bundle
		if (bundle != null) {
			sourceDateList = (List<Member>) bundle.getSerializable("sourceDateList");
			queryValue = bundle.getString("queryValue");
		}
		handler = new Handler();
		initView();
		initData();
	}

	private void initView() {
		// Shows toasts for results posted from background threads, and is created here on the main
		// thread so the toasts run there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(MobileContactActivity.this, messageCustom.getMessageType(),
									messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		characterParser = CharacterParser.getInstance();// 实例化汉字转拼音类
		pinyinComparator = new PinyinComparator();// 实例化

		btnBack = (Button)findViewById(R.id.btn_back);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		textView = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(textView);
		//返回上一页
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpFriendMain();
			}});
		
		// 设置右侧触摸监听，右边字母的点击事件
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		// 设置listView的点击事件
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the list the adapter shows, so after a search the member is
				// taken from the filtered list.
				if (sourceDateList != null && !sourceDateList.isEmpty()) {
					Member listViewObj = (Member) adapter.getItem(position);// 获取点击的对象
					// 关系为0或者2时弹出添加好友对话框,为3时发送邀请短信
					if (!StringUtil.isEmpty(listViewObj.getRelation())) {
						if(listViewObj.getRelation().equals("0") || listViewObj.getRelation().equals("2")){
							// 弹出dialog
							LayoutInflater factory = LayoutInflater.from(MobileContactActivity.this);
							View textEntryView = factory.inflate(R.layout.dialog_add_friend, null);
							// The dialog view is made 80% of the display width, for example 864
							// pixels on a screen 1080 pixels wide.
							textEntryView.setMinimumWidth((int)(getWindowManager().getDefaultDisplay().getWidth()*0.8));  
							/* 确认申请dialog */
							builder = new AddFriendDialog(MobileContactActivity.this,R.style.addFriendDialog,listViewObj,textEntryView);
							// 自定义对话框
							builder.setContentView(textEntryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							builder.show();
							builder.setCanceledOnTouchOutside(false);
						}else if(listViewObj.getRelation().equals("3")){
							// 发送短信
							String number = PreferenceUtil.getString(MobileContactActivity.this, "number");
							if(!StringUtil.isEmpty(number)){
								// The invitation body puts the user's number between
								// HttpUtil.tatil1 and HttpUtil.tatil2, followed by
								// HttpUtil.shareSms.
								String urlStr = HttpUtil.tatil1 + number + HttpUtil.tatil2 + HttpUtil.shareSms;  
								SmsUtil.sendSmsWithBody(MobileContactActivity.this,listViewObj.getPhone(),urlStr);
							}else{
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("请登录后在进行邀请！");
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								mHandler.sendMessage(message);
							}
						}
					}
				}
			}
		});

		// Without contacts from the intent, an empty list is bound so the adapter and the filter
		// still work; otherwise each member gets its sort letter before the pinyin sort.
		if (sourceDateList == null) {
			sourceDateList = new ArrayList<Member>();
		} else {
			sourceDateList = filledData(sourceDateList);
			Collections.sort(sourceDateList, pinyinComparator);
		}
		adapter = new MobileContactAdapter(this, sourceDateList);
		sortListView.setAdapter(adapter);// 填充适配器
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every change, including a change back to an empty string, which
				// restores the full list.
				filterData(s.toString());// 搜索
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initData() {
		
	}

	/* 加载头像图片 */
	public void loadingImg(String headImg) {
		// Kept in a field because the anonymous thread reads it.
		iconurl = headImg;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The image path is appended as the url parameter of file/showFile under
				// HttpUtil.url.
				String url = HttpUtil.url + "file/showFile?url=" + iconurl;// 图片服务器上的路径
				try {
					bmp = PictureUtil.getURLimage(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only a non-null bitmap triggers the dialog update.
				if (bmp != null) {
					handler.post(runnableUi);
				}
			}
		}).start();
	}
	
	/* 申请添加好友 */
	public void addFriend(){
		// Needs a friend with non-empty member and friend ids; otherwise nothing is sent and no
		// message is shown.
		if(friend != null){
			if(!StringUtil.isEmpty(friend.getMemberId()) && !StringUtil.isEmpty(friend.getFriendId())){
				// 开启线程添加好友
				new Thread() {
					public void run() {
						String urlPar = HttpUtil.url + "member/joinFriend?uid=" + friend.getMemberId() + "&friendId=" + friend.getFriendId()
								+ "&remark=" + Uri.encode(friend.getRemark());// 构造请求地址
						String json = HttpUtil.httpGet(urlPar);// 发送一个json格式的get请求地址
						// An empty response is treated as no network and reported with the prompt
						// below.
						if (!StringUtil.isEmpty(json)) {
							// 返回结果
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(json);
								boolean success = jsonObject.getBoolean("success");
								if (success) {
									// 获取状态码
									String statusCode = jsonObject.getString("statusCode");
									// Only success true together with statusCode "1" closes the
									// dialog and shows a success toast; any other answer shows the
									// server's message as info.
									if ("1".equals(statusCode)) {
										// 关闭dialog
										closeDialo();
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent("成功添加申请！");
										messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									} else {
										String messages = jsonObject.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}
								} else {
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								// A malformed response is only logged, and the user sees no
								// prompt.
								e.printStackTrace();
							}
	
						} else {
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							mHandler.sendMessage(message);
						}
					}
				}.start();
			}
		}
		
	}

	private List<Member> filledData(List<Member> list) {
		try {
			// Each member's sort letter is the first character of the getSelling result for its
			// address-book name, upper-cased: "zhang" gives "Z", while a result starting with a
			// digit, such as "138", gives "#".
			for (int i = 0; i < list.size(); i++) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(list.get(i).getUsernameMobile());
				// An empty pinyin string (an empty or missing name) gets "#".
				String sortString = (pinyin + "#").substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					list.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					list.get(i).setSortLetters("#");
				}
			}
			return list;
		} catch (Exception e) {
			// Any exception during tagging is logged, and the list is returned as far as tagging
			// got.
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * An empty query restores the full list. Otherwise a member matches when the query is a
	 * substring of, or a prefix of the pinyin of, its address-book name (the one shown), number or
	 * phone, checked in that order. Each member is added at most once.
	 */
	private void filterData(String filterStr) {
		List<Member> filterDateList = new ArrayList<Member>();
		if (TextUtils.isEmpty(filterStr)) {
			// With an empty query the full list itself is sorted and shown, not a copy of it.
			filterDateList = sourceDateList;
		} else {
			filterDateList.clear();
			for (Member filterCollect : sourceDateList) {
				String name = filterCollect.getUsernameMobile();
				String number = filterCollect.getNumber();
				String phone = filterCollect.getPhone();
				name = name == null ? "" : name;
				number = number == null ? "" : number;
				phone = phone == null ? "" : phone;
				if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(filterCollect);
				} else if(number.indexOf(filterStr) != -1 || characterParser.getSelling(number).startsWith(filterStr)){
					filterDateList.add(filterCollect);
				}else if(phone.indexOf(filterStr) != -1 || characterParser.getSelling(phone).startsWith(filterStr)){
					filterDateList.add(filterCollect);
				}
			}
		}
		/* 根据a-z进行排序源数据 */
		Collections.sort(filterDateList, pinyinComparator);
		// The adapter switches to this list, which is why item clicks read members through
		// adapter.getItem.
		adapter.updateListView(filterDateList);
	}

	/**
	 * 重写接受返回键事件
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			jumpFriendMain();
			// Returning true consumes the back key, so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*跳转到添加朋友主页*/
	private void jumpFriendMain(){
		Intent intent = new Intent();  
		intent.setClass(MobileContactActivity.this,AddFriendMainActivity.class);
		// queryValue is forwarded only when it is non-empty.
		if(!StringUtil.isEmpty(queryValue)){
			intent.putExtra("queryValue",queryValue);
		}
		startActivity(intent);
		// finish closes this screen once AddFriendMainActivity has been started.
		finish();
	}
	
	private void closeDialo() {
		builder.dismiss();
	}
}
