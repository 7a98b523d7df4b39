/*
 * 应用后台的替代实现（原后台无法获得）之账户部分：登录、QQ 登录登记、注册、短信验证码（控制台打印，作短信网关的替身）、
 * 找回与修改密码、资料、头像、用户数据同步、意见反馈、应用配置，以及邮箱找回密码页面的表单（新密码打印在控制台，作邮件网关的替身）。
 * 密码存为 H(p)；账户、验证码、头像、同步数据与反馈只保存在内存中。
 */
package com.minovex.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.minovex.server.ReplacementServer.err;
import static com.minovex.server.ReplacementServer.ok;
import static com.minovex.server.ReplacementServer.pwdHash;
import static com.minovex.server.ReplacementServer.str;

class AccountApi {

	private static final long SMS_VALID_MS = 10 * 60 * 1000;

	static class User {
		String uuid, mobile = "", email = "", pwd, nickname = "", sign = "", data;
		byte[] icon;
	}

	private final ReplacementServer s;
	private final JsonObject config;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	/** 键为 手机号/action，值为 {验证码, 过期时刻} */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** 手机号 → 最近一次所发验证码的键；手机号 → 最近一次所发的验证码 */
	private final Map<String, String> lastCode = new HashMap<String, String>(), issued = new HashMap<String, String>();
	private final List<String[]> feedback = new ArrayList<String[]>();
	private final SecureRandom random = new SecureRandom();
	private long nextUuid = 10001;

