/*
 * Plays the camera's live stream in a VideoView, using the camera address the application object
 * holds when this screen is created, and stops playback when the screen is destroyed.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.custom.tls.Carcam.R;

import org.videolan.libvlc.VLCApplication;

/** The camera's live picture: plays its stream from the camera's HTTP address. */
public class IjkVideoActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        // The address is read once here, so a later change to the application's ip affects only
        // screens opened afterwards.
        videoView.setVideoURI(Uri.parse("http://" + VLCApplication.getInstrance().ip + "/live/stream.mp4"));
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
