/*
 * Shows one file of a post in a dialog, where the user can like it, share it, comment, report it,
 * edit the picture, open the poster's profile and swipe between the post's files. onCreate shows a
 * loading dialog and starts a background request; the parsed result replaces files and tempFiles.
 * Worker threads never touch views: they send what-codes to postDetailHandler, which then runs
 * initData, sharePage, likeAddOrDelete, openPicView or openAddPost on the main thread. The bmp
 * field is an image cache that several download threads fill, that the picture viewer, share
 * thumbnail and edit flow read, and that is recycled on dismiss. A swipe changes the page number
 * held in tempFiles and refetches, and pageBack undoes that change when the page can't be loaded.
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

/**
 * The constructor's context must be an Activity, because several paths cast it to finish the host
 * screen, to read its window manager or to start a share action.
 */
@SuppressLint("NewApi")
public class OtherPostDetailDialog extends Dialog {

	/** 
	 * 返回前一页
	 */
	private Button btBack;
	/**
	 * Poster's avatar; a tap opens the poster's profile dialog, or the main screen when the post
	 * is the user's own or no uid is stored.
	 */
	private CircleImageView tailHeadImg;
	/**
	 * Shown by initData only for files of type "1" whose suffix is not gif, since only bitmaps can
	 * be loaded into the drawing board.
	 */
	private LinearLayout btnEdit;
	/**
	 * Opens the post editor for this post without an image, then finishes the host activity.
	 */
	private LinearLayout btnAddPost;
	/** 
	 * 会员的名字
	 */
	private TextView tailUsername;
	/** 
	 * 更多按钮
	 */
	private ImageView ivMore;
	/** 
	 * 更多按钮所在的布局
	 */
	private LinearLayout llMore;
	/** 
	 * 显示文件名的控件
	 */
	private TextView tvTailTitle;
	/** 
	 * 文件所在的视图
	 */
	private FrameLayout videOrPic;
	/** 
	 * 播放按钮
	 */
	private ImageView video;
	/** 
	 * 显示文件的内容
	 */
	private TextView tvTailContent;
	/** 
	 * 喜欢或不喜欢按钮
	 */
	private TextView btnLike;
	/** 
	 * 喜欢的数目显示的控件
	 */
	private TextView tvDtLikeNumber;
	/** 
	 * 解决移动姿势的方法; 首先在触摸下记录下当期的位置，然后在移动结束的拿到
	 * 移动结束的位置，然后计算差值，判断是否符合滑动的规则
	 */
	private float mPosX;
	/**
	 * mPosX and mPosY hold the ACTION_DOWN point; the two mCurrent fields are overwritten on every
	 * MOVE and UP event, and each swipe or tap is judged by their difference.
	 */
	private float mPosY;
	private float mCurrentPosX;
	private float mCurrentPosY;
	/**
	 * Created on the main thread in onCreate, so every message a worker thread sends here is
	 * handled where views may be changed.
	 */
	private Handler postDetailHandler;
	/**
	 * Time of the last MOVE event that passed the 500 ms throttle; it allows at most one page
	 * change per half second.
	 */
	private long mLastSlideTime;
	/** 
	 * 转发按钮
	 */
	private LinearLayout btnForward;
	/** 
	 * 喜欢列表的边框
	 */
	private FrameLayout flLike;
	/** 
	 * 评论文件按钮
	 */
	private TextView sendComment;
	/** 
	 * 喜欢列表的横向控件
	 */
	private PicHorizontalListView likeListHorizontal;
	/** 
	 * 添加喜欢列表的适配器
	 */
	private LikeHorizontalListViewAdapter likeHorizontalListViewAdapter = null;
	/** 
	 * 显示文件内容的控件
	 */
	private ImageView tailImg;
	/**
	 * Share popup, built once in initView and shown at the bottom of parentView each time the
	 * forward button is tapped.
	 */
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	/**
	 * Decor view of this dialog's own window, used only as the anchor for showAtLocation.
	 */
	private View parentView;
	/** 
	 * 分享给微信好友的控件
	 */
	private LinearLayout umengWechat;
	/**
	 * Sets forwardType to WEIXIN_CIRCLE before the thumbnail download starts.
	 */
	private LinearLayout umengWxcircle;
	/** 
	 * 分享给Qq好友的控件
	 */
	private LinearLayout umengQq;
	/**
	 * Sets forwardType to QZONE before the thumbnail download starts.
	 */
	private LinearLayout umengQzone;
	/**
	 * Closes the share popup without starting a share.
	 */
	private Button btnClose;
	/** 
	 * 分享图片的监听器
	 */
	private UMShareListener shareListener = null;
	/** 
	 * 分享的平台
	 */
	private SHARE_MEDIA forwardType = SHARE_MEDIA.WEIXIN;
	/**
	 * Remote path whose image becomes the share thumbnail: the resource for pictures (type "1"),
	 * the screenshot otherwise. It is written on the main thread and read by the download thread.
	 */
	private String forwardFilesUrl = null;

	/** 
	 * 传递文件信息的实体
	 */
	private Files files;
	/** 
	 * 用户ID
	 */
	private String uid;
	/** 
	 * 传入的会员ID
	 */
	private String memberId;
	/**
	 * Static, so there is one slot across all instances; each operation that needs a spinner puts
	 * a new loading dialog here, and the handler dismisses whichever one is current.
	 */
	public static MyLoadingDialog myLoadingDialog;
	/** 
	 * 传入的主位置
	 */
	private int mianPosition;
	/** 
	 * 当前文件的位置
	 */
	private int position;
	/** 
	 * 帖子的类型（2为匿名帖）
	 */
	private String postType;
	/** 
	 * 加载的文件图片
	 */
	private Bitmap bmp = null;
	

	
	/**
	 * Dismisses the current loading dialog and, when obj is a MessageCustom, shows it as a toast;
	 * sent with a null obj it only dismisses.
	 */
	private static final int MESSAGE_PROMPT = 0;
	/** 
	 * 帖子详情加载完成
	 */
	private static final int POST_TAIL_SUCCESS = 1;
	/** 
	 * 分享图片的操作完成
	 */
	private static final int FIND_FORWARD_FILE_SUCCESS = 2;
	/** 
	 * 提交喜欢状态
	 */
	private static final int LIKE_CLICK = 3;
	/** 
	 * 查看的图片加载完成
	 */
	private static final int FIND_PICVIEW_FILE_SUCCESS = 5;
	/** 
	 * 打开发帖页面
	 */
	private static final int OPEN_ADD_POST = 7;
	/**
	 * Direction of the last swipe: 1 means the page number was decremented (previous), 2 means it
	 * was incremented (next). pageBack reads it to undo the change.
	 */
	private Integer slideType = 1;
	/** 
	 * 文件集合的临时实体
	 */
	private TempFiles tempFiles;
	/** 
	 * 更多操作的点击事件 举报
	 */
	private PopupWindow popMore = null;
	/**
	 * Report and cancel buttons inside the more-actions popup; both close the popup first.
	 */
	private Button btMoreReport;
	private Button btMoreCancel;
	/**
	 * Anchor for the more-actions popup, again this dialog's decor view.
	 */
	private View parentMoreView;
	private RelativeLayout ll_popupMore;
	/** 
	 * 运行举报的弹出框
	 */
	private ReportDialog reportDialog = null;
	/** 
	 * 向后台传递点击喜欢连接
	 */
	private String likeUrl = null;
	/**
	 * Host context; every view, dialog and intent in this class is built from it.
	 */
	private Context context;

