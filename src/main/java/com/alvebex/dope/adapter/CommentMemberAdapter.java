/*
 * Binds CommentMember entries to item_comment_member rows, each a single clickable TextView
 * reading "@name ". Tapping a name opens a FriendUserInfoDialog for that member when a stored uid
 * exists and differs from the member's id. Otherwise the tap starts MainActivity with extra
 * "tadid" = 4 and finishes the host, so the Context must be an Activity. openFriendUserInfoDialog
 * shows the dialog first, then stretches its window to the display width and pins it to the
 * bottom.
 */
package com.alvebex.dope.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.dialog.FriendUserInfoDialog;
import com.alvebex.dope.entity.CommentMember;
import com.alvebex.dope.entity.Member;
import com.alvebex.dope.utils.PreferenceUtil;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentMemberAdapter extends BaseAdapter{
    private List<CommentMember> list;
    private Context context;
    private Handler mHandler;

    /**
     * Message code mirroring the one CommentListAdapter sends to its detail handler.
     */
    private static final int ONCLICK_IMG = 4;


    public CommentMemberAdapter(List<CommentMember> list, Context context, Handler mHandler) {
        this.context = context;
        this.list = list;
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must be non-null, or this call and getView fail.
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
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_comment_member, null);
                // The holder goes into the field commentHandler, so that field only ever refers to
                // the holder of the row bound last; the listener reads the tag, not the field.
                commentHandler = new CommentHandler();
                commentHandler.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);//用户名
                convertView.setTag(commentHandler);
            } else {
                commentHandler = (CommentHandler) convertView.getTag();
            }
            // Renewed on every bind so a recycled view's listener looks up the row it now shows.
            commentHandler.tvUsername.setTag(position);
            CommentMember commentMember = list.get(position);


            // A trailing space follows the name, e.g. "@name ".
            commentHandler.tvUsername.setText("@" + commentMember.getUsername()+" ");
            //点击用户出现好友详情
            commentHandler.tvUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer pos = (Integer) v.getTag();
                    String uid = PreferenceUtil.getString(context, "uid");
                    // Same check as the avatar tap in the comment adapters: there must be a stored
                    // uid, and it must not match this member.
                    if (!StringUtil.isEmpty(uid) && !uid.equals(list.get(pos).getMemberId())) {
                        // Only username and id are copied; these rows carry no head image.
                        Member member = new Member();
                        if (!StringUtil.isEmpty(list.get(pos).getUsername())) {
                            member.setUsername(list.get(pos).getUsername());
                        }
                        if (!StringUtil.isEmpty(list.get(pos).getMemberId())) {
                            member.setId(list.get(pos).getMemberId());
                        }
                        openFriendUserInfoDialog(member);

                    }else{
                        // Taken both for one's own name and when no uid is stored; the cast
                        // requires context to be an Activity.
                        Intent intent = new Intent();
                        intent.setClass(context, MainActivity.class);
                        intent.putExtra("tadid", 4);
                        context.startActivity(intent);
                        ((Activity)context).finish();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * show() runs before the window attributes are read and changed; setAttributes then applies
     * full display width and bottom gravity to the showing dialog.
     */
    private void openFriendUserInfoDialog(Member member) {
        FriendUserInfoDialog friendUserInfoDialog = new FriendUserInfoDialog(context,R.style.dialog_untran,member,null);
        friendUserInfoDialog.show();
        Window window = friendUserInfoDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        //获取屏幕的高宽
        Display d = window.getWindowManager().getDefaultDisplay();
        wlp.width = d.getWidth();//设置为屏幕 宽度
        //设置显示的位置
        wlp.gravity = Gravity.BOTTOM;

        // This is always true, so the window sits with no vertical offset.
        if (wlp.gravity == Gravity.BOTTOM) {
            wlp.y = 0;
        }

        window.setAttributes(wlp);


    }

    /**
     * Shared holder field, reassigned on every getView call.
     */
    private CommentHandler commentHandler=null;
    class CommentHandler {
        private TextView tvUsername;
    }

    public List<CommentMember> getList() {
        return list;
    }

    /**
     * Appends into the existing list object (creating one if null) and redraws; the argument must
     * be non-null.
     */
    public void refresh(List<CommentMember> list) {
        if (this.list == null) {
            this.list = new ArrayList<CommentMember>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the reference without copying; later refresh calls append into the new list.
     */
    public void reload(List<CommentMember> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
