package com.lanbetro.tv.Carcam.ui.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;

import java.io.File;
import java.util.List;

/**
 * How to connect the phone to the device at extra "currentIndex": its downloaded help picture
 * (Chinese or English) when the file is there, else a text guide naming the model.
 */
public class Connect_Guid_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_guide);
        int index = getIntent().getIntExtra("currentIndex", 0);
        List<DeviceInfo> devices = Constant.CarRecordContant.mDeviceData;
        DeviceInfo device = devices != null && index >= 0 && index < devices.size() ? devices.get(index) : null;

        Bitmap help = null;
        if (device != null) {
            String path = SomeUtils.isZh(this) ? device.get_cnhelp_local() : device.get_enhelp_local();
            if (path != null && new File(path).isFile()) {
                help = BitmapFactory.decodeFile(path);
            }
        }
        ImageView image = (ImageView) findViewById(R.id.guide_image);
        TextView text = (TextView) findViewById(R.id.guide_text);
        if (help != null) {
            image.setImageBitmap(help);
            text.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.GONE);
            text.setText(getString(R.string.connect_guide_text, modelName(device, index)));
        }
    }

    /** The device's name from the server, else the built-in model name at index, else "Device". */
    private String modelName(DeviceInfo device, int index) {
        if (device != null && device.get_name() != null) {
            return device.get_name();
        }
        String[] models = getResources().getStringArray(R.array.planets_arry);
        return index >= 0 && index < models.length ? models[index] : getString(R.string.device_mc);
    }
}
