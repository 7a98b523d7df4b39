/*
 * Lists per-chapter category results supplied by the host activity and adds a footer with one
 * review suggestion. Rows are fetched once in onCreate through the DataLisener the host
 * implements. onCreateView then inflates the list, adds the footer, and sets the adapter.
 */
package com.minovex.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minovex.app.R;
import com.minovex.app.adapter.MyResultFenleiAdapter;
import com.minovex.app.entity.MyResultChapterDetail;

import java.util.List;

public class MyResultFenleiFragment extends Fragment {

	private Context context;
	private LayoutInflater inflater;
	private ListView lv_myresult_fenlei;
	private List<MyResultChapterDetail> list;
	private MyResultFenleiAdapter adapter;
	private DataLisener dataLisener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Throws ClassCastException if the host does not implement DataLisener.
		dataLisener = (DataLisener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Rows are read only here, so they reflect whatever suggestions the host had parsed when
		// this fragment was created.
		list = dataLisener.getData();
		adapter = new MyResultFenleiAdapter(context, list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.view_myresult_fenlei, null);
		lv_myresult_fenlei = (ListView) view
				.findViewById(R.id.lv_myresult_fenlei);
		// The footer is added before setAdapter, which older platform versions require for footer
		// views.
		getReview();
		lv_myresult_fenlei.setAdapter(adapter);
		return view;
	}

	// footer showing the suggestion for the chapter with the lowest correct rate
	private void getReview() {
		View view = inflater.inflate(R.layout.view_review_suggest, null);
		TextView tv_review_suggest = (TextView) view
				.findViewById(R.id.tv_review_suggest);
		int index = 0;
		String suggest = "亲，不错哦，请继续努力";
		int correctCount = 0;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getCorrectRate() == 1.0f) {
				correctCount++;
			}
			if (list.get(i).getCorrectRate() < list.get(index).getCorrectRate()) {
				index = i;
			}
		}
		// An empty list gets no footer; the fixed praise text is shown only when every row is at
		// 1.0.
		if (list.size() > 0) {
			if (correctCount == list.size()) {
				tv_review_suggest.setText(suggest);
			} else {
				tv_review_suggest.setText(list.get(index).getReviewSuggest());
			}
			lv_myresult_fenlei.addFooterView(view);
		}

	}

	public interface DataLisener {
		List<MyResultChapterDetail> getData();
	}
}