	AccountApi(ReplacementServer s) {
		this.s = s;
		config = s.load("config.json").getAsJsonObject();
		for (JsonElement e : s.load("users.json").getAsJsonArray()) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.uuid = str(o, "uuid");
			u.mobile = str(o, "mobile");
			u.email = str(o, "email");
			u.pwd = str(o, "pwd");
			u.nickname = str(o, "nickname");
			u.sign = str(o, "sign");
			users.put(u.uuid, u);
			nextUuid = Math.max(nextUuid, Long.parseLong(u.uuid) + 1);
		}
		s.route("/api/config", this::config);
		s.route("/api/user/login", this::login);
		s.route("/api/user/login_third", this::loginThird);
		s.route("/api/user/register", this::register);
		s.route("/api/user/sms", this::sms);
		s.route("/api/user/sms_valid", this::smsValid);
		s.route("/api/user/reset_pwd", this::resetPwd);
		s.route("/api/user/change_pwd", this::changePwd);
		s.route("/api/user/profile", this::profile);
		s.route("/api/user/icon_upload", this::iconUpload);
		s.route("/api/user/icon", this::icon);
		s.route("/api/user/data_upload", this::dataUpload);
		s.route("/api/user/data_download", this::dataDownload);
		s.route("/api/feedback", this::feedback);
		s.route("/page/email_reset", this::emailReset);
		s.route("/page/update.html", this::update);
	}

	synchronized String lastSmsCode(String mobile) {
		return issued.get(mobile);
	}

	synchronized String lastFeedback() {
		return feedback.isEmpty() ? null : feedback.get(feedback.size() - 1)[1];
	}

	/** 按手机号或邮箱找用户 */
	private User find(String account) {
		for (User u : users.values()) {
			if (account.length() > 0 && (account.equals(u.mobile) || account.equalsIgnoreCase(u.email))) {
				return u;
			}
		}
		return null;
	}

	private boolean codeOk(String mobile, String action, String code) {
		String[] c = codes.get(mobile + "/" + action);
		return c != null && c[0].equals(code) && Long.parseLong(c[1]) > Instant.now().toEpochMilli();
	}

	private void config(ReplacementServer.Req r) throws Exception {
		LocalDate today = LocalDate.now();
		LocalDate exam = today.plusMonths(config.get("countdownMonths").getAsInt());
		Map<String, String> v = new HashMap<String, String>();
		v.put("APP_CURRENT_TIMES", str(config, "APP_CURRENT_TIMES").replace("{year}", String.valueOf(exam.getYear())));
		v.put("APP_EXAME_TIME", str(config, "APP_EXAME_TIME"));
		v.put("APP_SESSION_TIME", str(config, "APP_SESSION_TIME"));
		v.put("APP_COUNTDOWN_TIME", exam.toString());
		v.put("APP_ANDROID_UPDATE_ADDRESS", r.base() + "/page/update.html");
		v.put("APP_ANDROID_VERSION_NUMBER", str(config, "APP_ANDROID_VERSION_NUMBER"));
		v.put("APP_WELCOME_IMAGE_ANDROID", r.base() + "/img/welcome.png");
		v.put("APP_WELCOME_START_TIME", today.minusDays(config.get("welcomeDaysBefore").getAsInt()).toString());
		v.put("APP_WELCOME_END_TIME", today.plusDays(config.get("welcomeDaysAfter").getAsInt()).toString());
		v.put("APP_QINIU_URL", r.base() + "/img");
		String keys = r.get("config");
		JsonObject c = new JsonObject();
		for (String k : keys.isEmpty() ? v.keySet().toArray(new String[0]) : keys.split(",")) {
			JsonObject e = new JsonObject();
			e.addProperty("cfg_key", k.trim());
			e.addProperty("cfg_val", v.getOrDefault(k.trim(), ""));
			c.add(k.trim(), e);
		}
		r.json(ok(c));
	}

	private synchronized void login(ReplacementServer.Req r) throws Exception {
		User u = find(r.get("account"));
		if (u == null || !u.pwd.equals(r.get("password"))) {
			r.json(err(1, "用户名或密码错误"));
			return;
		}
		JsonObject c = new JsonObject();
		c.addProperty("uuid", u.uuid);
		c.addProperty("nickname", u.nickname);
		c.addProperty("sign", u.sign);
		c.addProperty("email", u.email);
		c.addProperty("mobile", u.mobile);
		r.json(ok(c));
	}

	/** QQ 登录：以 openid 为 uuid 登记用户，密码散列为 H(openid) */
	private synchronized void loginThird(ReplacementServer.Req r) throws Exception {
		String uuid = r.get("uuid");
		if (uuid.isEmpty()) {
			r.json(err(1, "缺少用户标识"));
			return;
		}
		if (!users.containsKey(uuid)) {
			User u = new User();
			u.uuid = uuid;
			u.pwd = pwdHash(uuid);
			users.put(uuid, u);
		}
		r.json(ok(null));
	}

	private synchronized void register(ReplacementServer.Req r) throws Exception {
		String account = r.get("account"), pwd = r.get("password");
		boolean tel = "2".equals(r.get("type"));
		if (account.isEmpty() || pwd.isEmpty()) {
			r.json(err(1, "账号和密码不能为空"));
		} else if (find(account) != null) {
			r.json(err(2, "该账号已注册"));
		} else if (tel && !codeOk(account, "register", r.get("code"))) {
			r.json(err(3, "验证码错误或已过期"));
		} else if (!tel && !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			r.json(err(4, "邮箱格式不正确"));
		} else {
			codes.remove(account + "/register");
			User u = new User();
			u.uuid = String.valueOf(nextUuid++);
			u.pwd = pwdHash(pwd);
			if (tel) {
				u.mobile = account;
			} else {
				u.email = account;
			}
			users.put(u.uuid, u);
			r.json(ok(null));
		}
	}

	private synchronized void sms(ReplacementServer.Req r) throws Exception {
		String mobile = r.get("mobile"), action = r.get("action");
		boolean known = find(mobile) != null;
		if (!mobile.matches("1\\d{10}")) {
			r.json(err(1, "手机号码格式不正确"));
		} else if ("register".equals(action) && known) {
			r.json(err(2, "该手机号已注册"));
		} else if ("findpwd".equals(action) && !known) {
			r.json(err(3, "该手机号尚未注册"));
		} else if (!"register".equals(action) && !"findpwd".equals(action)) {
			r.json(err(4, "未知的操作"));
		} else {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile + "/" + action, new String[] { code, String.valueOf(Instant.now().toEpochMilli() + SMS_VALID_MS) });
			lastCode.put(mobile, mobile + "/" + action);
			issued.put(mobile, code);
			System.out.println("[短信网关替身] 发送至 " + mobile + "：验证码 " + code + "（" + action + "，10分钟内有效）");
			r.json(ok(null));
		}
	}

	/** 与该手机号最近一次的验证码比较：content 1 有效，0 已过期；不消耗验证码 */
	private synchronized void smsValid(ReplacementServer.Req r) throws Exception {
		String key = lastCode.get(r.get("mobile"));
		String[] c = key == null ? null : codes.get(key);
		if (c == null || !c[0].equals(r.get("code"))) {
			r.json(err(1, "验证码错误"));
		} else {
			r.json(ok(new JsonPrimitive(Long.parseLong(c[1]) > Instant.now().toEpochMilli() ? 1 : 0)));
		}
	}

	private synchronized void resetPwd(ReplacementServer.Req r) throws Exception {
		String mobile = r.get("id"), pwd = r.get("newpwd");
		User u = find(mobile);
		if (u == null) {
			r.json(err(1, "该手机号尚未注册"));
		} else if (!codeOk(mobile, "findpwd", r.get("code"))) {
			r.json(err(2, "验证码错误或已过期"));
		} else if (pwd.isEmpty()) {
			r.json(err(3, "新密码不能为空"));
		} else {
			codes.remove(mobile + "/findpwd");
			u.pwd = pwdHash(pwd);
			r.json(ok(null));
		}
	}

	/** type 总是 2，账号按手机号或邮箱查找 */
	private synchronized void changePwd(ReplacementServer.Req r) throws Exception {
		User u = find(r.get("id"));
		if (u == null) {
			r.json(err(1, "用户不存在"));
		} else if (!u.pwd.equals(r.get("pwd"))) {
			r.json(err(2, "原密码错误"));
		} else if (r.get("newpwd").isEmpty()) {
			r.json(err(3, "新密码不能为空"));
		} else {
			u.pwd = pwdHash(r.get("newpwd"));
			r.json(ok(null));
		}
	}

	/** 参数 data 中的 JSON 对象；不是 JSON 对象时为 null */
	private static JsonObject dataObject(ReplacementServer.Req r) {
		try {
			JsonElement d = JsonParser.parseString(r.get("data"));
			return d.isJsonObject() ? d.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private synchronized void profile(ReplacementServer.Req r) throws Exception {
		User u = users.get(r.get("uuid"));
		JsonObject o = dataObject(r);
		if (u == null || !u.pwd.equals(r.get("password"))) {
			r.json(err(1, "身份验证失败，请重新登录"));
		} else if (o == null) {
			r.json(err(2, "资料格式错误"));
		} else {
			if (o.has("nickname")) {
				u.nickname = str(o, "nickname");
			}
			if (o.has("sign")) {
				u.sign = str(o, "sign");
			}
			r.json(ok(null));
		}
	}

	private synchronized void iconUpload(ReplacementServer.Req r) throws Exception {
		User u = users.get(r.get("uuid"));
		byte[] icon = r.files.get("data");
		if (u == null) {
			r.json(err(1, "用户不存在"));
		} else if (icon == null || icon.length == 0) {
			r.json(err(2, "没有收到头像文件"));
		} else {
			u.icon = icon;
			r.json(ok(null));
		}
	}

	/** 已上传的头像，没有时为默认头像 */
	private synchronized void icon(ReplacementServer.Req r) throws Exception {
		User u = users.get(r.get("uuid"));
		byte[] icon = u != null && u.icon != null ? u.icon : Files.readAllBytes(new File(s.data, "img/avatar.png").toPath());
		r.send(200, icon.length > 0 && icon[0] == (byte) 0x89 ? "image/png" : "image/jpeg", icon);
	}

	/** 整份替换该用户的同步数据（原样保存收到的文本） */
	private synchronized void dataUpload(ReplacementServer.Req r) throws Exception {
		User u = users.get(r.get("uuid"));
		if (u == null) {
			r.json(err(1, "用户不存在"));
		} else if (dataObject(r) == null) {
			r.json(err(2, "同步数据格式错误"));
		} else {
			u.data = r.get("data");
			r.json(ok(null));
		}
	}

	/** 没有数据时 content 为 ""（不是对象），客户端据此不导入而直接上传本地数据 */
	private synchronized void dataDownload(ReplacementServer.Req r) throws Exception {
		User u = users.get(r.get("uuid"));
		if (u == null) {
			JsonObject o = err(1, "用户不存在");
			o.addProperty("content", "");
			r.json(o);
		} else if (u.data == null) {
			r.json(ok(new JsonPrimitive("")));
		} else {
			JsonObject c = new JsonObject();
			c.addProperty("data_json", u.data);
			r.json(ok(c));
		}
	}

	private synchronized void feedback(ReplacementServer.Req r) throws Exception {
		if (r.get("suggest").isEmpty()) {
			r.json(err(1, "反馈内容不能为空"));
			return;
		}
		feedback.add(new String[] { r.get("uuid"), r.get("suggest"), String.valueOf(Instant.now().toEpochMilli()) });
		System.out.println("[意见反馈] 第" + feedback.size() + "条，用户 " + r.get("uuid") + "：" + r.get("suggest"));
		r.json(ok(null));
	}

	/** 新版本页面（APP_ANDROID_UPDATE_ADDRESS）：最新版本号取自配置 */
	private void update(ReplacementServer.Req r) throws Exception {
		r.html(ReplacementServer.htmlPage("版本更新", "<h3>版本更新</h3><p>最新版本 " + str(config, "APP_ANDROID_VERSION_NUMBER") + " 已发布。</p>"));
	}

	/** 邮箱找回密码页面的表单：生成新密码并“发邮件”（打印在控制台） */
	private synchronized void emailReset(ReplacementServer.Req r) throws Exception {
		String email = r.get("email");
		User u = email.contains("@") ? find(email) : null;
		String msg = "该邮箱尚未注册。";
		if (u != null) {
			StringBuilder p = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				p.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
			}
			u.pwd = pwdHash(p.toString());
			System.out.println("[邮件网关替身] 发送至 " + email + "：您的新密码为 " + p + "，请登录后及时修改。");
			msg = "新密码已发送到您的邮箱，请查收。";
		}
		r.html(ReplacementServer.htmlPage("邮箱找回密码", "<h3>邮箱找回密码</h3><p>" + msg + "</p>"));
	}
}
