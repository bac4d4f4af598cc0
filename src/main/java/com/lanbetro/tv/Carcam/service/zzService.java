/*
 * A background Android service that reacts to EventBus events about a dashcam reached over HTTP at
 * VLCApplication's ip. It fetches the camera's GPS track files and cuts them into trips. It
 * downloads alarm photos and videos, then asks the camera to delete them. It stores the camera's
 * model, MAC and ROM version and uploads them, and it checks for and downloads firmware. onCreate
 * binds TCPCommService, registers with EventBus and builds the queues and helpers; onDestroy
 * unregisters and unbinds. The static limitDoubleBusEvent flag allows one GPS refresh pass at a
 * time. Results of the upload (mode 1) and the firmware query (mode 2) return through the
 * INetCallBack methods.
 */
package com.lanbetro.tv.Carcam.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.HardVersion;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;
import com.lanbetro.tv.Carcam.common.bean.ZServiceMessage;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PhoneInfo;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.callback.INetCallBack;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.task.thread_getHV;
import com.lanbetro.tv.Carcam.framework.net.task.thread_upload_machine_info;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewFirmwareMp4json;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class zzService extends Service implements INetCallBack {

    /**
     * Also used as the SharedPreferences file name holding the camera's md, mac and hv keys,
     * written by the got_sys_info events and read by onEventAsync(ZServiceMessage).
     */
    private final String TAG = "zzService";

    /**
     * ServiceConnection bound in onCreate; its getmTCPCommService() is used after each alarm
     * download to tell the camera to delete the downloaded file.
     */
    protected TCPService tcpService;
    /**
     * Latest firmware version returned by JsonUtils.jsonProcessHardVersion; written into the
     * spName preferences when the firmware download succeeds.
     */
    private String hardVersion;
    private xutilsCallback xCallBack;
    /**
     * Local target of the firmware download: the app's private files dir plus /machine/update.tar.
     */
    private String localMachineHardWarePackageUri;
    /**
     * Preferences file for firmware state: newPackageDownloaded, hardVersion and the download_url
     * read by downloadHVpackage.
     */
    private final String spName = "ServiceHardVersionSP";
    private PreferencesUtil preferencesUtil;
    private RealTimeXutlsDownloadListener rlDownloadListener;
    private NotesDataHelper notesDB;
    /**
     * Accumulates the points of one GPS trip as lines joined by "!"; handed to
     * GpsUtils.newProcessYIduanLuCheng and then replaced by a fresh builder.
     */
    private StringBuilder pathTemp;
    /**
     * State of the line parser in updateGPSThroughNet's onNext; being static, previousLine keeps
     * its value across files and passes.
     */
    private static String currentLine;
    private static String previousLine = null;

    /**
     * Set under the zzService.class lock when a ParseVideoList pass starts; cleared when the GPS
     * stream completes or errors, or when the list request errors. While true, new ParseVideoList
     * events are dropped.
     */
    private static boolean limitDoubleBusEvent = false;
    /**
     * Filled by alarm_jpg_update and drained by the loop started for that event.
     */
    private BlockingQueue<ImageDownloadBean> downloadQueue;//图片下载队列
    /**
     * Filled by alarm_video_update with two beans per event, the thumbnail (type 1) and the video
     * (type 2).
     */
    private BlockingQueue<ImageDownloadBean> downloadQueueVideo;//视频下载队列

    /**
     * xUtils download callback. On success it adds the image at imageFilePath to the album, marks
     * fileName as downloaded and scans the file into the gallery. On failure it deletes that file.
     * Both setters must be called before the callback is handed to a download.
     */
    class RealTimeXutlsDownloadListener extends RequestCallBack<File> {
        private String fileName;
        private String imageFilePath;

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setImageFilePath(String imageFilePath) {
            this.imageFilePath = imageFilePath;
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            Log.e(TAG, "下载成功 : ");
            amdh.insertOneImage(imageFilePath, fileName);//插入一张图片到album
            amdh.recordImageDownloaded(fileName);//记录图片已下载
            SomeUtils.scanFileToGallery(imageFilePath, getApplicationContext());
        }

        @Override
        public void onFailure(HttpException e, String s) {
            Log.e(TAG, "下载失败 : ");
            SomeUtils.deleteFile(imageFilePath);
        }
    }

    /**
     * One queued download: the name reported by the camera, the URL, and the final local path. The
     * loops download to that path plus ".tmp" and rename the file only after success.
     */
    class ImageDownloadBean {
        private String filename;
        private String downloadUrl;
        private String imageFilePath;

        public ImageDownloadBean(String filename, String downloadUrl, String imageFilePath) {
            this.filename = filename;
            this.downloadUrl = downloadUrl;
            this.imageFilePath = imageFilePath;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public void setImageFilePath(String imageFilePath) {
            this.imageFilePath = imageFilePath;
        }

        public String getFilename() {
            return filename;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getImageFilePath() {
            return imageFilePath;
        }

        /**
         * Defaults to 1 (image). Only the video bean built for alarm_video_update is switched to
         * 2; both types follow the same download path.
         */
        private int type = 1;//1图片,2视频
    }

    private AlbumMatchingDataHelper amdh;//albumDataHelper


    /**
     * Returns no binder, so clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "zzService----onCreate");
        tcpService = new TCPService();
        // BIND_AUTO_CREATE starts TCPCommService if it is not already running; the binding lives
        // on the application context and is released in onDestroy.
        getApplicationContext().bindService(new Intent(zzService.this, TCPCommService.class), tcpService, Context.BIND_AUTO_CREATE);

        preferencesUtil = new PreferencesUtil(this);

        downloadQueue = new LinkedBlockingQueue<>();
        downloadQueueVideo = new LinkedBlockingQueue<>();
        amdh = new AlbumMatchingDataHelper(this);
        // The firmware package is always written to this fixed file, so a new download replaces
        // the previous package.
        localMachineHardWarePackageUri = getFilesDir().getAbsolutePath() + "/machine/update.tar";
        EventBus.getDefault().register(this);

        xCallBack = new xutilsCallback();
        rlDownloadListener = new RealTimeXutlsDownloadListener();
        // The flag is static and can survive a destroyed instance in the same process, so each new
        // instance starts with no pass marked as running.
        limitDoubleBusEvent = false;

        notesDB = new NotesDataHelper(getApplicationContext());
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.e(TAG, "zzService----onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "zzService----onStartCommand");
        // The system does not recreate this service after killing it unless a new start request
        // arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "zzService----onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // tcpService is set in onCreate, so the check only guards against onDestroy running
        // without onCreate.
        if (tcpService != null) {
            getApplicationContext().unbindService(tcpService);
        }
    }

    /**
     * EventBus delivers onEventAsync methods on its background pool. Any HardVersion event starts
     * a server query for the newest firmware; the response is handled by onSuccess/onFail with
     * mode 2.
     */
    public void onEventAsync(HardVersion mHV) {
        Log.e(TAG, "开始检查服务器最新固件版本信息");
        thread_getHV ths = new thread_getHV(this);
        ths.start();
    }


    private void updateGPSThroughNet(final Set<String> result) {
        if (limitDoubleBusEvent) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(final Subscriber<? super String> subscriber) {
                    String URL_DownloadGps;
                    URL_DownloadGps = "http://" + VLCApplication.getInstrance().ip + "/gps/";
                    for (String each: result) {
                        // Each file starts a fresh trip buffer, so points from different files are
                        // never joined.
                        pathTemp = new StringBuilder();
                        try {
                            URL url = new URL(URL_DownloadGps + each);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(2000);
                            conn.setReadTimeout(5000);
                            int responseCode = conn.getResponseCode();
                            if (responseCode == 200) {
                                InputStream in = conn.getInputStream();
                                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                String temp;
                                while ((temp = br.readLine()) != null) {
                                    subscriber.onNext(temp);
                                }
                                br.close();
                                //调用gps根据time截断为一段段
                                GpsUtils.newProcessYIduanLuCheng(preferencesUtil, pathTemp, notesDB);
                            }
                            conn.disconnect();
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "gps文件流读取完毕");
                            // Ends the pass so the next ParseVideoList event can run.
                            limitDoubleBusEvent = false;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            limitDoubleBusEvent = false;
                        }

                        // Lines equal to "#" separate trips. Example, starting with previousLine
                        // "#": lines "a", "b", "#", "c" give pathTemp "a", then "a!b"; the "#"
                        // flushes "a!b"; then "c" starts a new buffer, flushed at end of file. A
                        // data line that arrives while previousLine is still null is dropped.
                        @Override
                        public void onNext(String s) {
                            currentLine = s;//赋值
                            if (currentLine != null) {

                                if (currentLine.equalsIgnoreCase("#") && previousLine == null) ;//do nothing;

                                // A "#" after any earlier line closes the current trip and starts
                                // a new buffer.
                                if (currentLine.equalsIgnoreCase("#") && previousLine != null) {//换行之后的一个数据行开始
                                    GpsUtils.newProcessYIduanLuCheng(preferencesUtil, pathTemp, notesDB);
                                    pathTemp = new StringBuilder();//重新初始化
                                }

                                if (!currentLine.equalsIgnoreCase("#")) {
                                    if (previousLine != null) {//数据行
                                        if (previousLine.equalsIgnoreCase("#")) {
                                            pathTemp.append(currentLine);
                                        } else {
                                            // Lines within one trip are joined by "!", e.g. "a"
                                            // then "b" becomes "a!b".
                                            pathTemp.append("!" + currentLine);
                                        }
                                    }
                                }
                                // Updated for every non-null line, "#" included, so the next line
                                // knows whether it starts a trip.
                                previousLine = currentLine;
                            }
                        }
                    });
        }
    }

    /**
     * Dispatches on the event's text. ParseVideoList refreshes GPS data. The got_sys_info events
     * store camera details. connect_auth_request marks the phone as needing verification. The
     * alarm events download the media the camera reports and then delete it from the camera.
     */
    public void onEventAsync(BusEvent event) {
        if (event.getText().equalsIgnoreCase("ParseVideoList")) {

            // The check and the set happen under one class lock, so two concurrent events cannot
            // both pass the guard.
            synchronized (zzService.class) {
                if (limitDoubleBusEvent) {
                    Log.e(TAG, "上一个ParseVideoList还没有处理完，不处理新的ParseVideoList busEvent");
                    return;
                }
                limitDoubleBusEvent = true;
            }
            List<VideoInfo> list = Constant.CarRecordContant.mVideoInfo;
            final Set<String> dateList = new HashSet<String>();
            for (VideoInfo vif : list) {
                // Each video's short name must have at least 8 characters; its first 8 name the
                // day's GPS file, e.g. "ABCDEFGH_01.mp4" gives "ABCDEFGH.dat", and the set removes
                // duplicates.
                dateList.add(vif.getFileShortName().substring(0, 8) + ".dat");//需要刷新的数据文件列表
            }
            Log.e(TAG, "记录仪视频刷新列表 : " + dateList.size() + "个数据");
            // Starts as every wanted day file and is narrowed in onNext to those the camera lists.
            // If the list request fails, it stays unnarrowed when updateGPSThroughNet is called.
            final Set<String> result = new HashSet<String>();
            result.addAll(dateList);
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(final Subscriber<? super String> subscriber) {
                    KJHttp kjHttp = new KJHttp();
                    // Clears KJHttp's cache so the GPS list is fetched fresh from the camera
                    // rather than from a cached reply.
                    kjHttp.cleanCache();
                    kjHttp.get("http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=gpsdatalist", new HttpCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            subscriber.onNext(t);
                        }

                        @Override
                        public void onFailure(int errorNo, String strMsg) {
                            super.onFailure(errorNo, strMsg);
                            Log.e(TAG, "gps列表获取失败 : " + strMsg);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            Log.e(TAG, "gps列表获取结束");
                            // onFinish completes the stream, so onCompleted and the GPS download
                            // follow whether or not onSuccess was called.
                            subscriber.onCompleted();
                        }
                    });
                }
            })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG, "onCompleted");
                            updateGPSThroughNet(result);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Releases the guard, since updateGPSThroughNet will not run on this
                            // path.
                            limitDoubleBusEvent = false;
                            Log.e(TAG, "onError");
                        }

                        @Override
                        public void onNext(String s) {
                            Log.e(TAG, "gps json : " + s);
                            try {
                                HashMap<String, Object> map = GpsUtils.parseGpsJson(s);
                                String gpsFolder = (String) map.get("gpsfolder");
                                HashSet<String> gpsData = (HashSet<String>) map.get("gpsdata");
                                // Keeps only the day files the camera actually has, e.g. wanted
                                // {A.dat, B.dat} and gpsdata {B.dat, C.dat} leave {B.dat}.
                                result.retainAll(gpsData);//取到需要刷新的用于更新的gps数据列表
                            } catch (JSONException e) {
                                // A parse failure leaves result as the full wanted set.
                                e.printStackTrace();
                            }
                        }
                    });

        }
        // Starts a separate if-chain from the ParseVideoList branch above; a given text matches at
        // most one branch.
        if (event.getText().equalsIgnoreCase("got_sys_info")) {
            Log.e(TAG, "----将信息保存 : ");
            SharedPreferences sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);
            Log.e(TAG, event.getModel());
            Log.e(TAG, event.getServermac());
            Log.e(TAG, event.getRomversion());
            // Nothing is stored when the model is reported as "unknow", so earlier good values
            // stay.
            if (!event.getModel().equalsIgnoreCase("unknow")) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("md", event.getModel());
                edit.putString("mac", event.getServermac());
                edit.putString("hv", event.getRomversion());
                edit.commit();
            }
        } else if (event.getText().equalsIgnoreCase("connect_auth_request")) {
            Log.e(TAG, "记录仪通知app需要对其进行验证");
            PreferencesUtil preferencesUtil = new PreferencesUtil(this);
            // While this flag is true, the alarm_video_update and alarm_jpg_update branches return
            // before downloading anything.
            preferencesUtil.setBoolean("Identi_Code_Need", true);
        } else if (event.getText().equalsIgnoreCase("got_sys_info_2")) {
            Log.e(TAG, "got_sys_info_2 ----将信息保存");
            SharedPreferences sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);
            Log.e(TAG, event.getModel());
            Log.e(TAG, event.getServermac());
            Log.e(TAG, event.getRomversion());
            // Same storage as got_sys_info: the md, mac and hv keys under the TAG preferences
            // file.
            if (!event.getModel().equalsIgnoreCase("unknow")) {
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("md", event.getModel());
                edit.putString("mac", event.getServermac());
                edit.putString("hv", event.getRomversion());
                edit.commit();
            }
        } else if (event.getText().equalsIgnoreCase("alarm_video_update")) {//通知应用程序，有最新视频上传
            if (preferencesUtil.getBoolean("Identi_Code_Need", false)) {
                Log.e(TAG, "没有验证过手机，发过来的图片，不去下载");
                return;
            }
            // Only the first entry of the parsed list is used, so a non-null list must have at
            // least one element.
            List<NewFirmwareMp4json> map = JsonUtils.parseNewFirmwareVideoJson(event.getJsonUpdate());
            if (map == null) {
                Log.e(TAG, "解析map出错了，请检查");
            } else {
                final String fileName = map.get(0).getFilename();
                String target_url = "";
                // With no mp4 folder the video URL stays "", and the video bean is still queued
                // with it.
                if (map.get(0).getMp4folder() == null) {
                } else {
                    target_url = "http://" + VLCApplication.getInstrance().ip + "/" + map.get(0).getMp4folder() + "/" + (fileName == null ? "" : fileName);
                }
                String image_url = "";
                if (map.get(0).getTitlefolder() == null) {
                } else {
                    image_url = "http://" + VLCApplication.getInstrance().ip + "/" + map.get(0).getTitlefolder() + "/" + (map.get(0).getRelatedImageName() == null ? "" : map.get(0).getRelatedImageName());
                }
                // Thumbnail path: the thumbnails folder plus the video name with its mp4 extension
                // removed by StringUtil.getNameWithoutMP4.
                String imageFilePath = Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER + "/" + StringUtil.getNameWithoutMP4(map.get(0).getFilename());
                Log.e(TAG, "记录仪发过来的缩略图 ：" + map.get(0).getTitlefolder());
                Log.e(TAG, "记录仪发过来的缩略图 ：" + map.get(0).getRelatedImageName());
                Log.e(TAG, "----------------------------------------------");
                Log.e(TAG, "记录仪发过来的 ：" + target_url);
                Log.e(TAG, "记录仪发过来的 ：" + image_url);
                ImageDownloadBean bean = new ImageDownloadBean(map.get(0).getRelatedImageName(), image_url, imageFilePath);
                // The video is saved under Mp4_New_Exception_path; onNext relies on that folder in
                // the path to tell a video from a thumbnail.
                ImageDownloadBean videoBean = new ImageDownloadBean(fileName, target_url,Constant.z_constant.Mp4_New_Exception_path+"/"+fileName);
                videoBean.type = 2;
                //放入视频队列
                if (downloadQueueVideo.offer(bean)) {
                    Log.e(TAG, "添加下载队列成功 : " + downloadQueueVideo.size());
                } else {
                    Log.e(TAG, "添加下载队列失败");
                }
                if (downloadQueueVideo.offer(videoBean)) {
                    Log.e(TAG, "添加下载队列成功 : " + downloadQueueVideo.size());
                } else {
                    Log.e(TAG, "添加下载队列失败");
                }
                // No subscribeOn, so this loop runs on the EventBus async thread. It starts one
                // asynchronous xUtils download per bean and exits when the queue is empty. onNext
                // is then called from each download's success callback.
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(final Subscriber<? super Object> subscriber) {
                        Log.e(TAG, "创建了一个obser");
                        try {
                            HttpUtils http = new HttpUtils();
                            while (true) {
                                ImageDownloadBean peak = downloadQueueVideo.poll();
                                if (peak != null) {
                                    if (peak.type == 1) {
                                        // Downloading to a ".tmp" name means a partial file never
                                        // carries the final name; onNext strips the suffix after
                                        // success.
                                        final String imageFilePathTemp = peak.getImageFilePath() + ".tmp";
                                        http.download(peak.getDownloadUrl(), imageFilePathTemp, new RequestCallBack<File>() {
                                            @Override
                                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                                subscriber.onNext(imageFilePathTemp);
                                            }

                                            @Override
                                            public void onFailure(HttpException e, String s) {
                                                // A failed download emits nothing, so its .tmp file
                                                // is never renamed and no refresh event is posted.
                                                Log.e(TAG, "图片下载失败 : " + e.toString());
                                            }
                                        });
                                    } else if (peak.type == 2) {
                                        final String imageFilePathTemp = peak.getImageFilePath() + ".tmp";//视频下载路径
                                        http.download(peak.getDownloadUrl(), imageFilePathTemp, new RequestCallBack<File>() {
                                            @Override
                                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                                subscriber.onNext(imageFilePathTemp);
                                            }

                                            @Override
                                            public void onFailure(HttpException e, String s) {
                                                Log.e(TAG, "图片下载失败 : " + e.toString());
                                            }
                                        });
                                    }
                                } else {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        Log.e(TAG, "while循环结束");
                    }
                }).subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "图片下载完成");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object filename) {//图片、视频下载完成
                        Log.e(TAG, "图片下载成功 : " + filename.toString());
                        if(filename.toString().contains(Constant.z_constant.Mp4_New_Exception_path)){//删除记录仪内容
                            // Uses fileName captured from this event, so only the video this event
                            // reported is deleted from the camera.
                            tcpService.getmTCPCommService().DeleteCarcamMediaFile(fileName, 0, null);//记录仪删除文件
                        }

                        String oldpath = filename.toString();
                        // Cuts at the first ".tmp", so the path must not contain ".tmp" earlier
                        // than the added suffix.
                        String newPath = oldpath.substring(0, oldpath.indexOf(".tmp"));
                        FileUtils.renameToNewFile(oldpath,newPath);
                        //更新mp4_exception_list
                        EventBus.getDefault().post(new BusEvent("download_alert_success_refresh"));
                    }
                });
            }

        }else if (event.getText().equalsIgnoreCase("alarm_jpg_update")) {
            if (preferencesUtil.getBoolean("Identi_Code_Need", false)) {
                Log.e(TAG, "没有验证过手机，发过来的图片，不去下载");
                return;
            }
            Map<String, String> map = JsonUtils.parseAlermJsonUpdate(event.getJsonUpdate());
            if (map == null) {
                Log.e(TAG, "解析map出错了，请检查");
            } else {
                Log.e(TAG, "记录仪发过来的 ：" + map.get("jpgfolder"));
                Log.e(TAG, "记录仪发过来的 ：" + map.get("filename"));
                final String fileName = map.get("filename");
                String target_url = "http://" + VLCApplication.getInstrance().ip + "/" + (map.get("jpgfolder") == null ? "" : map.get("jpgfolder")) + "/" + (map.get("filename") == null ? "" : map.get("filename"));
                String imageFilePath = Constant.z_constant.Image_New_sd_path + "/" + map.get("filename");
                Log.e(TAG, target_url);
                ImageDownloadBean mImageDownloadBean = new ImageDownloadBean(fileName, target_url, imageFilePath);
                if (downloadQueue.offer(mImageDownloadBean)) {
                    Log.e(TAG, "添加下载队列成功 : " + downloadQueue.size());
                } else {
                    Log.e(TAG, "添加下载队列失败");
                }
                // Runs on the EventBus async thread: it drains downloadQueue, starting an
                // asynchronous download per bean, and each success calls onNext.
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(final Subscriber<? super Object> subscriber) {
                        Log.e(TAG, "创建了一个obser");
                        try {
                            HttpUtils http = new HttpUtils();
                            while (true) {
                                ImageDownloadBean peak = downloadQueue.poll();
                                if (peak != null) {
                                    final String imageFilePathTemp = peak.getImageFilePath() + ".tmp";//Image path

                                    http.download(peak.getDownloadUrl(), imageFilePathTemp, new RequestCallBack<File>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<File> responseInfo) {
                                            subscriber.onNext(imageFilePathTemp);
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            Log.e(TAG, "图片下载失败 : " + e.toString());
                                        }
                                    });
                                } else {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        }
                        Log.e(TAG, "while循环结束");
                    }
                }).subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        Log.e(TAG, "图片下载完成");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object filename) {
                        Log.e(TAG, "图片下载成功 : " + filename.toString());
                        //删除
                        tcpService.getmTCPCommService().DeleteCarcamMediaFile(fileName, 0, null);
                        AlbumMatchingDataHelper amdh = new AlbumMatchingDataHelper(zzService.this);
                        amdh.recordImageDownloaded(fileName);//标记已经下载照片json(filename)
                        //去除.tmp后缀
                        String oldpath = filename.toString();
                        String newPath = oldpath.substring(0, oldpath.indexOf(".tmp"));
                        FileUtils.renameToNewFile(oldpath,newPath);

                        //更新alarm_refresh_grid_view
                        EventBus.getDefault().post(new BusEvent("download_img_success_refresh"));
                    }
                });
            }
        }
    }

    /**
     * Uploads the stored camera details with the phone number. Stored mac and hv are first
     * reformatted; if any of mac, hv or md is missing, nothing is sent. The upload thread reports
     * back through onSuccess/onFail with this service as callback.
     */
    public void onEventAsync(ZServiceMessage event) {
        Log.e(TAG, "发送记录仪消息");
        SharedPreferences sp = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        String telephone = new PhoneInfo(getApplicationContext()).getNativePhoneNumber();
        String mac = sp.getString("mac", null);
        String hv = sp.getString("hv", null);
        String md = sp.getString("md", null);
        mac = TransformMac(mac);
        hv = changeHVcodeReadable(hv);
        if (mac == null || hv == null || md == null) {
            Log.e(TAG, "记录仪信息不全！无法上传服务器");
            Log.e(TAG, mac + " : " + hv + " : " + md + " : " + telephone);
            return;
        }
        // A missing phone number, or one failing SomeUtils.checkPhoneFormate, is sent as "0" so
        // the upload still proceeds.
        if (telephone == null) {
            telephone = "0";
            Log.e(TAG, "unknow telephone");
        } else if (!SomeUtils.checkPhoneFormate(telephone)) {
            telephone = "0";
        }
        Log.e(TAG, "开始上传记录仪信息");
        Log.e(TAG, mac + " : " + hv + " : " + md + " : " + telephone);
        thread_upload_machine_info tumi = new thread_upload_machine_info(telephone, mac, hv, md, zzService.this);
        tumi.start();
    }

    private String changeHVcodeReadable(String hv) {
        if (hv == null) {
            return null;
        }
        if (hv.equals("UnKnow")) {
            return "";
        }

        StringBuilder sb = new StringBuilder(hv);
        sb.insert(1, ".");
        sb.insert(3, ".");
        sb.insert(5, ".");
        return sb.toString();
    }

    /**
     * Inserts ":" after each odd index except 11. Example: "AABBCCDDEEFF" becomes
     * "AA:BB:CC:DD:EE:FF", with no trailing colon after the last pair. null stays null.
     */
    private String TransformMac(String mac) {
        if (mac == null) {
            return null;
        }
        char[] temp = mac.toCharArray();
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < temp.length; i++) {
            sb.append(temp[i]);
            if (i % 2 == 0 || i == 11) {
                continue;
            }
            sb.append(":");
        }
        return sb.toString();
    }

    @Override
    public void onSuccess(HttpResponse response, int mode) {
        // Mode 1 is the camera-info upload, whose response body is only logged.
        if (mode == 1) {
            Log.e(TAG, "上传记录仪信息成功");
            HttpEntity entity = response.getEntity();
            try {
                String result = EntityUtils.toString(entity);
                Log.e(TAG, result);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Mode 2 is the firmware query; its body goes to jsonProcessHardVersion.
        if (mode == 2) {//hardversion
            Log.d(TAG, "获取最新记录仪固件版本-----网络交互成功");

            HttpEntity entity = response.getEntity();
            try {
                String result = EntityUtils.toString(entity);
                jsonProcessHardVersion(result);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(HttpResponse response, int mode) {
        if (mode == 1) {
            Log.e(TAG, "上传记录仪信息失败");
        }
        if (mode == 2) {
            Log.d(TAG, "获取固件最新版本失败");
        }
    }

    /**
     * When JsonUtils returns a version, it is kept in hardVersion for the download callback.
     * checkIfNeedDownload returns true, so downloadHVpackage is then always attempted. A null
     * version stops here.
     */
    private void jsonProcessHardVersion(String result) {
        checkUpdateDownloaed();
        String jsonHardVersion = JsonUtils.jsonProcessHardVersion(zzService.this, result);
        if (jsonHardVersion != null) {
            hardVersion = jsonHardVersion;
            if (checkIfNeedDownload()) downloadHVpackage();
        }
    }

    private void checkUpdateDownloaed() {
        SharedPreferences ServiceHardVersionSp = getSharedPreferences(spName, Context.MODE_PRIVATE);
        boolean newPackageDownloaded = ServiceHardVersionSp.getBoolean("newPackageDownloaded", false);
        if (newPackageDownloaded) {

        }
    }

    /**
     * Downloads only over Wi-Fi. The URL is read from download_url in the spName preferences;
     * without one nothing happens. Progress and result go to xCallBack.
     */
    private void downloadHVpackage() {
        if (!NetUtil.isWifi(this)) {
            Log.e(TAG, "非wifi状态,取消下载");
            return;
        }
        Log.e(TAG, "开始下载");
        //下载固件包
        SharedPreferences ServiceHardVersionSp = getSharedPreferences(spName, Context.MODE_PRIVATE);
        String downloadUrl = ServiceHardVersionSp.getString("download_url", null);
        if (downloadUrl != null) {
            final HttpUtils http = new HttpUtils();
            http.download(downloadUrl, (new File(localMachineHardWarePackageUri)).getAbsolutePath(), xCallBack);
        }
    }

    /**
     * Tracks firmware download state in the spName preferences. onStart clears
     * newPackageDownloaded, so an interrupted or failed download never leaves it true. onSuccess
     * sets it and stores hardVersion ("" when null).
     */
    class xutilsCallback extends RequestCallBack<File> {

        @Override
        public void onStart() {
            super.onStart();
            Log.e(TAG, "开始下载固件");
            SharedPreferences ServiceHardVersionSp = getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = ServiceHardVersionSp.edit();
            edit.putBoolean("newPackageDownloaded", false);
            edit.commit();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            Log.e(TAG, "下载固件成功");

            SharedPreferences ServiceHardVersionSp = getSharedPreferences(spName, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = ServiceHardVersionSp.edit();
            edit.putBoolean("newPackageDownloaded", true);
            edit.putString("hardVersion", hardVersion != null ? hardVersion : "");
            edit.commit();
        }

        @Override
        public void onFailure(HttpException e, String s) {
            Log.e(TAG, "下载固件失败");
        }
    }

    private boolean checkIfNeedDownload() {
        return true;
    }

}
