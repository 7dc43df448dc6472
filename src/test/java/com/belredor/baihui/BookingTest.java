/*
 * Drives booking and its follow-up screens through the real activities under Robolectric,
 * asserting texts, toasts, dialogs and started activities. Each test logs in a fresh user from
 * unique() and walks screens with the static helpers, which chain into one path: doctor() goes
 * from the registration tab to a doctor's detail, sure() opens the first slot's confirm screen,
 * and submit() picks the first card and confirms, ending on the appointments list. open() reads
 * its int as a view id when the screen has such a view and as a list row otherwise. The list
 * helpers wait for rows to appear before reading, since lists fill only after loading.
 */
package com.belredor.baihui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belredor.baihui.ui.MainActivity;
import com.belredor.baihui.ui.me.MyAttentionActivity;
import com.belredor.baihui.ui.me.MyCardActivity;
import com.belredor.baihui.ui.me.MyCardAddActivity;
import com.belredor.baihui.ui.me.MyCardDetailActivity;
import com.belredor.baihui.ui.me.MyRegActivity;
import com.belredor.baihui.ui.me.MyRegDetailActivity;
import com.belredor.baihui.ui.registration.RegDoctorDetailActivity;
import com.belredor.baihui.ui.registration.RegSureActivity;
import com.belredor.baihui.utils.SPHelper;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking from the registration tab and managing it: my appointments, follows, cards. */
public class BookingTest extends AppTest {

	@Test
	public void registrationTabShowsNearbyHospitalsAndOpensItsEntries() {
		// A fresh user has no bookings, which is why the appointment card reads 暂无任何预约.
		MainActivity main = loggedIn(unique());
		// The third slot is filled last, so once it is non-empty all three names of the first
		// batch are shown.
		waitFor(() -> !text(main, R.id.tv_name3).isEmpty());
		assertEquals("珠海市人民医院 珠海市香洲区人民医院 珠海市中西医结合医院", nearby(main));
		assertEquals("暂无任何预约", text(main, R.id.tv_appointment));
		// entries and screens are parallel arrays: entry i must start an activity whose class name
		// ends with screens[i] + "Activity", e.g. tv_map → RegMapActivity.
		int[] entries = { R.id.tv_reg, R.id.tv_map, R.id.tv_search, R.id.rl_my_reg, R.id.rl_my_attention, R.id.tv_num, R.id.iv_img1 };
		String[] screens = { "RegHospital", "RegMap", "RegSearchHistory", "MyReg", "MyAttention", "Help", "RegDept" };
		for (int i = 0; i < entries.length; i++) {
			int id = entries[i];
			// The tap is retried until it is handled and an activity is queued; peek leaves the
			// intent queued so the assertion below can take it.
			waitFor(() -> main.findViewById(id).performClick() && shadowOf(main).peekNextStartedActivity() != null);
			assertTrue(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("." + screens[i] + "Activity"));
		}
		// Resetting first makes the count cover only the three features still under construction.
		ShadowToast.reset();
		click(main, R.id.tv_fee);
		click(main, R.id.tv_report);
		click(main, R.id.tv_file);
		assertEquals(3, ShadowToast.shownToastCount());
		assertEquals("亲！该功能正在建设中，敬请期待", ShadowToast.getTextOfLatestToast());
		// the last batch holds one hospital, the next none: the emptied places are hidden, then 换一批 starts again
		click(main, R.id.tv_change);
		// The second batch starts with 侨立中医院, and the emptied places must no longer show the first
		// batch's names.
		waitFor(() -> nearby(main).startsWith("珠海市斗门区侨立中医院"));
		assertFalse(texts(main).contains("珠海市香洲区人民医院"));
		click(main, R.id.tv_change);
		waitForToast("你附近暂无医院信息");
		assertFalse(texts(main).contains("珠海市斗门区侨立中医院"));
		// After the empty batch, paging wraps to the first batch, so the original three names
		// return in their original order.
		click(main, R.id.tv_change);
		waitFor(() -> texts(main).contains("珠海市中西医结合医院"));
		assertEquals("珠海市人民医院 珠海市香洲区人民医院 珠海市中西医结合医院", nearby(main));

		// a stored position (斗门) orders them from there
		SPHelper.make(main).setFloatData("lat", 22.21f);
		SPHelper.make(main).setFloatData("lng", 113.30f);
		// A new launch is used so the stored lat/lng are in place when the screen loads its nearby
		// list.
		MainActivity moved = (MainActivity) launch();
		waitFor(() -> !text(moved, R.id.tv_name3).isEmpty());
		assertEquals("珠海市斗门区侨立中医院 珠海市中西医结合医院 珠海市香洲区人民医院", nearby(moved));
	}

