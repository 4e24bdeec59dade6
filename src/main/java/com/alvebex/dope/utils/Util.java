/*
 * Gathers static helpers and process-wide state: phone number checks and cleanup, screen size and
 * dp-to-pixel conversion, layout height changes, storage path selection with recursive delete, and
 * launching the camera to take a photo. The camera flow chains the storage helpers. GetSDState
 * gates it, getFileAddress builds and creates the target folder, and deleteFile clears anything
 * already at the new path. The chosen File is then kept in the static cameraFile so the activity's
 * result handler can find the image once the CAMERA_PHOTO request returns. The remaining fields
 * are shared mutable globals and fixed text constants.
 */
package com.alvebex.dope.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvebex.dope.R;
import com.alvebex.dope.toast.MyToast;

import java.io.File;

public class Util {
	/**
	 * Boxed, public and static, so any code in the process can read or replace it; it starts at 0.
	 */
	public static Integer SEND_STATUS = 0;

	/**
	 * Returns false for null or empty input; otherwise the whole string must match the pattern,
	 * since matches() anchors at both ends.
	 */
	public static boolean isMobile(String number) {
		// Eleven digits in all: a leading 1, a second digit from 1 to 9, then nine more.
		// "13800000000" passes, "10800000000" fails on its second digit, and a twelve-digit string
		// fails on length.
		String num = "[1][123456789]\\d{9}";
		if (TextUtils.isEmpty(number))
			return false;
		else {
			return number.matches(num);
		}
	}

	/**
	 * Fixed tag strings; vido is spelled as it stands and may be compared elsewhere, so changing
	 * its value changes any match made on it.
	 */
	public static String img = "img";
	public static String vido = "vido";
	public static String gif = "gif";
	/**
	 * Public static fields that stay null until assigned; loginType alone has a default, "app".
	 */
	public static String iphone;
	public static String openid=null;
	public static String name=null;
	public static String iconurl=null;
	public static String loginType="app";
	/**
	 * Strips hyphens, the +86 prefix, spaces, ASCII commas and full-width commas, then trims. For
	 * example, "+86 138-0000-0000" becomes "13800000000". A null phone throws NullPointerException
	 * on the first replaceAll.
	 */
	public static String formatPhone(String phone) {
		return phone.replaceAll("\\-", "").replaceAll("\\-", "")
				.replaceAll("\\+86", "").replaceAll("\\+86", "")
				.replaceAll(" ", "").replaceAll(" ", "").replaceAll("\\,", "")
				.replaceAll("\\，", "").trim();
	}

	/**
	 * 获取屏幕长宽
	 * 
	 * @return 数组：[屏幕高, 屏幕宽]
	 */
	public static int[] getScreen(Context mContext) {
		// The context is cast to Activity, so passing an application or service context throws
		// ClassCastException. Note the result order: height comes first, then width.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800p）
		return new int[] { screenHeight, screenWidth };
	}

