/*
 * Supplies the items of an image-editing tool strip: a fixed list of five codes is built in the
 * constructor, and getView turns each code into an icon with a Chinese label on a recycled row.
 */
package com.alvebex.dope.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvebex.dope.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalViewMenuAdapter {

    private Context context;
    /**
     * The order is fixed by the constructor: draw, mosaic, scissor, sticker, text. A position maps
     * straight to a tool, for example position 2 is "scissor".
     */
    private List<String> mDatas;// 画，马赛克，裁切，贴图，文字

    public HorizontalViewMenuAdapter(Context context) {
        this.context = context;
        if (mDatas == null) {
            mDatas = new ArrayList<String>();
        }
        mDatas.add("draw");
        mDatas.add("mosaic");
        mDatas.add("scissor");
        mDatas.add("sticker");
        mDatas.add("text");
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * A row is inflated once and its two views are kept in a ViewHolder on its tag. Recycled rows
     * reuse that holder and are rebound here.
     */
    @SuppressLint("NewApi")
    public View getView(int position, View convertView, ViewGroup parent) {
        String code = mDatas.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_horizontal_list_menu, null);
            viewHolder.ivBackGround = (ImageView) convertView.findViewById(R.id.iv_back_ground);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Each known code sets both the icon and the label. A code outside the five leaves the
        // recycled row's previous icon and label in place.
        if (code.equals("draw")) {
            viewHolder.ivBackGround.setImageResource(R.drawable.draw);
            viewHolder.tvName.setText("涂鸦");
        } else if (code.equals("mosaic")) {
            viewHolder.ivBackGround.setImageResource(R.drawable.mosaic);
            viewHolder.tvName.setText("马赛克");
        } else if (code.equals("scissor")) {
            viewHolder.ivBackGround.setImageResource(R.drawable.scissor);
            viewHolder.tvName.setText("剪切");
        } else if (code.equals("sticker")) {
            viewHolder.ivBackGround.setImageResource(R.drawable.sticker);
            viewHolder.tvName.setText("贴图");
        } else if (code.equals("text")) {
            viewHolder.ivBackGround.setImageResource(R.drawable.text);
            viewHolder.tvName.setText("文字");
        }

        return convertView;
    }


    private static class ViewHolder {
        private ImageView ivBackGround;
        private TextView tvName;
    }

}
