/*
 * Shows the signed-in user's friend list with a letter sidebar and a search box, and lets the user
 * open a friend's info dialog or delete a friend. findFriend fetches the list on a worker thread
 * and stores it in friendList, then posts to friendHandler, which runs on the main thread and
 * assigns section letters, sorts and hands the list to the adapter. Deletes and adds also run on
 * worker threads and report back through friendHandler with toast or removal messages. friendList,
 * selectedPosition, uid and friend are shared between the handler, the listeners and these
 * threads.
 */
package com.alvebex.dope.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.adapter.FriendListAdapter;
import com.alvebex.dope.address.CharacterParser;
import com.alvebex.dope.address.ClearEditText;
import com.alvebex.dope.address.FriendPinyinComparator;
import com.alvebex.dope.address.SideBar;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.AddFriendDialog;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.entity.Friend;
import com.alvebex.dope.entity.FriendChildren;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的好友界面
 */
public class UserFriendActivity extends Activity{
	
	/** 返回Button */
	private Button btnBack;
	
	/** 显示提示消息 */
	private static final int MESSAGE_PROMPT=0;
	/** 加载网络图片 */
	private static final int LOADING_IMG=1;
	/** 确定加为好友 */
	private static final int ADD_FRIEND=2;
	/** 好友加载成功 */
	private static final int FRIEND_SUCCEED=3;
	/** 单击图片进入用户主页 */
	private static final int ONCLICK_IMG=4;
	/** 删除好友 */
	private static final int ONCLICK_DELETE=5;
	/** 删除好友成功 */
	private static final int DELETE_ONCLICK_SUCCESS=6;
	
	/** 好友请求参数 */
	private Friend friend=null;
	/**
	 * Current user's id, read lazily from the "uid" preference the first time a request needs it.
	 */
	private String uid;
	/**
	 * Dismissed by closeDialo after a successful add or delete, when it is non-null.
	 */
	private AddFriendDialog builder=null;
	/**
	 * Created in onCreate on the main thread, so worker threads send it messages and their results
	 * are applied on the main thread.
	 */
	private Handler friendHandler=null;
	
	/** 好友集合 */
	private List<FriendChildren> friendList=null;
	/**
	 * Turns names, numbers and phones into strings used for filtering and for the first-letter
	 * sections.
	 */
	private CharacterParser characterParser;
	private FriendPinyinComparator friendPinyinComparator;
	
