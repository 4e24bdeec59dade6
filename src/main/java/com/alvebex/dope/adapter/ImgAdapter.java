/*
 * Feeds a grid of uploaded files and shows each as a GIF, a bitmap, or a video screenshot with a
 * play marker, loaded from the server through Glide. Each cell also has a delete badge that is
 * visible only while deleteShown is set; tapping it sends FILE_DELETE_CLICK with the cell's
 * position to the supplied handler. refresh appends to the list, reload swaps it, and showDelete
 * toggles the badges, and each of them asks the grid to redraw.
 */
package com.alvebex.dope.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alvebex.dope.R;
import com.alvebex.dope.entity.Files;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.HttpUtil;
import com.alvebex.dope.view.CircleImageView;
import com.qq.e.v2.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ImgAdapter extends BaseAdapter {

    private Context context;
    private List<Files> list;
    private Handler viewhandler;
    /**
     * Shared by all cells: showDelete flips it and redraws, so every badge appears or disappears
     * together.
     */
    private boolean deleteShown = false;

    /**
     * The message's what value for a delete tap; obj carries the tapped cell's Integer position.
     */
    private static final int FILE_DELETE_CLICK = 6;

    public ImgAdapter(List<Files> list, Context context, Handler viewhandler) {
        this.context = context;
        this.list = list;
        this.viewhandler = viewhandler;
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
        // Any exception while binding is only printed, and the row is returned as it is, so one
        // bad entry does not stop the grid.
        try {
            FileHandler fileHandler;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.gridview_item, null);
                fileHandler = new FileHandler();
                fileHandler.img = (ImageView) convertView
                        .findViewById(R.id.album_image);
                fileHandler.video = (ImageView) convertView
                        .findViewById(R.id.video);
                fileHandler.ivDelete = (CircleImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(fileHandler);
            } else {
                fileHandler = (FileHandler) convertView.getTag();
            }
            Files file = list.get(position);
            // The position is stored on the badge on every bind, so a recycled cell reports the
            // file it shows now and not the one it was created for.
            fileHandler.ivDelete.setTag(position);
            if (deleteShown) {
                fileHandler.ivDelete.setVisibility(View.VISIBLE);
            } else {
                fileHandler.ivDelete.setVisibility(View.GONE);
            }
            String show_url =
                    HttpUtil.url + "file/showFile?url=";
            RequestManager loader = Glide.with(context);
            // The image tag remembers the resource last loaded into this cell. Rebinding the same
            // file skips the Glide request, while a different file or a new cell with a null tag
            // loads it.
            String resource = (String) fileHandler.img.getTag();
            if (!file.getResource().equals(resource)) {
                fileHandler.img.setTag(file.getResource());

                // Type "1" loads the resource itself, as a GIF when the extension is exactly
                // ".gif" and as a bitmap otherwise. Type "2" loads the screenshot and shows the
                // video marker. Any other type loads nothing, but the tag is still updated.
                if ("1".equals(file.getType())) {
                    String suffixStr = FileUtils.getFileExtension(file
                            .getResource());
                    fileHandler.video.setVisibility(View.GONE);
                    if (!StringUtil.isEmpty(suffixStr)
                            && suffixStr.equals(".gif")) {
                        show_url = show_url + file.getResource();
                        loader.load(show_url).asGif()
                                .placeholder(R.drawable.empty_photo)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .error(R.drawable.empty_photo)
                                .into(fileHandler.img);

                    } else {
                        show_url = show_url + file.getResource();
                        loader.load(show_url).asBitmap()
                                .placeholder(R.drawable.empty_photo)
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .error(R.drawable.empty_photo)
                                .into(fileHandler.img);
                    }
                } else if ("2".equals(file.getType())) {
                    show_url = show_url + file.getScreenshot();
                    fileHandler.video.setVisibility(View.VISIBLE);
                    loader.load(show_url).asBitmap()
                            .placeholder(R.drawable.empty_photo)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .error(R.drawable.empty_photo)
                            .into(fileHandler.img);
                }
            }

            fileHandler.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read back from the tag, not captured from getView, because
                    // the cell may have been rebound since the listener was set.
                    int position = (Integer) v.getTag();
                    Message message = new Message();
                    message.obj = position;
                    message.what = FILE_DELETE_CLICK;
                    viewhandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public List<Files> getList() {
        return list;
    }

    /**
     * Appends to the current list, creating one if there was none, so passing the same data twice
     * shows it twice.
     */
    public void refresh(List<Files> list) {
        if (this.list == null) {
            this.list = new ArrayList<Files>();
        }
        this.list.addAll(list);
        notifyDataSetChanged();
    }
    /**
     * Toggles the delete badges on every cell and redraws.
     */
    public void showDelete(boolean deleteShown) {
        this.deleteShown = deleteShown;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference itself, so later changes to the caller's list are visible here
     * and getList returns that same object.
     */
    public void reload(List<Files> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    class FileHandler {
        private ImageView img;
        private ImageView video;
        private CircleImageView ivDelete;
    }

}
