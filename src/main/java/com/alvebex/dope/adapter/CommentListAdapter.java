/*
 * Binds a list of CommentReply rows to the item_comment layout, keeping each row's child views in
 * a CommentHandler stored as the row's tag so recycled rows skip the view lookups. Each bind loads
 * the author's avatar with Glide and shows the reply marker and replied-to name for replies. For
 * type "4" entries it also nests a CommentMemberAdapter list whose height setPullLvHeight fixes to
 * fit its rows. Clicks are posted to the two constructor Handlers: avatar taps send ONCLICK_IMG
 * with a Member to detailHandler, and content taps send REPLY_ONCLICK with the CommentReply to
 * mHandler.
 */
package com.alvebex.dope.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.entity.CommentReply;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.view.CircleNetworkImage;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    /**
     * Backing rows; getCount, getItem and both click listeners index into it, so it must be
     * non-null while the adapter is attached to a list.
     */
    private List<CommentReply> list;
    private Context context;
    /**
     * Receives the REPLY_ONCLICK messages whose obj is the tapped CommentReply.
     */
    private Handler mHandler;

    /**
     * Values for msg.what: REPLY_ONCLICK goes to mHandler and ONCLICK_IMG goes to detailHandler.
     */
    private static final int REPLY_ONCLICK = 1;
    /**
     * Receives ONCLICK_IMG messages carrying a Member, and is also handed to every nested
     * CommentMemberAdapter.
     */
    private Handler detailHandler;
    private static final int ONCLICK_IMG = 4;

    public CommentListAdapter(List<CommentReply> list, Context context, Handler mHandler, Handler detailHandler) {
        this.context = context;
        this.list = list;
        this.mHandler = mHandler;
        this.detailHandler = detailHandler;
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
        // Ids are plain positions, so they change when refresh or reload alters the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            CommentHandler commentHandler = null;
            // The view is inflated with a null parent, and its holder is built once per inflated
            // view, then reused through the tag.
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
            // Positions are written on every bind, not only at inflation, because a recycled row
            // shows a new position and both listeners read it from the tag at click time.
            commentHandler.headImg.setTag(position);
            commentHandler.tvContent.setTag(position);
            CommentReply commentReply = list.get(position);
            if (list != null && !list.isEmpty()) {

                // The avatar path is appended unencoded: a head image of "a/b.png" yields
                // HttpUtil.url + "file/showFile?url=a/b.png".
                String picUrl = HttpUtil.url + "file/showFile?url=" + commentReply.getHeadImg();
                commentHandler.llUsername.setVisibility(View.VISIBLE);
                commentHandler.headImg.setVisibility(View.VISIBLE);
                // The image bypasses the memory cache and keeps only the transformed result on
                // disk; empty_photo shows while loading and on failure.
                Glide.with(context).load(picUrl)
                        .asBitmap()
                        .placeholder(R.drawable.empty_photo)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .error(R.drawable.empty_photo)
                        .into(commentHandler.headImg);
                commentHandler.headImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos = (Integer) v.getTag();
                        // No message is sent unless a uid is stored and differs from the comment's
                        // member id, so a tap on one's own avatar, or with no saved uid, does
                        // nothing.
                        String uid = PreferenceUtil.getString(context, "uid");
                        if (!StringUtil.isEmpty(uid) && !uid.equals(list.get(pos).getMemberId())) {
                            // Only non-empty fields are copied onto the Member; the others keep
                            // whatever Member starts with.
                            Member member = new Member();
                            if (!StringUtil.isEmpty(list.get(pos).getUsername())) {
                                member.setUsername(list.get(pos).getUsername());
                            }
                            if (!StringUtil.isEmpty(list.get(pos).getMemberId())) {
                                member.setId(list.get(pos).getMemberId());
                            }
                            if (!StringUtil.isEmpty(list.get(pos).getHeadImg())) {
                                member.setHeadImg(list.get(pos).getHeadImg());
                            }

                            Message msg = new Message();
                            msg.what = ONCLICK_IMG;
                            msg.obj = member;
                            detailHandler.sendMessage(msg);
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
                }

                //评论列表
                if (!StringUtil.isEmpty(commentReply.getType()) && commentReply.getType().equals("4")) {
                    commentHandler.aitListview.setVisibility(View.VISIBLE);
                    commentHandler.commentMemberAdapter = new CommentMemberAdapter(commentReply.getMemberList(), context, detailHandler);
                    commentHandler.aitListview.setAdapter(commentHandler.commentMemberAdapter);
                    setPullLvHeight(commentHandler.aitListview, commentHandler.commentMemberAdapter);
                } else {
                    commentHandler.aitListview.setVisibility(View.GONE);
                }

                commentHandler.tvContent.setText(commentReply.getContent());
                // Tapping the content posts the row's CommentReply as REPLY_ONCLICK for the host
                // to start a reply.
                commentHandler.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer pos = (Integer) v.getTag();
                        Message msg = new Message();
                        msg.what = REPLY_ONCLICK;
                        msg.obj = list.get(pos);
                        mHandler.sendMessage(msg);
                    }
                });


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Builds every child with getView(i, null, pull), measures it with measure(0, 0), i.e.
     * UNSPECIFIED width and height, and sums the heights plus one divider per gap. Three 40px rows
     * with a 1px divider give 120 + 1*2 = 122.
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
     * View holder kept as the tag of each inflated row; commentMemberAdapter holds the nested
     * adapter last set on this row.
     */
    class CommentHandler {
        private CircleNetworkImage headImg;
        private TextView tvUserName;
        private TextView tvReply;
        private TextView tvReplyUsername;
        private TextView tvContent;
        private ListView aitListview;
        private LinearLayout commentContent;
        private LinearLayout llUsername;
        private CommentMemberAdapter commentMemberAdapter;

    }

    public List<CommentReply> getList() {
        return list;
    }

    /**
     * Appends to the current list, creating one if it is null, then redraws; the argument must be
     * non-null. As the adapter keeps the caller's reference, the append also changes the list
     * passed to the constructor or reload.
     */
    public void refresh(List<CommentReply> list) {
        if (this.list == null) {
            this.list = new ArrayList<CommentReply>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Swaps the reference without copying, so later refresh calls append into this same list
     * object.
     */
    public void reload(List<CommentReply> list) {
        this.list = list;
        notifyDataSetChanged();
    }

}
