/*
 * Binds a list of recorded trips into list rows, each showing a small non-interactive map of the
 * trip's track plus its duration, distance and average speed. getView reuses rows through
 * ViewHolder and picks the AMap or the Google MapView by SomeUtils.isZh. It takes track points
 * from one of two LruCaches keyed by dateRaw, or parses the trip's stored preference string on an
 * IO thread and draws on the main thread only if the map's tag still names that trip. In type 1 a
 * map tap toggles selection and writes or deletes a per-trip PNG; otherwise it opens
 * activity_detailed_trace, and swipe-to-delete state lives in each bean.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.custom.tls.Carcam.R;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.kyleduo.switchbutton.SwitchButton;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.BitmapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述: 加载地图上的轨迹点等 , 使用lrucache缓存轨迹数据
 */
public class LvGspAdapter extends BaseAdapter implements OnMapReadyCallback {

    /**
     * Log tag used when both stored figures are present and no recalculation is needed.
     */
    private final  String TAG="LvGspAdapter";

    // 谷歌地图内存缓存
    private LruCache<String, List<com.google.android.gms.maps.model.LatLng>> lruCacheGoogle;
    /**
     * Used to inflate rows, to test the locale in SomeUtils.isZh, and to start the detail
     * activity, so it must be able to start activities.
     */
    private Context context;//上下文
    /**
     * Read both at bind time, to show isSelImg, and at tap time, to choose between selecting and
     * opening details; setType itself does not refresh the rows.
     */
    private int type = 0; //0 正常 ， 1为pdf模式
    /**
     * Stores the caller's list reference; every listener indexes into it by position when it
     * fires, not when it was bound.
     */
    private List<NewNotesNodatabase> dbGpsList;//轨迹数据列表
    /**
     * Preference store holding each trip's raw track string under its dateRaw key and the per-trip
     * switch flag under dateRaw + "pdfType".
     */
    private PreferencesUtil pre;
    /**
     * Loaded here and refreshed in notifyDataSetChanged together with username.
     */
    private String usericon = "";
    private String username = "";
    /**
     * Keyed by dateRaw with the AMap points; LruCache counts each entry as size 1 by default, so
     * the 50 set in the constructor means 50 trips.
     */
    private LruCache<String, List<LatLng>> lruCache;   // 具体数据内存缓存
    private FragmentManager fragmentManager;

    /**
     * Set in getView for the trip being bound and passed to GpsUtils.GetGaoDeLatLngList as the
     * request to compute the missing elapsed time.
     */
    private boolean NeedCalculateTimeConsume = true;
    /**
     * Same role as the time flag, but requests the missing distance from the parser.
     */
    private boolean NeedCalculateDistance = true;


    /**
     * Receives the delete tap; it must be set before any delete area is tapped, since delLy's
     * click calls it without a null check.
     */
    private DeleteYoujiCallBack deleteYoujiCallBack;
    private GpsBeanSave gpsBeanSave;
    /**
     * Forwarded with pullRefreshState to the GpsUtils draw methods on every draw, whether from
     * cache or after parsing.
     */
    private boolean scrollState = false;
    private boolean pullRefreshState = false;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Both caches start empty and are filled lazily as rows are bound; the icon and nickname are
     * read once here and again on every notifyDataSetChanged.
     */
    public LvGspAdapter(Context context, List<NewNotesNodatabase> bean) {
        this.dbGpsList = bean;
        this.context = context;
        // 缓存50个数据
        //高德缓存
        lruCache = new LruCache<>(50);
        //谷歌缓存
        lruCacheGoogle=new LruCache<>(50);
        pre = new PreferencesUtil(this.context);
        usericon = pre.getImage_url();
        username = pre.getNickName();
    }

    /**
     * Only affects draws made after this call, because existing rows are not rebound here.
     */
    public void setScrollState(boolean scrollState) {
        Log.e("LvGspAdapter","setScrollState : " + scrollState );
        this.scrollState = scrollState;
    }