	@Test
	public void bookAnAppointment() {
		String name = unique();
		loggedIn(name);
		// First hospital, second parent group, second department, second doctor: 周明 of 骨科 at
		// 珠海市人民医院, as the next assertion checks.
		RegDoctorDetailActivity detail = doctor(0, 1, 1, 1);
		// The count before booking is compared after booking to prove the order took one place.
		int left = places(detail);
		RegSureActivity sure = sure(detail);
		assertTrue(texts(sure).containsAll(asList("珠海市人民医院", "骨科", "周明", "￥8.0")));
		MyRegActivity reg = submit(sure, name);
		// Row 0 is the 未就诊 group header, so the new order is row 1.
		waitFor(() -> rows(list(reg)).contains("未就诊 (1)"));
		assertEquals(name, text(reg, R.id.tv_name));
		assertTrue(rows(list(reg)).get(1).contains("周明 骨科 珠海市人民医院"));

		// Restarting the detail with the same intent reloads the slot, which must now have one
		// place fewer.
		assertEquals(left - 1, places((RegDoctorDetailActivity) start(detail.getIntent())));
		MainActivity main = (MainActivity) launch();
		waitFor(() -> text(main, R.id.tv_appointment).equals("查看详情"));
		assertEquals(name + " 珠海市人民医院 骨科 周明", shown(main, R.id.tv_people, R.id.tv_hospital, R.id.tv_dept, R.id.tv_doctor));
		// Tapping 查看详情 opens the order itself, still cancellable.
		assertEquals(name + " 周明 取消订单", shown(open(main, R.id.tv_appointment), R.id.tv_people, R.id.tv_doctor, R.id.btn_sure));
	}

