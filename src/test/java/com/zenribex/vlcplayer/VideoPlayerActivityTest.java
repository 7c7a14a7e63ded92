/*
 * Plays a video with subtitles in VideoPlayerActivity under Robolectric. VideoPlayerActivity.start
 * is given a video URI and two subtitle URIs, a local ASS file followed by a remote SRT. The
 * intent it starts is captured and built into the player. The test then checks the URI handed to
 * the VideoView. It seeks into and out of the single cue, checking the subtitle TextView each
 * time.
 */
package com.zenribex.vlcplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module on its own, without the app's start-up
public class VideoPlayerActivityTest {

    /**
     * The ASS file is written in this folder, which JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Only the first subtitle file is read; of an ASS file, its Dialogue lines, style tags dropped and \N a line break. */
    @Test
    public void firstSubtitleFileGivesTheCuesOfItsDialogueLines() throws Exception {
        File ass = folder.newFile("movie en.ass");
        // The one cue runs from 1,000 to 2,500 ms. Its text carries {\i1}/{\i0} style tags and a
        // literal \N.
        Files.write(ass.toPath(), ("[Events]\nFormat: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.00,0:00:02.50,Default,,0,0,0,,{\\i1}Hello,{\\i0} there\\Nfriend\n").getBytes(StandardCharsets.UTF_8));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String video = "http://127.0.0.2:8080/files/movie.mp4?KID=7";
        VideoPlayerActivity.start(from, Uri.parse(video), new ArrayList<String>(Arrays.asList(
                Uri.fromFile(ass).toString(), "http://127.0.0.2:8080/files/movie.srt?KID=8")));

        Intent started = shadowOf(from).getNextStartedActivity();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();

        // The player's layout root is expected to hold the VideoView at index 0 and the subtitle
        // TextView at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        VideoView videoView = (VideoView) root.getChildAt(0);
        TextView subtitle = (TextView) root.getChildAt(1);
        assertEquals(video, shadowOf(videoView).getVideoURIString());
        // 2,000 ms falls inside the cue's 1,000–2,500 ms span.
        videoView.seekTo(2000);
        long end = System.currentTimeMillis() + 10000;
        // The subtitles arrive asynchronously. Each round advances the main looper's clock by 200
        // ms, and the loop gives up after 10 s of real time.
        while (subtitle.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals("Hello, there\nfriend", subtitle.getText().toString());
        // 2,500 ms is exactly the cue's end, and the text must be empty there, so the end time
        // counts as exclusive.
        videoView.seekTo(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("", subtitle.getText().toString());
    }
}
