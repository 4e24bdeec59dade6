/*
 * Binds CommentReply rows to the same item_comment layout as the comment list, routing every
 * message to a single Handler, commentReplyHandler. Avatar binding is guarded by a ConmentHandImg
 * tag that holds the last loaded URL and its row position, so Glide reloads only when a recycled
 * row needs a different image. Tapping the avatar opens a FriendUserInfoDialog for another member;
 * otherwise it restarts MainActivity with "tadid" = 4 and finishes the Activity. Tapping the name
 * area or content sends REPLY_ONCLICK with the CommentReply. A postType of "2" hides avatar and
 * name area, and type "4" rows nest a CommentMemberAdapter.
 */
package com.alvebex.dope.adapter;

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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.entity.CommentReply;
import com.alvebex.dope.entity.ConmentHandImg;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleNetworkImage;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyListAdapter extends BaseAdapter {

    private List<CommentReply> list;
    private Context context;
    private Handler commentReplyHandler;
    /**
     * Only "2" changes the output: every row then hides its avatar and name area.
     */
    private String postType;
    /**
     * The what value of every message this adapter sends; it differs from CommentListAdapter's
     * REPLY_ONCLICK of 1.
     */
    private static final int REPLY_ONCLICK = 3;
    private static final int ONCLICK_IMG = 4;

    public CommentReplyListAdapter(String postType, List<CommentReply> list, Context context, Handler commentReplyHandler) {
        this.postType = postType;
        this.context = context;
        this.list = list;
        this.commentReplyHandler = commentReplyHandler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // Read before the view is set up, so an out-of-range position skips all binding and
            // falls to the catch below.
            CommentReply commentReply = list.get(position);
            CommentHandler commentHandler = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_comment, null);
                commentHandler = new CommentHandler();
                commentHandler.headImg = (CircleNetworkImage) convertView.findViewById(R.id.head_img);//头像
                commentHandler.commentContent = (LinearLayout) convertView.findViewById(R.id.comment_content);//点击区
                commentHandler.llUsername = (LinearLayout) convertView.findViewById(R.id.ll_username);//用户名区
                commentHandler.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);//用户名
                commentHandler.tvReply = (TextView) convertView.findViewById(R.id.tv_reply);//回复
                commentHandler.tvReplyUsername = (TextView) convertView.findViewById(R.id.tv_reply_username);//被回复用户名
                commentHandler.tvContent = (TextView) convertView.findViewById(R.id.tv_content);//内容
                commentHandler.aitListview = (ListView) convertView.findViewById(R.id.ait_listview);//列表
                convertView.setTag(commentHandler);
            } else {
                commentHandler = (CommentHandler) convertView.getTag();
            }
            // Name area and content get an Integer position; the avatar's tag is the
            // ConmentHandImg instead.
            commentHandler.tvContent.setTag(position);
            commentHandler.llUsername.setTag(position);

            commentHandler.llUsername.setVisibility(View.VISIBLE);
            commentHandler.headImg.setVisibility(View.VISIBLE);
            ConmentHandImg conmentHandImg = (ConmentHandImg) commentHandler.headImg.getTag();
            // Reloads when there is no tag yet, the stored URL is empty, or it differs from this
            // row's head image. A recycled view last showing "x.png" that binds another row with
            // "x.png" skips Glide.
            if (conmentHandImg == null || StringUtil.isEmpty(conmentHandImg.getHeadImg()) || !conmentHandImg.getHeadImg().equals(list.get(position).getHeadImg())) {
                ConmentHandImg headImgTag = new ConmentHandImg();
                headImgTag.setHeadImg(list.get(position).getHeadImg());
                // The position is stored together with the URL. The click handler uses it, so a
                // recycled view that keeps the same URL gets the new position below.
                headImgTag.setPosition(position);
                commentHandler.headImg.setTag(headImgTag);

                // Same unencoded URL form as the comment list: HttpUtil.url + "file/showFile?url="
                // + head image path.
                String picUrl = HttpUtil.url + "file/showFile?url=" + commentReply.getHeadImg();
                Glide.with(context).load(picUrl)
                        .asBitmap()
                        .placeholder(R.drawable.empty_photo)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .error(R.drawable.empty_photo)
                        .into(commentHandler.headImg);
            } else {
                conmentHandImg.setPosition(position);
            }
            // Rebound on every call; the row comes from the ConmentHandImg tag at click time, and
            // a missing tag falls into the else branch.
            commentHandler.headImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConmentHandImg conmentHandImg = (ConmentHandImg) v.getTag();
                    String uid = PreferenceUtil.getString(context, "uid");
                    // The tag null check sits after the uid check, so a view without a tag and a
                    // non-empty uid also takes the MainActivity branch.
                    if (!StringUtil.isEmpty(uid) && conmentHandImg != null && !uid.equals(list.get(conmentHandImg.getPosition()).getMemberId())) {
                        // Copies four non-empty fields, including number, which the comment list
                        // does not pass.
                        Member member = new Member();
                        if (!StringUtil.isEmpty(list.get(conmentHandImg.getPosition()).getUsername())) {
                            member.setUsername(list.get(conmentHandImg.getPosition()).getUsername());
                        }
                        if (!StringUtil.isEmpty(list.get(conmentHandImg.getPosition()).getMemberId())) {
                            member.setId(list.get(conmentHandImg.getPosition()).getMemberId());
                        }
                        if (!StringUtil.isEmpty(list.get(conmentHandImg.getPosition()).getHeadImg())) {
                            member.setHeadImg(list.get(conmentHandImg.getPosition()).getHeadImg());
                        }
                        if (!StringUtil.isEmpty(list.get(conmentHandImg.getPosition()).getNumber())) {
                            member.setNumber(list.get(conmentHandImg.getPosition()).getNumber());
                        }
                        openFriendUserInfoDialog(member);

                    } else {
                        // Reached for one's own avatar, for no stored uid or for no tag; the cast
                        // requires context to be an Activity.
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        intent.putExtra("tadid", 4);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                }
            });
            commentHandler.tvUserName.setText(commentReply.getUsername());
            //回复用户
            if (!StringUtil.isEmpty(commentReply.getFatherId()) && commentReply.getReply().equals("1")) {
                commentHandler.tvReplyUsername.setVisibility(View.VISIBLE);
                commentHandler.tvReply.setVisibility(View.VISIBLE);
                commentHandler.tvReplyUsername.setText(commentReply.getReplyUsername());
                commentHandler.aitListview.setVisibility(View.GONE);
            } else {
                commentHandler.tvReplyUsername.setVisibility(View.GONE);
                commentHandler.tvReply.setVisibility(View.GONE);
                commentHandler.aitListview.setVisibility(View.GONE);
            }

            //atcommentmemberList
            if (!StringUtil.isEmpty(commentReply.getType()) && commentReply.getType().equals("4")) {
                commentHandler.aitListview.setVisibility(View.VISIBLE);
                commentHandler.commentMemberAdapter = new CommentMemberAdapter(commentReply.getMemberList(), context, commentReplyHandler);
                commentHandler.aitListview.setAdapter(commentHandler.commentMemberAdapter);
                setPullLvHeight(commentHandler.aitListview, commentHandler.commentMemberAdapter);
            } else {
                commentHandler.aitListview.setVisibility(View.GONE);
            }

            // Empty content also clears the text, so a recycled row cannot keep the previous row's
            // words.
            if (!StringUtil.isEmpty(commentReply.getContent())) {
                commentHandler.tvContent.setVisibility(View.VISIBLE);
                commentHandler.tvContent.setText(commentReply.getContent());
            } else {
                commentHandler.tvContent.setVisibility(View.GONE);
                commentHandler.tvContent.setText("");
            }
            // This overrides the VISIBLE set at the start of the bind, so postType decides the
            // final state of avatar and name area.
            if (!StringUtil.isEmpty(postType) && postType.equals("2")) {
                commentHandler.headImg.setVisibility(View.GONE);
                commentHandler.llUsername.setVisibility(View.GONE);

            } else {
                commentHandler.headImg.setVisibility(View.VISIBLE);
                commentHandler.llUsername.setVisibility(View.VISIBLE);
            }
            // Name area and content send the same message; with postType "2" the name area is
            // hidden, leaving content as the only tap target.
            commentHandler.llUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    Message msg = new Message();
                    msg.what = REPLY_ONCLICK;
                    msg.obj = list.get(pos);
                    commentReplyHandler.sendMessage(msg);
                }
            });
            // An empty comment's content view is GONE, so that row has no reply tap target when
            // postType is "2".
            commentHandler.tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    Message msg = new Message();
                    msg.what = REPLY_ONCLICK;
                    msg.obj = list.get(pos);
                    commentReplyHandler.sendMessage(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Same as the member adapter: show first, then set full display width and bottom gravity on
     * the live window.
     */
    private void openFriendUserInfoDialog(Member member) {
        FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(context, R.style.dialog_untran, member, null);
        friendUserInfoDialog.show();
        Window window = friendUserInfoDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        //获取屏幕的高宽
        Display d = window.getWindowManager().getDefaultDisplay();
        wlp.width = d.getWidth();//设置为屏幕 宽度
        //设置显示的位置
        wlp.gravity = Gravity.BOTTOM;

        if (wlp.gravity == Gravity.BOTTOM) {
            wlp.y = 0;
        }

        window.setAttributes(wlp);


    }

    /**
     * Builds each child with getView(i, null, pull) and measure(0, 0) (UNSPECIFIED both ways),
     * then adds one divider per gap. Two 50px rows with a 2px divider give 100 + 2*1 = 102.
     */
    private void setPullLvHeight(ListView pull, CommentMemberAdapter commentMemberAdapter) {
        int totalHeight = 0;
        int len = commentMemberAdapter.getCount();
        for (int i = 0; i < len; i++) {
            View listItem = commentMemberAdapter.getView(i, null, pull);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = pull.getLayoutParams();
        params.height = totalHeight + (pull.getDividerHeight() * (pull.getCount() - 1));
        pull.setLayoutParams(params);
    }

    /**
     * View holder stored as the tag of each inflated row; the avatar's own tag is separate and
     * holds the ConmentHandImg.
     */
    class CommentHandler {
        private CircleNetworkImage headImg;
        private TextView tvUserName;
        private TextView tvReply;
        private TextView tvReplyUsername;
        private TextView tvContent;
        private LinearLayout commentContent;
        private LinearLayout llUsername;
        private CommentMemberAdapter commentMemberAdapter;
        private ListView aitListview;
    }

    public List<CommentReply> getList() {
        return list;
    }

    /**
     * Appends into the existing list object, creating one if null, and redraws; the caller's list
     * reference sees the added rows too.
     */
    public void refresh(List<CommentReply> list) {
        if (this.list == null) {
            this.list = new ArrayList<CommentReply>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference without copying; later refresh calls append to this object.
     */
    public void reload(List<CommentReply> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
