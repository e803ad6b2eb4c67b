/*
 * Shows a brand picker and returns the choice through the static fields clickName and goodsid,
 * which stay set after finish. onCreate takes a BrandInfo list from the "list" extra and puts an
 * entry with id "-1" named "全部" in front. onResume rebuilds the adapter with the current
 * clickName.
 */
package com.fenterix.verryhappyzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fenterix.verryhappyzone.adaper.RightSortAdapter;
import com.fenterix.verryhappzone.info.BrandInfo;

import java.util.LinkedList;
import java.util.List;

public class RightActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView sortBigList;
	private int currPage;
	private List<BrandInfo> brand,brand_list;
	public static String clickName="全部",goodsid;
	private String goodsId="";
	private RightSortAdapter adapter;
	private Button goback;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.right_goods_sort);
		// Unchecked cast; the extra must hold BrandInfo items. Without the extra, the list holds
		// only the "全部" entry, which is always at position 0.
		brand=(List<BrandInfo>)getIntent().getSerializableExtra("list");
		if(brand==null){
			brand=new LinkedList<BrandInfo>();
			brand.add(0, new BrandInfo("-1","全部"));
		}else{
			brand.add(0, new BrandInfo("-1","全部"));
		}
		initModule();
	}

	
	/**
	 * 初始化组件
	 * */
	private void initModule() {
		sortBigList = (ListView) findViewById(R.id.sort_big_list);
		goback=(Button)findViewById(R.id.title_left_title);
		sortBigList.setOnItemClickListener(this);
		goback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				RightActivity.this.finish();
			}
		});
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes brand directly because the adapter shows the same list, so tapping row
		// 0 sets goodsid to "-1".
		clickName=brand.get(position).getName();
		goodsid=brand.get(position).getId_brand();
		finish();
	}
	
	
	
	
	
	protected void onResume() {
		super.onResume();
		// Rebuilt on each resume so the adapter gets the latest clickName.
		adapter=new RightSortAdapter(this, brand,clickName);
		sortBigList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