	@Test
	public void departmentsGroupByParentAndTheScheduleShowsSevenDays() {
		loggedIn(unique());
		// The hospital list's row 2 opens the third hospital's departments.
		Activity depts = open(open(launch(), R.id.tv_reg), 2);
		waitFor(() -> list(depts, R.id.lv_dept).getCount() > 0);
		// The left list holds the parent groups, and the right list starts with the first group's
		// departments.
		assertEquals(asList("内科", "妇儿科"), rows(list(depts, R.id.lv_dept)));
		assertEquals(asList("内分泌科"), rows(list(depts)));
		// Tapping a parent only swaps the right list; no new screen starts.
		tap(list(depts, R.id.lv_dept), 1);
		assertEquals(asList("儿科", "妇产科"), rows(list(depts)));

		// the doctor list's 搜索 searches doctors
		Activity doctors = open(depts, 1);
		Activity search = open(doctors, R.id.title_view_tv_right);
		assertEquals("医生", text(search, R.id.tv_select));
		loaded();
		type(search, R.id.et_search, "谢慧");
		click(search, R.id.tv_search);
		// Exactly one result must come back, and it must be 谢慧.
		waitFor(() -> list(search).getCount() == 1 && rows(list(search)).get(0).startsWith("谢慧"));

		// 谢慧 works on Mondays and Wednesdays: 2 of the 7 days from tomorrow
		RegDoctorDetailActivity detail = (RegDoctorDetailActivity) open(doctors, 0);
		// ll_date holds one child per day of the schedule.
		ViewGroup days = (ViewGroup) detail.findViewById(R.id.ll_date);
		assertEquals(7, days.getChildCount());
		String tomorrow = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("MM/dd"));
		waitFor(() -> list(detail).getCount() > 0);
		int working = 0;
		for (int i = 0; i < 7; i++) {
			TextView day = (TextView) days.getChildAt(i).findViewById(R.id.tv_date);
			assertTrue(day.performClick());
			// Only the first day is checked against tomorrow's month/day; the others just have to
			// follow.
			assertTrue(i > 0 || day.getText().toString().startsWith(tomorrow));
			String row = rows(list(detail)).get(0);
			// (?s) lets the dot span line breaks in the day label; the label must end in 星期一 or
			// 星期三.
			boolean works = day.getText().toString().matches("(?s).*星期[一三]");
			// A working day's first row is the 14:30-17:00 slot; any other day shows the
			// no-schedule row instead.
			assertTrue(row, works ? row.startsWith("14:30-17:00 ") : row.equals("医生今天没有排班，看看其他日期吧～"));
			working += works ? 1 : 0;
		}
		assertEquals(2, working);
	}

	@Test
	public void confirmingNeedsAPatientWithACardOfTheHospital() {
		loggedIn(unique());
		RegSureActivity sure = sure(doctor(0, 1, 1, 1));
		// Confirming with no patient picked only toasts and stays on the screen.
		click(sure, R.id.btn_sure);
		assertEquals("请选择就诊人", ShadowToast.getTextOfLatestToast());

		// a hospital card of 珠海市中西医结合医院, added from the card picker, for 珠海市人民医院
		MyCardActivity cards = (MyCardActivity) open(sure, R.id.tv_name);
		String other = unique();
		// The card belongs to the second hospital while the booking is for the first, which
		// triggers the mismatch dialog.
		addHospitalCard(cards, other);
		back(cards, sure);
		click(sure, R.id.btn_sure);
		// Waits until the latest dialog is the one carrying a title view.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tv_title) != null);
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals("该诊疗卡不属于当前挂号的医院，您是否要添加新卡？", ((TextView) error.findViewById(R.id.dialog_tv_title)).getText().toString());
		// Accepting the dialog must lead to the add-card screen.
		assertTrue(error.findViewById(R.id.dialog_tv_sure).performClick());
		next(sure, MyCardAddActivity.class);
	}

	@Test
	public void followADoctor() {
		loggedIn(unique());
		// The first doctor of the first department of the first hospital.
		RegDoctorDetailActivity detail = doctor(0, 0, 0, 0);
		assertEquals("添加关注成功", follow(detail));
		assertEquals("已关注", text(detail, R.id.tv_attention));

		// A new detail screen from the same intent has to load the followed state, not keep it
		// from the earlier screen.
		RegDoctorDetailActivity again = (RegDoctorDetailActivity) start(detail.getIntent());
		waitFor(() -> text(again, R.id.tv_attention).equals("已关注"));
		assertEquals("取消关注成功", follow(again));
		assertEquals("未关注", text(again, R.id.tv_attention));
		// reopened, the first tap follows him again
		assertEquals("添加关注成功", follow((RegDoctorDetailActivity) start(detail.getIntent())));
	}

	@Test
	public void myFollowsOpenTheDoctor() {
		loggedIn(unique());
		// Second hospital, first group, second department, first doctor: 郑国华 of 中医内科.
		assertEquals("添加关注成功", follow(doctor(1, 0, 1, 0)));
		MyAttentionActivity follows = (MyAttentionActivity) open(launch(), R.id.rl_my_attention);
		waitFor(() -> list(follows).getCount() > 0);
		assertEquals(1, list(follows).getCount());
		assertTrue(rows(list(follows)).get(0).startsWith("郑国华 主任中医师 中医内科 所在：珠海市中西医结合医院"));
		RegDoctorDetailActivity detail = (RegDoctorDetailActivity) open(follows, 0);
		// The detail loads its data after opening, so the name and follow state are waited for.
		waitFor(() -> shown(detail, R.id.tv_name, R.id.tv_attention).equals("郑国华 已关注"));
	}

	@Test
	public void myAppointmentsCancelAnOrder() {
		String name = unique();
		loggedIn(name);
		submit(sure(doctor(0, 1, 1, 1)), name);
		MyRegActivity reg = (MyRegActivity) open(launch(), R.id.rl_my_reg);
		ListView lv = list(reg);
		waitFor(() -> rows(lv).contains("未就诊 (1)"));
		assertEquals(name, text(reg, R.id.tv_name));
		click(reg, R.id.ll_name);
		// The patient popup holds the user's own card, whose number is "C" followed by the login
		// phone.
		assertEquals(asList(name + " C" + SPHelper.make(reg).getStringData("phone", "")), rows(popup()));
		click(reg, R.id.ll_date);
		assertEquals(asList("七天之内", "一个月", "一年", "全部"), rows(popup()));
		// Row 3 is 全部, so every order is listed regardless of date.
		tap(popup(), 3);
		assertEquals("全部", text(reg, R.id.tv_date));
		// Five rows: the four group headers plus the one order under 未就诊.
		waitFor(() -> rows(lv).size() == 5);
		List<String> groups = rows(lv);
		// Removing the order row at index 1 leaves only the headers to compare.
		groups.remove(1);
		assertEquals(asList("未就诊 (1)", "已就诊 (0)", "已取消 (0)", "已爽约 (0)"), groups);

		MyRegDetailActivity order = (MyRegDetailActivity) open(reg, 1);
		assertEquals(name + " 周明 取消订单", shown(order, R.id.tv_people, R.id.tv_doctor, R.id.btn_sure));
		click(order, R.id.btn_sure);
		waitForToast("取消成功");
		assertEquals("已关闭", text(order, R.id.btn_sure));
		click(order, R.id.title_view_iv_left);
		back(order, reg);
		// After cancelling, the order moves under 已取消: rows become 未就诊 (0), 已就诊 (0), 已取消 (1), then
		// the closed order at index 3.
		waitFor(() -> rows(lv).contains("已取消 (1)"));
		assertEquals("未就诊 (0)", rows(lv).get(0));
		assertTrue(rows(lv).get(3), rows(lv).get(3).contains("已关闭 周明"));
	}

	@Test
	public void addAHospitalCardAndSeeIt() {
		String name = unique(), other = unique();
		MainActivity main = loggedIn(name);
		// Switches to the Me tab, whose people entry opens the card list.
		main.findViewById(R.id.main_rb_tab3).performClick();
		idle();
		MyCardActivity cards = (MyCardActivity) open(main, R.id.people);
		addHospitalCard(cards, other);
		waitFor(() -> list(cards).getCount() == 2);
		// The self card "C" + phone comes first, then the added hospital card "H" + name.
		assertEquals(asList(name + " C" + SPHelper.make(main).getStringData("phone", ""), other + " H" + other), rows(list(cards)));

		MyCardDetailActivity detail = (MyCardDetailActivity) open(cards, 1);
		// The detail shows the choices made in addHospitalCard: card type, second hospital, card
		// number, name and 女.
		assertEquals("医院诊疗卡 珠海市中西医结合医院 H" + other + " " + other + " 女",
				shown(detail, R.id.tv_type, R.id.tv_hospital, R.id.et_card, R.id.et_name, R.id.tv_woman));
	}

	static String unique() {
		// The name reuses newPhone's value after its first three characters, so names stay
		// distinct as long as the phones do.
		return "患者" + newPhone().substring(3);
	}

	/** Registration tab → hospitals → departments (left row, right row) → doctors → detail. */
	static RegDoctorDetailActivity doctor(int hospital, int parent, int dept, int doctor) {
		// The hospital row opens the department screen.
		Activity depts = open(open(launch(), R.id.tv_reg), hospital);
		// The parent tap only switches the department list in place.
		tap(list(depts, R.id.lv_dept), parent);
		// The department row opens the doctor list, and the doctor row opens the detail.
		return (RegDoctorDetailActivity) open(open(depts, dept), doctor);
	}

	/** The first slot of the day shown. */
	static RegSureActivity sure(RegDoctorDetailActivity detail) {
		// Row 0 of the detail's list is the first slot of the day currently selected.
		return (RegSureActivity) open(detail, 0);
	}

	/** Picks the card of {@code name} and submits: the appointments screen opened. */
	static MyRegActivity submit(RegSureActivity sure, String name) {
		MyCardActivity cards = (MyCardActivity) open(sure, R.id.tv_name);
		// Row 0 is the user's own card, listed before any added card.
		tap(list(cards), 0);
		back(cards, sure);
		// The picked card's patient name must show on the confirm screen before submitting.
		assertEquals(name, text(sure, R.id.tv_name));
		click(sure, R.id.btn_sure);
		waitForToast("预约提交成功");
		return next(sure, MyRegActivity.class);
	}

	/** 添加: a hospital card of the second hospital, each empty field tried first. */
	static void addHospitalCard(MyCardActivity cards, String name) {
		// The title's right button (添加) opens the add screen.
		MyCardAddActivity add = (MyCardAddActivity) open(cards, R.id.title_view_tv_right);
		loaded();
		// The toasts come in field order, type, hospital, card number, name, so each check passes
		// only once the earlier fields are filled.
		refuses(add, "请选择医疗卡类型");
		click(add, R.id.tv_type);
		// Third choice of the type list: the hospital card.
		pick(2);
		refuses(add, "请选择所属医院");
		click(add, R.id.tv_hospital);
		// Second hospital of the list, 珠海市中西医结合医院.
		pick(1);
		refuses(add, "请填写卡号");
		type(add, R.id.et_card, "H" + name);
		refuses(add, "请输入真实姓名");
		type(add, R.id.et_name, name);
		click(add, R.id.tv_woman);
		click(add, R.id.btn_sure);
		// Saving finishes the add screen; waiting for that keeps back() from running before the
		// card is stored.
		waitFor(add::isFinishing);
		back(add, cards);
	}

	static void refuses(MyCardAddActivity add, String toast) {
		click(add, R.id.btn_sure);
		// Only the latest toast is read, so it must be the one this tap caused.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Taps 关注 (ignored while the screen waits for replies) until a toast answers: its text. */
	static String follow(RegDoctorDetailActivity detail) {
		// Resetting makes any toast counted below the answer to this follow.
		ShadowToast.reset();
		waitFor(() -> list(detail).getCount() > 0);
		// The || short-circuits: once a toast is shown no further tap happens, so a follow is
		// never toggled twice.
		waitFor(() -> ShadowToast.shownToastCount() > 0 || !detail.findViewById(R.id.tv_attention).performClick());
		return ShadowToast.getTextOfLatestToast();
	}

	/** Places left in the first slot shown. */
	static int places(RegDoctorDetailActivity detail) {
		waitFor(() -> list(detail).getCount() > 0);
		// The slot row starts "time places …", e.g. "14:30-17:00 5 …" gives 5.
		return Integer.parseInt(rows(list(detail)).get(0).split(" ")[1]);
	}

	/** Taps the view, or else the row of the screen's list, once it takes taps: the screen it opens. */
	static Activity open(Activity screen, int idOrRow) {
		// Row numbers are small ints that match no view, so a missing view means the int is a list
		// row.
		if (screen.findViewById(idOrRow) == null) {
			tap(list(screen), idOrRow);
		} else {
			// The tap is retried until it is handled and an activity is queued.
			waitFor(() -> screen.findViewById(idOrRow).performClick() && shadowOf(screen).peekNextStartedActivity() != null);
		}
		return next(screen);
	}

	static ListView list(Activity screen) {
		return list(screen, R.id.common_lv);
	}

	static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	static ListView popup() {
		// The list inside the most recently shown popup window.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popu_lv_select);
	}

	static void tap(ListView lv, int row) {
		// Waits until the row exists, so taps on lists still loading don't fail.
		waitFor(() -> lv.getCount() > row);
		// A fresh row view is built from the adapter, and the row number serves as both position
		// and id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		idle();
	}

	/** Each row's visible texts, joined by spaces. */
	static List<String> rows(ListView lv) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getCount(); i++) {
			// Row views are rebuilt on each call, so the texts reflect the adapter at that moment.
			rows.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv))));
		}
		return rows;
	}

	static String nearby(MainActivity main) {
		// The three nearby-hospital name slots, in display order.
		return shown(main, R.id.tv_name1, R.id.tv_name2, R.id.tv_name3);
	}

	/** The texts of these views, joined by spaces. */
	static String shown(Activity screen, int... ids) {
		List<String> texts = new ArrayList<String>();
		for (int id : ids) {
			texts.add(text(screen, id));
		}
		return String.join(" ", texts);
	}
}
