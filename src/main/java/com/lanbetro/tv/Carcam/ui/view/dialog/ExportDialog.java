/*
 * Turns a list of trip records into a PDF by drawing each trip on a map inside this dialog, saving
 * a picture of it and passing the records to PdfUtils.savePdf. The records are copied into
 * linkedList, a queue that captureThread works through one head at a time. While go is true, the
 * thread posts the head to the main thread, which fills the labels and parses the stored track on
 * a worker thread. The handler then draws the track (message 1 for AMap when SomeUtils.isZh is
 * true, message 4 for Google), captures it 500 ms later, removes the head and sets go again. An
 * empty queue sends message 2, which writes the PDF and deletes the picture cache; message 3 then
 * closes the dialog.
 */
package com.lanbetro.tv.Carcam.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapsInitializer;
import com.custom.tls.Carcam.R;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PdfUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class ExportDialog
        extends Dialog
{
    private Context context;

    LinearLayout delLy;
    TextView tv_duration, kiloMeter, tv_avg;
    SwitchButton switch_type;
    LinearLayout switchLy;
    TextView gpsTime;
    ImageView isSelImg;
    /**
     * AMap view, shown when SomeUtils.isZh is true; googlemap is its counterpart for the other
     * case, and only one of the two is visible at a time.
     */
    com.amap.api.maps2d.MapView mapView;

    MapView googlemap;
    /**
     * Taken from mapView in initData; message 1 draws each record's track onto it.
     */
    AMap amap;
    TextView titleTv;
    SwipeLayout swipeLayout;
    LinearLayout bottomLy;

    /**
     * The records are copied into linkedList so the capture loop can remove heads while dbGpsList
     * stays whole for PdfUtils.savePdf.
     */
    public ExportDialog(Context context, List<NewNotesNodatabase> dbGpsList)
    {
        super(context, R.style.Full_TranDialog);
        this.context = context;
        this.dbGpsList = dbGpsList;
        linkedList = new LinkedList<NewNotesNodatabase>(dbGpsList);
        pre = new PreferencesUtil(context);
    }

    /**
     * With no records the queue is empty, so the capture loop ends on its first check and
     * dbGpsList stays null; message 3 then carries arg1 0 and no toast is shown.
     */
    public ExportDialog(Context context)
    {
        super(context, R.style.Full_TranDialog);
        this.context = context;
        linkedList = new LinkedList<NewNotesNodatabase>();
        pre = new PreferencesUtil(context);
    }


    /**
     * Set per record on the main thread, true when the stored value is missing, and passed to
     * GpsUtils.GetGaoDeLatLngList when the track is parsed.
     */
    private boolean NeedCalculateTimeConsume = true;
    private boolean NeedCalculateDistance = true;
    private PreferencesUtil pre;

    /**
     * Read only when message 2 writes the PDF, so any value set before the queue empties is the
     * one used.
     */
    public void setPdfType(int pdfType)
    {
        this.pdfType = pdfType;
    }

    private int pdfType;

    /**
     * Must run before initData, which uses mapView, googlemap and swipeLayout bound here; onCreate
     * keeps that order by calling it through setContentView first.
     */
    private View getView()
    {
        view = View.inflate(context, R.layout.export_dialog, null);
        setCanceledOnTouchOutside(false);// 禁止点击空白区域
        setCancelable(true);// 允许返回取消

        tv_duration = (TextView) view.findViewById(R.id.tv_spend);
        kiloMeter = (TextView) view.findViewById(R.id.tv_kilometers);
        tv_avg = (TextView) view.findViewById(R.id.tv_avg);
        switch_type = (SwitchButton) view.findViewById(R.id.switch_type);
        switchLy = (LinearLayout) view.findViewById(R.id.switchLy);

        gpsTime = (TextView) view.findViewById(R.id.gpsTime);
        isSelImg = (ImageView) view.findViewById(R.id.isSelImg);
        mapView = (com.amap.api.maps2d.MapView) view.findViewById(R.id.map);
        googlemap = (MapView) view.findViewById(R.id.map_en);
        titleTv = (TextView) view.findViewById(R.id.title);
        titleTv.setText(context.getResources().getString(R.string.build_pdf));
        delLy = (LinearLayout) view.findViewById(R.id.delLy);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swip);
        bottomLy = (LinearLayout) view.findViewById(R.id.bottomLy);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getView());
        Window mWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = mWindow.getAttributes();
        // The dialog width comes from the application's WIDTH field, and the height wraps the
        // content.
        lp.width = VLCApplication.getInstrance().WIDTH;
        lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
        mWindow.setGravity(Gravity.CENTER);
        mWindow.setAttributes(lp);

        initData();
    }

    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates the
     * dialog; all view work of the capture loop goes through it.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1://高德获取数据
                    // The head is read now but removed only in the delayed runnable, so the
                    // capture loop cannot post the next record until this one has been captured.
                    final NewNotesNodatabase gaodeBean = linkedList.getFirst();
                    final GpsBeanSave gpsBeanSave = (GpsBeanSave) msg.obj;
                    GpsUtils.GoDrawLineAndMarker(false, false, context, gpsBeanSave.latLngs, amap);
                    // The 500 ms delay places the capture after the track has been drawn; for AMap
                    // the capture is of the whole swipeLayout, not of the map alone.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (gaodeBean != null)
                                getCaptureImageGaode(gaodeBean);
                            linkedList.removeFirst();
                            // Setting go lets captureThread post the next head.
                            go = true;
                        }
                    }, 500);
                    break;
                case 2://完成截图
                    // Writing the PDF and deleting the image cache run off the main thread.
                    // Message 3 is sent even when dbGpsList is null; its arg1 is 1 only when the
                    // PDF was written.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            boolean saved = false;
                            if (context != null && dbGpsList != null)
                            {
                                saved = PdfUtils.savePdf(context, dbGpsList, pdfType);

                            }//存放pdf
                            //删除缓存目录
                            FileUtils.delete(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH));
                            handler.sendMessage(handler.obtainMessage(3, saved ? 1 : 0, 0));
                        }
                    }).start();
                    break;
                case 3://pdf完成
                    // Guarded because the back key may already have closed the dialog.
                    if (ExportDialog.this.isShowing())
                    {
                        ExportDialog.this.dismiss();
                    }
                    if (msg.arg1 == 1)
                    {
                        Toast.makeText(context, R.string.findpwd_tv_4, Toast.LENGTH_SHORT).show();
                        Toast.makeText(context, context.getString(R.string.save_to) + Constant.SDPath.IMAGE_PDF_SD_PATH, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4://谷歌地图
                    // msg.obj holds the GoogleMap from onMapReady, and the bundle holds the track
                    // points under the key googlemap.
                    final NewNotesNodatabase googleBean = linkedList.getFirst();
                    final GoogleMap googleMap = (GoogleMap) msg.obj;
                    List<LatLng> latlngList = (List<LatLng>) msg.getData().getSerializable("googlemap");
                    GpsUtils.GoDrawLineAndMarkerGoogle(false, false, context, latlngList, googleMap);
                    // For Google the list advances only inside the snapshot callback, also when
                    // saving the snapshot throws.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (googleBean != null)
                                getCaptureImageGoogle(googleMap, googleBean);
                        }
                    }, 500);
                    break;
            }
        }
    };

    //开始执行截图循环
    Thread captureThread = new Thread(new Runnable()
    {
        @Override
        public void run()
        {
            // Polls without sleeping; each pass either posts the head once, when go is true, or
            // only rechecks run. For 3 records it posts 3 times, each after a capture callback has
            // reset go, and then leaves the loop.
            while (linkedList.size() > 0)
            {
                if (go)//当前一颗截图完成才可以继续执行
                {//-----------循环开始
                    // The head is checked again on the main thread below, because the posted
                    // runnable runs later.
                    if (linkedList.peekFirst()!=null)
                    {
                        Log.d("zwh", "开始循环截图");
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A null record clears both flags, so the loop returns at the run
                                // check without sending message 2 and the dialog stays open.
                                final NewNotesNodatabase bean = linkedList.getFirst();
                                if(bean==null)
                                {
                                    go=false;
                                    run=false;
                                }else
                                {
                                    // The listener is attached before setChecked so that the
                                    // switch drawables follow the state set for this record.
                                    switch_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                    {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                        {
                                            //设置背景和开关图片
                                            if (isChecked)
                                            {
                                                switch_type.setBackDrawableRes(R.drawable.red_corner_style);
                                                switch_type.setThumbDrawableRes(R.drawable.switch_left);
                                            } else
                                            {
                                                switch_type.setBackDrawableRes(R.drawable.black_corner_style);
                                                switch_type.setThumbDrawableRes(R.drawable.switch_right);
                                            }
                                        }
                                    });
                                    //设置显示英制还是公制
                                    if (pre.getInt(bean.getDateRaw() + "pdfType", 0) == 1)
                                        switch_type.setChecked(true);
                                    else
                                        switch_type.setChecked(false);
                                    tv_duration.setText(bean.getSpend());

                                    // A missing distance, or a time that is missing or "0", marks
                                    // that value for calculation by the track parser.
                                    if(bean.getDistance()==null)
                                    NeedCalculateDistance = true;
                                    else
                                    NeedCalculateDistance = false;

                                    if(bean.getTimeConsumeSeconds()!=null&&!bean.getTimeConsumeSeconds().equalsIgnoreCase("0"))
                                        NeedCalculateTimeConsume = false;
                                    else
                                        NeedCalculateTimeConsume = true;


                                    // Stored values are shown only when both exist, else the
                                    // fields are blank. "0.0" gives one decimal, e.g. 3.14 shows
                                    // as "3.1". parseFloat throws if the distance is not numeric.
                                    if (!NeedCalculateTimeConsume && !NeedCalculateDistance)//已存在
                                    {

                                        DecimalFormat df = new DecimalFormat("0.0");
                                        float distance = Float.parseFloat(bean.getDistance());
                                        kiloMeter.setText(df.format(distance));
                                        tv_avg.setText(GpsUtils.getSpeed(false, bean.getTimeConsumeSeconds(), bean.getDistance()));
                                    } else
                                    {
                                        kiloMeter.setText("");
                                        tv_avg.setText("");
                                    }
                                    //判断中文环境还是英文环境
                                    if (SomeUtils.isZh(context))
                                    {
                                        //高德地图
                                        googlemap.setVisibility(View.GONE);
                                        // In the Chinese locale the date is shown as stored; the
                                        // other branch converts it with DateUtil.toEnglishDateEx.
                                        gpsTime.setText(bean.getDate());
                                        mapView.setVisibility(View.VISIBLE);
                                        // The map view is resumed before the track is drawn onto
                                        // it.
                                        mapView.onResume();
                                        // The stored track, kept in preferences under the raw
                                        // date, is parsed off the main thread and handed back as
                                        // message 1 with its GpsBeanSave.
                                        new Thread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                GpsBeanSave gpsBeanSave = GpsUtils.GetGaoDeLatLngList(pre.getString(bean.getDateRaw(), null).getBytes(), NeedCalculateTimeConsume, NeedCalculateDistance);
                                                Message msgex = new Message();
                                                msgex.what = 1;
                                                msgex.obj = gpsBeanSave;
                                                handler.sendMessage(msgex);
                                            }
                                        }).start();


                                    } else
                                    {
                                        Log.d("zwh", "截取的是google");
                                        //谷歌地图
                                        mapView.setVisibility(View.GONE);
                                        gpsTime.setText(DateUtil.toEnglishDateEx(bean.getDate()));
                                        googlemap.onResume();
                                        // The GoogleMap arrives asynchronously on the main thread,
                                        // and only then is the track parsed; the map itself
                                        // travels with message 4 so the handler can draw on it and
                                        // snapshot it.
                                        googlemap.getMapAsync(new OnMapReadyCallback()
                                        {
                                            @Override
                                            public void onMapReady(final GoogleMap googleMap)
                                            {
                                                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                                                {
                                                    @Override
                                                    public void onMapClick(LatLng latLng)
                                                    {
                                                        return;
                                                    }
                                                });
                                                Log.d("zwh", "googl数据为null");
                                                new Thread(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        GpsBeanSave gpsBeanSave = GpsUtils.GetGaoDeLatLngList(pre.getString(bean.getDateRaw(), null).getBytes(), NeedCalculateTimeConsume, NeedCalculateDistance);
                                                        Message msgex = new Message();
                                                        msgex.what = 4;
                                                        msgex.obj = googleMap;
                                                        Bundle b = new Bundle();
                                                        // Only the Google point list is sent, cast to
                                                        // Serializable so it fits in the Bundle.
                                                        b.putSerializable("googlemap", (Serializable) gpsBeanSave.googlelatLngs);
                                                        msgex.setData(b);
                                                        handler.sendMessage(msgex);
                                                    }
                                                }).start();
                                            }
                                        });
                                    }
                                }

                            }
                        });
                        // Cleared right after posting, so the loop waits here until a capture
                        // callback sets go again.
                        go = false;
                    }
                    //-----------循环结束

                }
                // Checked on every pass, including while waiting on go, so dismiss ends the loop
                // even in the middle of a record.
                if(run==false)
                {
                    return;
                }

            }
            // Reached only when the queue is empty; message 2 then writes the PDF.
            run = false;
            go=false;
            handler.sendEmptyMessage(2);//完成了发个消息

        }
    });
    /**
     * Work queue shared by captureThread and the main thread: the thread only reads its size and
     * head, and all removals happen in handler callbacks.
     */
    LinkedList<NewNotesNodatabase> linkedList;
    private View view;
    /**
     * Cleared to stop captureThread; volatile because it is written on the main thread and read by
     * the loop.
     */
    public volatile boolean run=true;
    private List<NewNotesNodatabase> dbGpsList;
    /**
     * True when the previous record is done and the next may be posted; set by initData and after
     * each capture.
     */
    public volatile boolean go=false;

    public void initData()
    {
        amap = mapView.getMap();

        // Zoom, scroll, zoom buttons and traffic are switched off so the map stays exactly as
        // drawn for the capture.
        amap.getUiSettings().setZoomGesturesEnabled(false);//禁止放大缩小
        amap.getUiSettings().setScrollGesturesEnabled(false);//禁止拖拽
        amap.getUiSettings().setZoomControlsEnabled(false);//不显示放大缩小按钮
        amap.setTrafficEnabled(false);// 不显示实时交通状况

        MapsInitializer.sdcardDir = Constant.SDPath.PATH_SYSTEM_ROOT +"amap";

        // Both map views get onCreate even though only one is shown, so either one can be resumed
        // inside the loop.
        mapView.onCreate(null);
        googlemap.onCreate(null);
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        //判断中文环境还是英文环境
        if (SomeUtils.isZh(context))
        {
            mapView.setVisibility(View.VISIBLE);
            googlemap.setVisibility(View.GONE);
        } else
        {
            mapView.setVisibility(View.GONE);
            googlemap.setVisibility(View.VISIBLE);
        }
        // go starts true so the first record is posted as soon as the thread begins.
        go=true;//延迟2秒启动截图线程
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            captureThread.start();
            }
        },2000);

    }

    /**
     * Captures the bottom bar, time and switch as "bottom", "time" and "switch_type" and takes a
     * map snapshot. These are merged into one PNG named after the raw date. The list then advances,
     * also when saving fails, so that the export goes on (the PDF step then reports the missing
     * picture).
     */
    public void getCaptureImageGoogle(final GoogleMap googleMap, final NewNotesNodatabase bean)
    {
        Log.d("zwh","google地图截图-------");
        // The three bar images are written first, because the snapshot callback decodes them from
        // the cache directory by these names.
        BitmapUtil.CaptureImage(bottomLy,"bottom");
        BitmapUtil.CaptureImage(gpsTime,"time");
        BitmapUtil.CaptureImage(switch_type,"switch_type");
        googleMap.snapshot(new GoogleMap.SnapshotReadyCallback()
        {
            Bitmap bitmap;

            @Override
            public void onSnapshotReady(Bitmap snapshot)
            {
                bitmap = snapshot;
                try
                {
                    Log.d("zwh","截取地图");
                    // The raw snapshot is also written to the cache as MyMapScreen1.png; for PNG
                    // the quality value 90 is ignored because the format is lossless.
                    FileOutputStream out = new FileOutputStream(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH+"MyMapScreen1.png");
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.close();

                    Bitmap b = BitmapUtil.mergeBitmap(bitmap, BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "bottom.png"),BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "time.png"),BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "switch_type.png"));
                    // The merged picture is named after the raw date, the same name
                    // getCaptureImageGaode uses, so both map paths leave one PNG per record under
                    // that name.
                    BitmapUtil.saveBitmapToSDCard(b, Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + bean.getDateRaw() + ".png");

                } catch (Exception e)
                {Log.d("zwh","错误了");
                    e.printStackTrace();
                }
                linkedList.removeFirst();
                go = true;
            }
        });

    }



    /**
     * Captures the whole swipeLayout, with the map and bars together, as one image named after the
     * raw date; unlike the Google path, there is no separate map snapshot and no merge.
     */
    public void getCaptureImageGaode(NewNotesNodatabase bean)
    {
        BitmapUtil.CaptureImage(swipeLayout, bean.getDateRaw());//整个绘图部分截图

    }

    /**
     * Dismissing, by back or once the PDF is done, clears go and run, which ends the capture loop
     * on its next pass.
     */
    @Override
    public void dismiss()
    {
        go=false;
        run=false;
        Log.d("zwh","结束了");
        super.dismiss();

    }
}
