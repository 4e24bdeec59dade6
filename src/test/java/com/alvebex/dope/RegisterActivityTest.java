/*
 * Drives RegisterActivity through avatar pick and crop, the SMS code, name and password, against
 * DopeServer and AppTest's album provider. Setup puts a 300x400 picture in the album and clears
 * Bimp's selection. It also resets Util.loginType and SEND_STATUS, since these statics outlive a
 * test. The helpers chain: pickAvatar returns the crop dialog, cropAvatar confirms it and waits
 * for the preview, and sendCode types back the code the server stored. The tests cover a full
 * register checked down to the uploaded pixels, the order of the check toasts, a retry after
 * refusal, back during the crop, bind mode and code autofill from an SMS.
 */
package com.alvebex.dope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvebex.dope.photo.utils.Bimp;
import com.alvebex.dope.utils.FileUtils;
import com.alvebex.dope.utils.PreferenceUtil;
import com.alvebex.dope.utils.Util;

public class RegisterActivityTest extends AppTest {

	@Before
	public void pictureInTheAlbum() throws Exception {
		album(300, 400);
		Bimp.clearAll();
		Util.loginType = "app";
		Util.SEND_STATUS = 0;
	}

	/** Picks the album's picture as the avatar; answers the crop dialog. */
	private Dialog pickAvatar(RegisterActivity register) {
		click(register, R.id.head_img);
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_by_local).performClick();
		Dialog album = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		// Position 0 is the newest picture, because Media lists the paths in reverse; ok_button
		// then leaves the crop dialog as the latest one.
		grid.performItemClick(null, 0, 0);
		album.findViewById(R.id.ok_button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Picks the avatar, crops it and waits for the preview. */
	private void cropAvatar(RegisterActivity register) {
		Dialog crop = pickAvatar(register);
		// The crop dialog loads its picture asynchronously, so its src_pic image is polled before
		// the crop is confirmed.
		waitUntil(() -> ((ImageView) crop.findViewById(R.id.src_pic)).getDrawable() != null);
		crop.findViewById(R.id.btn_ok).performClick();
		waitUntil(() -> ((ImageView) register.findViewById(R.id.head_img)).getDrawable() != null);
	}

	private void sendCode(RegisterActivity register, String phone) {
		type(register, R.id.iphone, phone);
		click(register, R.id.btn_yzm);
		// The server records each sent code in its codes table. Polling for the row shows the
		// request arrived, and its code is then typed in as a user would.
		waitUntil(() -> server.find("codes", "phone", phone) != null);
		type(register, R.id.edit_yzm, (String) server.find("codes", "phone", phone).get("code"));
	}

	private void fill(RegisterActivity register, String name, String password) {
		type(register, R.id.name, name);
		type(register, R.id.password, password);
		((CheckBox) register.findViewById(R.id.checkBox)).setChecked(true);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registerWithACroppedAvatarAndACodeLogsIn() throws Exception {
		// the album's newest picture: 640x480, red top and blue bottom
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		// Red covers rows 0 to 239 of the blue background, which is the top half.
		new Canvas(picture).drawRect(0, 0, 640, 240, red);
		File file = new File(FileUtils.createDir("DCIM"), "redOverBlue.png");
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Added last, this picture is listed first in the album, so pickAvatar takes it over the
		// 300x400 one from setup.
		Media.paths.add(file.getPath());
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		cropAvatar(register);
		sendCode(register, "13900000001");
		fill(register, "新 人", "pw1");
		click(register, R.id.login_submit);
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		Map<String, Object> member = server.find("members", "phone", "13900000001");
		// The name was typed with a space and is stored without it.
		assertEquals("新人", member.get("username"));
		assertTrue(PreferenceUtil.getBoolean(RuntimeEnvironment.getApplication(), "isLogin"));
		// headImg holds the uploaded file's name under server.uploads.
		File avatar = new File(server.uploads, (String) member.get("headImg"));
		assertTrue(avatar.length() > 0);
		Bitmap uploaded = android.graphics.BitmapFactory.decodeFile(avatar.getPath());
		// The upload is a 192x192 square. At x=96, row 10 falls in the red top and row 180 in the
		// blue bottom, so the square spans both halves of the picture.
		assertEquals("the frame's square is uploaded", "192x192", uploaded.getWidth() + "x" + uploaded.getHeight());
		assertEquals(Color.RED, uploaded.getPixel(96, 10));
		assertEquals(Color.BLUE, uploaded.getPixel(96, 180));
		assertTrue("the album's picture stays", file.isFile());
	}

	@Test
	public void theSixChecksToastInOrder() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		String[] messages = { "请输入昵称！", "请输入逗号/手机号！", "请输入密码！", "请输入验证码！", "请选择头像！" };
		int[] fields = { R.id.name, R.id.iphone, R.id.password, R.id.edit_yzm };
		// Each submit stops at the first missing item, and typing "1" into that field moves on to
		// the next. For example, toast 3 is reached only after name, phone and password are
		// filled. The fifth toast, for the avatar, has no text field.
		for (int i = 0; i < messages.length; i++) {
			click(register, R.id.login_submit);
			waitForToast(messages[i]);
			if (i < fields.length) {
				type(register, fields[i], "1");
			}
		}
		// With the avatar cropped, the unticked terms box gives the sixth toast.
		cropAvatar(register);
		click(register, R.id.login_submit);
		waitForToast("请勾选用户协议！");
	}

	@Test
	public void aRefusedRegisterCanBeRetriedWithTheSameAvatar() {
		member("13900000002", "pw", "老用户");
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		cropAvatar(register);
		fill(register, "重名", "pw");
		// The phone is already taken, so the server refuses this register. The same activity then
		// gets a fresh phone and code and succeeds without picking the avatar again.
		type(register, R.id.iphone, "13900000002");
		type(register, R.id.edit_yzm, "000000");
		click(register, R.id.login_submit);
		waitForToast("该手机号已注册！");
		sendCode(register, "13900000003");
		click(register, R.id.login_submit);
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		assertNotNull(server.find("members", "phone", "13900000003"));
	}

	@Test
	public void onlyBackDuringTheCropDropsThePicture() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		Dialog crop = pickAvatar(register);
		// A volume key leaves the one picked picture in Bimp.tempSelectBitmap; a full back press,
		// down and then up, empties it.
		crop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, Bimp.tempSelectBitmap.size());
		crop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		crop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(0, Bimp.tempSelectBitmap.size());
	}

	@Test
	public void bindModeRegistersAnAccountForTheOpenIdAndItsPlatform() {
		// A loginType other than app with an openid puts RegisterActivity in bind mode. The name
		// is prefilled from Util.name and the submit button carries its own label.
		Util.loginType = "QQ";
		Util.openid = "qq-7";
		Util.name = "QQ用户";
		Util.iconurl = server.url() + "file/showFile?url=none.png";
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("QQ用户", ((TextView) register.findViewById(R.id.name)).getText().toString());
		assertEquals("验 证", ((TextView) register.findViewById(R.id.login_submit)).getText().toString());
		cropAvatar(register);
		sendCode(register, "13900000005");
		fill(register, "QQ用户", "pw");
		click(register, R.id.login_submit);
		assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		// The new member row carries the openid and platform that were set in Util.
		assertEquals("qq-7", server.find("members", "phone", "13900000005").get("openId"));
		assertEquals("QQ", server.find("members", "phone", "13900000005").get("loginType"));
	}

	@Test
	public void anSmsWithTheCodeFillsTheCodeField() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The broadcast carries one PDU in pdus and the 3gpp format, as a received-SMS intent
		// does. The receiver must pull 428913 out of the body and put it into edit_yzm.
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { deliverPdu("10690000", "【逗噗】您的验证码是428913，5分钟内有效。") });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		waitUntil(() -> "428913".equals(((TextView) register.findViewById(R.id.edit_yzm)).getText().toString()));
	}

	/** A GSM SMS-DELIVER PDU carrying the text in UCS-2. */
	private static byte[] deliverPdu(String from, String text) throws Exception {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes. The digits are then packed two to a byte
		// with the second digit in the high nibble, and an odd count is padded with F. For
		// 10690000 the bytes are 0x01, 0x96, 0x00, 0x00.
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00); // protocol id
		pdu.write(0x08); // UCS-2
		pdu.write(new byte[] { 0x62, 0x21, 0x21, 0x00, 0x00, 0x00, 0x00 });
		// The text goes in as UTF-16BE bytes, and the length byte before it counts those bytes,
		// two for each of these characters.
		byte[] body = text.getBytes("UTF-16BE");
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}
}
