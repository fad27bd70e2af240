/*
 * Lets the signed-in user edit a profile: nickname, sex, province and city, and head image.
 * Starting values come from shared preferences. A background thread fetches the province list and
 * the first province's cities, then posts to ProvinceHandler, which fills the two wheels. Submits
 * run editUserInfo on worker threads; it stores the server's reply text in jsonResult, and
 * ResponseHandler shows that reply on the UI thread. A picked or photographed head image comes
 * back through onActivityResult under request code 0 and is uploaded Base64-encoded by
 * modifyUserheadImage.
 */
package com.tortemex.wst.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortemex.wst.component.pickview.ArrayWheelAdapter;
import com.tortemex.wst.component.pickview.OnWheelChangedListener;
import com.tortemex.wst.component.pickview.WheelView;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.AsyncImageLoader;
import com.tortemex.wst.util.Base64Encoder;
import com.tortemex.wst.util.ImageUtil;
import com.tortemex.wst.util.MD5Util;
import com.tortemex.wst.util.StringUtil;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseActivity {

	private LinearLayout modify_userinfo_userhead_imgview_layout, sex_linearlayout, province_city_linearlayout,
			province_city_ll_btn;
	private WheelView provincewheelview, citywheelview, sexwheelview;
	private Button sex_man_btn, sex_female_btn, sex_cancle_btn, sex_finish_btn, pc_cancle_btn, pc_finish_btn;
	private TextView nickname_txt, province_city_txt;
	private ImageView userhead_imgview;
	/**
	 * provinces_id and provinces_name are parallel arrays, so index i names the same province in
	 * both; cities_name holds the cities of the province fetched last; sexes is indexed by
	 * selectedSex.
	 */
	private String[] provinces_id, provinces_name, cities_name, sexes;
	/**
	 * selectedSex is 0 for female and 1 for man and is sent as is; mainHeight is the screen
	 * height, used as the slide-in start offset; the two init ids are the wheel indices matching
	 * the stored province and city.
	 */
	private int mainHeight, selectedSex, initProvincesItemId, initCitiesItemId;
	/**
	 * userProvince and userCity hold the last confirmed place, while selectedProvince and
	 * selectedCity follow the wheels and are what editUserInfo sends.
	 */
	private String userNickName, userSex, userProvince, userCity, selectedProvince, selectedCity, userHeadImage;
	private Handler provinceHandler, responseHandler;
	private Bitmap headBitmap;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Written by the worker threads and read by ResponseHandler after their message arrives; it
	 * holds the server's "data" text or the failure string.
	 */
	private String jsonResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in the activity pool here and removed again in onDestroy.
		ActivityPoolControler.getInstance().addActivity(this);
		getMainFrameView().left_btn.setVisibility(View.VISIBLE);
		// Takes the last entry of TabMainActivity.titleNavigation, so that list must be non-empty
		// when this screen opens.
		getMainFrameView().left_btn.setText(TabMainActivity.titleNavigation
				.get(TabMainActivity.titleNavigation.size() - 1));
		getMainFrameView().left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back(ModifyUserInfoActivity.this);
			}
		});
		getMainFrameView().logo_img.setVisibility(View.GONE);
		getMainFrameView().title_txt.setText(getResources().getString(R.string.string_editinfo));
		getMainFrameView().right_btn.setVisibility(View.VISIBLE);
		getMainFrameView().right_btn.setBackgroundResource(R.drawable.button);
		getMainFrameView().right_btn.setText("提交");
		getMainFrameView().right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request runs off the main thread because Android does not allow network
				// calls there; the message keeps what = 0, so a successful reply makes
				// ResponseHandler leave the screen.
				new Thread() {
					@Override
					public void run() {
						editUserInfo();
						Message msg = responseHandler.obtainMessage();
						responseHandler.sendMessage(msg);
					}
				}.start();
			}
		});

		// Every findViewById below needs this layout to be set first.
		setContentView(R.layout.modify_userinfo_layout);

		// The order fixes the index meaning: 0 is female and 1 is man, matching selectedSex and
		// the sex wheel.
		sexes = new String[] { getResourceValue(R.string.female), getResourceValue(R.string.man) };
		mainHeight = getWindowManager().getDefaultDisplay().getHeight();
		userNickName = getShareValue("usernickname");
		userSex = getShareValue("sex");
		userCity = getShareValue("city");
		userProvince = getShareValue("province");

		sex_man_btn = (Button) findViewById(R.id.modify_userinfo_sex_man_btn);
		sex_female_btn = (Button) findViewById(R.id.modify_userinfo_sex_female_btn);
		// This one text view is the nickname input, and the sex wheel and sex cancel button also
		// write their text into it.
		nickname_txt = (TextView) findViewById(R.id.modify_userinfo_sex_txt);
		userhead_imgview = (ImageView) findViewById(R.id.modify_userinfo_userhead_imgview);
		selectedProvince = userProvince;
		selectedCity = userCity;

		// The pressed button disables itself so that a repeat tap does nothing, re-enables the
		// other one and records value 1 for the next submit.
		sex_man_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				sex_man_btn.setEnabled(false);
				sex_female_btn.setEnabled(true);
				sex_female_btn.setTextColor(Color.BLACK);
				sex_female_btn.setBackgroundResource(R.drawable.ic_unselected_female);
				sex_man_btn.setTextColor(Color.WHITE);
				sex_man_btn.setBackgroundResource(R.drawable.ic_selected_man);
				userSex = getResourceValue(R.string.man);
				selectedSex = 1;
			}
		});

		sex_female_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sex_man_btn.setEnabled(true);
				sex_female_btn.setEnabled(false);
				sex_man_btn.setTextColor(Color.BLACK);
				sex_man_btn.setBackgroundResource(R.drawable.ic_unselected_man);
				sex_female_btn.setTextColor(Color.WHITE);
				sex_female_btn.setBackgroundResource(R.drawable.ic_selected_female);
				userSex = getResourceValue(R.string.female);
				selectedSex = 0;
			}
		});

		// Any stored sex other than the man string, female included, starts with female selected
		// and selectedSex 0.
		if (userSex.equals(getResourceValue(R.string.man))) {
			sex_man_btn.setEnabled(false);
			sex_female_btn.setEnabled(true);
			sex_female_btn.setTextColor(Color.BLACK);
			sex_female_btn.setBackgroundResource(R.drawable.ic_unselected_female);
			sex_man_btn.setTextColor(Color.WHITE);
			sex_man_btn.setBackgroundResource(R.drawable.ic_selected_man);
			selectedSex = 1;
		} else {
			sex_man_btn.setEnabled(true);
			sex_female_btn.setEnabled(false);
			sex_man_btn.setTextColor(Color.BLACK);
			sex_man_btn.setBackgroundResource(R.drawable.ic_unselected_man);
			sex_female_btn.setTextColor(Color.WHITE);
			sex_female_btn.setBackgroundResource(R.drawable.ic_selected_female);
			selectedSex = 0;
		}

		// The stored nickname appears as the hint, and editUserInfo sends the hint when the field
		// is left empty.
		nickname_txt.setHint(userNickName);
		userNickName = nickname_txt.getText().toString().trim() != null ? nickname_txt.getText().toString().trim()
				: nickname_txt.getHint().toString();
		userHeadImage = getShareValue("userpic");

		modify_userinfo_userhead_imgview_layout = (LinearLayout) findViewById(R.id.modify_userinfo_userhead_imgview_layout);
		modify_userinfo_userhead_imgview_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// sex_linearlayout and province_city_linearlayout are assigned later in onCreate;
				// clicks only come after onCreate returns, so both are set by then.
				if (sex_linearlayout.getVisibility() == View.VISIBLE) {
					sex_linearlayout.setVisibility(View.GONE);
				}

				if (province_city_linearlayout.getVisibility() == View.VISIBLE) {
					province_city_linearlayout.setVisibility(View.GONE);
				}

				new AlertDialog.Builder(ModifyUserInfoActivity.this).setTitle(getResourceValue(R.string.selectPhotos))
						.setIcon(R.drawable.icon)
						.setItems(R.array.selectPhotos, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Item positions follow R.array.selectPhotos: 0 opens the album
								// and 1 opens the camera.
								switch (which) {
								case 0:
									toAlbum();
									break;
								case 1:
									toCarmera();
									break;
								default:
									break;
								}
							}
						}).setNegativeButton(getResourceValue(R.string.cancel), null).show();
			}
		});

		province_city_txt = (TextView) findViewById(R.id.modify_userinfo_city_txt);
		province_city_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The place text is filled from the wheels, not typed, so the keyboard is hidden
				// as soon as the field takes focus.
				if (hasFocus) {
					hideSoftKeyboard(province_city_txt);
				}
			}
		});
		province_city_ll_btn = (LinearLayout) findViewById(R.id.modify_userinfo_city_ll);
		province_city_ll_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sex_linearlayout.getVisibility() == View.VISIBLE) {
					sex_linearlayout.setVisibility(View.GONE);
				}

				if (province_city_linearlayout.getVisibility() == View.GONE) {
					province_city_linearlayout.setVisibility(View.VISIBLE);
				}
				// The panel slides from mainHeight pixels below its place up to 0 over 300 ms; on
				// an 800-pixel screen it starts 800 pixels down.
				TranslateAnimation ta = new TranslateAnimation(0, 0, mainHeight, 0);
				ta.setDuration(300);
				province_city_linearlayout.startAnimation(ta);
			}
		});
		// Province and city are joined with no separator, so province "A" with city "B" shows as
		// "AB".
		province_city_txt.setText(userProvince + userCity);

		if (userHeadImage != null) {
			asyncImageLoader = new AsyncImageLoader();
			Drawable userhead_cachedImage = asyncImageLoader.loadDrawable(userHeadImage, userhead_imgview,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			// A null result means no image is ready yet, so the default head shows until the
			// loader's callback sets the loaded drawable.
			if (userhead_cachedImage == null) {
				userhead_imgview.setImageResource(R.drawable.userhead);
			} else {
				userhead_imgview.setImageDrawable(userhead_cachedImage);
			}
		}

		sex_linearlayout = (LinearLayout) findViewById(R.id.modify_userinfo_sex_llayout);
		sex_cancle_btn = (Button) sex_linearlayout.findViewById(R.id.modify_userinfo_cancle_sex_pickview_btn);
		sex_cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sex_linearlayout.getVisibility() == View.VISIBLE) {
					sex_linearlayout.setVisibility(View.GONE);
				}
				nickname_txt.setText(userSex);
			}
		});
		sex_finish_btn = (Button) sex_linearlayout.findViewById(R.id.modify_userinfo_finish_sex_pickview_btn);
		sex_finish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sex change is submitted on a worker thread, and its what = 0 message lets a
				// success close the screen.
				new Thread() {
					@SuppressWarnings("static-access")
					@Override
					public void run() {
						editUserInfo();
						setShareValue("sex", nickname_txt.getText().toString());
						Message msg = responseHandler.obtainMessage();
						responseHandler.sendMessage(msg);
					}
				}.start();
				if (sex_linearlayout.getVisibility() == View.VISIBLE) {
					sex_linearlayout.setVisibility(View.GONE);
				}
			}
		});
		sexwheelview = (WheelView) sex_linearlayout.findViewById(R.id.modify_userinfo_sex_pickview);
		sexwheelview.setAdapter(new ArrayWheelAdapter<String>(sexes));
		sexwheelview.setCurrentItem(selectedSex);
		sexwheelview.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The wheel index is used directly as selectedSex, 0 or 1, and the matching label
				// is written into nickname_txt.
				selectedSex = wheel.getCurrentItem();
				nickname_txt.setText(sexes[wheel.getCurrentItem()]);
			}
		});

		/* ----------------------------------------------省市地区--------------------------------------------- */
		province_city_linearlayout = (LinearLayout) findViewById(R.id.modify_userinfo_city_llayout);
		pc_cancle_btn = (Button) province_city_linearlayout.findViewById(R.id.modify_userinfo_cancle_pc_pickview_btn);
		pc_cancle_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (province_city_linearlayout.getVisibility() == View.VISIBLE) {
					province_city_linearlayout.setVisibility(View.GONE);
				}
				// Cancel puts the last confirmed province and city back, in the label and in what
				// a later submit sends.
				selectedProvince = userProvince;
				selectedCity = userCity;
				province_city_txt.setText(userProvince + userCity);
			}
		});
		pc_finish_btn = (Button) province_city_linearlayout.findViewById(R.id.modify_userinfo_finish_pc_pickview_btn);
		pc_finish_btn.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				if (province_city_linearlayout.getVisibility() == View.VISIBLE) {
					province_city_linearlayout.setVisibility(View.GONE);
				}
				// The wheel selection becomes the confirmed province and city that cancel goes back to.
				userProvince = selectedProvince;
				userCity = selectedCity;
				// This thread posts no message, so ResponseHandler does not run and no reply is
				// shown for a place submit.
				new Thread() {
					@Override
					public void run() {
						editUserInfo();
						setShareValue("province", selectedProvince);
						setShareValue("city", selectedCity);
					}
				}.start();
			}
		});
		provincewheelview = (WheelView) province_city_linearlayout.findViewById(R.id.modify_userinfo_country_pickview);
		citywheelview = (WheelView) province_city_linearlayout.findViewById(R.id.modify_userinfo_city_pickview);
		provinceHandler = new ProvinceHandler();
		responseHandler = new ResponseHandler();
		// In a fresh onCreate all three arrays are still null, so the fetch runs. The handler is
		// messaged even when the fetch fails, and the city list is fetched only once province ids
		// exist, taking the province at index 0.
		if (provinces_id == null && provinces_name == null && cities_name == null) {
			new Thread() {
				@Override
				public void run() {
					getProvinces();
					if (provinces_id != null) {
						getCitiesByPid(provinces_id[0]);
					}
					Message msg = provinceHandler.obtainMessage();
					provinceHandler.sendMessage(msg);
				}
			}.start();
		}
		/* ----------------------------------------------省市地区--------------------------------------------- */

	}

	/**
	 * Runs on the startup worker thread. The reply must carry a code that parses to 1; the arrays
	 * are allocated once and then filled, and initProvincesItemId takes the index whose name
	 * equals the stored province, staying 0 if none does. Any network, JSON or number error is
	 * printed, and the arrays stay as they were.
	 */
	public void getProvinces() {
		try {
			String url = getResourceValue(R.string.getAreasListUrl);
			String jsonStr = HttpUtil.getJSONData(url);
			JSONObject j_root = new JSONObject(jsonStr);

			if (Integer.parseInt(j_root.getString("code")) == 1) {
				JSONArray dataList = j_root.getJSONArray("data");
				if (dataList != null) {
					if (provinces_id == null && provinces_name == null) {
						provinces_id = new String[dataList.length()];
						provinces_name = new String[dataList.length()];
					}
					for (int i = 0; i < dataList.length(); i++) {
						JSONObject jo = (JSONObject) dataList.get(i);
						provinces_id[i] = jo.getString("provinceid");
						provinces_name[i] = StringUtil.convertToUTF8(jo.getString("provincename"));
						if (provinces_name[i].equals(userProvince)) {
							initProvincesItemId = i;
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据省份Id查询该省份下的地区名称
	 * 
	 * @param pid
	 *            省份Id
	 */
	public void getCitiesByPid(String pid) {
		try {
			// The province id is appended straight onto the list URL.
			String cityUrl = getResourceValue(R.string.getAreasListByProvinceUrl) + pid;
			String jsonStr = HttpUtil.getJSONData(cityUrl);
			JSONObject j_root = new JSONObject(jsonStr);
			if (Integer.parseInt(j_root.getString("code")) == 1) {
				JSONArray dataList = j_root.getJSONArray("data");

				if (dataList != null) {
					if (provinces_id != null) {
						// A new array is made on every successful call, so each province change
						// replaces the whole city list and the city wheel gets a fresh adapter.
						cities_name = new String[dataList.length()];
					}
					for (int i = 0; i < dataList.length(); i++) {
						JSONObject jo = (JSONObject) dataList.get(i);
						cities_name[i] = StringUtil.convertToUTF8(jo.getString("cityname"));
						// When the stored city appears in this list its index is kept for the city
						// wheel's starting position; otherwise the previous value stays.
						if (cities_name[i].equals(userCity)) {
							initCitiesItemId = i;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there and may touch the wheels
	 * that the worker thread must not touch.
	 */
	class ProvinceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// 省
			provincewheelview.setAdapter(new ArrayWheelAdapter<String>(provinces_name));
			provincewheelview.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// A province change records the name, fetches that province's cities by the
					// matching id and swaps the city wheel's adapter for the new list.
					selectedProvince = provinces_name[wheel.getCurrentItem()];
					if (provinces_id != null) {
						getCitiesByPid(provinces_id[wheel.getCurrentItem()]);
						if (citywheelview.getAdapter() != null) {
							citywheelview.setAdapter(null);
						}
						citywheelview.setAdapter(new ArrayWheelAdapter<String>(cities_name));
					}
				}
			});

			// 市
			citywheelview.setAdapter(new ArrayWheelAdapter<String>(cities_name));
			citywheelview.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Only a city change rewrites the place label, combining it with the current
					// province choice.
					selectedCity = cities_name[wheel.getCurrentItem()];
					province_city_txt.setText(selectedProvince + selectedCity);
				}
			});
			// The wheels start at the indices that getProvinces and getCitiesByPid matched against
			// the stored place.
			citywheelview.setCurrentItem(initCitiesItemId);
			provincewheelview.setCurrentItem(initProvincesItemId);
		}
	}

	/**
	 * Every message comes from a submit or upload thread after jsonResult was written. what = 100
	 * marks a head-image upload; any other value is a profile edit.
	 */
	class ResponseHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (jsonResult != null) {
				// Success is recognised by the reply containing the success string resource; the
				// reply is shown in an alert whether it succeeded or not.
				if (jsonResult.contains(getResourceValue(R.string.edit_message_success))) {
					if (msg.what == 100) {
						userhead_imgview.setImageBitmap(headBitmap);
					} else {
						back(ModifyUserInfoActivity.this);
					}
				}
				alert(jsonResult);
			}
		}
	}

	/**
	 * Asks a gallery for an image cropped square to 120 by 120, with return-data so the bitmap
	 * comes back in the result extras under request code 0.
	 */
	private void toAlbum() {
		Intent ta = new Intent(Intent.ACTION_GET_CONTENT, null);
		ta.setType("image/*");
		ta.putExtra("crop", "true");
		ta.putExtra("aspectX", 1);
		ta.putExtra("aspectY", 1);
		ta.putExtra("outputX", 120);
		ta.putExtra("outputY", 120);
		ta.putExtra("return-data", true);

		startActivityForResult(ta, 0); // 启动手机相册，根据requestCode = 0返回
	}

	/**
	 * The camera writes its photo to temp.jpg in the external storage root, and onActivityResult
	 * reads that file back under request code 1 to crop it.
	 */
	private void toCarmera() {
		Intent tc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tc.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));

		startActivityForResult(tc, 1); // 启动手机照相，根据requestCode = 1返回
	}

	/**
	 * Runs on worker threads. The sign is the MD5 of the keys in alphabetical order with no
	 * separators, then the common key: for example "city=Bprovince=Asex=1sid=xyz" followed by the
	 * key. The username is sent but is not part of the sign. Province, city and username are
	 * URL-encoded; sid and sex are not.
	 */
	private void editUserInfo() {
		try {
			String sid = getShareValue("sid");
			String sign = MD5Util.md5("city=" + selectedCity + "province=" + selectedProvince + "sex=" + selectedSex
					+ "sid=" + sid + getResourceValue(R.string.commonkey));
			String username;
			// An empty field falls back to the hint, which holds the stored nickname.
			if (nickname_txt.getText().toString().trim() != null
					&& nickname_txt.getText().toString().trim().length() > 0) {
				username = nickname_txt.getText().toString().trim();
			} else {
				username = nickname_txt.getHint().toString();
			}
			String url = getResourceValue(R.string.getEditUserInfoUrl) + "&sid=" + sid + "&sex=" + selectedSex
					+ "&province=" + Uri.encode(selectedProvince) + "&city=" + Uri.encode(selectedCity) + "&username="
					+ Uri.encode(username) + "&sign=" + sign;
			String result = HttpUtil.getJSONData(url);
			JSONObject jo = new JSONObject(result);
			// Only code "1" writes the new values into shared preferences, but both branches show
			// the server's "data" text.
			if (jo.getString("code").equals("1")) {
				jsonResult = jo.getString("data");

				setShareValue("sex", userSex);
				setShareValue("city", selectedCity);
				setShareValue("province", selectedProvince);
				setShareValue("username", username);

			} else {
				jsonResult = jo.getString("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a failed request shows its own failure, not an earlier request's message
			jsonResult = getResourceValue(R.string.modify_failed);
		}
	}

	/**
	 * Posts the Base64 image as form fields. The sign covers imgcontent, sid and type in
	 * alphabetical order, followed by the common key, with the whole Base64 text inside the hash.
	 * A non-1 code shows the generic failure string instead of the server's text.
	 */
	private void modifyUserheadImage(String imageByte) {
		try {
			String sid = getShareValue("sid");
			String sign = MD5Util.md5("imgcontent=" + imageByte + "sid=" + sid + "type=png"
					+ getResourceValue(R.string.commonkey));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("imgcontent", imageByte));
			params.add(new BasicNameValuePair("type", "png"));
			params.add(new BasicNameValuePair("sign", sign));

			String result = HttpUtil.postByParams(getResourceValue(R.string.getModifyUserHeadImageUrl), params);
			JSONObject jo = new JSONObject(result);
			if (jo.getString("code").equals("1")) {
				jsonResult = jo.getString("data");
			} else {
				jsonResult = getResourceValue(R.string.modify_failed);
			}
		} catch (Exception e) {
			e.printStackTrace();
			jsonResult = getResourceValue(R.string.modify_failed);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick, shot or crop does nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Request code 0 serves both the album pick and the crop that follows a camera
				// shot; both return the bitmap in the "data" extra. A gallery that ignores the crop
				// extras returns no bitmap, and nothing is uploaded.
				final Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
				if (bitmap == null) {
					break;
				}
				headBitmap = bitmap;
				new Thread() {
					@Override
					public void run() {
						modifyUserheadImage(Base64Encoder.encode(ImageUtil.Bitmap2Bytes(bitmap)));
						Message msg = responseHandler.obtainMessage();
						// 100 tells ResponseHandler this was a head-image upload, so success shows
						// headBitmap instead of leaving the screen.
						msg.what = 100;
						responseHandler.sendMessage(msg);
					}
				}.start();
				// The preview shows at once; ResponseHandler sets headBitmap again on success.
				userhead_imgview.setImageBitmap(bitmap);
				break;
			case 1:
				// The same file that toCarmera handed to the camera.
				File tempImage = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				// The crop result is requested with code 0, so the cropped bitmap then goes
				// through the same upload path as an album pick.
				Intent cropIntent = new Intent("com.android.camera.action.CROP");
				cropIntent.setDataAndType(Uri.fromFile(tempImage), "image/*");
				cropIntent.putExtra("crop", "true");
				cropIntent.putExtra("aspectX", 1);
				cropIntent.putExtra("aspectY", 1);
				cropIntent.putExtra("outputX", 120);
				cropIntent.putExtra("outputY", 120);
				cropIntent.putExtra("return-data", true);

				startActivityForResult(cropIntent, 0); // 启动裁剪程序,根据requestCode =
														// 0返回
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This screen runs inside a parent activity, which handles the back key.
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session opened here is paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Leaves the activity pool before the activity is torn down.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
