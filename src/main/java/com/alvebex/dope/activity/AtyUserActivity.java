/*
 * Shows the signed-in user's own profile: name, number, avatar, level icons and a paged grid of
 * the user's posts, with delete and avatar-change actions. Network calls run on plain worker
 * threads and report back through three Handlers: mHandler renders page, delete and prompt
 * results; viewhandler turns grid gestures and member lookups into paging, the delete popup and
 * level icons; handler drives the avatar upload steps that UploadUtil reports through this
 * activity's listener methods. filesList, pageNo, isAgain, position, uid and iconurl are shared
 * between the worker threads and these handlers. onCreate must run initView, then initListener
 * (which creates mHandler), then initData, whose threads post to mHandler. Two broadcast receivers
 * registered in onCreate refresh the list or toggle the message icon, and onDestroy unregisters
 * them.
 */
package com.alvebex.dope.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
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
import com.alvebex.dope.adapter.ImgAdapter;
import com.alvebex.dope.adapter.LevelHorizontalListViewAdapter;
import com.alvebex.dope.app.MyApp;
import com.alvebex.dope.dialog.MemberLevelDialog;
import com.alvebex.dope.dialog.MyLoadingDialog;
import com.alvebex.dope.dialog.OtherPostDetailDialog;
import com.alvebex.dope.dialog.SingleAlbumDialog;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.listener.LoadingListener;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.utils.UploadUtil;
import com.alvebex.dope.utils.UploadUtil.OnUploadProcessListener;
import com.alvebex.dope.utils.Util;
import com.alvebex.dope.view.CircleImageView;
import com.alvebex.dope.view.LevelHorizontalScrollView;
import com.alvebex.dope.view.PullToRefreshLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an OnUploadProcessListener, this activity receives UploadUtil's start, progress and
 * completion callbacks; each one is only wrapped in a Message for handler, so all view work stays
 * on the thread that created handler.
 */
@SuppressLint("NewApi") 
public class AtyUserActivity extends Activity implements OnUploadProcessListener{
	
