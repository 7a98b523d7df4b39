/*
 * 应用后台的替代实现（原后台无法获得）之媒体部分（data/media.json）：分类、专辑与分集（视频 kind 1，音频 kind 0）、
 * 搜索、推荐、评论（分页按页号，发表的评论保存在内存中）、轮播图、两个宝箱、分享页，以及分集的媒体文件 /media/file?vu=
 * （每个 vu 一个由 vu 生成的 256 KB 文件，以分集名称为文件名，限速发送、可续传，供下载替身取用；
 * 真实播放需要原云服务，无法替代）。
 */
package com.minovex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.minovex.server.ReplacementServer.err;
import static com.minovex.server.ReplacementServer.escape;
import static com.minovex.server.ReplacementServer.ok;
import static com.minovex.server.ReplacementServer.str;

class MediaApi {

	static class Group {
		String id, cat, kind;
		JsonObject o;
		List<Item> items = new ArrayList<Item>();
	}

	static class Item {
		String id, mname, vu;
		Group g;
	}

	/** 评论：record_id、uname、时间、正文、imei、发表时刻 */
	static class Comment {
		String record, uname, time, text, imei;
		long at;
	}

	private final JsonArray categories, banners;
	private final JsonObject boxes;
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, Item> items = new LinkedHashMap<String, Item>(), byVu = new LinkedHashMap<String, Item>();
	private final List<Comment> comments = new ArrayList<Comment>();

	MediaApi(ReplacementServer s) {
		JsonObject d = s.load("media.json").getAsJsonObject();
		categories = d.getAsJsonArray("categories");
		banners = d.getAsJsonArray("banners");
		boxes = d.getAsJsonObject("boxes");
		for (JsonElement e : d.getAsJsonArray("groups")) {
			Group g = new Group();
			g.o = e.getAsJsonObject();
			g.id = str(g.o, "id");
			g.cat = str(g.o, "cat");
			g.kind = str(g.o, "kind");
			for (JsonElement x : g.o.getAsJsonArray("items")) {
				Item it = new Item();
				it.g = g;
				it.id = g.id + String.format("%02d", g.items.size() + 1);
				it.mname = x.getAsJsonArray().get(0).getAsString();
				it.vu = x.getAsJsonArray().get(1).getAsString();
				g.items.add(it);
				items.put(it.id, it);
				byVu.put(it.vu, it);
			}
			groups.put(g.id, g);
		}
		for (JsonElement e : d.getAsJsonArray("comments")) {
			JsonArray a = e.getAsJsonArray();
			Comment c = new Comment();
			c.record = a.get(0).getAsString();
			c.uname = a.get(1).getAsString();
			c.time = a.get(2).getAsString();
			c.text = a.get(3).getAsString();
			comments.add(c);
		}
		s.route("/api/media/type", this::types);
		s.route("/api/media/list", this::list);
		s.route("/api/media/search", this::search);
		s.route("/api/media/group_video", r -> group(r, "1"));
		s.route("/api/media/group_audio", r -> group(r, "0"));
		s.route("/api/media/recommend_video", r -> recommend(r, "1"));
		s.route("/api/media/recommend_audio", r -> recommend(r, "0"));
		s.route("/api/media/comment", this::comments);
		s.route("/api/media/post_comment", this::postComment);
		s.route("/api/media/banner", this::banners);
		s.route("/api/media/box_sk", r -> box(r, "sk"));
		s.route("/api/media/box_ky", r -> box(r, "ky"));
		s.route("/media/file", this::file);
		s.route("/page/share", this::share);
	}

	private static JsonObject item(Item it, String base) {
		Group g = it.g;
		JsonObject j = new JsonObject();
		j.addProperty("id", it.id);
		j.addProperty("groupid", g.id);
		j.addProperty("cname", str(g.o, "cname"));
		j.addProperty("mname", it.mname);
		j.addProperty("desc", str(g.o, "desc"));
		j.addProperty("last_update_time", str(g.o, "date"));
		j.addProperty("step_count", String.valueOf(g.items.size()));
		j.addProperty("img_url", "1".equals(g.kind) ? "img/video.png" : "img/audio.png");
		j.addProperty("audio_img_url", "img/audio.png");
		j.addProperty("uu", str(g.o, "uu"));
		j.addProperty("vu", it.vu);
		j.addProperty("url", base + "/media/file?vu=" + it.vu);
		return j;
	}

