/*
 * Feeds a ViewPager one inflated page per device, showing the device's name and its picture
 * through the shared ImageLoader. The list is kept by reference, so a caller that changes it calls
 * notifyDataSetChanged, and because getItemPosition answers POSITION_NONE every page is then
 * destroyed and rebuilt.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The device pager: one page a device, its picture (icon_local, a "drawable://" id or a file
 * path) and its name.
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private final LayoutInflater inflater;
    private final List<DeviceInfo> devices;

    public PagerAdapter(Context context, List<DeviceInfo> devices) {
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so the pager asks for none.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DeviceInfo device = devices.get(position);
        View page = inflater.inflate(R.layout.item_device_page, container, false);
        ((TextView) page.findViewById(R.id.device_page_name)).setText(device.get_name());
        String icon = device.get_icon_local();
        if (icon == null) {
            icon = "drawable://" + R.drawable.default_device;
        } else if (!icon.contains("://")) {
            icon = "file://" + icon;
        }
        ImageLoader.getInstance().displayImage(icon, (ImageView) page.findViewById(R.id.device_page_img));
        // The page view itself is returned as the key object, which is why isViewFromObject
        // compares by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Every page is rebuilt on notifyDataSetChanged. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
