/*
 * Binds one entry of a post's file list into a row for a horizontal strip, fills in the poster's
 * avatar, the picture, GIF or video screenshot, the like state, the like count and a relative
 * time, and wires the taps. Each bind creates a MainPost holding the file's position and the
 * enclosing post's position and sets it as the tag of the clickable views, so listeners read the
 * current indices from the tapped view. Avatar taps open the own-profile screen or a friend
 * dialog, and the like-count and image areas open bottom-anchored dialogs. The like tap flips its
 * background and sends a LIKE_CLICK message to the supplied handler. When a file is flagged to be
 * shown, its position is stored in the shared PostOrFollow and the supplied scroll view is
 * scrolled to it after a short delay.
 */
package com.alvebex.dope.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.dialog.LikeListDialog;
import com.alvebex.dope.dialog.MainPostDetailDialog;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.entity.MainPost;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.entity.PostOrFollow;
import com.alvebex.dope.utils.DateUtils;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleImageView;
import com.alvebex.dope.view.MyHorizontalScrollView;
import com.qq.e.v2.util.StringUtil;

import java.util.Date;
import java.util.List;

public class HorizontalScrollViewAdapter {

    /**
     * Owner post of these files: its type decides whether avatars appear and which post type the
     * detail dialog gets, and its isShowPosition is written during binding and read back by the
     * delayed scroll.
     */
    private PostOrFollow postOrFollow;
    /**
     * The message's what value for a like tap on mainPostHandler; it travels with the tapped
     * file's MainPost as obj.
     */
    private static final int LIKE_CLICK = 5;
    private Handler mainPostHandler;
    private List<Files> mDatas;
    private Context context;
    /**
     * Index of the enclosing post, copied into every MainPost tag so receivers can find both the
     * post and the file inside it.
     */
    private int mainPosition;
    private String memberId;
    private MyHorizontalScrollView myHorizontalScrollView;
    /**
     * Scroll target, written during binding and read only when the delayed runnable runs, so a
     * later bind of another flagged file can replace it before the first scroll happens.
     */
    int x = 0;

