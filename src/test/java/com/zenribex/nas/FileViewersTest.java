/*
 * Robolectric tests that open files from the Files tab and the album, and check what each viewer
 * actually shows. Test files are made on disk: JPEGs filled with one colour, PDFs written with
 * PDFBox, and plain text. Pictures are judged by drawing the viewer's current
 * SubsamplingScaleImageView into a bitmap and reading pixels. awayFromHome() walks the
 * connectivity broadcasts so the app switches to the P2P tunnel before remote behaviour is tested.
 * Asynchronous steps are awaited with host.until, and rows are found by scrolling the Files list
 * in fileRow.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.dialog.MusicPlayerDialog;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.activity.PDFReaderActivity;
import com.zenribex.nas.ui.widget.dialog.MessageDialog;
import com.zenribex.txtviewer.ReadActivity;
import com.zenribex.vlcplayer.VideoPlayerActivity;

import com.zenribex.dmcsdk.api.DMNativeAPIs;
import com.zenribex.nas.ui.activity.ImagePagerActivity;
import com.zenribex.nas.ui.fragment.AlbumFaceFragment;
import com.zenribex.nas.ui.fragment.AllFilesPager;
import com.zenribex.nas.ui.fragment.GroupPictureFragment;
import com.zenribex.nas.ui.widget.subscaleview.SubsamplingScaleImageView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** Opening files from the Files tab (and the album): pictures, music, video, text, PDF and other types. */
@RunWith(RobolectricTestRunner.class)
public class FileViewersTest {
    /**
     * Set by each test and closed after it, so one test's activities and services don't carry over
     * to the next.
     */
    private AppHost host;