	private SideBar sideBar;
	private TextView textView;
	private ListView listView;
	private FriendListAdapter friendListAdapter;
	/**
	 * Search box whose text drives filterFriendData on every change.
	 */
	private ClearEditText mClearEditText;
	/** 选中位置 */
	private int selectedPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_friend);
		// Order matters: the handler must exist before initFriendListener builds the adapter with
		// it, and the views and characterParser must be bound before listeners use them. initData
		// runs last so the adapter is ready when fetched friends arrive.
		initHandler();
		initView();
		initListener();
		initFriendView();
		initFriendListener();
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Returns at once; the list is filled later through the FRIEND_SUCCEED message.
		findFriend();
	}
	
	/**
	 * 好友基础信息展示
	 */
	private void initFriendView(){
		this.friendPinyinComparator = new FriendPinyinComparator();
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		textView= (TextView) findViewById(R.id.dialog);
		listView = (ListView) findViewById(R.id.country_lvcountry);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// Gives the sidebar the TextView found at R.id.dialog.
		sideBar.setTextView(textView);
	}
	
	/**
	 * 好友事件监听
	 */
	private void initFriendListener(){
		
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Returns -1 when no row has that letter, and then the list does not scroll. The
				// touched string must be non-empty or charAt throws.
				int position = friendListAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		
		// During onCreate this runs before findFriend, so friendList is still null and the adapter
		// starts with an empty list.
		if(friendList==null){
			friendList =new ArrayList<FriendChildren>();
		} else{
			friendList = filledFriendData(friendList);
			Collections.sort(friendList, friendPinyinComparator);
		}

		// The adapter keeps its own list reference and also receives friendHandler.
		friendListAdapter = new FriendListAdapter(this, friendList,friendHandler);
		listView.setAdapter(friendListAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		
				selectedPosition=position;
				// Guards against clicks on rows past the adapter's count, such as a footer.
				if(selectedPosition<friendListAdapter.getCount()){
					statusOnClick();
				}
			}
		});
		
		mClearEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Refilters on every keystroke, including when the text is cleared.
				filterFriendData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	/**
	 * 绑定控件
	 */
	private void initView(){
		characterParser = CharacterParser.getInstance();
		btnBack=(Button)findViewById(R.id.btn_back);
	}
	
	/**
	 * 点击事件监听
	 */
	private void initListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The back button and the back key both leave through jumpUser.
				jumpUser();
			}
		});
	}
	
	/**
	 * 初始化处理器
	 */
	private void initHandler(){
		friendHandler=new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PROMPT:
					if(msg.obj!=null){
						MessageCustom messageCustom=(MessageCustom)msg.obj;
						if(messageCustom!=null){
							// Shows a toast whose icon comes from the message type and whose text
							// is the content.
							MyToast.makeImgAndTextToast(
									UserFriendActivity.this,
									messageCustom.getMessageType(),
									messageCustom.getMessageContent(),
									Toast.LENGTH_SHORT);
						}
					}
					break;
				// findFriend has already stored the parsed list in friendList; reloading assigns
				// letters, sorts and shows it. Any exception is printed and the list stays as it
				// was.
				case FRIEND_SUCCEED:
					try {
						//重新加载好友
						reloadFriend();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case ONCLICK_IMG:
					if(msg.obj!=null){
						// obj holds a row index as text, an index into the adapter's shown list; a
						// non-numeric value makes parseInt throw.
						selectedPosition = Integer.parseInt(msg.obj.toString());
						statusOnClick();
					}
					break;
				case ONCLICK_DELETE:
					if(msg.obj!=null){
						// Starts a server delete for the friend at this index of the shown list.
						int position=Integer.parseInt(msg.obj.toString());
						deleteFriend(position);
					}
					break;
				case DELETE_ONCLICK_SUCCESS:
					// A delete in the info dialog removes the row at selectedPosition (the last item click
					// or ONCLICK_IMG, an index into the shown list); a swipe delete carries its
					// friend in obj. The friend leaves both the shown and the full list.
					FriendChildren deleted=msg.obj!=null?(FriendChildren)msg.obj:friendListAdapter.getList().get(selectedPosition);
					// remove(Object) returns false without error when the friend is not in a list,
					// so removing from both lists also works when they are the same list object.
					friendListAdapter.getList().remove(deleted);
					friendList.remove(deleted);
					friendListAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 显示选中好友的信息
	 */
	public void statusOnClick() {
		// selectedPosition must be a valid index into the list the adapter shows, filtered or not; an
		// empty or null list shows nothing.
		if(friendList!=null && !friendList.isEmpty()){
			FriendChildren friendObj=friendListAdapter.getList().get(selectedPosition);
			if(friendObj!=null){
				// The dialog gets a new Member carrying only the id, username, head image and
				// number.
				Member member=new Member();
				member.setId(friendObj.getFriend().getId());
				member.setUsername(friendObj.getFriend().getUsername());
				member.setHeadImg(friendObj.getFriend().getHeadImg());
				member.setNumber(friendObj.getFriend().getNumber());
				jumpFriendHomepage(member);
			}
		}
	}

	/**
	 * 删除好友
	 */
	public void deleteFriend(int position) {
		// The uid is taken from the "uid" preference once and then reused.
		if(StringUtil.isEmpty(uid)){
			uid=PreferenceUtil.getString(this, "uid");
		}
		// One Friend object is reused for every add and delete; its ids are overwritten here.
		if(friend==null){
			friend=new Friend();
		}
		// The row is read on the calling thread and kept final, so the worker later names this
		// exact object for removal even if the shown list changes meanwhile.
		final FriendChildren deleted=friendListAdapter.getList().get(position);
		Member member=deleted.getFriend();
		if(member!=null &&!StringUtil.isEmpty(member.getId())){
			friend.setMemberId(uid);
			friend.setFriendId(member.getId());
		}
		// Nothing is sent, and no message is posted, unless both ids are set.
		if(friend!=null && !StringUtil.isEmpty(friend.getMemberId()) 
				&& !StringUtil.isEmpty(friend.getFriendId())){
			new Thread(){
				public void run() {
					// Builds the delete URL from the member id and friend id, appended as they
					// are.
					String urlPar=HttpUtil.url+"member/delFriend?uid="+friend.getMemberId()+"&fid="
							+friend.getFriendId();
					// An empty reply is treated as no network and shown as an info toast.
					String json=HttpUtil.httpGet(urlPar);
					if(!StringUtil.isEmpty(json)){
						try {
							JSONObject jsonObject=new JSONObject(json);
							// Expects success, statusCode and message keys. A missing key throws
							// JSONException, which is only printed, so no toast appears.
							boolean success=jsonObject.getBoolean("success");
							if(success){
								String statusCode=jsonObject.getString("statusCode");
								// Only statusCode "1" counts as deleted; any other code shows the
								// server's message.
								if("1".equals(statusCode)){
									closeDialo();
									Message message=new Message();
									MessageCustom messageCustom=new MessageCustom();
									messageCustom.setMessageContent("删除成功！");
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what=MESSAGE_PROMPT;
									message.obj=messageCustom;
									// The toast message is sent before the removal message, and
									// the handler runs them in that order.
									friendHandler.sendMessage(message);
									// 从列表中移除删掉的好友
									friendHandler.sendMessage(friendHandler.obtainMessage(DELETE_ONCLICK_SUCCESS, deleted));
								}else{
									String messages=jsonObject.getString("message");
									Message message=new Message();
									MessageCustom messageCustom=new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what=MESSAGE_PROMPT;
									message.obj=messageCustom;
									friendHandler.sendMessage(message);
								}
							}else{
								String messages=jsonObject.getString("message");
								Message message=new Message();
								MessageCustom messageCustom=new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what=MESSAGE_PROMPT;
								message.obj=messageCustom;
								friendHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Message message=new Message();
						MessageCustom messageCustom=new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what=MESSAGE_PROMPT;
						message.obj=messageCustom;
						friendHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	/**
	 * 添加好友
	 */
	public void addFriend() {
		// Sends the add request only when both the member id and friend id are already set on
		// friend; the remark is URL-encoded into the query.
		if(friend!=null && !StringUtil.isEmpty(friend.getMemberId()) 
				&& !StringUtil.isEmpty(friend.getFriendId())){
			// Same reply handling as deleteFriend, but success only shows a toast and leaves the
			// friend list unchanged.
			new Thread(){
				public void run() {
					// Only the remark is URL-encoded; both ids are appended as they are.
					String urlPar=HttpUtil.url+"member/joinFriend?uid="+friend.getMemberId()+"&friendId="
							+friend.getFriendId()+"&remark="+Uri.encode(friend.getRemark());
					String json=HttpUtil.httpGet(urlPar);
					if(!StringUtil.isEmpty(json)){
						try {
							JSONObject jsonObject=new JSONObject(json);
							boolean success=jsonObject.getBoolean("success");
							if(success){
								String statusCode=jsonObject.getString("statusCode");
								if("1".equals(statusCode)){
									closeDialo();
									Message message=new Message();
									MessageCustom messageCustom=new MessageCustom();
									messageCustom.setMessageContent("成功添加申请！");
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what=MESSAGE_PROMPT;
									message.obj=messageCustom;
									friendHandler.sendMessage(message);
								}else{
									String messages=jsonObject.getString("message");
									Message message=new Message();
									MessageCustom messageCustom=new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what=MESSAGE_PROMPT;
									message.obj=messageCustom;
									friendHandler.sendMessage(message);
								}
							}else{
								String messages=jsonObject.getString("message");
								Message message=new Message();
								MessageCustom messageCustom=new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what=MESSAGE_PROMPT;
								message.obj=messageCustom;
								friendHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Message message=new Message();
						MessageCustom messageCustom=new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what=MESSAGE_PROMPT;
						message.obj=messageCustom;
						friendHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}
	
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 */
	private void filterFriendData(String filterStr) {
		List<FriendChildren> filterDateList = new ArrayList<FriendChildren>();
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter shows the whole friendList object, which the sort below then
			// reorders in place.
			filterDateList = friendList;
		} else {
			filterDateList.clear();
			for (FriendChildren friendChildren : friendList) {
				String name = friendChildren.getFriend().getUsername();
				String number = friendChildren.getFriend().getNumber();
				String phone = friendChildren.getFriend().getPhone();
				// Null fields become "" so the checks below never see null.
				name=(name==null)?"":name;
				number=(number==null)?"":number;
				phone=(phone==null)?"":phone;
				// A friend matches when the filter occurs anywhere in the raw name, number or
				// phone, or begins a converted string. Both checks are case-sensitive. For
				// example, filter "13" matches phone "01389" because indexOf finds it at index 1.
				if ( name.indexOf(filterStr) != -1
						|| characterParser.getSelling(name).startsWith(filterStr) 
						|| number.indexOf(filterStr) != -1
						|| characterParser.getSelling(number).startsWith(filterStr)
						|| phone.indexOf(filterStr) != -1
						|| characterParser.getSelling(phone).startsWith(filterStr)) {
					filterDateList.add(friendChildren);
				}
			}
		}
		// Matches are sorted with the same comparator as the full list before they are shown.
		Collections.sort(filterDateList, friendPinyinComparator);
		friendListAdapter.updateListView(filterDateList);
	}
	
	/**
	 *重新加载好友
	 */
	private void reloadFriend(){
		// Section letters are assigned before sorting, and the adapter then reloads the sorted
		// list.
		friendList = filledFriendData(friendList);
		Collections.sort(friendList, friendPinyinComparator);
		friendListAdapter.reload(friendList);
	}
 	
	/**
	 * 根据用户uid查询关注好友对象
	 */
	private void findFriend(){
		if(StringUtil.isEmpty(uid)){
			uid=PreferenceUtil.getString(this, "uid");
		}
		try {
			new Thread(){
				public void run() {
					// The uid is appended to the query as it is, without encoding.
					String url=HttpUtil.url+"member/friendNoPageList?uid="+uid;
					String json=HttpUtil.httpGet(url);
					if(!StringUtil.isEmpty(json)){
						try {
							JSONObject jsonObject=new JSONObject(json);
							boolean success=jsonObject.getBoolean("success");
							if(success){
								String statusCode=jsonObject.getString("statusCode");
								if("1".equals(statusCode)){
									String data=jsonObject.getString("data");
									Gson gson=new Gson();
									// friendList is replaced on this worker thread; the main
									// thread only rebuilds the view after FRIEND_SUCCEED arrives.
									friendList= gson.fromJson(data, new TypeToken<List<FriendChildren>>() {}.getType());
									// A null or empty result sends nothing, so the empty list from
									// onCreate stays on screen. A success reply whose statusCode
									// is not "1" is also silent.
									if(friendList!=null && !friendList.isEmpty()){
										Message message=new Message();
										message.what=FRIEND_SUCCEED;
										friendHandler.sendMessage(message);
									}
								}
							}else{
								String messages=jsonObject.getString("message");
								Message message=new Message();
								MessageCustom messageCustom=new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what=MESSAGE_PROMPT;
								message.obj=messageCustom;
								friendHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Message message=new Message();
						MessageCustom messageCustom=new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what=MESSAGE_PROMPT;
						message.obj=messageCustom;
						friendHandler.sendMessage(message);
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 为ListView填充数据
	 * 
	 */
	private List<FriendChildren> filledFriendData(List<FriendChildren> list) {
		
		// An empty or missing name gets "#"; any other failure stops letter assignment for the
		// remaining entries, and the list is still returned.
		try {
			// Appending "#" means substring(0, 1) never fails on an empty converted name. For
			// example, "li" becomes "li#", then "L"; a result starting with "3" gives "3", which
			// fails [A-Z] and becomes "#".
			for (int i = 0; i < list.size(); i++) {
				String sortString = (characterParser.getSelling(list.get(i).getFriend().getUsername()) + "#").substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					list.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					list.get(i).setSortLetters("#");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 重写back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		// The back key is consumed (flag stays true) and goes to MainActivity instead of simply
		// finishing; other keys get default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			jumpUser();
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * 关闭Dialog
	 */
	private void closeDialo(){
		if(builder!=null){
			builder.dismiss();
		}
	}
	
	/**
	 * 跳转到好友主页
	 */
	private void jumpFriendHomepage(Member member){
		// The dialog shares friendHandler, which receives its messages such as deletes.
		FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(this,R.style.dialog_untran,member,friendHandler);
		friendUserInfoDialog.show();
		// The window attributes are changed after show(): full display width, bottom gravity and a
		// y offset of 0, so the dialog sits along the bottom edge.
		Window dialogWindow = friendUserInfoDialog.getWindow();
		WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
		WindowManager wm = dialogWindow.getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高度
		wlp.width = d.getWidth(); // 宽度
		wlp.gravity = Gravity.BOTTOM;
		if(wlp.gravity==Gravity.BOTTOM){
			wlp.y = 0;
		}
		dialogWindow.setAttributes(wlp);
	}
	
	/**
	 * 界面跳转
	 */
	private void jumpUser(){
		Intent intent=new Intent();
		intent.setClass(UserFriendActivity.this, MainActivity.class);
		// Opens MainActivity with extra "tadid" set to 4, then finishes this activity so going
		// back does not return here.
		intent.putExtra("tadid", 4);
		startActivity(intent);
		finish();
	}
}
