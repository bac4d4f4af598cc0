/*
 * Drives one scripted session of the app under Robolectric. A data tree is copied into
 * target/start, CameraStandIn and ServerStandIn start on that copy, and their addresses go into
 * the app's preferences and VLCApplication. AndroidHost then creates TCPCommService and pumps the
 * main looper while MainActivity runs. The run() pauses are wall-clock waits that give background
 * threads time to talk to both servers. The finally block stops both servers whether or not a step
 * throws.
 */
package com.lanbetro.tv.Carcam;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.amap.api.maps2d.MapsInitializer;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.videolan.libvlc.VLCApplication;

import standin.CameraStandIn;
import standin.ServerStandIn;

/**
 * The start command (see README): runs the launcher activity in Robolectric with the camera and the
 * vendor server stand-ins serving on loopback, the app's settings pointed at them and the phone on
 * the camera's Wi-Fi; lets it run, refreshes the travel notes once (what pulling the list down does),
 * saves a PNG of each tab under target/ and prints the app's log as it goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        MapsInitializer.setNetworkEnable(false);
        File work = new File("target/start");
        // copy() overwrites files of the same name but deletes nothing, so files left in
        // target/start by an earlier run and absent from the source stay there.
        copy(new File("stubs/hosts/standin/data").toPath(), work.toPath());
        ServerStandIn server = ServerStandIn.start(new File(work, "server"));
        CameraStandIn camera = CameraStandIn.start(new File(work, "camera"), "MC3", "A1B2C3D4E5F6", "1020");
        try {
            Application app = RuntimeEnvironment.getApplication();
            PreferencesUtil settings = new PreferencesUtil(app);
            // These are written before TCPCommService and MainActivity exist, so anything those
            // read when they are created already sees the loopback addresses.
            settings.setString("camera_ip", camera.address());
            settings.setString("camera_tcp_port", String.valueOf(camera.tcpPort()));
            settings.setString("server_url", server.url());
            VLCApplication.getInstrance().ip = camera.address();

            AndroidHost host = new AndroidHost(app);
            // A non-null SSID makes the active network TYPE_WIFI and sets the WifiManager
            // connection info to that SSID.
            host.network(true, "CARCAM-MC3");
            // Created before the activity so that a bindService from it already finds this
            // service's binder registered in the shadow application.
            host.create(TCPCommService.class);
            // setup() takes the activity through create, start, resume and visible, so it is laid
            // out before the first pump.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // run(6000) loops pump(50) then sleep(50), about 60 rounds of main-looper work and
            // service start/stop handling.
            host.run(6000);
            // Index 2 matches names[2], the notes tab, whose refresh is triggered next.
            activity.showTab(2);
            host.run(500);
            activity.notes().onRefresh();
            host.run(6000);
            String[] names = {"device", "square", "notes"};
            for (int tab = 0; tab < 3; tab++) {
                activity.showTab(tab);
                host.run(1500);
                // The decor view's size comes from the w360dp-h640dp qualifiers, and each tab
                // writes target/start-<name>.png, for example target/start-square.png for tab 1.
                save(activity.getWindow().getDecorView(), new File("target/start-" + names[tab] + ".png"));
            }
        } finally {
            camera.stop();
            server.stop();
        }
    }

    private static void save(View view, File file) throws IOException {
        // Bitmap.createBitmap throws for a zero width or height, so the view must already have
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    static void copy(Path from, Path to) throws IOException {
        // Files.walk visits a directory before its contents, so each directory is created before
        // the files copied into it; for from itself, relativize gives an empty path and target is
        // the root of to.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
