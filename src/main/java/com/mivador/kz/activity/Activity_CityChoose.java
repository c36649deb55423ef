/*
 * City picker that returns the chosen city name to the caller through setResult and then closes. A
 * grid of hot cities sits as the header of a pinned-section list, which holds all cities read from
 * the "citylist" asset. The list is grouped by the first letter of each city's pinyin head, with a
 * header entry before each group, and a side index bar jumps between groups. Typing in the search
 * box rebuilds a filtered copy of the list with its own section headers. Tapping a hot city, a
 * list row, the current city or the whole-country option finishes with that value, while the close
 * area finishes without a result.
 */
package com.mivador.kz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsarex.myworklib.content.PinYinContent;
import com.talsarex.myworklib.helper.DataDispose;
import com.talsarex.myworklib.helper.FileDispose;
import com.talsarex.myworklib.view.PinnedSectionListView;
import com.talsarex.myworklib.view.SideBar;
import com.mivador.kz.R;
import com.mivador.kz.adapter.ChooseCityGridViewAdapter;
import com.mivador.kz.adapter.PinnedListAdapter;
import com.mivador.kz.helper.UserHelper;
import com.mivador.kz.view.KZProgressDialog;

import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_CityChoose extends Activity implements View.OnClickListener {

	private EditText search_et;
	private Button delete_btn,close_btn;//删除
	private TextView current_city_tv;
	private TextView all_city_tv;
	private GridView city_grid_gv;
	private Context context;
	private RelativeLayout rl_close;

	/**
	 * Both adapters and the index bar work on PinYinContent rows, where ishead marks a section
	 * header rather than a city.
	 */
	PinnedListAdapter pinnedAdapter;			//专门为带拼音索引的 ListView定义的Adapter
	ChooseCityGridViewAdapter cityGridAdapter;	//城市——GridViewAdapter
	SideBar indexBar;//右边索引条
	PinnedSectionListView pinned_city_list;
	private final int UPLOAD_SUBMIT_SUCCESS = 101;
	private final int UPLOAD_SUBMIT_FAIL = 102;
	/**
	 * citylistData is the full grouped list; searchcitylistData is rebuilt from it on every text
	 * change.
	 */
	ArrayList<PinYinContent> citylistData;
	ArrayList<PinYinContent> searchcitylistData;
	private KZProgressDialog loadingDialog = null;
	String[] hotCityList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设置软键盘参数  默认隐藏
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//设置透明度参数
		WindowManager.LayoutParams lp =  getWindow().getAttributes();
		// An alpha of 0.95 makes the whole window slightly see-through.
		lp.alpha = 0.95f;
		getWindow().setAttributes(lp);
		UserHelper.setWindowStatusBarColor(this,R.color.White);
		super.onCreate(savedInstanceState);
		// The context must be set before getViewId, which inflates the hot-city grid with it.
		context = Activity_CityChoose.this;
		setContentView(R.layout.activity_city_choose);

		getViewId();			//获取资源ID
		init();					//初始化数据
		addListener();			//添加监听器
	}

	public void addListener(){
		delete_btn.setOnClickListener(this);
		rl_close.setOnClickListener(this);
		current_city_tv.setOnClickListener(this);
		all_city_tv.setOnClickListener(this);
		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			/**
			 * 检索pinyin和data是否包含输入的关键词
			 * 包含则添加进新容器，并显示出来
			 * */
			@Override
			public void afterTextChanged(Editable s) {
				// The query is trimmed and upper-cased before the indexOf matches below; for
				// example, typing " bj " searches for "BJ".
				String searchData = search_et.getText().toString().trim().toUpperCase();
				if(searchData.isEmpty()){
					delete_btn.setVisibility(View.GONE);
				}else {
					delete_btn.setVisibility(View.VISIBLE);
				}
				// Cleared on each change so that results from the previous query do not pile up.
				searchcitylistData.clear();
				if (searchData.isEmpty()) {
					pinnedAdapter.setListData(citylistData);
					pinnedAdapter.notifyDataSetChanged();
				} else {
					for (int i = 0; i < citylistData.size(); i++) {
						// Existing header rows are skipped, and fresh headers are built for the
						// filtered results.
						if(!citylistData.get(i).ishead){
							if (citylistData.get(i).data
									.indexOf(searchData) >= 0
									|| citylistData.get(i).pyhead
									.indexOf(searchData) >= 0
									|| citylistData.get(i).pyStr
									.indexOf(searchData) >= 0) {

								// A header copy of the city is inserted before the first match,
								// and again whenever the match's pyhead starts with a different
								// letter than the last added row. Matches Beijing, Baoding,
								// Chengdu become header B, Beijing, Baoding, header C, Chengdu.
								// Because the source is grouped by letter, each letter gets one
								// header.
								if(searchcitylistData.size()==0){
									searchcitylistData
											.add(new PinYinContent(
													citylistData
															.get(i).data,
													citylistData
															.get(i).pyhead,
													citylistData
															.get(i).pyStr,
													true));
								}else{
									if(!citylistData.get(i).pyhead.substring(0, 1).equals(searchcitylistData.get(searchcitylistData.size()-1).pyhead.substring(0, 1))){
										searchcitylistData
												.add(new PinYinContent(
														citylistData
																.get(i).data,
														citylistData
																.get(i).pyhead,
														citylistData
																.get(i).pyStr,
														true));
									}
								}
								searchcitylistData
										.add(citylistData
												.get(i));
							}
						}
					}
					pinnedAdapter.setListData(searchcitylistData);
					pinnedAdapter.notifyDataSetChanged();
				}
			}
		});

		city_grid_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// The grid adapter was built from hotCityList, so the grid position indexes that
				// array directly.
				setResultData(hotCityList[position]);
			}
		});

		pinned_city_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// position 0 为热门城市头部
				if(!pinnedAdapter.getListData().get(position-1).ishead){
					setResultData(pinnedAdapter.getListData().get(position-1).data);
				}

			}
		});
	}

	public void init(){
		citylistData = new ArrayList<PinYinContent>();
		searchcitylistData = new ArrayList<PinYinContent>();

		// getData must run first, because it fills hotCityList and citylistData, which the two
		// adapters are built on.
		getData();
		// The header is added before setAdapter, which older ListView versions require.
		pinned_city_list.addHeaderView(city_grid_gv);
		pinnedAdapter = new PinnedListAdapter(Activity_CityChoose.this,citylistData);
		pinned_city_list.setAdapter(pinnedAdapter);

		cityGridAdapter = new ChooseCityGridViewAdapter(context,hotCityList);
		city_grid_gv.setAdapter(cityGridAdapter);
		// Gives the header grid a fixed height of three 40dp rows, converted to pixels.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DataDispose.dip2px(context,40.0F)*3);
		city_grid_gv.setLayoutParams(lp);

		current_city_tv.setText(Activity_Main.cityHelper.selfCity);
		// Connects the side letter bar to the list through the adapter's section indexer.
		indexBar.setListView(pinned_city_list, pinnedAdapter.sectionIndexer);
	}
	public void getViewId(){
		search_et = (EditText)findViewById(R.id.search_et);
		delete_btn = (Button)findViewById(R.id.delete_btn);
		close_btn = (Button)findViewById(R.id.close_btn);
		rl_close = (RelativeLayout)findViewById(R.id.rl_close);
		current_city_tv = (TextView)findViewById(R.id.current_city_tv);
		all_city_tv = (TextView)findViewById(R.id.all_city_tv);
		pinned_city_list = (PinnedSectionListView)findViewById(R.id.pinned_city_list);
		indexBar = (SideBar)findViewById(R.id.sideBar);

		// Inflated on its own rather than found in the layout, because it is attached as the
		// list's header view.
		city_grid_gv = (GridView)LayoutInflater.from(context).inflate(R.layout.city_choose_grid_view, null);
	}
	/**
	 * 选择城市
	 * */
	private void setResultData(String city){
		// The launching intent is reused to carry the result, with the name stored under "city".
		Intent it = getIntent();
		Bundle b = new Bundle();
		b.putString("city", city);
		it.putExtras(b);
		setResult(RESULT_OK, it);
		finish();
	}
	public void getData(){
		{
			try {
				// Splitting on "、" yields 11 names; their order is the grid order that the click
				// handler relies on.
				hotCityList = "北京、上海、广州、深圳、成都、杭州、武汉、天津、南京、重庆、西安".split("、");
				try {
					// Each element is an array of name, pinyin head and full pinyin. If parsing
					// fails midway, the rows added before the failure stay in the list and the
					// exception is only printed.
					JSONArray jArr = new JSONArray(FileDispose.readStringFromAssets(context, "citylist"));
					citylistData.clear();
					for(int i=0;i<jArr.length();i++){
						JSONArray temploJArr=jArr.getJSONArray(i);

						if(citylistData.size()==0){
							citylistData.add(new PinYinContent(temploJArr.getString(0),
									temploJArr.getString(1),temploJArr.getString(2), true));
						}else{
							// A header is added when this entry's pyhead starts with a different
							// letter than the previous entry's in the asset, so entries with heads
							// "BJ", "BD", "CD" produce header B, two cities, header C, one city.
							if(!temploJArr.getString(1).substring(0, 1).equals(jArr.getJSONArray(i-1).getString(1).substring(0, 1))){
								citylistData.add(new PinYinContent(temploJArr.getString(0),
										temploJArr.getString(1),temploJArr.getString(2), true));
							}
						}

						// Each city is added exactly once as a normal row, after any header it
						// triggered.
						citylistData.add(new PinYinContent(temploJArr.getString(0),
								temploJArr.getString(1),temploJArr.getString(2), false));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.delete_btn:
				// Clearing the text also fires afterTextChanged, which restores the full list.
				search_et.setText("");
				delete_btn.setVisibility(View.GONE);
				break;
			case R.id.current_city_tv:
				setResultData(Activity_Main.cityHelper.selfCity);
				break;
			case R.id.all_city_tv:
				// The fixed string "全国" is returned as the whole-country choice.
				setResultData("全国");
				break;
			case R.id.rl_close:
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no city.
				finish();
				break;
			default:
				break;
		}
	}
}
