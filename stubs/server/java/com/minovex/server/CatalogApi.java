/*
 * 应用后台的替代实现（原后台无法获得）之两棵目录树：分类解析（data/fenlei.json：目录、各末级的练习、考点、复习建议）
 * 与法律法规（data/law.json：目录、条文、命题角度分析、相关法条、关联真题、小试牛刀）。
 * is_end、排序、层级、标签、题数、is_* 标志与考点的考查次数都由数据算出；按约定加密的接口整个响应体走 DES。
 */
package com.minovex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.minovex.server.ReplacementServer.err;
import static com.minovex.server.ReplacementServer.ok;
import static com.minovex.server.ReplacementServer.page;
import static com.minovex.server.ReplacementServer.str;

class CatalogApi {

	static class Node {
		String id;
		JsonObject o;
		Node parent;
		List<Node> kids = new ArrayList<Node>();
		int row, depth, order;
	}

	private final ExamApi exam;
	/** 两棵树，键 "0" 为虚根 */
	private final Map<String, Node> fenlei, laws;
	private final Map<String, List<JsonObject>> leafExercises = new LinkedHashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> exercises = new LinkedHashMap<String, JsonObject>();
	private final JsonArray points;
	private final JsonObject reviews;

	CatalogApi(ReplacementServer s) {
		exam = s.exam;
		JsonObject d = s.load("fenlei.json").getAsJsonObject();
		fenlei = tree(d.getAsJsonArray("nodes"));
		laws = tree(s.load("law.json").getAsJsonArray());
		points = d.getAsJsonArray("points");
		reviews = d.getAsJsonObject("reviews");
		for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("exercises").entrySet()) {
			Node leaf = fenlei.get(e.getKey());
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement x : e.getValue().getAsJsonArray()) {
				JsonObject o = x.getAsJsonObject(), j = new JsonObject();
				int n = list.size() + 1;
				j.addProperty("id", String.valueOf(exercises.size() + 1));
				j.addProperty("exercise_id", "EX" + leaf.id + String.format("%02d", n));
				j.addProperty("exercise_catalog_id", leaf.id);
				j.addProperty("exercise_type", str(o, "type"));
				j.addProperty("exercise_title", n + "．" + str(o, "title"));
				ReplacementServer.choices(j, "exercise_choose", o.getAsJsonArray("choose"));
				j.addProperty("exercise_answer", str(o, "answer"));
				j.addProperty("exercise_point", str(o, "point"));
				j.addProperty("tag_name", tag(leaf));
				j.addProperty("exercise_anaysis", str(o, "analysis"));
				list.add(j);
				exercises.put(str(j, "exercise_id"), j);
			}
			leafExercises.put(leaf.id, list);
		}
		s.route("/api/exercise/all", r -> r.json(ok(nodes(fenlei.get("0").kids, false))));
		s.route("/api/exercise/child", r -> child(r, fenlei, false));
		s.route("/api/exercise/content", this::content);
		s.route("/api/exercise/one", this::one);
		s.route("/api/exercise/points", this::points);
		s.route("/api/exercise/review", this::review);
		s.route("/api/law/all", r -> r.json(ok(nodes(laws.get("0").kids, true))));
		s.route("/api/law/child", r -> child(r, laws, true));
		s.route("/api/law/detail", this::lawDetail);
		s.route("/api/law/search", this::lawSearch);
		s.route("/api/law/related", this::lawRelated);
	}

	/** 按文件顺序建树：order 为在兄弟中的位置，depth 从 1 起 */
	private static Map<String, Node> tree(JsonArray a) {
		Map<String, Node> m = new LinkedHashMap<String, Node>();
		Node root = new Node();
		root.id = "0";
		m.put("0", root);
		for (JsonElement e : a) {
			Node n = new Node();
			n.o = e.getAsJsonObject();
			n.id = str(n.o, "id");
			n.parent = m.get(str(n.o, "pid"));
			n.parent.kids.add(n);
			n.row = m.size();
			n.depth = n.parent.depth + 1;
			n.order = n.parent.kids.size();
			m.put(n.id, n);
		}
		return m;
	}

	/** 标签：顶级名称·第二级名称 */
	private static String tag(Node n) {
		while (n.depth > 2) {
			n = n.parent;
		}
		return n.depth == 2 ? str(n.parent.o, "name") + "·" + str(n.o, "name") : str(n.o, "name");
	}

	private static JsonArray nodes(List<Node> list, boolean law) {
		JsonArray a = new JsonArray();
		for (Node n : list) {
			String p = law ? "law_catalog_" : "exercise_catalog_";
			JsonObject j = new JsonObject();
			j.addProperty("id", String.valueOf(n.row));
			j.addProperty(p + "id", n.id);
			j.addProperty(p + "pid", n.parent.id);
			j.addProperty(p + "title", str(n.o, "title"));
			j.addProperty(p + "name", str(n.o, "name"));
			if (law) {
				j.addProperty(p + "preface", str(n.o, "preface"));
			}
			j.addProperty(p + "depth", String.valueOf(n.depth));
			j.addProperty(p + "order", String.valueOf(n.order));
			j.addProperty(law ? "is_emphasis" : p + "emphasis", str(n.o, "em"));
			j.addProperty("is_valid", "1");
			j.addProperty("is_end", n.kids.isEmpty() ? "1" : "0");
			a.add(j);
		}
		return a;
	}

	private void child(ReplacementServer.Req r, Map<String, Node> tree, boolean law) throws Exception {
		Node n = tree.get(r.get("id"));
		if (n == null) {
			r.json(err(1, "目录不存在"));
			return;
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : nodes(n.kids, law)) {
			all.add(e.getAsJsonObject());
		}
		r.json(ok(page(all, r, 10)));
	}

	private static JsonArray array(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject o : list) {
			a.add(o);
		}
		return a;
	}

	/** 末级目录下的练习（DES） */
	private void content(ReplacementServer.Req r) throws Exception {
		List<JsonObject> list = leafExercises.get(r.get("id"));
		r.des(list == null ? err(1, "该目录暂无练习") : ok(array(list)));
	}

	/** 按 exercise_id 取一道练习（明文：收藏页不解密） */
	private void one(ReplacementServer.Req r) throws Exception {
		JsonObject e = exercises.get(r.get("id"));
		r.json(e == null ? err(1, "试题不存在") : ok(array(List.of(e))));
	}

	/** “考点分布”节点所属章（其父节点）的考点，考查次数为关联真题数，多的在前（DES） */
	private void points(ReplacementServer.Req r) throws Exception {
		Node n = fenlei.get(r.get("id"));
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (int i = 0; n != null && i < points.size(); i++) {
			JsonObject p = points.get(i).getAsJsonObject();
			if (str(p, "cat").equals(n.parent.id)) {
				int times = 0;
				for (JsonElement q : p.getAsJsonArray("q")) {
					times += exam.question(q.getAsString()) != null ? 1 : 0;
				}
				JsonObject j = new JsonObject();
				j.addProperty("id", String.valueOf(i + 1));
				j.addProperty("catalog_id", n.parent.id);
				j.addProperty("examed_point", str(p, "point"));
				j.addProperty("examed_law", str(p, "law"));
				j.addProperty("examed_times", String.valueOf(times));
				j.addProperty("is_valid", "1");
				list.add(j);
			}
		}
		list.sort((a, b) -> Integer.parseInt(str(b, "examed_times")) - Integer.parseInt(str(a, "examed_times")));
		r.des(list.isEmpty() ? err(1, "暂无考点分布") : ok(array(list)));
	}

	/** 每个练习标签一行：sum 为该标签的练习数 */
	private void review(ReplacementServer.Req r) throws Exception {
		Map<String, Integer> tags = new LinkedHashMap<String, Integer>();
		for (JsonObject e : exercises.values()) {
			tags.merge(str(e, "tag_name"), 1, Integer::sum);
		}
		JsonArray a = new JsonArray();
		for (Map.Entry<String, Integer> t : tags.entrySet()) {
			JsonObject j = new JsonObject();
			j.addProperty("id", String.valueOf(a.size() + 1));
			j.addProperty("tag_name", t.getKey());
			j.addProperty("sum", t.getValue());
			j.addProperty("review_sug", str(reviews, t.getKey()));
			a.add(j);
		}
		r.json(ok(a));
	}

	private Node lawLeaf(ReplacementServer.Req r) {
		Node n = laws.get(r.get("id"));
		return n != null && n.kids.isEmpty() && n.o != null ? n : null;
	}

	/** 法条关联的、确实存在的真题 */
	private List<JsonObject> linked(Node n) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		if (n.o.has("q")) {
			for (JsonElement q : n.o.getAsJsonArray("q")) {
				if (exam.question(q.getAsString()) != null) {
					list.add(exam.question(q.getAsString()));
				}
			}
		}
		return list;
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/** 法条正文与四个标志（DES） */
	private void lawDetail(ReplacementServer.Req r) throws Exception {
		Node n = lawLeaf(r);
		if (n == null) {
			r.des(err(1, "法条不存在"));
			return;
		}
		JsonObject c = new JsonObject();
		c.addProperty("law_content", str(n.o, "c"));
		c.addProperty("is_analysis", flag(!str(n.o, "an").isEmpty()));
		c.addProperty("is_exam", flag(!linked(n).isEmpty()));
		c.addProperty("is_exercise", flag(n.o.has("ex")));
		c.addProperty("is_related_law", flag(!str(n.o, "rel").isEmpty()));
		r.des(ok(c));
	}

	/** 末级法条中名称、标题或正文含关键字的条数 */
	private static int matches(Node n, String q) {
		if (n.kids.isEmpty()) {
			return str(n.o, "name").contains(q) || str(n.o, "title").contains(q) || str(n.o, "c").contains(q) ? 1 : 0;
		}
		int c = 0;
		for (Node k : n.kids) {
			c += matches(k, q);
		}
		return c;
	}

	/** 关键字搜索：无 id 时在顶级中找，有 id 时在其子节点中找；非末级带命中条数 ccount */
	private void lawSearch(ReplacementServer.Req r) throws Exception {
		String q = r.get("q").replace(" ", "");
		Node parent = laws.get(r.get("id").isEmpty() ? "0" : r.get("id"));
		JsonObject o = new JsonObject();
		JsonArray menu = new JsonArray();
		o.addProperty("code", 0);
		o.add("menu", menu);
		for (int i = 0; parent != null && !q.isEmpty() && i < parent.kids.size(); i++) {
			Node k = parent.kids.get(i);
			int m = matches(k, q);
			if (m > 0) {
				JsonObject e = new JsonObject();
				e.addProperty("l_index", str(k.o, "title"));
				e.addProperty("l_name", str(k.o, "name"));
				if (!k.kids.isEmpty()) {
					e.addProperty("ccount", m);
				}
				e.addProperty("is_end", flag(k.kids.isEmpty()));
				menu.add(k.id);
				o.add(k.id, e);
			}
		}
		if (menu.size() == 0) {
			o = new JsonObject();
			o.addProperty("code", 1);
		}
		r.json(o);
	}

	/** 法条的相关材料（DES）：1 命题角度分析，2 真题链接，3 小试牛刀，4 相关法条 */
	private void lawRelated(ReplacementServer.Req r) throws Exception {
		Node n = lawLeaf(r);
		String type = r.get("type");
		JsonElement c = null;
		if (n != null && ("1".equals(type) || "4".equals(type))) {
			String text = str(n.o, "1".equals(type) ? "an" : "rel");
			if (!text.isEmpty()) {
				JsonObject j = new JsonObject();
				j.addProperty("1".equals(type) ? "law_content_analysis_content" : "law_related_law_content", text);
				c = array(List.of(j));
			}
		} else if (n != null && "2".equals(type) && !linked(n).isEmpty()) {
			JsonObject list = new JsonObject();
			for (JsonObject q : linked(n)) {
				list.add(str(q, "exam_catalog_id"), array(List.of(q)));
			}
			JsonObject j = new JsonObject();
			j.addProperty("count", list.size());
			j.add("examList", list);
			c = j;
		} else if (n != null && "3".equals(type) && n.o.has("ex")) {
			JsonArray a = new JsonArray();
			for (JsonElement e : n.o.getAsJsonArray("ex")) {
				JsonObject x = e.getAsJsonObject(), j = new JsonObject();
				j.addProperty("id", String.valueOf(a.size() + 1));
				j.addProperty("law_content_id", n.id);
				j.addProperty("law_exercise_exam_type", str(x, "type"));
				j.addProperty("law_exercise_exam_title", (a.size() + 1) + "．" + str(x, "title"));
				ReplacementServer.choices(j, "law_exercise_exam_choose", x.getAsJsonArray("choose"));
				j.addProperty("law_exercise_exam_answer", str(x, "answer"));
				a.add(j);
			}
			c = a;
		}
		r.des(c == null ? err(1, "暂无相关内容") : ok(c));
	}
}
