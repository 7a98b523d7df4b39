/*
 * Shows per-year results in a list, taking its rows once in onCreate from the host through
 * ZhentiDataListener. Suggestions therefore appear only if the host parsed them before committing
 * this fragment.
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

import com.minovex.app.R;
import com.minovex.app.adapter.MyResultZhentiAdapter;
import com.minovex.app.entity.MyResultZhentiDetail;

import java.util.List;

public class MyResultZhenitFragment extends Fragment {

	private Context context;
	private ListView lv_myresult_zhenti;
	private List<MyResultZhentiDetail> list;
	private MyResultZhentiAdapter adapter;

	private ZhentiDataListener dataListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// Throws ClassCastException if the host does not implement ZhentiDataListener.
		dataListener = (ZhentiDataListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = dataListener.getZhentiResultData();
		adapter = new MyResultZhentiAdapter(context, list);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so its root layout parameters are not
		// resolved against a container.
		View view = inflater.inflate(R.layout.view_myresult_zhenti, null);
		lv_myresult_zhenti = (ListView) view.findViewById(R.id.lv_myresult_zhenti);
		lv_myresult_zhenti.setAdapter(adapter);
		return view;
	}

	public interface ZhentiDataListener {
		List<MyResultZhentiDetail> getZhentiResultData();
	}
}
