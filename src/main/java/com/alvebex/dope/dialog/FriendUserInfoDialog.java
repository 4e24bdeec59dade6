/*
 * Shows another member's profile inside a dialog: name, avatar, level icons and a paged grid of
 * their works, with buttons to follow, unfollow, send a friend request, or edit and delete a
 * friend. Each network call runs on its own thread, reads a JSON reply with success, statusCode
 * and message fields, and posts a result code to mHandler, which updates the views on the thread
 * that created it. A second handler, viewhandler, takes paging signals from the pull-to-refresh
 * listener and the grid's scroll check, plus the signal that the full member record has arrived.
 * The shared tempFiles reply holds the relation string that showData turns into button visibility,
 * and each request changes that relation before posting success. onCreate must build the views and
 * mHandler before initData starts any request.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.adapter.FriendHomeAdapter;
import com.alvebex.dope.adapter.LevelHorizontalListViewAdapter;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.Friend;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.entity.TempFiles;
import com.alvebex.dope.listener.FriendHomeLoadingListener;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleImageView;
import com.alvebex.dope.view.FriendHomePullToRefreshLayout;
import com.alvebex.dope.view.LevelHorizontalScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class FriendUserInfoDialog extends Dialog{
	String TAG="FriendUserInfoDialog";
	private Context context;
	/** 提示信息 */
	private final static int MESSAGE_PROMPT = 0;
	/** 展示结果 */
	private final static int SUCCEED = 1;
	/** 刷新数据完成 */
	private static final int REFRESH_DATA_FINISH =  2;
	/** 加载数据完成 */
	private static final int LOADING_DATA_FINISH =  1;
	/** 查询用户成功 */
	private static final int FIND_MEMBER_SUCCEED = 3;
	
	// Handler given by the opener; after a successful delete it receives DELETE_ONCLICK_SUCCESS
	// just before this dialog closes. When it is null, no notice is sent.
	private Handler friendHandler;
	/**
	 * 错误
	 */
	private static final int ERROR = 3;
	// Created in initView and bound to the looper of the thread running onCreate. Worker threads
	// and the edit and follow dialogs post their outcomes here, so view changes happen on that
	// thread. Its codes overlap viewhandler's numbers, but each handler switches only on the
	// messages sent to it.
	private Handler mHandler;
	// Zero-based page index shared by loadSpareItems and loadMore. A refresh resets it to 0,
	// LOADING_DATA_FINISH raises it before the request, and ERROR lowers it again, so a failed
	// page is requested again next time.
	private Integer pageNo = 0;
	// Id of the signed-in user. Each request method reads it from preferences under "uid" while it
	// is still empty.
	private String uid = null;
	// The member being viewed. It is passed in by the caller and replaced by the fuller record
	// that findMemberById fetches.
	private Member member = null;
	private GridView mGridView;
	// Works shown in the grid. The loaders append to it or replace it, and a refresh clears it.
	private List<Files> filesList = null;
	private FriendHomeAdapter friendHomeAdapter;
	private AddAttDialog addAttDialog = null;
	// Remark text from the follow or edit dialogs. addAtt and editFriend add it to their request,
	// and showData shows it as the name while the relation is "2".
	private String remarktext = null;
	private FriendHomePullToRefreshLayout homePullToRefreshLayout;
	// Friend object delivered with ADD_FRIEND. addFriend reads its ids and remark, and showData
	// prefers its remark as the name for relation "1".
	private Friend friend = null;
	
	/**
	 * 添加好友Dialog
	 */
	private AddFriendDialog addFriendDialog = null;
	private TextView tvAddAtt;
	private TextView tvCancelAtt;
	private TextView tvAddFriend;
	private TextView tvEditFriend;
	// Last reply parsed by loadSpareItems, holding the relation string and the user's names
	// besides the first page of works. Request methods overwrite its relation on success, so
	// showData can switch buttons without reloading.
	private TempFiles tempFiles;
	private ImageView ivClose;
	private CircleImageView headImg;
	private TextView tvUsername;
	private LinearLayout ll_popup;
	private View parentView;
	// One popup with edit, delete and cancel buttons, built once in initView and shown each time
	// tvEditFriend is tapped.
	private PopupWindow pop=null;
	// Codes 6 and 7 are read by mHandler. DELETE_ONCLICK_SUCCESS has the same value as EDIT_FRIEND
	// but is only ever sent to friendHandler, so the two never meet in one switch.
	private static final int EDIT_FRIEND = 6;
	private static final int DELETE_ONCLICK_SUCCESS = 6;
	private static final int DELETE_SUCCEE = 7;
	/**
	 * 编辑好友Dialog
	 */
	private EditFriendDialog editFriendDialog = null;
	//是否留言
	boolean isUserMessage = false;
	//斗号等级数组集合
	private List<Integer> levelPicList = new ArrayList<Integer>();
	private TextView douhaoText;
	private LevelHorizontalScrollView levelHorizontalScrollView;
	private LevelHorizontalListViewAdapter levelHorizontalListViewAdapter =null;
	/**
	 * 添加关注成功
	 */
	private static final int ADD_FRIEND_ATT_SUCCEE = 5;
	/**
	 * 添加好友
	 */
	private static final int ADD_FRIEND = 2;
	/**
	 * 添加关注
	 */
	private static final int ADD_ATT = 4;
	private LinearLayout llUnreadFiles;

	// Keeps the caller's context, the member to show and an optional handler; views and requests
	// are set up later in onCreate. The context is cast to Activity when the child dialogs are
	// sized, so it must be one.
	public FriendUserInfoDialog(Context context, int theme,Member member,Handler friendHandler) {
    	super(context, theme);
    	this.context = context;
    	this.member = member;
    	this.friendHandler=friendHandler;
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_friend_user_info);
            // initView must run first: initListener wires views that initView finds, and the
            // requests started by initData post to mHandler, which initView creates.
            initView();
            initListener();
            initData();
    }
    
	private void initView() {
		if(levelPicList==null){
			levelPicList = new ArrayList<Integer>();
		}
		
		levelHorizontalScrollView = (LevelHorizontalScrollView) findViewById(R.id.level_list_horizontal);
		homePullToRefreshLayout = (FriendHomePullToRefreshLayout) this.findViewById(R.id.refresh_view);
		llUnreadFiles = (LinearLayout)findViewById(R.id.ll_unread_files);
		// The listener is handed viewhandler. That handler's REFRESH_DATA_FINISH case restarts
		// paging from page 0, and its LOADING_DATA_FINISH case fetches the next page.
		homePullToRefreshLayout.setOnRefreshListener(new FriendHomeLoadingListener(context,viewhandler));
		douhaoText = (TextView)findViewById(R.id.douhao_number);
		headImg = (CircleImageView)findViewById(R.id.head_img);
		tvUsername = (TextView)findViewById(R.id.tv_username);
		mGridView = (GridView)findViewById(R.id.list_photo_grid);
		ivClose = (ImageView)findViewById(R.id.iv_close);
		tvAddAtt = (TextView)findViewById(R.id.tv_add_att);
		tvCancelAtt = (TextView)findViewById(R.id.tv_cancel_att);
		tvAddFriend = (TextView)findViewById(R.id.tv_add_friend);
		tvEditFriend = (TextView)findViewById(R.id.tv_edit_friend);
	    parentView =  getWindow().getDecorView();
		// Setting a background drawable together with focusable and outside-touchable lets a touch
		// outside the popup dismiss it.
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindows_friend_set, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        pop.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        RelativeLayout parent =  (RelativeLayout) view.findViewById(R.id.parent);
        Button btEditFriend = (Button) view.findViewById(R.id.bt_edit_friend);
        Button btDeleteFriend = (Button) view.findViewById(R.id.bt_delete_friend);
        Button btCancel = (Button) view.findViewById(R.id.bt_cancel);
        // Each popup handler dismisses the popup and clears the slide-in animation that
        // tvEditFriend's click started on ll_popup. Edit and delete then go on to their action;
        // tapping the root area or cancel only closes.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {    
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        btEditFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
                openEditFriend();
            }
        });
        btDeleteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	pop.dismiss();
                ll_popup.clearAnimation();
                deleteFriend();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
                ll_popup.clearAnimation();
			}
		});
		
		if(filesList==null){
			filesList = new ArrayList<Files>();
		}
		// The adapter gets this list at creation. Later results reach it through reload when
		// SUCCEED arrives.
		friendHomeAdapter = new FriendHomeAdapter(filesList ,context);
		mGridView.setAdapter(friendHomeAdapter);
		
		
		// Result codes from the workers and child dialogs. SUCCEED redraws the grid and buttons;
		// ERROR and MESSAGE_PROMPT end the loading state and show a toast, and ERROR also rolls
		// the page back.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EDIT_FRIEND://编辑好友
					// A message with a null obj leaves no earlier remark behind.
					remarktext = (String)msg.obj;
					// An empty remark (EditFriendDialog sends null for it) gets a prompt and no
					// request is sent.
					if(!StringUtil.isEmpty(remarktext)){
						if(tempFiles!=null){
							tempFiles.setUsername(remarktext);
						}
						editFriend();
					}else{
						MyToast.makeImgAndTextToast(context, MyToast.TYPE_INFO, "请输入备注！", Toast.LENGTH_SHORT);
					}
					break;
				// The outcome text that deleteFriend attaches is not shown here. The opener is
				// told through friendHandler, and this dialog closes.
				case DELETE_SUCCEE://删除好友
					if(friendHandler!=null){
						friendHandler.sendEmptyMessage(DELETE_ONCLICK_SUCCESS);
					}
					dismiss();
					break;
				// A null obj keeps the Friend from an earlier ADD_FRIEND. addFriend does nothing
				// unless that object has both ids.
				case ADD_FRIEND: // 添加申请
					if (msg.obj != null) {
						friend = (Friend) msg.obj;
					}
					addFriend();
					break;
				// Shared success path for follow, unfollow, friend request and remark edit. The
				// worker has already changed the relation in tempFiles, so showData picks the new
				// buttons before the toast shows.
				case ADD_FRIEND_ATT_SUCCEE: //关注成功
					showData();
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(context,
									messageCustom.getMessageType(),
									messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				case ADD_ATT:// 添加关注
					// Clearing first means a follow without a remark does not reuse text from an
					// earlier edit or follow.
					remarktext = null;
					if (msg.obj != null) {
						remarktext = (String) msg.obj;
					}
					addAtt();
					break;
				case ERROR:
					// The empty-works view is shown only while no works are held, so a failed
					// later page keeps the existing grid visible.
					if(filesList!=null&&!filesList.isEmpty()){
						llUnreadFiles.setVisibility(View.GONE);
					}else{
						llUnreadFiles.setVisibility(View.VISIBLE);
					}
					
					// Example: pageNo is 2 and a load-more raises it to 3. The server has no page
					// 3, so this sets it back to 2 and the next load-more asks for 3 again. At 0
					// it stays at 0.
					if (pageNo != 0) {
						pageNo--;
					}
					closePullToRefreshLayoutLoad();
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						MyToast.makeImgAndTextToast(context, messageCustom.getMessageType(),
								messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
					}
					break;
				case SUCCEED:
					// SUCCEED is also sent when a reply has no works, so the relation buttons
					// still appear. reload receives filesList, which loadSpareItems may have just
					// pointed at the reply's own list.
					if(filesList!=null&&!filesList.isEmpty()){
						llUnreadFiles.setVisibility(View.GONE);
					}else{
						llUnreadFiles.setVisibility(View.VISIBLE);
					}
					closePullToRefreshLayoutLoad();
					showData();
					friendHomeAdapter.reload(filesList);
					break;
				case MESSAGE_PROMPT:
					closePullToRefreshLayoutLoad();
					if (msg.obj != null) {
						MessageCustom messageCustom = (MessageCustom) msg.obj;
						if (messageCustom != null) {
							MyToast.makeImgAndTextToast(context,
									messageCustom.getMessageType(),
									messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	// Fetches the member's full record by id on a worker thread. When the reply parses to a
	// member, it replaces member and posts FIND_MEMBER_SUCCEED so the level row is built from the
	// new record. Failures and empty replies post nothing, and the member passed in stays.
	private void findMemberById(){
		if(member!=null&&!StringUtil.isEmpty(member.getId())){
			new Thread() {
				public void run() {
					String url = HttpUtil.url + "member/findUserById?id="+member.getId();
					String json = HttpUtil.httpGet(url);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success == true) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									// 请求成功
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									Type type = new TypeToken<Member>() {
									}.getType();
									Member memberFind = gson.fromJson(data, type);
									if (memberFind != null) {
										member = memberFind;
										viewhandler.sendEmptyMessage(FIND_MEMBER_SUCCEED);
									}
								} 
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} 
				}
			}.start();
		}
	}
	/**
	 * 
	 * <p>Title: initLevel</p>
	 * <p>Description:  初始化斗号等级</p>
	 */
	private void initLevel() {
		// Adds one level_5 icon for each full five levels, plus one icon for the remainder.
		// Example: level 12 gives a=2 and b=2, so two level_5 icons then level_2, three in all.
		// Level 10 gives two level_5 icons and no remainder icon. Level 0 or an empty level gives
		// a single level_0.
		String level = member.getIntegralLevel();
		if (!StringUtil.isEmpty(level)) {
			Integer levelNumber = Integer.parseInt(level);
			if (levelNumber == 0) {
				// 0级
				levelPicList.add(R.drawable.level_0);
			} else {
				int a = levelNumber % 5;
				int b = levelNumber / 5;
				if (a == 0) {
					if (b == 0) {
						// 5级
						levelPicList.add(R.drawable.level_5);
					} else {
						for (int i = 0; i < b; i++) {
							levelPicList.add(R.drawable.level_5);
						}
					}
				} else {
					if (b > 0) {
						for (int i = 0; i < b; i++) {
							levelPicList.add(R.drawable.level_5);
						}
					}

					// Java's remainder keeps the sign, so a negative level such as -3 gives a=-3
					// and b=0 and falls through to a single level_0.
					if (a == 1) {
						// 1级
						levelPicList.add(R.drawable.level_1);
					} else if (a == 2) {
						// 2级
						levelPicList.add(R.drawable.level_2);
					} else if (a == 3) {
						// 3级
						levelPicList.add(R.drawable.level_3);
					} else if (a == 4) {
						// 4级
						levelPicList.add(R.drawable.level_4);
					} else {
						// 0级
						levelPicList.add(R.drawable.level_0);
					}
				}

			}
		} else {
			// 0级
			levelPicList.add(R.drawable.level_0);
		}

		// The adapter and the scroll view get the whole list and its count in one step, after all
		// icons have been added.
		if(levelPicList!=null&&!levelPicList.isEmpty()){
			levelHorizontalListViewAdapter = new LevelHorizontalListViewAdapter(context, levelPicList);
			levelHorizontalScrollView.initDatas(levelHorizontalListViewAdapter,
					levelPicList.size());
		}
		// The number is set again from the fetched record, which may differ from the one initData
		// showed.
		if (!StringUtil.isEmpty(member.getNumber())) {
			douhaoText.setText("逗号："+member.getNumber());
		}
	}
	// Created as a field, so it binds to the looper of the thread that constructs the dialog. It
	// drives paging and the level row.
	private Handler viewhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA_FINISH:
				// A refresh starts over: page 0, and no cached reply, so showData does nothing
				// until the new reply arrives. The list is emptied before the first page is
				// fetched again.
				pageNo=0;
				tempFiles = null;
				filesList.clear();
				loadSpareItems();
				break;
			case LOADING_DATA_FINISH:
				// The page number is raised before loadMore starts, because its worker reads
				// pageNo when it builds the URL.
				pageNo++;
				loadMore();// 上啦刷新 
				break;
			case FIND_MEMBER_SUCCEED:
				initLevel();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// Picks the shown name and which of the four action buttons are visible from the relation in
	// tempFiles. With no reply yet, or an empty relation, the views stay as they are. For relation
	// "1" the name comes from friend's remark, then the username, then the former name. Relation
	// "2" uses remarktext first. Any other value puts the former name before the username.
	private void showData() {
		// 关系：1 好友，2 已关注，其他 未关注
		if(tempFiles!=null&&!StringUtil.isEmpty(tempFiles.getRelation())){
			if(tempFiles.getRelation().equals("1")){
				if(friend!=null&&!StringUtil.isEmpty(friend.getRemark())){
					tvUsername.setText(friend.getRemark());
				}else{
					if(!StringUtil.isEmpty(tempFiles.getUsername())){
						tvUsername.setText(tempFiles.getUsername());
					}else{
						tvUsername.setText(tempFiles.getFormerlyName());
					}
				}
				tvAddAtt.setVisibility(View.GONE);
				tvCancelAtt.setVisibility(View.GONE);
				tvAddFriend.setVisibility(View.GONE);
				tvEditFriend.setVisibility(View.VISIBLE);
			}else if(tempFiles.getRelation().equals("2")){
				if(!StringUtil.isEmpty(remarktext)){
					tvUsername.setText(remarktext);
				}else{
					if(!StringUtil.isEmpty(tempFiles.getUsername())){
						tvUsername.setText(tempFiles.getUsername());
					}else{
						tvUsername.setText(tempFiles.getFormerlyName());
					}
				}
				tvAddAtt.setVisibility(View.GONE);
				tvCancelAtt.setVisibility(View.VISIBLE);
				tvAddFriend.setVisibility(View.VISIBLE);
				tvEditFriend.setVisibility(View.GONE);
			}else{
				if(!StringUtil.isEmpty(tempFiles.getFormerlyName())){
					tvUsername.setText(tempFiles.getFormerlyName());
				}else{
					tvUsername.setText(tempFiles.getUsername());
				}
				tvAddAtt.setVisibility(View.VISIBLE);
				tvCancelAtt.setVisibility(View.GONE);
				tvAddFriend.setVisibility(View.VISIBLE);
				tvEditFriend.setVisibility(View.GONE);
			}
		}
	}

	private void initListener() {
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvAddAtt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAddAtt();
			}
		});
		tvCancelAtt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelAtt();
			}
		});
		tvAddFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAddFriend();
			}
		});
		tvEditFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ll_popup slides in while the popup opens at the bottom of this dialog's window.
				// The popup's buttons clear this animation when they close it.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
	            pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				jumpClick(position);
			}
		});
		
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			private int lastY=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger lift, asks for the next page when the grid has been scrolled down to
				// its end. Returning false lets the grid still scroll and take item clicks.
				if(event.getAction()==MotionEvent.ACTION_UP){
					lastY=mGridView.getScrollY();
					if(mGridView.canScrollVertically(-1)&&!mGridView.canScrollVertically(1)){
						viewhandler.sendEmptyMessage(LOADING_DATA_FINISH);
					}
				}
				return false;
			}
		});
	}
	// Fills the header at once from the member passed in. When the member has an id, it also
	// starts the first page load and the fetch of the full record, each on its own thread.
	private void initData() {
		if(member!=null){
			if(!StringUtil.isEmpty(member.getNumber())){
				douhaoText.setText("逗号："+member.getNumber());
			}
			if(!StringUtil.isEmpty(member.getUsername())){
				tvUsername.setText(member.getUsername());
			}
			if(!StringUtil.isEmpty(member.getHeadImg())){
				// The avatar is loaded through the server's showFile endpoint. Glide skips its
				// memory cache, keeps the transformed result on disk, and shows empty_photo while
				// loading or on error.
				String url = HttpUtil.url + "file/showFile?url="+member.getHeadImg();
				Glide.with(context)
						.load(url)
						.asBitmap()
						.placeholder(R.drawable.empty_photo).skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.error(R.drawable.empty_photo).into(headImg);
			}
			if(!StringUtil.isEmpty(member.getId())){
				loadSpareItems();
				findMemberById();
			}
		}
	}


	/**
	 * 跳转
	 */
	private void jumpClick(int position) {
		// The grid position is stored on the Files item before the item is handed to the detail
		// dialog.
		Files files = filesList.get(position);
		files.setPosition(position);
		OtherPostDetailDialog postDetailDialog = new OtherPostDetailDialog(context,R.style.dialog_untran,files);
		postDetailDialog.show();
		// The detail window's attributes are read after show(), then widened to the display width
		// and pinned to the bottom edge.
		Window window = postDetailDialog.getWindow(); 
        WindowManager.LayoutParams wlp = window.getAttributes(); 
        Display d = window.getWindowManager().getDefaultDisplay(); 
        wlp.width = d.getWidth(); 
        // 设置显示位置 
        wlp.gravity = Gravity.BOTTOM;
        if(wlp.gravity==Gravity.BOTTOM){
        	 wlp.y = 0; 
        }
        // 将属性设置给窗体 
        window.setAttributes(wlp); 
	}
	@SuppressWarnings("deprecation")
	private void openEditFriend() {
		LayoutInflater factory = LayoutInflater.from(context);
		View textEntryView = factory.inflate(R.layout.dialog_edit_friend, null);
		// Child dialog content is at least 70% of the display width; on a 1080-pixel-wide display
		// that is 756. The cast requires the context to be an Activity.
		int width = (int) (((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() * 0.7);
		textEntryView.setMinimumWidth(width);
		// Changes member in place so the edit dialog starts with the name from the last reply: the
		// username, or the former name when the username is empty.
		if(member!=null&&tempFiles!=null){
			if(!StringUtil.isEmpty(tempFiles.getUsername())){
				member.setUsername(tempFiles.getUsername());
			}else{
				member.setUsername(tempFiles.getFormerlyName());
			}
		}
		
		// mHandler is passed in, and its EDIT_FRIEND case takes the new remark text as obj.
		editFriendDialog = new EditFriendDialog(context,R.style.addFriendDialog,member, mHandler,textEntryView);
		editFriendDialog.setContentView(textEntryView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		editFriendDialog.show();
		editFriendDialog.setCanceledOnTouchOutside(false);
	}
	
	@SuppressWarnings("deprecation")
	private void openAddAtt() {
		LayoutInflater factory = LayoutInflater.from(context);
		View textEntryView = factory.inflate(R.layout.dialog_add_att, null);
		int width = (int) (((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() * 0.7);
		textEntryView.setMinimumWidth(width);
		// mHandler is passed in, and its ADD_ATT case takes an optional remark as obj.
		addAttDialog = new AddAttDialog(context,R.style.addFriendDialog,member, mHandler,textEntryView);
		addAttDialog.setContentView(textEntryView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		addAttDialog.show();
		addAttDialog.setCanceledOnTouchOutside(false);
	}
	
	@SuppressWarnings("deprecation")
	private void openAddFriend() {
		LayoutInflater factory = LayoutInflater.from(context);
		View textEntryView = factory.inflate(R.layout.dialog_add_friend, null);
		int width = (int) (((Activity) context).getWindowManager()
				.getDefaultDisplay().getWidth() * 0.7);
		textEntryView.setMinimumWidth(width);
		// No handler is passed here: AddFriendDialog sends the request and shows the outcome
		// itself, so nothing from it reaches mHandler.
		addFriendDialog = new AddFriendDialog(context,R.style.addFriendDialog,member,textEntryView);
		addFriendDialog.setContentView(textEntryView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
		addFriendDialog.show();
		addFriendDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 
	 * <p>Title: deleteFriend</p>
	 * <p>Description: 删除好友 </p>
	 */
	public void deleteFriend(){
		// Asks the server on a worker thread to remove the friendship between uid and member. On
		// success the relation becomes "0" and DELETE_SUCCEE closes this dialog. A refusal posts
		// the server's message as a prompt, and an empty reply posts a network prompt. A JSON
		// parse error only prints a trace, so nothing is shown.
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		if(member!=null){
			new Thread() {
				public void run() {
					String urlPar = HttpUtil.url + "member/delFriend?uid="+uid+"&fid="+member.getId();
					String json = HttpUtil.httpGet(urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success == true) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									tempFiles.setRelation("0");
									// 说明请求成功
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = DELETE_SUCCEE;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								} else {
									// 请求失败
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
								// 请求失败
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
							e.printStackTrace();
						}
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom
								.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
		
	}
	
	/**
	 * 加载数据方法
	 */
	private void loadSpareItems() {
		// Loads page pageNo from the latest-version endpoint. Its data is a TempFiles object with
		// the relation and names as well as the works, unlike loadMore, whose data is a bare list.
		// The worker reads pageNo and member when it runs.
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}	
		if (uid != null) {
			new Thread(new Runnable() {
				public void run() {
					//获得该用户的作品列表
					String url = HttpUtil.url + "post/findPagePostListByMemberIdLatestVersion?pageNo="+pageNo+"&uid="+member.getId()+"&memberId="+uid;
					String json = HttpUtil.httpGet(url);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success == true) {
								String statusCode = jsonObject.getString("statusCode");
								if ("1".equals(statusCode)) {
									// 如果status是1，说明请求成功
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									Type type = new TypeToken<TempFiles>() {
									}.getType();
									// tempFiles is replaced by every reply, including the first
									// one after a refresh.
									tempFiles = gson.fromJson(data, type);
									
									if(tempFiles!=null&&tempFiles.getFilesList()!=null&&(!tempFiles.getFilesList().isEmpty())){
										if(filesList!=null&&!filesList.isEmpty()){
											filesList.addAll(tempFiles.getFilesList());
										}else{
											if (filesList == null) {
												filesList = new ArrayList<Files>();
											}
											filesList.addAll(tempFiles.getFilesList());
										}
										
										// After the append, the field points at the reply's own
										// list, so the grid then holds exactly this reply's works.
										// SUCCEED passes that list to the adapter.
										filesList = tempFiles.getFilesList();
									}
									// 没有作品时也要显示关系（关注、加好友按钮）
									if(tempFiles!=null){
										Message message = new Message();
										// 设置消息标识
										message.what = SUCCEED;
										mHandler.sendMessage(message);
									}
								} else {
									// statusCode is not "1" here. If the adapter already shows
									// works, this counts as the end of the list; otherwise the
									// server's message is shown. Both go through ERROR, which
									// rolls pageNo back.
									List<Files> list = friendHomeAdapter.getList();
									if(list!=null&&!list.isEmpty()){
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent("暂无更多作品！");
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = ERROR;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}else{
											// 请求失败
							               String messages = jsonObject.getString("message");
											Message message = new Message();
											MessageCustom messageCustom = new MessageCustom();
											messageCustom.setMessageContent(messages);
											messageCustom.setMessageType(MyToast.TYPE_INFO);
											message.what = ERROR;
											message.obj = messageCustom;
											mHandler.sendMessage(message);
									}
									
								}
							} else {
								// 请求失败
								String messages = jsonObject.getString("message");
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = ERROR;
								message.obj = messageCustom;
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom
								.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}).start();
		}
	}

	
	// Sends a friend request built from the Friend object. On statusCode "1" it closes the request
	// dialog, sets the relation to "1" and posts a success toast through ADD_FRIEND_ATT_SUCCEE, so
	// showData leaves only the edit-friend button. It does nothing when friend lacks either id.
	public void addFriend(){
		if(friend!=null&&!StringUtil.isEmpty(friend.getMemberId())&&!StringUtil.isEmpty(friend.getFriendId())){
			new Thread() {
				public void run() {
					// The ids and the remark come from the Friend object posted with ADD_FRIEND.
					// The remark is encoded, and sent empty when there is none.
					String urlPar = HttpUtil.url + "member/joinFriend?uid="+friend.getMemberId()+"&friendId="+friend.getFriendId()+"&remark="+(friend.getRemark() == null ? "" : Uri.encode(friend.getRemark()));
					String json = HttpUtil.httpGet(urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success == true) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									closeAddFriendDialog();
									tempFiles.setRelation("1");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent("成功添加申请！");
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = ADD_FRIEND_ATT_SUCCEE;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								} else {
									
									// 请求失败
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
								// 请求失败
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
							e.printStackTrace();
						}
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom
								.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}
	
	// Removes uid's follow of member. On success it closes the follow dialog if one was ever
	// opened and sets the relation to "0", so showData brings back the follow and add-friend
	// buttons.
	public void cancelAtt(){
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		if(member!=null){
			new Thread() {
				public void run() {
					String urlPar = HttpUtil.url + "member/delAttention?uid="+uid+"&attentionId="+member.getId();
					String json = HttpUtil.httpGet(urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success == true) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									closeAddAttDialog();
									tempFiles.setRelation("0");
									// 成功
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = ADD_FRIEND_ATT_SUCCEE;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								} else {
									// 请求失败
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
								// 请求失败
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
							e.printStackTrace();
						}
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom
								.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}
	
	// Sends the new remark for this friend. remarktext is read on the worker thread when the URL
	// is built and is only added when non-empty. On success the edit dialog closes, and the
	// following showData shows the remark through the username that the EDIT_FRIEND case wrote to
	// tempFiles, unless friend has a remark of its own.
	public void editFriend(){
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		if(member!=null){
			new Thread() {
				public void run() {
					String urlPar = HttpUtil.url + "member/updaterFriend?uid="+uid+"&fid="+member.getId();
					if(!StringUtil.isEmpty(remarktext)){
						urlPar = urlPar + "&remark="+Uri.encode(remarktext);
					}
					String json = HttpUtil.httpGet(urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success == true) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									closeEditFriendDialog();
									// 成功
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = ADD_FRIEND_ATT_SUCCEE;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								} else {
									// 请求失败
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
								// 请求失败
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
							e.printStackTrace();
						}
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom
								.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}
	
	// Follows member, adding remarktext when it is set. On success the relation becomes "2", so
	// showData shows the remark as the name, with the cancel-follow and add-friend buttons.
	public void addAtt(){
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		if(member!=null){
			new Thread() {
				public void run() {
					String urlPar = HttpUtil.url + "member/joinAttention?uid="+uid+"&attentionId="+member.getId();
					if(!StringUtil.isEmpty(remarktext)){
						urlPar = urlPar + "&remark="+Uri.encode(remarktext);
					}
					String json = HttpUtil.httpGet(urlPar);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success == true) {
								String statusCode = jsonObject
										.getString("statusCode");
								if ("1".equals(statusCode)) {
									closeAddAttDialog();
									tempFiles.setRelation("2");
									// 成功
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = ADD_FRIEND_ATT_SUCCEE;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								} else {
									// 请求失败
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
								// 请求失败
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
							e.printStackTrace();
						}
					} else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom
								.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	// Fetches page pageNo from the plain list endpoint, whose data is a JSON array of works, and
	// appends it to filesList. pageNo has already been raised by LOADING_DATA_FINISH.
	public void loadMore() {
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}	
		if (uid != null) {
			new Thread(new Runnable() {
				public void run() {
					//获得该用户的作品列表
					String url = HttpUtil.url + "post/findPagePostListByMemberId?pageNo="+pageNo+"&uid="+member.getId()+"&memberId="+uid;
					String json = HttpUtil.httpGet(url);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success == true) {
								String statusCode = jsonObject.getString("statusCode");
								if ("1".equals(statusCode)) {
									// 如果status是1，说明请求成功
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									Type type = new TypeToken<List<Files>>() {
									}.getType();
									List<Files> findList = gson.fromJson(data, type);
									if(findList!=null){
										// When the grid already has works and the new page is
										// empty, ERROR is posted and then SUCCEED as well. The
										// toast shows, pageNo drops back, and the grid is redrawn.
										if(filesList!=null&&!filesList.isEmpty()){
											// An empty page after the works shown is reported as
											// "no more works"; ERROR rolls the page number back.
											if(findList!=null&&!findList.isEmpty()){
												filesList.addAll(findList);
											}else{
												Message message = new Message();
												MessageCustom messageCustom = new MessageCustom();
												messageCustom.setMessageContent("暂无更多作品！");
												messageCustom.setMessageType(MyToast.TYPE_INFO);
												message.what = ERROR;
												message.obj = messageCustom;
												mHandler.sendMessage(message);
											}
											
										}else{
											if (filesList == null) {
												filesList = new ArrayList<Files>();
											}
											filesList.addAll(findList);
										}
										
										Message message = new Message();
										// 设置消息标识
										message.what = SUCCEED;
										mHandler.sendMessage(message);
									}
								} else {
									// Unlike loadSpareItems, this branch checks filesList rather
									// than the adapter's list to tell the end of the list from a
									// first-load failure.
									if(filesList!=null&&!filesList.isEmpty()){
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent("暂无更多作品！");
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = ERROR;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}else{
										// 请求失败
										String messages = jsonObject.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = ERROR;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}
								}
							} else {
								// 请求失败
								String messages = jsonObject.getString("message");
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = ERROR;
								message.obj = messageCustom;
								mHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Unlike the other requests, an empty reply here goes through ERROR, so
						// the page number is rolled back as well.
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom
								.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = ERROR;
						message.obj = messageCustom;
						mHandler.sendMessage(message);
					}
				}
			}).start();
		}
	}
	
	/**
	 * 关闭刷新，和加载更多
	 */
	private void closePullToRefreshLayoutLoad() {
		// Both the refresh and the load-more state end with SUCCEED, whichever one was running, so
		// every result path can just call this.
		homePullToRefreshLayout.refreshFinish(FriendHomePullToRefreshLayout.SUCCEED);
		homePullToRefreshLayout.loadmoreFinish(FriendHomePullToRefreshLayout.SUCCEED);
	}
	/**
	 * 关闭编辑好友对话框
	 */
	private void closeEditFriendDialog() {
		editFriendDialog.dismiss();
	}
	
	/**
	 * 关闭添加申请对话框
	 */
	private void closeAddFriendDialog() {
		addFriendDialog.dismiss();
	}
	
	/**
	 * 关闭关注对话框
	 */
	private void closeAddAttDialog() {
		// 取消关注时关注对话框可能从未打开过
		if (addAttDialog != null) {
			addAttDialog.dismiss();
		}
	}
}