    public HorizontalScrollViewAdapter(PostOrFollow postOrFollow,
                                       List<Files> mDatas, Context context,
                                       int mainPosition, String memberId, Handler mainPostHandler,
                                       MyHorizontalScrollView myHorizontalScrollView) {
        this.postOrFollow = postOrFollow;
        this.mDatas = mDatas;
        this.context = context;
        this.mainPosition = mainPosition;
        this.memberId = memberId;
        this.mainPostHandler = mainPostHandler;
        this.myHorizontalScrollView = myHorizontalScrollView;
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    /**
     * The id is just the position, so ids change when items are inserted or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    /**
     * 创建View以及ViewHolder
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Files files = mDatas.get(position);
        ViewHolder viewHolder = null;
        // A fresh row is inflated and its child views are looked up once and kept in a ViewHolder
        // on the row's tag; a recycled row reuses that holder, so every bind must reset each
        // visibility and image.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_horizontal_list_post, null);

            viewHolder.videOrPic = (FrameLayout) convertView
                    .findViewById(R.id.videOrPic);
            viewHolder.mImage = (ImageView) convertView
                    .findViewById(R.id.mImage);
            viewHolder.headImg = (CircleImageView) convertView
                    .findViewById(R.id.head_img);
            viewHolder.btnLike = (TextView) convertView
                    .findViewById(R.id.btn_like);
            viewHolder.likeNumber = (TextView) convertView
                    .findViewById(R.id.like_number);
            viewHolder.addTime = (TextView) convertView
                    .findViewById(R.id.add_time);
            viewHolder.video = (ImageView) convertView
                    .findViewById(R.id.video);
            viewHolder.btnLoading = (TextView) convertView
                    .findViewById(R.id.btn_loading);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A new MainPost is built on every bind, even for a recycled row, so the tags always carry
        // this bind's position rather than the row's earlier one.
        MainPost mainPost = new MainPost();
        mainPost.setPosition(position);
        mainPost.setMainPosition(mainPosition);
        viewHolder.videOrPic.setTag(mainPost);
        viewHolder.btnLike.setTag(mainPost);
        viewHolder.likeNumber.setTag(mainPost);
        viewHolder.headImg.setTag(mainPost);
        // The loading button appears only on the last item of a list with at least two files; with
        // sizes 1 or 0 it stays hidden, and with 5 files only position 4 shows it.
        if (position == (mDatas.size() - 1) && mDatas.size() > 1) {
            viewHolder.btnLoading.setVisibility(View.VISIBLE);
        } else {
            viewHolder.btnLoading.setVisibility(View.GONE);
        }

        if (files != null) {
            if (!StringUtil.isEmpty(files.getHeadImg())) {
                // The tag set above is a MainPost, never a String, so this equals check always
                // fails. The avatar is therefore reloaded on every bind.
                if (!mDatas.get(position).getHeadImg()
                        .equals(viewHolder.headImg.getTag())) {
                    String strUrl = HttpUtil.url + "file/showFile?url="
                            + files.getHeadImg();
                    Glide.with(context).load(strUrl).asBitmap()
                            .placeholder(R.drawable.empty_photo)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .error(R.drawable.empty_photo)
                            .into(viewHolder.headImg);
                    mainPost.setHeadImg(mDatas.get(position).getHeadImg());
                }
            }
            // Only a flagged file past the first position triggers a scroll; position 0 is skipped
            // because the strip already starts there.
            if ((files.getIsShow() != null && files.getIsShow().equals("1")) && position != 0) {
                postOrFollow.setIsShowPosition(position);
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getWidth();
                // The offset grows linearly with the position: for position 2 it is (2 + 1) * 648
                // = 1944 pixels.
                x = (int) ((position + 1) * (1080 * 0.6));
                // The scroll is posted 100 ms later on a Handler bound to the looper of the thread
                // running getView.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // If the flagged position is the last file (list size equals
                        // isShowPosition + 1, for example 4 files and position 3), the view
                        // scrolls fully to the right edge instead of to x.
                        if (postOrFollow.getFilesList() != null && postOrFollow.getFilesList().size() == (postOrFollow.getIsShowPosition() + 1)) {
                            //    滚到最后
                            myHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                        } else {
                            //    滚动到 x 位置
                            myHorizontalScrollView.scrollTo(x, 0);

                        }

                    }
                }, 100);
            }
            // After the first bind the image tag holds a MainPost, so this String comparison does
            // not match it and the image request is issued again.
            if (!mDatas.get(position).getResource()
                    .equals(viewHolder.mImage.getTag())) {

                String strUrl = HttpUtil.url + "file/showFile?url=";
                mainPost.setFilesUrl(mDatas.get(position).getResource());
                viewHolder.mImage.setTag(mainPost);
                // Type "1" shows the resource itself and hides the video marker. Any other type
                // shows the video marker and loads the screenshot instead of the resource.
                if (files.getType().equals("1")) {
                    String suffixStr = FileUtils.getFileExtension(files
                            .getResource());
                    viewHolder.video.setVisibility(View.GONE);
                    // The extension is matched literally including the dot, so only a lowercase
                    // ".gif" is decoded as an animation. Other extensions, such as ".GIF" or
                    // ".png", load as a still bitmap.
                    if (!StringUtil.isEmpty(suffixStr)
                            && suffixStr.equals(".gif")) {
                        strUrl = strUrl + files.getResource();
                        Glide.with(context).load(strUrl).asGif()
                                .placeholder(R.drawable.empty_photo)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .error(R.drawable.empty_photo)
                                .into(viewHolder.mImage);
                    } else {
                        strUrl = strUrl + files.getResource();
                        Glide.with(context).load(strUrl).asBitmap()
                                .placeholder(R.drawable.empty_photo)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .error(R.drawable.empty_photo)
                                .into(viewHolder.mImage);
                    }
                } else {
                    viewHolder.video.setVisibility(View.VISIBLE);
                    strUrl = strUrl + files.getScreenshot();
                    Glide.with(context).load(strUrl).asBitmap()
                            .placeholder(R.drawable.empty_photo)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .error(R.drawable.empty_photo)
                            .into(viewHolder.mImage);

                }
            }

            // Only the exact string "1" means liked. An empty or null value, or any other value,
            // shows the unliked drawable.
            if (!StringUtil.isEmpty(files.getLike()) && files.getLike().equals("1")) {
                viewHolder.btnLike.setBackground(context.getResources().getDrawable(
                        R.drawable.like_yes));
            } else {
                viewHolder.btnLike.setBackground(context.getResources().getDrawable(R.drawable.like_no));
            }
            // The count label is shown only for a positive number, for example "3" becomes "3赞". A
            // count of "0" or an empty count hides it, and text that is not an integer makes
            // parseInt throw out of getView.
            if (!StringUtil.isEmpty(files.getLikeNumber()) && Integer.parseInt(files.getLikeNumber()) > 0) {
                viewHolder.likeNumber.setVisibility(View.VISIBLE);
                viewHolder.likeNumber.setText(files.getLikeNumber() + "赞");
            } else {
                viewHolder.likeNumber.setVisibility(View.GONE);
            }
            // The time label is shown only when the date string parses and the formatter returns
            // non-empty text. Each other path hides it, so a recycled row never keeps a previous
            // file's time.
            if (!StringUtil.isEmpty(files.getCreateDate())) {
                Date date = DateUtils.stringToDate(files.getCreateDate());
                if (date != null) {
                    String timeStr = DateUtils.getTimeFormatText(date);
                    if (!StringUtil.isEmpty(timeStr)) {
                        viewHolder.addTime.setVisibility(View.VISIBLE);
                        viewHolder.addTime.setText(timeStr);
                    } else {
                        viewHolder.addTime.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.addTime.setVisibility(View.GONE);
                }

            } else {
                viewHolder.addTime.setVisibility(View.GONE);
            }
            // Post type "2" hides the avatar and attaches no listener. Any other type shows it and
            // sets a listener.
            if (!StringUtil.isEmpty(postOrFollow.getType()) && postOrFollow.getType().equals("2")) {
                viewHolder.headImg.setVisibility(View.GONE);
            } else {
                viewHolder.headImg.setVisibility(View.VISIBLE);
                viewHolder.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This tag is the MainPost set on this bind.
                        MainPost mainPost = (MainPost) v.getTag();
                        String uid = PreferenceUtil.getString(context, "uid");
                        // If no uid is stored, or the tapped file belongs to the stored uid, the
                        // app restarts MainActivity with tadid 4 and finishes the current screen,
                        // which requires this context to be an Activity.
                        if (StringUtil.isEmpty(uid) || uid.equals(mDatas.get(mainPost.getPosition()).getMemberId())) {
                            Intent intent = new Intent();
                            intent.setClass(context, MainActivity.class);
                            intent.putExtra("tadid", 4);
                            context.startActivity(intent);
                            ((Activity) context).finish();
                        } else {
                            // Otherwise a Member is filled only from non-empty fields of the
                            // tapped file, so absent values stay unset on the Member passed to the
                            // friend dialog.
                            Member member = new Member();
                            if (!StringUtil.isEmpty(mDatas.get(mainPost.getPosition()).getUsername())) {
                                member.setUsername(mDatas.get(mainPost.getPosition()).getUsername());
                            }
                            if (!StringUtil.isEmpty(mDatas.get(mainPost.getPosition()).getMemberId())) {
                                member.setId(mDatas.get(mainPost.getPosition()).getMemberId());
                            }
                            if (!StringUtil.isEmpty(mDatas.get(mainPost.getPosition()).getHeadImg())) {
                                member.setHeadImg(mDatas.get(mainPost.getPosition()).getHeadImg());
                            }
                            if (!StringUtil.isEmpty(mDatas.get(mainPost.getPosition()).getNumber())) {
                                member.setNumber(mDatas.get(mainPost.getPosition()).getNumber());
                            }
                            openFriendUserInfoDialog(member);
                        }
                    }
                });
            }


            // 显示加载动画
            viewHolder.btnLoading.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap only plays the animation on the button; nothing here requests more
                    // data.
                    Animation operatingAnim = AnimationUtils.loadAnimation(
                            context, R.anim.dialog_progress_anim);
                    v.startAnimation(operatingAnim);
                }
            });
            // 点赞列表
            viewHolder.likeNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainPost mainPost = (MainPost) v.getTag();
                    openLikeDialog(mainPost);
                }
            });
            viewHolder.videOrPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainPost mainPost = (MainPost) v.getTag();
                    // The Files object in the shared list is changed in place. Its post type falls
                    // back to "1" when the post has none, and it also gets both positions and the
                    // member id before it is handed to the detail dialog.
                    Files file = mDatas.get(mainPost.getPosition());
                    if (!StringUtil.isEmpty(postOrFollow.getType())) {
                        file.setPostType(postOrFollow.getType());
                    } else {
                        file.setPostType("1");
                    }
                    file.setMianPosition(mainPost.getMainPosition());
                    file.setPosition(mainPost.getPosition());
                    file.setMemberIds(memberId);

                    // The dialog gets mainPostHandler too, so messages it sends reach the same
                    // handler that receives like taps.
                    MainPostDetailDialog mainPostDetailDialog = new MainPostDetailDialog(context,
                            R.style.dialog_untran, file, mainPostHandler);
                    mainPostDetailDialog.show();
                    Window window = mainPostDetailDialog.getWindow();
                    WindowManager.LayoutParams wlp = window.getAttributes();
                    @SuppressWarnings("deprecation")
                    Display d = window.getWindowManager().getDefaultDisplay();
                    // Window attributes are changed after show() and then applied with
                    // setAttributes, making the dialog span the display width at the bottom edge.
                    wlp.width = d.getWidth();
                    wlp.gravity = Gravity.BOTTOM;
                    if (wlp.gravity == Gravity.BOTTOM) {
                        wlp.y = 0;
                    }
                    window.setAttributes(wlp);
                }
            });

            //点赞
            viewHolder.btnLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainPost mainPost = (MainPost) v.getTag();

                    // The background is flipped from the file's current like value before the
                    // message is sent, but the value itself is not changed here.
                    String like = mDatas.get(mainPost.getPosition()).getLike();
                    if ("1".equals(like)) {
                        v.setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.like_no));
                    } else {
                        v.setBackground(context.getApplicationContext().getResources().getDrawable(R.drawable.like_yes));
                    }

                    // The handler receives the MainPost, so it can find the file through
                    // mainPosition and position.
                    Message message = new Message();
                    message.what = LIKE_CLICK;
                    message.obj = mainPost;
                    mainPostHandler.sendMessage(message);
                }
            });
        }
        return convertView;
    }


    /**
     * Holds the child views of one inflated row so they are looked up only once per row.
     */
    private static class ViewHolder {
        private FrameLayout videOrPic;
        private ImageView mImage;
        private CircleImageView headImg;
        private TextView btnLike;
        private TextView likeNumber;
        private TextView addTime;
        private ImageView video;
        private TextView btnLoading;
        private int clickCount;
        private long preClickTime;
        private int clickCountGif;
        private long preClickTimeGif;

    }

    /**
     * Shows the friend profile dialog with a null last argument, then makes it display-wide and
     * anchors it at the bottom like the other dialogs here.
     */
    private void openFriendUserInfoDialog(Member member) {
        FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(context, R.style.dialog_untran, member, null);
        friendUserInfoDialog.show();
        Window window = friendUserInfoDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        @SuppressWarnings("deprecation")
        Display d = window.getWindowManager().getDefaultDisplay();
        wlp.width = d.getWidth();
        wlp.gravity = Gravity.BOTTOM;
        if (wlp.gravity == Gravity.BOTTOM) {
            wlp.y = 0;
        }
        window.setAttributes(wlp);
    }

    /**
     * Looks up the tapped file by the position in its MainPost and opens the like list for that
     * file, sized and anchored like the other dialogs.
     */
    private void openLikeDialog(MainPost mainPost) {
        Files file = mDatas.get(mainPost.getPosition());
        LikeListDialog likeListDialog = new LikeListDialog(context, R.style.dialog_untran, file);
        likeListDialog.show();
        Window window = likeListDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        @SuppressWarnings("deprecation")
        Display d = window.getWindowManager().getDefaultDisplay();
        wlp.width = d.getWidth();
        wlp.gravity = Gravity.BOTTOM;
        if (wlp.gravity == Gravity.BOTTOM) {
            wlp.y = 0;
        }
        window.setAttributes(wlp);
    }


}
