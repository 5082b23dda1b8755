/*
 * Shows the tags from R.array.interest_list in a grid and keeps the user's picks in selectedList.
 * The list is seeded from the incoming extra, toggled by taps and capped at five. The adapter
 * colours each cell by whether its tag is in the list, and notifyDataSetChanged repaints after
 * each change. The title-bar button returns the list with RESULT_OK; leaving any other way sets no
 * result.
 */
package com.braroria.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.app.common.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择兴趣标签: 传入已选的 "selectedInterestList", 点选标签(最多5个)后点右上角按钮,
 * 以 "selectedList" 返回 RESULT_OK.
 */
public class SelectInterestActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * The same cap applies when seeding and when tapping.
	 */
	private static final int MAX_SELECTED = 5;
	private String[] interestArray;
	/**
	 * Keeps the order in which tags were picked; the list is returned in that order.
	 */
	private ArrayList<String> selectedList = new ArrayList<String>();
	private ArrayAdapter<String> tagAdapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_interest);
		interestArray = getResources().getStringArray(R.array.interest_list);
		List<String> given = (List<String>)getIntent().getSerializableExtra("selectedInterestList");
		if(given != null){
			for(String tag : given){
				// Seeding drops duplicates and anything past five: [a, b, a, c, d, e, f] gives [a,
				// b, c, d, e]. Given tags missing from the array are kept and returned, though no
				// cell shows them.
				if(selectedList.size() < MAX_SELECTED && !selectedList.contains(tag)){
					selectedList.add(tag);
				}
			}
		}
		tagAdapter = new ArrayAdapter<String>(this, R.layout.interest_tag_item, R.id.tag_textview, interestArray){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView sets the text. Both branches then set the background and text
				// colour, because a recycled cell carries over the previous cell's colours.
				View view = super.getView(position, convertView, parent);
				TextView tag = (TextView)view.findViewById(R.id.tag_textview);
				// 选中的标签红底白字, 其他灰底黑字
				if(selectedList.contains(interestArray[position])){
					tag.setBackgroundResource(R.drawable.textview_red_border);
					tag.setTextColor(Color.parseColor("#ffffff"));
				}else{
					tag.setBackgroundResource(R.drawable.textview_grey_border);
					tag.setTextColor(Color.parseColor("#000000"));
				}
				return view;
			}
		};
		GridView gridView = (GridView)findViewById(R.id.interest_grid_view);
		gridView.setAdapter(tagAdapter);
		gridView.setOnItemClickListener(this);

		mBtnFn.setVisibility(View.VISIBLE);
		mBtnFn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The ArrayList goes into the intent as a Serializable extra.
				intent.putExtra("selectedList", selectedList);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String tag = interestArray[position];
		// A selected tag is removed even when five are selected. An unselected tag at the cap
		// shows a prompt and returns without repainting, since nothing changed.
		if(selectedList.contains(tag)){
			selectedList.remove(tag);
		}else if(selectedList.size() < MAX_SELECTED){
			selectedList.add(tag);
		}else{
			Toast.makeText(getApplicationContext(), R.string.prompt_interest_tag, Toast.LENGTH_SHORT).show();
			return;
		}
		tagAdapter.notifyDataSetChanged();
	}
}
