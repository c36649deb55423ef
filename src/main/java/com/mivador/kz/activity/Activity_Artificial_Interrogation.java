package com.mivador.kz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talsarex.myworklib.helper.IntentDispose;
import com.mivador.kz.App;
import com.mivador.kz.R;
import com.mivador.kz.adapter.WenZhen_Fragment_ListViewAdapter;

import org.json.JSONObject;

/**
 * 人工问诊: the doctors of the main data; a row opens the doctor's profile.
 */
public class Activity_Artificial_Interrogation extends Activity_Base {
	private WenZhen_Fragment_ListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artificial_interrogation);
		titletext.setText("人工问诊");

		ListView listView = (ListView) findViewById(R.id.lv_doctor);
		adapter = new WenZhen_Fragment_ListViewAdapter(this);
		listView.setAdapter(adapter);
		adapter.setListData(App.mainUIDataJO.optJSONArray("doctor"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject jo = adapter.getListData().optJSONObject(position);
				Bundle bundle = new Bundle();
				bundle.putString("DoctorId", jo.optString("id"));
				IntentDispose.startActivity(Activity_Artificial_Interrogation.this, Activity_DoctorInformation1.class, bundle);
			}
		});
	}
}
