/*
 * Reuses the wrong-question chapter adapter unchanged, so favourite chapters use the same row
 * layout and bracketed count.
 */
package com.minovex.app.adapter;

import android.content.Context;

import com.minovex.app.entity.MyExamFaultFenlei;

import java.util.List;

/**
 * 章节练习收藏列表的适配器: 行与错题列表相同，每行一个章节及其题数
 */
public class MyExamFavChapterAdapter extends MyExamFaultChapterAdapter {

	public MyExamFavChapterAdapter(Context context, List<MyExamFaultFenlei> list) {
		super(context, list);
	}
}
