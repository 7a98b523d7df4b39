/*
 * 应用后台的替代实现（原后台无法获得）之微新闻：头条、分页列表（按时间倒序）与详情，数据见 data/news.json。
 * 图片字段 img 相对于配置 APP_QINIU_URL（本服务器的 /img）。
 */
package com.minovex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.minovex.server.ReplacementServer.err;
import static com.minovex.server.ReplacementServer.ok;
import static com.minovex.server.ReplacementServer.page;
import static com.minovex.server.ReplacementServer.str;

class NewsApi {

	/** 有效的新闻，时间新的在前 */
	private final List<JsonObject> news = new ArrayList<JsonObject>();

	NewsApi(ReplacementServer s) {
		for (JsonElement e : s.load("news.json").getAsJsonArray()) {
			if ("1".equals(str(e.getAsJsonObject(), "valid"))) {
				news.add(e.getAsJsonObject());
			}
		}
		news.sort(Comparator.comparing((JsonObject o) -> str(o, "time")).reversed().thenComparing(o -> Integer.parseInt(str(o, "order"))));
		s.route("/api/news/top", this::top);
		s.route("/api/news/list", this::list);
		s.route("/api/news/detail", this::detail);
	}

	/** 列表中的一条：不带正文 */
	private static JsonObject brief(JsonObject o) {
		JsonObject b = o.deepCopy();
		b.remove("content");
		return b;
	}

	private void top(ReplacementServer.Req r) throws Exception {
		List<JsonObject> top = new ArrayList<JsonObject>();
		for (JsonObject o : news) {
			if ("1".equals(str(o, "ontop"))) {
				top.add(o);
			}
		}
		top.sort(Comparator.comparing(o -> Integer.parseInt(str(o, "order"))));
		JsonArray a = new JsonArray();
		for (JsonObject o : top) {
			a.add(brief(o));
		}
		r.json(ok(a));
	}

	private void list(ReplacementServer.Req r) throws Exception {
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonObject o : news) {
			all.add(brief(o));
		}
		r.json(ok(page(all, r, 10)));
	}

	private void detail(ReplacementServer.Req r) throws Exception {
		for (JsonObject o : news) {
			if (str(o, "id").equals(r.get("id"))) {
				r.json(ok(o));
				return;
			}
		}
		r.json(err(1, "新闻不存在"));
	}
}
