/*
 * 应用后台的替代实现：原后台无法获得，这是一个小而可用的替代服务器（JDK com.sun.net.httpserver，只监听回环地址）。
 * 本类是核心：HTTP、路由、查询串/表单/multipart 解析、响应封装、DES、静态文件（/img、/page）和 main。
 * 各业务见 AccountApi（账户、同步、反馈、配置）、NewsApi、ExamApi（真题）、CatalogApi（分类解析、法律法规）、MediaApi。
 * 数据来自 stubs/server/data（系统属性 minovex.server.data），状态只在内存中。
 */
package com.minovex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ReplacementServer {

	/** 须与 AppConfig.ENCRYPT_KEY、AppConfig.DES_KEY 一致 */
	static final String ENCRYPT_KEY = "minovex";
	static final String DES_KEY = "mnvx2015";
	static final String JSON = "application/json; charset=utf-8";
	static final String HTML = "text/html; charset=utf-8";
	static final Gson GSON = new Gson();

	public interface Handler {
		void handle(Req r) throws Exception;
	}

	final File data;
	final ExamApi exam;
	private final AccountApi account;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Map<String, Handler> routes = new HashMap<String, Handler>();

	private ReplacementServer(int port) throws IOException {
		data = new File(System.getProperty("minovex.server.data", "stubs/server/data"));
		account = new AccountApi(this);
		new NewsApi(this);
		exam = new ExamApi(this);
		new CatalogApi(this);
		new MediaApi(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::dispatch);
		http.setExecutor(pool);
		http.start();
	}

	/** 启动服务器；port 为 0 时取一个空闲端口 */
	public static ReplacementServer start(int port) {
		try {
			return new ReplacementServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** 最近一次发给该手机号的短信验证码（短信网关的替身），没有时为 null */
	public String lastSmsCode(String mobile) {
		return account.lastSmsCode(mobile);
	}

	/** 最近收到的一条意见反馈，没有时为 null */
	public String lastFeedback() {
		return account.lastFeedback();
	}

	public static void main(String[] args) {
		ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("替代服务器已启动：http://127.0.0.1:" + s.getPort() + "  数据目录：" + s.data.getAbsolutePath());
	}

	void route(String path, Handler h) {
		routes.put(path, h);
	}

	private void dispatch(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			String path = ex.getRequestURI().getPath();
			Handler h = routes.get(path);
			if (h != null) {
				h.handle(r);
			} else if (path.matches("/(img|page)/[\\w.-]+")) {
				File f = new File(data, path.substring(1));
				if (f.isFile()) {
					r.send(200, path.endsWith(".html") ? HTML : path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
				} else {
					r.notFound();
				}
			} else {
				r.notFound();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
				// 响应头已经发出
			}
		} finally {
			ex.close();
		}
	}

	/** 读取数据目录下的 JSON 文件 */
	JsonElement load(String name) {
		try (Reader in = new InputStreamReader(Files.newInputStream(new File(data, name).toPath()), UTF_8)) {
			return JsonParser.parseReader(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** 成功的信封 {errorCode:0, content} */
	static JsonObject ok(JsonElement content) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 0);
		if (content != null) {
			o.add("content", content);
		}
		return o;
	}

	static JsonObject err(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", code);
		o.addProperty("msg", msg);
		return o;
	}

	/** 按行偏移分页：content 为 {count, offset, length, list}，offset 与 length 原样回显 */
	static JsonObject page(List<? extends JsonElement> all, Req r, int defLength) {
		int off = Math.max(0, r.num("offset", 0)), len = r.num("length", defLength);
		JsonArray list = new JsonArray();
		for (int i = off; i < all.size() && i < off + len; i++) {
			list.add(all.get(i));
		}
		JsonObject c = new JsonObject();
		c.addProperty("count", String.valueOf(all.size()));
		c.addProperty("offset", String.valueOf(off));
		c.addProperty("length", String.valueOf(len));
		c.add("list", list);
		return c;
	}

	/** 小写十六进制摘要 */
	static String hex(String alg, String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance(alg).digest(s.getBytes(UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 密码散列 H(p) = MD5(SHA1(p) + ENCRYPT_KEY) */
	static String pwdHash(String p) {
		return hex("MD5", hex("SHA-1", p) + ENCRYPT_KEY);
	}

	/** DES/CBC/PKCS5Padding，密钥与 IV 均为 DES_KEY 的前 8 个字节，密文为不换行的标准 Base64 */
	static String des(String plain) {
		try {
			byte[] k = Arrays.copyOf(DES_KEY.getBytes(UTF_8), 8);
			Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 选项 key1..key4，前面加“A．”…，不足四项的为空串 */
	static void choices(JsonObject o, String key, JsonArray c) {
		for (int i = 0; i < 4; i++) {
			o.addProperty(key + (i + 1), c != null && i < c.size() ? (char) ('A' + i) + "．" + c.get(i).getAsString() : "");
		}
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String htmlPage(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
				+ escape(title) + "</title></head><body>" + body + "</body></html>";
	}

	/** 一次请求：查询串、表单与 multipart 的参数合在 p 中，multipart 的文件在 files 中 */
	public static final class Req {
		final HttpExchange ex;
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			parse(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/form-data")) {
				multipart(body, ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			} else if (body.length > 0) {
				parse(new String(body, UTF_8));
			}
		}

		private void parse(String q) {
			if (q == null) {
				return;
			}
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				}
			}
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(byte[] body, String boundary) {
			Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = name.matcher(h < 0 ? "" : part.substring(0, h));
				if (!m.find()) {
					continue;
				}
				String v = part.substring(h + 4);
				byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
				if (part.substring(0, h).contains("filename=")) {
					files.put(m.group(1), bytes);
				} else {
					p.put(m.group(1), new String(bytes, UTF_8));
				}
			}
		}

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int num(String k, int def) {
			try {
				return Integer.parseInt(get(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** 本服务器的地址，取自请求的 Host 头，末尾不带“/” */
		String base() {
			String host = ex.getRequestHeaders().getFirst("Host");
			return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
		}

		void send(int status, String type, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}

		void json(JsonElement o) throws IOException {
			send(200, JSON, GSON.toJson(o).getBytes(UTF_8));
		}

		/** 整个响应体 DES 加密 */
		void des(JsonElement o) throws IOException {
			send(200, "text/plain; charset=utf-8", ReplacementServer.des(GSON.toJson(o)).getBytes(UTF_8));
		}

		void html(String page) throws IOException {
			send(200, HTML, page.getBytes(UTF_8));
		}

		void notFound() throws IOException {
			send(404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
		}
	}
}
