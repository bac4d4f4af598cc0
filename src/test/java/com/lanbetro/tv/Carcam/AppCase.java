package com.lanbetro.tv.Carcam;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.maps2d.MapsInitializer;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.VLCApplication;

import standin.CameraStandIn;
import standin.ServerStandIn;

/**
 * What the tests share: the app as Robolectric creates it, the host (AndroidHost), the two stand-ins
 * on loopback with the app's settings pointed at them, and the app's static state reset between tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    protected AndroidHost host;
    protected CameraStandIn camera;
    protected ServerStandIn server;
    protected File cameraDir;

    @Before
    public void setUpApp() {
        MapsInitializer.setNetworkEnable(false);
        app = RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        Constant.CarRecordContant.bConnected = false;
        Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
        Constant.CarRecordContant.mDeviceData = null;
        TCPCommService.ProductModel = "unknow";
        // No test reaches the camera's or the server's real address: until a test starts a stand-in,
        // the settings point at a closed port on this machine.
        PreferencesUtil settings = new PreferencesUtil(app);
        settings.setString("camera_ip", "127.0.0.1:9");
        settings.setString("camera_tcp_port", "9");
        settings.setString("server_url", "http://127.0.0.1:9/");
        VLCApplication.getInstrance().ip = "127.0.0.1:9";
    }

    /** The camera stand-in on an empty folder (gps/ and the alarm folders made), the app pointed at it. */
    protected CameraStandIn startCamera(String model) throws IOException {
        cameraDir = tmp.newFolder("camera");
        for (String dir : new String[]{"gps", "config", "live", "alarm_jpg", "alarm_video", "alarm_thumb"}) {
            new File(cameraDir, dir).mkdirs();
        }
        camera = CameraStandIn.start(cameraDir, model, "A1B2C3D4E5F6", "1020");
        PreferencesUtil settings = new PreferencesUtil(app);
        settings.setString("camera_ip", camera.address());
        settings.setString("camera_tcp_port", String.valueOf(camera.tcpPort()));
        VLCApplication.getInstrance().ip = camera.address();
        return camera;
    }

    /** The server stand-in on a copy of the sample data in stubs/hosts/standin/data/server. */
    protected ServerStandIn startServer() throws IOException {
        Path to = tmp.newFolder("server").toPath();
        AppStart.copy(new File("stubs/hosts/standin/data/server").toPath(), to);
        server = ServerStandIn.start(to.toFile());
        new PreferencesUtil(app).setString("server_url", server.url());
        return server;
    }

    /** Lets the app run (main looper, started services, background threads) until the condition holds. */
    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue(what, host.until(condition, 15000));
    }

    @After
    public void tearDownApp() throws Exception {
        host.stop();
        if (camera != null) {
            camera.stop();
        }
        if (server != null) {
            server.stop();
        }
        // EventBus.getDefault() outlives the test, with this test's subscribers, and its main-thread
        // poster stays stuck when a post of this test was never delivered: the next test gets a new bus.
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