    @After
    public void close() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void pictureViewerSwipesAndFetchesTheOriginalOverTheRemoteLink() throws Exception {
        host = AppHost.start();
        // A large picture, so that over the tunnel the viewer loads something other than the full
        // original; its bytes are compared later.
        File red = picture(host.myFile("a.jpg"), Color.RED, 1600, 1200);
        picture(host.myFile("b.jpg"), Color.BLUE, 1600, 1200);
        host.signIn();
        // Must run after signIn, so the switch to the tunnel happens on a connected app.
        awayFromHome();
        host.click(R.id.tab_files);
        // Opening "b.jpg" puts the viewer on the second of the two pictures, as the "(2/2)" title
        // shows.
        host.click(fileRow("b.jpg"));
        ImagePagerActivity viewer = host.waitFor(ImagePagerActivity.class);
        final ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals("b.jpg(2/2)", text(viewer, R.id.tvImageName));
        assertEquals(Color.BLUE, shown(pager));

        // Swiping right goes back to the first picture.
        swipeRight(pager);
        assertEquals("a.jpg(1/2)", text(viewer, R.id.tvImageName));
        assertEquals(Color.RED, shown(pager));
        // Over the tunnel the viewer shows a thumbnail and offers the original.
        View original = viewer.findViewById(R.id.tv_Original);
        host.click(original);
        // Cached as the other remote files are: in a folder named after its path and size.
        File cached = new File(host.app.getExternalCacheDir(), ("/a.jpg" + red.length()).hashCode() + "/a.jpg");
        host.until("the original cached", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the full length, so a partly written file doesn't pass.
                return cached.isFile() && cached.length() == red.length();
            }
        });
        host.idle();
        assertArrayEquals(Files.readAllBytes(red.toPath()), Files.readAllBytes(cached.toPath()));
        // Once the original is loaded, the button hides, and the page still shows red.
        assertEquals(View.INVISIBLE, original.getVisibility());
        assertEquals(Color.RED, shown(pager));

        // Saved to the phone from the cached original.
        host.click(viewer.findViewById(R.id.iv_copy));
        assertArrayEquals(Files.readAllBytes(red.toPath()), Files.readAllBytes(downloaded("a.jpg").toPath()));
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOriginalGoneFromTheNasStopsTheViewersSpinner() throws Exception {
        host = AppHost.start();
        // Only one picture is shown, but its file is deleted after the viewer has loaded the
        // thumbnail.
        File red = picture(host.myFile("a.jpg"), Color.RED, 1600, 1200);
        host.signIn();
        awayFromHome();
        host.click(R.id.tab_files);
        host.click(fileRow("a.jpg"));
        ImagePagerActivity viewer = host.waitFor(ImagePagerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(Color.RED, shown(pager));

        assertTrue(red.delete());
        host.click(viewer.findViewById(R.id.tv_Original));
        // The download's progress dialog closing marks the end of the failed fetch.
        host.until("the download ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.dialog() == null;
            }
        });
        host.idle();
        // The page's loading spinner must be hidden rather than left turning after the failure.
        assertEquals(View.GONE, pager.findViewById(R.id.llyt_image_loading).getVisibility());
    }

    /** The original fetched for a picture is not taken for another of the same name in another folder. */
    @Test
    public void anOriginalIsNotTakenForAPictureOfTheSameNameInAnotherFolder() throws Exception {
        host = AppHost.start();
        // Same file name in two folders. Their cache keys differ by path, "/Trip/a.jpg" against
        // "/Home/a.jpg", even when the byte lengths match.
        picture(host.myFile("Trip/a.jpg"), Color.RED, 1600, 1200);
        picture(host.myFile("Home/a.jpg"), Color.BLUE, 1600, 1200);
        host.signIn();
        awayFromHome();
        host.click(R.id.tab_files);
        host.click(fileRow("Trip"));
        host.click(fileRow("a.jpg"));
        ImagePagerActivity viewer = host.waitFor(ImagePagerActivity.class);
        final View original = viewer.findViewById(R.id.tv_Original);
        host.click(original);
        host.until("the original shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return original.getVisibility() == View.INVISIBLE;
            }
        });
        viewer.onBackPressed();
        host.idle();

        // Goes back up from "Trip" to the root to open the other folder.
        host.click(FilesTab.window(R.id.fw_title_back));
        host.click(fileRow("Home"));
        host.click(fileRow("a.jpg"));
        viewer = host.waitFor(ImagePagerActivity.class);
        // The Home picture still offers its own original and shows blue, so Trip's cached red
        // original was not reused.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tv_Original).getVisibility());
        assertEquals(Color.BLUE, shown((ViewPager) viewer.findViewById(R.id.pager)));
    }

    @Test
    public void facesOfAPersonAreFramedInTheViewerOnDemand() throws Exception {
        host = AppHost.start();
        picture(host.myFile("p.jpg"), Color.BLUE, 1024, 768);
        host.signIn();
        // The box has grouped the picture's face (the stand-in takes the whole picture for it).
        assertEquals(0, DMNativeAPIs.getInstance().nativeSetFaceEnable(1));
        // With no group given, the picture is grouped on its own.
        assertEquals(0, DMNativeAPIs.getInstance().nativeAddGroupImage(null, new String[]{"/p.jpg"}));
        awayFromHome();
        host.click(R.id.tab_cloud_album);
        // Selects the album's sub-tab whose title is this text.
        host.click(tab("人物"));
        final AlbumFaceFragment faces = host.waitForFragment(AlbumFaceFragment.class);
        host.click(firstRow((RecyclerView) faces.getView().findViewById(R.id.recyclerView)));
        GroupPictureFragment group = host.waitForFragment(GroupPictureFragment.class);
        host.until("the group's pictures", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The host doesn't lay out on its own, so each poll lays out the window before
                // checking the first cell.
                AppHost.layout(group.getView().getRootView());
                View cell = group.getView().findViewById(R.id.piv_line_icon0);
                return cell != null && cell.isShown();
            }
        });
        host.click(group.getView().findViewById(R.id.piv_line_icon0));
        ImagePagerActivity viewer = host.waitFor(ImagePagerActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // No frame pixels appear until face display is switched on.
        assertEquals(0, framed(pager));

        host.click(viewer.findViewById(R.id.imageFaceDisplay));
        // The toggle is a static flag on the activity class, read here right after the tap.
        assertTrue(ImagePagerActivity.isDisplayFace);
        assertTrue(framed(pager) > 0);
        host.click(viewer.findViewById(R.id.imageFaceDisplay));
        // A second tap turns it off, and the frame pixels disappear.
        assertEquals(0, framed(pager));
    }

    @Test
    public void viewerSavesThePictureToThePhoneThenDeletesItFromTheNas() throws Exception {
        host = AppHost.start();
        // Small pictures, so the viewer shows them locally without an original button.
        picture(host.myFile("a.jpg"), Color.RED, 64, 48);
        File blue = picture(host.myFile("b.jpg"), Color.BLUE, 64, 48);
        byte[] bytes = Files.readAllBytes(blue.toPath());
        host.signIn();
        host.click(R.id.tab_files);
        host.click(fileRow("b.jpg"));
        ImagePagerActivity viewer = host.waitFor(ImagePagerActivity.class);

        host.click(viewer.findViewById(R.id.iv_copy));
        // The saved copy is byte-identical to the NAS file.
        assertArrayEquals(bytes, Files.readAllBytes(downloaded("b.jpg").toPath()));
        assertEquals(host.app.getString(R.string.DM_SetUI_Success_Operation), ShadowToast.getTextOfLatestToast());

        host.click(viewer.findViewById(R.id.iv_delete));
        // The delete asks for confirmation in a dialog; its right button confirms.
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        host.until("the viewer on the other picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With "b.jpg" gone, the viewer moves to the remaining picture, and its count
                // drops to "(1/1)".
                return "a.jpg(1/1)".equals(text(viewer, R.id.tvImageName));
            }
        });
        assertFalse(blue.exists());
        assertTrue(host.myFile("a.jpg").exists());
        assertEquals(Color.RED, shown((ViewPager) viewer.findViewById(R.id.pager)));
        viewer.onBackPressed();
        host.idle();
        // After returning, the Files list no longer shows the deleted name.
        assertFalse(AppHost.texts(host.findFragment(AllFilesPager.class).getView()).contains("b.jpg"));
    }

    @Test
    public void musicPlaysInThePlayerDialog() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("Alice - One.mp3"), "one");
        AppHost.put(host.myFile("Bob - Two.mp3"), "two");
        // The host decodes no audio: every track it is given lasts three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Three minutes (180000 ms), with no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(180000, 0);
            }
        });
        host.signIn();
        host.click(R.id.tab_files);
        host.click(fileRow("Alice - One.mp3"));
        final AodPlayer player = AodPlayer.getInstance();
        host.until("the song playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getIsPlaying();
            }
        });
        // Songs are streamed over HTTP from the NAS's "/file/" path, not downloaded first.
        assertTrue(player.getCurPlayPath().startsWith("http://" + host.app.getHost() + "/file/"));
        Dialog dialog = host.dialog();
        assertTrue(dialog instanceof MusicPlayerDialog);
        assertEquals("Alice - One.mp3", ((TextView) dialog.findViewById(R.id.tv_music_player_song_name)).getText().toString());
        // The singer is the part of the file name before " - ", so "Alice - One.mp3" gives
        // "Alice".
        assertEquals("Alice", ((TextView) dialog.findViewById(R.id.tv_music_palyer_singer_name)).getText().toString());

        // The play button toggles, so tapping it while playing pauses.
        host.click(dialog.findViewById(R.id.iv_music_player_play));
        assertFalse(player.getIsPlaying());
        // Next moves on to the other song, in the order the files were listed.
        host.click(dialog.findViewById(R.id.iv_music_player_next));
        host.until("the next song playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return player.getIsPlaying();
            }
        });
        assertEquals("Bob - Two.mp3", ((TextView) dialog.findViewById(R.id.tv_music_player_song_name)).getText().toString());

        host.click(dialog.findViewById(R.id.iv_music_player_close));
        assertFalse(dialog.isShowing());
        assertFalse(player.getIsPlaying());
        // After close, the top activity's music button is hidden as well.
        assertEquals(View.GONE, host.top().findViewById(R.id.btn_music).getVisibility());
    }

    @Test
    public void videoAsksOffWifiThenPlaysFromTheNasWithTheSubtitlesOfItsFolder() throws Exception {
        host = AppHost.start();
        File clip = AppHost.put(host.myFile("clip.mp4"), "not really a video");
        // Two SRT cues: "Hello" from 1000 to 2000 ms, and "See you"/"soon" from 5000 to 7500 ms,
        // with CRLF line ends.
        AppHost.put(host.myFile("clip.srt"), "1\r\n00:00:01,000 --> 00:00:02,000\r\nHello\r\n\r\n"
                + "2\r\n00:00:05,000 --> 00:00:07,500\r\nSee you\r\nsoon\r\n");
        host.signIn();
        host.click(R.id.tab_files);
        host.click(fileRow("clip.mp4"));
        // The host's network is not Wi-Fi: the app asks before streaming.
        assertEquals(host.app.getString(R.string.DM_Non_Wifi_Tip_1), ((MessageDialog) host.dialog()).getMessage().getText().toString());
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        VideoPlayerActivity video = host.waitFor(VideoPlayerActivity.class);

        // The player's position inside the second cue, then between the cues.
        View screen = video.getWindow().getDecorView();
        // The VideoView is the first child of the content view's first child.
        VideoView player = (VideoView) ((ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // 6000 ms falls inside the second cue (5000 to 7500).
        player.seekTo(6000);
        host.until("the second cue", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cue's two lines show as one text, joined by "\n" in place of the file's
                // CRLF.
                return AppHost.texts(screen).contains("See you\nsoon");
            }
        });
        // 3000 ms falls between the first cue's end (2000) and the second's start (5000), so no
        // subtitle text may show.
        player.seekTo(3000);
        host.idleFor(200);
        assertEquals(Arrays.asList(), AppHost.texts(screen));
        // The intent's data is an http address serving the clip's exact bytes.
        try (InputStream in = new URL(video.getIntent().getData().toString()).openStream()) {
            assertArrayEquals(Files.readAllBytes(clip.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void textFileIsFetchedAndReadUnlessItIsGoneFromTheNas() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("notes.txt"), "shopping list\nmilk\n");
        File gone = AppHost.put(host.myFile("gone.txt"), "soon removed");
        host.signIn();
        host.click(R.id.tab_files);
        // The row is found while the file still exists, because the list was loaded before the
        // delete.
        View row = fileRow("gone.txt");
        assertTrue(gone.delete());
        host.click(row);
        assertEquals(host.app.getString(R.string.DM_Remind_Operate_Download_Failed), ShadowToast.getTextOfLatestToast());
        // A failed fetch leaves the user on the main screen with no reader opened.
        assertTrue(host.top() instanceof MainActivity);

        host.click(fileRow("notes.txt"));
        ReadActivity reader = host.waitFor(ReadActivity.class);
        host.idle();
        // The reader's back button carries the file name.
        assertEquals("notes.txt", text(reader, R.id.btn_return));
        assertEquals("shopping list\nmilk\n", text(reader, R.id.bookpage));
    }

    @Test
    public void pdfPagesShowInTheReader() throws Exception {
        host = AppHost.start();
        File pdf = host.myFile("two.pdf");
        pdf.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            // Page one in red (1, 0, 0), page two in blue.
            page(document, "One", 1f, 0f, 0f);
            page(document, "Two", 0f, 0f, 1f);
            document.save(pdf);
        }
        host.signIn();
        host.click(R.id.tab_files);
        host.click(fileRow("two.pdf"));
        PDFReaderActivity reader = host.waitFor(PDFReaderActivity.class);
        final RecyclerView pages = (RecyclerView) reader.findViewById(R.id.rv_pdf_pages);
        host.until("the first page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.layout(pages.getRootView());
                return pages.getChildCount() > 0;
            }
        });
        // Two pages in the adapter, even though only the first has been laid out.
        assertEquals(2, pages.getAdapter().getItemCount());
        Bitmap first = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        boolean red = false;
        for (int x = 0; x < first.getWidth(); x++) {
            for (int y = 0; y < first.getHeight(); y++) {
                red |= first.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue(red);
        // The top-left corner is outside the text, so it stays the page's white.
        assertEquals(Color.WHITE, first.getPixel(0, 0));
    }

    @Test
    public void pdfThatCannotBeReadIsFetchedButNotOpened() throws Exception {
        host = AppHost.start();
        File pdf = AppHost.put(host.myFile("book.pdf"), "not a PDF");
        host.signIn();
        host.click(R.id.tab_files);
        host.click(fileRow("book.pdf"));
        host.idle();
        PDFReaderActivity reader = null;
        // Keeps the last PDF reader among the host's activities. It may already be finishing, so
        // host.top() cannot be used.
        for (Activity activity : host.activities()) {
            if (activity instanceof PDFReaderActivity) {
                reader = (PDFReaderActivity) activity;
            }
        }
        assertNotNull(reader);
        // The reader got the fetched local copy through the "DMFile" extra. Its bytes match the
        // NAS file.
        File cached = new File(((DMFile) reader.getIntent().getParcelableExtra("DMFile")).getPath());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(cached.toPath()));
        assertEquals(host.app.getString(R.string.DM_PDF_Open_Failed), ShadowToast.getTextOfLatestToast());
        // The reader finishes itself after the failure toast, returning to the main screen.
        assertTrue(reader.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void otherTypesOpenAsChosenOrInAnotherApp() throws Exception {
        host = AppHost.start();
        AppHost.put(host.myFile("data.bin"), "plain words inside");
        File doc = AppHost.put(host.myFile("a.doc"), "a document");
        host.signIn();
        host.click(R.id.tab_files);

        host.click(fileRow("data.bin"));
        // An unknown type offers an "open as" list, matching the app's open_as array in order.
        ListView choices = ((AlertDialog) host.dialog()).getListView();
        AppHost.layout(choices.getRootView());
        assertEquals(Arrays.asList(host.app.getResources().getStringArray(R.array.open_as)), AppHost.texts(choices));
        // The first choice opens the file as text.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        ReadActivity reader = host.waitFor(ReadActivity.class);
        host.idle();
        assertEquals("plain words inside", text(reader, R.id.bookpage));
        // Closes the reader so the Files tab is on top again for the next click.
        reader.finish();
        host.idle();

        host.click(fileRow("a.doc"));
        Intent chooser = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/msword", view.getType());
        // A known document type goes to the chooser as a content URI that reads back the file's
        // bytes.
        try (InputStream in = host.app.getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(Files.readAllBytes(doc.toPath()), in.readAllBytes());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A page of the document with the word in large letters of the colour. */
    private static void page(PDDocument document, String word, float red, float green, float blue) throws IOException {
        // A 200 by 200 point page. Text starts at (20, 80) in 72-point bold, so it covers much of
        // the page.
        PDPage page = new PDPage(new PDRectangle(200, 200));
        document.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(document, page)) {
            content.setNonStrokingColor(red, green, blue);
            content.beginText();
            content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD), 72);
            content.newLineAtOffset(20, 80);
            content.showText(word);
            content.endText();
        }
    }

    /** A file saved to the phone's download folder (My Downloads on the primary storage). */
    private static File downloaded(String name) {
        return new File(Environment.getExternalStorageDirectory(), "My Downloads/" + name);
    }

    /**
     * The phone leaves the home Wi-Fi for mobile data: the app reconnects to the NAS through the
     * P2P tunnel (host 127.0.0.1). The system hands a new CONNECTIVITY_ACTION receiver the current
     * state first, which the host does not: that broadcast comes first here.
     */
    private void awayFromHome() {
        // The first broadcast gives the app's receiver the current state. The null network then
        // reads as disconnected, and the mobile network as the new connection.
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idle();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the reconnect start before polling, which then waits for the tunnel host and for
        // any dialog to close.
        host.idleFor(3000);
        host.until("the P2P link", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.app.getHost() != null && host.app.getHost().startsWith("127.0.0.1") && host.dialog() == null;
            }
        });
    }

    /** A finger drawn across the pager from left to right (to the previous page). */
    private void swipeRight(ViewPager pager) {
        // Layout first, so the pager has a real width and height to compute the swipe from.
        AppHost.layout(pager.getRootView());
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // The finger goes down at 10% of the width, moves in ten 7% steps, and lifts at 80%. On a
        // 1000-pixel pager that is 100 to 800 over 110 ms, enough for a page change.
        float x = pager.getWidth() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x + i * pager.getWidth() * 0.07f, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x + pager.getWidth() * 0.7f, y, 0));
        host.idle();
    }

    private static File picture(File f, int color, int width, int height) throws IOException {
        f.getParentFile().mkdirs();
        // Every pixel is the one colour, so any point of the decoded picture should round to it.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The tab of the top activity's tab layouts with the title. */
    private View tab(String title) {
        View root = host.top().getWindow().getDecorView();
        AppHost.layout(root);
        View view = AppHost.viewWithText(root, title);
        assertNotNull("no tab " + title, view);
        // Returns the text view's parent, which is the view the tap is sent to.
        return (View) view.getParent();
    }

    private static View firstRow(final RecyclerView list) {
        AppHost.layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Takes the first child with a click listener and skips any headers or spacers without
            // one.
            if (list.getChildAt(i).hasOnClickListeners()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row in " + list);
    }

    /** Pixels of the face frame's orange on the viewer's current page. */
    private int framed(ViewPager pager) {
        Bitmap bitmap = drawn(pager);
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // A pixel counts if red is within 30 of 243, green within 30 of 152, and blue is
                // under 40. So (250, 160, 10) counts, and (200, 152, 0) does not.
                if (Math.abs(Color.red(c) - 243) < 30 && Math.abs(Color.green(c) - 152) < 30 && Color.blue(c) < 40) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The colour in the middle of the picture the viewer's current page shows (its scale view drawn). */
    private int shown(ViewPager pager) {
        Bitmap bitmap = drawn(pager);
        // Samples the centre pixel of the drawn scale view.
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // JPEG leaves a colour a few steps off: the nearest of the pure ones.
        return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
    }

    /** The viewer's current page, once loaded, drawn as it shows. */
    private Bitmap drawn(final ViewPager pager) {
        final SubsamplingScaleImageView[] view = new SubsamplingScaleImageView[1];
        host.until("the page's picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The host does not draw, so the pager's settling scroll is stepped here.
                pager.computeScroll();
                AppHost.layout(pager.getRootView());
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    // The current page is the child whose left edge lines up with the scroll
                    // offset, and its loading spinner must be gone.
                    if (page.getLeft() - pager.getScrollX() == 0 && page.findViewById(R.id.llyt_image_loading).getVisibility() != View.VISIBLE) {
                        view[0] = (SubsamplingScaleImageView) page.findViewById(R.id.scale_image);
                        return true;
                    }
                }
                return false;
            }
        });
        host.idle();
        // Draws the view at its laid-out size. Pixel checks then see what the view itself renders,
        // including any face frames.
        Bitmap bitmap = Bitmap.createBitmap(view[0].getWidth(), view[0].getHeight(), Bitmap.Config.ARGB_8888);
        view[0].draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The row of the Files tab that shows the name, scrolled into view. */
    private View fileRow(String name) {
        View root = host.findFragment(AllFilesPager.class).getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerView);
        // Starts from the top, then scrolls by half a screen at a time, at most 20 times, until
        // the name shows.
        list.scrollToPosition(0);
        for (int i = 0; i < 20; i++) {
            AppHost.layout(root.getRootView());
            View view = AppHost.viewWithText(list, name);
            if (view != null) {
                // Climbs from the text view up to the list's direct child, the row that takes the
                // click.
                while (view.getParent() != list) {
                    view = (View) view.getParent();
                }
                return view;
            }
            list.scrollBy(0, list.getHeight() / 2);
        }
        throw new AssertionError("no row " + name);
    }
}
