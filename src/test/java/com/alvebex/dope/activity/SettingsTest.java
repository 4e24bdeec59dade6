/*
 * Robolectric tests of the member settings screens: the three switches, nickname and password
 * changes, feedback, the about page, cache clearing and logging out. Most tests call signIn first,
 * so the server holds a member with known switches and the app is logged in as that member. A test
 * then opens a screen directly, or opens the intent the previous screen started through open and
 * intentClass. Results are checked on screen (drawables and toasts), in the member's server row
 * held in row, and in the preferences read through context.
 */
package com.alvebex.dope.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvebex.dope.AppTest;
import com.alvebex.dope.LoginActivity;
import com.alvebex.dope.MainActivity;
import com.alvebex.dope.R;
import com.alvebex.dope.SplashActivity;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.PreferenceUtil;

public class SettingsTest extends AppTest {

	/**
	 * The application context, used here only to read the preferences the screens write.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The signed-in member's row in the server's members table. signIn sets switches on it, and
	 * the tests later poll it for the values the app sends, so it is used as the stored row
	 * itself.
	 */
	private Map<String, Object> row;

	/** A signed-in member whose switches are: comments on, posts off, friends on. */
	private void signIn() {
		String id = member("13800000001", "secret1", "小明");
		row = server.find("members", "id", id);
		// These keys drive the three switch icons: the first test shows "1" as close_crimson and
		// "0" as close_yellow.
		row.put("isOpenPl", "1");
		row.put("isOpenDp", "0");
		row.put("pushStatus", "1");
		logIn(id, "13800000001", "小明");
	}

