/*
 * Tests the Me tab and the screens it opens: profile editing with a camera or gallery photo, the
 * consult, fee, record and report screens, settings and feedback. Each test logs in a named user,
 * switches to the Me tab with meTab, and walks screens with the private helpers, which click and
 * take the next started activity, or go back through the title's back arrow. Whether the back-end
 * kept an edit is checked through logInAgain, which logs out in settings and logs back in with the
 * stored phone and PWD. Feedback is checked against HospitalServer.feedback() directly.
 */
package com.belredor.baihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belredor.baihui.ui.LoginActivity;
import com.belredor.baihui.ui.MainActivity;
import com.belredor.baihui.ui.me.*;
import com.belredor.baihui.ui.setting.*;
import com.belredor.baihui.utils.SPHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.HospitalServer;

/**
 * Uses AppTest's shared helpers for login, clicks, waits and activity navigation.
 */
public class MeTest extends AppTest {

	@Test
	public void meTabShowsTheUserAndEachEntryOpensItsScreen() {
		MainActivity main = meTab(loggedIn("林小梅"));
		assertEquals("林小梅", text(main, R.id.tv_name));
		assertEquals("(本人)林小梅", text(main, R.id.tv_people));
		// Before any photo is set, the face does not hold the circular drawable the image loader
		// gives a loaded picture.
		assertFalse(((ImageView) main.findViewById(R.id.iv_face)).getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);

		// ids and screens are parallel arrays of twelve; entry i must start screens[i].
		int[] ids = { R.id.iv_face, R.id.tv_name, R.id.people, R.id.tv_people, R.id.tv_my_file, R.id.rl_my_reg, R.id.tv_my_reg,
				R.id.tv_my_fee, R.id.tv_my_report, R.id.tv_my_ask, R.id.rl_my_attention, R.id.tv_my_setting };
		Class<?>[] screens = { MyDataActivity.class, MyDataActivity.class, MyCardActivity.class, MyCardActivity.class,
				MyFileActivity.class, MyRegActivity.class, MyRegActivity.class, MyFeeActivity.class, MyReportActivity.class,
				MyAskActivity.class, MyAttentionActivity.class, SettingActivity.class };
		for (int i = 0; i < ids.length; i++) {
			click(main, ids[i]);
			// start() launches the queued intent so its class can be compared and its loading
			// runs.
			assertEquals(screens[i], start(shadowOf(main).getNextStartedActivity()).getClass());
		}
		// and those that ask the back-end get their answers
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void myDataSavesNicknameAgeSexAndCameraPhotoAndTheMeTabShowsThem() throws IOException {
		MainActivity main = meTab(loggedIn("周建国"));
		MyDataActivity data = open(main, R.id.iv_face, MyDataActivity.class);
		// iv_add shows while the user has no picture, and man is the default sex.
		assertEquals(View.VISIBLE, data.findViewById(R.id.iv_add).getVisibility());
		assertTrue(data.findViewById(R.id.tv_man).isSelected());

		type(data, R.id.et_nickname, "老周");
		type(data, R.id.et_age, "46");
		click(data, R.id.tv_woman);
		click(data, R.id.iv_add);
		// Registers Media for MediaStore.AUTHORITY before the camera option is chosen.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		tapDialog(R.id.dialog_public_tv_camera);
		IntentForResult camera = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera app writes the photo where it was asked to
		photo(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The result carries no data; the screen must find the photo through the EXTRA_OUTPUT
		// file.
		shadowOf(data).receiveResult(camera.intent, Activity.RESULT_OK, null);
		idle();

		click(data, R.id.title_view_tv_right);
		waitForToast("保存成功");
		back(data, main);
		assertEquals("老周", text(main, R.id.tv_name));
		String pic = SPHelper.make(main).getStringData("urlPic", "");
		assertTrue(pic, pic.matches("http://.*/files/upload\\d+\\.jpg"));
		waitFor(() -> showsPicture(main, pic));

		// the back-end keeps it
		MainActivity again = logInAgain(main);
		assertEquals("老周", text(again, R.id.tv_name));
		assertEquals(pic, SPHelper.make(again).getStringData("urlPic", ""));
		data = open(again, R.id.tv_name, MyDataActivity.class);
		assertEquals("46", text(data, R.id.et_age));
		assertTrue(data.findViewById(R.id.tv_woman).isSelected());
		// Once a picture exists, the add hint is hidden.
		assertEquals(View.GONE, data.findViewById(R.id.iv_add).getVisibility());
	}

	@Test
	public void galleryPictureIsCopiedAndUploadedAndANicknameOnlyChangeKeepsIt() throws IOException {
		MainActivity main = meTab(loggedIn("吴丽"));
		MyDataActivity data = open(main, R.id.iv_face, MyDataActivity.class);
		click(data, R.id.iv_face);
		tapDialog(R.id.dialog_public_tv_album);
		IntentForResult album = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
		// A cancelled pick must leave the screen able to take a later result.
		shadowOf(data).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
		// a gallery gives a content uri with no file path behind it
		Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		File jpg = photo(File.createTempFile("gallery", ".jpg"));
		// The content resolver answers this uri with the jpg's bytes, so the screen has to read
		// the stream.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(jpg));
		shadowOf(data).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
		type(data, R.id.et_nickname, "丽丽");
		click(data, R.id.title_view_tv_right);
		waitForToast("保存成功");
		back(data, main);
		String pic = SPHelper.make(main).getStringData("urlPic", "");
		assertTrue(pic, pic.startsWith("http://"));

		// The second save changes only the nickname; the picture url must survive the relogin.
		MyDataActivity edit = open(main, R.id.tv_name, MyDataActivity.class);
		type(edit, R.id.et_nickname, "阿丽");
		click(edit, R.id.title_view_tv_right);
		waitFor(edit::isFinishing);
		back(edit, main);
		MainActivity again = logInAgain(main);
		assertEquals("阿丽", text(again, R.id.tv_name));
		waitFor(() -> showsPicture(again, pic));
	}

	@Test
	public void myAskFeeFileAndReportScreensLeadWhereTheirCodeSendsThem() {
		MainActivity main = meTab(loggedIn("陈志强"));
		MyAskActivity ask = open(main, R.id.tv_my_ask, MyAskActivity.class);
		assertEquals("我的咨询", text(ask, R.id.title_view_tv_title));
		assertEquals("免费咨询", text(ask, R.id.tv_check));
		assertEquals("专家咨询", text(ask, R.id.tv_result));
		// The free-consult tab's first row opens the reply screen.
		MyAskReplyActivity reply = tapChildOfTab(ask, 0, MyAskReplyActivity.class);
		click(reply, R.id.tv_detail);
		MyAskDetailActivity detail = next(reply, MyAskDetailActivity.class);
		// The detail's list starts empty.
		assertEquals(0, ((ListView) detail.findViewById(R.id.common_lv)).getCount());
		close(detail, reply);
		close(reply, ask);
		close(tapChildOfTab(ask, 1, MyAskReplyActivity.class), ask);
		close(ask, main);

		MyFeeActivity fee = open(main, R.id.tv_my_fee, MyFeeActivity.class);
		assertEquals("我的缴费", text(fee, R.id.title_view_tv_title));
		// Row 2 of the fee list opens a detail with three rows.
		MyFeeDetailActivity feeDetail = tapRow(fee, 2, MyFeeDetailActivity.class);
		assertEquals(3, ((ListView) feeDetail.findViewById(R.id.common_lv)).getCount());
		close(feeDetail, fee);
		close(fee, main);

		MyFileActivity file = open(main, R.id.tv_my_file, MyFileActivity.class);
		assertEquals("我的病历", text(file, R.id.title_view_tv_title));
		assertEquals("上传病历", text(file, R.id.title_view_tv_right));
		Activity add = open(file, R.id.title_view_tv_right, MyFileAddActivity.class);
		assertEquals("上传病历", text(add, R.id.title_view_tv_title));
		close(add, file);
		Activity fileDetail = tapRow(file, 4, MyFileDetailActivity.class);
		assertEquals("病历详情", text(fileDetail, R.id.title_view_tv_title));
		close(fileDetail, file);
		close(file, main);

		MyReportActivity report = open(main, R.id.tv_my_report, MyReportActivity.class);
		assertEquals("我的报告", text(report, R.id.title_view_tv_title));
		// Both report tabs lead to a detail with three rows.
		for (int tab = 0; tab < 2; tab++) {
			Activity reportDetail = tapChildOfTab(report, tab, MyReportDetailActivity.class);
			assertEquals("报告详情", text(reportDetail, R.id.title_view_tv_title));
			assertEquals(3, ((ListView) reportDetail.findViewById(R.id.common_lv)).getCount());
			close(reportDetail, report);
		}
	}

	@Test
	public void settingsShowTheVersionAndOpenAboutHelpSystemAndFeedback() {
		MainActivity main = meTab(loggedIn("黄海"));
		SettingActivity setting = open(main, R.id.tv_my_setting, SettingActivity.class);
		assertEquals("当前版本1.0", text(setting, R.id.setting_tv_version));
		click(setting, R.id.setting_rl_version);
		// Tapping the version row starts no screen.
		assertNull(shadowOf(setting).getNextStartedActivity());

		Activity about = open(setting, R.id.setting_tv_about, AboutUsActivity.class);
		assertEquals("关于我们", text(about, R.id.title_view_tv_title));
		assertTrue(texts(about).contains("百惠"));
		close(about, setting);
		Activity help = open(setting, R.id.setting_tv_help, HelpActivity.class);
		assertEquals("帮助中心", text(help, R.id.title_view_tv_title));
		close(help, setting);
		Activity sys = open(setting, R.id.setting_tv_sysset, SysSetActivity.class);
		// Each switch is unselected after a single click.
		for (int id : new int[] { R.id.setting_tv_push, R.id.setting_tv_ring, R.id.setting_tv_shake }) {
			click(sys, id);
			assertFalse(sys.findViewById(id).isSelected());
		}
		close(sys, setting);

		FeedbackActivity feedback = open(setting, R.id.setting_tv_feekback, FeedbackActivity.class);
		click(feedback, R.id.tv_3);
		// Whitespace-only input is refused with a toast, and the screen stays open.
		type(feedback, R.id.setting_et_input, "   ");
		click(feedback, R.id.title_view_tv_right);
		assertEquals("请输入反馈", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		// nanoTime makes the text unique, so a match below can only be this submission.
		String content = "挂号页面打开慢 " + System.nanoTime();
		type(feedback, R.id.setting_et_input, content);
		click(feedback, R.id.title_view_tv_right);
		waitForToast("意见反馈提交成功");
		assertTrue(feedback.isFinishing());
		String userId = SPHelper.make(main).getStringData("userId", "");
		boolean kept = false;
		// Each stored entry has user id at 0, content at 1 and category at 3.
		for (String[] f : HospitalServer.feedback()) {
			kept |= f[0].equals(userId) && f[1].equals(content) && f[3].equals("操作体验");
		}
		assertTrue(kept);
	}

	private static MainActivity meTab(MainActivity main) {
		// tab3 is the Me tab; idle() lets its content settle.
		main.findViewById(R.id.main_rb_tab3).performClick();
		idle();
		return main;
	}

	/** Logs out in the settings and logs in again: the Me tab. */
	private static MainActivity logInAgain(MainActivity main) {
		SettingActivity setting = open(main, R.id.tv_my_setting, SettingActivity.class);
		click(setting, R.id.setting_tv_out);
		// Logging out finishes the main screen and opens the login screen.
		assertTrue(main.isFinishing());
		// The login phone is read from the preferences before logging in again.
		return meTab(logIn(next(setting, LoginActivity.class), SPHelper.make(main).getStringData("phone", ""), PWD));
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		click(from, id);
		return next(from, type);
	}

	/** Goes back with the title's back arrow. */
	private static void close(Activity child, Activity parent) {
		click(child, R.id.title_view_iv_left);
		back(child, parent);
	}

	/**
	 * No waiting here, so the list must already hold the row.
	 */
	private static <T extends Activity> T tapRow(Activity screen, int position, Class<T> type) {
		ListView lv = (ListView) screen.findViewById(R.id.common_lv);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		return next(screen, type);
	}

	/** Shows the tab, opens the first group of its list and taps the group's first row. */
	private static <T extends Activity> T tapChildOfTab(Activity screen, int tab, Class<T> type) {
		// Tab 0 is selected through tv_check, tab 1 through tv_result.
		click(screen, tab == 0 ? R.id.tv_check : R.id.tv_result);
		ViewPager vp = (ViewPager) screen.findViewById(R.id.viewpager);
		assertEquals(tab, vp.getCurrentItem());
		ExpandableListView lv = (ExpandableListView) ((ViewGroup) vp.getChildAt(tab)).findViewById(R.id.common_lv);
		// Each tab's list must have two groups.
		assertEquals(2, lv.getExpandableListAdapter().getGroupCount());
		lv.expandGroup(0);
		// With group 0 expanded, flat position 0 is its header and position 1 its first child.
		lv.performItemClick(lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv), 1, 0);
		return next(screen, type);
	}

	private static void tapDialog(int id) {
		assertTrue(ShadowDialog.getLatestDialog().findViewById(id).performClick());
		idle();
	}

	private static File photo(File file) throws IOException {
		// A blank 320×240 RGB image is enough for a valid jpg file.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The Me tab's face shows the picture loaded from the url. */
	private static boolean showsPicture(Activity main, String url) {
		boolean loaded = false;
		for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
			// The loader's memory cache keys start with the url followed by "_" and a size, so any
			// such key means the picture was loaded.
			loaded |= key.startsWith(url + "_");
		}
		// Both the cached picture and the circular drawable on the face must be present.
		return loaded && ((ImageView) main.findViewById(R.id.iv_face)).getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable;
	}
}
