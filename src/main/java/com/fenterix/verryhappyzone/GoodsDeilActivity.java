/*
 * Shows one product's detail screen. onCreate reads the "goodsid" intent extra, shows a progress
 * dialog and starts a background thread that posts the id as JSON to the getGoodsDetail endpoint.
 * The raw response travels in a Message bundle to dataHandler on the main thread. dataHandler
 * parses it into a ShopGoodsInfo, fills in the price, name, image and HTML description, reveals
 * the hidden views and dismisses the dialog. The cart button adds or removes that parsed
 * ShopGoodsInfo in the local cart database.
 */
package com.fenterix.verryhappyzone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenterix.verryhappyzone.db.DBManger;
import com.fenterix.verryhappyzone.util.AsynImageLoader;
import com.fenterix.verryhappyzone.util.Constants;
import com.fenterix.verryhappyzone.util.DesLineView;
import com.fenterix.verryhappyzone.util.FileIO;
import com.fenterix.verryhappyzone.util.HttpUrlUtil;
import com.fenterix.verryhappyzone.util.LogUtil;
import com.fenterix.verryhappyzone.util.MyProgressDialog;
import com.fenterix.verryhappzone.info.ShopGoodsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description:产品详情
 */
public class GoodsDeilActivity extends Activity implements View.OnClickListener{

	public static final String EXTRA_IMAGE = "extra_image";
	private Button sear_back;
	private Context mContext;
	public ImageButton addcar;
	private ImageView shopcar;
	/**
	 * Comes from the intent and may be null, in which case getShopDeail sends nothing and returns
	 * an empty response.
	 */
	private String goodsId;
	private WebView shop_htm;
	/**
	 * Built by dataHandler and later handed to the cart database by onClick, so it is only set
	 * once a response has been parsed.
	 */
	ShopGoodsInfo category;
	Spanned sp;
	private ProgressBar webprogressBar;
	private DesLineView views,dasheds;
	private TextView biaozhi,biaozhis;
	int pageNum = 0;

	private MyProgressDialog progressDialog;

	public ImageView shopImageView;
	public TextView price,oldPrice;
	public TextView shopText;
	
