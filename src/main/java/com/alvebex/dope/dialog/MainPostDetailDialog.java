/*
 * Shows one file of a post in a centered dialog and lets the user page through the post's other
 * files, like it, comment on it, share it, edit it, report it and open its picture or video.
 * onCreate fetches the post detail on a worker thread, and the returned file is drawn by initData.
 * Every network call and download runs on a plain thread and reports back through
 * postDetailHandler, whose message codes trigger drawing, toasts, sharing, the picture viewer and
 * the editor; each message also closes the shared loading dialog. A like changes the local file
 * first and then calls the server. The hosting context must be an Activity, because sharing,
 * video, reports and the editor launches cast it.
 */
package com.alvebex.dope.dialog;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.activity.AddAnonymousActivity;
import com.alvebex.dope.activity.AddPostActivity;
import com.alvebex.dope.adapter.LikeHorizontalListViewAdapter;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.Like;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.MessageCustom;
import com.alvebex.dope.entity.TempFiles;
import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.photo.utils.ImageItem;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PictureUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleImageView;
import com.alvebex.dope.view.PicHorizontalListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qq.e.v2.util.StringUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class MainPostDetailDialog extends Dialog {
	private Context context = null;
	// Created in initHandler on the main thread, so worker threads post their results here and the
	// views are only touched from handleMessage.
	private Handler postDetailHandler;
	// Handler of the screen that opened this dialog; it gets REFRESH_DATA after a successful like
	// on the opened file and is also handed on to CommentListDialog.
	private Handler mianPostHandler;
	private ImageView tailImg;
	private CircleImageView tailHeadImg;
	private ImageView ivMore;
	private LinearLayout btnForward;// 分享
	private LinearLayout btnEdit;// 编辑
	private LinearLayout btnAddPost;// 加入逗嘴
	private TextView btnLike;// 喜欢按钮
	private TextView sendComment;// 发评论
	private LinearLayout llMore;
	// The file currently shown: first the one passed in, then the server's copy, then the first
	// file of each page fetched by a swipe. Click handlers read it when they run, not when they
	// were attached.
	private Files files;
	private View parentView;
	
	private PopupWindow pop = null;
	private View parentMoreView;
	
	private LinearLayout ll_popup;
	private LinearLayout umengWechat;
	private LinearLayout umengWxcircle;
	private LinearLayout umengQq;
	private LinearLayout umengQzone;
	private Button btnClose;
	
	// Message codes for postDetailHandler. MESSAGE_PROMPT with a MessageCustom shows a toast; sent
	// empty, it only closes the loading dialog.
	private static final int POST_TAIL_SUCCESS = 1;
	private static final int FIND_FORWARD_FILE_SUCCESS = 2;
	private static final int LIKE_CLICK = 3;
	private static final int LIKE_CLICK_SUCCESS = 4;
	private static final int MESSAGE_PROMPT = 0;
	
	private static final int FIND_PICVIEW_FILE_SUCCESS = 5;
	// Not handled in this class; it is only sent to mianPostHandler.
	private static final int REFRESH_DATA = 6;
	private static final int OPEN_ADD_POST = 7;

	private UMShareListener shareListener = null;
	// Touch-down point and latest move or lift point on the image, used to tell a tap from a
	// horizontal swipe.
	private float mPosX;
	private float mPosY;
	private float mCurrentPosX;
	private float mCurrentPosY;
	private PicHorizontalListView likeListHorizontal;
	
	private LikeHorizontalListViewAdapter likeHorizontalListViewAdapter = null;
	// Target of the next share, set by a share popup button before shareLoadingImg runs.
	private SHARE_MEDIA forwardType = SHARE_MEDIA.WEIXIN;
	private String forwardFilesUrl = null;
	
	// Bitmap of the current file or of the share thumbnail. Background threads write it.
	// findPicView, openPicView, openAddPost and sharePage read it. openAddPost and dismiss recycle
	// it, and initData and the share listener set it to null.
	private Bitmap bmp = null;
	private TextView tvTailTitle;
	private TextView tvTailContent;
	private TextView tailUsername;
	private TextView tvDtLikeNumber;
	private FrameLayout flLike;
	private FrameLayout videOrPic;
	private ImageView video;
	
	// List positions taken from the passed file and written back onto every file that initData
	// draws.
	private int position;
	private int mianPosition;
	private String filesId;// 列表打开的文件
	private String memberId;
	private String postType;
	
	// Updated on every move event that passes the 500 ms check, whether or not that event turns a
	// page.
	private long mLastSlideTime;
	private PopupWindow popMore = null;
	private Button btMoreReport;
	private Button btMoreCancel;
	private RelativeLayout ll_popupMore;
	// Current user's id, read lazily from the preference "uid" and sent with every request.
	private String uid;
	
	private TempFiles tempFiles;// 滑动分页的数据集合

	private ReportDialog reportDialog = null;
	// Built by likeAddOrDelete on the main thread and read by its worker thread.
	private String likeUrl = null;
	// Public and static, so the whole class has one slot: each new spinner replaces the reference,
	// and handleMessage dismisses whichever one is stored.
	public static MyLoadingDialog myLoadingDialog;
	// 1 after a swipe back to a lower page, 2 after a swipe forward; pageBack reads it to undo the
	// page change.
	private Integer slideType = 1;// 滑动类型
	private Button btBack;
	// The passed file's member ids, id, positions and post type are copied into fields because
	// files is later replaced by server objects, and initData and sendComment copy them back. With
	// a null file these stay null or 0, and findPostListOneDetail then loads nothing.
	public MainPostDetailDialog(Context context,int theme,Files files,Handler mianPostHandler) {
		super(context,theme);
		this.context = context;
		this.mianPostHandler = mianPostHandler;
		this.files = files;
		if (files != null) {
			memberId = files.getMemberIds();
			filesId = files.getId();
			mianPosition = files.getMianPosition();
			position = files.getPosition();
			postType = files.getPostType();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_post_detail); 
		// Centers this dialog's window.
		Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();  
        params.gravity = Gravity.CENTER;  
        window.setAttributes(params);   
		// The handler must exist before any listener or request can post to it, and the views must
		// be found before listeners are attached to them.
		initHandler();
		initView();
		initListener();
		//请求数据
		findPostListOneDetail();
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		 // Created on the main thread during onCreate, so handleMessage runs there and may update
		 // views.
		 postDetailHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Closing the spinner first means any result, success or error, ends it.
				if (null != myLoadingDialog) {
					myLoadingDialog.dismiss();
				}
				switch (msg.what) {
				// A worker thread has just replaced files, either on first load or after a swipe;
				// initData redraws everything from it.
				case POST_TAIL_SUCCESS:
					if (null != myLoadingDialog) {
						myLoadingDialog.dismiss();
					}
					initData();
					break;
				// Sent only after shareLoadingImg has downloaded the thumbnail into bmp.
				case FIND_FORWARD_FILE_SUCCESS:
					sharePage();
					break;
				case MESSAGE_PROMPT:// 消息提醒
					if (null != myLoadingDialog) {
						myLoadingDialog.dismiss();
					}
					// Download and parse failures send this code with no obj, and then it only
					// stops the spinner.
					if (null!= msg.obj) {
						MessageCustom messageCustom = (MessageCustom)msg.obj;
						if (null != messageCustom) {
							MyToast.makeImgAndTextToast(context, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				case LIKE_CLICK:// 喜欢按钮点击
					// Sends the server call that matches the state showLike has just set locally.
					likeAddOrDelete();
					break;
				case LIKE_CLICK_SUCCESS:// 喜欢点击接口成功
					// After a successful like or unlike of the file the list opened, the list
					// screen gets it through REFRESH_DATA so it can redraw its own copy; a file
					// reached by swiping has no slot of its own there.
					if (files.getId().equals(filesId)) {
						Message message = new Message();
						message.obj = files;
						message.what = REFRESH_DATA;
						mianPostHandler.sendMessage(message);
					}
					if (null!= msg.obj) {
						MessageCustom messageCustom = (MessageCustom)msg.obj;
						if (null != messageCustom) {
							MyToast.makeImgAndTextToast(context, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				case FIND_PICVIEW_FILE_SUCCESS:// 文件下载成功
					openPicView();
					break;
				case OPEN_ADD_POST:
					// Sent by the edit button's thread once bmp holds the downloaded picture.
					openAddPost();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	private void initView() {
		btBack = (Button) findViewById(R.id.bt_back);
		tailHeadImg = (CircleImageView) findViewById(R.id.tail_head_img);
		tailUsername = (TextView) findViewById(R.id.tail_username);
		ivMore = (ImageView) findViewById(R.id.iv_more);
		llMore = (LinearLayout) findViewById(R.id.ll_more);
		tvTailTitle = (TextView) findViewById(R.id.tv_tail_title);
		tailImg = (ImageView) findViewById(R.id.tail_img);
		videOrPic = (FrameLayout) findViewById(R.id.videOrPic);
		video = (ImageView) findViewById(R.id.video);	
		tvTailContent = (TextView) findViewById(R.id.tv_tail_content);
		btnLike = (TextView) findViewById(R.id.btn_like);
		tvDtLikeNumber = (TextView) findViewById(R.id.tv_dt_like_number);
		btnForward = (LinearLayout) findViewById(R.id.btn_forward);
		btnEdit = (LinearLayout) findViewById(R.id.btn_edit);
		btnAddPost = (LinearLayout) findViewById(R.id.btn_add_post);
		sendComment = (TextView) findViewById(R.id.send_comment);
		likeListHorizontal = (PicHorizontalListView) findViewById(R.id.like_list_horizontal);
		flLike = (FrameLayout) findViewById(R.id.fl_like);
		parentView = getWindow().getDecorView();
		// Two bottom popups are built once here and reused: pop holds the share targets and
		// popMore holds report and cancel. Both are shown at the bottom of this dialog's decor
		// view.
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable and outside-touchable lets a touch outside
		// the popup, or the back key, close it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);
		umengWechat = (LinearLayout) view.findViewById(R.id.umeng_wechat);
		umengWxcircle = (LinearLayout) view.findViewById(R.id.umeng_wxcircle);
		umengQq = (LinearLayout) view.findViewById(R.id.umeng_qq);
		umengQzone = (LinearLayout) view.findViewById(R.id.umeng_qzone);
		btnClose = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		
		parentMoreView = getWindow().getDecorView();
		popMore = new PopupWindow(context);
		View viewMore = getLayoutInflater().inflate(R.layout.popupwindow_post_tail_more, null);
		ll_popupMore = (RelativeLayout) viewMore.findViewById(R.id.parent_tail_more);
		popMore.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popMore.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popMore.setBackgroundDrawable(new BitmapDrawable());
		popMore.setFocusable(true);
		popMore.setOutsideTouchable(true);
		popMore.setContentView(viewMore);
		btMoreReport = (Button) viewMore.findViewById(R.id.bt_more_report);
		btMoreCancel = (Button) viewMore.findViewById(R.id.bt_more_cancel);
	}
	@SuppressLint("DefaultLocale")
	private void initListener() { 
		tailImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // The listener returns true for every event, so the image view takes the whole
				 // gesture. Taps and swipes are both decided here rather than by a click listener.
				 switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN: //手指按下
				    	mPosX = event.getX();
				        mPosY = event.getY();  
					
				        break;
				    case MotionEvent.ACTION_MOVE: //手指在移动中                  
				    	mCurrentPosX = event.getX();
				        mCurrentPosY = event.getY();
				        // 每500毫秒最多响应一次滑动翻页
				        if (System.currentTimeMillis() - mLastSlideTime > 500) {
				        	mLastSlideTime = System.currentTimeMillis();
				        	// Rightward drag: more than 10 px to the right with less than 50 px of
				        	// vertical drift. For example, pageNo "3" becomes "2" and that page is
				        	// fetched. At "0", or with no page data, only the first-page prompt is
				        	// posted.
				        	if (mCurrentPosX - mPosX > 10 && Math.abs(mCurrentPosY - mPosY) < 50) {
				        		// pageNo must parse as an integer here, or parseInt throws on the
				        		// main thread.
				        		if (null != tempFiles && !StringUtil.isEmpty(tempFiles.getPageNo()) && Integer.parseInt(tempFiles.getPageNo()) > 0) {
				        			slideType = 1;
				        			Integer pageNo = Integer.parseInt(tempFiles.getPageNo());
				        			pageNo -= 1;
				        			tempFiles.setPageNo(pageNo + "");
				        			findPagePostListOneByPostId();
				        			// This break leaves the whole switch, so the leftward check
				        			// below is skipped.
				        			break;
				        		}
				        		Message message = new Message();
				        		MessageCustom messageCustom = new MessageCustom();
				        		messageCustom.setMessageContent("已经在第一页！");
				        		messageCustom.setMessageType(MyToast.TYPE_INFO);
				        		message.what = MESSAGE_PROMPT;
				        		message.obj = messageCustom;
				        		postDetailHandler.sendMessage(message);
				        		break;
				        	}
				        	// Leftward drag of more than 10 px asks for the next page, with no
				        	// upper limit at this point. For example, "3" becomes "4"; if that
				        	// page comes back empty or fails, pageBack sets it back to "3".
				        	if (mCurrentPosX - mPosX < -10 && Math.abs(mCurrentPosY - mPosY) < 50
				        			&& null != tempFiles && !StringUtil.isEmpty(tempFiles.getPageNo())) {
				        		slideType = 2;
				        		Integer pageNo = Integer.parseInt(tempFiles.getPageNo());
				        		pageNo += 1;
				        		tempFiles.setPageNo(pageNo + "");
				        		findPagePostListOneByPostId();
				        	}
				        }
				        break;    
				    case MotionEvent.ACTION_UP: //手指抬起
				    	mCurrentPosX = event.getX();
				        mCurrentPosY = event.getY();        		
				    	// Counts as a tap only if the finger lifts at exactly the down point and
				    	// the file's type is "1"; a lift 1 px away is not a tap.
				    	if (mCurrentPosX - mPosX == 0 && mCurrentPosY - mPosY == 0 && (null != files && !StringUtil.isEmpty(files.getType()) && files.getType().equals("1"))) {
				    		//文件类型判断为图片的情况下
				    		String suffix = FileUtils.getFileSuffix(files.getResource());
			    			// GIFs open GifFindViewDialog, which gets the file itself. Other
			    			// pictures go through findPicView, which reuses bmp if the preload has
			    			// already filled it.
			    			if (!"gif".equals(suffix)) {
			    				findPicView();
			    			}else {
								//打开gif图片查看界面
								openGifPicView();
							}
				    	}
				    	
				    	break;      
				    case MotionEvent.ACTION_CANCEL:
				    	
				        break;    
				}
		            
		    	return true;
			}
		});
		
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		flLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openLikeDialog();
			}
		});
		
		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					showLike();
			}
		});
		
		// Only opens the target popup; nothing is downloaded until a target is chosen.
		btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 分享
				ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});
		btMoreReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is closed before the report dialog opens, so the two never overlap.
				popMore.dismiss();
				ll_popupMore.clearAnimation();
				openReport();
			}
		});
		
		btMoreCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popMore.dismiss();
				ll_popupMore.clearAnimation();
			}
		});
		
		llMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					ll_popupMore.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
					popMore.showAtLocation(parentMoreView, Gravity.BOTTOM, 0, 0);
			}
		});
		ivMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					ll_popupMore.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
					popMore.showAtLocation(parentMoreView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		btnEdit.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				String suffix = FileUtils.getFileSuffix(files.getResource());
				// Editing is refused with a prompt unless the type is "1" and the suffix is not
				// gif in any letter case; initData hides the button by the same rule.
				if (!files.getType().equals("1") || "gif".equals(suffix.toLowerCase())) {
					Message message = new Message();
					MessageCustom messageCustom = new MessageCustom();
					messageCustom.setMessageContent("目前只能编辑图片！");
					messageCustom.setMessageType(MyToast.TYPE_INFO);
					message.what = MESSAGE_PROMPT;
					message.obj = messageCustom;
					postDetailHandler.sendMessage(message);
					return;
				}
				// The spinner cannot be cancelled, so it stays until postDetailHandler gets
				// OPEN_ADD_POST or the empty MESSAGE_PROMPT.
				myLoadingDialog = MyLoadingDialog.showDialog(context, "画板创建中,请稍等...");
				myLoadingDialog.setCanceledOnTouchOutside(false);
				myLoadingDialog.setCancelable(false);
				myLoadingDialog.show();
				Thread findEditPicThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The bitmap is downloaded on a worker thread. OPEN_ADD_POST is sent only
						// if the download produced one; otherwise the spinner is closed.
						String url = HttpUtil.url + "file/showFile?url=" + files.getResource();
						try {
							bmp = PictureUtil.getURLimage(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (null != bmp) {
							postDetailHandler.sendEmptyMessage(OPEN_ADD_POST);
						} else {
							postDetailHandler.sendEmptyMessage(MESSAGE_PROMPT);
						}
					}
				});
				findEditPicThread.start();
			}
		});
		
		btnAddPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// postType "2" opens AddAnonymousActivity and any other value opens
				// AddPostActivity. The extras are sourceType 2, the post id and the title, and the
				// hosting activity is then finished.
				if (!StringUtil.isEmpty(postType) && postType.equals("2")) {//侃啥
					intent.setClass(context, AddAnonymousActivity.class);	
				}else {
					intent.setClass(context, AddPostActivity.class);	
				}
				intent.putExtra("sourceType", 2);
				intent.putExtra("postId", files.getPostId());
				intent.putExtra("title", files.getTitle());
				context.startActivity(intent);
				((Activity)context).finish();
			}
		});
		
		tailHeadImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// uid falls back to the preference when unset. Another member's avatar opens their
				// info dialog, built from fields already on files. The user's own avatar, or an
				// unknown uid, opens MainActivity with extra tadid 4 and finishes the host.
				if (StringUtil.isEmpty(uid)) {
					uid = PreferenceUtil.getString(context, "uid");
				}
				//判断是否打开的自己发布的文件
				if (!StringUtil.isEmpty(uid) && !uid.equals(files.getMemberId())) {
					Member user = new Member();
					user.setId(files.getMemberId());
					user.setUsername(files.getUsername());
					user.setHeadImg(files.getHeadImg());
					user.setNumber(files.getNumber());
					openFriendUserInfoDialog(user);
				}else {
					Intent intent = new Intent();
					intent.setClass(context, MainActivity.class);	
					intent.putExtra("tadid", 4);
					context.startActivity(intent);
					((Activity)context).finish();
				}
			}
		});
		
		
		sendComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// memberIds and postType are set back onto files because files may be a server
				// copy that lacks them, and the comment dialog is handed this same object.
				files.setMemberIds(memberId);
				files.setPostType(postType);
				CommentListDialog dialog = new CommentListDialog(context, R.style.dialog_untran,files,mianPostHandler);  
		        dialog.show();  
		        // The window is adjusted after show(): full screen width, pinned to the bottom
		        // with a y offset of 0.
		        Window window = dialog.getWindow();  
		        android.view.WindowManager.LayoutParams wlp = window.getAttributes();  
		        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕尺寸  
		        wlp.width = d.getWidth(); // 宽度按屏幕大小  
		        wlp.gravity = Gravity.BOTTOM; 
		        if (wlp.gravity == Gravity.BOTTOM) {  
		            wlp.y = 0;  //设置弹出的y偏移量  
		        }  
		        window.setAttributes(wlp); //设置生效  
		        // Clearing these two flags lets the comment window take focus and bring up the
		        // soft keyboard. ADJUST_RESIZE fits the window above the keyboard, and
		        // STATE_HIDDEN keeps the keyboard closed at first.
		        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		});
		
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		//微信好友分享
		umengWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each target button stores its platform, starts the thumbnail download and then
				// closes the popup; the actual share happens later in sharePage.
				forwardType = SHARE_MEDIA.WEIXIN;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		//微信圈子分享
		umengWxcircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.WEIXIN_CIRCLE;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		//QQ好友分享
		umengQq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.QQ;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		//QQ空间分享
		umengQzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.QZONE;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// Results are turned into prompts through postDetailHandler. onStart, onResult and
		// onCancel drop the bmp reference, so the next picture tap downloads again; onError keeps
		// it.
		shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			bmp = null;
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("分享成功！");
			messageCustom.setMessageType(MyToast.TYPE_INFO);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			postDetailHandler.sendMessage(message);
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Message message = new Message();
			MessageCustom messageCustom = new MessageCustom();
			messageCustom.setMessageContent("分享失败，请重新分享！");
			messageCustom.setMessageType(MyToast.TYPE_INFO);
			message.what = MESSAGE_PROMPT;
			message.obj = messageCustom;
			postDetailHandler.sendMessage(message);
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			bmp = null;
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {
			bmp = null;
		}
		};
	}
	// Runs on the main thread after the edit download. It saves bmp as a JPEG whose name is the
	// current milliseconds followed by "wb.jpeg", adds that path to the static
	// Bimp.tempSelectBitmap list and recycles bmp. If saving throws, the error is printed and the
	// editor still opens, with isEdit true.
	private void openAddPost() {
		if (null != myLoadingDialog) {
			myLoadingDialog.dismiss();
		}
		try {
			String fileUrl = FileUtils.saveBitmap(bmp, context,"/" + System.currentTimeMillis() +"wb.jpeg");
			ImageItem imageItem = new ImageItem();
			imageItem.setImagePath(fileUrl);
			// The list is static and may not exist yet, so it is created on first use; otherwise
			// entries are appended to whatever it already holds.
			if (Bimp.tempSelectBitmap == null) {
				Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
			}
			Bimp.tempSelectBitmap.add(imageItem);
			// Once the pixels are written to the file, the in-memory bitmap is no longer needed
			// here.
			if (null != bmp && !bmp.isRecycled()) {
				bmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		if (!StringUtil.isEmpty(postType) && postType.equals("2")) {
			intent.setClass(context, AddAnonymousActivity.class);	
		}else {
			intent.setClass(context, AddPostActivity.class);	
		}
		intent.putExtra("sourceType", 2);
		intent.putExtra("isEdit", true);
		intent.putExtra("postId", files.getPostId());
		intent.putExtra("title", files.getTitle());
		context.startActivity(intent);
		((Activity)context).finish();
	}
	// Uses bmp if the preload in initData or an earlier download has already filled it. Otherwise
	// the picture is downloaded behind a spinner that cannot be cancelled.
	// FIND_PICVIEW_FILE_SUCCESS then opens the viewer; on failure the spinner just stops.
	private void findPicView() {
		if (null != bmp) {
			openPicView();
		}else {
			myLoadingDialog = MyLoadingDialog.showDialog(context, "加载中，请稍等...");
			myLoadingDialog.setCanceledOnTouchOutside(false);
			myLoadingDialog.setCancelable(false);
			myLoadingDialog.show();
			Thread findPicViewThread  = new Thread(new Runnable() {
				@Override
				public void run() {
					String url = HttpUtil.url + "file/showFile?url=" + files.getResource();
					try {
						bmp = PictureUtil.getURLimage(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != bmp) {
						postDetailHandler.sendEmptyMessage(FIND_PICVIEW_FILE_SUCCESS);
					} else {
						postDetailHandler.sendEmptyMessage(MESSAGE_PROMPT);
					}
				}
			});
			findPicViewThread.start();
		}
	}
	private void openPicView() {
		if (null != myLoadingDialog) {
			myLoadingDialog.dismiss();
		}
		// The viewer gets both the bitmap and the resource path.
		PicViewDialog dialog = new PicViewDialog(context,  R.style.pic_view_dialog,bmp,files.getResource());  
		dialog.show();
	}
	private void openGifPicView() {
		if (null != myLoadingDialog) {
			myLoadingDialog.dismiss();
		}
		// No download is needed here: the GIF dialog gets the whole file rather than a bitmap.
		GifFindViewDialog dialog = new GifFindViewDialog(context,  R.style.pic_view_dialog,files);  
		dialog.show();
	}
	
	
	// Shown as a full-width sheet at the bottom of the screen; the last constructor argument is
	// passed as null.
	private void openFriendUserInfoDialog(Member user){
		FriendUserInfoDialog dialog = new FriendUserInfoDialog(this.context, R.style.dialog_untran,user,null);  
        dialog.show();   
        Window window = dialog.getWindow();  
        android.view.WindowManager.LayoutParams wlp = window.getAttributes();  
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕尺寸  
        wlp.width = d.getWidth(); // 宽度按屏幕大小
        wlp.gravity = Gravity.BOTTOM; 
        if (wlp.gravity == Gravity.BOTTOM) {  
            wlp.y = 0;  //设置弹出的y偏移量  
        }
        window.setAttributes(wlp); //设置生效  
	}
	private void playVideo() {
		// Only type "2" files play. The URL is the showFile endpoint plus the resource path. The
		// player is sized to the host activity's display, for example 1080 by 1920, and its
		// content view is set again with that size after show().
		if (null!= files && !StringUtil.isEmpty(files.getType())) {
			String picUrl = HttpUtil.url + "file/showFile?url=";
			if (files.getType().equals("2")) {
				video.setVisibility(View.VISIBLE);	
				picUrl += files.getResource();
				View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_video_play, null);
				
				Display display =((Activity) context).getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				
				VideoPlayDialog dialog = new VideoPlayDialog(context,R.style.dialog, picUrl,files.getResource(),viewDialog,width, height);
				dialog.show();
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width,height);
				dialog.setContentView(viewDialog, layoutParams);
			}
		}
	}
	// The report view gets a minimum width of 80% of the display, so a 1080 px display gives 864
	// px. A touch outside does not close the dialog.
	private void openReport(){
		View textEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
		Display display =((Activity) context).getWindowManager().getDefaultDisplay();
		textEntryView.setMinimumWidth((int)(display.getWidth() * 0.8));
		reportDialog = new ReportDialog(context, R.style.addFriendDialog, textEntryView ,files);
		reportDialog.setContentView(textEntryView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		reportDialog.show();
		reportDialog.setCanceledOnTouchOutside(false);
	}
	// Chooses the thumbnail source: the file itself for type "1", its screenshot otherwise. The
	// worker downloads it into bmp and posts FIND_FORWARD_FILE_SUCCESS. On failure nothing is
	// posted and the spinner is dismissed directly.
	private void shareLoadingImg() {
		myLoadingDialog = MyLoadingDialog.showDialog(context, "正在跳转");
		myLoadingDialog.setCanceledOnTouchOutside(false);
		myLoadingDialog.setCancelable(false);
		myLoadingDialog.show();
		if (files.getType().equals("1")) {
			forwardFilesUrl = files.getResource(); 
		}else {
			forwardFilesUrl = files.getScreenshot(); 
		}
		Thread findForwardThread  = new Thread(new Runnable() {
			@Override
			public void run() {
				String url = HttpUtil.url + "file/showFile?url=" + forwardFilesUrl; 
				try {
					bmp = PictureUtil.getURLimage(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null != bmp) {
					Message message = new Message();
					message.what = FIND_FORWARD_FILE_SUCCESS;
					postDetailHandler.sendMessage(message);
				}else {
					myLoadingDialog.dismiss();
				}
			}
		});
		findForwardThread.start();
	}
	
	// Builds a web link from sharePostUrl plus "?id=" and the post id. The link uses the file's
	// title, bmp as thumbnail and the content as description; empty content becomes a single space
	// so the description is never empty. Any forwardType other than the four listed falls back to
	// WEIXIN.
	private void  sharePage(){
		String urlTitle = files.getTitle();
		String urlContent = " ";
		if (!StringUtil.isEmpty(files.getContent())) {
			urlContent = files.getContent();
		}
		String urlId =files.getPostId();
		String url = HttpUtil.sharePostUrl + "?id=" + urlId;
		UMImage image = new UMImage(context,bmp);
		UMWeb web = new UMWeb(url);
        web.setTitle(urlTitle);
        web.setThumb(image);
        web.setDescription(urlContent);
		if (forwardType.equals(SHARE_MEDIA.WEIXIN)) {// 微信好友
			new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}
		else if (forwardType.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {// 微信朋友圈
			new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}else if (forwardType.equals(SHARE_MEDIA.QQ)) {// QQ好友
			new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QQ)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}else if (forwardType.equals(SHARE_MEDIA.QZONE)) {// QQ空间
			new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.QZONE)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}else {
			new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}
		// The spinner closes as soon as the share has started, not when a share callback arrives.
		myLoadingDialog.dismiss();
	}
	@SuppressLint("NewApi")
	private void initData() {
		if (files != null) {
			files.setMemberIds(memberId);
			files.setMianPosition(mianPosition);
			files.setPosition(position);
				//有头像时加载头像
				if ( !StringUtil.isEmpty(files.getHeadImg())) {
					String picUrl = HttpUtil.url + "file/showFile?url=" + files.getHeadImg();
					// Glide skips its memory cache and keeps only the transformed result on disk
					// (DiskCacheStrategy.RESULT); the placeholder doubles as the error image.
					Glide.with(context)
				    .load(picUrl)
				    .asBitmap()
				    .placeholder(R.drawable.empty_photo)
				    .skipMemoryCache(true)
				    .diskCacheStrategy(DiskCacheStrategy.RESULT)
				    .error(R.drawable.empty_photo)
				    .into(tailHeadImg);
				}
			if (!StringUtil.isEmpty(files.getUsername())) {
				tailUsername.setText(files.getUsername());
			}
			if (!StringUtil.isEmpty(files.getTitle())) {
				tvTailTitle.setText(files.getTitle());
			}
			tvTailContent.setText(files.getContent());
			// The like flag must be non-null here; "1" draws the liked icon and any other value
			// draws the unliked one.
			if (files.getLike().equals("1")) {
				btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_yes));	
			}else {
				btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_no));	
			}
			if ( null == files.getLikeList() || files.getLikeList().isEmpty()) {
				flLike.setVisibility(View.GONE);	
				tvDtLikeNumber.setVisibility(View.GONE);
			}else {
				flLike.setVisibility(View.VISIBLE);
				tvDtLikeNumber.setVisibility(View.VISIBLE);
			}
			// An empty or "0" count leaves the old text in place; the visibility set above already
			// hides the count when no likes are listed.
			if (!StringUtil.isEmpty(files.getLikeNumber())&& !files.getLikeNumber().equals("0")) {
				tvDtLikeNumber.setText(files.getLikeNumber() + "赞");
			}
			//判断是否有喜欢的列表集合
			if (null == files.getLikeList()) {
				files.setLikeList(new ArrayList<Like>());
			}
			String suffix = FileUtils.getFileSuffix(files.getResource());
			if (!files.getType().equals("1") || "gif".equals(suffix.toLowerCase())) {
				btnEdit.setVisibility(View.GONE);
			}else {
				btnEdit.setVisibility(View.VISIBLE);
			}
			// Created only after a detail load, so showLike treats a null adapter as "not loaded
			// yet".
			likeHorizontalListViewAdapter = new LikeHorizontalListViewAdapter(context, files.getLikeList());
			likeListHorizontal.setAdapter(likeHorizontalListViewAdapter);
			likeListHorizontal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,  int arg2, long arg3) {
					openLikeDialog();
				}
			});
			
			// Scales the media box to the screen width while keeping the file's aspect ratio.
			// fileWidth must parse as an int and fileHeight as a number, or parsing throws. Both
			// branches give height = fileHeight × width / fileWidth: on a 1080 px screen, a
			// 2160×1440 file and a 540×360 file both end up 720 px high.
			if (!StringUtil.isEmpty(files.getType())) {
				ViewGroup.LayoutParams lp = tailImg.getLayoutParams();
				WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				if (Integer.parseInt(files.getFileWidth()) > width) {
					//图片的缩放比例
					double proportion = Double.parseDouble(files.getFileWidth())/width;
					//缩放后的图片高
					double heightd = Double.parseDouble(files.getFileHeight())/proportion;
					//给外层的frameLayout布局进行适配
					videOrPic.getLayoutParams().width = width;
					videOrPic.getLayoutParams().height = (int)heightd;
					lp.width = width;
					lp.height = (int)heightd;
					tailImg.setScaleType(ImageView.ScaleType.FIT_XY);
				}else {
					double proportion = width/Double.parseDouble(files.getFileWidth());
					//缩放后的图片高
					double heightd = Double.parseDouble(files.getFileHeight()) * proportion;
					//给外层的frameLayout布局进行适配
					videOrPic.getLayoutParams().width = width;
					videOrPic.getLayoutParams().height = (int)heightd;
					lp.width = width;
					lp.height = (int)heightd;
					tailImg.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				tailImg.setLayoutParams(lp);
				
				//设置最大尺寸
				tailImg.setMaxWidth(width);
				// Height is capped at five screen widths, for example 5400 px on a 1080 px screen.
				tailImg.setMaxHeight(width * 5);
				
				String picUrl = HttpUtil.url + "file/showFile?url=";
				// Cleared before each draw, so a later picture tap does not reuse the previous
				// file's bitmap.
				bmp = null;
				if (files.getType().equals("1") ) {
					video.setVisibility(View.GONE);	
					String suffixStr = FileUtils.getFileExtension(files.getResource());
					picUrl += files.getResource();
					// The file extension is compared with ".gif", including the dot; a match is
					// loaded as an animated GIF.
					if (!StringUtil.isEmpty(suffixStr) && suffixStr.equals(".gif")) {
						Glide.with(context)
					    .load(picUrl)
					    .asGif()
					    .placeholder(R.drawable.empty_photo)
					    .skipMemoryCache(true)
					    .diskCacheStrategy(DiskCacheStrategy.RESULT)
					    .error(R.drawable.empty_photo)
					    .into(tailImg);
					}else {
						Glide.with(context)
					    .load(picUrl)
					    .asBitmap()
					    .placeholder(R.drawable.empty_photo)
					    .skipMemoryCache(true)
					    .diskCacheStrategy(DiskCacheStrategy.RESULT)
					    .error(R.drawable.empty_photo)
					    .into(tailImg);
						// Preloads the full bitmap in the background for non-GIF images, so a
						// later tap can open the viewer without downloading. Until this finishes
						// bmp stays null and findPicView downloads it itself; a preload that ends
						// after a swipe to another file is dropped.
						final Files shown = files;
						Thread preloadPicThread  = new Thread(new Runnable() {
							@Override
							public void run() {
								String url = HttpUtil.url + "file/showFile?url=" + files.getResource(); 
								try {
									Bitmap picture = PictureUtil.getURLimage(url);
									if (shown == files) {
										bmp = picture;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						preloadPicThread.start();
					}
				}else {
					// Files other than pictures show the play overlay and load their screenshot as
					// a still image.
					video.setVisibility(View.VISIBLE);	
					picUrl += files.getScreenshot();
					Glide.with(context)
				    .load(picUrl)
				    .asBitmap()
				    .placeholder(R.drawable.empty_photo)
				    .skipMemoryCache(true)
				    .diskCacheStrategy(DiskCacheStrategy.RESULT)
				    .error(R.drawable.empty_photo)
				    .into(tailImg);
				}
			}
		}
		// Runs even when files is null. postType "2" hides the avatar and username and changes the
		// comment button text.
		if (!StringUtil.isEmpty(postType) && postType.equals("2")) {
			sendComment.setText("发布留言");
			tailHeadImg.setVisibility(View.GONE);
			tailUsername.setVisibility(View.GONE);
		}else {
			sendComment.setText("发布评论");
			tailHeadImg.setVisibility(View.VISIBLE);
			tailUsername.setVisibility(View.VISIBLE);
		}
	}
	
	// Changes the like state locally first, then posts LIKE_CLICK, so likeAddOrDelete sends the
	// server call matching the flag written here. The adapter check blocks taps before the detail
	// has loaded.
	private void showLike() {
		// 详情还没加载完（或加载失败）时不能点赞
		if (likeHorizontalListViewAdapter == null) {
			return;
		}
		likeUrl = null;
		if (!StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		// Unliking: the flag goes from "1" to "0", the first list entry whose memberId equals uid
		// is removed, and the count drops by one, for example "5" to "4". From "1" the count
		// reaches "0" and its text is hidden. An empty or "0" count stays "0".
		if (files.getLike().equals("1")) {// 有喜欢
			btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_no));	
			files.setLike("0");
			if (null != files.getLikeList() && !files.getLikeList().isEmpty()) {
				//删除喜欢列表集合里面自己的点赞
				int i = 0;
				for (Like like : files.getLikeList()) {
					if (null != like && !StringUtil.isEmpty(like.getMemberId())
							&& like.getMemberId().equals(uid)) {
						// The loop stops right after removing, because continuing a for-each over
						// a standard Java list changed by remove would throw
						// ConcurrentModificationException.
						files.getLikeList().remove(i);
						break;
					}
					i++;
				}
			}
			String likeNumber = files.getLikeNumber();
			files.setLike("0");
			if (!StringUtil.isEmpty(likeNumber)&& Integer.parseInt(likeNumber) > 0) {
				likeNumber = (Integer.parseInt(likeNumber) - 1) + "";
				files.setLikeNumber(likeNumber);
				files.setLikeNumber(likeNumber);
				if (!likeNumber.equals("0")) {
					tvDtLikeNumber.setText(likeNumber + "赞");
					tvDtLikeNumber.setVisibility(View.VISIBLE);	
				}else {
					tvDtLikeNumber.setVisibility(View.GONE);	
				}
			}else {
				likeNumber = "0";
				files.setLikeNumber(likeNumber);
				tvDtLikeNumber.setVisibility(View.GONE);
				files.setLikeNumber(likeNumber);
			}
		}else {
			// Liking: a new Like is built from uid and the user's saved headImg, username and
			// number, and inserted at index 0 so it is listed first. The count rises by one, for
			// example "4" to "5", and an empty count becomes "1".
			btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_yes));	
			files.setLike("1");
			if (null == files.getLikeList()) {
				files.setLikeList(new ArrayList<Like>());
			}
			Like like = new Like();
			like.setMemberId(uid);
			//这几个信息都是自己的，所以直接取本地保存的自己的信息就可以了
			String headImg = PreferenceUtil.getString(context, "headImg");
			String username = PreferenceUtil.getString(context, "username");
			String number = PreferenceUtil.getString(context, "number");
			like.setHeadImg(headImg);
			like.setUsername(username);
			like.setNumber(number);
			
			files.getLikeList().add(0, like);
			
			String likeNumber = files.getLikeNumber();
			files.setLike("1");
			if (!StringUtil.isEmpty(likeNumber)) {
				// A count that is not numeric makes parseInt throw here.
				likeNumber = (Integer.parseInt(likeNumber) + 1) + "";
				files.setLikeNumber(likeNumber);
				if (!likeNumber.equals("0")) {
					tvDtLikeNumber.setText(likeNumber + "赞");
					tvDtLikeNumber.setVisibility(View.VISIBLE);	
				}else {
					tvDtLikeNumber.setVisibility(View.GONE);	
				}
				files.setLikeNumber(likeNumber);
			}else {
				likeNumber = "1";
				files.setLikeNumber(likeNumber);
				if (!likeNumber.equals("0")) {
					tvDtLikeNumber.setText(likeNumber + "赞");
					tvDtLikeNumber.setVisibility(View.VISIBLE);	
				}else {
					tvDtLikeNumber.setVisibility(View.GONE);	
				}
				files.setLikeNumber(likeNumber);
			}
		}
		// The like strip is shown only while at least one like remains in the list.
		if (null == files.getLikeList() || files.getLikeList().isEmpty()) {
			flLike.setVisibility(View.GONE);	
		}else {
			flLike.setVisibility(View.VISIBLE);	
		}
		likeHorizontalListViewAdapter.notifyDataSetChanged();
		Message message = new Message();
		message.what = LIKE_CLICK;
		postDetailHandler.sendMessage(message);
	}
	// Called for LIKE_CLICK on the main thread. A flag of "0" means showLike has just unliked, so
	// deleteLike is called; any other non-empty value calls addLike. Both send the file id as
	// likeId. An empty flag sends nothing.
	private void likeAddOrDelete() {
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		//判断是点赞操作还是取消操作
		if (StringUtil.isEmpty(files.getLike())) {
			return;
		}else {
			if ("0".equals(files.getLike())) {// 取消点赞
				likeUrl = HttpUtil.url + "post/deleteLike?uid=" + uid +"&likeId=" + files.getId();
			}else {// 点赞
				likeUrl = HttpUtil.url + "post/addLike?uid=" + uid +"&likeId=" + files.getId();
			}
		}
		try {
			Thread likeThread = new Thread(){
				@Override
				public void run() {
					// success true with statusCode "1" posts LIKE_CLICK_SUCCESS with the server's
					// message. Any other answer posts that message as a prompt, no response posts
					// the network prompt, and a JSON error is only printed.
					String json = HttpUtil.httpGet(likeUrl);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject.getString("statusCode");
								if ("1".equals(statusCode)) {
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = LIKE_CLICK_SUCCESS;
									message.obj = messageCustom;
									postDetailHandler.sendMessage(message);
								}else {
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									postDetailHandler.sendMessage(message);
								}
							}else {
								String messages = jsonObject.getString("message");
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								postDetailHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
						Message message = new Message();
						MessageCustom messageCustom = new MessageCustom();
						messageCustom.setMessageContent("网络不可用，请连接可用网络！");
						messageCustom.setMessageType(MyToast.TYPE_INFO);
						message.what = MESSAGE_PROMPT;
						message.obj = messageCustom;
						postDetailHandler.sendMessage(message);
					}
				}
			};
			likeThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void openLikeDialog() {
		LikeListDialog dialog = new LikeListDialog(context, R.style.dialog_untran,files);  
        dialog.show();   
        Window window = dialog.getWindow();  
        android.view.WindowManager.LayoutParams wlp = window.getAttributes();  
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕尺寸  
        wlp.width = d.getWidth(); // 宽度按屏幕大小  
        wlp.gravity = Gravity.BOTTOM; 
        if (wlp.gravity == Gravity.BOTTOM) {  
            wlp.y = 0;  //设置弹出的y偏移量  
        }  
        window.setAttributes(wlp); //设置生效  
	}
	// Needs a uid, a file and a post id; without them it returns and the dialog stays empty. It
	// asks for the detail by post id and file id, parses data as TempFiles, makes the first file
	// of its list the current one and posts POST_TAIL_SUCCESS. tempFiles keeps the page number
	// that swipes change.
	private void findPostListOneDetail() {
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		if (StringUtil.isEmpty(uid)|| null ==files|| StringUtil.isEmpty(files.getPostId())) {
			return;
		}
		//获取帖子详情数据
		try {
			Thread findDetailThread = new Thread(){
				@Override
				public void run() {
					String url = HttpUtil.url + "post/findPostListOneDetail?uid="
							+ uid + "&id=" + files.getPostId() + "&filesId=" + files.getId();
					String json = HttpUtil.httpGet(url);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject.getString("statusCode");
								if ("1".equals(statusCode)) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									tempFiles = gson.fromJson(data,
											new TypeToken<TempFiles>() {
											}.getType());
									// With an empty file list the passed file stays current and is
									// still drawn.
									if (null != tempFiles) {
										if (null != tempFiles.getFilesList() && !tempFiles.getFilesList().isEmpty()) {
											files = tempFiles.getFilesList().get(0);
										}
										Message message = new Message();
										message.what = POST_TAIL_SUCCESS;
										postDetailHandler.sendMessage(message);
									}
								}else {
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent("点击文件不存在，可能已经删除！");
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									postDetailHandler.sendMessage(message);
								}
							}else {
								Message message = new Message();
								String messages = jsonObject.getString("message");
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								postDetailHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else {
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							postDetailHandler.sendMessage(message);
						}
					}
			};
			findDetailThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Fetches the page that tempFiles.pageNo names; the swipe handler has already changed that
	// number, so tempFiles must not be null. The spinner cannot be cancelled.
	private void findPagePostListOneByPostId() {
		myLoadingDialog = MyLoadingDialog.showDialog(context, "正在加载，请稍等...");
		myLoadingDialog.setCanceledOnTouchOutside(false);
		myLoadingDialog.setCancelable(false);
		myLoadingDialog.show();
		if (StringUtil.isEmpty(uid)) {
			uid = PreferenceUtil.getString(context, "uid");
		}
		if (StringUtil.isEmpty(uid)|| null ==files|| StringUtil.isEmpty(files.getPostId())) {
			return;
		}
		//按页获取帖子文件
		try {
			Thread findPageThread = new Thread(){
				@Override
				public void run() {
					String url = HttpUtil.url + "post/findPagePostListOneByPostId?uid="
							+ uid + "&postId=" + files.getPostId() +"&pageNo=" + tempFiles.getPageNo();
					String json = HttpUtil.httpGet(url);
					if (!StringUtil.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							boolean success = jsonObject.getBoolean("success");
							if (success) {
								String statusCode = jsonObject.getString("statusCode");
								// Needs data to be a non-empty JSON array. The page replaces
								// tempFiles' file list, and its first file becomes the current
								// one.
								if ("1".equals(statusCode) && jsonObject.optJSONArray("data") != null && jsonObject.optJSONArray("data").length() > 0) {
									String data = jsonObject.getString("data");
									Gson gson = new Gson();
									List<Files> findFilesList = gson.fromJson(data,
											new TypeToken<List<Files>>() {
											}.getType());
									if (null != findFilesList && !findFilesList.isEmpty()) {
										tempFiles.setFilesList(findFilesList);
										files = findFilesList.get(0);
										Message message = new Message();
										message.what = POST_TAIL_SUCCESS;
										postDetailHandler.sendMessage(message);
									}
								}else {
									// Only a failed or empty page load gets here. With slideType 1 (a swipe
									// back) the page number moves forward by one. With any other
									// value (a swipe forward) it moves back by one, never below 0,
									// so a failed swipe restores the stored page.
									pageBack();
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent("赶快加入逗嘴！");
									messageCustom.setMessageType(MyToast.TYPE_INFO);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									postDetailHandler.sendMessage(message);
								}
							}else {
								Message message = new Message();
								String messages = jsonObject.getString("message");
								pageBack();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent(messages);
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								postDetailHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							pageBack();
							// The empty prompt only closes the spinner; no toast is shown.
							postDetailHandler.sendEmptyMessage(MESSAGE_PROMPT);
						}
					}else {
							pageBack();
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							postDetailHandler.sendMessage(message);
						}
					}
			};
			findPageThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 页没取到：页码退回滑动前
	 */
	private void pageBack() {
		// Needs tempFiles with a numeric pageNo, as set by the swipe handler.
		if (slideType == 1) {
			Integer pageNo = Integer.parseInt(tempFiles.getPageNo());
			pageNo += 1; 
			tempFiles.setPageNo(pageNo+ "");
		}else {
			Integer pageNo = Integer.parseInt(tempFiles.getPageNo());
			if (pageNo > 0) {
				pageNo -= 1; 
				tempFiles.setPageNo(pageNo+ "");
			}
		}
	}
	// Recycles bmp, if it exists and is not yet recycled, before the normal dismiss; the back
	// button calls this directly.
	@Override
	public void dismiss() {
		//手动回收bitmap，避免内存溢出
		if (null != bmp && !bmp.isRecycled()) {
			bmp.recycle();
		}
		super.dismiss();
	}
}