	/**
	 * Context context(上下文)
	 * dpValue(dp值)
	 * */
	public static int dip2px(Context context, float dpValue) {
		// density is the ratio of pixels to dp, for example 1.5 on a 240 dpi screen.
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values. 3dp
		// at density 1.5 gives 4.5 + 0.5 = 5.0, so 5; 10dp gives 15.5, truncated to 15.
		return (int) (dpValue * scale + 0.5f);
	}
	public static void setViewHeight2(View v, int height) {
		// The cast requires the view's parent to be a LinearLayout; any other params type throws
		// ClassCastException.
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) v
				.getLayoutParams();
		linearParams.height = height;// 控件的高强制设成height
		// Re-applying the params is what makes the view lay itself out again; changing the height
		// field alone would not take effect.
		v.setLayoutParams(linearParams);
	}
	/**
	 * Request code passed to startActivityForResult; the calling activity's result handler must
	 * compare against this value to recognise the capture.
	 */
	public static final int CAMERA_PHOTO = 10002;
	/**
	 * Holds the path of the most recent capture request and is overwritten on each call. The
	 * camera writes the image here, and the result handler reads it after the camera returns.
	 */
	public static File cameraFile;
	public static void selectPicFromCamera(Context mContext) {
		// Without mounted external storage, the user sees a toast and no camera is started.
		if (!GetSDState()) {
			MyToast.makeImgAndTextToast(mContext, MyToast.TYPE_INFO,
					"SD卡不存在,不能拍照！", Toast.LENGTH_SHORT);
			return;
		}
		// Builds a unique name such as userface1700000000000.png inside the state-0 folder, which
		// is the cache/ subdirectory under the app-name directory.
		cameraFile = new File(  // 用来保存照相的照片
				Util.    // 获取图片通用保存目录工具类
						getFileAddress(0,
								mContext.getResources().getString(R.string.app_name),
								mContext), "userface"
						+ System.currentTimeMillis() + ".png");  // 设置文件名
		// Clears anything at the target path first. Because the later steps sit in finally, the
		// camera launch still happens even if the delete throws.
		try {
			Util.deleteFile(Util.cameraFile); // 删除相机文件，这样能节省空间
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// The camera app cannot create missing folders, so the parent directory must exist
			// before the output Uri is handed over. The context must be an Activity for the result
			// to come back.
			cameraFile.getParentFile().mkdirs();  // 注意：如果File对象的定义的文件路径中含有目录，必须先创建这些目录，否则后面创建不了文件
			((Activity) mContext).startActivityForResult(
					new Intent("android.media.action.IMAGE_CAPTURE")
							.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(cameraFile)), CAMERA_PHOTO);
		}
	}
	/**
	 * 获取文件通用保存路径
	 * 
	 * @param state
	 * 数据类型:0表示正常图片消息,1表示截图图片缓存，2表示下载视频，3表示取音频，4表示取文件，5表示照片
	 * @return 文件路径
	 */
	public static String getFileAddress(int state, String appName, Context mContext) {
		// The root is external storage when it is mounted, otherwise the app's private cache dir,
		// followed by the app name and a trailing slash.
		String address;
		if (GetSDState()) {
			// sd卡存在的情况下
			address = Environment.getExternalStorageDirectory().getPath() + "/"
					+ appName + "/";
		} else {
			address = mContext.getCacheDir().getAbsolutePath() + "/" + appName
					+ "/";
		}
		// 1=cache1, 2=video, 3=voice, 4=file, 5=photos. State 0 and any unlisted value fall to
		// cache/. For example, state 2 with app name X and storage mounted gives
		// <external>/X/video/.
		switch (state) {
			case 1:
				address += "cache1/";
				break;
			case 2:
				address += "video/";
				break;
			case 3:
				address += "voice/";
				break;
			case 4:
				address += "file/";
				break;
			case 5:
				address += "photos/";
				break;
			default:
				address += "cache/";
				break;
		}
		// Creates the whole directory chain on first use, so callers can write into the returned
		// path directly. The result always ends with "/".
		File baseFile = new File(address);
		if (!baseFile.exists())
			baseFile.mkdirs();// 通过此语句自动创建路径目录
		return address;
	}
	/**
	 * 获取SD卡的状态
	 *
	 * @return true-正常,false-异常
	 */
	public static boolean GetSDState() {
		// Only a fully writable mount counts. A read-only mount, or no storage at all, returns
		// false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) // 判断sd卡是否存在
		{
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Does nothing when the path does not exist. A directory must be empty before it can be
	 * removed, so its children are deleted depth-first through recursion before the directory
	 * itself.
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			// Runs for both branches: it removes the now-empty directory, and for a plain file it
			// repeats a delete that has already happened.
			file.delete();
		}
	}
	/**
	 * Shared static Context, null until some code assigns it.
	 */
	public static Context context = null;
	/**
	 * User agreement shown as one string. Clauses are split by "\n" and indented with tab runs, so
	 * a display widget must keep tabs and line breaks for the numbering to read correctly.
	 */
	public static String service_terms = "\t\t\t\tdope逗嗑在此特别提醒您（用户）在注册成为用户之前，请认真阅读本《用户协议》（以下简称“协议”），确保您充分理解本协议中各条款。请您审慎阅读并选择接受或不接受本协议。除非您接受本协议所有条款，否则您无权注册、登录或使用本协议所涉服务。您的注册、登录、使用等行为将视为对本协议的接受，并同意接受本协议各项条款的约束。本协议约定逗嗑与用户之间关于“逗嗑”网页及软件服务（以下简称“服务”）的权利义务。“用户”是指注册、登录、使用本服务的个人。本协议可由逗嗑随时更新，更新后的协议条款一旦公布即代替原来的协议条款，恕不再另行通知，用户可在本网站查阅最新版协议条款。在逗嗑修改协议条款后，如果用户不接受修改后的条款，请立即停止使用逗嗑提供的服务，用户继续使用逗嗑提供的服务将被视为接受修改后的协议。\n" +
			"一、账号注册\n" +
			"\t\t\t\t1.\t用户在使用本服务前需要注册一个“逗嗑”账号。“逗嗑”账号应当使用微信、QQ、手机号码绑定注册，请用户使用尚未与“逗嗑”账号绑定的微信、QQ、手机号码，以及未被逗嗑根据本协议封禁的微信、QQ、手机号码注册“逗嗑”账号。逗嗑可以根据用户需求或产品需要对账号注册和绑定的方式进行变更，而无须事先通知用户。\n" +
			"\t\t\t\t2.\t在用户注册及使用本服务时，逗嗑需要搜集能识别用户身份的个人信息以便逗嗑可以在必要时联系用户，或为用户提供更好的使用体验。逗嗑搜集的信息包括但不限于用户的姓名、性别、年龄、出生日期、身份证号、地址、学校情况、公司情况、所属行业、兴趣爱好、常出没的地方、个人说明；逗嗑同意对这些信息的使用将受限于第三条用户个人隐私信息保护的约束。\n" +
			"二、服务内容\n" +
			"\t\t\t\t1.\t本服务的具体内容由逗嗑根据实际情况提供，包括但不限于授权用户通过其账号进行即时通讯、添加好友、加入逗嗑、关注他人、发布评论。逗嗑可以对其提供的服务予以变更，且逗嗑提供的服务内容可能随时变更；用户将会收到逗嗑关于服务变更的通知。\n" +
			"\t\t\t\t2.\t逗嗑提供的服务为免费服务。\n" +
			"三、用户个人隐私信息保护\n" +
			"\t\t\t\t1.\t用户在注册账号或使用本服务的过程中，可能需要填写或提交一些必要的信息，如法律法规、规章规范性文件（以下称“法律法规”）规定的需要填写的身份信息。如用户提交的信息不完整或不符合法律法规的规定，则用户可能无法使用本服务或在使用本服务的过程中受到限制。\n" +
			"\t\t\t\t2.\t个人隐私信息是指涉及用户个人身份或个人隐私的信息，比如，用户真实姓名、身份证号、手机号码、手机设备识别码、微信号、IP地址、用户聊天记录。非个人隐私信息是指用户对本服务的操作状态以及使用习惯等明确且客观反映在逗嗑服务器端的基本记录信息、个人隐私信息范围外的其它普通信息，以及用户同意公开的上述隐私信息。\n" +
			"\t\t\t\t3.\t尊重用户个人隐私信息的私有性是逗嗑的一贯制度，逗嗑将采取技术措施和其他必要措施，确保用户个人隐私信息安全，防止在本服务中收集的用户个人隐私信息泄露、毁损或丢失。在发生前述情形或者逗嗑发现存在发生前述情形的可能时，将及时采取补救措施。\n" +
			"\t\t\t\t4.\t逗嗑未经用户同意不向任何第三方公开、 透露用户个人隐私信息。但以下特定情形除外：\n" +
			"\t\t\t\t\t\t\t\t(1).\t逗嗑根据法律法规规定或有权机关的指示提供用户的个人隐私信息；\n" +
			"\t\t\t\t\t\t\t\t(2).\t由于用户将其用户密码告知他人或与他人共享注册帐户与密码，由此导致的任何个人信息的泄漏，或其他非因逗嗑原因导致的个人隐私信息的泄露；\n" +
			"\t\t\t\t\t\t\t\t(3).\t用户自行向第三方公开其个人隐私信息；\n" +
			"\t\t\t\t\t\t\t\t(4).\t用户与逗嗑及合作单位之间就用户个人隐私信息的使用公开达成约定，逗嗑因此向合作单位公开用户个人隐私信息；\n" +
			"\t\t\t\t\t\t\t\t(5).\t任何由于黑客攻击、电脑病毒侵入及其他不可抗力事件导致用户个人隐私信息的泄露。\n" +
			"\t\t\t\t5.\t用户同意逗嗑可在以下事项中使用用户的个人隐私信息：\n" +
			"\t\t\t\t\t\t\t\t(1).\t逗嗑向用户及时发送重要通知，如软件更新、本协议条款的变更；\n" +
			"\t\t\t\t\t\t\t\t(2).\t逗嗑内部进行审计、数据分析和研究等，以改进逗嗑的产品、服务和与用户之间的沟通；\n" +
			"\t\t\t\t\t\t\t\t(3).\t依本协议约定，逗嗑管理、审查用户信息及进行处理措施；\n" +
			"\t\t\t\t\t\t\t\t(4).\t适用法律法规规定的其他事项。\n" +
			"\t\t\t\t除上述事项外，如未取得用户事先同意，逗嗑不会将用户个人隐私信息使用于任何其他用途。\n" +
			"\t\t\t\t6.\t为了改善逗嗑的技术和服务，向用户提供更好的服务体验，逗嗑或可会自行收集使用或向第三方提供用户的非个人隐私信息。\n" +
			"四、内容规范\n" +
			"\t\t\t\t1.\t本条所述内容是指用户使用本服务过程中所制作、上载、复制、发布、传播的任何内容，包括但不限于账号头像、名称、用户说明等注册信息及认证资料，或文字、语音、图片、视频、图文等发送、回复或自动回复消息和相关链接页面，以及其他使用账号或本服务所产生的内容。\n" +
			"\t\t\t\t2.\t逗嗑提供的服务包为免费服务。\n" +
			"\t\t\t\t\t\t\t\t(1).\t反对宪法所确定的基本原则的；\n" +
			"\t\t\t\t\t\t\t\t(2).\t危害国家安全，泄露国家秘密，颠覆国家政权，破坏国家统一的；\n" +
			"\t\t\t\t\t\t\t\t(3).\t损害国家荣誉和利益的；\n" +
			"\t\t\t\t\t\t\t\t(4).\t煽动民族仇恨、民族歧视，破坏民族团结的；\n" +
			"\t\t\t\t\t\t\t\t(5).\t破坏国家宗教政策，宣扬邪教和封建迷信的；\n" +
			"\t\t\t\t\t\t\t\t(6).\t散布谣言，扰乱社会秩序，破坏社会稳定的；\n" +
			"\t\t\t\t\t\t\t\t(7).\t散布淫秽、色情、赌博、暴力、凶杀、恐怖或者教唆犯罪的；\n" +
			"\t\t\t\t\t\t\t\t(8).\t侮辱或者诽谤他人，侵害他人合法权益的；\n" +
			"\t\t\t\t\t\t\t\t(9).\t不遵守法律法规底线、社会主义制度底线、国家利益底线、公民合法权益底线、社会公共秩序底线、道德风尚底线和信息真实性底线的“七条底线”要求的；\n" +
			"\t\t\t\t\t\t\t\t(10).\t含有法律、行政法规禁止的其他内容的信息。\n" +
			"\t\t\t\t3.\t用户不得利用“逗嗑”账号或本服务制作、上载、复制、发布、传播如下干扰“逗嗑”正常运营，以及侵犯其他用户或第三方合法权益的内容：\n" +
			"\t\t\t\t\t\t\t\t(1).\t含有任何性或性暗示的；\n" +
			"\t\t\t\t\t\t\t\t(2).\t含有辱骂、恐吓、威胁内容的；\n" +
			"\t\t\t\t\t\t\t\t(3).\t含有骚扰、垃圾广告、恶意信息、诱骗信息的；\n" +
			"\t\t\t\t\t\t\t\t(4).\t涉及他人隐私、个人信息或资料的；\n" +
			"\t\t\t\t\t\t\t\t(5).\t侵害他人名誉权、肖像权、知识产权、商业秘密等合法权利的；\n" +
			"\t\t\t\t\t\t\t\t(6).\t含有其他干扰本服务正常运营和侵犯其他用户或第三方合法权益内容的信息。\n" +
			"五、使用规则\n" +
			"\t\t\t\t1.\t用户在本服务中或通过本服务所传送、发布的任何内容并不反映或代表，也不得被视为反映或代表逗嗑的观点、立场或政策，逗嗑对此不承担任何责任。\n" +
			"\t\t\t\t2.\t用户不得利用“逗嗑”账号或本服务进行如下行为：\n" +
			"\t\t\t\t\t\t\t\t(1).\t提交、发布虚假信息，或盗用他人头像或资料，冒充、利用他人名义的；\n" +
			"\t\t\t\t\t\t\t\t(2).\t强制、诱导其他用户关注、点击链接页面或分享信息的；\n" +
			"\t\t\t\t\t\t\t\t(3).\t虚构事实、隐瞒真相以误导、欺骗他人的；\n" +
			"\t\t\t\t\t\t\t\t(4).\t利用技术手段批量建立虚假账号的；\n" +
			"\t\t\t\t\t\t\t\t(5).\t利用“逗嗑”账号或本服务从事任何违法犯罪活动的；\n" +
			"\t\t\t\t\t\t\t\t(6).\t制作、发布与以上行为相关的方法、工具，或对此类方法、工具进行运营或传播，无论这些行为是否为商业目的；\n" +
			"\t\t\t\t\t\t\t\t(7).\t其他违反法律法规规定、侵犯其他用户合法权益、干扰“逗嗑”正常运营或逗嗑未明示授权的行为。\n" +
			"\t\t\t\t3.\t用户须对利用“逗嗑”账号或本服务传送信息的真实性、合法性、无害性、准确性、有效性等全权负责，与用户所传播的信息相关的任何法律责任由用户自行承担，与逗嗑无关。如因此给逗嗑或第三方造成损害的，用户应当依法予以赔偿。\n" +
			"\t\t\t\t4.\t逗嗑提供的服务中可能包括广告，用户同意在使用过程中显示逗嗑和第三方供应商、合作伙伴提供的广告。除法律法规明确规定外，用户应自行对依该广告信息进行的交易负责，对用户因依该广告信息进行的交易或前述广告商提供的内容而遭受的损失或损害，逗嗑不承担任何责任。\n" +
			"六、帐户管理\n" +
			"\t\t\t\t1.\t“逗嗑”账号的所有权归逗嗑所有，用户完成申请注册手续后，获得“逗嗑”账号的使用权，该使用权仅属于初始申请注册人，禁止赠与、借用、租用、转让或售卖。逗嗑因经营需要，有权回收用户的“逗嗑”账号。\n" +
			"\t\t\t\t2.\t用户可以更改、删除“逗嗑”帐户上的个人资料、注册信息及传送内容等，但需注意，删除有关信息的同时也会删除用户储存在系统中的文字和图片。用户需承担该风险。\n" +
			"\t\t\t\t3.\t用户有责任妥善保管注册账号信息及账号密码的安全，因用户保管不善可能导致遭受盗号或密码失窃，责任由用户自行承担。用户需要对注册账号以及密码下的行为承担法律责任。用户同意在任何情况下不使用其他用户的账号或密码。在用户怀疑他人使用其账号或密码时，用户同意立即通知逗嗑。\n" +
			"\t\t\t\t4.\t用户应遵守本协议的各项条款，正确、适当地使用本服务，如因用户违反本协议中的任何条款，逗嗑在通知用户后有权依据协议中断或终止对违约用户“逗嗑”账号提供服务。同时，逗嗑保留在任何时候收回“逗嗑”账号、用户名的权利。\n" +
			"\t\t\t\t5.\t如用户注册“逗嗑”账号后一年不登录，通知用户后，逗嗑可以收回该账号，以免造成资源浪费，由此造成的不利后果由用户自行承担。\n" +
			"七、数据储存\n" +
			"\t\t\t\t1.\t逗嗑不对用户在本服务中相关数据的删除或储存失败负责。\n" +
			"\t\t\t\t2.\t逗嗑可以根据实际情况自行决定用户在本服务中数据的最长储存期限，并在服务器上为其分配数据最大存储空间等。用户可根据自己的需要自行备份本服务中的相关数据。\n" +
			"\t\t\t\t3.\t如用户停止使用本服务或本服务终止，逗嗑可以从服务器上永久地删除用户的数据。本服务停止、终止后，逗嗑没有义务向用户返还任何数据。\n" +
			"八、风险承担\n" +
			"\t\t\t\t1.\t用户理解并同意，“逗嗑”仅为用户提供信息分享、传送及获取的平台，用户必须为自己注册账号下的一切行为负责，包括用户所传送的任何内容以及由此产生的任何后果。用户应对“逗嗑”及本服务中的内容自行加以判断，并承担因使用内容而引起的所有风险，包括因对内容的正确性、完整性或实用性的依赖而产生的风险。逗嗑无法且不会对因用户行为而导致的任何损失或损害承担责任。 \n" +
			"如果用户发现任何人违反本协议约定或以其他不当的方式使用本服务，请立即向逗嗑举报或投诉，逗嗑将依本协议约定进行处理。\n" +
			"\t\t\t\t2.\t用户理解并同意，因业务发展需要，逗嗑保留单方面对本服务的全部或部分服务内容变更、暂停、终止或撤销的权利，用户需承担此风险。\n" +
			"九、知识产权声明\n" +
			"\t\t\t\t1.\t除本服务中涉及广告的知识产权由相应广告商享有外，逗嗑在本服务中提供的内容（包括但不限于网页、文字、图片、音频、视频、图表等）的知识产权均归逗嗑所有，但用户在使用本服务前对自己发布的内容已合法取得知识产权的除外。\n" +
			"\t\t\t\t2.\t除另有特别声明外，逗嗑提供本服务时所依托软件的著作权、专利权及其他知识产权均逗嗑社所有。\n" +
			"\t\t\t\t3.\t逗嗑在本服务中所涉及的图形、文字或其组成，以及其他逗嗑标志及产品、服务名称（以下统称“逗嗑标识”），其著作权或商标权归逗嗑所有。未经逗嗑事先书面同意，用户不得将逗嗑标识以任何方式展示或使用或作其他处理，也不得向他人表明用户有权展示、使用、或其他有权处理逗嗑标识的行为。\n" +
			"\t\t\t\t4.\t上述及其他任何逗嗑或相关广告商依法拥有的知识产权均受到法律保护，未经逗嗑或相关广告商书面许可，用户不得以任何形式进行使用或创造相关衍生作品。\n" +
			"十、法律责任\n" +
			"\t\t\t\t1.\t如果逗嗑发现或收到他人举报或投诉用户违反本协议约定的，逗嗑有权不经通知随时对相关内容，包括但不限于用户资料、聊天记录进行审查、删除，并视情节轻重对违规账号处以包括但不限于警告、账号封禁 、设备封禁 、功能封禁 的处罚，且通知用户处理结果。\n" +
			"\t\t\t\t2.\t因违反用户协议被封禁的用户，可以联系逗嗑查询封禁期限，并在封禁期限届满后自助解封。其中，被实施功能封禁的用户会在封禁期届满后自动恢复被封禁功能。被封禁用户可向逗嗑网站相关页面提交申诉，逗嗑将对申诉进行审查，并自行合理判断决定是否变更处罚措施。\n" +
			"\t\t\t\t3.\t用户理解并同意，逗嗑有权依合理判断对违反有关法律法规或本协议规定的行为进行处罚，对违法违规的任何用户采取适当的法律行动，并依据法律法规保存有关信息向有关部门报告等，用户应承担由此而产生的一切法律责任。\n" +
			"\t\t\t\t4.\t用户理解并同意，因用户违反本协议约定，导致或产生的任何第三方主张的任何索赔、要求或损失，包括合理的律师费，用户应当赔偿逗嗑与合作公司、关联公司，并使之免受损害。\n" +
			"十一、不可抗力及其他免责事由\n" +
			"\t\t\t\t1.\t用户理解并确认，在使用本服务的过程中，可能会遇到不可抗力等风险因素，使本服务发生中断。不可抗力是指不能预见、不能克服并不能避免且对一方或双方造成重大影响的客观事件，包括但不限于自然灾害如洪水、地震、瘟疫流行和风暴等以及社会事件如战争、动乱、政府行为等。出现上述情况时，逗嗑将努力在第一时间与相关单位配合，及时进行修复，但是由此给用户或第三方造成的损失，逗嗑及合作单位在法律允许的范围内免责。\n" +
			"\t\t\t\t2.\t本服务同大多数互联网服务一样，受包括但不限于用户原因、网络服务质量、社会环境等因素的差异影响，可能受到各种安全问题的侵扰，如他人利用用户的资料，造成现实生活中的骚扰；用户下载安装的其它软件或访问的其他网站中含有“特洛伊木马”等病毒，威胁到用户的计算机信息和数据的安全，继而影响本服务的正常使用等等。用户应加强信息安全及使用者资料的保护意识，要注意加强密码保护，以免遭致损失和骚扰。\n" +
			"\t\t\t\t3.\t用户理解并确认，本服务存在因不可抗力、计算机病毒或黑客攻击、系统不稳定、用户所在位置、用户关机以及其他任何技术、互联网络、通信线路原因等造成的服务中断或不能满足用户要求的风险，因此导致的用户或第三方任何损失，逗嗑不承担任何责任。\n" +
			"\t\t\t\t4.\t用户理解并确认，在使用本服务过程中存在来自任何他人的包括误导性的、欺骗性的、威胁性的、诽谤性的、令人反感的或非法的信息，或侵犯他人权利的匿名或冒名的信息，以及伴随该等信息的行为，因此导致的用户或第三方的任何损失，逗嗑不承担任何责任。\n" +
			"\t\t\t\t5.\t用户理解并确认，逗嗑需要定期或不定期地对“逗嗑”平台或相关的设备进行检修或者维护，如因此类情况而造成服务在合理时间内的中断，逗嗑无需为此承担任何责任，但逗嗑应事先进行通告。\n" +
			"\t\t\t\t6.\t逗嗑依据法律法规、本协议约定获得处理违法违规或违约内容的权利，该权利不构成逗嗑的义务或承诺，逗嗑不能保证及时发现违法违规或违约行为或进行相应处理。\n" +
			"\t\t\t\t7.\t用户理解并确认，对于逗嗑向用户提供的下列产品或者服务的质量缺陷及其引发的任何损失，逗嗑无需承担任何责任：\n" +
			"\t\t\t\t\t\t\t\t(1).\t逗嗑向用户免费提供的服务；\n" +
			"\t\t\t\t\t\t\t\t(2).\t逗嗑向用户赠送的任何产品或者服务。\n" +
			"\t\t\t\t8.\t在任何情况下，逗嗑均不对任何间接性、后果性、惩罚性、偶然性、特殊性或刑罚性的损害，包括因用户使用“逗嗑”或本服务而遭受的利润损失，承担责任（即使逗嗑已被告知该等损失的可能性亦然）。尽管本协议中可能含有相悖的规定，逗嗑对用户承担的全部责任，无论因何原因或何种行为方式，始终不超过用户因使用逗嗑提供的服务而支付给墨社的费用(如有)。\n" +
			"十二、服务的变更、中断、终止\n" +
			"\t\t\t\t1.\t鉴于网络服务的特殊性，用户同意逗嗑有权随时变更、中断或终止部分或全部的服务。逗嗑变更、中断或终止的服务，逗嗑应当在变更、中断或终止之前通知用户，并应向受影响的用户提供等值的替代性的服务。如发生下列任何一种情形，逗嗑有权变更、中断或终止向用户提供的免费服务，而无需对用户或任何第三方承担任何责任：\n" +
			"\t\t\t\t1.\t根据法律规定用户应提交真实信息，而用户提供的个人资料不真实、或与注册时信息不一致又未能提供合理证明；\n" +
			"\t\t\t\t2.\t用户违反相关法律法规或本协议的约定；\n" +
			"\t\t\t\t3.\t按照法律规定或有权机关的要求；\n" +
			"\t\t\t\t4.\t于安全的原因或其他必要的情形。\n" +
			"十三、其他\n" +
			"\t\t\t\t1.\t逗嗑郑重提醒用户注意本协议中免除逗嗑责任和限制用户权利的条款，请用户仔细阅读，自主考虑风险。未成年人应在法定监护人的陪同下阅读本协议。\n" +
			"\t\t\t\t2.\t本协议的效力、解释及纠纷的解决，适用于中华人民共和国法律。若用户和逗嗑之间发生任何纠纷或争议，首先应友好协商解决，协商不成的，用户同意将纠纷或争议提交逗嗑住所地有管辖权的人民法院管辖。\n" +
			"\t\t\t\t3.\t本协议的任何条款无论因何种原因无效或不具可执行性，其余条款仍有效，对双方具有约束力。";

	/**
	 * Fixed MIME type strings in the vnd.android.cursor.item/ form that Android uses for single
	 * content-provider items. The three variants cover chat profile, timeline and video-call
	 * entries.
	 */
	public static final String WEIXIN_CHATTING_MIMETYPE = "vnd.android.cursor.item/vnd.com.tencent.mm.chatting.profile";
	public static final String WEIXIN_SNS_MIMETYPE = "vnd.android.cursor.item/vnd.com.tencent.mm.plugin.sns.timeline";
	public static final String WEIXIN_VIDIO_MIMETYPE = "vnd.android.cursor.item/vnd.com.tencent.mm.chatting.voip.video";
}
