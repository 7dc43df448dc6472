// Stands in for the hospital back-end (not reachable here): its rules and its state, answering each methodCode.
package backend;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import backend.Seed.BigDept;
import backend.Seed.Consult;
import backend.Seed.Dept;
import backend.Seed.Doctor;
import backend.Seed.Evaluation;
import backend.Seed.Hospital;
import backend.Seed.Reply;
import backend.Seed.Work;

final class Rules {

	// the same secret as the app's Config.key
	static final String KEY = "b8e1d2c7a3f94e6d";

	private static final String[] HEADER = { "hospitalId", "openId", "signature", "nonceStr" };
	// each methodCode with the request fields it must carry besides the header
	private static final Map<String, String[]> FIELDS = new HashMap<String, String[]>();
	static {
		String[] rows = {
			"CustomerLogin:telephone,password",
			"ResetPassword:telephone,userName,newPassword",
			"Register:cardId,cardType,patientName,gender,telephone,userName,password",
			"UpdateUserInfo:userId,userName,userNickname,userAge,userGender,userAddr,userPic",
			"SubmitFeedback:content,userId,type",
			"GetHospitalInformation:",
			"GetNearHospitalReportList:x,y,page",
			"GetNearHospitalKeywordSearch:keyword",
			"OcHospitalKeywordSearch:keyword",
			"GetDeptInformation:deptId",
			"GetALLDeptInfo:keyword",
			"OcDeptKeywordSearch:keyword",
			"GetDoctorInformation:deptId",
			"GetWordInformation:doctorId",
			"GetKeyDoctor:keyword",
			"OcDoctorKeywordSearch:keyword",
			"GetOnlineOcDoctorList:",
			"GetOcDoctorDetail:doctorId",
			"GetOcEvaluationList:doctorId",
			"GetOcBigDeptList:",
			"JudgeAttentionDoctor:userId,doctorId,type",
			"SaveAttentionDoctor:userId,doctorId,hospitalName,doctorName,doctorRank,doctorPic,deptName,type",
			"CancelAttentionDoctor:userId,doctorId,type",
			"GetAttentionDoctorList:userId",
			"AddCard:cardId,cardType,patientName,gender,telephone",
			"GetCardsList002:telephone,userName",
			"SubmitOrder:workId,wordDate,cardId,cardType,patientName,telephone,hospitalName,deptId,deptName,doctorId,doctorName",
			"GetRegOrderInfo001:name,type",
			"GetRegOrderInfo003:telephone",
			"CancelOrder:orderNo",
			"SubmitFreeConsult:userId,doctorId,mainDesc,mainSymptomTime,mainDrug,bigDeptId,mainPic,mainAge,mainGender",
			"GetFreeConsultList:pageSize,currPage",
			"GetFreeConsultDetailInformation:mainId",
			"GetFreeConsultDetailList:mainId,pageSize,currPage",
			"FreeConsultAdopt:mainId",
			"FreeConsultCancel:mainId",
		};
		for (String row : rows) {
			int c = row.indexOf(':');
			String f = row.substring(c + 1);
			FIELDS.put(row.substring(0, c), f.isEmpty() ? new String[0] : f.split(","));
		}
	}

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

	static final class User {
		String id, telephone, password, userName, nickname = "", age = "", gender, addr = "", pic = "", createTime;
	}

	static final class Card {
		String userId, cardId, cardType, ownerName, ownerSex, ownerTel, hospitalId, hospitalName, createTime;
	}

	static final class Order {
		String orderNo, workId, telephone, cardId, ownerName, patientName, hospitalId, hospitalName, deptId, deptName, doctorId,
				doctorName, wordDate, amount, state = "WAIT";
		LocalDateTime time;
	}

	// one schedule slot: a work pattern row on one date
	static final class Slot {
		String id;
		Work work;
		Doctor doctor;
		Dept dept;
		Hospital hospital;
		LocalDate date;
	}

