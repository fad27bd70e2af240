/*
 * Lists TV channels two per row and opens a channel's program list when its logo or name is
 * tapped. onCreate shows a spinner and submits GetTVChannelListThread to a single-thread executor.
 * That task downloads the getAllChannelUrl JSON into channelList through loadData, then sends an
 * empty message to GetTVChannelListHandler. The handler dismisses the spinner, sets the title bar
 * and installs TVChannelListAdapter, or alerts when no channel was read. A tap pushes this screen
 * onto TabMainActivity's navigation stacks before the program list is added to the main view.
 */
package com.tortemex.wst.activity.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.wst.activity.BaseListActivity;
import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;
import com.tortemex.wst.entity.Channel;
import com.tortemex.wst.net.HttpUtil;
import com.tortemex.wst.util.ActivityPoolControler;
import com.tortemex.wst.util.AsyncImageLoader;
import com.tortemex.wst.util.StringUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电视频道列表的Activity("电视台"标签的首页), 每行显示两个频道.
 */
public class TVChannelListActivity extends BaseListActivity {

	// 电视频道列表视图
	private ListView channelListView;

	// 电视频道列表数据适配器
	private TVChannelListAdapter tvChannelListAdapter;

	// 定义处理电视频道列表的Handler
	private Handler handler;

	// 定义获取电视频道列表的ProgressDiallog
	private ProgressDialog progressDialog;

	// 电视频道列表
	private List<Channel> channelList = new ArrayList<Channel>();

