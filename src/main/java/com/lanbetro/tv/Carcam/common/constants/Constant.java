package com.lanbetro.tv.Carcam.common.constants;

import android.content.Context;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.bean.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** App-wide folders and shared state. The folders live under the app's external files folder. */
public class Constant {

    /**
     * Points every folder at the external files folder of the context (internal files folder if
     * there is none). VLCApplication.onCreate calls it before anything reads a path.
     */
    public static void setRoot(Context context) {
        File dir = context.getExternalFilesDir(null);
        String root = (dir != null ? dir : context.getFilesDir()).getAbsolutePath() + "/";
        SDPath.PATH_SYSTEM_ROOT = root;
        SDPath.IMAGE_PDF_SD_PATH = root + "pdf/";
        SDPath.IMAGE_PDF_IMG_SD_PATH = root + "pdf_img/";
        SDPath.PATH_VIDEO_THUMBNAILS_FOLDER = root + "thumbnails";
        SDPath.PATH_SYSTEM_INI = root + "system.ini";
        CarRecordContant.CONFIG_ICONPATH = root + "config/";
        z_constant.Mp4_New_Exception_path = root + "alarm_video";
        z_constant.Image_New_sd_path = root + "alarm_img";
    }

    public static class SDPath {
        public static String PATH_SYSTEM_ROOT;
        public static String IMAGE_PDF_SD_PATH;
        public static String IMAGE_PDF_IMG_SD_PATH;
        /** No trailing "/". */
        public static String PATH_VIDEO_THUMBNAILS_FOLDER;
        /** The camera's ini as downloaded. */
        public static String PATH_SYSTEM_INI;
    }

    public static class CarRecordContant {
        /** True while the TCP link to the camera is up. */
        public static boolean bConnected = false;
        public static List<VideoInfo> mVideoInfo = new ArrayList<>();
        public static List<DeviceInfo> mDeviceData;
        public static String CONFIG_ICONPATH;
        public static List<String> VideoTotalTime = new ArrayList<>();
        public static List<String> VideoTimeRange = new ArrayList<>();
        public static List<String> CuteList = new ArrayList<>();
        public static List<String> CombineList = new ArrayList<>();
    }

    public static class z_constant {
        /** Alarm videos downloaded from the camera; no trailing "/". */
        public static String Mp4_New_Exception_path;
        /** Alarm pictures downloaded from the camera; no trailing "/". */
        public static String Image_New_sd_path;
    }
}
