package com.lanbetro.tv.Carcam.ui.share.pojo;

/**
 * A square banner, one entry of the server's square/top "data" array (filled by fastjson).
 */
public class ShareTop {
    public int id;
    public String title;
    /** Picture URL, shown through ImageLoader. */
    public String img;
    public String url;

    public ShareTop() {
    }
}
