/*
 * Shows recorded car trips ("notes") and, when type is 0, a second square page of shared posts
 * with a rotating banner, all inside one horizontal pager. All view changes go through the single
 * handler. Worker threads, HTTP callbacks and the database reader post numbered messages to it,
 * and it updates lists, totals, progress views and toasts on the main thread. Trip data moves from
 * GPS files at the address in VLCApplication into NotesDataHelper during a pull refresh, then back
 * out through MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN into dbGpsList and gpsAdapter. Running
 * totals of hours and km are kept in PreferencesUtil. initData builds everything and must call
 * initViewpager before any list is touched.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.custom.tls.Carcam.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PdfUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareData;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquarePagerAdapter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTop;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTypeResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareShareResult;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.HzViewPager;
import com.lanbetro.tv.Carcam.ui.view.activity_Popupwindow;
import com.lanbetro.tv.Carcam.ui.view.dialog.ExportDialog;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;


/**
 * Acts as its own click listener for every button, as the pull-refresh listener of lv_notes
 * (onRefresh and onLoadMore), and as the popup's first dismiss listener, whose onDismiss does
 * nothing.
 */
public class activity_new_youji extends KJFragment implements View.OnClickListener, XListView.IXListViewListener, PopupWindow.OnDismissListener {

    @BindView(id = R.id.vp)
    private HzViewPager viewPager;
    /**
     * Root view inflated by inflaterView and returned to the base fragment.
     */
    private View v = null;
    @BindView(id = R.id.leftTv)
    TextView leftTv;
    @BindView(id = R.id.titleTv)
    TextView titleTv;
    private final String TAG = "activity_new_notes_no_database";
    private final String lastRefreshTime = "lastRefreshTime";
    /**
     * Message code for one banner step. It must stay distinct from every other value the handler
     * switches on.
     */
    private final int SELECT_PAGE = 1010;
    /**
     * True after the "all" toggle selects every trip. On export it chooses ExportDialog; when
     * false, a worker thread writes the PDF directly.
     */
    boolean isAllPdf = false;
    @BindView(id = R.id.album_actionbar)
    private RelativeLayout album_actionbar;
    @BindView(id = R.id.parent_cursor)
    private LinearLayout parent_cursor;
    @BindView(id = R.id.titleLy)
    private LinearLayout titleLy;
    @BindView(id = R.id.cursor)
    private View cursor;
    @BindView(id = R.id.squareTv)
    private TextView squareTv;
    @BindView(id = R.id.activityTv)
    private TextView activityTv;
    @BindView(id = R.id.back)
    RelativeLayout backRl;
    @BindView(id = R.id.titile_fenge_line)
    private View fengeLine;
    /**
     * Banner list. loadTop replaces the reference on a worker thread; it is read by spadapter
     * (through setImages), initPoint and the SELECT_PAGE step.
     */
    private List<ShareTop> images = new ArrayList<ShareTop>();
    /**
     * One dot per banner, rebuilt by initPoint. Indices match squarePager positions, so the array
     * must be rebuilt whenever images changes size.
     */
    private ImageView[] tips;
    /**
     * Index of the highlighted dot. loadTop resets it to 0 with each new banner list, and the
     * squarePager listener updates it.
     */
    private int currentPage = 0;
    /**
     * Must be set before initData runs. 0 gives two pages (square and notes); any other value
     * shows only the notes page with its own title bar.
     */
    public int type = 1;// 页卡类型
    //游记
    public boolean issel = false;
    private LinearLayout tipsBox;
    private LinearLayout.LayoutParams lp;
    /**
     * Cursor left margins in pixels: startLeft under the first tab, completeRight (declared below)
     * under the second. Both are computed only when type is 0.
     */
    private double startLeft;
    @BindView(id = R.id.lv_notes)
    private XListView lv_notes;
    private LvGspAdapter gpsAdapter;
    /**
     * Last selected banner position, written by the squarePager listener. Being static, it is
     * shared by every instance of this fragment.
     */
    public static int nCurItem = 0;
    /**
     * Null until the first database read hands over a list. Each reload replaces it rather than
     * merging into it.
     */
    private List<NewNotesNodatabase> dbGpsList;
    ProgressDialg progressDialg;
    @BindView(id = R.id.no_networkly)
    private LinearLayout noNetWorkLy;
    /**
     * Trip filter from the popup: -1 All, 1 Business, 0 Personal. The same value is passed on to
     * both PDF export paths.
     */
    private int pdfType = -1;
    private activity_Popupwindow Pop = null;
    @BindView(id = R.id.ll_no_notes_tip)
    private LinearLayout ll_no_notes_tip;

