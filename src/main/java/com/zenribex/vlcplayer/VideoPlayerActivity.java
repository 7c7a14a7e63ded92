package com.zenribex.vlcplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * Plays a video URI full screen and names the subtitle files found beside it.
 */
public class VideoPlayerActivity extends Activity {

    private static final String EXTRA_SUBTITLES = "subtitles";

    private VideoView mVideoView;

    public static void start(Context context, Uri uri, ArrayList<String> subtitles) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.setData(uri);
        intent.putStringArrayListExtra(EXTRA_SUBTITLES, subtitles);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        mVideoView = new VideoView(this);
        root.addView(mVideoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TextView subtitleView = new TextView(this);
        subtitleView.setTextColor(Color.WHITE);
        subtitleView.setPadding(16, 16, 16, 16);
        ArrayList<String> subtitles = getIntent().getStringArrayListExtra(EXTRA_SUBTITLES);
        if (subtitles == null || subtitles.isEmpty()) {
            subtitleView.setVisibility(View.GONE);
        } else {
            ArrayList<String> names = new ArrayList<String>();
            for (String path : subtitles) {
                names.add(Uri.parse(path).getLastPathSegment());
            }
            subtitleView.setText(TextUtils.join("\n", names));
        }
        root.addView(subtitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        setContentView(root);

        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(getIntent().getData());
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
