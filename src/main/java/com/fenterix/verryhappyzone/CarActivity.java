/*
 * Shows the shopping cart stored in the local database, with a running total, a select-all toggle,
 * deletion of checked items and checkout. getSdCardCache shows a spinner and reads every row into
 * list on a worker thread. dataHandler then, on the main thread, sums price × salenum, formats the
 * total and either builds the SaleteAdapter or swaps in the new list. Each row's checked state is
 * the string "1" or "0" on its ShopGoodsInfo, and checkAction, delete and checkout all read or
 * write it. Deleting writes to the database and then reloads through the same path.
 */
package com.fenterix.verryhappyzone;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterix.verryhappyzone.adaper.SaleteAdapter;
import com.fenterix.verryhappyzone.db.DBManger;
import com.fenterix.verryhappyzone.grouptab.CarGroupTab;
import com.fenterix.verryhappyzone.util.MyProgressDialog;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CarActivity extends BaseActivity implements View.OnClickListener {
	private Button delete;
	private Button check_total;
	/**
	 * Application context kept statically and used for the database, the adapter and toasts.
	 */
	private static Context mContext;
	private ListView listView;
	private SaleteAdapter adapter;
	private RelativeLayout no_car_title;
	private RelativeLayout car_list;
	private RelativeLayout total;
	private List<ShopGoodsInfo> list;
	private TextView totalPrice;
	private TextView toyal_price;
	private TextView biaozhi;
	/**
	 * Tracks the select-all button; it starts true, so the button begins in the checked state.
	 */
	Boolean ischeck;
	long firstTime = 0;
	String dd;
	private MyProgressDialog progressDialog;
	private ImageView gosale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_car);
		mContext = getApplicationContext();
		init();
		getSdCardCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainTabActivity.removeSet();
		// Reloads the cart from the database each time the screen resumes, after removeSet().
		getSdCardCache();
	}

	public void getSdCardCache() {
		if (progressDialog == null) {
			// The dialog is built once, on the parent activity, and reused by later loads.
			progressDialog = new MyProgressDialog(getParent(),
					R.style.MyProgressDialog);
			progressDialog.setMessage(getString(R.string.data_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.show();
		// The worker sends its message only after getShopData has assigned list, so dataHandler
		// reads the new data.
		new Thread(dataThread).start();
	}

	Runnable dataThread = new Runnable() {

		public void run() {
			getShopData();
			Message msg = new Message();
			dataHandler.sendMessage(msg);
		}
	};
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// An empty cart hides the list and total and shows the empty-cart view instead.
				if (list.size() > 0) {
					VisibleView();
					float toatoPrice = 0;
					for (ShopGoodsInfo temp : list) {
						// Example: a row priced "2.5" with salenum 3 and one priced "1" with
						// salenum 2 give 7.5 + 2 = 9.5, shown as "9.50".
						float order_price = Float.parseFloat(temp.getPrice())
								* temp.getSalenum();
						toatoPrice += order_price;
					}
					DecimalFormat fnum = new DecimalFormat("##0.00");
					// The "##0.00" pattern always shows two decimals, for example 5.0 becomes
					// "5.00".
					dd = fnum.format(toatoPrice);
					totalPrice.setText(dd);
					// The adapter is built only on the first load; later loads give it the new
					// list, so its rows, select-all and checkout use fresh data.
					if (adapter == null) {
						adapter = new SaleteAdapter(mContext, list, totalPrice,
								check_total);
						listView.setAdapter(adapter);
					} else {
						adapter.list = list;
						adapter.notifyDataSetChanged();
					}
				} else {
					goneView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs in finally, so the spinner is dismissed even when parsing a price throws.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}
		}
	};

	public void init() {
		listView = (ListView) findViewById(R.id.marketlist);
		no_car_title = (RelativeLayout) findViewById(R.id.no_cart_item);
		car_list = (RelativeLayout) findViewById(R.id.car_list);
		total = (RelativeLayout) this.findViewById(R.id.total);
		delete = (Button) findViewById(R.id.delete);
		toyal_price = (TextView) findViewById(R.id.toyal_price);
		delete.setOnClickListener(this);
		totalPrice = (TextView) findViewById(R.id.price);
		biaozhi = (TextView) findViewById(R.id.biaozhi);
		check_total = (Button) findViewById(R.id.checkbtn);
		check_total.setOnClickListener(checkAction);
		gosale = (ImageView) findViewById(R.id.gosale);
		gosale.setOnClickListener(this);
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.gray_text)));
		listView.setDividerHeight(1);
		ischeck = true;
	}

	View.OnClickListener checkAction = new View.OnClickListener() {
		public void onClick(View v) {
			// Toggles every row between checked "1" and unchecked "0". Unchecking shows "0.00", and
			// re-checking shows the total of every row as it is now.
			if (ischeck) {
				ischeck = false;
				Drawable check = mContext.getResources().getDrawable(
						R.drawable.checkbox);
				v.setBackgroundDrawable(check);
				for (ShopGoodsInfo temp : adapter.list) {
					temp.setIscheck("0");
				}
				totalPrice.setText("0.00");
				biaozhi.setVisibility(View.VISIBLE);
			} else {
				Drawable check = mContext.getResources().getDrawable(
						R.drawable.checkbox_press);
				v.setBackgroundDrawable(check);
				ischeck = true;
				float sum = 0;
				// Re-sums over adapter.list, which dataHandler keeps equal to list.
				for (ShopGoodsInfo temp : adapter.list) {
					temp.setIscheck("1");
					sum += Float.parseFloat(temp.getPrice()) * temp.getSalenum();
				}
				totalPrice.setVisibility(View.VISIBLE);
				totalPrice.setText(new DecimalFormat("##0.00").format(sum));
				biaozhi.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	};

	public void VisibleView() {
		no_car_title.setVisibility(View.GONE);
		car_list.setVisibility(View.VISIBLE);
		total.setVisibility(View.VISIBLE);
		biaozhi.setVisibility(View.VISIBLE);
	}

	public void goneView() {
		no_car_title.setVisibility(View.VISIBLE);
		car_list.setVisibility(View.GONE);
		total.setVisibility(View.GONE);
		biaozhi.setVisibility(View.GONE);
	}

	public void getShopData() {
		// Called on the worker thread from dataThread; each load replaces list with a new result.
		DBManger manager = DBManger.getDBManager(mContext);

		list = manager.findProduceAll();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete:
			// Only rows marked "1" are removed, and only after the user confirms; cancel does
			// nothing.
			if (list.size() > 0) {
				new AlertDialog.Builder(getParent())
						.setMessage("是否要删除选中的商品")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										if (list.size() > 0) {
											DBManger manager = DBManger
													.getDBManager(mContext);
											for (ShopGoodsInfo market : list) {
												System.out.println(market
														.getId_goods());
												if (market.getIscheck().equals(
														"1")) {
													System.out
															.println(market
																	.getId_goods()
																	+ "选中的id");
													manager.deleteProduceByMid(market
															.getId_goods());
												}
											}
										}
										// Reloads from the database so the list, total and empty
										// view reflect the deletion.
										getSdCardCache();
									}
								}).show();
			} else {
				Toast.makeText(mContext, "当前没有产品可以删除!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.gosale:
			// Collects the checked rows; if there are none, a toast is shown and the screen stays
			// put.
			List<ShopGoodsInfo> shop = new ArrayList<ShopGoodsInfo>();
			for (ShopGoodsInfo produce : adapter.list) {
				if (produce.getIscheck().equals("1")) {
					System.out.println(produce.getSalenum() + "个数");
					shop.add(produce);
					System.out.println(shop.size() + "个");
				}
			}
			if (shop.size() > 0) {
				Intent intent = new Intent();
				// The selection goes as the Serializable extra "producelist"; ArrayList implements
				// Serializable, so the cast holds.
				intent.putExtra("producelist", (Serializable) shop);
				intent.setClass(this, SendInfoActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Starts SendInfoActivity under id "2" in the tab group's local activity manager
				// and shows its window as the group's content, so checkout replaces the cart
				// inside the same tab.
				Window w = CarGroupTab.group.getLocalActivityManager()
						.startActivity("2", intent);
				View view = w.getDecorView();
				CarGroupTab.group.setContentView(view);
			} else {
				System.out.println(shop.size() + "个税大户");
				Toast.makeText(mContext, "当前没有产品可以结算,请选择!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}
}