	private static JsonArray items(List<Item> list, String base) {
		JsonArray a = new JsonArray();
		for (Item it : list) {
			a.add(item(it, base));
		}
		return a;
	}

	/** 带 type 时为该学习方向的分类；不带 type（音频）时为含音频专辑的分类 */
	private void types(ReplacementServer.Req r) throws Exception {
		JsonArray a = new JsonArray();
		for (JsonElement e : categories) {
			JsonObject c = e.getAsJsonObject();
			boolean audio = false;
			for (Group g : groups.values()) {
				audio |= g.cat.equals(str(c, "id")) && "0".equals(g.kind);
			}
			if (r.p.containsKey("type") ? str(c, "lt").equals(r.get("type")) : audio) {
				JsonObject j = new JsonObject();
				j.addProperty("id", str(c, "id"));
				j.addProperty("cname", str(c, "cname"));
				a.add(j);
			}
		}
		r.json(ok(a));
	}

	/** 分类下该种类的专辑及其分集 */
	private void list(ReplacementServer.Req r) throws Exception {
		JsonArray a = new JsonArray();
		for (Group g : groups.values()) {
			if (g.cat.equals(r.get("id")) && g.kind.equals(r.get("type"))) {
				JsonObject j = new JsonObject();
				j.addProperty("cname", str(g.o, "cname"));
				j.add("childEntity", items(g.items, r.base()));
				a.add(j);
			}
		}
		r.json(ok(a));
	}

	/** 该种类中名称、专辑名或简介含关键字的分集，按 offset、length 截取 */
	private void search(ReplacementServer.Req r) throws Exception {
		String q = r.get("search");
		List<Item> found = new ArrayList<Item>();
		for (Item it : items.values()) {
			if (it.g.kind.equals(r.get("type")) && (it.mname.contains(q) || str(it.g.o, "cname").contains(q) || str(it.g.o, "desc").contains(q))) {
				found.add(it);
			}
		}
		int off = Math.min(found.size(), Math.max(0, r.num("offset", 0)));
		r.json(ok(items(found.subList(off, Math.min(found.size(), off + Math.max(0, r.num("length", 20)))), r.base())));
	}

	private void group(ReplacementServer.Req r, String kind) throws Exception {
		Group g = groups.get(r.get("id"));
		r.json(g == null || !g.kind.equals(kind) ? err(1, "专辑不存在") : ok(items(g.items, r.base())));
	}

	/** 同种类其他专辑的第一集，同分类的在前，最多 4 个 */
	private void recommend(ReplacementServer.Req r, String kind) throws Exception {
		Group g = groups.get(r.get("id"));
		List<Item> same = new ArrayList<Item>(), other = new ArrayList<Item>();
		for (Group o : groups.values()) {
			if (o != g && o.kind.equals(kind) && !o.items.isEmpty()) {
				(g != null && o.cat.equals(g.cat) ? same : other).add(o.items.get(0));
			}
		}
		same.addAll(other);
		r.json(ok(items(same.subList(0, Math.min(4, same.size())), r.base())));
	}

