/*
 * 应用后台的替代实现（原后台无法获得）之真题模考：试卷列表（含各标签题数与复习建议）、整份试卷、按编号取题，数据见 data/exam.json。
 * 题号 exam_catalog_id 为 yyyyrrnnn（年、两位卷号、三位题号）；题干前的“n．”与选项前的“A．”由题号与位置算出。
 */
package com.minovex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.minovex.server.ReplacementServer.err;
import static com.minovex.server.ReplacementServer.ok;
import static com.minovex.server.ReplacementServer.page;
import static com.minovex.server.ReplacementServer.str;

class ExamApi {

	private final JsonObject reviews;
	/** 题号 → 题目 */
	private final Map<String, JsonObject> questions = new TreeMap<String, JsonObject>();
	/** yyyyrr → 该卷的题目（按题号），年份新的在前 */
	private final Map<String, List<JsonObject>> papers = new LinkedHashMap<String, List<JsonObject>>();

	ExamApi(ReplacementServer s) {
		JsonObject d = s.load("exam.json").getAsJsonObject();
		reviews = d.getAsJsonObject("reviews");
		for (JsonElement e : d.getAsJsonArray("questions")) {
			JsonObject o = e.getAsJsonObject();
			questions.put(str(o, "id"), o);
		}
		int n = 0;
		TreeMap<String, List<JsonObject>> byPaper = new TreeMap<String, List<JsonObject>>((a, b) -> a.substring(0, 4).equals(b.substring(0, 4)) ? a.compareTo(b) : b.compareTo(a));
		for (JsonObject o : new ArrayList<JsonObject>(questions.values())) {
			JsonObject q = question(o, String.valueOf(++n));
			questions.put(str(o, "id"), q);
			byPaper.computeIfAbsent(str(o, "id").substring(0, 6), k -> new ArrayList<JsonObject>()).add(q);
		}
		papers.putAll(byPaper);
		s.route("/api/exam/years", this::years);
		s.route("/api/exam/items", this::items);
		s.route("/api/exam/one", this::one);
	}

	private static JsonObject question(JsonObject o, String rowId) {
		String id = str(o, "id");
		JsonObject q = new JsonObject();
		q.addProperty("id", rowId);
		q.addProperty("exam_catalog_id", id);
		q.addProperty("exam_type", str(o, "type"));
		q.addProperty("exam_title", Integer.parseInt(id.substring(6)) + "．" + str(o, "title"));
		ReplacementServer.choices(q, "exam_choose", o.getAsJsonArray("choose"));
		q.addProperty("exam_answer", str(o, "answer"));
		q.addProperty("exam_year", id.substring(0, 4));
		q.addProperty("exam_roll", String.valueOf(Integer.parseInt(id.substring(4, 6))));
		q.addProperty("tag_name", str(o, "tag"));
		q.addProperty("type_score", str(o, "score"));
		q.addProperty("exam_analysis", str(o, "analysis"));
		return q;
	}

	/** 按题号取题，没有时为 null */
	JsonObject question(String id) {
		return questions.get(id);
	}

	/** 每卷一行：卷号不补零，roll_count 为题数，sum 为各标签的题数与复习建议 */
	private void years(ReplacementServer.Req r) throws Exception {
		JsonArray a = new JsonArray();
		for (Map.Entry<String, List<JsonObject>> p : papers.entrySet()) {
			Map<String, Integer> tags = new LinkedHashMap<String, Integer>();
			for (JsonObject q : p.getValue()) {
				tags.merge(str(q, "tag_name"), 1, Integer::sum);
			}
			JsonArray sum = new JsonArray();
			for (Map.Entry<String, Integer> t : tags.entrySet()) {
				JsonObject o = new JsonObject();
				o.addProperty("tag_name", t.getKey());
				o.addProperty("sum", t.getValue());
				o.addProperty("review_sug", str(reviews, t.getKey()));
				sum.add(o);
			}
			JsonObject row = new JsonObject();
			row.addProperty("exam_year", p.getKey().substring(0, 4));
			row.addProperty("exam_roll", String.valueOf(Integer.parseInt(p.getKey().substring(4))));
			row.addProperty("roll_count", p.getValue().size());
			row.add("sum", sum);
			a.add(row);
		}
		r.json(ok(a));
	}

	/** 一份试卷：year 与 roll（"01" 或 "1"）按整数比较 */
	private void items(ReplacementServer.Req r) throws Exception {
		List<JsonObject> paper = papers.get(String.format("%04d%02d", r.num("year", 0), r.num("roll", 0)));
		if (paper == null) {
			r.json(err(1, "试卷不存在"));
		} else {
			r.json(ok(page(paper, r, paper.size())));
		}
	}

	private void one(ReplacementServer.Req r) throws Exception {
		JsonObject q = questions.get(r.get("id"));
		if (q == null) {
			r.json(err(1, "试题不存在"));
		} else {
			JsonArray a = new JsonArray();
			a.add(q);
			r.json(ok(a));
		}
	}
}