	/**
	 * Copies the member ids, both positions and the post type out of the incoming Files, because
	 * the detail request and paging later replace files with objects from the server, and initData
	 * writes these values back onto them. A null files leaves them at their defaults, and
	 * findPostListOneDetail then sends no request.
	 */
	public OtherPostDetailDialog(Context mcontext, int theme, Files files) {
        super(mcontext, theme);
        this.context = mcontext;
        this.files = files;
	   if(files!=null){
  		this.memberId = files.getMemberIds();
  		this.mianPosition = files.getMianPosition();
  		this.position = files.getPosition() ; 
  		this.postType = files.getPostType() ;
       }
    }
	
	/** 
	 * 布局的初始化
	 * @param savedInstanceState
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the handler must exist before any thread can post to it, and the
        // views must be found before initListener attaches listeners. The request goes last, so
        // its reply always finds a ready UI.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_post_detail);
        //初始化弹出框的位置
        Window window = getWindow();
        // Centers the dialog's window; width and height come from the theme and the layout.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        //加载框
        myLoadingDialog = MyLoadingDialog.showDialog(context, "");
        // Stays up until the detail request's reply reaches MESSAGE_PROMPT or POST_TAIL_SUCCESS.
        myLoadingDialog.show();
        initHandler();
        initView();
        initListener();
        findPostListOneDetail();
    }
	
	/** 
	 * 进行子线程到主线程的消息的发送，控制弹出框的操作
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler(){
		postDetailHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case MESSAGE_PROMPT:
					// MESSAGE_PROMPT ends every loading phase, so success toasts, error toasts and
					// bare empty messages all close the spinner here.
					if(myLoadingDialog!=null){
						myLoadingDialog.dismiss();
					}
					if(message.obj!=null){
						MessageCustom messageCustom = (MessageCustom)message.obj;
						if(messageCustom!=null){
							MyToast.makeImgAndTextToast(context, messageCustom.getMessageType(), messageCustom.getMessageContent(), Toast.LENGTH_SHORT);
						}
					}
					break;
				// Fresh detail data arrived in files and tempFiles; initData redraws every view
				// from it.
				case POST_TAIL_SUCCESS:
					if(myLoadingDialog!=null){
						myLoadingDialog.dismiss();
					}
					/** 
					 * 页面文件信息展示的加载
					 */
					initData();
					break;
				// The share thumbnail was downloaded into bmp; sharePage hands it to the share
				// library.
				case FIND_FORWARD_FILE_SUCCESS:
					/** 
					 * 分享图片的请求
					 */
					sharePage();
					break;
				// Posted by showLike after the UI has already changed, so the server call sees the
				// like flag after the flip.
				case LIKE_CLICK:
					likeAddOrDelete();
					break;
				case FIND_PICVIEW_FILE_SUCCESS:
					openPicView();
					break;
				case OPEN_ADD_POST:
					openAddPost();
					break;
				default:
					break;
				}
				// Passes the message on to Handler's own handleMessage after every case.
				super.handleMessage(message);
			}
		};
	}
	/** 
	 * 布局的初始化
	 */
	private void initView(){
		// Every id lookup here needs setContentView to have run first in onCreate.
		btBack = (Button) findViewById(R.id.bt_back);
		tailHeadImg = (CircleImageView) findViewById(R.id.tail_head_img);
		tailUsername = (TextView) findViewById(R.id.tail_username);
		ivMore = (ImageView) findViewById(R.id.iv_more);
		llMore = (LinearLayout) findViewById(R.id.ll_more);
		tvTailTitle = (TextView) findViewById(R.id.tv_tail_title);
		tailImg = (ImageView) findViewById(R.id.tail_img);
		videOrPic = (FrameLayout) findViewById(R.id.videOrPic);
		video  =(ImageView) findViewById(R.id.video);
		tvTailContent = (TextView) findViewById(R.id.tv_tail_content);
		btnLike = (TextView) findViewById(R.id.btn_like);
		tvDtLikeNumber = (TextView) findViewById(R.id.tv_dt_like_number);
		btnForward = (LinearLayout) findViewById(R.id.btn_forward);
		btnEdit = (LinearLayout) findViewById(R.id.btn_edit);
		btnAddPost = (LinearLayout) findViewById(R.id.btn_add_post);
		sendComment = (TextView)findViewById(R.id.send_comment);
		likeListHorizontal =(PicHorizontalListView) findViewById(R.id.like_list_horizontal);
		flLike =(FrameLayout) findViewById(R.id.fl_like);
		
		//分享的一些布局设置
		/** 
		 * 整个dialog的布局
		 */
		parentView = getWindow().getDecorView();
		// The PopupWindow is built from the host context rather than the dialog, and is anchored
		// to the dialog's decor view when shown.
		pop = new PopupWindow(context);
		View view = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background lets taps outside the popup and the back key dismiss it, together
		// with the focusable and outside-touchable flags below.
		pop.setBackgroundDrawable(new BitmapDrawable());
		// 设置可以获得焦点  
		pop.setFocusable(true);  
		// 设置弹窗外可点击  
		pop.setOutsideTouchable(true);  
		pop.setContentView(view);
		umengWechat = (LinearLayout) view.findViewById(R.id.umeng_wechat);
		umengWxcircle = (LinearLayout) view.findViewById(R.id.umeng_wxcircle);
		umengQq = (LinearLayout) view.findViewById(R.id.umeng_qq);
		umengQzone = (LinearLayout) view.findViewById(R.id.umeng_qzone);
		btnClose = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		
		/** 
		 * 更多操作的点击事件 举报
		 */
		parentMoreView = getWindow().getDecorView();
		// Built the same way as the share popup and anchored to the same decor view, but holding
		// the report and cancel actions.
		popMore = new PopupWindow(context);
		View viewMore = getLayoutInflater().inflate(R.layout.popupwindow_post_tail_more, null);
		ll_popupMore = (RelativeLayout) viewMore.findViewById(R.id.parent_tail_more);
		popMore.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popMore.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popMore.setBackgroundDrawable(new BitmapDrawable());
		// 设置可以获得焦点  
		popMore.setFocusable(true);  
		// 设置弹窗外可点击  
		popMore.setOutsideTouchable(true);  
		popMore.setContentView(viewMore);
		btMoreReport = (Button) viewMore.findViewById(R.id.bt_more_report);
		btMoreCancel = (Button) viewMore.findViewById(R.id.bt_more_cancel);
	}
	
	/** 
	 * 视图的监听事件
	 */
	private void initListener(){
		/** 
		 * 图片的触摸事件：点击查看图片，左右滑动翻页
		 */
		tailImg.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// One listener tells taps from swipes on the file image: ACTION_DOWN records the
				// start, ACTION_UP checks for a tap, and ACTION_MOVE checks for a horizontal
				// swipe.
				switch (event.getAction()) { 
				case MotionEvent.ACTION_DOWN:
					mPosX = event.getX();
					mPosY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					mCurrentPosX = event.getX();
					mCurrentPosY = event.getY();
					// A tap counts only when the up point equals the down point exactly; any
					// movement, even one pixel, means no viewer opens. Only pictures (type "1")
					// open a viewer: GIFs go to GifFindViewDialog with the Files object, and
					// others to the bitmap viewer after a download if bmp is empty.
					if (mCurrentPosX - mPosX == 0 && mCurrentPosY - mPosY == 0 && files != null) {
						/** 
						 * 点击事件
						 */
						if(!StringUtil.isEmpty(files.getType()) && files.getType().equals("1")){
							//在点击查看图片
							String suffix = FileUtils.getFileSuffix(files.getResource());
							// getFileSuffix is compared with "gif" without a dot, whereas initData
							// uses getFileExtension and compares with ".gif".
							if(!"gif".equals(suffix)){
								findPicView();
							}else{
								openGifPicView();
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					mCurrentPosX = event.getX();
					mCurrentPosY = event.getY();

					// Throttle: a MOVE event is judged only if 500 ms have passed since the last
					// one that was. mPosX is not reset after a page change, so a drag held past
					// the next half second can step another page.
					if (System.currentTimeMillis() - mLastSlideTime > 500) {
						mLastSlideTime = System.currentTimeMillis();
						// Swipe right means previous page. Example: down at x=100,y=200, then move
						// to x=130,y=220 gives dx=30>10 and |dy|=20<50, so page 3 becomes 2. Down
						// at x=100,y=200 and move to x=130,y=300 gives |dy|=100, which is not a
						// horizontal swipe.
						if (mCurrentPosX - mPosX > 10 && Math.abs(mCurrentPosY - mPosY) < 50) {
							/** 
							 * 如果不是第一页那么显示上一页的东西
							 */
							if(tempFiles != null && !StringUtil.isEmpty(tempFiles.getPageNo()) && Integer.parseInt(tempFiles.getPageNo())>0){
								slideType = 1;
								Integer pageNo = Integer.parseInt(tempFiles.getPageNo());
								pageNo = pageNo-1;
								tempFiles.setPageNo(pageNo.toString());
								findPagePostListOneByPostId();
							}
							else{
								Message message = new Message();
								MessageCustom messageCustom = new MessageCustom();
								messageCustom.setMessageContent("已经在第一页！");
								messageCustom.setMessageType(MyToast.TYPE_INFO);
								message.what = MESSAGE_PROMPT;
								message.obj = messageCustom;
								postDetailHandler.sendMessage(message);

							}

						} else if (mCurrentPosX - mPosX < -10 && Math.abs(mCurrentPosY - mPosY) < 50) {

							// Swipe left means next page. No upper limit is checked here; when the
							// server returns an empty page, findPagePostListOneByPostId calls
							// pageBack to restore the number.
							if(tempFiles != null && !StringUtil.isEmpty(tempFiles.getPageNo())){
								slideType = 2;
								Integer pageNo = Integer.parseInt(tempFiles.getPageNo());
								pageNo = pageNo+1;
								tempFiles.setPageNo(pageNo.toString());
								findPagePostListOneByPostId();
							}
						}
					}
					break;
				default:
					break;
				}
				// Returning true for every event keeps the image as the receiver of the whole
				// gesture, so MOVE and UP arrive after DOWN.
				return true;
			}
		});

		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		/** 
		 * 视频的播放按钮
		 */
		video.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				playVideo();
			}
			
		});

		/** 
		 * 点击边框打开喜欢列表
		 */
		flLike.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openLikeDialog();
			}

		});


		/** 
		 * 喜欢的点击事件
		 */
		btnLike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLike();
			}
		});
		/** 
		 * 转发的监听事件
		 */
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's inner layout slides in with the animation, while the popup window
				// itself is pinned to the bottom edge of the dialog.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
		});

		/** 
		 * 点击更多 举报
		 */
		btMoreReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup before opening the report dialog, so both are never shown
				// together.
				popMore.dismiss();
				ll_popupMore.clearAnimation();
				openReport();
			}
		});

		/** 
		 * 点击更多 取消
		 */
		btMoreCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popMore.dismiss();
				ll_popupMore.clearAnimation();
			}
		});

		/** 
		 * 点击更多弹出框
		 */
		llMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//更多弹出框
				ll_popupMore.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				popMore.showAtLocation(parentMoreView, Gravity.BOTTOM, 0, 0);
			}
		});
		
		/** 
		 * 点击更多弹出框
		 */
		ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//更多弹出框
				ll_popupMore.startAnimation(AnimationUtils.loadAnimation(context, R.anim.activity_translate_in));
				popMore.showAtLocation(parentMoreView, Gravity.BOTTOM, 0, 0);
			}
		});

		
		
		/** 
		 * 点击编辑按钮，编辑当前的照片
		 */
		btnEdit.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				String suffix = FileUtils.getFileSuffix(files.getResource());
				// Only non-GIF pictures can be edited; the bitmap is always downloaded again here
				// rather than taken from the cached bmp, and OPEN_ADD_POST then saves it to disk.
				if(files.getType().equals("1")&&!"gif".equals(suffix.toLowerCase())){
					myLoadingDialog = MyLoadingDialog.showDialog(context, "画板创建中,请稍等...");
					myLoadingDialog.setCanceledOnTouchOutside(false);
					myLoadingDialog.setCancelable(false);
					myLoadingDialog.show();
					// The network download runs off the main thread; the result is reported
					// through the handler so the activity starts on the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Every remote file in this class goes through HttpUtil.url plus
							// "file/showFile?url=" and the file's stored path.
							String url = HttpUtil.url+"file/showFile?url="+files.getResource();
							try {
								//加载图片
								bmp = PictureUtil.getURLimage(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(bmp != null){
								//判断存在
								postDetailHandler.sendEmptyMessage(OPEN_ADD_POST);
							}else{
								// A failed download sends an empty MESSAGE_PROMPT, which closes
								// the spinner and shows no toast.
								postDetailHandler.sendEmptyMessage(MESSAGE_PROMPT);
							}
						}
					}).start();
				}else{
					Message message = new Message();
					MessageCustom messageCustom = new MessageCustom();
					messageCustom.setMessageContent("目前只能编辑图片！");
					messageCustom.setMessageType(MyToast.TYPE_INFO);
					message.what = MESSAGE_PROMPT;
					message.obj = messageCustom;
					postDetailHandler.sendMessage(message);
				}
			}
		});

		
		
		/** 
		 * 点击进入发帖页面
		 */
		btnAddPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Post type "2" is the anonymous post type (per the field's comment), so it gets
				// the anonymous editor; all other types use the regular one.
				if(!StringUtil.isEmpty(postType) && postType.equals("2")){
					intent.setClass(context, AddAnonymousActivity.class);
				}else{
					intent.setClass(context, AddPostActivity.class);
				}
				// sourceType 2 plus the post id and title tell the editor which post it is adding
				// to; openAddPost sends the same extras with isEdit added.
				intent.putExtra("sourceType", 2);
				intent.putExtra("postId", files.getPostId());
				intent.putExtra("title", files.getTitle());
				// Finishing the host activity after starting the editor also removes this dialog,
				// since the dialog belongs to that activity.
				context.startActivity(intent);
				((Activity)context).finish();
			}
		});

		/** 
		 * 点击头像查看发帖人信息，自己的帖子则回到主页
		 */
		tailHeadImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// uid is loaded lazily from preferences the first time any handler needs it.
				if(StringUtil.isEmpty(uid)){
					uid = PreferenceUtil.getString(context, "uid") ;
				}
				// Another member's post opens their profile dialog, built from the poster fields
				// in files. The user's own post, or an empty uid, sends the user to MainActivity
				// with tadid 4 instead.
				if(!StringUtil.isEmpty(uid) && !uid.equals(files.getMemberId())){
					Member member = new Member() ;
					member.setId(files.getMemberId());
					member.setUsername(files.getUsername());
					member.setHeadImg(files.getHeadImg());
					member.setNumber(files.getNumber());
					//跳转对方界面 
					openFriendUserInfoDialog(member);
				}else{
					Intent intent = new Intent() ;
					intent.setClass(context, MainActivity.class) ;
					intent.putExtra("tadid", 4) ;
					context.startActivity(intent);
					((Activity)context).finish();
				}
			}

		});
		
		/** 
		 *  点击评论文件调用
		 */
		sendComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Writes the saved member ids and post type back onto files, because files may
				// have been replaced by server data that lacks them.
				files.setMemberIds(memberId);
				files.setPostType(postType);
				CommentListDialog commentListDialog = new CommentListDialog(context,R.style.dialog_untran, files,null);
				commentListDialog.show();
				Window window = commentListDialog.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();
				// Display.getWidth sizes the comment dialog to the full screen width, and the
				// gravity pins it to the bottom edge.
				Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
				wlp.width = d.getWidth();
				wlp.gravity = Gravity.BOTTOM;
				if (wlp.gravity == Gravity.BOTTOM){
					wlp.y = 0;
				}
				window.setAttributes(wlp);
				// Clearing these two flags lets the comment dialog take focus and raise the soft
				// keyboard.
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				// ADJUST_RESIZE shrinks the window above the keyboard; STATE_HIDDEN keeps the
				// keyboard closed until an input field is tapped.
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			}
		});

		/** 
		 * 取消按钮
		 */
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		
		umengWechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share target first sets forwardType and then starts the thumbnail download;
				// sharePage reads forwardType only after the download finishes.
				forwardType = SHARE_MEDIA.WEIXIN;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		umengWxcircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.WEIXIN_CIRCLE;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		umengQq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.QQ;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		umengQzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardType = SHARE_MEDIA.QZONE;
				shareLoadingImg();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

		// Every callback except onError clears bmp, so the next viewer tap downloads the file
		// again instead of reusing the share thumbnail.
		shareListener = new UMShareListener() {  
		    /**
		     * 分享开始的回调
		     * @param platform 平台类型
		     */
		    @Override
		    public void onStart(SHARE_MEDIA platform) {
		        
					// The thumbnail has been handed to the share action by now, so the cached
					// reference is dropped without being recycled.
					bmp = null;
		    }

		    /**
		     * 分享成功的回调
		     * @param platform 平台类型
		     */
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

		    /**
		     * 分享失败的回调
		     * @param platform 平台类型
		     * @param t 错误原因
		     */
		    @Override
		    public void onError(SHARE_MEDIA platform, Throwable t) {
		    	// bmp is kept on error, so a retry or a later viewer tap can reuse it.
		    	Message message = new Message();
		    	MessageCustom messageCustom = new MessageCustom();
		    	messageCustom.setMessageContent("分享失败，请重新分享！");
		    	messageCustom.setMessageType(MyToast.TYPE_INFO);
		    	message.what = MESSAGE_PROMPT;
		    	message.obj = messageCustom;
		    	postDetailHandler.sendMessage(message);
		    }

		    /**
		     * 分享取消的回调
		     * @param platform 平台类型
		     */
		    @Override
		    public void onCancel(SHARE_MEDIA platform) {
		    		bmp = null;
		    }
		    
		};
	}
	/** 
	 * 保存当前图片并进入画板编辑页面
	 */
	private void openAddPost(){
		// Runs on the main thread after the edit download succeeded, so bmp is non-null on entry.
		if(myLoadingDialog!=null){
			myLoadingDialog.dismiss();
		}

		try {
			// Saves the bitmap under a name made from the current milliseconds, so repeated edits
			// produce separate files.
			String path = FileUtils.saveBitmap(bmp, context, "/"+System.currentTimeMillis()+"wb.jpeg");
			ImageItem imageItem = new ImageItem();
			imageItem.setImagePath(path);

			// Bimp.tempSelectBitmap is a static list shared with the post editor; the saved image
			// is appended so the editor finds it as a selected picture.
			if(Bimp.tempSelectBitmap == null){
				Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
			}

			Bimp.tempSelectBitmap.add(imageItem);
			// Once saved, the bitmap is recycled because only the file is passed on; any exception
			// skips the rest, but the editor still opens.
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		if(!StringUtil.isEmpty(postType) && postType.equals("2")){
			intent.setClass(context, AddAnonymousActivity.class);
		}else{
			intent.setClass(context, AddPostActivity.class);
		}
		intent.putExtra("sourceType", 2);
		intent.putExtra("isEdit", true);
		intent.putExtra("postId", files.getPostId());
		intent.putExtra("title", files.getTitle());
		context.startActivity(intent);
		((Activity)context).finish();
	}

	/** 
	 * 查找文件
	 */
	private void findPicView() {
		// Reuses the prefetched bitmap when initData's thread or an earlier tap already filled
		// bmp; otherwise it downloads with a spinner that can't be cancelled.
		if(bmp != null){
			//判断存在
			openPicView();
		}else{
			myLoadingDialog = MyLoadingDialog.showDialog(context, "加载中，请稍等...");
			myLoadingDialog.setCanceledOnTouchOutside(false);
			myLoadingDialog.setCancelable(false);
			myLoadingDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = HttpUtil.url+"file/showFile?url="+files.getResource();
					try {
						//加载图片
						bmp = PictureUtil.getURLimage(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Success opens the viewer through the handler; failure sends an empty
					// MESSAGE_PROMPT, which only closes the spinner.
					if(bmp != null){
						//判断存在
						postDetailHandler.sendEmptyMessage(FIND_PICVIEW_FILE_SUCCESS);
					}else{
						postDetailHandler.sendEmptyMessage(MESSAGE_PROMPT);
					}
				}
			}).start();

		}
	}

	/** 
	 * 查看图片
	 */
	private void openPicView(){
		if(myLoadingDialog!=null){
			myLoadingDialog.dismiss();
		}
		// The viewer gets both the decoded bitmap and the remote path.
		PicViewDialog picViewDialog = new   
				PicViewDialog(context,R.style.pic_view_dialog, bmp,files.getResource());
		picViewDialog.show() ;
	}
	
	/** 
	 * 查看Gif图片
	 */
	private void openGifPicView(){
		if(myLoadingDialog!=null){
			myLoadingDialog.dismiss();
		}
		// The GIF viewer receives the whole Files object and loads the animation itself, so no
		// bitmap is downloaded first.
		GifFindViewDialog gifFindViewDialog = new   
				GifFindViewDialog(context,R.style.pic_view_dialog, files);
		gifFindViewDialog.show() ;
	}

	/** 
	 * 查看用户详情
	 * @param member
	 */
	private void openFriendUserInfoDialog(Member member){
		// Same bottom-aligned, full-width placement as the comment and like-list dialogs;
		// attributes are set after show, once the window exists.
		FriendUserInfoDialog friendUserInfoDialog = new
				FriendUserInfoDialog(context,R.style.dialog_untran,member,null) ;
		friendUserInfoDialog.show() ;
		Window window = friendUserInfoDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM){
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}
	
	/** 
	 * 播放视频
	 */
	private void playVideo(){
		// Only type "2" files play; other types do nothing here, and the play icon is already
		// hidden for pictures by initData.
		if(files != null && !StringUtil.isEmpty(files.getType())){
			String picUrl = HttpUtil.url+"file/showFile?url=" ;
			if(files.getType().equals("2")){
				//显示播放图标
				video.setVisibility(View.VISIBLE);
				picUrl += files.getResource() ;
				View viewDialog = LayoutInflater.from(context).inflate(R.layout.dialog_video_play, null);
				// The video dialog gets the full screen size both as constructor arguments and as
				// its content view's layout size.
				Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				VideoPlayDialog dialog= new VideoPlayDialog(context,R.style.dialog, picUrl, files.getResource(), viewDialog,width,height);
				dialog.show();
				android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(width, height);
				dialog.setContentView(viewDialog, layoutParams);
			}
		}

	}
	
	/** 
	 * 打开举报
	 */
	private void openReport(){
		View textEntryView = LayoutInflater.from(context).inflate(R.layout.dialog_report, null);
		// Minimum width is 80% of the screen width, cast down to int: a 1080-pixel-wide screen
		// gives 864.
		textEntryView.setMinimumWidth((int)(((Activity)context).getWindowManager().getDefaultDisplay().getWidth()*0.8));
		reportDialog = new ReportDialog(context,R.style.addFriendDialog,textEntryView,files);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.
				WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		reportDialog.setContentView(textEntryView, layoutParams);
		reportDialog.show();
		// Outside taps can't close the report dialog once it is shown.
		reportDialog.setCanceledOnTouchOutside(false);
	}

	/** 
	 * 转发按钮的加载
	 */
	private void shareLoadingImg(){
		myLoadingDialog = MyLoadingDialog.showDialog(context, "正在跳转");
		myLoadingDialog.setCanceledOnTouchOutside(false);
		myLoadingDialog.setCancelable(false);
		myLoadingDialog.show();
		// Pictures share their own image as the thumbnail; other types share their screenshot.
		if(files.getType().equals("1")){
			forwardFilesUrl = files.getResource();
		}else{
			forwardFilesUrl = files.getScreenshot();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = HttpUtil.url+"file/showFile?url="+forwardFilesUrl;
				try {
					//加载图片
					bmp = PictureUtil.getURLimage(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success moves to sharePage on the main thread; on failure the spinner is closed
				// from this worker thread and no share starts.
				if(bmp != null){
					Message message = new Message();
					message.what = FIND_FORWARD_FILE_SUCCESS;
					postDetailHandler.sendMessage(message);
				}else{
					myLoadingDialog.dismiss();
				}
			}
		}).start();
	}
	/** 
	 * 分享页面的图片
	 */
	private void sharePage() {  
		// The share card uses the post title, a description of the file content or a single space
		// when it is empty, and a link built from sharePostUrl and the post id.
		String urlTitle = files.getTitle();  
		String urlContent = " ";
		if(!StringUtil.isEmpty(files.getContent())){
			urlContent = files.getContent();
		}
		String url = HttpUtil.sharePostUrl+"?id="+files.getPostId();
		// bmp must already hold the downloaded thumbnail; FIND_FORWARD_FILE_SUCCESS is sent only
		// when it is non-null.
		UMImage uMImage = new UMImage(context, bmp);
		UMWeb web = new UMWeb(url);
		web.setTitle(urlTitle);//标题
		web.setThumb(uMImage);  //缩略图
		web.setDescription(urlContent);//描述

		// Each branch shares to the platform matching forwardType, with the same card and
		// listener.
		if(forwardType.equals(SHARE_MEDIA.WEIXIN)){
			new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.WEIXIN)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}

		else if(forwardType.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
			new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}else if(forwardType.equals(SHARE_MEDIA.QQ)){
			new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.QQ)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}else if(forwardType.equals(SHARE_MEDIA.QZONE)){
			new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.QZONE)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}else{
			// Any other forwardType value shares to WEIXIN.
			new ShareAction((Activity)context).setPlatform(SHARE_MEDIA.WEIXIN)
			.withMedia(web)
			.setCallback(shareListener)
			.share();
		}
		// The spinner closes as soon as the share is started; the outcome comes later through
		// shareListener.
		myLoadingDialog.dismiss();

	}

	/** 
	 * 页面信息的加载
	 */
	@SuppressLint("NewApi")
	private void initData(){
		String picUrl = null;
		/** 
		 * 根据实体内容加载界面
		 */
		if(files != null){
			// Stamps the saved ids, main position and position onto the current files, so that
			// dialogs opened later from it carry them.
			files.setMemberIds(memberId);
			files.setMianPosition(mianPosition);
			files.setPosition(position);
			/** 
			 * 加载会员头像
			 */
			if(!StringUtil.isEmpty(files.getHeadImg())){
				// Avatar loads through Glide with the memory cache skipped and only transformed
				// results cached on disk; empty_photo is used both while loading and on error.
				picUrl = HttpUtil.url+"file/showFile?url="+files.getHeadImg();
				Glide.with(context)
				.load(picUrl)
				.asBitmap()
				.placeholder(R.drawable.empty_photo)//占位图片
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)//磁盘缓存策略。
				.error(R.drawable.empty_photo)//错误图片
				.into(tailHeadImg);
			}
			/** 
			 * 加载会员名字
			 */
			if(!StringUtil.isEmpty(files.getUsername())){
				tailUsername.setText(files.getUsername());
			}

			/** 
			 * 加载文件名
			 */
			if(!StringUtil.isEmpty(files.getTitle())){
				tvTailTitle.setText(files.getTitle());
			}
			/** 
			 * 加载文件内容
			 */
			tvTailContent.setText(files.getContent());
			/** 
			 * 加载喜欢或不喜欢的按钮
			 */
			if(files.getLike().equals("1")){
				// Like flag "1" means the user already likes this file; any other value shows the
				// not-liked icon.
				btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_yes));
			}else{
				btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_no));
			}
			// The like strip and the like count are hidden together when no one has liked the
			// file.
			if(files.getLikeList() != null && !files.getLikeList().isEmpty()){
				flLike.setVisibility(View.VISIBLE);
				tvDtLikeNumber.setVisibility(View.VISIBLE);
			}else{
				flLike.setVisibility(View.GONE);
				tvDtLikeNumber.setVisibility(View.GONE);
			}
			/** 
			 * 喜欢的总数显示
			 */
			if(!StringUtil.isEmpty(files.getLikeNumber()) && !files.getLikeNumber().equals("0")){
				// A count of "0" or an empty count leaves the text unchanged; it stays hidden
				// anyway when the like list is empty.
				tvDtLikeNumber.setText(files.getLikeNumber()+"赞");
			}
			/** 
			 * 喜欢列表的展示
			 */
			if(files.getLikeList() == null){
				// An empty list is put in place of null, so the adapter and showLike can add to it
				// directly.
				files.setLikeList(new ArrayList<Like>());
			}

			// The edit button follows the same rule as its click listener: type "1" and a suffix
			// other than gif, ignoring case.
			String suffix = FileUtils.getFileSuffix(files.getResource());
			//判断编辑图标的显示
			if(files.getType().equals("1")&&!"gif".equals(suffix.toLowerCase())){
				//编辑图标的显示
				btnEdit.setVisibility(View.VISIBLE);
			}else{
				btnEdit.setVisibility(View.GONE);
			}

			// The adapter wraps the same list that showLike changes, so notifyDataSetChanged there
			// updates this strip. A non-null adapter also marks the detail as loaded.
			likeHorizontalListViewAdapter = new LikeHorizontalListViewAdapter(context, files.getLikeList());
			likeListHorizontal.setAdapter(likeHorizontalListViewAdapter);
			likeListHorizontal.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					openLikeDialog();
				}
			});
			/** 
			 * 文件图片的加载
			 */
			if(!StringUtil.isEmpty(files.getType())){
				// Sizes the image frame to the screen width and keeps the file's aspect ratio;
				// fileWidth and fileHeight must be numeric strings, or parsing throws.
				ViewGroup.LayoutParams lp = tailImg.getLayoutParams();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				// Wider than the screen: scale down. Example: a 1080-pixel screen and a 2160×1440
				// file give proportion 2.0 and a height of 720.
				if(Integer.parseInt(files.getFileWidth())>width){
					double proportion = Double.parseDouble(files.getFileWidth())/width;
					double heightd = Double.parseDouble(files.getFileHeight())/proportion;
					videOrPic.getLayoutParams().width = width;
					videOrPic.getLayoutParams().height = (int) heightd;
			        lp.width = width;
			        lp.height = (int)heightd;
			        tailImg.setScaleType(ImageView.ScaleType.FIT_XY);
				}else{
					// Not wider: scale up. Example: a 1080-pixel screen and a 540×360 file give
					// proportion 2.0 and a height of 720. Both branches set the same sizes and
					// FIT_XY.
					double proportion = width/Double.parseDouble(files.getFileWidth());
					double heightd = Double.parseDouble(files.getFileHeight())*proportion;
					videOrPic.getLayoutParams().width = width;
					videOrPic.getLayoutParams().height = (int) heightd;
			        lp.width = width;
			        lp.height = (int)heightd;
			        tailImg.setScaleType(ImageView.ScaleType.FIT_XY);
				}
		        tailImg.setLayoutParams(lp);
		        tailImg.setMaxWidth(width);
		        // The maximum height is five screen widths, so a very tall image can't grow past
		        // that.
		        tailImg.setMaxHeight(width*5);
				picUrl = HttpUtil.url+"file/showFile?url=" ; 
				// Clears the cached bitmap on every redraw, including each page change, so the
				// viewer never shows the previous file.
				bmp = null;
				if(files.getType().equals("1")){
					//图片的加载
					video.setVisibility(View.GONE);
					String suffixStr = FileUtils.getFileExtension(files.getResource());
					picUrl +=files.getResource();
					// GIFs are detected here by the dotted extension and loaded as animations;
					// every other picture loads as a still bitmap.
					if(!StringUtil.isEmpty(suffixStr) && suffixStr.equals(".gif")){
						Glide.with(context)
						.load(picUrl)
						.asGif()
						.placeholder(R.drawable.empty_photo)//占位图片
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)//磁盘缓存策略。
						.error(R.drawable.empty_photo)//错误图片
						.into(tailImg);
					}else{
						Glide.with(context)
						.load(picUrl)
						.asBitmap()
						.placeholder(R.drawable.empty_photo)//占位图片
						.skipMemoryCache(true)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)//磁盘缓存策略。
						.error(R.drawable.empty_photo)//错误图片
						.into(tailImg);
						
						// Captures the Files being shown; paging replaces files, so the check
						// after the download can tell whether the user has already moved to
						// another file.
						final Files shown = files;
						new Thread(new Runnable() {
							@Override
							public void run() {
								String url = HttpUtil.url+"file/showFile?url="+files.getResource();
								try {
									//加载图片，下载完时已翻到别的文件就不留
									Bitmap picture = PictureUtil.getURLimage(url);
									// Only a download that finishes while the same file is still
									// shown fills bmp; an earlier page's image is dropped, so
									// findPicView never opens it for a newer file.
									if(shown == files){
										bmp = picture;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}


				}else{
					//视频的加载,播放按钮展示
					video.setVisibility(View.VISIBLE);
					// Non-picture files show their screenshot with the play icon over it.
					picUrl +=files.getScreenshot();
					Glide.with(context)
					.load(picUrl)
					.asBitmap()
					.placeholder(R.drawable.empty_photo)//占位图片
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.RESULT)//磁盘缓存策略。
					.error(R.drawable.empty_photo)//错误图片
					.into(tailImg);
				}
			}

		}
		/** 
		 * 评论文字的加载
		 */
		if(!StringUtil.isEmpty(postType) && postType.equals("2")){
			// Anonymous posts hide the poster's avatar and name and use the message label; other
			// posts show both and use the comment label.
			sendComment.setText("发布留言");
			tailHeadImg.setVisibility(View.GONE);
			tailUsername.setVisibility(View.GONE);
		}else{
			sendComment.setText("发布评论");
			tailHeadImg.setVisibility(View.VISIBLE);
			tailUsername.setVisibility(View.VISIBLE);
		}
	}

	/** 
	 * 点击喜欢或不喜欢文件
	 */
	private void showLike() {
		// 详情还没加载完（或加载失败）时不能点赞
		if (likeHorizontalListViewAdapter == null) {
			// Leaves as it is until initData has run, because the like list and counters come from
			// the loaded detail.
			return;
		}
		likeUrl = null;
		
		if(!StringUtil.isEmpty(uid)){
			uid = PreferenceUtil.getString(context, "uid") ;
		}
		/** 
		 * 原来是喜欢状态
		 */
		if(files.getLike().equals("1")){
			// Unliking: the flag goes to "0", this member's entry is removed from the list, and
			// the count goes down by one, never below zero.
			btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_no));
			files.setLike("0");
			/** 
			 * 删除此人的喜欢
			 */
			if(files.getLikeList() != null && !files.getLikeList().isEmpty()){
				// i follows the loop position so that remove(i) removes the entry that matched;
				// the break ends the loop before the list is iterated after the change.
				int i = 0;
				for (Like like : files.getLikeList()) {
					if(like != null && !StringUtil.isEmpty(like.getMemberId()) && like.getMemberId().equals(uid)){
						files.getLikeList().remove(i);
						break;
					}
					i++;
				}
			}
			/** 
			 * 自己的喜欢设置为不喜欢
			 */
			String likeNumber = files.getLikeNumber();
			files.setLike("0");
			if(!StringUtil.isEmpty(likeNumber) && Integer.parseInt(likeNumber)>0){
				// Example: a count of "3" becomes "2" and the label shows it; a count of "1"
				// becomes "0" and the label is hidden.
				likeNumber = (Integer.parseInt(likeNumber)-1)+"";
				files.setLikeNumber(likeNumber);
				files.setLikeNumber(likeNumber);
				if(!likeNumber.equals("0")){
					tvDtLikeNumber.setText(likeNumber+"赞");
					tvDtLikeNumber.setVisibility(View.VISIBLE);
				}else{
					tvDtLikeNumber.setVisibility(View.GONE);
				}
			}else{
				// An empty or zero count stays "0", and the label is hidden.
				likeNumber = "0";
				files.setLikeNumber(likeNumber);
				tvDtLikeNumber.setVisibility(View.GONE);
				files.setLikeNumber(likeNumber);
			}
		}
		/** 
		 * 原来不喜欢
		 */
		else{
			btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_yes));
			files.setLike("1");
			// Liking: a new entry built from the stored uid, avatar, username and number goes
			// first in the list, and the count goes up by one.
			if(files.getLikeList() == null){
				files.setLikeList(new ArrayList<Like>());
			}
			Like like = new Like();
			like.setMemberId(uid);
			String headImg = PreferenceUtil.getString(context, "headImg") ;
			String username = PreferenceUtil.getString(context, "username") ;
			String number = PreferenceUtil.getString(context, "number") ;
			like.setHeadImg(headImg);
			like.setUsername(username);
			like.setNumber(number);
			files.getLikeList().add(0,like);
			String likeNumber = files.getLikeNumber();
			files.setLike("1");
			// Example: "4" becomes "5". An empty count is treated as zero likes, so it becomes
			// "1".
			if(!StringUtil.isEmpty(likeNumber)){
				likeNumber = (Integer.parseInt(likeNumber)+1)+"";
				files.setLikeNumber(likeNumber);
				if(!likeNumber.equals("0")){
					tvDtLikeNumber.setText(likeNumber+"赞");
					tvDtLikeNumber.setVisibility(View.VISIBLE);
				}else{
					tvDtLikeNumber.setVisibility(View.GONE);
				}
				files.setLikeNumber(likeNumber);
			}else{
				likeNumber = "1";
				files.setLikeNumber(likeNumber);
				if(!likeNumber.equals("0")){
					tvDtLikeNumber.setText(likeNumber+"赞");
					tvDtLikeNumber.setVisibility(View.VISIBLE);
				}else{
					tvDtLikeNumber.setVisibility(View.GONE);
				}
				files.setLikeNumber(likeNumber);
			}
		}

		// The like strip's visibility follows the changed list: the first like shows it and
		// removing the last one hides it.
		if(files.getLikeList() != null && !files.getLikeList().isEmpty()){
			flLike.setVisibility(View.VISIBLE);
		}else{
			flLike.setVisibility(View.GONE);
		}
		likeHorizontalListViewAdapter.notifyDataSetChanged();

		// The server is told only after the UI has changed; likeAddOrDelete reads the already
		// flipped flag to pick its endpoint.
		Message message = new Message();
		message.what = LIKE_CLICK;
		postDetailHandler.sendMessage(message);
	}

	/** 
	 * 向后台传递是否喜欢
	 */
	private void likeAddOrDelete(){
		if(StringUtil.isEmpty(uid)){
			uid = PreferenceUtil.getString(context, "uid") ;
		}
		if(!StringUtil.isEmpty(files.getLike())){
			/** 
			 * 点击喜欢链接
			 */
			if("0".equals(files.getLike())){
				// The flag is already flipped, so "0" means the user just unliked and the delete
				// endpoint is called; anything else calls add. files.getId() identifies the file
				// being liked.
				likeUrl = HttpUtil.url+"post/deleteLike?uid="+uid+"&likeId="+files.getId();
			}else{
				likeUrl = HttpUtil.url+"post/addLike?uid="+uid+"&likeId="+files.getId();
			}
			/** 
			 * 提交喜欢信息
			 */
			try {
				// likeUrl is read by the thread after start, from the field rather than a local
				// copy.
				new Thread() {
					public void run() {
						String json=HttpUtil.httpGet(likeUrl);
						if(!StringUtil.isEmpty(json)){
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean success = jsonObject.getBoolean("success");
								// The server's message is shown either way; only the toast type
								// differs, success or info.
								if(success){
									String messages = jsonObject.getString("message");
									Message message = new Message();
									MessageCustom messageCustom = new MessageCustom();
									messageCustom.setMessageContent(messages);
									messageCustom.setMessageType(MyToast.TYPE_SUCCESS);
									message.what = MESSAGE_PROMPT;
									message.obj = messageCustom;
									postDetailHandler.sendMessage(message);
								}else{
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
						}else{
							// An empty reply is reported as no network; a JSON parse error only
							// prints its stack trace.
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							postDetailHandler.sendMessage(message);
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 
	 * 弹出喜欢详情
	 */
	private void openLikeDialog() {
		// The like-list dialog gets files, including the like list that showLike changes, and is
		// placed full width at the bottom.
		LikeListDialog likeListDialog = new LikeListDialog(context,
				R.style.dialog_untran, files);
		likeListDialog.show();
		Window window = likeListDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		wlp.width = d.getWidth();
		wlp.gravity = Gravity.BOTTOM;
		if (wlp.gravity == Gravity.BOTTOM) {
			wlp.y = 0;
		}
		window.setAttributes(wlp);
	}

	/** 
	 * 获取帖子详情
	 */
	private void findPostListOneDetail() {
		// The request needs both a stored uid and the post id; otherwise no thread starts.
		if(StringUtil.isEmpty(uid)){
			uid = PreferenceUtil.getString(context, "uid") ;
		}
		if(!StringUtil.isEmpty(uid) && files != null && !StringUtil.isEmpty(files.getPostId())){
			/** 
			 * 向服务器请求帖子数据
			 */
			try {
				new Thread() {
					public void run() {
						// The file id is sent with the post id, so the server can return the page
						// that holds this file.
						String url = HttpUtil.url+"post/findPostListOneDetail?uid="+uid+"&id="+files.getPostId()+"&filesId="+files.getId();
						String json=HttpUtil.httpGet(url);
						if(!StringUtil.isEmpty(json)){
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean success = jsonObject.getBoolean("success");
								if(success){
									String statusCode = jsonObject.getString("statusCode");
									/** 
									 * statusCode为1表示文件存在，否则文件可能已被删除
									 */
									if("1".equals(statusCode)){
										String data = jsonObject.getString("data");
										Gson gson = new Gson();
										// tempFiles keeps the page number that swipes later
										// change; it is replaced on each detail request.
										tempFiles = gson.fromJson(data, new TypeToken<TempFiles>(){}.getType());
										if(tempFiles != null){
											if(tempFiles.getFilesList()!=null && !tempFiles.getFilesList().isEmpty()){
												// The first listed file replaces files; with an
												// empty list the file passed in stays, and
												// POST_TAIL_SUCCESS is still sent.
												files = tempFiles.getFilesList().get(0);
											}
											Message message = new Message();
											message.what = POST_TAIL_SUCCESS;
											postDetailHandler.sendMessage(message);
										}
									}
									/** 
									 * 文件不存在
									 */
									else{
										// A statusCode other than "1" means the file may have been
										// deleted.
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent("点击文件不存在，可能已经删除！");
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										postDetailHandler.sendMessage(message);
									}
								}else{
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
						}else{
							Message message = new Message();
							MessageCustom messageCustom = new MessageCustom();
							messageCustom.setMessageContent("网络不可用，请连接可用网络！");
							messageCustom.setMessageType(MyToast.TYPE_INFO);
							message.what = MESSAGE_PROMPT;
							message.obj = messageCustom;
							postDetailHandler.sendMessage(message);
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 
	 * 翻页加载帖子文件
	 */
	private void findPagePostListOneByPostId(){

		// The spinner is shown before the uid and post id checks, and each failure path below
		// sends MESSAGE_PROMPT to close it.
		myLoadingDialog = MyLoadingDialog.showDialog(context, "正在加载，请稍等...");
		myLoadingDialog.setCanceledOnTouchOutside(false);
		myLoadingDialog.setCancelable(false);
		myLoadingDialog.show();

		if(StringUtil.isEmpty(uid)){
			uid = PreferenceUtil.getString(context, "uid") ;
		}
		// Swipes reach this method only with a non-null tempFiles, so the thread can read its page
		// number.
		if(!StringUtil.isEmpty(uid) && files != null && !StringUtil.isEmpty(files.getPostId())){
			/** 
			 * 向服务器请求该页的文件
			 */
			try {
				new Thread() {
					public void run() {
						// tempFiles already holds the new page number, set by the touch listener
						// before this call.
						String url = HttpUtil.url+"post/findPagePostListOneByPostId?uid="+uid+"&postId="+files.getPostId()+"&pageNo="+tempFiles.getPageNo();
						String json=HttpUtil.httpGet(url);
						if(!StringUtil.isEmpty(json)){
							try {
								JSONObject jsonObject = new JSONObject(json);
								boolean success = jsonObject.getBoolean("success");
								if(success){
									String statusCode = jsonObject.getString("statusCode");
									// A page counts only when data is a non-empty JSON array; a
									// missing or empty array means the page doesn't exist, the
									// number is restored and a notice is shown.
									if("1".equals(statusCode) && jsonObject.optJSONArray("data") != null && jsonObject.optJSONArray("data").length() > 0){
										String data = jsonObject.getString("data");
										Gson gson = new Gson();
										List<Files> findFilesList = gson.fromJson(data, new TypeToken<List<Files>>(){}.getType());
										if(findFilesList!=null && !findFilesList.isEmpty()){
											tempFiles.setFilesList(findFilesList);
											files = findFilesList.get(0);
											Message message = new Message();
											message.what = POST_TAIL_SUCCESS;
											postDetailHandler.sendMessage(message);
										}
									}else{
										// pageBack runs on this worker thread before the toast is
										// queued, so a later swipe starts from the restored
										// number.
										pageBack();
										Message message = new Message();
										MessageCustom messageCustom = new MessageCustom();
										messageCustom.setMessageContent("赶快加入逗噗！");
										messageCustom.setMessageType(MyToast.TYPE_INFO);
										message.what = MESSAGE_PROMPT;
										message.obj = messageCustom;
										postDetailHandler.sendMessage(message);
									}
								}else{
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
								// An unparsable reply restores the page number and sends an empty
								// prompt, which only closes the spinner.
								postDetailHandler.sendEmptyMessage(MESSAGE_PROMPT);
							}
						}else{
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
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 页没取到：页码退回滑动前
	 */
	private void pageBack() {
		// Undoes the last swipe's step. Example: a previous swipe moved page 2 to 1, the load
		// failed, and this adds 1 to restore 2. A next swipe moved 2 to 3, and this subtracts 1 to
		// restore 2, but never below 0.
		if(slideType.intValue()==1){
			Integer pageNo = Integer.parseInt(tempFiles.getPageNo());
			pageNo = pageNo+1;
			tempFiles.setPageNo(pageNo.toString());
		}else{
			Integer pageNo = Integer.parseInt(tempFiles.getPageNo());
			if(pageNo> 0){
				pageNo = pageNo-1;
				tempFiles.setPageNo(pageNo.toString());
			}
		}
	}
	
	@Override
	public void dismiss() {
		// Recycles the cached bitmap when the dialog closes, so the pixel memory is freed even if
		// no viewer or share used it.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		super.dismiss();
	}

}
