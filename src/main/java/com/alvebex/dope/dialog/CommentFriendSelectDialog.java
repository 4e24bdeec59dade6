/*
 * Shows the friend list sorted by pinyin initial with a letter side bar, and lets the user tick
 * friends to @mention. Ticking and unticking change each friend's checked flag and keep the shared
 * selectList in step. A tap reaches isCheckBox either from a list item click or from the adapter
 * posting CLICK_CHECKBOX with a position to commentFriendhandler. The finish button posts
 * SELECT_FRIEND_FINISH to the caller's handler. The close button unticks and clears the selection
 * before dismissing.
 */
package com.alvebex.dope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvebex.dope.R;
import com.alvebex.dope.adapter.CommentFriendListShowAdapter;
import com.alvebex.dope.address.CharacterParser;
import com.alvebex.dope.address.FriendPinyinComparator;
import com.alvebex.dope.address.SideBar;
import com.alvebex.dope.entity.FriendChildren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *聊天室选择@好友
 * @title CommentFriendSelectDialog
 */
public class CommentFriendSelectDialog extends Dialog {

	// 好友列表
	private List<FriendChildren> friendList = null;
	// 存放选中的好友
	private List<FriendChildren> selectList;

	private ListView listView;

	private SideBar sideBar;

	private TextView tvFrinedClose;// 返回
	private TextView tvFrined;// 标题栏
	private TextView tvFrinedFinish;// 完成

	private Context context;
	private Handler commentHandler;
	private CommentFriendListShowAdapter commentFriendListShowAdapter;

	private TextView textView;

	// 提交选中好friend
	private static final int SELECT_FRIEND_FINISH = 7;
	// 判断是否被选中
	private static final int CLICK_CHECKBOX = 1;

	private CharacterParser characterParser;
	private FriendPinyinComparator friendPinyinComparator;

	/**
	 * Both lists are kept by reference, so the checked flags and the entries added or removed here
	 * show up in the caller's objects.
	 */
	public CommentFriendSelectDialog(Context context, int theme, List<FriendChildren> selectList,
			List<FriendChildren> friendList, Handler commentHandler) {
		super(context, theme);
		this.context = context;
		this.selectList = selectList;
		this.friendList = friendList;
		this.commentHandler = commentHandler;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_comment_friend_select);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		// 初始化控件
		initView();
		// 初始化监听事件
		initListener();
		// Runs after initView, because it uses the parser, the comparator and the list view
		// created there.
		initData();
	}

	/**
	 * 初始化控件
	 * 
	 * @return void
	 */
	private void initView() {
		characterParser = CharacterParser.getInstance();
		friendPinyinComparator = new FriendPinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		textView = (TextView) findViewById(R.id.dialog);
		listView = (ListView) findViewById(R.id.list_view);

		sideBar.setTextView(textView);

		tvFrinedClose = (TextView) findViewById(R.id.tv_frined_close);
		tvFrined = (TextView) findViewById(R.id.tv_frined);
		tvFrinedFinish = (TextView) findViewById(R.id.tv_frined_finish);
	}

	/**
	 * 初始化监听事件
	 * 
	 * @return void
	 */
	private void initListener() {
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = commentFriendListShowAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no friend starts with the touched letter, so
				// the list only jumps for letters that have entries.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
		tvFrinedFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				message.what = SELECT_FRIEND_FINISH;
				// The message carries no data; the receiver has to read the selection from the
				// selectList it passed in.
				commentHandler.sendMessage(message);
			}
		});

		tvFrinedClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果已经选中好友，返回，则清空状态和好友
				if (null != selectList && !selectList.isEmpty()) {
					// Each friend is compared by id against the selected entries and unticked on
					// the first match; the selection is then emptied so reopening starts with
					// nothing picked.
					for (FriendChildren friendObj : friendList) {
						for (FriendChildren selectObj : selectList) {
							if (selectObj.getId().equals(friendObj.getId())) {
								friendObj.setChecked(false);
								break;
							}
						}
					}
					selectList.clear();
				}
				dismiss();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				isCheckBox(position);
			}
		});
	}

	/**
	 * 选中好友
	 * 
	 * @param position
	 * @return void
	 */
	private void isCheckBox(int position) {
		// 打钩
		if (friendList.get(position).isChecked()) {
			// A second tap on a ticked friend unticks it and removes only the first selectList
			// entry with the same id.
			friendList.get(position).setChecked(false);
			if (null != selectList && !selectList.isEmpty()) {
				for (int i = 0; i < selectList.size(); i++) {
					if (selectList.get(i).getId().equals(friendList.get(position).getId())) {
						selectList.remove(i);
						break;
					}
				}
			}
		} else {
			// 点击打：将对象选中并加入到查询好友中去
			friendList.get(position).setChecked(true);
			if (null == selectList) {
				selectList = new ArrayList<FriendChildren>();
			}
			selectList.add(friendList.get(position));
		}
		// The finish button is shown only while at least one friend is selected, and hidden again
		// once the last one is unticked.
		if (null != selectList && !selectList.isEmpty()) {
			tvFrinedFinish.setVisibility(View.VISIBLE);
		} else {
			tvFrinedFinish.setVisibility(View.GONE);
		}
		// The adapter reads the checked flags from friendList, so it must be refreshed to redraw
		// the ticks.
		commentFriendListShowAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化数据
	 * @return
	 *
	 * void
	 */
	private void initData() {
		// 数据整理
		friendList = filledFriendData(friendList);
		// 排序
		Collections.sort(friendList, friendPinyinComparator);
		// Positions reported by the adapter index this sorted friendList, which is the list
		// isCheckBox reads by position.
		commentFriendListShowAdapter = new CommentFriendListShowAdapter(context, friendList,commentFriendhandler);
		listView.setAdapter(commentFriendListShowAdapter);
		tvFrined.setText("@好友");
	}

	/**
	 * Created with the dialog object, so it runs on the looper of the thread that built the
	 * dialog.
	 */
	Handler commentFriendhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLICK_CHECKBOX:
				if (null != msg.obj) {
					// The adapter puts the tapped row position in obj; a message without obj is
					// ignored.
					int position = (Integer) msg.obj;
					isCheckBox(position);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<FriendChildren> filledFriendData(List<FriendChildren> list) {
		try {
			// The first pinyin letter becomes the sort letter, and anything outside A to Z becomes
			// "#". For example, a name whose pinyin is "li" gets "L", and one that starts with a
			// digit gets "#".
			for (int i = 0; i < list.size(); i++) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(list.get(i).getFriend().getUsername());
				String sortString = pinyin.substring(0, 1).toUpperCase();

				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					list.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					list.get(i).setSortLetters("#");
				}
			}
		} catch (Exception e) {
			// An exception, for instance from empty pinyin in substring, ends the loop early, so
			// later friends keep their old sort letters; the list is still returned and sorted.
			e.printStackTrace();
		}

		return list;

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
