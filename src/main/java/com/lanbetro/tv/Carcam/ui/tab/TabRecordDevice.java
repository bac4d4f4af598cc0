/*
 * Shows a swipeable list of camera models in a ViewPager with a row of indicator dots, and
 * switches the screen between an online layout (the phone's Wi‑Fi is on a device) and an offline
 * prompt. initData builds a three-entry default model list, swaps it for a cached hardware list
 * when one parses, then requests a fresh list whose icons and help files download on background
 * threads. Results come back as BusEvent messages handled in onEventMainThread, which rebuilds the
 * pager, selects the page matching the connected device's model, or refreshes the network view.
 * The static CarRecordContant flags and lists are shared state read and written here, and a tap on
 * the pager or the status label opens the live video screen unless video downloads are still
 * running.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.tls.Carcam.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.constants.Constant.CarRecordContant;
import com.lanbetro.tv.Carcam.common.constants.Constant.SDPath;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PagerAdapter;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.layout.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.VLCApplication;

public class TabRecordDevice extends KJFragment implements
		View.OnClickListener {

	static final String TAG = "TabRecordDevice";

	@BindView(id = R.id.img_logo)
	private ImageView img_logo;

	@BindView(id = R.id.viewpager_device)
	private ViewPager viewPager;

	@BindView(id = R.id.tipsBox)
	private LinearLayout tipsBox;

	@BindView(id = R.id.center_icon)
	private RelativeLayout center_icon;

	@BindView(id = R.id.device_name)
	private TextView tvdevice_name;

	@BindView(id = R.id.device_ssid)
	private TextView tvdevice_ssid;

	@BindView(id = R.id.isonline)
	private TextView isonline;

	/**
	 * Root view returned from inflaterView; it is kept but not read again in this class.
	 */
	private View v = null;

	@BindView(id=R.id.help_parent)
	private ImageView help_parent;
	
	@BindView(id=R.id.text_connect_guid)
	private TextView text_connect_guid;

	@BindView(id = R.id.bottom_bg)
	private ImageView modelImg;

	@BindView(id = R.id.mainBgRl)
	private PercentLinearLayout mainBgRl;

	private PagerAdapter adapter;

	private List<DeviceInfo> images;

	/**
	 * Index of the dot currently highlighted; every page change or model match writes it together
	 * with nCurItem so the two stay equal.
	 */
	private int currentPage = 0;

	private String online;

	/**
	 * One dot per entry in images, rebuilt by initPoint; indexing it with a page number is only
	 * valid after it was rebuilt for the current list size.
	 */
	private ImageView[] tips;

	private String offline;
	/**
	 * Static, so it outlives this fragment instance; the help button passes it to the guide screen
	 * as the "currentIndex" extra.
	 */
	public static int nCurItem = 0;

	/**
	 * Together with curP, used by the pager's touch listener to tell a tap from a drag.
	 */
	private PointF downP = new PointF(); // 声明一个down事件的坐标

	private PointF curP = new PointF(); // 声明一个拖动事件的坐标

	/**
	 * Cleared in initData and onPause; when it is true, the next "wificonnected" event opens the
	 * live video screen and clears it again.
	 */
	private boolean bSelect = false;

	/**
	 * Set to true when a "got_sys_info" event is handled; the next setModelInfo call skips its
	 * body and resets it to false.
	 */
	private boolean bconnect_set = false;

	/**
	 * Connection object bound to TCPCommService in initData and passed to unbindService in
	 * onDestroy, so the same instance must be kept.
	 */
	private TCPService mTCPService;

	/**
	 * Dismissed when a "wificonnected" event arrives, if it is showing.
	 */
	private AlertDialog dialog;

	private String strTem = "";

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// attachToRoot is false because the returned view is attached to the container by the
		// fragment machinery.
		v = inflater.inflate(R.layout.tab_record_device, container, false);
		return v;
	}

	@Override
	protected void initData() {
		super.initData();
		strTem = getResources().getString(R.string.device_mc);
		mTCPService = new TCPService();
		// Bound through the application context, so the binding is not tied to the hosting
		// activity; onDestroy unbinds it.
		this.getActivity().getApplicationContext()
				.bindService(new Intent(getActivity(), TCPCommService.class),
						mTCPService, Context.BIND_AUTO_CREATE);
		Resources res = getResources();

		this.online = res.getString(R.string.online);
		this.offline = res.getString(R.string.offline);
		bSelect = false;

		// Registration happens before the hardware list request and the "GetDeviceList" post
		// below, so their replies can reach onEventMainThread; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		isonline.setOnClickListener(this);
		help_parent.setOnClickListener(this);

		images = new ArrayList<DeviceInfo>();

		// The array must hold at least three names, because indexes 0, 1 and 2 are read below.
		String device[] = res.getStringArray(R.array.planets_arry);
		{
			DeviceInfo di1 = new DeviceInfo();
			di1.setObjectName(res.getString(R.string.MC1aMC2));
			di1.set_icon_local("drawable://" + R.drawable.default_device);
			di1.set_name(device[0]);
			images.add(di1);

			DeviceInfo di3 = new DeviceInfo();
			di3.setObjectName(res.getString(R.string.MC3));
			di3.set_icon_local("drawable://" + R.drawable.default_device);
			di3.set_name(device[1]);
			images.add(di3);

			DeviceInfo di6 = new DeviceInfo();
			di6.setObjectName(res.getString(R.string.MC6));
			di6.set_icon_local("drawable://" + R.drawable.default_device);
			di6.set_name(device[2]);
			images.add(di6);
		}

		// When a cached list exists and parses, the three default entries are dropped and the list
		// is rebuilt from CarRecordContant.mDeviceData; a missing or unparsable cache keeps the
		// defaults.
		PreferencesUtil sharedPreferences = new PreferencesUtil(getActivity());
		String strGet = sharedPreferences.getString("GetHwList", null);
		if (strGet != null) {
			boolean bparseOK = JsonUtils.parseHwList(strGet);
			if (bparseOK) {
				images.clear();
				for (DeviceInfo deviceInfo : CarRecordContant.mDeviceData) {
					// An entry whose icon file exists is kept as is; otherwise it is kept with the
					// default drawable only if its lower-cased name contains mc1, mc2, mc3 or mc6,
					// and dropped if not. Example: a missing icon for "MC3-Pro" gives "mc3-pro",
					// which contains "mc3", so the entry stays; a missing icon for "X9" drops the
					// entry.
					File file = new File(deviceInfo.get_icon_local());
					if (file.exists()) {
						images.add(deviceInfo);
					} else {
						String model = deviceInfo.get_name().toLowerCase();
						if (model.contains("mc1")) {
							deviceInfo
									.set_icon_local("drawable://" + R.drawable.default_device);
							images.add(deviceInfo);
						} else if (model.contains("mc2")) {
							deviceInfo
									.set_icon_local("drawable://" + R.drawable.default_device);
							images.add(deviceInfo);
						} else if (model.contains("mc3")) {
							deviceInfo
									.set_icon_local("drawable://" + R.drawable.default_device);
							images.add(deviceInfo);
						} else if (model.contains("mc6")) {
							deviceInfo
									.set_icon_local("drawable://" + R.drawable.default_device);
							images.add(deviceInfo);
						}
					}
				}
			}
		}
		// Runs after images is final and before the adapter is set, so the number of dots equals
		// the number of pages.
		initPoint();

		adapter = new PagerAdapter(getActivity(), images);
		viewPager.setAdapter(adapter);

		// Asynchronous; the list shown now comes from the cache or the defaults, and the fresh
		// list replaces it later through the "DownDevicePicFinish" event.
		getDevice();

		if (NetUtil.hasNet(getActivity())) {
			EventBus.getDefault().post(new BusEvent("GetDeviceList"));
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Unhighlights the old dot before moving currentPage, then highlights the new one;
				// any exception, such as a position beyond the dots array, is swallowed and the
				// page change still happens.
				try {
					tips[currentPage].setBackgroundResource(R.drawable.not_cur_sel);
					currentPage = position;
					tips[position]
							.setBackgroundResource(R.drawable.cur_sel);
					nCurItem = position;
					setModelInfo();
				} catch (Exception e) {

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// A tap is recognized only when the up or cancel position equals the down position
		// exactly, so a movement of even one pixel counts as a drag and does not open the video.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				curP.x = event.getX();
				curP.y = event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downP.x = event.getX();
					downP.y = event.getY();
				}

				if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					if (downP.x == curP.x &&downP.y==curP.y) {
						itemclick();
						return true;
					}
				}

				// Returning true consumes the event, so while connected the pager cannot be
				// swiped; while disconnected the event passes on and the pager scrolls.
				return Constant.CarRecordContant.bConnected;
			}
		});
		// Applies the online or offline layout for the current connection state.
		onLoadItem();
	}

	/**
	 * Only a response that parses is cached under "GetHwList", the key initData reads on the next
	 * start, and only then are the files downloaded; a failure is ignored and the current list
	 * stays.
	 */
	private void getDevice() {
		ApiUtils.GetHwList(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String strGet = responseInfo.result;
				boolean bparseOK = JsonUtils.parseHwList(strGet);
				if (bparseOK) {
					Log.e("zwh", "型号请求成功："+strGet);
					PreferencesUtil sharedPreferences = new PreferencesUtil(
							getActivity());
					sharedPreferences.setString("GetHwList", strGet);
					DownLoadDevicePic();

				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * For each entry the help file defaults to the Chinese URL and path and switches to the
	 * English pair when the device language is English; the icon is fetched for every entry. Each
	 * pair is downloaded only when both its URL and its local path are non-null.
	 */
	public void DownLoadDevicePic() {
		if (CarRecordContant.mDeviceData == null) {
			CarRecordContant.mDeviceData = new ArrayList<DeviceInfo>();
			CarRecordContant.mDeviceData.clear();
		}
		Configuration conf = getResources().getConfiguration(); // 获取设置的配置信息
		// Up to two downloads per entry, so a list of three entries can start six threads.
		for (int i = 0; i < CarRecordContant.mDeviceData.size(); i++) {
			String strUrl = CarRecordContant.mDeviceData.get(i).get_cnhelp();
			String strPath = CarRecordContant.mDeviceData.get(i)
					.get_cnhelp_local();
			String strUrl_icon = CarRecordContant.mDeviceData.get(i).get_icon();
			String strPath_icon = CarRecordContant.mDeviceData.get(i)
					.get_icon_local();

			if (Locale.ENGLISH.getLanguage().equals(conf.locale.getLanguage())) {
				strUrl = CarRecordContant.mDeviceData.get(i).get_enhelp();
				strPath = CarRecordContant.mDeviceData.get(i)
						.get_enhelp_local();
			}
			if (strUrl != null && strPath != null) {
				DownFile(strUrl, strPath);
			}

			if (strUrl_icon != null && strPath_icon != null) {
				DownFile(strUrl_icon, strPath_icon);
			}
		}
	}

	/**
	 * Creates the icon directory, then starts one thread per file; each successful download posts
	 * "DownDevicePicFinish", so N finished files can rebuild the pager N times. Failures are
	 * ignored.
	 */
	public void DownFile(String strUrl, String strFileName) {
		if (strUrl != null) {
			try {
				FileUtils.makeDir(CarRecordContant.CONFIG_ICONPATH);
				final String url = strUrl;
				final String fileName = strFileName;
				new Thread() {
					@Override
					public void run() {
						HttpUtils http = new HttpUtils();
						http.download(url, fileName, new RequestCallBack<File>() {
							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
								EventBus.getDefault().post(
										new BusEvent("DownDevicePicFinish"));

							}

							@Override
							public void onFailure(HttpException e, String s) {
							}
						});
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化圆点
	 */
	private void initPoint() {
		// The dot at currentPage gets the selected drawable and all others the unselected one;
		// each dot gets an 8 px margin on both sides.
		tips = new ImageView[images.size()];
		tipsBox.removeAllViews();
		for (int i = 0; i < tips.length; i++) {
			ImageView img = new ImageView(getActivity());
			img.setBackgroundResource(i == currentPage ? R.drawable.cur_sel : R.drawable.not_cur_sel);
			tips[i] = img;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 8;
			params.rightMargin = 8;
			tipsBox.addView(img, params);
		}
	}

	void setModelInfo() {
		if (!bconnect_set)
		{
			if (!Constant.CarRecordContant.bConnected) {
				String modelName = images.get(nCurItem).getObjectName();
				getResources().getString(R.string.device_mc);

				if (!modelName.equals("unknow")) {

				}
			}
		}
		bconnect_set = false;
	}

	/**
	 * Null when NetUtil reports no Wi‑Fi info, which callers treat as not connected to a device.
	 */
	private String getSSID() {
		WifiInfo info = NetUtil.checkWifiSsd(getActivity());
		return info == null ? null : info.getSSID();
	}

	/**
	 * Acts only when the connected flag is set and an SSID is available, and then only if NetUtil
	 * reports Wi‑Fi connected. It starts TCPCommService, then opens the live video screen, or
	 * shows the download dialog if any video download is running. The 500 ms sleep runs on the
	 * calling thread, which is the touch handler's thread.
	 */
	void itemclick() {
		if (Constant.CarRecordContant.bConnected && getSSID() != null) {
			if (NetUtil.checkWifiIsConnect(getActivity())) {
				Log.e(TAG, "TCPCommService isTcpCommRunning: "
						+ TCPCommService.isTcpCommRunning());
				Log.e(TAG, "start TCPCommService");
				getActivity().getApplicationContext().startService(
						new Intent().setClass(getActivity()
								.getApplicationContext(), TCPCommService.class));
				if (!isDownloading()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					MeHomeService.startDefault(getActivity(),
							IjkVideoActivity.class);
				} else {
					NoticeLive();
				}
			}
		}
	}

	/**
	 * Sets the status label's text, text colour list and background in one call, so online and
	 * offline states are drawn the same way.
	 */
	private void setOnlineText(String txt, int resourceTxtId,
			int resourceDrawId) {
		Resources resource = getActivity().getResources();
		isonline.setText(txt);
		ColorStateList txt_red = resource.getColorStateList(resourceTxtId);
		isonline.setTextColor(txt_red);
		isonline.setBackgroundResource(resourceDrawId);
	}

	/**
	 * Three outcomes: connected with an SSID gives the online layout, connected without an SSID
	 * changes nothing, and not connected gives the offline layout. Any exception is swallowed,
	 * leaving the layout as it was.
	 */
	void initNetView() {

		try {
			if (Constant.CarRecordContant.bConnected) {
				String strSsidGetNew = getSSID();
				if (strSsidGetNew != null) {
					viewPager.setVisibility(View.VISIBLE);
					center_icon.setVisibility(View.GONE);
					setOnlineText(online, R.color.txt_red, R.drawable.bg_statec);
					mainBgRl.setBackgroundColor(getResources().getColor(
							R.color.white));
					modelImg.setVisibility(View.GONE);
					tvdevice_ssid.setText(StringUtil.formatSSID(strSsidGetNew));
	
					if (NetUtil.checkWifiIsConnect(getActivity())) {
						Log.e(TAG, "TCPCommService isTcpCommRunning: "
								+ TCPCommService.isTcpCommRunning());
						Log.e(TAG, "start TCPCommService");
						getActivity()
								.getApplicationContext()
								.startService(
										new Intent().setClass(getActivity()
												.getApplicationContext(),
												TCPCommService.class));

						String mModel = getResources().getString(R.string.device_mc);

						Log.e(TAG, "----TCPCommService.ProductModel: " + TCPCommService.ProductModel);
						// With no model reported yet, the first entry whose name contains "/" is
						// selected and the walk stops; otherwise every entry containing the MC2
						// string is selected in turn, so the last such entry wins. Example: names
						// "mc1/mc2", "mc3", "mc6" select index 0 at once.
						if(TCPCommService.ProductModel.equals("unknow"))
						{
							int nsrc = 0;
							for (DeviceInfo deviceInfo : images) {
								String model = deviceInfo.getObjectName().toLowerCase();
								Log.d("zwh","循环我的型号 "+model);

								if (model.contains("/")){
									viewPager.setCurrentItem(nsrc);
									currentPage = nsrc;
									nCurItem = nsrc;
									break;
								}
								if (model.contains(getString(R.string.MC2).toLowerCase()))
								{
									viewPager.setCurrentItem(nsrc);
									currentPage = nsrc;
									nCurItem = nsrc;
								}
								nsrc++;
							}

							adapter.notifyDataSetChanged();
							mModel = images.get(nCurItem).getObjectName();
							mModel = getResources().getString(R.string.device_mc);
						}
						else {
							forSetCurrentDevice();
						}

					} else {
						tvdevice_ssid.setText(getResources().getString(
								R.string.sel_device));
						viewPager.setClickable(true);
						setModelInfo();
					}
					// On the online path the pager is made not clickable and the dots are hidden,
					// since the page is chosen from the device model rather than by the user.
					if (viewPager != null) {
						viewPager.setClickable(false);
					}
					if (tipsBox != null) {
						tipsBox.setVisibility(View.INVISIBLE);
					}

				}
			} else {
				// Offline layout: the pager is hidden, the centre icon shown, the label reads
				// offline and the dots are visible again.
				viewPager.setVisibility(View.GONE);
				center_icon.setVisibility(View.VISIBLE);
				setOnlineText(offline, R.color.txt_red, R.drawable.bg_statec);
				tvdevice_ssid.setText(getResources().getString(
						R.string.sel_device));
				viewPager.setClickable(true);
				if (tipsBox != null) {
					tipsBox.setVisibility(View.VISIBLE);
				}
				modelImg.setVisibility(View.GONE);
				setModelInfo();
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Walks images in order and selects the first entry that matches TCPCommService.ProductModel.
	 * Names with "/" match if either half equals the model, then if the model contains either
	 * half. Other names match by equality, then if the name contains the model, then, for names
	 * longer than three characters, if the model contains the first three characters. Example:
	 * model "MC3S" and name "mc3 pro" give the prefix "mc3", which "mc3s" contains, so that entry
	 * is chosen.
	 */
	private void forSetCurrentDevice() {
		Log.e(TAG, "forSetCurrentDevice : ProductModel : " + TCPCommService.ProductModel);
		int nsrc = 0;
		for (DeviceInfo deviceInfo : images) {
			String model = deviceInfo.getObjectName().toLowerCase();
			Log.e(TAG, model);

			if (model.contains("/")) {
				// Names with "/" are expected to split into two parts, because halves[1] is read
				// without a length check.
				String halves[] = model.split("/");
				if (TCPCommService.ProductModel.toLowerCase().equals(halves[0].toLowerCase())
					||
					TCPCommService.ProductModel.toLowerCase().equals(halves[1].toLowerCase())
					) {
					viewPager.setCurrentItem(nsrc);
					currentPage = nsrc;
					nCurItem = nsrc;
					break;
				} else if (TCPCommService.ProductModel.toLowerCase().contains(halves[0].toLowerCase())
						|| TCPCommService.ProductModel.toLowerCase().contains(halves[1].toLowerCase())
						) {
					viewPager.setCurrentItem(nsrc);
					currentPage = nsrc;
					nCurItem = nsrc;
					break;
				}

			} else {
				Log.e(TAG, "寻找匹配"+model+"---------------"+TCPCommService.ProductModel);
				if (model
						.equals(TCPCommService.ProductModel.toLowerCase())
						) {
					viewPager.setCurrentItem(nsrc);
					nCurItem = nsrc;
					currentPage = nsrc;
					break;
				} else if (model.contains(TCPCommService.ProductModel.toLowerCase())
						) {
					viewPager.setCurrentItem(nsrc);
					nCurItem = nsrc;
					currentPage = nsrc;
					break;
				} else {

					if (model.length()>3)
					{
						String newName = model.substring(0, 3);
						Log.e(TAG, "新名字："+newName);
						if (TCPCommService.ProductModel.toLowerCase().contains(newName) ){
							viewPager.setCurrentItem(nsrc);
							nCurItem = nsrc;
							currentPage = nsrc;
							break;
						}
						else if (newName.toLowerCase().contains(TCPCommService.ProductModel)) {
							viewPager.setCurrentItem(nsrc);
							nCurItem = nsrc;
							currentPage = nsrc;
							break;
						}
						else {
							// When no rule matched, the first entry whose name contains "mc6" is
							// selected; this break leaves only the inner loop, so the outer walk
							// goes on and a later entry that matches replaces this choice.
							for (int wrong = 0; wrong < images.size(); wrong++) {
								DeviceInfo wrong_deviceInfo = images.get(wrong);
								String wrong_model = wrong_deviceInfo.getObjectName().toLowerCase();
								if (wrong_model.toLowerCase().contains("mc6")) {
									viewPager.setCurrentItem(wrong);
									nCurItem = wrong;
									currentPage = wrong;
									break;
								}
							}
						}
					}
				}

			}
			nsrc++;
		}
		// Redraws the pages after the selected index may have changed.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Receives BusEvent messages on the main thread and dispatches on the event text, compared
	 * without regard to case.
	 */
	public void onEventMainThread(BusEvent event) {
		Log.e(TAG, "----" + event.getText());
		if (event.getText()
				.equalsIgnoreCase("wificonnected")) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The ini download runs asynchronously. On success, each field name in
			// machine_ini_fields is read from the "funcset" section and stored in preferences
			// under the same key. If the file is missing, nothing is stored, and a parse or I/O
			// error is only logged.
			ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {

				@Override
				public void downloadSuccess() {
					PreferencesUtil sharedPreferences = new PreferencesUtil(getActivity());

					Wini ini = null;
					File file = null;
					String filePath = SDPath.PATH_SYSTEM_INI;
					file = new File(filePath);
					if (file.exists()) {
						try {
							ini = new Wini(file);
							String INI_FIELDS[] = getResources()
									.getStringArray(
											R.array.machine_ini_fields);
							for (int i = 0; i < INI_FIELDS.length; i++) {
								String value = ini.get("funcset", INI_FIELDS[i]);
								Log.e(TAG, INI_FIELDS[i]+" : "+value);
								sharedPreferences.setString(INI_FIELDS[i],
										value);
							}
						} catch (InvalidFileFormatException e) {
							Log.e(TAG, e.toString());
							e.printStackTrace();
						} catch (IllegalStateException e) {
							Log.e(TAG, e.toString());
							e.printStackTrace();
						} catch (IOException e) {
							Log.e(TAG, e.toString());
							e.printStackTrace();
						}
					}

				}

				@Override
				public void downloadFail() {

				}
			});

			// Runs immediately and does not wait for the ini download to finish.
			onLoadItem();
			if (bSelect) {
				bSelect = false;
				if (!isDownloading()) {
					MeHomeService.startDefault(getActivity(),
							IjkVideoActivity.class);
				} else {
					NoticeLive();
				}
			}
		} else if (event.getText().equalsIgnoreCase(
				"wifidisconnected")) {
			// On disconnect, the "Identi_Code_Need" preference is reset to false, the shared video
			// list is emptied and the offline layout is applied.
			PreferencesUtil mPreferencesUtil = new PreferencesUtil(getActivity());
			mPreferencesUtil.setBoolean("Identi_Code_Need", false);
			Constant.CarRecordContant.mVideoInfo.clear();
			onLoadItem();
		} else if (event.getText().equalsIgnoreCase("AllDownComplete")) {
			MeHomeService.CancelNoti(getActivity());
		} else if (event.getText().equalsIgnoreCase("isRunning")) {
			MeHomeService.setNotiType();
		} else if (event.getText().equalsIgnoreCase("isNotRunning")) {
			MeHomeService.CancelNoti(getActivity());
		} else if (event.getText().equalsIgnoreCase(
				"DeviceListChange")) {
			onLoadItem();
		} else if (event.getText().equalsIgnoreCase(
				"wifistatechange")) {
			onLoadItem();
		} else if (event.getText().equalsIgnoreCase(
				"Message_SharedPerence_Devices_Update")) {
			onLoadItem();
		} else if (event.getText().equalsIgnoreCase(
				"got_sys_info_2")
				|| event.getText().equalsIgnoreCase(
						"got_sys_info")) {
			// Only a non-blank model is handled. The page is then chosen from
			// TCPCommService.ProductModel, not from the event's model, and bconnect_set makes the
			// next setModelInfo call skip its body.
			String model = event.getModel();
			Log.e(TAG, "----event.getModel():" + model);
			if ( model != null
					&& !model.trim().equalsIgnoreCase("")) {
				if (tvdevice_name != null) {
					if (!model.equals("unknow")) {
					}
					bconnect_set = true;
					forSetCurrentDevice();
				}else {
					Log.d("zwh","tvdevice_nam为null");
				}
			}
		} else if (event.getText().equalsIgnoreCase(
				"DownDevicePicFinish")) {
			// Rebuilds images from mDeviceData with the same icon rule as initData, then recreates
			// the dots and adapter. The previous page is restored only if it is still in range.
			// Example: page 3 before and three entries after means 3 is not below 3, so the pager
			// stays on page 0.
			if (CarRecordContant.mDeviceData != null) {
				currentPage = viewPager.getCurrentItem();
				images.clear();
				for (DeviceInfo deviceInfo : CarRecordContant.mDeviceData) {
					File file = new File(deviceInfo.get_icon_local());
					if (file.exists()) {
						images.add(deviceInfo);
					} else {
						String model = deviceInfo.get_name().toLowerCase();
						if (model.contains("mc1")) {
							deviceInfo
									.set_icon_local("drawable://" + R.drawable.default_device);
							images.add(deviceInfo);
						} else if (model.contains("mc2")) {
							deviceInfo
									.set_icon_local("drawable://" + R.drawable.default_device);
							images.add(deviceInfo);
						} else if (model.contains("mc3")) {
							deviceInfo
									.set_icon_local("drawable://" + R.drawable.default_device);
							images.add(deviceInfo);
						} else if (model.contains("mc6")) {
							deviceInfo
									.set_icon_local("drawable://" + R.drawable.default_device);
							images.add(deviceInfo);
						}
					}
				}
				tipsBox.removeAllViews();
				// After the fragment is detached, getActivity is null; the dots and adapter are
				// then left cleared and not rebuilt.
				if (getActivity() != null) {
					initPoint();
					adapter = new PagerAdapter(getActivity(), images);
					viewPager.setAdapter(adapter);
					int img = images.size();
					if (img > currentPage) {
						viewPager.setCurrentItem(currentPage);
					}
				}
			}
		}
	}

	/**
	 * Stops the two services by action name within this package, then kills the current process,
	 * so no code after this call runs.
	 */
	void KillMyself() {
		
		String pkg = VLCApplication.getAppContext().getPackageName();
		VLCApplication.getAppContext().stopService(
				new Intent("zzService").setPackage(pkg));
		VLCApplication.getAppContext().stopService(
				new Intent("MeHomeService").setPackage(pkg));
		int myPid = android.os.Process.myPid();
		android.os.Process.killProcess(myPid);
	}

	/**
	 * Runs only when no download is active. It drops the shared video lists and then ends the
	 * process; isDownloading recreates mVideoInfo on demand afterwards.
	 */
	void Clean() {
		try {

			if (!isDownloading()) {

				if (CarRecordContant.mVideoInfo != null) {
					CarRecordContant.mVideoInfo.clear();
					CarRecordContant.mVideoInfo = null;
				}
				if (CarRecordContant.VideoTotalTime != null) {
					CarRecordContant.VideoTotalTime.clear();
					CarRecordContant.VideoTotalTime = null;
				}
				if (CarRecordContant.VideoTimeRange != null) {
					CarRecordContant.VideoTimeRange.clear();
					CarRecordContant.VideoTimeRange = null;
				}

				if (CarRecordContant.CuteList != null) {
					CarRecordContant.CuteList.clear();
					CarRecordContant.CuteList = null;
				}
				if (CarRecordContant.CombineList != null) {
					CarRecordContant.CombineList.clear();
					CarRecordContant.CombineList = null;
				}
				KillMyself();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onPause() {
		// Clears bSelect so that a later "wificonnected" event does not open the video screen
		// after the user has left this tab.
		bSelect = false;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unregisters from EventBus and unbinds the TCP service. When the app is not the top task,
		// it also cancels the notification and calls Clean, which ends the process if no download
		// is running.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		getActivity().getApplicationContext().unbindService(mTCPService);
		bconnect_set = false;
		boolean bFrontReally;
		bFrontReally = VLCApplication.isAppCurrentTop();
		if (!bFrontReally)
		{
			MeHomeService.CancelNoti(getActivity());
			Clean();
		}
	}

	/**
	 * 是否还有文件没下完
	 * 
	 * @return
	 */
	public boolean isDownloading() {

		boolean bHaveDown = false;

		// A null list is replaced by an empty one, so it counts as no download and later code can
		// read mVideoInfo without a null check.
		if (CarRecordContant.mVideoInfo == null) {
			CarRecordContant.mVideoInfo = new ArrayList<>();
			CarRecordContant.mVideoInfo.clear();
		}

		// Returns true as soon as one entry has isRunning set.
		for (int i = 0; i < CarRecordContant.mVideoInfo.size(); i++) {

			if (CarRecordContant.mVideoInfo.get(i).isRunning) {
				bHaveDown = true;
				break;
			}

		}

		return bHaveDown;
	}

	private void onLoadItem() {
		initNetView();
	}

	/**
	 * Asks whether to stop the running downloads. Cancel only dismisses the dialog. OK clears
	 * isRunning on every entry, cancels the notification and opens the live video screen, and it
	 * does so only when the video list exists. The OK handler does not dismiss the dialog itself.
	 */
	private void NoticeLive() {
		final ErrorDialog errordialog = new ErrorDialog(getActivity(),
				getString(R.string.notice_down_live), 1);
		errordialog.show();
		errordialog.getBtn_1().setText(getString(R.string.Cancel));
		errordialog.getBtn_2().setText(getString(R.string.ok));
		errordialog.getBtn_2().setTextColor(
				getActivity().getResources().getColor(
						R.color.frameActivityBlack));

		errordialog.setBtn1Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errordialog.dismiss();
			}
		});
		errordialog.setBtn2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CarRecordContant.mVideoInfo != null) {
					for (int idx = 0; idx < CarRecordContant.mVideoInfo.size(); idx++) {
						CarRecordContant.mVideoInfo.get(idx).isRunning = false;
					}
					MeHomeService.CancelNoti(getActivity());
					MeHomeService.startDefault(getActivity(),
							IjkVideoActivity.class);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {

		// The help icon opens the guide screen on a new thread with the current model index and
		// exceptions ignored. The status label opens live video, or the download dialog, when
		// connected; otherwise it opens the system Wi‑Fi settings.
		switch (v.getId()) {
		case R.id.help_parent:
			new Thread() {
				@Override
				public void run() {
					// 跳转到引导界面
					try {
						System.gc();
						Intent connectGuid = new Intent(getActivity(),
								Connect_Guid_Activity.class);
						connectGuid.putExtra("currentIndex", nCurItem);
						connectGuid
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						connectGuid
								.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						connectGuid
								.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						getActivity().startActivity(connectGuid);
					} catch (Exception e) {

					}
				}
			}.start();
			break;
		case R.id.isonline:
			if (CarRecordContant.bConnected) {
				if (!isDownloading()) {
					try {
						// Blocks the UI thread for half a second before the video screen is
						// started.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.d("zwh","下标是几"+viewPager.getCurrentItem());
					MeHomeService.startDefault(getActivity(),
							IjkVideoActivity.class);
				} else {
					NoticeLive();
				}
			} else {
				Intent intentwifi = new Intent(
						Settings.ACTION_WIFI_SETTINGS);
				startActivity(intentwifi);
			}
			break;

		default:
			break;
		}
	}
}
