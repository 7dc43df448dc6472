/*
 * Robolectric tests of the consultation tab against the back end running in this JVM: the
 * online-doctor carousel and the paged consultation list, expert details and following, search,
 * asking with photos, and replies that the asker adopts or closes. Besides driving screens, the
 * tests set up and read back-end state directly: submit and consult build the app's own request
 * XML with AskHandler and pass it to backEnd, which calls the server's private rules object by
 * reflection, and answer adds reply objects to the server's consultation map. List rows are read
 * by asking the adapter for a fresh view and collecting its visible texts.
 */
package com.belredor.baihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belredor.baihui.handler.AskHandler;
import com.belredor.baihui.handler.LoginHandler;
import com.belredor.baihui.handler.ReplyHandler;
import com.belredor.baihui.model.AskModel;
import com.belredor.baihui.ui.MainActivity;
import com.belredor.baihui.ui.ask.AskExpertDetailActivity;
import com.belredor.baihui.ui.ask.AskFeeActivity;
import com.belredor.baihui.ui.ask.AskFeeDetailActivity;
import com.belredor.baihui.ui.ask.AskSearchActivity;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.SPHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.HospitalServer;

public class AskTest extends AppTest {

	/**
	 * Eleven consultations are seeded so the first page holds ten and scrolling loads the
	 * eleventh; newest comes first, so desc+11 heads the list and desc+1 arrives on the second
	 * page.
	 */
	@Test
	public void askTabShowsOnlineDoctorsThreeAtATimeAndConsultationsTenAPage() throws Exception {
		MainActivity main = loggedIn("问诊一");
		String desc = "翻页" + newPhone() + "-";
		for (int i = 1; i <= 11; i++) {
			backEnd(submit(main, desc + i, ""));
		}
		ListView lv = askTab(main);
		// subList(2, 10) skips the head row's first two texts and holds the online count, the
		// change button and three doctors, each as name then department.
		assertEquals(Arrays.asList("当前6名医生在线", "换一批", "陈建华", "心血管内科", "王志强", "消化内科", "赵国平", "骨科"), row(lv, 0).subList(2, 10));
		tap(lv, 0, R.id.tv_change);
		// Each change shows the next three of six doctors, so a second change wraps back to the
		// first three.
		assertEquals(Arrays.asList("吴晓燕", "呼吸内科", "林婉婷", "内分泌科", "许文杰", "儿科"), row(lv, 0).subList(4, 10));
		tap(lv, 0, R.id.tv_change);
		assertEquals("陈建华", row(lv, 0).get(4));

		// One head row plus a page of ten consultations.
		assertEquals(1 + 10, lv.getCount());
		assertEquals(Arrays.asList("问诊一", "待解答", desc + 11), row(lv, 1).subList(0, 3));
		scrollToEnd(lv);
		// The next page loads asynchronously, so the count is polled until it grows past 11.
		waitFor(() -> lv.getCount() > 11);
		assertEquals(desc + 1, row(lv, 11).get(2));
	}

	@Test
	public void expertDetailShowsTheDoctorAndItsEvaluationsAndFollowsAndUnfollows() throws Exception {
		MainActivity main = loggedIn("问诊二");
		ListView tab = askTab(main);
		AskExpertDetailActivity detail = expert(main, tab);
		ListView lv = (ListView) detail.findViewById(R.id.common_lv);
		assertTrue(row(lv, 0).containsAll(Arrays.asList("陈建华", "主任医师", "心血管内科", "珠海市人民医院", "未关注", "冠心病、高血压、心律失常")));
		assertEquals(Arrays.asList("海滨晨跑", "阿强"), Arrays.asList(row(lv, 1).get(0), row(lv, 2).get(0)));
		// The follower count is read before following, so the reopened expert must show it one
		// higher and the followed state, which only a back-end reload can give.
		String followers = text(detail, R.id.tv_attention_num);

		click(detail, R.id.tv_attention);
		waitForToast("添加关注成功");
		waitFor(() -> "已关注".equals(text(detail, R.id.tv_attention)));
		// The left title button closes the detail, and expert reopens it from the same tab list.
		click(detail, R.id.title_view_iv_left);
		AskExpertDetailActivity again = expert(main, tab);
		waitFor(() -> "已关注".equals(text(again, R.id.tv_attention)));
		assertEquals(Integer.parseInt(followers) + 1, Integer.parseInt(text(again, R.id.tv_attention_num)));
		click(again, R.id.tv_attention);
		waitForToast("取消关注成功");
		waitFor(() -> "未关注".equals(text(again, R.id.tv_attention)));
	}

