package com.zenribex.vlcplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module on its own, without the app's start-up
public class VideoPlayerActivityTest {

    @Test
    public void startPlaysTheUriAndNamesTheSubtitles() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String video = "http://127.0.0.2:8080/files/movie.mp4?KID=7";
        VideoPlayerActivity.start(from, Uri.parse(video), new ArrayList<String>(Arrays.asList(
                "http://127.0.0.2:8080/files/movie.srt?KID=8", "file:///sdcard/Movies/movie%20en.ass")));

        Intent started = shadowOf(from).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();

        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        VideoView videoView = (VideoView) root.getChildAt(0);
        assertEquals(video, shadowOf(videoView).getVideoURIString());
        assertEquals("movie.srt\nmovie en.ass", ((TextView) root.getChildAt(1)).getText().toString());
    }
}
