/*
 * Feeds a ViewPager with one inflated page per ShareTop. instantiateItem builds the page, fills in
 * its title and picture, adds it to the container and returns the page itself as its key.
 * isViewFromObject compares that key by identity, and destroyItem removes it. setImages replaces
 * the list reference only, so callers then call notifyDataSetChanged.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.tls.Carcam.R;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTop;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The square's banner pager: one page a banner, its picture and title.
 */
public class SquarePagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    private List<ShareTop> images;

    public SquarePagerAdapter(Context context, List<ShareTop> images) {
        this.inflater = LayoutInflater.from(context);
        this.images = images;
    }

    public void setImages(List<ShareTop> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ShareTop top = images.get(position);
        View page = inflater.inflate(R.layout.item_square_banner, container, false);
        ((TextView) page.findViewById(R.id.banner_title)).setText(top.title);
        ImageLoader.getInstance().displayImage(top.img, (ImageView) page.findViewById(R.id.banner_img));
        // The pager expects instantiateItem to add the page to the container itself; a page
        // returned without being added would not show.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the View that instantiateItem returned, hence the cast.
        container.removeView((View) object);
    }

    /** Every page is rebuilt on notifyDataSetChanged, so new banners show at once. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