	@Test
	public void searchFindsHospitalsDepartmentsOrDoctorsAndADoctorOpensTheExpert() {
		MainActivity main = loggedIn("问诊三");
		askTab(main);
		click(main, R.id.tv_search);
		AskSearchActivity search = next(main, AskSearchActivity.class);
		// An empty keyword is refused by a toast before any request is made.
		click(search, R.id.tv_search);
		assertTrue(ShadowToast.showedToast("请输入要搜索医院,医生，科室"));
		ListView lv = search(search, 0, "中医", 1);
		assertEquals("珠海市斗门区侨立中医院", row(lv, 0).get(0));
		search(search, 1, "骨", 2);
		assertEquals(Arrays.asList("骨伤科", "所在:珠海市中西医结合医院"), row(lv, 1));
		search(search, 2, "王", 1);
		assertEquals(Arrays.asList("王志强", "副主任医师", "消化内科"), row(lv, 0).subList(0, 3));
		// Tapping a doctor row opens the expert screen, which loads that doctor's name and
		// department.
		tap(lv, 0, 0);
		AskExpertDetailActivity detail = next(search, AskExpertDetailActivity.class);
		waitFor(() -> "消化内科".equals(text(detail, R.id.tv_job)) && "王志强".equals(text(detail, R.id.tv_name)));
	}