    @BindView(id = R.id.rightText)
    private TextView right_text;
    @BindView(id = R.id.rightTvBtn)
    private RelativeLayout rightTvBtn;
    @BindView(id = R.id.pb_notes)
    private ProgressBar pb_notes;
    /**
     * The handler also switches on the bare values -1, 0, 4 to 8, 8888 and 9999, and new message
     * codes must not reuse them.
     */
    private final int COMPLETE_REFRESH = 3;
    private final int MESSAGE_SHOW_PB = 777;
    private final int MESSAGE_HIDE_PB = 778;
    private final int MESSAGE_NEW_GPS_REFRESH = 999;
    private final int MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN = 1004;
    private final int MESSAGE_STOP_REFREH = 1007;
    private final int MESSAGE_SET_DPLIST = 345;
    private final int MESSAGE_NO_NET_TIP = 1008;
    private final int MESSAGE_UPDATE_TOTAL_TIME = 3001;
    private final int MESSAGE_UPDATE_TOTAL_DISTANCE = 3002;
    private final int MESSAGE_UPDATE_AVG_SPEED = 3003;
    float startX, startY, y1, y2;
    /**
     * First banner timer. It sends SELECT_PAGE with no time check; once onPause or onHiddenChanged
     * clears it, sendRunnable installs a checked replacement.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            Message message = new Message();
            message.what = SELECT_PAGE;
            handler.sendMessage(message);
        }
    };
    /**
     * Built with the no-argument Handler constructor on the thread that creates the fragment, so
     * handleMessage runs on that thread's Looper. Every branch below touches views and relies on
     * this.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A bundle index of at least 1 scrolls the square list there. A missing bundle or
                // key reads as 0 and leaves the position alone.
                case -1:
                    listview.stopLoadMore();
                    Bundle b = msg.getData();
                    if (b != null) {
                        int index = b.getInt("index");
                        if (index - 1 >= 0) {
                            listview.setSelection(index);
                        }
                    }
                    squareAdapter.notifyDataSetChanged();
                    // falls through to case 0
                case 0:
                    // Sent by refreshSquareListData after each per-type response, and also reached
                    // from case -1.
                    listview.stopRefresh();
                    getBundleRefreshList(msg);
                    break;
                // Ends the notes pull refresh. Clearing the adapter's pull state lets an idle
                // scroll notify the adapter again.
                case COMPLETE_REFRESH://下拉刷新pdf更新
                    blankCheck();
                    lv_notes.stopRefresh();
                    gpsAdapter.setPullRefreshState(false);
                    break;
                case 4://置顶广告
                    blankCheck();
                    // Old pages are removed before notifying, so the pager rebuilds its pages from
                    // the new list. initPoint then redraws one dot per banner.
                    squarePager.removeAllViews();
                    spadapter.setImages(images);
                    spadapter.notifyDataSetChanged();
                    squarePager.getAdapter().notifyDataSetChanged();
                    initPoint();
                    break;
                // Sent by loadTop for cached data. images already holds the cached banners: message
                // 4 shows them, and the network request started here also answers as message 4.
                case 5:
                    sendEmptyMessage(4);
                    getShareTopList();
                    break;
                case 6:
                    // Sent when export is pressed with no trip selected. The activity checks keep
                    // the toast from using a finishing or detached activity.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), R.string.please_sel, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // The dialog is created on the main thread in the tv_export branch before
                        // the worker sends this code, so it is not null here.
                        progressDialg.show();
                    }
                    break;
                // arg1 is 1 only when the PDF was written.
                case 8:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (progressDialg != null && progressDialg.isShowing()) {
                            progressDialg.dismiss();
                        }
                        // On success two toasts appear, the second naming IMAGE_PDF_SD_PATH. On
                        // failure the dialog just closes.
                        if (msg.arg1 == 1) {
                            Toast.makeText(getContext(), R.string.findpwd_tv_4, Toast.LENGTH_SHORT).show();
                            Toast.makeText(getContext(), getResources().getString(R.string.save_to) + Constant.SDPath.IMAGE_PDF_SD_PATH, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MESSAGE_SET_DPLIST:
                    // Hands the adapter the current list reference, which a worker thread may have
                    // replaced.
                    gpsAdapter.setDbGpsList(dbGpsList);
                    gpsAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_SHOW_PB:
                    pb_notes.setVisibility(View.VISIBLE);
                    break;
                case MESSAGE_HIDE_PB:
                    pb_notes.setVisibility(View.GONE);
                    break;
                case MESSAGE_NEW_GPS_REFRESH://gps数据新增
                    gpsAdapter.setDbGpsList(dbGpsList);
                    gpsAdapter.notifyDataSetChanged();
                    break;
                // The database read runs on a new thread; useDataBaseGetGPSList reports back
                // through this handler. A Business (1) or Personal (0) filter keeps only its trips;
                // the default 0 puts trips without a stored type under Personal, never Business.
                case MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN://gps数据新增,从数据库读取
                    new Thread() {
                        @Override
                        public void run() {
                            // The per-trip type lives in preferences under the trip's dateRaw
                            // followed by "pdfType". This key is read here, not in the database.
                            List<NewNotesNodatabase> temps = notesDB.getData();
                            if (pdfType != -1) {
                                List<NewNotesNodatabase> kept = new ArrayList<NewNotesNodatabase>();
                                for (NewNotesNodatabase bean : temps) {
                                    if (preferencesUtil.getInt(bean.getDateRaw() + "pdfType", 0) == pdfType) {
                                        kept.add(bean);
                                    }
                                }
                                temps = kept;
                            }
                            // useDataBaseGetGPSList runs on this same worker thread, so its
                            // per-trip distance work stays off the main thread.
                            useDataBaseGetGPSList(temps);
                            super.run();
                        }
                    }.start();
                    break;
                case MESSAGE_STOP_REFREH:
                    listview.stopRefresh();
                    break;
                case MESSAGE_NO_NET_TIP:
                    String text = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    listview.stopRefresh();
                    listview.stopLoadMore();
                    break;
                case SELECT_PAGE:
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    try {
                        // On platforms without Activity.isDestroyed the call throws
                        // NoSuchMethodError. That error is swallowed, so only the isFinishing
                        // check applies.
                        if (getActivity().isDestroyed()) {
                            return;
                        }
                    } catch (NoSuchMethodError e) {

                    }
                    if (squarePager != null && images != null && images.size() > 0) {
                        int position = squarePager.getCurrentItem();
                        // Wraps around: with 3 banners, position 2 goes back to 0 and any other
                        // position moves forward by one.
                        if (position == images.size() - 1) {
                            squarePager.setCurrentItem(0);
                        } else {
                            squarePager.setCurrentItem(position + 1);
                        }
                        // Records the step time. sendRunnable's runnable skips a step when less
                        // than 3 seconds have passed since this.
                        lastTime = System.currentTimeMillis();

                        // Reposts whatever runnable the field holds now. After onPause or a hide
                        // has cleared it, the rotation stops after this step.
                        if (isVisible() && runnable != null) {
                            handler.postDelayed(runnable, 3 * 1000);
                        }
                    }

                    break;
                case MESSAGE_UPDATE_TOTAL_TIME://更新时间统计
                    // obj is a string already formatted with one decimal. The neighbouring view
                    // only gets the fixed unit suffix, and the same holds for the two cases below.
                    String info = (String) msg.obj;
                    tv_real_time.setText(info);
                    tv_total_time.setText(" h");
                    break;
                case MESSAGE_UPDATE_TOTAL_DISTANCE://更新路程统计
                    String distance = (String) msg.obj;
                    tv_real_distance.setText(distance);
                    tv_total_distance.setText(" km");
                    break;
                case MESSAGE_UPDATE_AVG_SPEED://更新平均速度统计
                    String avg = (String) msg.obj;
                    tv_real_speed.setText(avg);
                    tv_avg_speed.setText(" km/h");
                    break;
                // Carries the fresh type list with empty entity lists. Each type's first page is
                // then fetched and appended by refreshSquareListData.
                case 8888:
                    // Replaces squareDatas with the new list first, so each type request started
                    // in the loop appends into that list.
                    getBundleRefreshList(msg);
                    for (SquareData data : squareDatas) {  //根据类别取数据
                        GetSquareListWithType(1, data.typeid, false);
                    }
                    break;
                case 9999:
                    // Shows cached square data, then fetches the type list from the network
                    // without the two-second delay.
                    listview.stopRefresh();
                    getBundleRefreshList(msg);
                    getTypeData(false);
                    break;
            }
        }
    };

    /**
     * Builds the All, Business and Personal popup. Each choice clears every selection, resets the
     * "all" toggle and its label, sets pdfType, and queues a database reload.
     */
    @Override
    protected void initPop() {
        super.initPop();
        Pop = new activity_Popupwindow(getActivity());
        Pop.layoutSeclect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAllPdf = false;
                for (NewNotesNodatabase bean : dbGpsList) {
                    bean.setIsSel(false);
                }
                tv_export_all.setText(getResources().getString(R.string.all));
                Pop.dismiss();
                // sendEmptyMessage only queues the reload, so pdfType is already -1 by the time
                // the handler starts the reload thread.
                handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
                leftTv.setText("All");
                pdfType = -1;
            }
        });
        Pop.layoutSeclect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pop.dismiss();
                leftTv.setText("Business");
                pdfType = 1;
                isAllPdf = false;
                for (NewNotesNodatabase bean : dbGpsList) {
                    bean.setIsSel(false);
                }
                tv_export_all.setText(getResources().getString(R.string.all));
                handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
            }
        });
        Pop.layoutSeclect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isAllPdf = false;
                for (NewNotesNodatabase bean : dbGpsList) {
                    bean.setIsSel(false);
                }
                tv_export_all.setText(getResources().getString(R.string.all));
                Pop.dismiss();
                leftTv.setText("Personal");
                pdfType = 0;
                handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
            }
        });
        Pop.setOnDismissListener(this);
    }

    /**
     * Shows the filter popup below the title, dims the window, and restores full opacity on
     * dismiss.
     */
    private void showPopwindow() {
        if (Pop != null) {
            int[] location = new int[3];
            View view_pop = titleTv.findViewById(R.id.titleTv);
            if (view_pop != null) {
                view_pop.getLocationOnScreen(location);
            }
            // location[1] is the title's screen y. For a title at y 100 with height 48, the
            // popup's y offset is 100 + 48 + 40 = 188 pixels.
            Pop.showAtLocation(view_pop, Gravity.TOP | Gravity.CLIP_HORIZONTAL, 0, location[1] + view_pop.getHeight() + 40);

            backgroundAlpha(0.5f);//透明度
            // This replaces the fragment listener set in initPop, so dismissing restores full
            // window opacity.
            Pop.setOnDismissListener(new popupDismissListener());
        }
    }

    @Override
    public void onDismiss() {

    }

    class popupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.5 dims it behind the popup, 1.0 restores it.
     * getActivity must be non-null when called.
     */
    public void backgroundAlpha(float bgAlpha) {

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * Routes the clicks of every view that registered this fragment: select mode, clear, select
     * all, export, page switching and the filter popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightTvBtn://选择模式切换
                // Leaving select mode re-enables pull refresh, clears every selection and resets
                // the "all" toggle. Entering select mode disables pull refresh so the list is not
                // reloaded under the user's picks.
                if (issel) {
                    lv_notes.setPullRefreshEnable(true);
                    issel = false;
                    right_text.setText(getResources().getString(R.string.choose));
                    exportTools.setVisibility(View.GONE);
                    gpsAdapter.setType(0);
                    for (NewNotesNodatabase bean : dbGpsList) {
                        bean.setIsSel(false);
                    }
                    isAllPdf = false;
                    tv_export_all.setText(getResources().getString(R.string.all));
                    gpsAdapter.notifyDataSetChanged();
                } else {
                    lv_notes.setPullRefreshEnable(false);
                    issel = true;
                    right_text.setText(getResources().getString(R.string.cancel));
                    exportTools.setVisibility(View.VISIBLE);
                    gpsAdapter.setType(1);
                    gpsAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.delTravel://取消所有选择
                // Clears the picks only. isAllPdf and the toggle label keep their current state.
                for (NewNotesNodatabase bean : dbGpsList) {
                    bean.setIsSel(false);
                }
                gpsAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_export_all:
                // Flips between selecting and clearing every trip in dbGpsList. The label shows
                // the action the next tap will take.
                if (isAllPdf) {
                    isAllPdf = false;
                    for (NewNotesNodatabase bean : dbGpsList) {
                        bean.setIsSel(false);
                    }
                    tv_export_all.setText(getResources().getString(R.string.all));
                } else {
                    isAllPdf = true;
                    for (NewNotesNodatabase bean : dbGpsList) {
                        bean.setIsSel(true);
                    }
                    tv_export_all.setText(getResources().getString(R.string.cancel));
                }
                gpsAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_export://选择完成 生成图片 生成pdf
                // Export is refused when there is no network or while bConnected is set, and the
                // same toast is shown for both cases.
                if (!NetUtil.hasNet(getActivity()) || Constant.CarRecordContant.bConnected) {
                    String noNet = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(getActivity().getApplicationContext(), noNet, Toast.LENGTH_SHORT).show();
                } else {
                    if (isAllPdf) {
                        //生成总合并截图
                        BitmapUtil.CaptureImage(totalSumLy, "totalSum");
                        List<NewNotesNodatabase> beans = new ArrayList<NewNotesNodatabase>();
                        for (NewNotesNodatabase bean : dbGpsList) {
                            if (bean.isSel()) {
                                beans.add(bean);
                            }
                        }
                        ExportDialog exportDialog = new ExportDialog(getContext(), beans);
                        exportDialog.setPdfType(pdfType);
                        exportDialog.show();
                    } else {
                        // Created lazily on the main thread, because the handler's case 7 shows it
                        // from a message the worker sends.
                        if (progressDialg == null) {
                            progressDialg = new ProgressDialg(getActivity(), getString(R.string.build_pdf));
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                //生成总合并截图
                                BitmapUtil.CaptureImage(totalSumLy, "totalSum");
                                List<NewNotesNodatabase> beans = new ArrayList<NewNotesNodatabase>();
                                for (NewNotesNodatabase bean : dbGpsList) {
                                    if (bean.isSel()) {
                                        beans.add(bean);
                                    }
                                }

                                // An empty selection only produces the "please select" toast, and
                                // no dialog appears.
                                if (beans.size() <= 0) {
                                    handler.sendEmptyMessage(6);
                                } else {
                                    handler.sendEmptyMessage(7);
                                    try {
                                        // Waits two seconds with the progress dialog showing
                                        // before writing.
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The application context stays if the user leaves the
                                    // screen meanwhile.
                                    boolean saved = PdfUtils.savePdf(VLCApplication.getAppContext(), beans, pdfType);
                                    // arg1 carries the result, 1 for written and 0 otherwise, and
                                    // case 8 reads it.
                                    handler.sendMessage(handler.obtainMessage(8, saved ? 1 : 0, 0));
                                }
                            }
                        }).start();
                    }
                }
                break;
            case R.id.squareTv: //切换广场
                SwitchToPlayground(null);
                break;
            case R.id.activityTv: //切换活动
                SwitchToHuodong(null);
                break;
            case R.id.leftTv:
                showPopwindow();
                break;
            default:
                break;
        }

    }

    //广场
    private XListView listview;
    SquareAdapter squareAdapter;
    View headview = null;
    private ViewPager squarePager;
    SquarePagerAdapter spadapter;

    //游记
    private long lastTime;
    /**
     * Right-hand cursor margin, the counterpart of startLeft.
     */
    private double completeRight;
    private PreferencesUtil preferencesUtil;

    @Override
    public void onRefresh() {
        Log.e(TAG, "XRefreshView : onRefresh");
        gpsAdapter.setPullRefreshState(true);
        if (preferencesUtil.getBoolean("Identi_Code_Need", false)) {
            Toast.makeText(getActivity(), getString(R.string.need_veryfy), Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(COMPLETE_REFRESH);
        } else {
            if (Constant.CarRecordContant.bConnected) {
                Log.e(TAG, "XRefreshView : onRefresh : 请求gps数据的json");
                KJHttp kjh = new KJHttp();
                kjh.cleanCache();
                // The device address comes from VLCApplication's ip field. cmd=gpsdatalist returns
                // the JSON that processJson reads its folder and file names from.
                kjh.get("http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=gpsdatalist", new HttpCallBack() {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        Log.e(TAG, "获取到GPS json" + t);
                        processJson(t);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        super.onFailure(errorNo, strMsg);
                        // Without this message the list would stay in its refreshing state after a
                        // failed request.
                        handler.sendEmptyMessage(COMPLETE_REFRESH);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();

                    }
                });
            } else {
                Log.e(TAG, "XRefreshView : onRefresh : 连接的是外网，查看是否需要地理解析");
                // Both branches end the refresh at once. The only difference is the toast shown
                // when there is no network at all.
                if (!NetUtil.hasNetEx(getActivity())) {
                    String text = getResources().getString(R.string.no_online_vedio);
                    Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(COMPLETE_REFRESH);
                } else {
                    handler.sendEmptyMessage(COMPLETE_REFRESH);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {


    }

    /**
     * Takes the "tempList" list from the message bundle, if present, as the new squareDatas. In
     * every case it then rechecks the empty tip and redraws. Message.getData creates an empty
     * bundle when none was set, so a message without data reads null here.
     */
    private void getBundleRefreshList(Message msg) {
        List<SquareData> tempList = (List<SquareData>) msg.getData().getSerializable("tempList");

        if (tempList != null) {
            squareDatas = tempList;
            squareAdapter.setDbGpsList(squareDatas);
        }
        blankCheck();
        squareAdapter.notifyDataSetChanged();
    }

    /**
     * Pager pages in order: the square page (only when type is 0), then the notes page.
     */
    private ArrayList<View> mViews = new ArrayList<View>();


    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        v = inflater.inflate(R.layout.tab_travel_notes, container, false);
        return v;
    }

    /**
     * Totals views that live in the header inflated by initData, not in the fragment layout.
     */
    TextView tv_real_time, tv_real_distance, tv_real_speed, tv_avg_speed, tv_total_distance, tv_total_time;
    RelativeLayout exportTools;
    LinearLayout delTravel;
    LinearLayout totalSumLy;

    TextView tv_export, tv_export_all;//选择完成 生成图片 生成pdf

    private NotesDataHelper notesDB;
    /**
     * One-decimal formatter for totals; for example 12.36 becomes "12.4".
     */
    private DecimalFormat df;

    @Override
    protected void initData() {
        super.initData();

        preferencesUtil = new PreferencesUtil(getActivity());
        squareTv.setOnClickListener(this);
        activityTv.setOnClickListener(this);
        // initViewpager must run first, because it creates listview, headview, squarePager and
        // lv_notes, which are used below.
        initViewpager();

        // Type 0 shows the two-tab action bar and loads the square. Any other type shows the notes
        // title bar with the filter and select buttons.
        if (type == 0) {
            album_actionbar.setVisibility(View.VISIBLE);
            parent_cursor.setVisibility(View.VISIBLE);
            titleLy.setVisibility(View.GONE);
            //广场
            initSquarePager();
            loadSquare();
        } else {
            backRl.setVisibility(View.GONE);
            fengeLine.setVisibility(View.GONE);
            backRl.setOnClickListener(this);
            leftTv.setVisibility(View.VISIBLE);
            leftTv.setOnClickListener(this);
            leftTv.setText(getResources().getString(R.string.all));
            //游记
            titleTv.setText(getString(R.string.zhuodong));
            album_actionbar.setVisibility(View.GONE);
            parent_cursor.setVisibility(View.GONE);
            titleLy.setVisibility(View.VISIBLE);
            rightTvBtn.setVisibility(View.VISIBLE);
            rightTvBtn.setOnClickListener(this);
            right_text.setText(getString(R.string.choose));
        }

        notesDB = new NotesDataHelper(getActivity());
        // dbGpsList is still null here. The adapter receives the real list later through
        // MESSAGE_SET_DPLIST.
        gpsAdapter = new LvGspAdapter(getActivity(), dbGpsList);
        //注册事件
        EventBus.getDefault().register(this);
        df = new DecimalFormat("0.0");
        View view = View.inflate(getActivity(), R.layout.headview_youji, null);
        totalSumLy = (LinearLayout) view.findViewById(R.id.totalSumLy);
        tv_real_time = (TextView) view.findViewById(R.id.tv_real_time);
        tv_real_distance = (TextView) view.findViewById(R.id.tv_real_distance);
        tv_real_speed = (TextView) view.findViewById(R.id.tv_real_speed);
        tv_avg_speed = (TextView) view.findViewById(R.id.tv_avg_speed);
        tv_total_distance = (TextView) view.findViewById(R.id.tv_total_distance);
        tv_total_time = (TextView) view.findViewById(R.id.tv_total_time);

        // The header is added before setAdapter. An IllegalStateException from the list is
        // ignored, and the list then has no totals header.
        try {
            lv_notes.addHeaderView(view);
        } catch (IllegalStateException e) {

        }
        gpsAdapter.setFragmentManager(getActivity().getFragmentManager());
        lv_notes.setAdapter(gpsAdapter);
        lv_notes.setOnItemClickListener(new lv_item_click_Listener());

        gpsAdapter.setDeleteYoujiCallBack(new LvGspAdapter.DeleteYoujiCallBack() {
            // position indexes dbGpsList directly. The trip is removed from memory, "1" is stored
            // against its dateRaw in notesDB, and its time and distance are taken off the stored
            // totals.
            @Override
            public void deleteCallBack(int position) {
                Log.e("zwh", "游记删除 :  position" + position + " size : " + dbGpsList.size());
                //先从list中移除
                NewNotesNodatabase bean = dbGpsList.remove(position);
                gpsAdapter.setDbGpsList(dbGpsList);
                gpsAdapter.notifyDataSetChanged();
                //从数据库中移除
                notesDB.SetBannedByDateRaw(bean.getDateRaw(), "1");
                blankCheck();
                String timeConsumeSeconds = bean.getTimeConsumeSeconds();
                String distance = bean.getDistance();

                float olddistance = preferencesUtil.getFloat("TotalDistance", 0);
                float oldtimeconsume = preferencesUtil.getFloat("TotalTimeConsume", 0);
                if (distance == null) {
                    distance = "0";
                }
                // Distance totals are in km. Stored 10.0 minus a "2.5" trip gives 7.5.
                float newdistance = olddistance - Float.parseFloat(distance);
                // Total time is stored in hours and each trip in seconds. 2.0 h minus 1800 s gives
                // (7200 - 1800) / 3600 = 1.5 h. A seconds string that is not an integer throws
                // NumberFormatException out of the callback.
                float newtimeconsume = ((oldtimeconsume * 3600 - Integer.parseInt(timeConsumeSeconds)) / 3600);
                //刷新存表
                preferencesUtil.setFloat("TotalDistance", newdistance);
                preferencesUtil.setFloat("TotalTimeConsume", newtimeconsume);
                // The unclamped values are written to preferences first. Only the displayed values
                // are clamped at zero.
                newdistance = newdistance > 0 ? newdistance : 0;
                newtimeconsume = newtimeconsume > 0 ? newtimeconsume : 0;
                float avgd = 0;
                if (newtimeconsume > 0) {
                    // With 7.5 km over 1.5 h, the average shown is 5.0 km/h. Zero hours leaves it
                    // at 0.
                    avgd = newdistance / newtimeconsume;
                }

                Message msg1 = Message.obtain();
                msg1.what = MESSAGE_UPDATE_TOTAL_DISTANCE;
                msg1.obj = String.valueOf(df.format(newdistance));
                handler.sendMessage(msg1);

                Message msg2 = Message.obtain();
                msg2.what = MESSAGE_UPDATE_TOTAL_TIME;
                msg2.obj = String.valueOf(df.format(newtimeconsume));
                handler.sendMessage(msg2);

                Message msg3 = Message.obtain();
                msg3.what = MESSAGE_UPDATE_AVG_SPEED;
                msg3.obj = df.format(avgd);
                handler.sendMessage(msg3);
            }
        });
        lv_notes.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // While the list moves, the adapter is told it is scrolling. Once idle, it redraws
                // unless a pull refresh is under way.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        gpsAdapter.setScrollState(false);
                        if (!gpsAdapter.getPullRefreshState()) {
                            gpsAdapter.notifyDataSetChanged();
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        gpsAdapter.setScrollState(true);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        gpsAdapter.setScrollState(true);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Both messages are queued in order, so the progress bar appears before the reload thread
        // starts.
        handler.sendEmptyMessage(MESSAGE_SHOW_PB);
        handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
    }

    /*广场*/
    private void loadSquare() {
        //下拉刷新
        listview.addHeaderView(headview);//广告
        // The square list's own refresh reloads banners and types. Passing true delays the type
        // result by two seconds.
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                Log.d("zwh", "下拉刷新");
                getShareTopList();
                getTypeData(true);
            }

            @Override
            public void onLoadMore() {
            }
        });

        squareAdapter = new SquareAdapter(getActivity(), squareDatas);
        listview.setAdapter(squareAdapter);
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        String topJson = preferencesUtil.getString("getShareTopList", null);
        if (topJson != null) {
            // true makes loadTop send code 5, which shows the cached banners and then requests
            // fresh ones.
            loadTop(topJson, true);
        } else {
            getShareTopList();
        }

        String json = preferencesUtil.getString("GetShareType", null);
        if (json != null) {
            refreshTypeCacheData(json);
        } else {
            getTypeData(false);
        }
    }

    //置顶广告
    private void getShareTopList() {
        // Caches the raw reply under "getShareTopList" before parsing, so the next loadSquare can
        // show it at once. On failure nothing happens and the current banners stay.
        ApiUtils.getSquareTop(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo != null && responseInfo.result != null) {
                    preferencesUtil.setString("getShareTopList", responseInfo.result);
                    Log.d("zwh", "请求成功：" + responseInfo.result);

                    loadTop(responseInfo.result, false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Parses banner JSON on a new thread. Only a non-empty result replaces images and resets the
     * dot index; otherwise no message is sent.
     */
    private void loadTop(final String json, final boolean isloadData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SquareShareResult result = JSON.parseObject(json, SquareShareResult.class);
                if (result != null && result.data != null && result.data.size() > 0) {
                    //广告
                    images = result.data;
                    currentPage = 0;
                    if (isloadData) {
                        handler.sendEmptyMessage(5);
                    } else {
                        handler.sendEmptyMessage(4);
                    }
                }
            }
        }).start();
    }

    /**
     * Without network it only shows the no-network tip and stops both list animations. isDelay is
     * passed through to delay the displayed result by two seconds.
     */
    private void getTypeData(final boolean isDelay) {
        if (!NetUtil.hasNetEx(getActivity())) {
            handler.sendEmptyMessage(MESSAGE_NO_NET_TIP);
        } else {
            //类别
            ApiUtils.GetShareType(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A missing reply or body stops the refresh instead of parsing.
                    if (responseInfo == null) {
                        handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                    } else {
                        final String json = responseInfo.result;
                        if (json == null) {
                            handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                        } else {
                            Log.d("zwh", "请求成功" + json);
                            refreshTypeData(json, isDelay, squareDatas);
                        }
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.d("zwh", "请求失败");
                    handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                }
            });
        }
    }

    /**
     * Caches the type JSON, then builds one SquareData per type with an empty entity list on the
     * main thread. It sends code 8888, whose handler fetches each type's first page.
     */
    private void refreshTypeData(final String json, final boolean isDelay, final List<SquareData> squareDatas) {
        preferencesUtil.setString("GetShareType", json);
        handler.post(new Runnable() {
            @Override
            public void run() {
                //类别  每个type下对应的数据源
                List<SquareData> datas = new ArrayList<SquareData>();
                ShareTypeResult result = JSON.parseObject(json, ShareTypeResult.class);
                if (result != null && result.getData() != null) {
                    for (SquareType type : result.getData()) {
                        SquareData data = new SquareData();
                        data.typeid = type.id;
                        data.typeName = type.name;
                        data.squareEntities = new ArrayList<SquareEntity>();
                        datas.add(data);
                    }
                    Message msg = new Message();
                    msg.what = 8888;
                    Bundle b = new Bundle();
                    b.putSerializable("tempList", (Serializable) datas);
                    msg.setData(b);
                    if (isDelay) {
                        handler.sendMessageDelayed(msg, 2000);
                    } else {
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds square data from cache alone. Each type gets at most six cached entities whose
     * classid matches its id, then code 9999 shows the result and asks the network for fresh
     * types.
     */
    private void refreshTypeCacheData(final String json) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                ShareTypeResult typeResult = null;
                if (json != null) {
                    typeResult = JSON.parseObject(json, ShareTypeResult.class);
                }

                if (typeResult != null && typeResult.getData() != null) {
                    List<SquareData> tempSquareDatas = new ArrayList<SquareData>();
                    for (SquareType type : typeResult.getData()) {
                        SquareData data = new SquareData();
                        data.typeid = type.id;
                        data.typeName = type.name;
                        data.squareEntities = new ArrayList<SquareEntity>();
                        String cache = preferencesUtil.getString("GetSquareList" + type.id, null);
                        SquareListResult result = null;
                        if (cache != null) {
                            result = JSON.parseObject(cache, SquareListResult.class);
                        }
                        int i = 0;
                        // A type with no cached list, or an empty one, is left out of the result.
                        // A type whose cache holds only other classids is kept with no entities.
                        if (result != null && result.getData() != null && result.getData().list != null && result.getData().list.size() > 0) {
                            for (SquareEntity entity : result.getData().list) {
                                if (data.typeid == entity.getClassid() && i < 6) {
                                    data.squareEntities.add(entity);
                                    i++;
                                    continue;
                                }
                            }
                            tempSquareDatas.add(data);
                        }
                    }
                    Message msg = new Message();
                    msg.what = 9999;
                    Bundle b = new Bundle();
                    b.putSerializable("tempList", (Serializable) tempSquareDatas);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            }
        });
    }

    //广场数据 根据类别取数据
    private void GetSquareListWithType(final int page, final int cid, final boolean isDelay) {
        if (!NetUtil.hasNetEx(getActivity())) {
            handler.sendEmptyMessage(MESSAGE_NO_NET_TIP);
        } else {
            ApiUtils.GetSquareListWithType(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo != null && responseInfo.result != null) {
                        Log.d("zwh", "请求成功：" + responseInfo.result);
                        preferencesUtil.setString("GetSquareList" + cid, responseInfo.result);
                        // Merges into the squareDatas field as it is when the reply arrives, which
                        // case 8888 has just replaced.
                        refreshSquareListData(responseInfo.result, cid, isDelay, squareDatas);
                    } else {
                        handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.d("zwh", "请求失败：");
                    handler.sendEmptyMessage(MESSAGE_STOP_REFREH);
                }
            }, page, cid);
        }
    }

    /**
     * Appends matching entities to the existing per-type lists, so repeated replies add up rather
     * than replace. The counter i spans every type in list, so one reply adds at most six entities
     * in total.
     */
    private void refreshSquareListData(final String json, final int cid, final boolean isDelay, final List<SquareData> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SquareListResult result = null;
                if (json != null) {
                    result = JSON.parseObject(json, SquareListResult.class);
                }
                if (result != null && result.getData() != null && result.getData().list != null && result.getData().list.size() > 0) {
                    int i = 0;
                    for (SquareData data : list) {
                        for (SquareEntity entity : result.getData().list) {
                            if (data.typeid == entity.getClassid() && i < 6) {
                                data.squareEntities.add(entity);
                                i++;
                                continue;
                            }
                        }
                    }
                }
                // A message is sent even when parsing yields nothing, so the square refresh
                // animation is still stopped.
                Message msg = new Message();
                msg.what = 0;
                Bundle b = new Bundle();
                b.putSerializable("tempList", (Serializable) list);
                msg.setData(b);
                if (isDelay) {
                    handler.sendMessageDelayed(msg, 2000);
                } else {
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Current square data. getBundleRefreshList replaces it, and refreshSquareListData appends
     * entities into it.
     */
    private List<SquareData> squareDatas = new ArrayList<SquareData>();

    //广告轮询设置
    private void initPoint() {//初始化小圆点
        tips = new ImageView[images.size()];
        if (tipsBox != null) {
            tipsBox.removeAllViews();
        }
        for (int i = 0; i < tips.length; i++) {
            ImageView img = new ImageView(getActivity());
            // These 5-pixel params are replaced by the wrap-content params given to addView below.
            img.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
            tips[i] = img;
            if (i == currentPage) {
                img.setImageResource(R.drawable.point_yel);
            } else {
                img.setImageResource(R.drawable.point_white);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 8;
            params.rightMargin = 8;
            tipsBox.addView(img, params);
        }
    }

    private void initSquarePager() {
        //轮播
        spadapter = new SquarePagerAdapter(getActivity(), images);
        squarePager.setAdapter(spadapter);
    }


    public void SwitchToPlayground(View view) {
        // Page 0 is the square only when type is 0. With one page, setCurrentItem(1) in
        // SwitchToHuodong has no second page to reach.
        viewPager.setCurrentItem(0);
    }

    public void SwitchToHuodong(View view) {
        viewPager.setCurrentItem(1);
    }

    /**
     * 处理事件总线消息，仅在无网络时刷新空白提示
     *
     * @param event
     */
    public void onEventMainThread(BusEvent event) {

        // Matching ignores case. The first two texts are accepted and do nothing; getText must be
        // non-null.
        if (event.getText().equalsIgnoreCase("ParseAppVideoList")) {

        } else if (event.getText().equalsIgnoreCase("GetAppVideoList-onFailure")) {

        } else if (event.getText().equalsIgnoreCase("GetAppVideoList-noNet")) {
            blankCheck();
        }
    }

    /**
     * Chooses between the empty tip and the list for the page now shown. The square (page 0 of
     * type 0) counts either square data or banners; the notes page (page 1 of type 0, the only
     * page otherwise) counts the notes list. noNetWorkLy is hidden in every branch.
     */
    private void blankCheck() {
        Log.e(TAG, "blankCheck");
        if (viewPager != null) {
            switch (type == 0 ? viewPager.getCurrentItem() : 1) {
                case 0:
                    if ((squareDatas != null && squareDatas.size() > 0) || (images != null && images.size() > 0)) {
                        ll_no_notes_tip.setVisibility(View.GONE);
                        noNetWorkLy.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);
                    } else {
                        // Both branches show the empty tip. Only the no-network branch also makes
                        // the square list visible.
                        if (!NetUtil.hasNetEx(getActivity())) {
                            ll_no_notes_tip.setVisibility(View.VISIBLE);
                            noNetWorkLy.setVisibility(View.GONE);
                            if (listview != null)
                                listview.setVisibility(View.VISIBLE);
                        } else {
                            ll_no_notes_tip.setVisibility(View.VISIBLE);
                            noNetWorkLy.setVisibility(View.GONE);
                        }
                    }
                    break;
                default:
                    // A null list (before the first load) and an empty list both show the empty
                    // tip.
                    if (dbGpsList == null) {
                        Log.e(TAG, "blankCheck note Null");
                        ll_no_notes_tip.setVisibility(View.VISIBLE);
                        noNetWorkLy.setVisibility(View.GONE);
                    } else if (dbGpsList.size() == 0) {
                        Log.e(TAG, "blankCheck note 0");
                        ll_no_notes_tip.setVisibility(View.VISIBLE);
                        noNetWorkLy.setVisibility(View.GONE);
                    } else {
                        ll_no_notes_tip.setVisibility(View.GONE);
                        noNetWorkLy.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending message and runnable, so no queued step touches views
        // after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Inflates the pager pages and the banner header, finds the export bar and notes list, sets
     * the tab cursor size, and attaches the page listeners for both pagers.
     */
    private void initViewpager() {
        if (type == 0) {
            View viewVideolist = View.inflate(getActivity(), R.layout.activity_new_youji, null);
            mViews.add(viewVideolist);
            if (viewVideolist != null) {
                listview = (XListView) viewVideolist.findViewById(R.id.listview);
                // Hidden until blankCheck finds square data or banners. Load-more paging is off
                // for this list.
                listview.setVisibility(View.GONE);
                listview.setPullLoadEnable(false);
            }
        }
        View view = View.inflate(getActivity(), R.layout.activity_play_note_item_view_note, null);
        mViews.add(view);


        // Inflated for every type because squarePager and tipsBox are always read. It is attached
        // to a list only in loadSquare.
        headview = View.inflate(getActivity(), R.layout.square_head_view, null);
        squarePager = (ViewPager) headview.findViewById(R.id.viewpager_device);
        tipsBox = (LinearLayout) headview.findViewById(R.id.tipsBox);

        ll_no_notes_tip.setVisibility(View.VISIBLE);

        exportTools = (RelativeLayout) view.findViewById(R.id.exportTools);
        delTravel = (LinearLayout) view.findViewById(R.id.delTravel);
        delTravel.setOnClickListener(this);
        tv_export = (TextView) view.findViewById(R.id.tv_export);
        tv_export_all = (TextView) view.findViewById(R.id.tv_export_all);
        tv_export_all.setOnClickListener(this);

        tv_export.setOnClickListener(this);
        lv_notes = (XListView) view.findViewById(R.id.lv_notes);
        lv_notes.setXListViewListener(this);
        lv_notes.setPullRefreshEnable(true);
        lv_notes.setPullLoadEnable(false);

        if (type == 0) {
            // Cursor math in pixels. If WIDTH is 1080 at 3 px per dp, 160 dp is 480, leaving 600,
            // and the 80 dp cursor is 240. startLeft = 150 - 120 = 30 and completeRight = 450 -
            // 120 = 330.
            int windows_width_dp = VLCApplication.getInstrance().WIDTH - DensityUtil.dip2px(getActivity(), 160);
            int cursor_width = DensityUtil.dip2px(getActivity(), 80);
            startLeft = windows_width_dp * 0.25 - cursor_width / 2;
            completeRight = windows_width_dp * 0.75 - cursor_width / 2;

            lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 80), DensityUtil.dip2px(getActivity(), 3));
            lp.setMargins((int) startLeft, 0, 0, 0);
            cursor.setLayoutParams(lp);
        }

        viewPager.setAdapter(new ViewPagerAdapter(mViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                Log.d(TAG, "onPageSelected : " + arg0);
                // Repeats the empty-tip choice of blankCheck per page. Unlike blankCheck, page 0
                // here ignores banners.
                switch (arg0) {
                    case 0:
                        Log.e(TAG, "滑动到广场界面");
                        if (squareDatas != null && squareDatas.size() > 0) {
                            ll_no_notes_tip.setVisibility(View.GONE);
                            noNetWorkLy.setVisibility(View.GONE);
                        } else {
                            if (!NetUtil.hasNetEx(getActivity())) {
                                ll_no_notes_tip.setVisibility(View.VISIBLE);
                                noNetWorkLy.setVisibility(View.GONE);
                            } else {
                                ll_no_notes_tip.setVisibility(View.VISIBLE);
                                noNetWorkLy.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 1:
                        Log.e(TAG, "滑动到游记界面");
                        if (dbGpsList != null && dbGpsList.size() > 0) {
                            ll_no_notes_tip.setVisibility(View.GONE);
                            noNetWorkLy.setVisibility(View.GONE);
                        } else {
                            ll_no_notes_tip.setVisibility(View.VISIBLE);
                            noNetWorkLy.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                switch (arg0) {
                    case 0:
                        if (type == 0) {
                            // Moves the cursor with the swipe. On page 0 an offset of 0.5 gives 30
                            // + 300 × 0.5 = 180 with the example widths above.
                            setImageViewPositionMargin((int) (startLeft + (completeRight - startLeft) * arg1));
                        }
                        break;
                    case 1:
                        if (type == 0) {
                            setImageViewPositionMargin((int) (completeRight - (completeRight - startLeft) * arg1));
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        squarePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Any exception, such as a tips array older than the pager, is swallowed before
                // currentPage and nCurItem are updated.
                try {
                    if (type == 0) {
                        //设置底部小点选中状态
                        tips[currentPage].setImageResource(R.drawable.point_white);
                        tips[arg0].setImageResource(R.drawable.point_yel);
                    }
                    currentPage = arg0;
                    nCurItem = arg0;
                } catch (Exception e) {
                }
            }
        });
    }


    class lv_item_click_Listener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // List positions 0 and 1 are skipped as header rows, and position i maps to dbGpsList
            // index i - 2, so position 2 is the first trip.
            if (i != 0 && i != 1) {
                Log.d("zwh", "我点击的是哪一个：" + i);
                try {
                    NewNotesNodatabase bean = dbGpsList.get(i - 2);
                    //start com duration
                    String start = bean.getStartPosition();
                    String com = bean.getCompletePosition();
                    Bundle bundle = new Bundle();
                    bundle.putString("start", start);
                    bundle.putString("com", com);
                    bundle.putString("duration", bean.getSpend());
                    bundle.putString("date", bean.getDate());
                    bundle.putString("timeLine", bean.getDuration());
                    bundle.putString("dateRaw", bean.getDateRaw());
                    bundle.putString("kiloMeters", bean.getDistance());
                    bundle.putString("TimeConsumeSeconds", bean.getTimeConsumeSeconds());
                    // In select mode a tap toggles the trip. Selecting captures the tapped row
                    // under the trip's dateRaw; deselecting deletes dateRaw.png from
                    // IMAGE_PDF_IMG_SD_PATH.
                    if (issel) {//选择模式
                        if (bean.isSel()) {
                            //已经选择了 点击取消
                            bean.setIsSel(false);
                            FileUtils.deleteFile(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + bean.getDateRaw() + ".png"));
                        } else {
                            bean.setIsSel(true);
                            //生成图片
                            BitmapUtil.CaptureImage(view, bean.getDateRaw());
                        }
                        gpsAdapter.notifyDataSetChanged();
                    } else {
                        // Outside select mode the trip's fields are passed in the bundle to the
                        // detailed trace screen.
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), activity_detailed_trace.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }


    }

    /**
     * Called on the reload worker thread. It installs the list, queues the adapter update, then
     * adds to the stored totals only for trips not yet counted in time or distance, and reports
     * the new totals.
     */
    private void useDataBaseGetGPSList(List<NewNotesNodatabase> datas) {
        // The flag is cleared again before the totals are computed, so it only keeps overlapping
        // calls out while the list is handed over.
        if (gettingDataFromSQLite) {
            return;
        } else {
            gettingDataFromSQLite = true;
        }
        Log.e(TAG, "######################useDataBaseGetGPSList########################");
        // The four messages are handled in this order: progress bar shown and hidden, refresh
        // ended, adapter given the list.
        handler.sendEmptyMessage(MESSAGE_SHOW_PB);
        dbGpsList = datas;
        Log.e(TAG, "从数据库获取数据 ::" + dbGpsList.size());
        gettingDataFromSQLite = false;
        handler.sendEmptyMessage(MESSAGE_HIDE_PB);
        handler.sendEmptyMessage(COMPLETE_REFRESH);
        handler.sendEmptyMessage(MESSAGE_SET_DPLIST);

        float oldTotalTimeConsume = preferencesUtil.getFloat("TotalTimeConsume", 0);
        float oldTotalDistance = preferencesUtil.getFloat("TotalDistance", 0);
        long timeTemp = 0;
        for (int i = 0; i < dbGpsList.size(); i++) {
            //先计算时间
            NewNotesNodatabase bean = dbGpsList.get(i);
            Log.e(TAG, "getDateRaw ::" + bean.getDateRaw());
            if (bean.isTimeContained()) {
                Log.e(TAG, bean.getDateRaw() + " 时间计算 跳过");
            } else {
                // Two uncounted trips of 1800 s and 5400 s give 7200 s, so 2.0 h is added to the
                // stored total. saveTimeConsume marks each trip so the next load skips it.
                timeTemp += Long.parseLong(bean.getTimeConsumeSeconds());
                notesDB.saveTimeConsume(bean.getDateRaw(), bean.getTimeConsumeSeconds());
            }
        }
        float hour = timeTemp / 3600f;
        DecimalFormat df = new DecimalFormat("0.0");
        oldTotalTimeConsume += hour;
        preferencesUtil.setFloat("TotalTimeConsume", oldTotalTimeConsume);
        Message msg = Message.obtain();
        msg.what = MESSAGE_UPDATE_TOTAL_TIME;
        msg.obj = String.valueOf(df.format(oldTotalTimeConsume));
        handler.sendMessage(msg);
        //计算距离
        float totalDistance = 0;

        for (int i = 0; i < dbGpsList.size(); i++) {
            NewNotesNodatabase bean = dbGpsList.get(i);
            if (bean.isDistanceContained()) {
                Log.e(TAG, bean.getDateRaw() + " 路程计算 跳过");
            } else {
                // A stored distance is already in km and is added directly, then marked as
                // counted. Without one, the distance is rebuilt from the track string saved in
                // preferences under the trip's dateRaw. Trips with neither add nothing.
                if (bean.getDistance() != null) {
                    oldTotalDistance += Float.parseFloat(bean.getDistance());
                    notesDB.saveDistance(bean.getDateRaw(), bean.getDistance());
                } else {
                    if (preferencesUtil.getString(bean.getDateRaw(), null) != null) {
                        GpsBeanSave gpsBeanSave = GpsUtils.GetGaoDeLatLngList(preferencesUtil.getString(bean.getDateRaw(), null).getBytes(), false, false);
                        List<LatLng> gaodeList = gpsBeanSave.latLngs;
                        LatLng follower = null;
                        float distance = 0;
                        for (LatLng item : gaodeList) {
                            //计算距离
                            if (follower == null) {
                                //第一点
                            } else {
                                //距离
                                distance += AMapUtils.calculateLineDistance(item, follower);
                            }
                            follower = item;
                        }
                        // calculateLineDistance returns metres, so distance and totalDistance stay
                        // in metres until divided by 1000 here and after the loop. saveDistance
                        // stores the km value and marks the trip as counted, so the next load
                        // skips it.
                        bean.setDistance(String.valueOf(distance / 1000));
                        totalDistance += distance;
                        //把计算好的距离存表 防止下次计算还要运算
                        notesDB.saveDistance(bean.getDateRaw(), String.valueOf(distance / 1000));
                    }
                }
            }
        }
        // Rows bound before the distances above were known show them now.
        handler.sendEmptyMessage(MESSAGE_SET_DPLIST);

        // totalDistance is in metres from the track rebuilds: 2500 m adds 2.5 km to the stored km
        // total, which is then clamped at zero.
        oldTotalDistance += totalDistance / 1000;
        if (oldTotalDistance < 0) {
            oldTotalDistance = 0;
        }
        preferencesUtil.setFloat("TotalDistance", oldTotalDistance);
        Message msg1 = Message.obtain();
        msg1.what = MESSAGE_UPDATE_TOTAL_DISTANCE;
        msg1.obj = String.valueOf(df.format(oldTotalDistance));
        handler.sendMessage(msg1);
        //平均速度
        float avgspeed = 0;
        if (oldTotalTimeConsume > 0) {
            // Average speed is total km over total hours: 15 km over 2 h shows 7.5. Zero hours
            // leaves it at 0.
            avgspeed = oldTotalDistance / oldTotalTimeConsume;
        }
        Message msg2 = Message.obtain();
        msg2.what = MESSAGE_UPDATE_AVG_SPEED;
        msg2.obj = String.valueOf(df.format(avgspeed));
        handler.sendMessage(msg2);
    }

    private boolean gettingDataFromSQLite = false;

    private ArrayList<NewNotesNodatabase> gpsList = null;

    /**
     * Downloads one GPS text file line by line, with 2-second connect and read timeouts. Each run
     * of lines between "#" lines is joined with "!" and handed to newProcessYIduanLuCheng. Returns
     * false, after logging, on any exception.
     */
    private boolean ProcessLinesDirectlyFromUrl(String targeturl) {
        BufferedReader reader = null;
        try {
            URL url = new URL(targeturl);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String Pioneer = null;
            String Follower = null;
            StringBuilder pathTemp = new StringBuilder();
            while ((Pioneer = reader.readLine()) != null) {
                // Trace for lines "#", "a", "b", "#", "c": "a" and "!b" build "a!b", which the
                // second "#" flushes, and "c" is flushed after the loop. A first line that is not
                // "#" is never appended, and two "#" lines in a row flush an empty segment.
                if (Pioneer.equalsIgnoreCase("#") && Follower != null) {
                    GpsUtils.newProcessYIduanLuCheng(preferencesUtil, pathTemp, notesDB);
                    pathTemp = new StringBuilder();
                }
                if (!Pioneer.equalsIgnoreCase("#") && Follower != null) {
                    if (Follower.equalsIgnoreCase("#")) {
                        pathTemp.append(Pioneer);
                    } else {
                        pathTemp.append("!" + Pioneer);
                    }
                }
                Follower = Pioneer;
            }
            GpsUtils.newProcessYIduanLuCheng(preferencesUtil, pathTemp, notesDB);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
            return false;
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    //处理GPS json 获取所有的GPS文件 并解析保存

    private void processJson(String raw) {
        try {
            final HashMap<String, Object> map = GpsUtils.parseGpsJson(raw);
            // The file URL is the device address plus the reported folder; each name from the
            // "gpsdata" set is appended to it.
            final String URL_DownloadGps = "http://" + VLCApplication.getInstrance().ip + "/" + map.get("gpsfolder") + "/";
            final HashSet<String> list = (HashSet<String>) map.get("gpsdata");
            Log.d("zwh", "得到的gps文件数量------：" + list.size());
            //同步转异步
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    for (String gps : list) {
                        String url = URL_DownloadGps + gps;
                        boolean result = ProcessLinesDirectlyFromUrl(url);
                        Log.e(TAG, gps + "在线处理结果 : " + result);
                    }
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                @Override
                public void onCompleted() {
                    Log.e(TAG, "onCompleted");
                    // Runs on the main thread after every file: it ends the pull refresh and
                    // reloads trips from the database that the files were saved into.
                    handler.sendEmptyMessage(COMPLETE_REFRESH);
                    handler.sendEmptyMessage(MESSAGE_NEW_GPS_GET_DATA_FROM_DATABASE_AGAIN);
                }

                @Override
                public void onError(Throwable throwable) {

                }

                @Override
                public void onNext(Object o) {

                }
            });
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            // An unparseable list ends the refresh without downloading anything.
            handler.sendEmptyMessage(COMPLETE_REFRESH);
        }
    }

    /**
     * Reuses lp, which initViewpager creates only when type is 0. The page listener calls this
     * only in that case.
     */
    private void setImageViewPositionMargin(int marginLeft) {
        lp.setMargins(marginLeft, 0, 0, 0);
        cursor.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("zwh", "onResume");
        // Restarts banner rotation each time the fragment resumes.
        sendRunnable();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            sendRunnable();
        } else {
            // Clearing the field stops the rotation: a step already queued runs once but does not
            // repost.
            runnable = null;
        }
    }

    /**
     * Installs a checked runnable when none is held, then queues it three seconds ahead. The
     * runnable steps the banner only if at least three seconds have passed since the last step.
     */
    private void sendRunnable() {
        if (runnable == null) {
            runnable = new Runnable() {
                public void run() {
                    if (System.currentTimeMillis() - lastTime >= 3 * 1000) {
                        Message message = new Message();
                        message.what = SELECT_PAGE;
                        handler.sendMessage(message);
                    }
                }
            };
        }
        if (handler != null && runnable != null) {
            handler.postDelayed(runnable, 3 * 1000);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Log.d("zwh", "onPause");
        // Same stop as hiding: the pending step runs once and the chain ends until onResume calls
        // sendRunnable.
        runnable = null;
    }

}