	private static Activity open(Intent intent) {
		// Runs the activity through setup, so its views and first requests exist before the test
		// touches them.
		return Robolectric.buildActivity(intentClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> intentClass(Intent intent) {
		try {
			// The intent names its component class as a string, so loading it by name lets one
			// helper open any screen; an unknown name fails the test as an AssertionError.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens settings and waits until the member's switches are shown. */
	private Activity openSettings() {
		Activity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		// The switches arrive from the server after the screen is built. The friend switch is "1"
		// for the member signIn makes, so its crimson icon shows the answer has been applied.
		waitUntil(() -> image(settings, R.id.friend_view) == R.drawable.close_crimson);
		return settings;
	}

	private static int image(Activity activity, int id) {
		// Answers the drawable resource id the view's background was created from, which is how
		// switch states are compared.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void assertStarted(Class<?> c) {
		assertEquals(c.getName(), waitForStarted().getComponent().getClassName());
	}

	/** Answers "yes" in the newest confirm dialog. */
	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked before yes is pressed, so an unexpected dialog fails the test
		// instead of being confirmed.
		assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
		dialog.findViewById(R.id.tv_dialog_yes).performClick();
	}

	private static String texts(View view) {
		// Walks the view tree depth first, joining each TextView's text with newlines. A view that
		// is neither a TextView nor a ViewGroup yields an empty string, because the loop condition
		// fails at once.
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
		}
		return all.toString();
	}

	@Test
	public void settingsShowTheStoredSwitches() {
		signIn();
		Activity settings = openSettings();
		assertEquals(R.drawable.close_crimson, image(settings, R.id.comment_view));
		assertEquals(R.drawable.close_yellow, image(settings, R.id.post_view));
		click(settings, R.id.btn_back);
		Intent main = waitForStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// 0 is the fallback when the tab extra is missing, so a missing extra fails the check
		// against 4.
		assertEquals(4, main.getIntExtra("tadid", 0));
	}

	@Test
	public void aSwitchTappedIsStoredAndShownAgain() {
		signIn();
		Activity settings = openSettings();
		click(settings, R.id.add_post);
		// The icon flips on the tap itself, so it is checked without waiting; the stored value is
		// polled afterwards.
		assertEquals(R.drawable.close_crimson, image(settings, R.id.post_view));
		waitUntil(() -> "1".equals(row.get("isOpenDp")));
		// A fresh settings screen is opened for each step, so each step also proves the earlier
		// change was reloaded from the server.
		click(openSettings(), R.id.add_comment);
		waitUntil(() -> "0".equals(row.get("isOpenPl")));
		Activity again = openSettings();
		assertEquals(R.drawable.close_yellow, image(again, R.id.comment_view));
		assertEquals(R.drawable.close_crimson, image(again, R.id.post_view));
	}

	@Test
	public void aSwitchThatFailsShowsTheServerMessageAsNoSuccess() {
		signIn();
		Activity settings = openSettings();
		// With the members table emptied, the server no longer finds the member, so the switch
		// request fails.
		server.table("members").clear();
		click(settings, R.id.add_friend);
		// The icon has already flipped from crimson to yellow on the tap, before the failing
		// answer arrives.
		assertEquals(R.drawable.close_yellow, image(settings, R.id.friend_view));
		waitForToast("用户不存在，设置失败！");
		ImageView icon = (ImageView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_icon);
		assertEquals(R.drawable.tips_info, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aNewNicknameIsStoredOnTheServerAndInThePrefs() {
		signIn();
		click(openSettings(), R.id.update_user);
		click(open(waitForStarted()), R.id.update_username);
		Activity rename = open(waitForStarted());
		type(rename, R.id.username, "小红 & 朋友");
		click(rename, R.id.login_submit);
		waitForToast("修改成功！");
		assertStarted(UserUpdateMainActivity.class);
		// The spaces typed around the ampersand are gone in both the server row and the
		// preferences, while the ampersand itself is kept.
		assertEquals("小红&朋友", row.get("username"));
		assertEquals("小红&朋友", PreferenceUtil.getString(context, "username"));
	}

	@Test
	public void aNewPasswordIsSetAndLogsOut() {
		signIn();
		Activity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		type(update, R.id.old_password, "secret1");
		type(update, R.id.password1, "newpass");
		type(update, R.id.password2, "newpass");
		click(update, R.id.login_submit);
		waitForToast("修改成功！");
		// A successful change returns to the splash screen with the login flag and phone cleared.
		assertStarted(SplashActivity.class);
		assertEquals("newpass", row.get("password"));
		assertFalse(PreferenceUtil.getBoolean(context, "isLogin"));
		assertNull(PreferenceUtil.getString(context, "phone"));
	}

	@Test
	public void aWrongOldPasswordChangesNothing() {
		signIn();
		Activity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		type(update, R.id.old_password, "guess");
		type(update, R.id.password1, "newpass");
		type(update, R.id.password2, "newpass");
		click(update, R.id.login_submit);
		waitForToast("旧密码错误！");
		assertEquals("secret1", row.get("password"));
		// The server's stored password is unchanged and the login flag is still set.
		assertTrue(PreferenceUtil.getBoolean(context, "isLogin"));
	}

	@Test
	public void theShowPasswordBoxShowsAndHidesTheText() {
		Activity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		TextView password = (TextView) update.findViewById(R.id.password1);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(update, R.id.checkBox);
		assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(update, R.id.checkBox);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void theFieldsAreCheckedBeforeSending() {
		signIn();
		Activity update = Robolectric.buildActivity(UpdatePasswordActivity.class).setup().get();
		// Each row holds old password, new password, confirmation and the expected toast. The
		// order shows the checks: an empty old password is reported even with the others filled,
		// and a mismatch only once all three are present.
		String[][] cases = { { "", "a", "a", "请输入旧密码！" }, { "secret1", "", "a", "请输入新密码！" },
				{ "secret1", "a", "", "请输入确认新密码！" }, { "secret1", "a", "b", "两次密码不一致！" } };
		for (String[] c : cases) {
			// The same screen is reused, so every field is typed in each round to overwrite the
			// previous case.
			type(update, R.id.old_password, c[0]);
			type(update, R.id.password1, c[1]);
			type(update, R.id.password2, c[2]);
			click(update, R.id.login_submit);
			waitForToast(c[3]);
		}
		assertEquals("secret1", row.get("password"));
		Activity rename = Robolectric.buildActivity(UpdateUsernameActivity.class).setup().get();
		// A nickname of spaces alone counts as empty.
		type(rename, R.id.username, "  ");
		click(rename, R.id.login_submit);
		waitForToast("请输入昵称！");
		Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		click(feedback, R.id.login_submit);
		waitForToast("请输入反馈内容！");
		// Neither the nickname nor the feedback table changed, so each rejection happened before
		// any request.
		assertEquals("小明", row.get("username"));
		assertTrue(server.table("feedbacks").isEmpty());
	}

	@Test
	public void clearingTheCacheEmptiesItsFolders() throws Exception {
		// One file in each cache folder: three under the SD path and one under the app's cache
		// directory.
		File[] files = { new File(FileUtils.SDPATH + "GlideCache/a.jpg"), new File(FileUtils.SDPATH + "VideoCache/b.mp4"),
				new File(FileUtils.SDPATH + "handImg/c.png"), new File(context.getCacheDir(), "image_manager_disk_cache/d") };
		for (File file : files) {
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		}
		Activity settings = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		click(settings, R.id.btn_clear_cache);
		confirm("确认要清除所有的缓存文件?");
		// Only the last file is waited for; the loop below then requires the other three to be
		// gone as well.
		waitUntil(() -> !files[3].exists());
		for (File file : files) {
			assertFalse(file.getPath(), file.exists());
		}
	}

	@Test
	public void loggingOutClearsThePrefsAndGoesToLogin() {
		signIn();
		Activity settings = openSettings();
		click(settings, R.id.log_out);
		confirm("确认要退出当前帐号？");
		Intent splash = waitForStarted();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertFalse(PreferenceUtil.getBoolean(context, "isLogin"));
		assertNull(PreferenceUtil.getString(context, "uid"));
		// Logging out also leaves a lastLogout entry on the member's server row.
		assertTrue(row.containsKey("lastLogout"));
		// With the login flag cleared, the splash screen goes on to the login screen.
		open(splash);
		assertStarted(LoginActivity.class);
	}

	@Test
	public void whatIsDopeDescribesTheAppAndReturns() {
		signIn();
		click(openSettings(), R.id.what_dope);
		Activity about = open(waitForStarted());
		// The text is gathered from every TextView in the window, so the phrase may sit in any of
		// them.
		assertTrue(texts(about.getWindow().getDecorView()).contains("逗噗是一个分享"));
		click(about, R.id.btn_back);
		assertStarted(UserSettingActivity.class);
	}

	@Test
	public void feedbackIsStoredAndAcknowledged() {
		signIn();
		click(openSettings(), R.id.feedback);
		Activity feedback = open(waitForStarted());
		// Unlike a nickname, feedback is stored exactly as typed, spaces around the ampersand
		// included.
		type(feedback, R.id.login_field, "希望能加夜间模式 & 更多贴纸");
		click(feedback, R.id.login_submit);
		waitForToast("提交成功，感谢您的反馈！");
		assertStarted(UserSettingActivity.class);
		Map<String, Object> stored = server.table("feedbacks").get(0);
		assertEquals("希望能加夜间模式 & 更多贴纸", stored.get("content"));
		assertEquals(row.get("id"), stored.get("memberId"));
	}
}