	/** 专辑的评论，新的在前；offset 为页号（客户端逐次加 1），每页 length 条 */
	private synchronized void comments(ReplacementServer.Req r) throws Exception {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Item it = items.get(comments.get(i).record);
			if (it.g.id.equals(r.get("groupid")) && (!r.p.containsKey("type") || it.g.kind.equals(r.get("type")))) {
				list.add(comments.get(i));
			}
		}
		int len = Math.max(1, r.num("length", 20)), from = Math.max(0, r.num("offset", 0)) * len;
		JsonArray a = new JsonArray();
		for (int i = from; i < list.size() && i < from + len; i++) {
			Comment c = list.get(i);
			JsonObject j = new JsonObject();
			j.addProperty("uname", c.uname);
			j.addProperty("comment_time", c.time);
			j.addProperty("comment_content", URLEncoder.encode(c.text, StandardCharsets.UTF_8));
			j.addProperty("user_photo", r.base() + "/img/avatar.png");
			a.add(j);
		}
		r.json(ok(a));
	}

	/** 发表评论（GET）；Volley 可能重发，10 秒内相同的评论只记一次 */
	private synchronized void postComment(ReplacementServer.Req r) throws Exception {
		Item it = items.get(r.get("record_id"));
		String text = r.get("comment_content"), imei = r.get("imei");
		if (it == null) {
			r.json(err(1, "视频不存在"));
			return;
		}
		if (text.isEmpty()) {
			r.json(err(2, "评论内容不能为空"));
			return;
		}
		long now = Instant.now().toEpochMilli();
		for (Comment c : comments) {
			if (c.record.equals(it.id) && text.equals(c.text) && imei.equals(c.imei) && now - c.at < 10000) {
				r.json(ok(null));
				return;
			}
		}
		Comment c = new Comment();
		c.record = it.id;
		c.text = text;
		c.imei = imei;
		c.at = now;
		c.uname = r.get("phone_model") + "-" + imei.substring(0, Math.min(4, imei.length()));
		c.time = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		comments.add(c);
		r.json(ok(null));
	}

	private void banners(ReplacementServer.Req r) throws Exception {
		JsonArray a = new JsonArray();
		for (JsonElement e : banners) {
			JsonObject b = e.getAsJsonObject(), j = new JsonObject();
			Item it = items.get(str(b, "item"));
			j.addProperty("type", str(b, "type"));
			j.addProperty("img_url", str(b, "img"));
			j.addProperty("url", b.has("page") ? r.base() + "/" + str(b, "page") : "");
			j.add("childEntity", it == null ? new JsonArray() : items(List.of(it), r.base()));
			a.add(j);
		}
		r.json(ok(a));
	}

	private void box(ReplacementServer.Req r, String kind) throws Exception {
		JsonObject c = new JsonObject();
		c.addProperty("content", str(boxes, kind).replace("{base}", r.base()));
		r.json(ok(c));
	}

	/**
	 * 分集的媒体文件：由 vu 生成的 256 KB 字节，文件名为分集名称；支持 Range 续传。
	 * 按每 200 毫秒 12 KB 分块发送（约 4 秒），像真实网络一样需要时间，下载中可以暂停。
	 */
	private void file(ReplacementServer.Req r) throws Exception {
		String vu = r.get("vu");
		Item it = byVu.get(vu);
		if (it == null) {
			r.notFound();
			return;
		}
		byte[] b = new byte[256 * 1024];
		byte[] head = ("MINOVEX-MEDIA vu=" + vu + " " + it.mname + "\n").getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			b[i] = i < head.length ? head[i] : (byte) (i * 31 + vu.hashCode());
		}
		boolean video = "1".equals(it.g.kind);
		String range = r.ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
		if (from >= b.length) {
			r.send(416, "text/plain; charset=utf-8", new byte[0]);
			return;
		}
		r.ex.getResponseHeaders().set("Content-Type", video ? "video/mp4" : "audio/mpeg");
		r.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
				+ URLEncoder.encode(it.mname + (video ? ".mp4" : ".mp3"), StandardCharsets.UTF_8).replace("+", "%20"));
		if (from > 0) {
			r.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		}
		r.ex.sendResponseHeaders(from > 0 ? 206 : 200, b.length - from);
		try (OutputStream out = r.ex.getResponseBody()) {
			for (int i = from; i < b.length; i += 12 * 1024) {
				out.write(b, i, Math.min(12 * 1024, b.length - i));
				out.flush();
				Thread.sleep(200);
			}
		} catch (IOException e) {
			// 下载方中途停止
		}
	}

	/** 分享落地页 */
	private void share(ReplacementServer.Req r) throws Exception {
		Group g = groups.get(r.get("groupId"));
		String title = g == null ? "课程分享" : str(g.o, "cname");
		StringBuilder b = new StringBuilder("<h3>").append(escape(title)).append("</h3>");
		if (g != null) {
			b.append("<p>").append(escape(str(g.o, "desc"))).append("</p><ol>");
			for (Item it : g.items) {
				b.append("<li>").append(escape(it.mname)).append("</li>");
			}
			b.append("</ol>");
		}
		if (!r.get("img_url").isEmpty()) {
			b.append("<img src=\"").append(escape(r.base() + "/" + r.get("img_url"))).append("\" width=\"120\"/>");
		}
		if (r.get("url").startsWith("http")) {
			b.append("<p><a href=\"").append(escape(r.get("url"))).append("\">").append("0".equals(r.get("type")) ? "收听" : "观看").append("</a></p>");
		}
		r.html(ReplacementServer.htmlPage(title, b.toString()));
	}
}