	private int position;
	private List<ShopGoodsInfo> mInfos;
	private List<ShopGoodsInfo> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsdetail_item);
		sear_back = (Button) findViewById(R.id.title_left_title);
		mContext = this;
		init();
		// Read before getSdCardCache starts the thread, because the thread's request is built from
		// this id.
		goodsId = this.getIntent().getStringExtra("goodsid");
		getSdCardCache();
	}

	public void init(){
		price=(TextView) findViewById(R.id.price);
		oldPrice=(TextView) findViewById(R.id.rawprice);
		addcar = (ImageButton) findViewById(R.id.addcar);
		shopImageView = (ImageView)findViewById(R.id.shopView);
		shopText = (TextView)findViewById(R.id.shop_text);
		shop_htm = (WebView)findViewById(R.id.shop_htm);
		views=(DesLineView) findViewById(R.id.dashed);
		dasheds=(DesLineView) findViewById(R.id.dasheds);
		biaozhi=(TextView) findViewById(R.id.biaozhi);
		webprogressBar=(ProgressBar)findViewById(R.id.title_bar);

		// These stay hidden until dataHandler gets through the whole parse and shows them again,
		// so the cart button only appears once the product data has arrived.
		addcar.setVisibility(View.GONE);
		oldPrice.setVisibility(View.GONE);
		price.setVisibility(View.GONE);
		views.setVisibility(View.GONE);
		biaozhi.setVisibility(View.GONE);
		sear_back.setOnClickListener(this);
		addcar.setOnClickListener(this);
	}

	/**
	 * Does the network call off the main thread, then hands the result back through a Message,
	 * since the views may only be touched on the main thread.
	 */
	Runnable dataThread = new Runnable(){
		@Override
		public void run() {
			Bundle bundle = new Bundle();
			bundle.putString("data", getShopDeail());
			Message msg = new Message();
			msg.setData(bundle);
			dataHandler.sendMessage(msg);
		}
	};

	/**
	 * For id "42" the form parameter "json" carries {"id_goods":"42"}. Returns "" when the id is
	 * null or the JSON cannot be built.
	 */
	public String getShopDeail(){
		String response = "";
		if(goodsId != null){
			JSONObject jsondata = new JSONObject();
			try {
				jsondata.put("id_goods", goodsId);
				String url =Constants.ACC_PATH + "getGoodsDetail";
				Map<String,String> params = new HashMap<String,String>();
				params.put("json", jsondata.toString());
				response = HttpUrlUtil.doPost(url, params);
				LogUtil.d("产品详情:.." + response);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and
	 * handleMessage runs where views can be updated.
	 */
	Handler dataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mInfos=new ArrayList<ShopGoodsInfo>();
			try {
				String tempString = msg.getData().getString("data");
				// An empty or malformed response throws here and jumps to the catch, leaving the
				// detail views hidden.
				JSONObject category1 = new JSONObject(tempString);
				JSONObject categoryobj = category1.getJSONObject("goodsDetail");
				category=new ShopGoodsInfo();
				category.setId_goods(goodsId);
				category.setLogo(categoryobj.getString("logo"));
				category.setName(categoryobj.getString("name"));
				category.setPrice(categoryobj.getString("price"));
				category.setRaw_price(categoryobj.getString("raw_price"));
				// A cart entry built from this screen starts with a salenum of 1.
				category.setSalenum(1);
				mInfos.add(category);
				System.out.println(goodsId+"------------购物车id-------------");
				System.out.println(categoryobj.length()+"----------------------------");
				price.setText(categoryobj.getString("price"));
				oldPrice.setText(categoryobj.getString("raw_price"));
				// Gives the original price a strike-through so it reads as the price before the
				// current one.
				if(oldPrice!=null){
					oldPrice.setVisibility(TextView.VISIBLE);
					oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
				shopText.setText(categoryobj.getString("name"));
				String photo =  categoryobj.getString("logo");
				// A non-empty logo is a path relative to PHOTO_PATHS and is loaded asynchronously.
				// An empty one shows the bundled empty_photo image.
				if(photo != null && !photo.equals("")){
					photo = Constants.PHOTO_PATHS + photo;
					AsynImageLoader Asyn = new AsynImageLoader();
					Asyn.loadDrawableFromNet(shopImageView, photo);
				}else{
					Bitmap bitmap = BitmapFactory.decodeResource(FileIO.getContext().getResources(),R.drawable.empty_photo);
					shopImageView.setImageBitmap(bitmap);
				}
				WebSettings webSettings = shop_htm.getSettings();
				webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
		         webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		         shop_htm.getSettings().setDefaultTextEncodingName("UTF-8");
		         String desc = categoryobj.getString("description");
		         // The description arrives with its markup escaped. &lt; and &gt; are turned back
		         // into tags so the WebView renders HTML, while quote and non-breaking-space
		         // entities are stripped rather than converted.
		         desc = desc.replaceAll("&lt;", "<"); 
		         desc = desc.replaceAll("&gt;", ">");
		         desc = desc.replaceAll("&quot;", "");
		         desc = desc.replaceAll("&nbsp;", "");
		         desc = desc.replaceAll("&amp;nbsp;", "");
		         // Keeps the title progress bar visible while the page is below 100% and hides it
		         // once loading completes.
		         shop_htm.setWebChromeClient(new WebChromeClient() {
			            @Override
			            public void onProgressChanged(WebView view, int progress) {
			                //Activity和Webview根据加载程度决定进度条的进度大小
			                //当加载到100%的时候 进度条自动消失
			                if(progress==100){
			                	webprogressBar.setVisibility(View.GONE);
			                }else{
			                	if(webprogressBar.getVisibility()==View.GONE){
				                	webprogressBar.setVisibility(View.VISIBLE);
				                }
			                }
			            }
			        });
		         System.out.println(desc);
				shop_htm.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);  
				
				biaozhi.setVisibility(View.VISIBLE);
				addcar.setVisibility(View.VISIBLE);
				price.setVisibility(View.VISIBLE);
				views.setVisibility(View.VISIBLE);
				dasheds.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Sits outside the try so the dialog closes whether or not parsing succeeded.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

		}
	};

	/** 初始化数据 */
	public void getSdCardCache() {
		// The dialog is created once and reused by later calls.
		if (progressDialog == null) {
			progressDialog = new MyProgressDialog(this,
					R.style.MyProgressDialog);
			progressDialog.setMessage(getString(R.string.data_loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.show();
		new Thread(dataThread).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog if the activity is destroyed before dataHandler has run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_left_title:
			finish();
			break;
		case R.id.addcar:
			DBManger manager = DBManger.getDBManager(this);
			// Acts as a toggle. A count above zero means the product is already in the cart, so it
			// is deleted and the animation runs with false. Otherwise category is inserted and the
			// animation runs with true, but only if the insert reports success.
			int count=manager.getProduceCountById(goodsId);
			if(count>0){
				Toast.makeText(this, "已删除购物车", Toast.LENGTH_SHORT).show();
				manager.deleteProduceByMid(goodsId);
				MainTabActivity.startAddAnimation(false,goodsId);
			}else{
			Boolean is=manager.addProduce(category);
			if(is){
				Toast.makeText(this, "已加入购物车", Toast.LENGTH_SHORT).show();
				MainTabActivity.startAddAnimation(true,goodsId);
			}	
			}
			System.out.println("加入购物车");
			break;
		}
	}
}