	/**
	 * SUCCEED and ERROR are read only by mHandler as post-page results.
	 */
	private static final int SUCCEED = 1;
	private static final int ERROR = 0;
	/**
	 * These what-codes are read by viewhandler. Their values repeat codes used by the other
	 * handlers (1, 2 and 6), so a value only has to be unique within the handler it is sent to.
	 */
	private static final int LOADING_DATA_FINISH = 1;
	private static final int LOOG_CLICK = 2;
	private static final int ONCLICK_IMG = 4;	
	/**
	 * DELETE_FILE_SUCCEED goes to mHandler, together with MESSAGE_PROMPT further down.
	 */
	private static final int DELETE_FILE_SUCCEED = 3;
	private static final int FILE_DELETE_CLICK = 6;
	private static final int FIND_MEMBER_SUCCEED = 7;
	/**
	 * The upload codes plus TO_UPLOAD_FILE and UPLOAD_FILE_DONE are read by handler, which is also
	 * handed to SingleAlbumDialog.
	 */
	private static final int UPLOAD_SUCCESS = 6;
	private static final int UPLOAD_IN_PROCESS = 5;
	private static final int UPLOAD_INIT_PROCESS = 4;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE =  2;
	public static final int TO_SELECT_PHOTO = 3;
	private static final int MESSAGE_PROMPT = 2;
	/**
	 * Static; toUploadFile creates and shows it, and it is dismissed by a failed upload, by
	 * UPLOAD_SUCCESS, or by any MESSAGE_PROMPT.
	 */
	public static MyLoadingDialog myLoadingDialog;
	String TAG = "AtyUserActivity";
	/**
	 * Set by the grid's click or long-click listener just before jumpLongClick; it chooses between
	 * the delete popup and the detail dialog.
	 */
	private boolean isOnClickLong = false;
	/**
	 * Updated from the "isUserMessage" extra of either broadcast; it controls userIcon and is
	 * forwarded to AddFriendMainActivity.
	 */
	boolean isUserMessage = false;
	/**
	 * Time of the last back press that showed the exit prompt; 0 until then, so the first press
	 * always prompts.
	 */
	private long mExitTime;
	/**
	 * Avatar file reference, read from the "headImg" preference or taken from a successful upload
	 * reply; used for the display URL and for updateInfo.
	 */
	private String iconurl = null;
	private String username = "";
	/**
	 * Zero-based page index sent to the server. Load-more increments it, a refresh resets it to 0,
	 * and an ERROR result steps it back one.
	 */
	private Integer pageNo = 0;
	/**
	 * Filled lazily from the "uid" preference by whichever method needs it first.
	 */
	private String uid = null;
	/**
	 * True makes the next non-empty page replace filesList (refresh); false makes it append
	 * (load-more).
	 */
	private boolean isAgain = false;
	private Button seetingBtn;
	private PopupWindow popManage = null;
	private PopupWindow popHandImg = null;
	private View parentManageView;
	private View parentHandImgView;
	private TextView tvEdit;
	private TextView tvCancel;
	private RelativeLayout ll_popupManage;
	private RelativeLayout ll_popupHandImg;
	private Button btFileDelete;
	private Button btFileCancel;
	private Button btHandImgUpdate;
	private Button btHandImgCancel;
	private GridView mGridView;
	private TextView userNameText;
	private TextView douhaoText;
	private TextView btnFriend;
	private TextView btnAtt;
	private TextView addFriend;
	private CircleImageView headImg;
	private ImgAdapter adapter;
	private List<Files> filesList;
	private LinearLayout llUnreadFiles;
	private ImageView userIcon;
	private Handler mHandler;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Also set by FILE_DELETE_CLICK; deletePost and the DELETE_FILE_SUCCEED case index filesList
	 * with it.
	 */
	private int position; //长按事件的位置
	private LevelHorizontalScrollView levelHorizontalScrollView;
	/**
	 * Drawable ids for the level strip; findMemberById clears it and initLevel refills it.
	 */
	private List<Integer> levelPicList = new ArrayList<Integer>();
	private LevelHorizontalListViewAdapter levelHorizontalListViewAdapter = null;
	/**
	 * Written on the findMemberById worker thread and read by initLevel only after
	 * FIND_MEMBER_SUCCEED reaches viewhandler.
	 */
	private Member member;
	private SingleAlbumDialog singleAlbumDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_user);
		// Order matters: initListener creates mHandler, and initData starts threads that post to
		// it, so initData must come last.
		initView();
		initListener();
		initData();
		MyApp.imageLoader.clearMemoryCache();
        IntentFilter intentFilter = new IntentFilter();     
        intentFilter.addAction("userRefreshData");    
        // Both receivers are registered on the application context, so onDestroy must unregister
        // them from that same context.
        getApplicationContext().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        
        IntentFilter intentFilters = new IntentFilter();     
        intentFilters.addAction("updatePostMessageStatus");    
        getApplicationContext().registerReceiver(mMessageBroadcastReceiver, intentFilters);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the two receivers registered in onCreate; skipping this would keep them
		// alive after the activity is gone.
		getApplicationContext().unregisterReceiver(mRefreshBroadcastReceiver);
		getApplicationContext().unregisterReceiver(mMessageBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * On "userRefreshData" this reloads the first page so it replaces the list, refetches the
	 * member's level and updates the message icon.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
 
			@Override  
 
			public void onReceive(Context context, Intent intent) {
 
			String action = intent.getAction();   
 
			Bundle bundle = intent.getExtras();
			// Disables clicks on the empty-list placeholder while a reload is pending.
			llUnreadFiles.setClickable(false);
	        // Without extras, isUserMessage keeps its previous value.
	        if(bundle != null){
	        	isUserMessage = bundle.getBoolean("isUserMessage");
	        }
			if(action.equals("userRefreshData")){
				if(isUserMessage){
					userIcon.setVisibility(View.VISIBLE);
				}else{
					userIcon.setVisibility(View.GONE);
				}
				MyApp.imageLoader.clearMemoryCache();
				// pageNo 0 with isAgain true makes loadSpareItems request the first page and
				// replace filesList instead of appending to it.
				pageNo = 0;
				isAgain = true;
				loadSpareItems();
				findMemberById();
			}
			
		}
	};
	
	/**
	 * Only toggles the unread-message icon from the broadcast extra; the list is not reloaded.
	 */
	private BroadcastReceiver mMessageBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isUserMessage = bundle.getBoolean("isUserMessage");
			}
			if (action.equals("updatePostMessageStatus")) {

				if (isUserMessage) {
					userIcon.setVisibility(View.VISIBLE);
				} else {
					userIcon.setVisibility(View.GONE);
				}

			}

		}
	};
	
	private void initView() {
		if(levelPicList == null){
			levelPicList = new ArrayList<Integer>();
		}
		// Tapping any item in the level strip opens the level dialog; the tapped position is
		// ignored.
		levelHorizontalScrollView = (LevelHorizontalScrollView) findViewById(R.id.level_list_horizontal);
		levelHorizontalScrollView.setOnItemClickListener(new LevelHorizontalScrollView.OnItemClickListener() {
			@Override
			public void onClick(View view, int pos) {
				openlevel();
			}
		});
		
		// 下拉刷新布局
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		llUnreadFiles = (LinearLayout) findViewById(R.id.ll_unread_files);
		llUnreadFiles.setClickable(false);
		// LoadingListener is given viewhandler, whose LOADING_DATA_FINISH case loads the next
		// page.
		pullToRefreshLayout.setOnRefreshListener(new LoadingListener(this, viewhandler));
		douhaoText = (TextView) findViewById(R.id.douhao_number);
		btnFriend = (TextView) findViewById(R.id.btn_friend);
		btnAtt = (TextView) findViewById(R.id.btn_att);
		addFriend = (TextView) findViewById(R.id.add_friend);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);	
		if(isUserMessage){
			userIcon.setVisibility(View.VISIBLE);
		}
		headImg = (CircleImageView) findViewById(R.id.head_img);
		seetingBtn = (Button) findViewById(R.id.seeting_button);
		userNameText = (TextView) findViewById(R.id.user_name);
		mGridView = (GridView) findViewById(R.id.multi_photo_grid);
		if(filesList == null){
			filesList = new ArrayList<Files>();
		}
		// The adapter starts with the same list object as filesList, but loadSpareItems can
		// replace that reference, so every result case calls adapter.reload(filesList).
		adapter = new ImgAdapter(filesList , this, viewhandler);
		mGridView.setAdapter(adapter);
		
		parentManageView = getWindow().getDecorView();
		// Delete-confirmation popup, full width and anchored to the bottom of the decor view. A
		// background is set so that touches outside it can dismiss it.
		popManage = new PopupWindow(this);
		// 定义popupwindow的布局文件  
        View viewManage = getLayoutInflater().inflate(R.layout.popupwindow_file_manage, null);  
        ll_popupManage = (RelativeLayout) viewManage.findViewById(R.id.parent_file_manage);
        // 设置菜单View的宽高  
        popManage.setWidth(LayoutParams.FILL_PARENT);  
        popManage.setHeight(LayoutParams.WRAP_CONTENT);  
        // 设置弹出窗体的背景  
        popManage.setBackgroundDrawable(new BitmapDrawable());  
        // 使其聚集  
        popManage.setFocusable(true);  
        // 设置允许在外点击消失  
        popManage.setOutsideTouchable(true);  
        // 设置弹出窗体的内容  
        popManage.setContentView(viewManage);
        btFileDelete = (Button) viewManage.findViewById(R.id.bt_file_delete);
        btFileCancel = (Button) viewManage.findViewById(R.id.bt_file_cancel);
        
        parentHandImgView = getWindow().getDecorView();
		// Avatar-change popup, set up the same way as the delete popup.
		popHandImg = new PopupWindow(this);
		// 定义popupwindow的布局文件  
        View viewHandImg = getLayoutInflater().inflate(R.layout.popupwindow_hand_img_update, null);  
        ll_popupHandImg = (RelativeLayout) viewHandImg.findViewById(R.id.parent_hand_img_update);
        // 设置菜单View的宽高  
        popHandImg.setWidth(LayoutParams.FILL_PARENT);  
        popHandImg.setHeight(LayoutParams.WRAP_CONTENT);  
        // 设置弹出窗体的背景  
        popHandImg.setBackgroundDrawable(new BitmapDrawable());  
        // 使其聚集  
        popHandImg.setFocusable(true);  
        // 设置允许在外点击消失  
        popHandImg.setOutsideTouchable(true);  
        // 设置弹出窗体的内容  
        popHandImg.setContentView(viewHandImg);
        btHandImgUpdate = (Button) viewHandImg.findViewById(R.id.bt_update);
        btHandImgCancel = (Button) viewHandImg.findViewById(R.id.bt_cancel);
        //用户名
        username = PreferenceUtil.getString(this, "username");
        // An empty stored name leaves the layout's default text in place.
        if(!StringUtil.isEmpty(username)){
        	userNameText.setText(username);
        }
	}

	private void initListener() {
		// Edit and cancel toggle the adapter's delete mode; exactly one of tvEdit and tvCancel is
		// visible at a time.
		tvEdit.setOnClickListener(new OnClickListener() {  
			  
					@Override  
					public void onClick(View v) {  
						tvCancel.setVisibility(View.VISIBLE);
						tvEdit.setVisibility(View.GONE);
						adapter.showDelete(true);  
					}  
				});
	   tvCancel.setOnClickListener(new OnClickListener() {  
				  
					@Override  
					public void onClick(View v) {  
						tvCancel.setVisibility(View.GONE);
						tvEdit.setVisibility(View.VISIBLE);
						adapter.showDelete(false);
					}  
		}); 
	   
	   btHandImgCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popHandImg.dismiss();  
				ll_popupHandImg.clearAnimation(); 
			}
		});
	
	   // Closes the menu first, then opens the album dialog from which the upload starts.
	   btHandImgUpdate.setOnClickListener(new OnClickListener() {
				
			@Override
			public void onClick(View v) {
				popHandImg.dismiss();  
				ll_popupHandImg.clearAnimation();  
				jumpAlbum();
			}
		});
	   
	   // Slides the menu in and shows it at the bottom of the screen.
	   headImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				ll_popupHandImg.startAnimation(AnimationUtils.loadAnimation(AtyUserActivity.this, R.anim.activity_translate_in));
				popHandImg.showAtLocation(parentHandImgView, Gravity.BOTTOM, 0, 0); 
			}
	   });
	   
        // A tap clears isOnClickLong, so jumpLongClick opens the post detail dialog.
        mGridView.setOnItemClickListener(new OnItemClickListener() {
  
				  @Override
				public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						isOnClickLong = false;
						jumpLongClick(position);
				  }  
			});
        
        // A long press sets isOnClickLong so jumpLongClick asks for the delete popup; returning
        // true consumes the event so no tap follows.
        mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {
  
					@Override  
					public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,  
							long arg3) {  
						isOnClickLong = true;
						jumpLongClick(position);
						return true;  
					}  
		});
        
        // Load-more trigger: when the finger lifts while the grid cannot scroll further down but
        // can scroll up, it is at the bottom of content taller than one screen, so the next page
        // is requested. The listener returns false so the grid still scrolls and handles clicks.
        mGridView.setOnTouchListener(new OnTouchListener() {

			private int lastY = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 已经到底部了：往下滚不动了（作品多过一屏，已经往下滚过）
				if (event.getAction() == MotionEvent.ACTION_UP) {
					lastY = mGridView.getScrollY();
					if (!mGridView.canScrollVertically(1) && mGridView.canScrollVertically(-1)) {
						// 让Handler去加载数据
				          viewhandler.sendEmptyMessage(LOADING_DATA_FINISH);
					}
				}
				return false;
			}
		});
        
        btFileDelete.setOnClickListener(new OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				// Deletes the post at position, which was stored when this popup was opened.
   				deletePost();
   			}
   		});
        
        btFileCancel.setOnClickListener(new OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				// Leaves delete mode as well as closing the popup.
  				tvCancel.setVisibility(View.GONE);
  				tvEdit.setVisibility(View.VISIBLE);
  				adapter.showDelete(false);
  				popManage.dismiss();  
  				ll_popupManage.clearAnimation();  
  			}
  		});
        
		// Each navigation button starts another screen and finishes this one.
		btnFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpUserFriend();
			}
		});
		
		btnAtt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpUserAtt();	
			}
		});
		
		addFriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpAddFriend();
			}
		});
        
		seetingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpSetting();
			}
		});
		
        // Created here rather than as a field, so it exists only after initListener; worker
        // threads started earlier would find it null.
        mHandler = new Handler() {
        	
     	   @Override
     		public void handleMessage(android.os.Message msg) {
     			switch (msg.what) {
     			// Rolls back the page a failed or empty load-more advanced. Example: pageNo goes 2
     			// → 3, page 3 comes back empty, pageNo returns to 2, and the next bottom-reach
     			// asks for page 3 again. At 0 it stays 0.
     			case ERROR:
     				// 这一页没拿到：页码退回，下次再要这一页
     				if(pageNo > 0){
     					pageNo--;
     				}
     				if(msg.obj != null){
     					MessageCustom messageCustom = (MessageCustom) msg.obj;
     					MyToast.makeImgAndTextToast(AtyUserActivity.this, messageCustom.getMessageType(),
     							messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
     				}
     				// Rebinds because a refresh that returned nothing replaced filesList with a
     				// new empty list.
     				adapter.reload(filesList);
     				if(filesList == null || filesList.isEmpty()){
     					tvEdit.setVisibility(View.GONE);
     				}
     				// The placeholder shows only when there is nothing to list.
     				if(filesList == null || filesList.isEmpty()){
     					llUnreadFiles.setVisibility(View.VISIBLE);
     					llUnreadFiles.setClickable(false);
     				}else{
     					llUnreadFiles.setVisibility(View.GONE);
				    }
     				closePullToRefreshLayoutLoad();
     				break;
     			// A page arrived, so the placeholder is hidden and edit is offered, unless delete
     			// mode is active, in which case tvCancel stays visible.
     			case SUCCEED:
     				if(filesList == null || filesList.isEmpty()){
     					llUnreadFiles.setVisibility(View.VISIBLE);
     					llUnreadFiles.setClickable(false);
     				}else{
     					llUnreadFiles.setVisibility(View.GONE);
				    }
     				if(filesList != null && !filesList.isEmpty()){
     					if(tvCancel.getVisibility() != View.VISIBLE){
     						tvEdit.setVisibility(View.VISIBLE);
     					}
     				}
     				closePullToRefreshLayoutLoad();  
     				// Rebinds after a refresh, which may have swapped in a new list object.
     				adapter.reload(filesList);
     				break;
     		    // Removes the entry at the position stored when the popup opened. If items remain,
     		    // delete mode stays on so more can be removed.
     		    case DELETE_FILE_SUCCEED:
     		    	filesList.remove(position);
					adapter.reload(filesList);  
					if(filesList == null || filesList.isEmpty()){
     					llUnreadFiles.setVisibility(View.VISIBLE);
     					llUnreadFiles.setClickable(false);
     				}else{
     					llUnreadFiles.setVisibility(View.GONE);
     					tvCancel.setVisibility(View.VISIBLE);  
     					tvEdit.setVisibility(View.GONE);
				    }
     		    	if(popManage != null && ll_popupManage != null){
     		    		popManage.dismiss();  
     		    		ll_popupManage.clearAnimation();    
     		    	}   		    	
     				//提示成功或者失败
     				if(msg.obj != null){
     					MessageCustom messageCustom = (MessageCustom) msg.obj;
     					if(messageCustom != null){
     						MyToast.makeImgAndTextToast(AtyUserActivity.this, messageCustom.getMessageType(),
     								messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
     					}
     				}
     		    	break;
     		    // Shared by delete and avatar-update failures. It also dismisses the avatar
     		    // loading dialog when one exists.
     		    case MESSAGE_PROMPT:
     		    	if(myLoadingDialog != null){
     		    		myLoadingDialog.dismiss();
     		    	}
     		    	closePullToRefreshLayoutLoad();
     		    	if(msg.obj != null){
     					MessageCustom messageCustom = (MessageCustom) msg.obj;
     					if(messageCustom != null){
     						MyToast.makeImgAndTextToast(AtyUserActivity.this, messageCustom.getMessageType(),
     								messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
     					}
     				}
     		    	break;
     		}
     		super.handleMessage(msg);
        	 
     		}
     	};
	}
	
	 /**
	  * The uid here is a local read from preferences and does not touch the uid field.
	  */
	 private void openlevel(){
			//弹出等级
				String uid = PreferenceUtil.getString(AtyUserActivity.this, "uid");
				MemberLevelDialog memberLevelDialog = new MemberLevelDialog(AtyUserActivity.this, R.style.dialog_untran, uid);
				memberLevelDialog.show();
				Window window = memberLevelDialog.getWindow();  
				WindowManager.LayoutParams wlp = window.getAttributes();  
				//将Activity的高宽告诉Window  
				Display d = window.getWindowManager().getDefaultDisplay();  
				// Sizes the level dialog to the full display and pins it to the bottom edge; the
				// window attributes are read after show().
				wlp.width = d.getWidth();
				wlp.height = d.getHeight();
				wlp.gravity= Gravity.BOTTOM;
				if(wlp.gravity == Gravity.BOTTOM){
					wlp.y = 0;
				}
				window.setAttributes(wlp);
				// Clearing these flags lets the dialog take focus and receive keyboard input; the
				// keyboard starts hidden and the window resizes when it appears.
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);   
	 }
	
    private void jumpAlbum(){
    	// Passes handler, whose TO_UPLOAD_FILE case dismisses this dialog and starts the upload.
    	singleAlbumDialog = new SingleAlbumDialog(this, R.style.dialog_untran, handler);
    	singleAlbumDialog.show();
		Window window = singleAlbumDialog.getWindow();  
		WindowManager.LayoutParams wlp = window.getAttributes();  
		//将Activity的高宽告诉Window  
		Display d = window.getWindowManager().getDefaultDisplay();  
		// Full display width, bottom gravity; the height stays at the dialog's own value.
		wlp.width = d.getWidth();
		wlp.gravity= Gravity.BOTTOM;
		if(wlp.gravity == Gravity.BOTTOM){
			wlp.y = 0;
		}
		window.setAttributes(wlp);
    }
	
	/**
	 * Long press: the index is boxed into msg.obj, and viewhandler stores it in position and opens
	 * the delete popup. Tap: the index is stored on the Files item before the detail dialog is
	 * shown.
	 */
	private void jumpLongClick(int position){
		if(isOnClickLong){
			Message msg = new Message();
			msg.what = LOOG_CLICK;
			msg.obj = position;
			viewhandler.sendMessage(msg);
		}else{
			if(StringUtil.isEmpty(uid)){
				uid = PreferenceUtil.getString(this, "uid");
			}
			Files files = filesList.get(position);
			files.setPosition(position);
			OtherPostDetailDialog postDetailDialog = new OtherPostDetailDialog(this, R.style.dialog_untran,files);
			postDetailDialog.show();
			Window window = postDetailDialog.getWindow();  
			WindowManager.LayoutParams wlp = window.getAttributes();  
			//将Activity的高宽告诉Window  
			Display d = window.getWindowManager().getDefaultDisplay();  
			wlp.width = d.getWidth();
			wlp.gravity= Gravity.BOTTOM;
			if(wlp.gravity == Gravity.BOTTOM){
				wlp.y = 0;
			}
			window.setAttributes(wlp);
		}
	}
	
	/**
	 * 删除作品
	 */
	private void deletePost() { 
		// A delete needs a uid and a Files entry with a non-empty id at the stored position.
		if(StringUtil.isEmpty(uid)){
			uid = PreferenceUtil.getString(this, "uid");
		}
		if(!StringUtil.isEmpty(uid) && filesList.get(position) != null 
				&& !StringUtil.isEmpty(filesList.get(position).getId())){
			try {
				// The request runs off the main thread; results come back through mHandler because
				// views may only be changed on the main thread.
				new Thread() {
					public void run() {
						String url = HttpUtil.url + "post/deletePost?id="
								+ filesList.get(position).getId();
						String json = HttpUtil.httpGet(url);
						// A null or empty reply is reported as network unavailable.
						if (!StringUtil.isEmpty(json)) { // 有数据返回
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(json);
								boolean success = jsonObject
										.getBoolean("success");
								// success true with statusCode "1" removes the item; any other
								// statusCode, or success false, shows the server's message through
								// MESSAGE_PROMPT.
								if (success) {// 请求成功
									String statusCode = jsonObject
											.getString("statusCode");
									if ("1".equals(statusCode)) {
										String messages = jsonObject
												.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
										message.what = DELETE_FILE_SUCCEED;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									} else {
										// 服务端不让删：告诉用户为什么
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(jsonObject.getString("message"));
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_PROMPT, messageCustom));
									}

								} else {
									Message message = new Message();
									String messages = jsonObject
											.getString("message");
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									mHandler.sendMessage(message);
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON is only printed; no message is
								// posted, so the popup stays as it is.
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

					};
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 更新信息（头像）
	 */
	private void updateInfo() { 
		// Runs only when iconurl holds the uploaded file reference; the request pairs it with the
		// "phone" preference.
		if(!StringUtil.isEmpty(iconurl)){
			try {
				new Thread() {
					public void run() {
						String phone = PreferenceUtil.getString(AtyUserActivity.this, "phone");
						String url = HttpUtil.url + "member/updateInfo?phone="
								+ phone + "&headImg=" + iconurl;
						String json = HttpUtil.httpGet(url);
						if (!StringUtil.isEmpty(json)) { // 有数据返回
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(json);
								boolean success = jsonObject
										.getBoolean("success");
								if (success) {// 请求成功
									String statusCode = jsonObject
											.getString("statusCode");
									// On statusCode "1" the reply goes to handler as
									// UPLOAD_SUCCESS, which removes the local copy and closes the
									// loading dialog; every failure goes to mHandler's
									// MESSAGE_PROMPT, which also closes that dialog.
									if ("1".equals(statusCode)) {
										handler.sendEmptyMessage(UPLOAD_SUCCESS);
									}else{
										String messages = jsonObject
												.getString("message");
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent(messages);
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										mHandler.sendMessage(message);
									}

								} else {
									Message message = new Message();
									String messages = jsonObject
											.getString("message");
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
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							mHandler.sendMessage(message);
						}

					};
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 提示是否删除
	 */
	private void openManage(){
       		// Slides the delete-confirmation popup in from the bottom.
       		ll_popupManage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
    		popManage.showAtLocation(parentManageView, Gravity.BOTTOM, 0, 0);  
	}

	private void initData() {
		String numberText = PreferenceUtil.getString(this, "number");
		// The label is shown only when a number is stored.
		if(!StringUtil.isEmpty(numberText)){
			douhaoText.setText("逗号：" + numberText);
		}
		//头像等级
		findMemberById();
		//显示头像
		showHandImg();
		//文件列表
		loadSpareItems();
	}

	/**
	 * 获取用户等级信息
	 */
	private void findMemberById() { 
		// Emptied before the fetch so initLevel rebuilds from nothing. Otherwise a refresh for
		// level 7 would add its icons to the old ones.
		if(levelPicList != null && !levelPicList.isEmpty()){
			levelPicList.clear();
		}
		if(StringUtil.isEmpty(uid)){
			uid = PreferenceUtil.getString(this, "uid");
		}
		// Without a uid no request is made and the level strip keeps its previous contents.
		if(!StringUtil.isEmpty(uid)){
				new Thread() {
					public void run() {
						String url = HttpUtil.url + "member/findUserById?id="
								+ uid;
						String json = HttpUtil.httpGet(url);
						if (!StringUtil.isEmpty(json)) { // 有数据返回
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(json);
								boolean success = jsonObject
										.getBoolean("success");
								if (success) {// 请求成功
									String statusCode = jsonObject
											.getString("statusCode");
									if ("1".equals(statusCode)) {
										String data = jsonObject.getString("data");
										Gson gson = new Gson();
										// The "data" field is parsed into a Member and stored in
										// member before viewhandler is told, so initLevel reads
										// the new value.
										Member memberFind = gson.fromJson(data, new TypeToken<Member>() { }.getType());
										if(memberFind != null){
											member = memberFind;
											viewhandler.sendEmptyMessage(FIND_MEMBER_SUCCEED);
										}
									}

								} 
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 

					};
				}.start();
	    }
	}
	
		/**
		 * Runs on the main thread after FIND_MEMBER_SUCCEED. It caches the level and points in
		 * preferences when the points changed, then turns the level into icons.
		 */
		private void initLevel(){
			String level = member.getIntegralLevel();
			String value = member.getIntegralValue();
			if(!StringUtil.isEmpty(level)){
				String valueStr = PreferenceUtil.getString(this, "integralValue");
				// When the level is present, the points value must be non-null here, or this
				// comparison throws.
				if(!value.equals(valueStr)){
					PreferenceUtil.setString(this, "integralValue", member.getIntegralValue());
					PreferenceUtil.setString(this, "integralLevel", member.getIntegralLevel());
				}
				// The level must be a decimal integer string; otherwise Integer.parseInt throws
				// NumberFormatException.
				Integer levelNumber = Integer.parseInt(level);
				if(levelNumber == 0){
					//等级为0 显示0
					levelPicList.add(R.drawable.level_0);
				}else{
					// Every 5 levels adds one level_5 icon, and the remainder 1–4 adds level_1 to
					// level_4. Examples: 5 → level_5; 7 → level_5, level_2; 12 → level_5, level_5,
					// level_2; 10 → level_5, level_5.
					int remainder = levelNumber % 5; //取得手等图片
					int crowns = levelNumber / 5; //取得皇冠数
					if(remainder == 0){
						//余数为0直接添加星图
						if(crowns==0){
							//取最高等级
							levelPicList.add(R.drawable.level_5);
						}else{
							for(int i=0;i<crowns;i++){
								levelPicList.add(R.drawable.level_5);
							}
						}
					}else{
						//有皇冠和手星图
						if(crowns > 0){
							//添加皇冠
							for(int i=0;i<crowns;i++){
								levelPicList.add(R.drawable.level_5);
							}
						}
						//余数为1的手星图
						if(remainder == 1){
							levelPicList.add(R.drawable.level_1);
						}else if(remainder == 2){
							levelPicList.add(R.drawable.level_2);
						}else if(remainder == 3){
							levelPicList.add(R.drawable.level_3);
						}else if(remainder == 4){
							levelPicList.add(R.drawable.level_4);
						}else{
							// A negative level gives a remainder between -4 and -1 and zero
							// crowns, so it is shown as level_0.
							levelPicList.add(R.drawable.level_0);
						}
					}
				}
			}else{
				levelPicList.add(R.drawable.level_0);
			}
			// Every branch above adds at least one icon, so the strip is always rebuilt with the
			// list and its size.
			if(levelPicList != null && !levelPicList.isEmpty()){
				levelHorizontalListViewAdapter = new LevelHorizontalListViewAdapter(this, levelPicList);
				levelHorizontalScrollView.initDatas(levelHorizontalListViewAdapter,levelPicList.size());
			}
		}
		
		private void showHandImg(){
			  //取出保存的信息，并且显示
			   iconurl = PreferenceUtil.getString(this, "headImg");
			   // The avatar is fetched from the server's file endpoint. skipMemoryCache makes a
			   // changed avatar load again instead of being served from memory; empty_photo is
			   // shown while loading and on error.
			   String url = HttpUtil.url + "file/showFile?url=" + iconurl;
			   Glide.with(this).load(url).asBitmap().placeholder(R.drawable.empty_photo).skipMemoryCache(true)
		       .diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.drawable.empty_photo).into(headImg);  
		}
	
	    /**  
         * 初次加载 或者下拉刷新 加载作品数据
         */  
        public void loadSpareItems() {
        	// Used for the first load, for pull-to-refresh and for load-more. Example: a refresh
        	// sets pageNo 0 and isAgain true, and 10 returned posts become filesList. Reaching the
        	// bottom then sets pageNo 1 and isAgain false, and 10 more are appended, giving 20.
        	llUnreadFiles.setClickable(false);
        	if(StringUtil.isEmpty(uid)){
    			uid = PreferenceUtil.getString(this, "uid");
    		}
        	// An empty uid still passes this check; only null skips the request.
        	if(uid != null){
        		new Thread(new Runnable() {

					@Override
					public void run() {
						// The same uid is sent as both uid and memberId, so the server lists the
						// user's own posts.
						String url = HttpUtil.url + "post/findPagePostListByMemberId?pageNo="
								+ pageNo + "&uid=" + uid + "&memberId=" + uid;
						String json = HttpUtil.httpGet(url);
						if(!StringUtil.isEmpty(json)){//有数据返回
							JSONObject jsonObject = null;
							try {
								jsonObject = new JSONObject(json);
								boolean success = jsonObject.getBoolean("success");
								if(success){//请求成功
									String statusCode = jsonObject.getString("statusCode");
									if ("1".equals(statusCode)) {
										String data = jsonObject.getString("data");
										Gson gson = new Gson();
										List<Files> findList = gson.fromJson(data,
												new TypeToken<List<Files>>() {}.getType());
										if (findList != null && !findList.isEmpty()) {
											// filesList is replaced or extended on this worker
											// thread; mHandler then rebinds the adapter on the
											// main thread.
											if(isAgain){
												filesList = findList;
											}else{
												filesList.addAll(findList);
											}
											Message message = new Message();
											message.what = SUCCEED;
											mHandler.sendMessage(message);
										} else {
											// 空的一页：没有更多作品（刷新时旧作品不再显示）
											if(isAgain){
												filesList = new ArrayList<Files>();
											}
											MessageCustom messageCustom = new MessageCustom();
											messageCustom.setMessageContent("暂无更多作品！");
											messageCustom.setMessageType(MyToast.TYPE_INFO);
											mHandler.sendMessage(mHandler.obtainMessage(ERROR, messageCustom));
										}
									}else{
										// For any statusCode other than "1", the server's message
										// is shown when nothing is listed yet, and a fixed
										// no-more-posts text otherwise; both go through ERROR.
										if(filesList == null || filesList.isEmpty()){
											String messages = jsonObject.getString("message");
											Message message = new Message();
											MessageCustom messageCustom = new MessageCustom();
											messageCustom.setMessageContent(messages);
											messageCustom.setMessageType(MyToast.TYPE_INFO);
											message.what = ERROR;
											message.obj = messageCustom;
											mHandler.sendMessage(message);
										}else{
											Message message = new Message();
											MessageCustom messageCustom = new MessageCustom();
											messageCustom.setMessageContent("暂无更多作品！");
											messageCustom.setMessageType(MyToast.TYPE_INFO);
											message.what = ERROR;
											message.obj = messageCustom;
											mHandler.sendMessage(message);
										
									     }
									}
								}else{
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
						}else{
							// A null or empty reply is reported as network unavailable through
							// ERROR, which also undoes the page step.
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = ERROR;
							message.obj = messageCustom;
							mHandler.sendMessage(message);
						}
					}
        			
        		}).start();
        	}
		}
        
	    private void jumpSetting(){
			Intent intent = new Intent(this, UserSettingActivity.class);
			startActivity(intent);
			finish();
		}
	    
	    private void jumpUserFriend(){
			Intent intent = new Intent();
			intent.setClass(this, UserFriendActivity.class);
			startActivity(intent);
			finish();
		}
	    
	    private void jumpUserAtt(){
			Intent intent = new Intent();
			intent.setClass(this, UserAttActivity.class);
			startActivity(intent);
			finish();
		}
	    
	    private void jumpAddFriend(){
			Intent intent = new Intent();
			intent.setClass(this, AddFriendMainActivity.class);
			// The add-friend screen receives the current unread flag and a tadid of 4; this
			// activity finishes.
			intent.putExtra("isUserMessage", isUserMessage);
			intent.putExtra("tadid", 4);
			startActivity(intent);
			finish();
		}
		
		/**
		 * 关闭下拉框
		 */
		private void closePullToRefreshLayoutLoad() {  
	        // Ends both the refresh and the load-more indicators, but only while the layout is
	        // visible.
	        if (pullToRefreshLayout.getVisibility() == View.VISIBLE) {  
	        	pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
	        	pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);  
	        }  
	    }
		
         /**
          * Main-thread handler for gestures and lookups. It is a field, so it already exists when
          * initView gives it to the adapter and LoadingListener.
          */
         private Handler viewhandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADING_DATA_FINISH:
						// Advances one page and appends. Example: pageNo 0 becomes 1; if that page
						// fails, mHandler's ERROR case brings it back to 0.
						pageNo ++;
						isAgain = false;
						loadSpareItems();
					break;
			   case LOOG_CLICK://长按弹窗
					// obj must be a boxed Integer index; anything else fails the cast.
					if(msg.obj != null) {
						position = (Integer) msg.obj;
						openManage();
					}
					break;
			   case FILE_DELETE_CLICK:
					if(msg.obj != null){
						// The same path as a long press, for a delete request that arrives with a
						// position in obj.
						position = (Integer) msg.obj;
						openManage();
					}
					break;
			   case FIND_MEMBER_SUCCEED:
					// Runs only after the worker thread has stored member.
					initLevel();
					break;
				}
				super.handleMessage(msg);
			}
		};
	    
		private void toUploadFile(){
			
			// The loading dialog cannot be cancelled by back or an outside touch, so it stays up
			// until an upload result or MESSAGE_PROMPT dismisses it.
			myLoadingDialog = MyLoadingDialog.showDialog(this, "头像修改中，请稍等...");
			myLoadingDialog.setCanceledOnTouchOutside(false);
			myLoadingDialog.setCancelable(false);
			myLoadingDialog.show();
			//上传图片
			if(Bimp.tempSelectBitmap != null && !Bimp.tempSelectBitmap.isEmpty()){
				// Only the first selected image is uploaded, and only when it has a path; this
				// activity receives the progress callbacks.
				if(!StringUtil.isEmpty(Bimp.tempSelectBitmap.get(0).getImagePath())){
				UploadUtil uploadUtil = UploadUtil.getInstance();
				uploadUtil.setOnUploadProcessListener(this);
				Map<String, String> params = new HashMap<String, String>(); // 参数
				uploadUtil.uploadFile(Bimp.tempSelectBitmap.get(0).getImagePath(), Util.img , HttpUtil.url + "common/uploadFile", params);
				}
			}
		}
		/**
		 * Avatar upload state machine: TO_UPLOAD_FILE starts the upload; UPLOAD_FILE_DONE saves,
		 * shows and reports the new avatar; UPLOAD_SUCCESS cleans up once the profile update is
		 * accepted.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_UPLOAD_FILE:
					if(singleAlbumDialog != null){
		    			 singleAlbumDialog.dismiss();
		    		 }
					toUploadFile();
					break;
				case UPLOAD_FILE_DONE:// 如果上传结束了
					// Success requires UploadUtil's success code and a non-empty message, which
					// becomes the new avatar reference; it is saved, displayed, and then sent to
					// the server by updateInfo.
					if(msg.arg1 == UploadUtil.UPLOAD_SUCCESS_CODE && msg.obj != null && !StringUtil.isEmpty(msg.obj.toString())){
						iconurl = msg.obj.toString();
						//保存当前文件名称
						PreferenceUtil.setString(AtyUserActivity.this, "headImg", iconurl);
						//更新信息
						showHandImg();
						updateInfo();
					}else{
						// 上传失败：头像不变，丢掉相册给的副本
						FileUtils.deleteImg(Bimp.tempSelectBitmap.get(0).getImagePath(), AtyUserActivity.this);
						Bimp.clearAll();
						myLoadingDialog.dismiss();
						MyToast.makeImgAndTextToast(AtyUserActivity.this, MyToast.TYPE_INFO, "头像上传失败，请重试！", Toast.LENGTH_SHORT);
					}
					break;
				// Start and progress events carry sizes in arg1 but change nothing on screen.
				case UPLOAD_INIT_PROCESS:
					break;
				case UPLOAD_IN_PROCESS:
					break;
				case UPLOAD_SUCCESS:
					// Reached only after updateInfo succeeds: the temporary image and the
					// selection are dropped, then the dialog closes.
					if(Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.get(0) != null){
						FileUtils.deleteImg(Bimp.tempSelectBitmap.get(0).getImagePath(), AtyUserActivity.this);
						Bimp.clearAll();
					}
					myLoadingDialog.dismiss();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		@Override
		public void initUpload(int fileSize) {
			// The upload callbacks can arrive off the main thread, so each one only builds a
			// pooled Message for handler.
			Message msg = Message.obtain();
			msg.what = UPLOAD_INIT_PROCESS;
			msg.arg1 = fileSize;
			handler.sendMessage(msg);
		
		}

		@Override
		public void onUploadDone(int responseCode, String message) {
			Message msg = Message.obtain();
			msg.what = UPLOAD_FILE_DONE;
			// The response code and server message travel in arg1 and obj, and the
			// UPLOAD_FILE_DONE case checks both.
			msg.arg1 = responseCode;
			msg.obj = message;
			handler.sendMessage(msg);
		
		}

		@Override
		public void onUploadProcess(int uploadSize) {
			Message msg = Message.obtain();
			msg.what = UPLOAD_IN_PROCESS;
			msg.arg1 = uploadSize;
			handler.sendMessage(msg);

			
		}
		
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event){
	    	// Back must be pressed twice within 2000 ms to exit. Example: a press at 10,000 ms
	    	// prompts; a press at 11,500 (1,500 later) exits the app; a press at 12,500 (2,500
	    	// later) prompts again.
	    	if(keyCode == KeyEvent.KEYCODE_BACK){
	    		if((System.currentTimeMillis() - mExitTime) > 2000){
	    			MyToast.makeImgAndTextToast(this, MyToast.TYPE_INFO, "再按一次退出程序",
	    					1000);
	    			mExitTime = System.currentTimeMillis();
	    		} else{
	    			MyApp.getInstance().exit(this);
	    			super.onBackPressed();
                }
	    		// Back is consumed here; other keys get default handling.
	    		return true;
	    	}
	    	return super.onKeyDown(keyCode, event);
	    }
}