	// 定义线程池
	private ExecutorService executorService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityPoolControler.getInstance().addActivity(this);
		setContentView(R.layout.tv_channel_listview_layout);
		// One worker thread runs the download, off the UI thread.
		executorService = Executors.newSingleThreadExecutor();

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResourceValue(R.string.wait));

		channelListView = getListView();
		// Created on the main thread, so handleMessage runs on the UI thread.
		handler = new GetTVChannelListHandler();
		// The handler must exist before the task is submitted, because run() sends to it once
		// loadData returns.
		executorService.submit(new GetTVChannelListThread());
		progressDialog.show();
	}

	/**
	 * 下载并解析频道列表的json数据.
	 */
	private void loadData(String loadUrl) {
		try {
			String jsonStr = HttpUtil.getJSONData(loadUrl);
			JSONObject j_root = new JSONObject(jsonStr);
			// Only code 1 is read; any other code leaves the list empty.
			if (Integer.parseInt(j_root.getString("code")) == 1) {
				// Each element of data must carry channelid, channelname and channellogo. A
				// missing key or a non-numeric channelid throws and ends the loop.
				JSONArray channels = j_root.getJSONArray("data");
				for (int i = 0; i < channels.length(); i++) {
					JSONObject jo = channels.getJSONObject(i);
					Channel c = new Channel();
					// 频道id
					c.setChannelId(jo.getString("channelid"));
					// 频道名称
					c.setChannelName(StringUtil.convertToUTF8(jo.getString("channelname")));
					// 频道logo
					c.setChannelLogoUrl(jo.getString("channellogo"));
					channelList.add(c);
				}
			}
		} catch (Exception e) {
			// A network or parse failure keeps the channels read so far.
			e.printStackTrace();
		}
	}

	/**
	 * 打开频道的节目列表. The TV entry is pushed onto the navigation stacks first, so back returns here.
	 */
	private void toChannelProgramList(Channel c) {
		// The three stacks get one entry each here, so their sizes stay in step: the class to
		// return to, the back label, and a 0 in tempIds.
		TabMainActivity.backNavigation.add(TVChannelListActivity.class.getName());
		TabMainActivity.titleNavigation.add(getResourceValue(R.string.string_tv));
		TabMainActivity.tempIds.add(0);
		Intent toTVChannelProgramListActivity = new Intent(this, TVChannelProgramListActivity.class);
		// The id extra is the int from getChannelId, so the receiver must read it as an int, not
		// as a string.
		toTVChannelProgramListActivity.putExtra("id", c.getChannelId());
		toTVChannelProgramListActivity.putExtra("name", c.getChannelName());
		addToMainView("toTVChannelProgramListActivity", toTVChannelProgramListActivity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出浏览，返回上级页面
			return getParent().onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		ActivityPoolControler.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/*
	 * 频道列表显示的Handler.
	 */
	class GetTVChannelListHandler extends Handler {

		public void handleMessage(Message msg) {
			// Dismissed only while still showing, so a spinner that is already closed is not
			// dismissed a second time.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// 导航: this screen is a tab root, also when back navigation re-creates it.
			getMainFrameView().left_btn.setVisibility(View.GONE);
			getMainFrameView().logo_img.setVisibility(View.GONE);
			getMainFrameView().title_txt.setText(getResourceValue(R.string.string_tv));
			getMainFrameView().right_btn.setVisibility(View.GONE);

			// channelList is filled only by loadData, which has finished before this message was
			// sent.
			if (channelList.size() > 0) {
				tvChannelListAdapter = new TVChannelListAdapter(TVChannelListActivity.this, channelList);
				channelListView.setAdapter(tvChannelListAdapter);
			} else {
				alert(getResourceValue(R.string.no_result));
			}
		}
	}

	/*
	 * 获取电视频道列表的内部类.
	 */
	class GetTVChannelListThread implements Runnable {
		@Override
		public void run() {
			loadData(getResources().getString(R.string.getAllChannelUrl));
			// The message carries no data; the handler reads channelList directly.
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}
	}

	/*
	 * 电视频道列表适配器, 每行两个频道.
	 */
	private class TVChannelListAdapter extends BaseAdapter {

		private List<Channel> channels;
		private LayoutInflater inflater;

		public TVChannelListAdapter(Context context, List<Channel> channels) {
			this.channels = channels;
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// 两个频道一行
			return (channels.size() + 1) / 2;
		}

		/**
		 * Returns the first channel of the row; the row's second channel is at position * 2 + 1.
		 */
		public Object getItem(int position) {
			return channels.get(position * 2);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so each row's listeners and images are set
			// afresh.
			View view = inflater.inflate(R.layout.tv_channel_listitem_layout, null);
			setChannelView(channels.get(position * 2),
					(ImageView) view.findViewById(R.id.tv_channel_channellogo_one_img),
					(TextView) view.findViewById(R.id.tv_channel_channelname_one_txt));
			ImageView twoLogo = (ImageView) view.findViewById(R.id.tv_channel_channellogo_two_img);
			TextView twoName = (TextView) view.findViewById(R.id.tv_channel_channelname_two_txt);
			// Example: with 5 channels getCount is 3. Row 2 shows channel 4, and because 5 is not
			// below 5 it hides its second slot.
			if (position * 2 + 1 < channels.size()) {
				setChannelView(channels.get(position * 2 + 1), twoLogo, twoName);
			} else {
				// 奇数个频道时最后一行只有一个
				twoLogo.setVisibility(View.INVISIBLE);
				twoName.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		/**
		 * Fills one slot of a row with the name, the logo and a click listener that opens this
		 * channel.
		 */
		private void setChannelView(final Channel c, ImageView logo, TextView name) {
			name.setText(c.getChannelName());
			// 设置异步下载图片
			Drawable cachedImage = new AsyncImageLoader().loadDrawable(c.getChannelLogoUrl(), logo,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
						}
					});
			// A non-null result is shown at once. On null the placeholder channellogo is shown,
			// and the callback replaces it when it is called.
			if (cachedImage == null) {
				logo.setImageResource(R.drawable.channellogo);
			} else {
				logo.setImageDrawable(cachedImage);
			}
			// Logo and name share one listener, so a tap on either opens the same channel.
			View.OnClickListener toChannel = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toChannelProgramList(c);
				}
			};
			logo.setOnClickListener(toChannel);
			name.setOnClickListener(toChannel);
		}
	}
}