    public void setPullRefreshState(boolean pullRefreshState) {
        this.pullRefreshState = pullRefreshState;
    }

    public boolean getPullRefreshState() {
        return pullRefreshState;
    }

    /**
     * 删除回调
     */
    public void setDeleteYoujiCallBack(DeleteYoujiCallBack deleteYoujiCallBack){
        this.deleteYoujiCallBack = deleteYoujiCallBack;
    }
    /**
     * Keeps the ready Google map in mMap.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.mMap = map;
    }

    /**
     * Replaces the list without refreshing, so the caller must follow with notifyDataSetChanged
     * for the rows to match.
     */
    public void setDbGpsList(List<NewNotesNodatabase> dbGpsList) {
        this.dbGpsList = dbGpsList;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return dbGpsList == null ? 0 : dbGpsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read beans straight from dbGpsList by position, so neither getItem nor getItemId
        // carry data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    private  GoogleMap mMap;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder finalHolder;
        // Inflation, view lookup and map setup run only for a fresh row; a recycled convertView
        // keeps its holder and its already created maps.
        if (view == null) {
            ViewHolder holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_new_notes_with_map, null);// 下边加载地图

            holder.tv_duration = (TextView) view.findViewById(R.id.tv_spend);
            holder.kiloMeter = (TextView) view.findViewById(R.id.tv_kilometers);//路程
            holder.tv_avg = (TextView) view.findViewById(R.id.tv_avg);
            holder.switch_type = (SwitchButton) view.findViewById(R.id.switch_type);
            holder.switchLy = (LinearLayout) view.findViewById(R.id.switchLy);


            holder.gpsTime = (TextView) view.findViewById(R.id.gpsTime);

            holder.isSelImg = (ImageView) view.findViewById(R.id.isSelImg);
            holder.mapView = (MapView) view.findViewById(R.id.map);
            holder.googlemap = (com.google.android.gms.maps.MapView) view.findViewById(R.id.map_en);


            holder.amap = holder.mapView.getMap();

            // With zoom and scroll gestures off, the embedded map stays static, so it reads only
            // as a tap surface for the handlers set later.
            holder.amap.getUiSettings().setZoomGesturesEnabled(false);//缩放
            holder.amap.getUiSettings().setScrollGesturesEnabled(false);//滑动
            holder.amap.getUiSettings().setZoomControlsEnabled(false);//缩放的几个图片以及 + - 按钮 >
            holder.amap.setTrafficEnabled(false);//交通拥堵

            // The static AMap cache directory is assigned before onCreate so the map uses it.
            MapsInitializer.sdcardDir = Constant.SDPath.PATH_SYSTEM_ROOT + "amap";
            // MapView needs onCreate before it can render; null means no saved state is restored
            // for either map.
            holder.mapView.onCreate(null);
            holder.googlemap.onCreate(null);

            holder.delLy = (LinearLayout) view.findViewById(R.id.delLy);
            holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swip);
            // In PullOut mode the delete area slides in beside the row content instead of being
            // uncovered beneath it.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            holder.bottomLy = (LinearLayout) view.findViewById(R.id.bottomLy);

