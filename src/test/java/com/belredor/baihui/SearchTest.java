/*
 * Robolectric tests that drive the registration search flows: the search history screen with its
 * type popup, the results screen, the map screen, and the DBManager keyword history behind them.
 * Keywords saved by one search persist in DBManager, so later steps in the same test reopen the
 * history screen to check what the earlier searches stored. Private state such as the popup
 * window, map markers and info window is read by name through field(). List rows are read and
 * tapped through rows() and tap(), which build row views from the adapter rather than relying on
 * laid-out children.
 */
package com.belredor.baihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.belredor.baihui.db.DBManager;
import com.belredor.baihui.model.HospitalModel;
import com.belredor.baihui.ui.MainActivity;
import com.belredor.baihui.ui.registration.RegDeptActivity;
import com.belredor.baihui.ui.registration.RegDoctorActivity;
import com.belredor.baihui.ui.registration.RegDoctorDetailActivity;
import com.belredor.baihui.ui.registration.RegMapActivity;
import com.belredor.baihui.ui.registration.RegSearchActivity;
import com.belredor.baihui.ui.registration.RegSearchHistoryActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

	@Test
	public void hospitalSearchLeadsToDepartmentsAndKeepsKeywordsNewestFirstUntilCleared() {
		// The tab is not ready for taps until its first answers arrive, so every flow starts from
		// registrationTab().
		MainActivity main = registrationTab();
		RegSearchHistoryActivity history = openSearch(main);
		// The history screen opens with the doctor type selected; row 0 of the type popup switches
		// it to hospitals.
		assertEquals("医生", text(history, R.id.tv_select));
		click(history, R.id.tv_select);
		tap(popup(history), 0);
		assertEquals("医院", text(history, R.id.tv_select));
		type(history, R.id.et_search, "人民");
		click(history, R.id.tv_search);
		RegSearchActivity search = next(history, RegSearchActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.common_lv);
		// The results list has no adapter until the answer arrives, and rows() would then return
		// an empty list, so the test waits before asserting.
		waitFor(() -> lv.getAdapter() != null);
		// Both hospitals whose names contain 人民 are listed.
		assertEquals(Arrays.asList("珠海市人民医院", "珠海市香洲区人民医院"), rows(lv, R.id.tv_name));
		type(search, R.id.et_search, "中西");
		click(search, R.id.tv_search);
		// A second search on the results screen refills the same list, so the wait compares the
		// rows themselves rather than checking for an adapter.
		waitFor(() -> rows(lv, R.id.tv_name).equals(Arrays.asList("珠海市中西医结合医院")));
		tap(lv, 0);
		assertEquals("珠海市中西医结合医院", text(next(search, RegDeptActivity.class), R.id.title_view_tv_title));

		// openSearch() starts a new history screen. Its list is empty because only hospital
		// keywords were saved and the doctor type is selected again.
		history = openSearch(main);
		ListView historyLv = (ListView) history.findViewById(R.id.common_lv);
		assertEquals(Arrays.asList(), rows(historyLv, R.id.tv_text));
		click(history, R.id.tv_select);
		tap(popup(history), 0);
		// Newest first: 中西 was searched after 人民. The single footer is the row that clears the
		// history.
		assertEquals(Arrays.asList("中西", "人民"), rows(historyLv, R.id.tv_text));
		assertEquals(1, historyLv.getFooterViewsCount());
		// Position 1 is the second keyword, 人民. Tapping it reruns that search with the keyword
		// already filled in.
		tap(historyLv, 1);
		RegSearchActivity again = next(history, RegSearchActivity.class);
		assertEquals("人民", text(again, R.id.et_search));
		ListView againLv = (ListView) again.findViewById(R.id.common_lv);
		waitFor(() -> rows(againLv, R.id.tv_name).size() == 2);
		// With two keyword rows, position 2 is the footer. Tapping it empties the list, removes
		// the footer and deletes the hospital keywords (type 0) from the database.
		tap(historyLv, 2);
		assertEquals(Arrays.asList(), rows(historyLv, R.id.tv_text));
		assertEquals(0, historyLv.getFooterViewsCount());
		assertEquals(Arrays.asList(), new DBManager(history).queryList(0));
	}

	@Test
	public void departmentAndDoctorSearchesLeadToTheirScreensAndKeepTheTypeSearched() {
		MainActivity main = registrationTab();
		RegSearchHistoryActivity history = openSearch(main);
		// With no keyword typed, the screen only shows a toast and starts no activity.
		click(history, R.id.tv_search);
		assertTrue(ShadowToast.showedToast("请输入要搜索医院，医生，科室"));
		assertNull(shadowOf(history).peekNextStartedActivity());
		// A doctor's name searched under the default type leads to that doctor's detail screen.
		type(history, R.id.et_search, "陈建华");
		click(history, R.id.tv_search);
		RegSearchActivity search = next(history, RegSearchActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.common_lv);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals(Arrays.asList("陈建华"), rows(lv, R.id.tv_name));
		tap(lv, 0);
		RegDoctorDetailActivity detail = next(search, RegDoctorDetailActivity.class);
		assertEquals("陈建华", text(detail, R.id.tv_name));

		// the type picked on the results screen applies to the next search and to its history
		click(search, R.id.tv_select);
		// Popup row 1 selects departments, so the results show 骨伤科 with the hospital it belongs
		// to.
		tap(popup(search), 1);
		type(search, R.id.et_search, "骨伤");
		click(search, R.id.tv_search);
		waitFor(() -> rows(lv, R.id.tv_name).equals(Arrays.asList("骨伤科")));
		assertEquals(Arrays.asList("所在:珠海市中西医结合医院"), rows(lv, R.id.tv_belong));
		tap(lv, 0);
		assertEquals("骨伤科", text(next(search, RegDoctorActivity.class), R.id.title_view_tv_title));
		// A search with no matches still completes with an empty adapter, and its keyword is still
		// saved; 无此科室 shows up in the history below.
		type(search, R.id.et_search, "无此科室");
		click(search, R.id.tv_search);
		waitFor(() -> lv.getAdapter().getCount() == 0);

		history = openSearch(main);
		ListView historyLv = (ListView) history.findViewById(R.id.common_lv);
		// Only 陈建华 is listed for doctors, because the keywords typed after switching to
		// departments went into the department history.
		assertEquals(Arrays.asList("陈建华"), rows(historyLv, R.id.tv_text));
		click(history, R.id.tv_select);
		tap(popup(history), 1);
		assertEquals(Arrays.asList("无此科室", "骨伤"), rows(historyLv, R.id.tv_text));
	}

	@Test
	public void historyIsPerTypeNewestFirstWithoutDuplicatesAndPrunedToTen() {
		// The database is opened on the application context, with no activity needed.
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.addMenu("人民", 0, "");
		db.addMenu("中西", 0, "");
		db.addMenu("骨科", 1, "");
		// Adding 人民 again moves it to the front instead of duplicating it, giving [人民, 中西]. 骨科 is
		// stored under type 1 and stays apart.
		db.addMenu("人民", 0, "");
		assertEquals(Arrays.asList("人民", "中西"), db.queryList(0));
		for (int i = 1; i <= 12; i++) {
			db.addMenu("医生" + i, 2, "");
		}
		// Of the 12 doctor keywords, pruning keeps MAX_COUNT. The asserts show the newest ten
		// kept, from 医生12 at index 0 down to 医生3 at index 9, with 医生1 and 医生2 dropped.
		db.deleteLineWithoutLast(db.queryAll(2));
		List<String> doctors = db.queryList(2);
		assertEquals(DBManager.MAX_COUNT, doctors.size());
		assertEquals("医生12", doctors.get(0));
		assertEquals("医生3", doctors.get(9));
		// Clearing type 0 leaves the type 1 keyword in place.
		db.deleteAll(0);
		assertEquals(Arrays.asList(), db.queryList(0));
		assertEquals(Arrays.asList("骨科"), db.queryList(1));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mapMarksEachHospitalAndItsSearchListsMatchesThatLeadToDepartments() {
		MainActivity main = registrationTab();
		click(main, R.id.tv_map);
		RegMapActivity map = next(main, RegMapActivity.class);
		BaiduMap baidu = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// The live markers list is kept, so the wait below sees it fill as the hospitals arrive.
		List<Marker> markers = (List<Marker>) field(baidu, "markers");
		waitFor(() -> markers.size() > 0);
		List<String> marked = new ArrayList<String>();
		for (Marker m : markers) {
			// Each marker carries its HospitalModel under the key "info".
			HospitalModel h = (HospitalModel) m.getExtraInfo().get("info");
			marked.add(String.format("%s %.4f %.4f", h.hospitalName, m.getPosition().latitude, m.getPosition().longitude));
		}
		assertEquals(Arrays.asList("珠海市人民医院 22.2719 113.5669", "珠海市中西医结合医院 22.2296 113.5395",
				"珠海市香洲区人民医院 22.2655 113.5412", "珠海市斗门区侨立中医院 22.2078 113.2961"), marked);
		// The map centre's latitude is that of the last marker, 22.2078 (斗门), and the zoom is 13.
		MapStatus status = (MapStatus) field(baidu, "mapStatus");
		assertEquals(22.2078, status.target.latitude, 1e-4);
		assertEquals(13, status.zoom, 0);

		assertNull(field(baidu, "infoWindow"));
		// The registered click listener is called directly with the third marker. It returns true
		// and opens an info window at that marker, whose tv_local shows the hospital's name and,
		// when clicked, opens its departments.
		assertTrue(((BaiduMap.OnMarkerClickListener) field(baidu, "markerClickListener")).onMarkerClick(markers.get(2)));
		Object info = field(baidu, "infoWindow");
		assertEquals(markers.get(2).getPosition(), field(info, "position"));
		TextView name = (TextView) ((View) field(info, "view")).findViewById(R.id.tv_local);
		assertEquals("珠海市香洲区人民医院", name.getText().toString());
		name.performClick();
		assertEquals("珠海市香洲区人民医院", text(next(map, RegDeptActivity.class), R.id.title_view_tv_title));

		click(map, R.id.tv_search);
		assertTrue(ShadowToast.showedToast("请输入要搜索的医院"));
		// For a keyword with no match, the screen only shows a toast, and popupWindow stays null.
		type(map, R.id.et_search, "无此医院");
		click(map, R.id.tv_search);
		waitForToast("亲！没找到对应的数据");
		assertNull(field(map, "popupWindow"));
		type(map, R.id.et_search, "斗门");
		click(map, R.id.tv_search);
		waitFor(() -> field(map, "popupWindow") != null);
		assertEquals(Arrays.asList("珠海市斗门区侨立中医院"), rows(popup(map), R.id.tv_name));
		// A second search reuses the popup, so the wait checks its row count. The marker count
		// stays at 4: search results add no markers.
		type(map, R.id.et_search, "人民");
		click(map, R.id.tv_search);
		waitFor(() -> popup(map).getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("珠海市人民医院", "珠海市香洲区人民医院"), rows(popup(map), R.id.tv_name));
		assertEquals(4, markers.size());
		tap(popup(map), 0);
		RegDeptActivity dept = next(map, RegDeptActivity.class);
		assertEquals("珠海市人民医院", text(dept, R.id.title_view_tv_title));
		// The department screen gets the hospital's id as the "id" extra.
		assertEquals("H001", dept.getIntent().getStringExtra("id"));
	}

	/** A new user on the registration tab, once its first answers are in (it ignores taps until then). */
	private static MainActivity registrationTab() {
		MainActivity main = loggedIn("路人");
		// An empty tv_name1 means the tab's first answer has not been shown yet.
		waitFor(() -> text(main, R.id.tv_name1).length() > 0);
		return main;
	}

	/**
	 * Each call starts a new RegSearchHistoryActivity, which is why history reflects searches made
	 * since the previous one.
	 */
	private static RegSearchHistoryActivity openSearch(MainActivity main) {
		click(main, R.id.tv_search);
		return next(main, RegSearchHistoryActivity.class);
	}

	/** The list of the popup the screen shows. */
	private static ListView popup(Activity screen) {
		PopupWindow window = (PopupWindow) field(screen, "popupWindow");
		// A popup that exists but is hidden fails here, instead of yielding rows left over from an
		// earlier search.
		assertTrue(window.isShowing());
		return (ListView) window.getContentView().findViewById(R.id.popu_lv_select);
	}

	private static void tap(ListView lv, int position) {
		// The row view comes from the adapter, and its position doubles as the id. Positions count
		// footers too, so the position just past the last row reaches a footer.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** The text of view {@code id} in each row of the list, footers left out. */
	private static List<String> rows(ListView lv, int id) {
		List<String> rows = new ArrayList<String>();
		// The adapter is checked on every pass, so a list that has no adapter yet gives an empty
		// list instead of throwing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return rows;
	}

	private static Object field(Object owner, String name) {
		// getDeclaredField sees only fields declared in that exact class, so the loop climbs
		// through the superclasses. The first class that declares the name wins, and if none does,
		// the test fails with an AssertionError.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				continue;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
