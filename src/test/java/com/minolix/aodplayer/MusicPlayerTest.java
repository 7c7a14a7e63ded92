/*
 * Drives the music module end to end under Robolectric: it registers fake lengths for two tracks
 * and binds AodPlayer to a MusicService instance the test creates. It then plays, pauses and skips
 * through the list, checking the player state and the player panel's texts. Each step that
 * completes asynchronously is awaited with Idle.until on a condition read from AodPlayer, and each
 * test ends with exit.
 */
package com.minolix.aodplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.dialog.MusicPlayerDialog;
import com.zenribex.testing.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Plays a list through AodPlayer and the player panel, as the app's music screens do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the module on its own, without the app's start-up
public class MusicPlayerTest {

    @Test
    public void playListStartPauseNext() throws Exception {
        final List<String> list = Arrays.asList("file:///sdcard/Music/Alice%20-%20One.mp3",
                "file:///sdcard/Music/Bob%20-%20Two.mp3");
        for (String path : list) {
            // The host decodes no audio: tell its MediaPlayer each track's length.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's shadow hands this service's binder to any bindService call for
        // MusicService, so the player talks to the instance created here.
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));

        final AodPlayer player = AodPlayer.getInstance();
        player.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player.setIntent(new Intent(activity, Activity.class));
        MusicPlayerDialog dialog = new MusicPlayerDialog(activity);
        // Waits until the play state is no longer -1, which the test takes as the sign that the
        // service has connected.
        Idle.until("the music service", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getPlayState() != -1;
            }
        });

        // The test waits for both entries to appear in getFileList before starting a track.
        player.setPlayList(list);
        Idle.until("the play list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getFileList().size() == 2;
            }
        });
        // startPlay takes the path itself, the same form getCurPlayPath is later compared against.
        player.startPlay(list.get(0));
        Idle.until("the first track playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getIsPlaying();
            }
        });
        dialog.show();
        TextView songName = (TextView) dialog.findViewById(R.id.tv_music_player_song_name);
        // The panel shows the file name URL-decoded, "Alice%20-%20One.mp3" becoming "Alice -
        // One.mp3", with "Alice" as the singer.
        assertEquals("Alice - One.mp3", songName.getText().toString());
        assertEquals("Alice", ((TextView) dialog.findViewById(R.id.tv_music_palyer_singer_name)).getText().toString());

        // The assertions follow the click with no wait, so pausing must take effect before
        // performClick returns.
        dialog.findViewById(R.id.iv_music_player_play).performClick();
        assertFalse(player.getIsPlaying());
        assertEquals(3, player.getPlayState());

        // Next moves to the second path; the song name view looked up earlier then reads the
        // second file's name.
        dialog.findViewById(R.id.iv_music_player_next).performClick();
        Idle.until("the next track playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getIsPlaying() && list.get(1).equals(player.getCurPlayPath());
            }
        });
        assertEquals("Bob - Two.mp3", songName.getText().toString());

        dialog.dismiss();
        player.exit();
    }

    /**
     * Calling playNext on a list with no current track starts its first entry.
     */
    @Test
    public void nextWithoutStartPlaysTheFirstTrack() throws Exception {
        final List<String> list = Arrays.asList("file:///sdcard/Music/Alice%20-%20One.mp3",
                "file:///sdcard/Music/Bob%20-%20Two.mp3");
        for (String path : list) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        Application app = RuntimeEnvironment.getApplication();
        MusicService service = Robolectric.setupService(MusicService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));

        final AodPlayer player = AodPlayer.getInstance();
        player.init(app);
        // No activity or panel in this test: the intent is built from the application context.
        player.setIntent(new Intent(app, Activity.class));
        Idle.until("the music service", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getPlayState() != -1;
            }
        });

        // No startPlay yet, so the player has built no notification when the track changes.
        player.setPlayList(list);
        player.playNext();
        Idle.until("the first track playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getIsPlaying() && list.get(0).equals(player.getCurPlayPath());
            }
        });
        player.exit();
    }
}