	@Test
	public void askingAQuestionUploadsItsPhotosAndHeadsTheConsultationList() throws Exception {
		MainActivity main = loggedIn("问诊四");
		tap(askTab(main), 0, R.id.tv_fee);
		AskFeeActivity fee = next(main, AskFeeActivity.class);
		loaded();
		click(fee, R.id.title_view_tv_right);
		assertEquals("请描述症状", ShadowToast.getTextOfLatestToast());
		String desc = "咳嗽有痰" + newPhone();
		type(fee, R.id.et_content, desc);
		type(fee, R.id.et_keep, "三天");
		type(fee, R.id.et_age, "30");
		click(fee, R.id.tv_woman);
		click(fee, R.id.tv_use);
		click(fee, R.id.tv_dept);
		pick(1);
		AdapterView<?> gv = (AdapterView<?>) fee.findViewById(R.id.gv_img);
		// A cancelled camera leaves only the add cell, whose one text is its label.
		photo(fee, true, false);
		assertEquals(Arrays.asList("添加图片"), texts(gv.getAdapter().getView(0, null, gv)));
		// Each accepted photo adds a cell, alternating gallery (odd i) and camera (even i); the
		// grid stops at six cells, so the sixth photo takes the add cell's place.
		for (int i = 1; i <= 6; i++) {
			assertEquals(i, gv.getCount());
			photo(fee, i % 2 == 0, true);
		}
		assertEquals(6, gv.getCount());
		// Cell 0 is now a photo, which shows no text.
		assertTrue(texts(gv.getAdapter().getView(0, null, gv)).isEmpty());
		// Long-pressing photo 0 and confirming deletes it: five photos plus the returning add cell
		// keep the count at six.
		gv.getOnItemLongClickListener().onItemLongClick(gv, null, 0, 0);
		idle();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定删除？"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_sure).performClick();
		assertEquals(6, gv.getCount());
		// the back-end refuses the first submission (no user), the second uploads the photos again and goes through
		SPHelper sp = SPHelper.make(fee);
		String userId = sp.getStringData("userId", "");
		sp.setStringData("userId", "");
		// The first submit is made with the user id blanked, so the back end refuses it; the same
		// id is restored for the second.
		click(fee, R.id.title_view_tv_right);
		waitForToast("请先登录");
		sp.setStringData("userId", userId);
		click(fee, R.id.title_view_tv_right);
		waitForToast("你的咨询已提交成功");
		assertTrue(fee.isFinishing());

		// The stored consultation shows how the form maps: the woman option to gender "2", the age
		// and duration fields as typed, the in-use option to its drug text, and department row 1
		// to its name.
		AskModel held = consult(desc);
		assertEquals(Arrays.asList("2", "30", "三天", "已经在用药", "外科"), Arrays.asList(held.mainGender, held.mainAge, held.mainSymptomTime, held.mainDrug, held.deptName));
		String[] pics = held.mainPic.split(",");
		// Five pictures match the five photos left after the deletion; each URL must answer 200,
		// so the back end serves what was uploaded.
		assertEquals(5, pics.length);
		for (String pic : pics) {
			assertEquals(200, ((HttpURLConnection) new URL(pic).openConnection()).getResponseCode());
		}
		// While logged in a launch goes straight to the main screen, and the new consultation is
		// row 1, right under the head.
		MainActivity reopened = (MainActivity) launch();
		ListView lv = askTab(reopened);
		assertEquals(Arrays.asList("问诊四", "待解答", desc, "外科"), row(lv, 1).subList(0, 4));
		tap(lv, 1, 0);
		AskFeeDetailActivity detail = next(reopened, AskFeeDetailActivity.class);
		waitFor(() -> desc.equals(text(detail, R.id.tv_content)));
		// With five pictures the fifth image view is shown and the sixth is invisible.
		assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), Arrays.asList(detail.findViewById(R.id.iv_img5).getVisibility(), detail.findViewById(R.id.iv_img6).getVisibility()));
	}

	@Test
	public void consultationDetailPagesRepliesAndTheAskerAdoptsOneOrClosesIt() throws Exception {
		MainActivity main = loggedIn("问诊六");
		// a nickname set in 账号信息 changes nothing: the app compares the consultation's userNickname with the userName
		assertTrue(backEnd(new LoginHandler().updateXML("UpdateUserInfo", SPHelper.make(main).getStringData("userId", ""), "问诊六", "小六", "30", "1", "", "")).contains("修改成功"));
		String pain = "胃痛" + newPhone(), head = "头痛" + newPhone();
		// Pain is submitted before head, so head is newer: row 1 is the headache and row 2 the
		// stomach-ache consultation.
		backEnd(submit(main, pain, ""));
		backEnd(submit(main, head, ""));
		String painId = consult(pain).mainId;
		for (int i = 1; i <= 11; i++) {
			// Odd replies come from doctor DR003 and even ones from a netizen nickname, all with
			// one fixed date; eleven replies span two pages of ten.
			answer(painId, i % 2 == 1 ? "DR003" : "", i % 2 == 1 ? "" : "网友" + i, "回答" + i);
		}
		ListView lv = askTab(main);
		tap(lv, 2, 0);
		AskFeeDetailActivity detail = next(main, AskFeeDetailActivity.class);
		ListView replies = (ListView) detail.findViewById(R.id.common_lv);
		// The asker sees the close button, and the list holds the question row plus the first ten
		// replies.
		waitFor(() -> "关闭咨询".equals(text(detail, R.id.btn_sure)) && replies.getCount() == 1 + 10);
		// The head row shows the asker's name, gender "1" as male, age 30 with its suffix, the
		// description and 11 as the reply count.
		assertTrue(row(replies, 0).containsAll(Arrays.asList("问诊六", "男", "30岁", pain, "11")));
		// A doctor's reply shows the doctor's name, title and department with adopt and follow-up
		// actions; a netizen's reply shows only the nickname, content and date.
		assertEquals(Arrays.asList("医生回答", "王志强", "副主任医师", "消化内科", "回答1", "2026-12-10 10:00", "采纳", "追问"), row(replies, 1));
		assertEquals(Arrays.asList("网友回答", "网友2", "回答2", "2026-12-10 10:00"), row(replies, 2));
		scrollToEnd(replies);
		waitFor(() -> replies.getCount() == 1 + 11);
		// Reply 11 is the twelfth row, reached after the second page loads.
		assertEquals("回答11", row(replies, 11).get(4));

		// Adopting reply 1 sets the consultation state to ADOPT and flags that reply as adopted in
		// the detail list read straight from the back end.
		tap(replies, 1, R.id.tv_agree);
		waitForToast("采纳成功");
		assertEquals("ADOPT", consult(pain).mainState);
		String held = backEnd(new ReplyHandler().buildXML("GetFreeConsultDetailList", painId, "20", "1"));
		assertTrue(held.contains("<detailContent>回答1</detailContent><detailIsAdopt>1<"));
		// Once a reply is adopted, the close button reports that the consultation has ended
		// instead of closing it.
		click(detail, R.id.btn_sure);
		waitForToast("该咨询已结束");

		click(detail, R.id.title_view_iv_left);
		tap(lv, 1, 0);
		AskFeeDetailActivity headache = next(main, AskFeeDetailActivity.class);
		waitFor(() -> "关闭咨询".equals(text(headache, R.id.btn_sure)));
		// Submitted with no pictures, the headache consultation hides its image row.
		assertEquals(View.GONE, headache.findViewById(R.id.ll_img).getVisibility());
		click(headache, R.id.btn_sure);
		waitForToast("关闭成功");
		// Closing sets the button's label to closed and the state to CANCEL.
		assertEquals("已关闭", text(headache, R.id.btn_sure));
		assertEquals("CANCEL", consult(head).mainState);
	}

	/** The Ask tab's list, loaded; row 0 is its head. */
	private static ListView askTab(MainActivity main) {
		// Clicking tab 2 shows the fragment tagged "genre"; the wait ends once the list has the
		// head row plus at least one row and the head's third text is the online count.
		main.findViewById(R.id.main_rb_tab2).performClick();
		idle();
		ListView lv = (ListView) main.getSupportFragmentManager().findFragmentByTag("genre").getView().findViewById(R.id.common_lv);
		waitFor(() -> lv.getCount() > 1 && row(lv, 0).get(2).startsWith("当前"));
		return lv;
	}

	/** Taps a row, or the view {@code id} in it. */
	private static void tap(AdapterView<?> lv, int position, int id) {
		// getView without a convertView builds a fresh row from the adapter's current data, so a
		// row can be tapped even when it is not on screen.
		View row = lv.getAdapter().getView(position, null, lv);
		assertTrue(id == 0 ? lv.performItemClick(row, position, position) : row.findViewById(id).performClick());
		idle();
	}

	/** Taps the first online doctor: the expert detail, loaded. */
	private static AskExpertDetailActivity expert(MainActivity main, ListView tab) {
		// tv_name1 is the first doctor in the head row; the wait needs the doctor's name and three
		// rows, the doctor plus two evaluations.
		tap(tab, 0, R.id.tv_name1);
		AskExpertDetailActivity detail = next(main, AskExpertDetailActivity.class);
		ListView lv = (ListView) detail.findViewById(R.id.common_lv);
		waitFor(() -> text(detail, R.id.tv_name).length() > 0 && lv.getCount() == 3);
		return detail;
	}

	/** Searches a keyword as type 0 医院, 1 科室 or 2 医生: the list of {@code found} rows. */
	private static ListView search(AskSearchActivity search, int type, String keyword, int found) {
		click(search, R.id.tv_select);
		// The type list is the latest PopupWindow the application shadow recorded, and its row is
		// tapped by position.
		tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_lv_select), type, 0);
		type(search, R.id.et_search, keyword);
		click(search, R.id.tv_search);
		loaded();
		ListView lv = (ListView) search.findViewById(R.id.common_lv);
		assertEquals(found, lv.getCount());
		return lv;
	}

	/** Adds a photo from the camera or the gallery, as they answer (or are cancelled). */
	private static void photo(AskFeeActivity fee, boolean camera, boolean taken) throws Exception {
		AdapterView<?> gv = (AdapterView<?>) fee.findViewById(R.id.gv_img);
		// The camera path asks the media provider, and AppTest.Media answers its call with the
		// file's URI.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The last grid cell is the add cell while fewer than six photos are held.
		tap(gv, gv.getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.dialog_public_tv_camera : R.id.dialog_public_tv_album).performClick();
		IntentForResult asked = shadowOf(fee).getNextStartedActivityForResult();
		Intent result = null;
		// For the camera the app names the output file in EXTRA_OUTPUT, and the test writes the
		// JPEG there with no result intent; for the gallery it makes a content URI and registers
		// the file's stream with the shadow resolver so the app can open it.
		if (camera && taken) {
			jpeg(new File(((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		} else if (taken) {
			File picture = jpeg(File.createTempFile("gallery", ".jpg"));
			result = new Intent().setData(Uri.parse("content://media/external/images/media/" + picture.getName().hashCode()));
			shadowOf(fee.getContentResolver()).registerInputStream(result.getData(), new FileInputStream(picture));
		}
		// A cancelled pick returns RESULT_CANCELED with no data.
		shadowOf(fee).receiveResult(asked.intent, taken ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
		idle();
	}

	private static File jpeg(File file) throws Exception {
		// A 1200 by 900 RGB image, all black since its pixels start at zero; ImageIO.write returns
		// false when it has no jpg writer.
		assertTrue(ImageIO.write(new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "jpg", file));
		return file;
	}

	private static List<String> row(ListView lv, int position) {
		return texts(lv.getAdapter().getView(position, null, lv));
	}

	private static void scrollToEnd(ListView lv) {
		// Selecting the last row and then flinging carries the list to its end, which starts the
		// next-page load.
		lv.setSelection(lv.getCount() - 1);
		idle();
		lv.fling(2000);
		idle();
	}

	private static String submit(Activity user, String desc, String pic) {
		// Builds the submit request as the logged-in user, with a one-day duration, no drug in
		// use, age 30 and gender "1".
		return new AskHandler().submitXML("SubmitFreeConsult", SPHelper.make(user).getStringData("userId", ""), "", desc, "一天", "目前没有用药", "", pic, "30", "1");
	}

	private static AskModel consult(String desc) throws Exception {
		AskHandler held = new AskHandler();
		// Fetches up to 1000 consultations on page 1 into the handler's list and matches on the
		// description, which the tests make unique with newPhone.
		ParseXML.parse(backEnd(held.buildXML("GetFreeConsultList", "1000", "1")), held);
		for (AskModel m : held.list) {
			if (desc.equals(m.mainDesc)) {
				return m;
			}
		}
		throw new AssertionError(desc);
	}

	/** The back-end's answer to a request, as over SOAP (from another client or to read its state). */
	private static String backEnd(String message) throws Exception {
		// Reads the server's static rules field and calls its private answer method on the raw
		// request, with no HTTP in between.
		Object rules = field(HospitalServer.class, "rules");
		Method answer = rules.getClass().getDeclaredMethod("answer", String.class);
		answer.setAccessible(true);
		return (String) answer.invoke(rules, message);
	}

	/** A doctor's (or with doctorId "" a netizen's) reply to a consultation: this app has no screen for it. */
	@SuppressWarnings("unchecked")
	private static void answer(String mainId, String doctorId, String nickname, String content) throws Exception {
		Object rules = field(HospitalServer.class, "rules");
		// Looks up the consultation by id in the rules object's map; an unknown id gives null, and
		// reading replies from it then throws.
		Object consult = ((Map<String, ?>) field(rules, "consultById")).get(mainId);
		Constructor<?> make = Class.forName("backend.Seed$Reply").getDeclaredConstructor();
		make.setAccessible(true);
		Object reply = make.newInstance();
		// Name and value pairs set by reflection on a new reply; the id comes from nanoTime so
		// each reply gets its own.
		String[] values = { "id", "R" + System.nanoTime(), "doctorId", doctorId, "nickname", nickname, "content", content, "date", "2026-12-10 10:00" };
		for (int i = 0; i < values.length; i += 2) {
			Field f = reply.getClass().getDeclaredField(values[i]);
			f.setAccessible(true);
			f.set(reply, values[i + 1]);
		}
		// Adds under the rules object's lock, since the back end answers requests on other
		// threads.
		synchronized (rules) {
			((List<Object>) field(consult, "replies")).add(reply);
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		// A Class owner has its static field read, where get ignores its argument; any other owner
		// has a field declared on its own class read, not an inherited one.
		Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
