/*
 * Plays the intent's video URI in a full-screen VideoView and shows subtitle text at the bottom.
 * onCreate starts playback and, if subtitle URIs were passed, reads the first one on an IO thread
 * into a list of timed cues. Once that list reaches the main thread, a Runnable posts itself every
 * 200 ms and shows the text of the cue covering the current playback position, or clears the view.
 * onDestroy cancels a pending load and stops that loop before releasing playback.
 */
package com.zenribex.vlcplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Plays a video URI full screen and shows the cues of the first subtitle file it is given
 * (SubRip, or the Dialogue lines of ASS/SSA) at the bottom.
 */
public class VideoPlayerActivity extends Activity {

    private static final String EXTRA_SUBTITLES = "subtitles";
    private static final int SUBTITLE_CHECK_MS = 200;

    private VideoView mVideoView;
    private TextView mSubtitleView;
    /**
     * Null until a subtitle load succeeds; the position check only starts after it is set, so
     * showCueAt never sees null.
     */
    private List<Cue> mCues;
    private Subscription mSubtitleLoad;
    /**
     * Created with the activity on the main thread, so the posted check runs there and may touch
     * the views.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mSubtitleCheck = new Runnable() {
        @Override
        public void run() {
            showCueAt(mVideoView.getCurrentPosition());
            mHandler.postDelayed(this, SUBTITLE_CHECK_MS);
        }
    };

    /**
     * Builds the launch intent with the video URI as its data and the subtitle URIs as a string
     * list extra; a null or empty list means no subtitles.
     */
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

        mSubtitleView = new TextView(this);
        mSubtitleView.setTextColor(Color.WHITE);
        mSubtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
        mSubtitleView.setPadding(16, 16, 16, 16);
        root.addView(mSubtitleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(getIntent().getData());
        mVideoView.start();

        final ArrayList<String> subtitles = getIntent().getStringArrayListExtra(EXTRA_SUBTITLES);
        // Only the first subtitle URI is read; any later ones are ignored.
        if (subtitles != null && !subtitles.isEmpty()) {
            loadSubtitles(subtitles.get(0));
        }
    }

    private void loadSubtitles(final String uri) {
        // readCues runs on the IO scheduler and its result is delivered on the main thread, where
        // mCues and the views are touched; the Subscription is kept so onDestroy can cancel it.
        mSubtitleLoad = Observable.create(new Observable.OnSubscribe<List<Cue>>() {
            @Override
            public void call(Subscriber<? super List<Cue>> subscriber) {
                try {
                    subscriber.onNext(readCues(uri));
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Cue>>() {
                    @Override
                    public void call(List<Cue> cues) {
                        mCues = cues;
                        // Running the check once shows the cue for the current position at once
                        // and starts the 200 ms self-reposting loop.
                        mSubtitleCheck.run();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An unreadable subtitle file leaves the video playing without subtitles.
                    }
                });
    }

    private void showCueAt(int position) {
        // Linear scan in file order over half-open ranges [start, end), so at 4000 ms a cue from
        // 1500 to 4000 is already over; where cues overlap, the earlier one in the file wins.
        for (Cue cue : mCues) {
            if (position >= cue.start && position < cue.end) {
                mSubtitleView.setText(cue.text);
                return;
            }
        }
        mSubtitleView.setText("");
    }

    /** The cues of a SubRip file, or of the Dialogue lines of an ASS/SSA file, in file order. */
    private static List<Cue> readCues(String uri) throws IOException {
        List<Cue> cues = new ArrayList<Cue>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(uri).openStream(), "UTF-8"))) {
            Cue cue = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // Removes a byte order mark, which would otherwise hide a leading "Dialogue:" or
                // timing line, along with surrounding spaces.
                line = line.replace("\uFEFF", "").trim();
                if (line.startsWith("Dialogue:")) {
                    // Marked/Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text
                    String[] fields = line.substring("Dialogue:".length()).split(",", 10);
                    // The split limit of 10 keeps commas in the text inside the last field, and
                    // lines with fewer fields are skipped; brace tags are removed and \N or \n
                    // become line breaks.
                    if (fields.length == 10) {
                        cues.add(new Cue(time(fields[1]), time(fields[2]),
                                fields[9].replaceAll("\\{[^}]*\\}", "").replace("\\N", "\n").replace("\\n", "\n")));
                    }
                } else if (line.contains("-->")) {
                    // A SubRip timing line opens a cue with empty text; later non-blank lines are
                    // appended to it, joined by newlines, until a blank line clears cue, and index
                    // lines arrive while cue is null and are dropped.
                    String[] times = line.split("-->");
                    cue = new Cue(time(times[0]), time(times[1]), "");
                    cues.add(cue);
                } else if (line.isEmpty()) {
                    cue = null;
                } else if (cue != null) {
                    cue.text = cue.text.isEmpty() ? line : cue.text + "\n" + line;
                }
            }
        }
        return cues;
    }

    /** Milliseconds of "h:mm:ss,mmm" (SubRip) or "h:mm:ss.cc" (ASS/SSA). */
    private static int time(String text) {
        // Splits on ':', ',' and '.', then pads the fraction to three digits: "01:02:03,450" gives
        // (1*60+2)*60+3 = 3723 s plus 450, so 3723450 ms, and "0:00:01.50" pads to "500", so 1500
        // ms.
        String[] parts = text.trim().split("[:,.]");
        String fraction = (parts[3] + "00").substring(0, 3);
        return ((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) * 60 + Integer.parseInt(parts[2])) * 1000
                + Integer.parseInt(fraction);
    }

    private static class Cue {
        final int start;
        final int end;
        /**
         * Not final because SubRip text lines are appended after the cue is created.
         */
        String text;

        Cue(int start, int end, String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a load still in flight from setting mCues and starting the loop after
        // destruction; removing the callback ends the loop before the VideoView it reads is
        // stopped.
        if (mSubtitleLoad != null) {
            mSubtitleLoad.unsubscribe();
        }
        mHandler.removeCallbacks(mSubtitleCheck);
        mVideoView.stopPlayback();
        super.onDestroy();
    }
}