            // This first choice only covers the fresh row; each bind sets the same visibility
            // again in the locale branch below.
            if (SomeUtils.isZh(context)) {
                holder.mapView.setVisibility(View.VISIBLE);
                holder.googlemap.setVisibility(View.GONE);

            } else {
                holder.mapView.setVisibility(View.GONE);
                holder.googlemap.setVisibility(View.VISIBLE);
            }
            view.setTag(holder);
        }
        finalHolder = (ViewHolder) view.getTag();


        // The selection mark is shown only in PDF mode; its image comes from the bean's isSel
        // below.
        if (type == 1) {
            finalHolder.isSelImg.setVisibility(View.VISIBLE);
        } else {
            finalHolder.isSelImg.setVisibility(View.GONE);
        }
        NewNotesNodatabase bean = dbGpsList.get(position);

        // These listeners capture position, and the list can shrink before they fire, so the index
        // is checked against the current size. The previous bind's listener goes first, so a
        // recycled row marks only the trip it shows now.
        finalHolder.swipeLayout.removeAllSwipeListener();
        finalHolder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {
                if (position < dbGpsList.size()) {
                    dbGpsList.get(position).setIsOpenDelete(true);
                }
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
                if (position < dbGpsList.size()) {
                    dbGpsList.get(position).setIsOpenDelete(false);
                }

            }
        });


        //判断是PDF模式还是正常模式
        if (bean.isSel()) {
            finalHolder.isSelImg.setImageResource(R.drawable.choose);
        } else {
            finalHolder.isSelImg.setImageResource(R.drawable.unchoose);
        }


        // The listener is attached before the stored state is applied, so setChecked also swaps
        // the drawables: red back and left thumb when checked, black and right when not.
        finalHolder.switch_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    finalHolder.switch_type.setBackDrawableRes(R.drawable.red_corner_style);
                    finalHolder.switch_type.setThumbDrawableRes(R.drawable.switch_left);
                } else {
                    finalHolder.switch_type.setBackDrawableRes(R.drawable.black_corner_style);
                    finalHolder.switch_type.setThumbDrawableRes(R.drawable.switch_right);
                }
            }
        });
        // The stored flag restores the switch for this trip, e.g. dateRaw "abc" reads key
        // "abcpdfType"; a missing key gives 0, which means unchecked.
        if (pre.getInt(bean.getDateRaw() + "pdfType", 0) == 1) {
            finalHolder.switch_type.setChecked(true);
        } else {
            finalHolder.switch_type.setChecked(false);
        }

        // Tapping the surrounding layout toggles the persisted flag and the switch together, so
        // the next bind of this trip restores the same state.
        finalHolder.switchLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("devlog", "点击了checkbox");
                if (finalHolder.switch_type.isChecked()) {
                    //如果按钮是被选中的，则将它置为未选中状态
                    pre.setInt(bean.getDateRaw() + "pdfType", 0);
                    finalHolder.switch_type.setChecked(false);
                } else {
                    //如果按钮是未选中的，则将它置为被选中状态
                    pre.setInt(bean.getDateRaw() + "pdfType", 1);
                    finalHolder.switch_type.setChecked(true);
                }
            }
        });
        /**
         * 布局完成后恢复该项已打开的删除状态
         * The previous bind's listener is removed first, so only this position reopens the row.
         */
        finalHolder.swipeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(finalHolder.layoutListener);
        finalHolder.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (position < dbGpsList.size()) {
                    if (dbGpsList.get(position).isOpenDelete()) {
                        finalHolder.swipeLayout.open(false);
                    }
                }

            }
        };
        // A global layout listener fires on every layout pass, so an open delete state is
        // reapplied after each layout, with open(false) skipping the animation.
        finalHolder.swipeLayout.getViewTreeObserver().addOnGlobalLayoutListener(finalHolder.layoutListener);

        finalHolder.delLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the index this row held at bind time; the row then closes
                // with animation.
                deleteYoujiCallBack.deleteCallBack(position);
                finalHolder.swipeLayout.close(true);
            }
        });

        // Map click handlers re-read the item at position when clicked rather than using the
        // bean bound now.
        finalHolder.mapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                final NewNotesNodatabase bean = dbGpsList.get(position);
                // Deselecting deletes IMAGE_PDF_IMG_SD_PATH + dateRaw + ".png"; selecting captures
                // the whole swipe row under the dateRaw name, and notifyDataSetChanged rebinds so
                // isSelImg shows the new state.
                if (type == 1) {
                    if (bean.isSel()) {
                        bean.setIsSel(false);
                        FileUtils.deleteFile(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + bean.getDateRaw() + ".png"));
                    } else {
                        bean.setIsSel(true);
                        BitmapUtil.CaptureImage(finalHolder.swipeLayout, bean.getDateRaw());
                    }
                    notifyDataSetChanged();
                } else {
                    String start = bean.getStartPosition();
                    String com = bean.getCompletePosition();
                    // The detail activity receives getSpend under "duration" and getDuration under
                    // "timeLine", so the two keys carry different fields.
                    Bundle bundle = new Bundle();
                    bundle.putString("start", start);//开始地点
                    bundle.putString("com", com);
                    bundle.putString("duration", bean.getSpend());//时长
                    bundle.putString("date", bean.getDate());
                    bundle.putString("timeLine", bean.getDuration());//key
                    bundle.putString("dateRaw", bean.getDateRaw());

                    bundle.putString("kiloMeters", bean.getDistance());//路程
                    bundle.putString("TimeConsumeSeconds", bean.getTimeConsumeSeconds());//耗时


                    Intent intent = new Intent();
                    intent.setClass(context, activity_detailed_trace.class);
                    intent.putExtras(bundle);

                    context.startActivity(intent);
                }
            }
        });

        // Spend text is shown as stored, with no recalculation.
        finalHolder.tv_duration.setText(bean.getSpend());//设置耗时时间

        // Distance is recomputed only when it is null; time is recomputed when it is null or "0".
        // The stored figures are shown only when both exist, e.g. distance "12.36" displays as
        // "12.4"; else both fields are blank.
        if (bean.getDistance() == null ) {
            NeedCalculateDistance = true;
        }else{
            NeedCalculateDistance = false;
        }

        if (bean.getTimeConsumeSeconds() == null || bean.getTimeConsumeSeconds().equalsIgnoreCase("0")) {
            NeedCalculateTimeConsume = true;
        }else{
            NeedCalculateTimeConsume = false;
        }

        if(!NeedCalculateTimeConsume && !NeedCalculateDistance){
            Log.e(TAG,"数据都存在,不需要计算里程和平均速度 ： 路程 :"+bean.getDistance() +" 耗时 ：" +bean.getTimeConsumeSeconds());

            DecimalFormat df = new DecimalFormat("0.0");//格式化小数
            float distance = Float.parseFloat(bean.getDistance());
            finalHolder.kiloMeter.setText(df.format(distance));
            finalHolder.tv_avg.setText(GpsUtils.getSpeed(false, bean.getTimeConsumeSeconds(), bean.getDistance()));//平均速度
        }else{
            // Blanking both fields keeps a recycled row from showing the previous trip's distance
            // and speed.
            finalHolder.kiloMeter.setText("");
            finalHolder.tv_avg.setText("");
        }






        // Key shared by the AMap cache, the stored track string and the Google cache, the last
        // with the suffix "google".
        final String dateRaw = bean.getDateRaw();

        if (SomeUtils.isZh(context)) {
            finalHolder.googlemap.setVisibility(View.GONE);
            finalHolder.gpsTime.setText(bean.getDate());
            finalHolder.mapView.setVisibility(View.VISIBLE);
            // The map is resumed on every bind so it renders while visible in the list.
            finalHolder.mapView.onResume();
            // The tag names the trip this row shows now; a track parsed for an earlier bind
            // is not drawn.
            finalHolder.mapView.setTag(bean.getDateRaw());


            // A cache hit draws at once on the UI thread; a miss falls through to parsing the
            // stored string.
            List<LatLng> latlngList = lruCache.get(dateRaw);
            if(latlngList != null){
                if(finalHolder.mapView.getTag() != null && finalHolder.mapView.getTag().equals(bean.getDateRaw())){
                    GpsUtils.GoDrawLineAndMarker( pullRefreshState, scrollState, context, latlngList, finalHolder.mapView.getMap());
                }
            }else{
                rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // Runs on an IO thread; the raw preference string for this trip is turned
                        // into bytes and parsed into a GpsBeanSave that carries both AMap and
                        // Google point lists.
                        GpsBeanSave gpsBeanSave = GpsUtils.GetGaoDeLatLngList(pre.getString(bean.getDateRaw(), null).getBytes(),NeedCalculateTimeConsume,NeedCalculateDistance);
                        // Filling the cache from the IO thread relies on LruCache's synchronized
                        // methods; the cached entry serves later binds even if this row has moved
                        // on.
                        lruCache.put(dateRaw, gpsBeanSave.latLngs);

                        // onCompleted is never signalled, and onError is empty, so an exception
                        // while parsing leaves this row's map without a track.
                        subscriber.onNext(gpsBeanSave.latLngs);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // If the row was recycled to another trip while parsing, the tag
                                // holds the new dateRaw and this stale track is not drawn.
                                if(finalHolder.mapView.getTag() != null && finalHolder.mapView.getTag().equals(bean.getDateRaw())){
                                    GpsUtils.GoDrawLineAndMarker(pullRefreshState   , scrollState , context , (List<LatLng>) o, finalHolder.amap);
                                }

                            }
                        });
            }
        } else {

            finalHolder.googlemap.setVisibility(View.VISIBLE);
            finalHolder.mapView.setVisibility(View.GONE);
            // The English date format is used in this branch, while the AMap branch shows getDate
            // unchanged.
            finalHolder.gpsTime.setText(DateUtil.toEnglishDateEx(bean.getDate()));
            finalHolder.googlemap.onResume();
            finalHolder.googlemap.setTag(bean.getDateRaw());
            // Click handling and track drawing for Google rows wait until getMapAsync delivers the
            // map; nothing is drawn before then.
            finalHolder.googlemap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                            final NewNotesNodatabase bean = dbGpsList.get(position);
                            if (type == 1) {
                                if (bean.isSel()) {
                                    bean.setIsSel(false);
                                    FileUtils.deleteFile(new File(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + bean.getDateRaw() + ".png"));
                                } else {
                                    bean.setIsSel(true);

                                    // Three parts of the row are captured under the fixed names
                                    // "bottom", "time" and "switch_type", because a Google map
                                    // surface needs its own snapshot call instead of a view
                                    // capture.
                                    BitmapUtil.CaptureImage(finalHolder.bottomLy, "bottom");
                                    BitmapUtil.CaptureImage(finalHolder.gpsTime, "time");
                                    BitmapUtil.CaptureImage(finalHolder.switch_type, "switch_type");
                                    googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                                                           Bitmap bitmap;

                                                           @Override
                                                           public void onSnapshotReady(Bitmap snapshot) {
                                                               bitmap = snapshot;
                                                               try {
                                                                   // The raw snapshot goes to MyMapScreen1.png; for
                                                                   // PNG, Bitmap.compress ignores the quality value 90.
                                                                   FileOutputStream out = new FileOutputStream(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "MyMapScreen1.png");
                                                                   // Write it to disk
                                                                   bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                                                                   out.close();
                                                                   // Merges the map snapshot with the three captured
                                                                   // images read back from disk, then saves the result
                                                                   // under this trip's dateRaw name, the same file that
                                                                   // deselection deletes.
                                                                   Bitmap b = BitmapUtil.mergeBitmap(bitmap, BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "bottom.png"), BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "time.png"), BitmapFactory.decodeFile(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "switch_type.png"));
                                                                   BitmapUtil.saveBitmapToSDCard(b, Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + bean.getDateRaw() + ".png");

                                                               } catch (Exception e) {
                                                                   e.printStackTrace();
                                                               }
                                                           }
                                                       }
                                    );

                                }
                                // Runs right after the snapshot is requested, so rows refresh
                                // before the merged image has been written.
                                notifyDataSetChanged();
                            } else {
                                String start = bean.getStartPosition();
                                String com = bean.getCompletePosition();
                                Bundle bundle = new Bundle();
                                bundle.putString("start", start);//开始地点
                                bundle.putString("com", com);
                                bundle.putString("duration", bean.getSpend());//时长
                                bundle.putString("date", bean.getDate());
                                bundle.putString("timeLine", bean.getDuration());//key
                                bundle.putString("dateRaw", bean.getDateRaw());

                                bundle.putString("kiloMeters", bean.getDistance());//路程
                                bundle.putString("TimeConsumeSeconds", bean.getTimeConsumeSeconds());//耗时


                                Intent intent = new Intent();
                                intent.setClass(context, activity_detailed_trace.class);
                                intent.putExtras(bundle);

                                context.startActivity(intent);

                            }
                        }
                    });
                        // Google points live in a separate cache of 50 under dateRaw + "google",
                        // so each locale's cache fills on its own.
                        final List<com.google.android.gms.maps.model.LatLng> LatLngListCache = lruCacheGoogle.get(dateRaw + "google");
                        if (LatLngListCache != null) {
                            if(finalHolder.googlemap.getTag() != null && finalHolder.googlemap.getTag().equals(bean.getDateRaw())){
                                GpsUtils.GoDrawLineAndMarkerGoogle(pullRefreshState, scrollState, context, LatLngListCache, googleMap);
                            }
                        } else {
                            rx.Observable.create(new rx.Observable.OnSubscribe<Object>() {
                                @Override
                                public void call(Subscriber<? super Object> subscriber) {

                                    // Uses the same parser as the AMap branch, but only its
                                    // googlelatLngs list is cached and drawn.
                                    GpsBeanSave gpsBeanSave = GpsUtils.GetGaoDeLatLngList(pre.getString(bean.getDateRaw(), null).getBytes(), NeedCalculateTimeConsume, NeedCalculateDistance);
                                    lruCacheGoogle.put(dateRaw+"google", gpsBeanSave.googlelatLngs);
                                    subscriber.onNext(gpsBeanSave.googlelatLngs);
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Object>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            // The same staleness check as the AMap branch, against
                                            // the Google map's tag.
                                            if(finalHolder.googlemap.getTag() != null && finalHolder.googlemap.getTag().equals(bean.getDateRaw())){
                                                GpsUtils.GoDrawLineAndMarkerGoogle(pullRefreshState, scrollState, context, (List<com.google.android.gms.maps.model.LatLng>) o, googleMap);
                                            }

                                        }
                                    });
                        }
                }

            });
        }


        return view;
    }


    /**
     * ViewHolder是处理list的对象
     */

    public class ViewHolder {
        TextView tv_duration;//耗时
        TextView kiloMeter;//公里
        LinearLayout switchLy;
        SwitchButton switch_type;
        ImageView isSelImg;
        TextView tv_avg;//速度
        LinearLayout bottomLy;
        TextView gpsTime;//路程耗时下面的日期
        MapView mapView;

        AMap amap;
        SwipeLayout swipeLayout;
        LinearLayout delLy;

        com.google.android.gms.maps.MapView googlemap;
        /**
         * The only layout listener this row currently has registered; replaced on every bind.
         */
        ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    }


    /**
     * Implemented by the owner of the list; receives the index in dbGpsList that the row held when
     * it was bound.
     */
    public interface DeleteYoujiCallBack {
        void deleteCallBack(int position);
    }

    /**
     * The parent refresh runs first; the name then falls back to "未登录" when the stored nickname is
     * empty, and the icon URL is reread.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (pre != null) {
            if (StringUtil.isEmpty(pre.getNickName())) {
                username = "未登录";

            } else {
                username = pre.getNickName();

            }
            usericon = pre.getImage_url();
        }
    }

    // 谷歌地图截图
    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
        Bitmap bitmap;

        // Writes the snapshot to MyMapScreen1.png only, with no merge and no per-trip file, unlike
        // the inline callback used on selection.
        @Override
        public void onSnapshotReady(Bitmap snapshot) {
            bitmap = snapshot;
            try {
                FileOutputStream out = new FileOutputStream(Constant.SDPath.IMAGE_PDF_IMG_SD_PATH + "MyMapScreen1.png");
                // Write it to disk
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