	private final Seed seed;
	private final Map<String, Hospital> hospitalById = new HashMap<String, Hospital>();
	private final Map<String, Dept> deptById = new HashMap<String, Dept>();
	private final Map<String, Doctor> doctorById = new HashMap<String, Doctor>();
	private final Map<String, Consult> consultById = new HashMap<String, Consult>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Card> cards = new ArrayList<Card>();
	private final List<Order> orders = new ArrayList<Order>();
	// userId -> doctorId -> type (GH or ZX) as saved
	private final Map<String, Map<String, String>> follows = new HashMap<String, Map<String, String>>();
	private final List<Consult> consults = new ArrayList<Consult>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	// the verification code sent to each telephone
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private int nextUser = 10001, nextConsult = 1001, nextReply = 5001, nextOrder = 1;

	Rules(Seed seed) {
		this.seed = seed;
		for (Hospital h : seed.hospitals) {
			hospitalById.put(h.id, h);
		}
		for (Dept d : seed.depts) {
			deptById.put(d.id, d);
		}
		for (Doctor d : seed.doctors) {
			doctorById.put(d.id, d);
		}
		for (Consult c : seed.consults) {
			c.id = String.valueOf(nextConsult++);
			for (Reply r : c.replies) {
				r.id = String.valueOf(nextReply++);
			}
			consults.add(c);
			consultById.put(c.id, c);
		}
	}

