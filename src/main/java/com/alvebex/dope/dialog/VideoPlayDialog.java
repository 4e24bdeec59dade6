/*
 * Shows a video in a centred dialog, playing a locally cached copy when one exists and otherwise
 * downloading it first. The constructor derives the cache path and the first-frame image URL from
 * the video URL. onCreate either plays the cached file or calls loadingVide, which fetches that
 * image on a worker thread and then runs playvideo on the main thread. playvideo downloads a
 * remote video into a resumable part file and reports through mHandler, whose messages hide the
 * loading animation and start the VideoView from the cached uri, or close the dialog on error.
 */
package com.alvebex.dope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.alvebex.dope.R;
import com.alvebex.dope.toast.MyToast;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.PictureUtil;
import com.alvebex.dope.view.GifView;
import com.qq.e.v2.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VideoPlayDialog extends Dialog {
	private Context context;
	private View view;
	private ImageView video;
	private VideoView videoView;

	private Uri uri;
	private MediaController mediaController; // 视频控制条
	private FrameLayout videOrPic;
	/**
	 * Pixel size that initView applies to both the frame and the VideoView.
	 */
	private int width, height;
	private String videoUrl;// 视频服务器端的路径
	private File file;

	private GifView playLoading; // 播放的动画效果

	private static final int CACHE_VIDEO_READY = 1;
	private static final int CACHE_VIDEO_UPDATE = 2;
	private static final int CACHE_VIDEO_END = 3;
	private static final int FIND_PIC_SUCCESS = 4;
	private static final int CACHE_VIDEO_ERROR = 5;

	/**
	 * Read only by CACHE_VIDEO_UPDATE and CACHE_VIDEO_END, and each clears it after starting
	 * playback.
	 */
	private boolean iserror = false;
	private Bitmap bitmap;
	private String localUrl;// 视频手机端的路径
	private String videoPicUrl;//视频第一帧图片的路径

	/**
	 * Bytes of the video now in the part file; written by the download thread.
	 */
	private long readSize = 0;
	/**
	 * Full video size in bytes, or -1 when the server gives no length.
	 */
	private long mediaLength = 0;

	public VideoPlayDialog(Context context, int theme, String videoUrl,
			String filesName, View view, int width, int height) {
		super(context, theme);
		this.context = context;
		this.videoUrl = videoUrl;
		this.view = view;
		this.width = width;
		this.height = height;

		FileUtils.createDir("VideoCache");
		localUrl = FileUtils.SDPATH + "VideoCache";
		if (!StringUtil.isEmpty(videoUrl)) {
			// Strips the last extension, from the final dot to the end, and appends .jpeg: a URL
			// ending in /clip.mp4 yields one ending in /clip.jpeg.
			videoPicUrl = videoUrl.replace(
					videoUrl.substring(videoUrl.lastIndexOf("."),
							videoUrl.length()), "").toString().trim()
					+ ".jpeg";
			// Appends the last path segment with its slash, so /clip.mp4 makes the cache file
			// VideoCache/clip.mp4 under SDPATH.
			localUrl += videoUrl.substring(videoUrl.lastIndexOf("/"),
					videoUrl.length());
		}

		// The finished-download name: onCreate plays it if it exists, and playvideo renames the
		// part file to it.
		file = new File(localUrl);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity = Gravity.CENTER;
		w.setAttributes(lp);
		initView();

		// An existing file means an earlier download finished, because only a complete download is
		// renamed to this name.
		if (!file.exists()) {
			loadingVide();
		} else {
			playLoading.setVisibility(View.GONE);
			videoView.setVisibility(View.VISIBLE);
			videoView.setVideoURI(uri);
			videoView.start();
			videoView.requestFocus();
		}

	}

	private void initView() {

		// uri points at the local cache file, so every start driven by mHandler plays the
		// downloaded copy.
		uri = Uri.parse(localUrl);
		videoView = (VideoView) view.findViewById(R.id.videoView);
		video = (ImageView) view.findViewById(R.id.video);
		videOrPic = (FrameLayout) view.findViewById(R.id.videOrPic);

		playLoading = (GifView) view.findViewById(R.id.play_loading);

		ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

		// The frame's params are changed in place; the VideoView gets the same size through
		// setLayoutParams.
		videOrPic.getLayoutParams().width = width;
		videOrPic.getLayoutParams().height = height;

		layoutParams.width = width;
		layoutParams.height = height;

		videoView.setLayoutParams(layoutParams);

		// video is the overlay shown when playback completes; tapping it hides the overlay and
		// starts the video again.
		video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playLoading.setVisibility(View.GONE);
				video.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.start();
				videoView.requestFocus();
			}
		});

		// Tapping the frame pauses playback and closes the dialog.
		videOrPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				videoView.pause();
				dismiss();
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				dismiss();
				MyToast.makeImgAndTextToast(context, MyToast.TYPE_INFO,
						"哎呀，这个视频被抛弃了", Toast.LENGTH_SHORT);
				return true;
			}
		});

	}

	private void loadingVide() {
		// With no image URL, nothing is loaded or played.
		if(!StringUtil.isEmpty(videoPicUrl)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						bitmap = PictureUtil.getURLimage(videoPicUrl);// 获取视频第一帧的图片
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The image result picks the path. A found image goes through
					// FIND_PIC_SUCCESS, which also sets up the media controller; no image starts
					// playvideo directly, with no controller or completion listener.
					if(bitmap != null){
						mHandler.sendEmptyMessage(FIND_PIC_SUCCESS);
					}else{
						// 视图只能在主线程中操作
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								playvideo();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Created on the thread that builds the dialog, so all view changes arrive on that thread.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CACHE_VIDEO_READY:
				playLoading.setVisibility(View.GONE);
				videoView.setVisibility(View.VISIBLE);
				videoView.setVideoURI(uri);
				videoView.start();
				videoView.requestFocus();
				break;
			case CACHE_VIDEO_UPDATE:
				if (iserror) {
					playLoading.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					videoView.setVideoURI(uri);
					videoView.start();
					videoView.requestFocus();
					iserror = false;
				}
				break;
			case CACHE_VIDEO_END:
				if (iserror) {
					playLoading.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					videoView.setVideoURI(uri);
					videoView.start();
					videoView.requestFocus();
					iserror = false;
				}
				break;
			case FIND_PIC_SUCCESS:
				// The controller is hidden and uses the first-frame image as its background; the
				// completion listener is registered only on this path.
				mediaController = new MediaController(context);
				mediaController.setVisibility(View.INVISIBLE);
				mediaController
						.setBackgroundDrawable(new BitmapDrawable(bitmap));
				videoView.setMediaController(mediaController);
				videoView
						.setOnCompletionListener(new MyPlayerOnCompletionListener());
				playvideo();
				break;
			case CACHE_VIDEO_ERROR:// 下载失败：关闭并提示，没下完的部分留待下次续传
				dismiss();
				MyToast.makeImgAndTextToast(context, MyToast.TYPE_INFO, "哎呀，这个视频被抛弃了", Toast.LENGTH_SHORT);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Reveals the overlay, whose click listener starts the video again.
			video.setVisibility(View.VISIBLE);
		}
	}

	private void playvideo() {
		// A path that is not a network URL is played directly, with no download or caching.
		if (!URLUtil.isNetworkUrl(videoUrl)) {
			videoView.setVideoPath(videoUrl);
			videoView.start();
			videoView.requestFocus();
		} else {
			// The loading animation stays visible until mHandler reports ready or error.
			playLoading.setVisibility(View.VISIBLE);
			playLoading.setMovieResource(R.drawable.loadings);
			new Thread(new Runnable() {
				@Override
				public void run() {
					InputStream is = null;
					FileOutputStream out = null;
					try {
						URL url = new URL(videoUrl);
						HttpURLConnection httpConnection = (HttpURLConnection) url
								.openConnection();

						// The download goes to a ".part" file that is appended to and whose length
						// becomes the Range start, so a partial earlier download resumes instead of
						// restarting; only a finished download gets the cache name onCreate plays.
						File cacheFile = new File(localUrl + ".part");
						// On the first download this creates the cache directory and an empty part
						// file, so the range starts at length zero.
						if (!cacheFile.exists()) {
							cacheFile.getParentFile().mkdirs();
							cacheFile.createNewFile();
						}
						readSize = cacheFile.length();
						out = new FileOutputStream(cacheFile, true);
						httpConnection.setRequestProperty("User-Agent",
								"NetFox");
						// Asks only for bytes not yet stored; for example, a 1000-byte part file
						// sends bytes=1000-.
						httpConnection.setRequestProperty("RANGE", "bytes="
								+ readSize + "-");

						is = httpConnection.getInputStream();
						// The reported length covers only the remaining range; adding readSize
						// gives the full size. With no Content-Length (-1) the stream is read to
						// its end all the same.
						mediaLength = httpConnection.getContentLength();

						if (mediaLength != -1) {
							mediaLength += readSize;
						}
						byte buf[] = new byte[4096];
						int size = 0;
						while ((size = is.read(buf)) != -1) {
							try {
								// A failed write ends the download, so the part file has no gaps.
								out.write(buf, 0, size);
								readSize += size;
							} catch (Exception e) {
								e.printStackTrace();
								throw e;
							}
						}
						// Playback begins only after the whole file is downloaded, not while it
						// streams; a stream that ends short of its length is a failed download.
						if (mediaLength != -1 && readSize != mediaLength) {
							throw new IOException("视频没有下载完整");
						}
						out.close();
						// The rename comes only after the stream is closed and the size check
						// passes, so the final name never holds a partial file.
						cacheFile.renameTo(file);
						mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
					} catch (Exception e) {
						e.printStackTrace();
						// Network, write and size failures all end here.
						mHandler.sendEmptyMessage(CACHE_VIDEO_ERROR);
					} finally {
						// Both streams are closed even on failure; out may already be closed after
						// a successful download.
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
							}

						}
					}
				}
			}).start();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
};
