/*
 * Robolectric tests that drive the account screens through AppTest's helpers against the back end
 * running in this JVM: registering with a card, the checks on the register and card screens,
 * login, password reset, setting a password and logging out. Most tests register a phone from
 * newPhone so accounts left by other tests cannot collide. Screens move only through next and
 * back, so each test's steps follow the order in which the app starts and finishes its activities,
 * and results are checked through toasts, screen classes and values read back from SPHelper.
 */
package com.belredor.baihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belredor.baihui.ui.CodeActivity;
import com.belredor.baihui.ui.LoginActivity;
import com.belredor.baihui.ui.MainActivity;
import com.belredor.baihui.ui.PrivacyActivity;
import com.belredor.baihui.ui.RegisterActivity;
import com.belredor.baihui.ui.SetPwdActivity;
import com.belredor.baihui.ui.me.BindCardActivity;
import com.belredor.baihui.ui.setting.SettingActivity;
import com.belredor.baihui.utils.SPHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

	/**
	 * Reads the preferences of the Robolectric application, so assertions see what login,
	 * registration or reset stored there.
	 */
	private static SPHelper sp() {
		return SPHelper.make(RuntimeEnvironment.getApplication());
	}

	/**
	 * Used for checks answered without the back end: click idles the main looper, so a toast from
	 * synchronous validation is already recorded; back-end replies need waitForToast instead.
	 */
	private static void toast(Activity screen, int id, String text) {
		click(screen, id);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Unlike click, it does not assert what performClick returns; the idle lets the chosen tab's
	 * content be laid out before it is read.
	 */
	private static void tab(Activity main, int id) {
		main.findViewById(id).performClick();
		idle();
	}

	/**
	 * After the card is bound, back hands BindCardActivity's result to RegisterActivity and then
	 * to LoginActivity, and the assertions show the login screen filled with the new phone and
	 * password; logging in then stores the card number and the chosen gender.
	 */
	@Test
	public void registerWithAHospitalCardThenLogInWithTheFilledFields() {
		String phone = newPhone();
		LoginActivity login = (LoginActivity) launch();
		click(login, R.id.login_tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.et_phone, phone);
		type(register, R.id.et_pwd, "abc123");
		type(register, R.id.et_again, "abc123");
		click(register, R.id.tv_agree);
		click(register, R.id.btn_sure);
		BindCardActivity bind = next(register, BindCardActivity.class);
		loaded();
		click(bind, R.id.tv_type);
		// Row 2 of the card-type dialog is a hospital card, which requires a hospital; row 0, used
		// by AppTest.register, hides the hospital row.
		pick(2);
		assertEquals("医院医疗卡", text(bind, R.id.tv_type));
		click(bind, R.id.tv_hospital);
		pick(1);
		assertEquals("珠海市中西医结合医院", text(bind, R.id.tv_hospital));
		type(bind, R.id.et_card, "H" + phone);
		type(bind, R.id.et_name, "李四");
		click(bind, R.id.tv_woman);
		click(bind, R.id.btn_sure);
		// The toast follows a back-end reply that arrives on another thread, so it is polled for
		// rather than read at once.
		waitForToast("注册成功");
		back(bind, register);
		back(register, login);
		assertEquals(phone, text(login, R.id.login_et_phone));
		assertEquals("abc123", text(login, R.id.login_et_password));

		click(login, R.id.login_btn_login);
		// Login finishes only after the back end answers; calling next earlier would fail its
		// assertNotNull because no screen has been requested yet.
		waitFor(login::isFinishing);
		MainActivity main = next(login, MainActivity.class);
		assertEquals("H" + phone, sp().getStringData("cardNo", ""));
		// Tapping the woman option is stored as gender "2".
		assertEquals("2", sp().getStringData("userGender", ""));
		tab(main, R.id.main_rb_tab3);
		// Tab 3 lists the bound card holder with the self marker in parentheses before the name.
		assertTrue(texts(main).contains("(本人)李四"));
	}

	/**
	 * The order of the refusals shows the order of the register checks: empty phone, phone format,
	 * empty password, length under 6, mismatch, then agreement.
	 */
	@Test
	public void registerScreenChecksItsFieldsAndOpensTheTerms() {
		LoginActivity login = (LoginActivity) launch();
		click(login, R.id.login_tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		toast(register, R.id.btn_sure, "电话不能为空");
		// An eleven-digit number is still refused, so the phone check is more than a length test.
		type(register, R.id.et_phone, "12345678901");
		toast(register, R.id.btn_sure, "电话号码不正确");
		type(register, R.id.et_phone, newPhone());
		toast(register, R.id.btn_sure, "密码不能为空");
		type(register, R.id.et_pwd, "12345");
		type(register, R.id.et_again, "12345");
		toast(register, R.id.btn_sure, "密码不能小于6位");
		type(register, R.id.et_pwd, "123456");
		toast(register, R.id.btn_sure, "两次密码输入不一致");
		type(register, R.id.et_again, "123456");
		toast(register, R.id.btn_sure, "亲！你还没同意注册协议");
		click(register, R.id.tv_agree);
		// Two taps toggle the agreement on and back off, so the agreement refusal repeats.
		click(register, R.id.tv_agree);
		toast(register, R.id.btn_sure, "亲！你还没同意注册协议");
		// None of the refused clicks started another screen.
		assertEquals(null, shadowOf(register).getNextStartedActivity());

		click(register, R.id.tv_rule);
		Activity terms = next(register, PrivacyActivity.class);
		assertTrue(texts(terms).contains("注册协议"));
	}

	/**
	 * The phone is registered first, so the second registration with it passes every local check
	 * and is refused by the back end, leaving the card screen open.
	 */
	@Test
	public void bindCardChecksItsFieldsRefusesATakenPhoneAndCancels() {
		String phone = newPhone();
		LoginActivity login = register(phone, "王五");
		click(login, R.id.login_tv_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.et_phone, phone);
		type(register, R.id.et_pwd, PWD);
		type(register, R.id.et_again, PWD);
		click(register, R.id.tv_agree);
		click(register, R.id.btn_sure);
		BindCardActivity bind = next(register, BindCardActivity.class);
		loaded();
		toast(bind, R.id.btn_sure, "请选择医疗卡类型");
		click(bind, R.id.tv_type);
		pick(2);
		toast(bind, R.id.btn_sure, "请选择所属医院");
		click(bind, R.id.tv_type);
		// Switching back to row 0 hides the hospital row, so the hospital check drops out and the
		// next refusal is for the card number.
		pick(0);
		assertEquals(View.GONE, bind.findViewById(R.id.ll_hospital).getVisibility());
		toast(bind, R.id.btn_sure, "请填写卡号");
		type(bind, R.id.et_card, "C" + phone);
		toast(bind, R.id.btn_sure, "请输入真实姓名");
		type(bind, R.id.et_name, "王五");
		click(bind, R.id.btn_sure);
		waitForToast("该手机号已注册");
		assertFalse(bind.isFinishing());

		// The right title button cancels: BindCardActivity finishes, and once its result is handed
		// back the register screen finishes as well.
		click(bind, R.id.title_view_tv_right);
		back(bind, register);
		assertTrue(register.isFinishing());
	}

	/**
	 * A valid login leaves tab 1 checked and stores the login flag, name, phone and a nonempty
	 * user id.
	 */
	@Test
	public void logInStoresTheUserAndOpensTheRegistrationTab() {
		String phone = newPhone();
		LoginActivity login = register(phone, "赵六");
		type(login, R.id.login_et_phone, phone);
		type(login, R.id.login_et_password, PWD);
		click(login, R.id.login_btn_login);
		waitForToast("登录成功");
		MainActivity main = next(login, MainActivity.class);
		assertTrue(((android.widget.RadioButton) main.findViewById(R.id.main_rb_tab1)).isChecked());
		assertTrue(sp().getBooleanData("login", false));
		assertEquals("赵六", sp().getStringData("userName", ""));
		assertEquals(phone, sp().getStringData("phone", ""));
		assertFalse(sp().getStringData("userId", "").isEmpty());
	}

	/**
	 * An empty password or an empty phone gives the same toast with no request; a wrong password
	 * and an unknown phone each need a back-end answer.
	 */
	@Test
	public void logInRefusesEmptyFieldsAWrongPasswordAndAnUnknownPhone() {
		String phone = newPhone();
		LoginActivity login = register(phone, "孙七");
		type(login, R.id.login_et_password, "");
		toast(login, R.id.login_btn_login, "账号和密码不能为空");
		type(login, R.id.login_et_password, PWD);
		type(login, R.id.login_et_phone, "");
		toast(login, R.id.login_btn_login, "账号和密码不能为空");
		type(login, R.id.login_et_phone, phone);
		type(login, R.id.login_et_password, "654321");
		click(login, R.id.login_btn_login);
		waitForToast("密码错误");
		type(login, R.id.login_et_phone, newPhone());
		click(login, R.id.login_btn_login);
		waitForToast("该手机号尚未注册");
		// After all four refusals the login screen stays open and the login flag stays false; the
		// default given is false, so an absent flag also passes.
		assertFalse(login.isFinishing());
		assertFalse(sp().getBooleanData("login", false));
	}

	@Test
	public void resetThePasswordWithACode() {
		String phone = newPhone();
		LoginActivity login = register(phone, "周八");
		click(login, R.id.login_tv_forget);
		// The code screen opens with the phone taken from the login field.
		CodeActivity code = next(login, CodeActivity.class);
		assertEquals(phone, text(code, R.id.et_phone));
		click(code, R.id.tv_get);
		waitForToast("验证码获取成功！");
		// The countdown starts at 60 after a successful request, and one second of main-looper
		// time steps it to 59, so it runs on delayed main-thread messages.
		assertEquals("重新发送(60)", text(code, R.id.tv_get));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("重新发送(59)", text(code, R.id.tv_get));
		// The issued code is read from the preferences key "code" and typed in.
		type(code, R.id.et_code, sp().getStringData("code", ""));
		type(code, R.id.et_pwd, "newpwd1");
		type(code, R.id.et_again, "newpwd1");
		click(code, R.id.btn_sure);
		waitForToast("重置密码成功！");
		assertTrue(code.isFinishing());

		// A fresh launch shows login with the new password filled in, and the old password is
		// refused, so the reset replaced it.
		login = (LoginActivity) launch();
		assertEquals("newpwd1", text(login, R.id.login_et_password));
		type(login, R.id.login_et_password, PWD);
		click(login, R.id.login_btn_login);
		waitForToast("密码错误");
		logIn(login, phone, "newpwd1");
	}

	@Test
	public void resetChecksItsFieldsTheCountdownAndTheCode() {
		String phone = newPhone();
		LoginActivity login = register(phone, "吴九");
		// Clearing the login phone first leaves the code screen's phone empty.
		type(login, R.id.login_et_phone, "");
		click(login, R.id.login_tv_forget);
		CodeActivity code = next(login, CodeActivity.class);
		assertEquals("获取验证码", text(code, R.id.tv_get));
		toast(code, R.id.tv_get, "电话不能为空");
		type(code, R.id.et_phone, "1234");
		toast(code, R.id.tv_get, "电话号码不正确");
		// The confirm button checks the phone format before it looks at the code.
		toast(code, R.id.btn_sure, "电话号码不正确");
		type(code, R.id.et_phone, phone);
		toast(code, R.id.btn_sure, "验证码不能为空");
		// Any nonempty code passes the local checks; only the back end rejects it.
		type(code, R.id.et_code, "000000x");
		toast(code, R.id.btn_sure, "密码不能为空");
		type(code, R.id.et_pwd, "12345");
		type(code, R.id.et_again, "12345");
		toast(code, R.id.btn_sure, "密码不能小于6位");
		// The confirmation is set before the password so that, once the length check passes, the
		// mismatch is what remains.
		type(code, R.id.et_again, "123457");
		type(code, R.id.et_pwd, "123456");
		toast(code, R.id.btn_sure, "两次密码输入不一致");
		type(code, R.id.et_again, "123456");
		click(code, R.id.btn_sure);
		waitForToast("验证码不正确");
		type(code, R.id.et_phone, newPhone());
		click(code, R.id.tv_get);
		waitForToast("该手机号尚未注册");
		type(code, R.id.et_phone, phone);

		// A second request one second into the countdown is ignored: no toast, and the label keeps
		// counting from 59.
		click(code, R.id.tv_get);
		waitForToast("验证码获取成功！");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ShadowToast.reset();
		click(code, R.id.tv_get);
		assertEquals("重新发送(59)", text(code, R.id.tv_get));
		assertEquals(0, ShadowToast.shownToastCount());
		// Sixty-one more seconds run the countdown past zero, which restores the label and leaves
		// codeTime stored as 0.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals("获取验证码", text(code, R.id.tv_get));
		assertEquals(0, sp().getIntData("codeTime", -1));
	}

	/**
	 * Logging out clears the login flag, finishes settings and main, and starts LoginActivity; a
	 * fresh launch then lands on login.
	 */
	@Test
	public void logOutFromTheSettings() {
		MainActivity main = loggedIn("郑十");
		tab(main, R.id.main_rb_tab3);
		click(main, R.id.tv_my_setting);
		SettingActivity setting = next(main, SettingActivity.class);
		click(setting, R.id.setting_tv_out);
		assertFalse(sp().getBooleanData("login", true));
		assertTrue(setting.isFinishing());
		assertTrue(main.isFinishing());
		next(setting, LoginActivity.class);
		assertEquals(LoginActivity.class, launch().getClass());
	}

	/**
	 * SetPwdActivity is started directly by intent; with an empty confirmation it shows the same
	 * empty-password toast as with an empty password.
	 */
	@Test
	public void setPwdChecksItsTwoFields() {
		Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class));
		assertEquals("注册", text(screen, R.id.setpwd_btn_send));
		toast(screen, R.id.setpwd_btn_send, "密码不能为空");
		type(screen, R.id.setpwd_et_pwd, "123456");
		toast(screen, R.id.setpwd_btn_send, "密码不能为空");
		type(screen, R.id.setpwd_et_again, "123457");
		toast(screen, R.id.setpwd_btn_send, "两次密码输入不一致");
	}
}