	static boolean signed(String hospitalId, String method, String nonceStr, String openId, String signature) {
		return md5("hospitalId=" + hospitalId + "&method=" + method + "&nonceStr=" + nonceStr + "&openId=" + openId + "&key=" + KEY)
				.equalsIgnoreCase(signature);
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// the feedback kept, each { userId, content, time, type }
	synchronized List<String[]> feedback() {
		return new ArrayList<String[]>(feedback);
	}

	// the response XML for one request message
	synchronized String answer(String message) {
		if (message == null || message.trim().isEmpty()) { return fail("请求内容为空").toString(); }
		String method;
		Map<String, String> p = new HashMap<String, String>();
		try {
			Element root = Seed.read(new InputSource(new StringReader(message))).getDocumentElement();
			Element m = Seed.child(root, "methodCode");
			method = m == null ? null : m.getTextContent().trim();
			Element param = Seed.child(root, "methodParam");
			if (param != null) {
				for (Element e : Seed.children(param)) {
					p.put(e.getLocalName(), e.getTextContent().trim());
				}
			}
		} catch (Exception e) {
			return fail("请求格式有误").toString();
		}
		if (method == null || method.isEmpty()) { return fail("缺少字段 methodCode").toString(); }
		for (String h : HEADER) {
			if (!p.containsKey(h)) { return fail("缺少字段 " + h).toString(); }
		}
		if (!signed(p.get("hospitalId"), method, p.get("nonceStr"), p.get("openId"), p.get("signature"))) { return fail("签名错误").toString(); }
		String[] need = FIELDS.get(method);
		if (need == null) { return fail("未知的方法 " + method).toString(); }
		for (String f : need) {
			if (!p.containsKey(f)) { return fail("缺少字段 " + f).toString(); }
		}
		return handle(method, p).toString();
	}

	private Out handle(String method, Map<String, String> p) {
		switch (method) {
		case "CustomerLogin": {
			User u = userByPhone(p.get("telephone"));
			if (u == null) { return fail("该手机号尚未注册"); }
			if (!u.password.equals(p.get("password"))) { return fail("密码错误"); }
			List<Card> own = cardsOf(u);
			int waiting = 0, miss = 0;
			for (Order o : orders) {
				if (o.telephone.equals(u.telephone) && "WAIT".equals(o.state)) {
					waiting++;
					miss += fen(o.amount);
				}
			}
			return ok("登录成功").f("userId", u.id).f("userName", u.userName).f("nickname", u.nickname).f("telephone", u.telephone)
					.f("cardNo", own.isEmpty() ? "" : own.get(0).cardId).f("state", own.isEmpty() ? "1" : "2")
					.f("createTime", u.createTime).f("urlPic", u.pic).f("userAge", u.age).f("userGender", u.gender)
					.f("userAddr", u.addr).f("pic", u.pic).f("orderCount", waiting).f("orderMiss", yuan(miss));
		}
		case "ResetPassword": {
			User u = userByPhone(p.get("telephone"));
			if (u == null) { return fail("该手机号尚未注册"); }
			// no code and no password: the app asks for a verification code for this telephone
			if (p.get("userName").isEmpty() && p.get("newPassword").isEmpty()) {
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(u.telephone, code);
				return ok("验证码已发送").f("code", code);
			}
			// the typed verification code comes in userName
			if (!p.get("userName").equals(codes.get(u.telephone))) { return fail("验证码不正确"); }
			if (p.get("newPassword").isEmpty()) { return fail("请输入新密码"); }
			codes.remove(u.telephone);
			u.password = p.get("newPassword");
			return ok("密码已重置");
		}
		case "Register": {
			if (p.get("telephone").isEmpty() || p.get("password").isEmpty()) { return fail("请输入手机号和密码"); }
			if (userByPhone(p.get("telephone")) != null) { return fail("该手机号已注册"); }
			String error = checkCard(p);
			if (error != null) { return fail(error); }
			User u = new User();
			u.id = String.valueOf(nextUser++);
			u.telephone = p.get("telephone");
			u.password = p.get("password");
			u.userName = p.get("patientName");
			u.gender = p.get("gender");
			u.createTime = LocalDateTime.now().format(TIME);
			users.put(u.id, u);
			addCard(u, p);
			return ok("注册成功");
		}
		case "AddCard": {
			User u = userByPhone(p.get("telephone"));
			if (u == null) { return fail("该手机号尚未注册"); }
			for (Card c : cardsOf(u)) {
				if (c.cardId.equals(p.get("cardId")) && c.cardType.equals(p.get("cardType"))) { return fail("该卡已添加"); }
			}
			String error = checkCard(p);
			if (error != null) { return fail(error); }
			addCard(u, p);
			return ok("添加成功");
		}
		case "GetCardsList002": {
			Out out = ok("成功");
			User u = userByPhone(p.get("telephone"));
			if (u != null) {
				for (Card c : cardsOf(u)) {
					out.open("cardInfo").f("cardId", c.cardId).f("cardType", c.cardType).f("cardState", "1").f("ownerName", c.ownerName)
							.f("createTime", c.createTime).f("hospitalId", c.hospitalId).f("hospitalName", c.hospitalName)
							.f("ownerSex", c.ownerSex).f("ownerTel", c.ownerTel).f("ownerAddr", "").f("ownerBirthday", "").close();
				}
			}
			return out;
		}
		case "UpdateUserInfo": {
			User u = users.get(p.get("userId"));
			if (u == null) { return fail("用户不存在"); }
			u.nickname = p.get("userNickname");
			u.age = p.get("userAge");
			u.gender = p.get("userGender");
			u.pic = p.get("userPic");
			return ok("修改成功");
		}
		case "SubmitFeedback":
			feedback.add(new String[] { p.get("userId"), p.get("content"), LocalDateTime.now().format(TIME), p.get("type") });
			return ok("感谢您的反馈");
		case "GetHospitalInformation":
			return hospitals(seed.hospitals);
		case "GetNearHospitalReportList": {
			// x is the latitude and y the longitude; 3 a page, the last page may hold fewer and none come after it
			final double lat, lng;
			int page;
			try {
				lat = Double.parseDouble(p.get("x"));
				lng = Double.parseDouble(p.get("y"));
				page = Math.max(1, Integer.parseInt(p.get("page")));
			} catch (NumberFormatException e) {
				return fail("位置或页码有误");
			}
			List<Hospital> sorted = new ArrayList<Hospital>(seed.hospitals);
			Collections.sort(sorted, new Comparator<Hospital>() {
				@Override
				public int compare(Hospital a, Hospital b) {
					return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
				}
			});
			List<Hospital> shown = new ArrayList<Hospital>();
			for (long i = (page - 1L) * 3; i < sorted.size() && i < page * 3L; i++) {
				shown.add(sorted.get((int) i));
			}
			return hospitals(shown);
		}
		case "GetNearHospitalKeywordSearch":
		case "OcHospitalKeywordSearch": {
			List<Hospital> found = new ArrayList<Hospital>();
			for (Hospital h : seed.hospitals) {
				if (h.name.contains(p.get("keyword"))) {
					found.add(h);
				}
			}
			return hospitals(found);
		}
		case "GetDeptInformation": {
			// sorted by parent: the screen groups consecutive runs of one parentId
			List<Dept> found = new ArrayList<Dept>();
			for (Dept d : seed.depts) {
				if (d.hospitalId.equals(p.get("hospitalId"))) {
					found.add(d);
				}
			}
			Collections.sort(found, new Comparator<Dept>() {
				@Override
				public int compare(Dept a, Dept b) {
					return a.parentId.compareTo(b.parentId);
				}
			});
			return depts(found);
		}
		case "GetALLDeptInfo":
		case "OcDeptKeywordSearch": {
			List<Dept> found = new ArrayList<Dept>();
			for (Dept d : seed.depts) {
				if (d.name.contains(p.get("keyword"))) {
					found.add(d);
				}
			}
			return depts(found);
		}
		case "GetDoctorInformation": {
			Out out = ok("成功");
			for (Doctor d : seed.doctors) {
				if (d.deptId.equals(p.get("deptId"))) {
					doctor(out, "doctorInfo", d, "");
				}
			}
			return out;
		}
		case "GetKeyDoctor":
		case "GetOnlineOcDoctorList":
		case "OcDoctorKeywordSearch": {
			// the consultation lists hold only the doctors online for consultation
			boolean online = !"GetKeyDoctor".equals(method);
			String keyword = p.containsKey("keyword") ? p.get("keyword") : "";
			Out out = ok("成功");
			for (Doctor d : seed.doctors) {
				if ((d.online || !online) && d.name.contains(keyword)) {
					doctor(out, "doctorInfo", d, "");
				}
			}
			return out;
		}
		case "GetOcDoctorDetail": {
			Doctor d = doctorById.get(p.get("doctorId"));
			if (d == null) { return fail("没有该医生"); }
			Out out = ok("成功");
			doctor(out, "doctorInfo", d, "");
			return out;
		}
		case "GetOcEvaluationList": {
			Out out = ok("成功");
			for (Evaluation v : seed.evaluations) {
				if (v.doctorId.equals(p.get("doctorId"))) {
					out.open("evaluationInfo").f("userNickname", v.nickname).f("userPic", "").f("content", v.content).f("date", v.date).close();
				}
			}
			return out;
		}
		case "GetOcBigDeptList": {
			Out out = ok("成功");
			for (BigDept b : seed.bigDepts) {
				out.open("bigDeptInfo").f("bigDeptId", b.id).f("bigDeptName", b.name).close();
			}
			return out;
		}
		case "GetWordInformation": {
			Doctor d = doctorById.get(p.get("doctorId"));
			if (d == null) { return fail("没有该医生"); }
			Out out = ok("成功");
			LocalDate today = LocalDate.now();
			for (int i = 0; i <= 7; i++) {
				for (Work w : seed.works) {
					if (!w.doctorId.equals(d.id)) { continue; }
					Slot s = slot(d.id + "-" + today.plusDays(i).format(DAY) + "-" + w.start.replace(":", ""));
					if (s != null && s.work == w) {
						out.open("dayInfo").f("hospitalId", s.hospital.id).f("workId", s.id).f("workDate", s.date.toString())
								.f("periodCode", w.start.compareTo("12:00") < 0 ? "AM" : "PM").f("startTime", w.start).f("endTime", w.end)
								.f("doctorId", d.id).f("doctorName", d.name).f("doctorGender", d.gender).f("doctorRank", d.rank)
								.f("workRankID", "").f("workRank", d.workRank).f("deptId", s.dept.id).f("deptName", s.dept.name)
								.f("price", w.price).f("orderFee", w.price).f("admitAddress", s.hospital.name + s.dept.addr)
								.f("orderCount", remaining(s)).f("flag", "").close();
					}
				}
			}
			return out;
		}
		case "JudgeAttentionDoctor":
			// "0" not followed, "-1" followed, whatever the type sent
			return followsOf(p.get("userId")).containsKey(p.get("doctorId")) ? new Out("-1", "已关注") : new Out("0", "未关注");
		case "SaveAttentionDoctor": {
			if (!users.containsKey(p.get("userId"))) { return fail("请先登录"); }
			if (doctorById.get(p.get("doctorId")) == null) { return fail("没有该医生"); }
			Map<String, String> mine = followsOf(p.get("userId"));
			if (mine.containsKey(p.get("doctorId"))) { return fail("已关注该医生"); }
			mine.put(p.get("doctorId"), p.get("type"));
			follows.put(p.get("userId"), mine);
			return ok("关注成功");
		}
		case "CancelAttentionDoctor": {
			Map<String, String> mine = followsOf(p.get("userId"));
			if (mine.remove(p.get("doctorId")) == null) { return fail("未关注该医生"); }
			return ok("已取消关注");
		}
		case "GetAttentionDoctorList": {
			Out out = ok("成功");
			for (Map.Entry<String, String> e : followsOf(p.get("userId")).entrySet()) {
				doctor(out, "attentionInfo", doctorById.get(e.getKey()), e.getValue());
			}
			return out;
		}
		case "SubmitOrder": {
			Slot s = slot(p.get("workId"));
			if (s == null) { return fail("该排班不存在"); }
			User u = userByPhone(p.get("telephone"));
			Card card = null;
			if (u != null) {
				for (Card c : cardsOf(u)) {
					if (c.cardId.equals(p.get("cardId")) && c.cardType.equals(p.get("cardType"))) {
						card = c;
					}
				}
			}
			if (card == null) { return new Out("S00004", "该卡未登记"); }
			if ("3".equals(card.cardType) && !card.hospitalId.equals(s.hospital.id)) { return new Out("S00001", "该诊疗卡不属于当前医院"); }
			if (remaining(s) <= 0) { return fail("该时段已约满"); }
			Order o = new Order();
			o.time = LocalDateTime.now();
			o.orderNo = o.time.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", nextOrder++);
			o.workId = s.id;
			o.telephone = u.telephone;
			o.cardId = card.cardId;
			o.ownerName = card.ownerName;
			o.patientName = p.get("patientName");
			o.hospitalId = s.hospital.id;
			o.hospitalName = s.hospital.name;
			o.deptId = s.dept.id;
			o.deptName = s.dept.name;
			o.doctorId = s.doctor.id;
			o.doctorName = s.doctor.name;
			o.wordDate = s.date + " " + s.work.start + ":00";
			o.amount = yuan(s.work.price);
			orders.add(o);
			return ok("预约成功");
		}
		case "GetRegOrderInfo003": {
			Order last = null;
			for (Order o : orders) {
				if (o.telephone.equals(p.get("telephone"))) {
					last = o;
				}
			}
			if (last == null) { return fail("暂无预约"); }
			Out out = ok("成功");
			order(out, last);
			return out;
		}
		case "GetRegOrderInfo001": {
			LocalDateTime now = LocalDateTime.now(), from;
			String type = p.get("type");
			if ("Day".equals(type)) {
				from = now.minusDays(7);
			} else if ("Month".equals(type)) {
				from = now.minusMonths(1);
			} else if ("Years".equals(type)) {
				from = now.minusYears(1);
			} else if ("All".equals(type)) {
				from = LocalDateTime.MIN;
			} else {
				return fail("查询类型有误");
			}
			Out out = ok("成功");
			for (int i = orders.size() - 1; i >= 0; i--) {
				Order o = orders.get(i);
				if (o.ownerName.equals(p.get("name")) && !o.time.isBefore(from)) {
					order(out, o);
				}
			}
			return out;
		}
		case "CancelOrder": {
			for (Order o : orders) {
				if (o.orderNo.equals(p.get("orderNo"))) {
					if ("CANCEL".equals(o.state)) { return fail("该订单已取消"); }
					o.state = "CANCEL";
					return ok("取消成功");
				}
			}
			return fail("没有该订单");
		}
		case "SubmitFreeConsult": {
			User u = users.get(p.get("userId"));
			if (u == null) { return fail("请先登录"); }
			if (!p.get("doctorId").isEmpty() && doctorById.get(p.get("doctorId")) == null) { return fail("没有该医生"); }
			if (!p.get("bigDeptId").isEmpty() && bigDeptName(p.get("bigDeptId")).isEmpty()) { return fail("没有该科室"); }
			Consult c = new Consult();
			c.id = String.valueOf(nextConsult++);
			c.userId = u.id;
			// userNickname carries the registered userName: the app compares it with the userName kept at login
			c.nickname = u.userName;
			c.doctorId = p.get("doctorId");
			c.desc = p.get("mainDesc");
			c.symptomTime = p.get("mainSymptomTime");
			c.drug = p.get("mainDrug");
			c.bigDeptId = p.get("bigDeptId");
			c.pic = p.get("mainPic");
			c.age = p.get("mainAge");
			c.gender = p.get("mainGender");
			c.date = LocalDateTime.now().format(MINUTE);
			consults.add(c);
			consultById.put(c.id, c);
			return ok("提交成功");
		}
		case "GetFreeConsultList": {
			List<Consult> newest = new ArrayList<Consult>(consults);
			Collections.reverse(newest);
			List<Consult> page = page(newest, p.get("pageSize"), p.get("currPage"));
			if (page == null) { return fail("分页参数有误"); }
			Out out = ok("成功");
			for (Consult c : page) {
				consult(out, c);
			}
			return out;
		}
		case "GetFreeConsultDetailInformation": {
			Consult c = consultById.get(p.get("mainId"));
			if (c == null) { return fail("没有该咨询"); }
			Out out = ok("成功");
			consult(out, c);
			return out;
		}
		case "GetFreeConsultDetailList": {
			Consult c = consultById.get(p.get("mainId"));
			if (c == null) { return fail("没有该咨询"); }
			List<Reply> page = page(c.replies, p.get("pageSize"), p.get("currPage"));
			if (page == null) { return fail("分页参数有误"); }
			Out out = ok("成功");
			// a doctor's answer carries the asker's userName: the app offers 采纳 on the rows whose userNickname is the user's own
			for (Reply r : page) {
				Doctor d = doctorById.get(r.doctorId);
				out.open("detailInfo").f("detailId", r.id).f("detailContent", r.content).f("detailIsAdopt", r.adopted ? "1" : "0")
						.f("detailPic", "").f("detailCreateDate", r.date).f("doctorId", r.doctorId)
						.f("doctorName", d == null ? "" : d.name).f("doctorRank", d == null ? "" : d.rank).f("doctorPic", "")
						.f("deptName", d == null ? "" : deptById.get(d.deptId).name).f("userNickname", d == null ? r.nickname : c.nickname)
						.f("userPic", "").f("tag", d == null ? "USER" : "DOCTOR").close();
			}
			return out;
		}
		case "FreeConsultAdopt": {
			// mainId carries the id of the adopted reply
			for (Consult c : consults) {
				for (Reply r : c.replies) {
					if (r.id.equals(p.get("mainId"))) {
						if (!"WAIT".equals(c.state)) { return fail("该咨询已结束"); }
						r.adopted = true;
						c.state = "ADOPT";
						return ok("采纳成功");
					}
				}
			}
			return fail("没有该回复");
		}
		case "FreeConsultCancel": {
			Consult c = consultById.get(p.get("mainId"));
			if (c == null) { return fail("没有该咨询"); }
			if (!"WAIT".equals(c.state)) { return fail("该咨询已结束"); }
			c.state = "CANCEL";
			return ok("关闭成功");
		}
		default:
			return fail("未知的方法 " + method);
		}
	}

	private String checkCard(Map<String, String> p) {
		if (p.get("cardId").isEmpty() || p.get("patientName").isEmpty()) { return "请输入卡号和姓名"; }
		if ("3".equals(p.get("cardType")) && hospitalById.get(p.get("hospitalId")) == null) { return "请选择医院"; }
		return null;
	}

	private void addCard(User u, Map<String, String> p) {
		Card c = new Card();
		c.userId = u.id;
		c.cardId = p.get("cardId");
		c.cardType = p.get("cardType");
		c.ownerName = p.get("patientName");
		c.ownerSex = p.get("gender");
		c.ownerTel = u.telephone;
		// only a hospital card (type 3) belongs to one hospital
		Hospital h = "3".equals(c.cardType) ? hospitalById.get(p.get("hospitalId")) : null;
		c.hospitalId = h == null ? "" : h.id;
		c.hospitalName = h == null ? "" : h.name;
		c.createTime = LocalDateTime.now().format(TIME);
		cards.add(c);
	}

	private Out hospitals(List<Hospital> list) {
		Out out = ok("成功");
		for (Hospital h : list) {
			out.open("hospitalInfo").f("hospitalId", h.id).f("hospitalName", h.name).f("hospitalTel", h.tel).f("hospitalDesc", h.desc)
					.f("hospitalLogo", "").f("hospitalPic", "").f("hospitalArea", h.area).f("hospitalAddr", h.addr)
					.f("hospitalLevel", h.level).f("hospitalX", h.lng).f("hospitalY", h.lat).close();
		}
		return out;
	}

	private Out depts(List<Dept> list) {
		Out out = ok("成功");
		for (Dept d : list) {
			out.open("deptInfo").f("hospitalId", d.hospitalId).f("hospitalName", hospitalById.get(d.hospitalId).name).f("deptId", d.id)
					.f("deptName", d.name).f("parentId", d.parentId).f("parentName", d.parentName).f("deptTel", d.tel)
					.f("deptAddr", d.addr).f("deptDesc", d.desc).f("keyword", "").f("deptLogo", "").f("urlPic", "").f("flag", "").close();
		}
		return out;
	}

	private void doctor(Out out, String tag, Doctor d, String type) {
		Dept dept = deptById.get(d.deptId);
		int followers = 0, consulted = 0, adopted = 0;
		for (Map<String, String> mine : follows.values()) {
			if (mine.containsKey(d.id)) {
				followers++;
			}
		}
		for (Consult c : consults) {
			for (Reply r : c.replies) {
				if (d.id.equals(r.doctorId)) {
					consulted++;
					adopted += r.adopted ? 1 : 0;
				}
			}
		}
		out.open(tag).f("hospitalId", dept.hospitalId).f("hospitalName", hospitalById.get(dept.hospitalId).name).f("doctorId", d.id)
				.f("doctorName", d.name).f("doctorGender", d.gender).f("doctorRank", d.rank).f("doctorTel", d.tel).f("workRankID", "")
				.f("workRank", d.workRank).f("deptId", dept.id).f("deptName", dept.name).f("doctorDesc", d.desc).f("keyword", "")
				.f("urlPic", "").f("sourceNumber", followers).f("flag", "").f("doctorPic", "").f("type", type).f("doctorAttr", d.attr)
				.f("consultNum", consulted).f("attentionNum", followers).f("adoptNum", adopted).f("consultMoney", d.fee).close();
	}

	private void order(Out out, Order o) {
		out.open("orderInfo").f("hospitalId", o.hospitalId).f("hospitalName", o.hospitalName).f("orderNo", o.orderNo)
				.f("orderTime", o.time.format(TIME)).f("orderState", o.state).f("orderAmount", o.amount).f("deptId", o.deptId)
				.f("deptName", o.deptName).f("doctorId", o.doctorId).f("doctorName", o.doctorName).f("wordDate", o.wordDate)
				.f("payId", "").f("payTime", "null").f("ownerName", o.ownerName).f("patientName", o.patientName).close();
	}

	private void consult(Out out, Consult c) {
		User u = users.get(c.userId);
		out.open("mainInfo").f("mainId", c.id).f("pic", c.pic.split(",")[0]).f("detailCount", c.replies.size())
				.f("mainState", c.state).f("mainCreateDate", c.date).f("mainGender", c.gender).f("mainSymptomTime", c.symptomTime)
				.f("mainDesc", c.desc).f("userPic", u == null ? "" : u.pic).f("mainAge", c.age).f("deptName", bigDeptName(c.bigDeptId))
				.f("mainPic", c.pic).f("mainDrug", c.drug).f("userId", c.userId).f("userNickname", c.nickname).close();
	}

	// the slot named by workId = doctorId-yyyyMMdd-HHmm, if the doctor works then in the coming days
	private Slot slot(String workId) {
		String[] part = workId.split("-");
		if (part.length != 3) { return null; }
		Slot s = new Slot();
		s.doctor = doctorById.get(part[0]);
		try {
			s.date = LocalDate.parse(part[1], DAY);
		} catch (RuntimeException e) {
			return null;
		}
		LocalDate today = LocalDate.now();
		if (s.doctor == null || s.date.isBefore(today) || s.date.isAfter(today.plusDays(7))) { return null; }
		String day = String.valueOf(s.date.getDayOfWeek().getValue());
		for (Work w : seed.works) {
			if (w.doctorId.equals(s.doctor.id) && w.start.replace(":", "").equals(part[2]) && ("," + w.days + ",").contains("," + day + ",")) {
				s.id = workId;
				s.work = w;
				s.dept = deptById.get(s.doctor.deptId);
				s.hospital = hospitalById.get(s.dept.hospitalId);
				return s;
			}
		}
		return null;
	}

	private int remaining(Slot s) {
		int left = s.work.count;
		for (Order o : orders) {
			if (o.workId.equals(s.id) && !"CANCEL".equals(o.state)) {
				left--;
			}
		}
		return left;
	}

	// one page (1-based) of a list, null when the paging values are not numbers
	private static <T> List<T> page(List<T> list, String pageSize, String currPage) {
		int size, page;
		try {
			size = Integer.parseInt(pageSize);
			page = Integer.parseInt(currPage);
		} catch (NumberFormatException e) {
			return null;
		}
		if (size < 1 || page < 1) { return null; }
		long from = (long) (page - 1) * size;
		if (from >= list.size()) { return new ArrayList<T>(); }
		return list.subList((int) from, (int) Math.min(list.size(), from + size));
	}

	private static double distance(double lat, double lng, Hospital h) {
		double dLat = Math.toRadians(h.lat - lat), dLng = Math.toRadians(h.lng - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(h.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String yuan(int fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	private static int fen(String yuan) {
		return (int) Math.round(Double.parseDouble(yuan) * 100);
	}

	private User userByPhone(String telephone) {
		for (User u : users.values()) {
			if (u.telephone.equals(telephone)) { return u; }
		}
		return null;
	}

	private List<Card> cardsOf(User u) {
		List<Card> list = new ArrayList<Card>();
		for (Card c : cards) {
			if (c.userId.equals(u.id)) {
				list.add(c);
			}
		}
		return list;
	}

	private Map<String, String> followsOf(String userId) {
		Map<String, String> mine = follows.get(userId);
		return mine == null ? new LinkedHashMap<String, String>() : mine;
	}

	private String bigDeptName(String id) {
		for (BigDept b : seed.bigDepts) {
			if (b.id.equals(id)) { return b.name; }
		}
		return "";
	}

	private static Out ok(String msg) {
		return new Out("0", msg);
	}

	private static Out fail(String msg) {
		return new Out("1", msg);
	}

	// the response XML: returnCode, returnMsg, then fields and items
	static final class Out {
		private final StringBuilder sb = new StringBuilder("<response>");
		private String item;

		Out(String code, String msg) {
			f("returnCode", code).f("returnMsg", msg);
		}

		Out open(String tag) {
			item = tag;
			sb.append('<').append(tag).append('>');
			return this;
		}

		Out close() {
			sb.append("</").append(item).append('>');
			return this;
		}

		Out f(String name, Object value) {
			sb.append('<').append(name).append('>').append(escape(value == null ? "" : value.toString())).append("</").append(name).append('>');
			return this;
		}

		@Override
		public String toString() {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + sb + "</response>";
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
