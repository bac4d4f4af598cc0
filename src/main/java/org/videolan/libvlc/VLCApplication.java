package org.videolan.libvlc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app: the camera's address, the screen width, the image loader, the app folders, and
 * whether one of the app's screens is in front.
 */
public class VLCApplication extends Application {
    private static VLCApplication instance;
    /** Activities of this app now resumed. */
    private static int resumedCount;

    /** The camera's HTTP address "host[:port]": the pref "camera_ip", else R.string.camera_ip. */
    public String ip;
    /** Screen width in px. */
    public int WIDTH;

    public static VLCApplication getInstrance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** True while one of the app's activities is resumed. */
    public static boolean isAppCurrentTop() {
        return resumedCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        resumedCount = 0;
        ip = new PreferencesUtil(this).getSetting("camera_ip", R.string.camera_ip);
        WIDTH = getResources().getDisplayMetrics().widthPixels;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.destroy(); // a new application object (tests) gets a loader on its own folders
        }
        loader.init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());

        Constant.setRoot(this);
        for (String dir : new String[]{Constant.SDPath.PATH_SYSTEM_ROOT, Constant.SDPath.IMAGE_PDF_SD_PATH,
                Constant.SDPath.IMAGE_PDF_IMG_SD_PATH, Constant.SDPath.PATH_VIDEO_THUMBNAILS_FOLDER,
                Constant.CarRecordContant.CONFIG_ICONPATH, Constant.z_constant.Mp4_New_Exception_path,
                Constant.z_constant.Image_New_sd_path}) {
            FileUtils.makeDir(dir);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedCount++;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedCount = Math.max(0, resumedCount - 1);
            }

            // The interface requires the other callbacks; only resume/pause count.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }
}
