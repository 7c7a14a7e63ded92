/*
 * Robolectric tests of the transfer list, working on a host signed in on Wi-Fi through
 * UploadTest's helpers and checking both the screens and the DMTask rows that LitePal's
 * DataSupport reads back. upload() picks entries on the documents screen, and openTasks() opens
 * the task list from the title bar and hands over to openTasksTab(), which switches the pager and
 * lays out the chosen page before returning its RecyclerView. Rows are looked up by their text, so
 * each list is laid out before it is read. The nas.rate system property throttles the box for the
 * pause test, and the @After method clears it.
 */
package com.zenribex.nas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenribex.nas.filemanager.FileOperationHelper;
import com.zenribex.nas.filemanager.FileTaskService;
import com.zenribex.nas.model.DMTask;
import com.zenribex.nas.model.DMTaskSetting;
import com.zenribex.nas.ui.activity.MainActivity;
import com.zenribex.nas.ui.fragment.MeFragment;
import com.zenribex.nas.ui.fragment.MyDownloadFragment;
import com.zenribex.nas.ui.fragment.SubTaskFragment;
import com.zenribex.nas.ui.fragment.TaskDeleteFragmentDialog;
import com.zenribex.nas.ui.fragment.TaskListFragment;
import com.zenribex.txtviewer.ReadActivity;
import com.zenribex.txtviewer.db.BookList;

import static com.zenribex.nas.UploadTest.views;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/** The transfer list: tasks by type, pause and resume, removing and clearing, sub-tasks, my downloads, the transfer service. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
    private AppHost host;

    @After
    public void close() {
        // Clearing nas.rate here keeps a throttle left by a failed pause test from slowing later
        // tests in the same JVM.
        System.clearProperty("nas.rate");
        if (host != null) {
            host.close();
        }
    }

    private void start() throws Exception {
        host = UploadTest.signedInOnWifi();
    }

    /** Uploads the entries of a phone folder through the documents screen, as a user picks them. */
    private void upload(String folder, String... names) {
        View upload = UploadTest.documentsIn(host, folder);
        RecyclerView list = (RecyclerView) upload.findViewById(R.id.recyclerView);
        // Each named row is clicked to select it before upload_to_dir starts the upload, so the
        // order of the calls matters.
        for (String name : names) {
            host.click(UploadTest.row(list, name));
        }
        host.click(upload.findViewById(R.id.upload_to_dir));
    }

    /** The task list from the title bar, on the tab given (0 upload, 1 download, 2 backup); its list. */
    private RecyclerView openTasks(int tab) {
        host.click(R.id.fw_task_layout);
        // Waiting for the fragment first makes sure openTasksTab finds it through findFragment.
        host.waitForFragment(TaskListFragment.class);
        return openTasksTab(tab);
    }

    private static List<DMTask> uploads() {
        // Uploads are stored with tasktype "1"; the other tests use this to count and inspect
        // upload records.
        return DataSupport.where("tasktype = ?", "1").find(DMTask.class);
    }

    @Test
    public void uploadsAreListedUnderTheirTypeAndAFolderOpensItsFiles() throws Exception {
        AppHost.putPhoneFile("Documents/Trip/a.jpg", 2000);
        AppHost.putPhoneFile("Documents/Trip/b.txt", 100);
        AppHost.putPhoneFile("Documents/notes.txt", 100);
        start();
        // The Trip folder becomes a single task beside notes.txt, so the three phone files give
        // two upload tasks, which is the count of 2 awaited below.
        upload("Documents", "Trip", "notes.txt");
        host.until("both finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DataSupport.where("tasktype = ? and taskstatus = ?", "1", "3").count(DMTask.class) == 2;
            }
        });
        RecyclerView list = openTasks(0);
        List<String> texts = AppHost.texts(list);
        assertTrue(texts.toString(), texts.contains(String.format(host.app.getString(R.string.DM_Tasklist_Done), "2")));
        assertTrue(texts.toString(), texts.contains("Trip") && texts.contains("notes.txt"));
        // The empty-list hint lies outside the RecyclerView, so the download tab's parent view is
        // searched; tab 0 is then selected again so that list is the shown page.
        assertTrue(AppHost.texts((View) openTasksTab(1).getParent()).contains(host.app.getString(R.string.DM_Remind_Downloadlist_Null)));
        openTasksTab(0);

        host.click(UploadTest.row(list, "Trip"));
        View sub = host.waitForFragment(SubTaskFragment.class).getView();
        host.idle();
        // Sub-task rows exist only after a layout pass, so the view tree is laid out before their
        // texts are read.
        AppHost.layout(sub.getRootView());
        List<String> files = AppHost.texts(sub.findViewById(R.id.recyclerView));
        assertTrue(files.toString(), files.contains("a.jpg") && files.contains("b.txt"));
        host.top().onBackPressed();
        host.idle();
        // Going back needs a new layout of the upload list before its notes.txt row can be found
        // and clicked.
        AppHost.layout(list.getRootView());
        host.click(UploadTest.row(list, "notes.txt"));
        ReadActivity reader = host.waitFor(ReadActivity.class);
        assertNotNull(reader);
    }

    @Test
    public void aRunningUploadPausesAndResumes() throws Exception {
        AppHost.putPhoneFile("Movies/film.mkv", 12000 * 1024);
        start();
        // The box takes about 30 s for the film, far more than the user needs to pause it.
        System.setProperty("nas.rate", "400000");
        upload("Movies", "film.mkv");
        final RecyclerView list = openTasks(0);
        final String uploading = host.app.getString(R.string.DM_Tasklist_Remind_Uploaing);
        host.until("the upload running", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll lays out the list again so that status texts bound since the last
                // check become visible.
                AppHost.layout(list.getRootView());
                return AppHost.texts(list).contains(uploading);
            }
        });
        host.click(UploadTest.row(list, "film.mkv").findViewById(R.id.iv_operate));
        // Paused, and the box has dropped what it had written once it saw the stop, at its next chunk.
        host.until("the upload paused", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only one upload exists in this test, so the first record is the film; pausing
                // must also leave no partial file on the NAS.
                return uploads().get(0).getTaskStatus() == DMTask.DMTask_Status_Pause && !host.myFile("film.mkv").exists();
            }
        });
        host.idle();
        AppHost.layout(list.getRootView());
        assertTrue(AppHost.texts(UploadTest.row(list, "film.mkv")).contains(host.app.getString(R.string.DM_Tasklist_Remind_Pause)));

        // The throttle is dropped before resuming so the rest of the film goes at full speed.
        System.clearProperty("nas.rate");
        host.click(UploadTest.row(list, "film.mkv").findViewById(R.id.iv_operate));
        host.until("the upload finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploads().get(0).getTaskStatus() == DMTask.DMTask_Status_Success;
            }
        });
        // The resumed upload must produce the whole 12,288,000-byte file.
        assertEquals(12000 * 1024, host.myFile("film.mkv").length());
    }

    @Test
    public void offWifiAnUploadWaitsUntilTheUserAgreesToUseMobileData() throws Exception {
        AppHost.putPhoneFile("Documents/plan.doc", 700);
        host = AppHost.start();
        // No onWifi() call is made here, unlike signedInOnWifi(), so the upload is added while off
        // Wi-Fi; the task service is run by hand.
        host.autoSignIn();
        host.runServices(FileTaskService.class);
        upload("Documents", "plan.doc");
        Dialog warn = host.dialog();
        assertTrue(AppHost.texts(warn.getWindow().getDecorView()).contains(host.app.getString(R.string.DM_Remind_Add_Task_UnWifi)));
        // The left button leaves the task waiting; the row then shows the no-Wi-Fi text and, 2500
        // ms later, still no file has reached the NAS.
        host.click(warn.findViewById(R.id.btn_dialog_left));
        RecyclerView list = openTasks(0);
        assertTrue(AppHost.texts(UploadTest.row(list, "plan.doc")).contains(host.app.getString(R.string.DM_Tasklist_Remind_Nowifi)));
        host.idleFor(2500);
        assertFalse(host.myFile("plan.doc").exists());

        // Wi-Fi only (the default setting): continuing asks first.
        host.click(UploadTest.row(list, "plan.doc").findViewById(R.id.iv_operate));
        Dialog ask = host.dialog();
        assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains(host.app.getString(R.string.DM_Tasklist_Remind_Nowifi_Continue)));
        // Agreeing with the right button lets the waiting upload go ahead, and the test waits
        // until the file shows up on the NAS.
        host.click(ask.findViewById(R.id.btn_dialog_right));
        host.waitForFile(host.myFile("plan.doc"));
    }

    @Test
    public void aTaskIsRemovedAndTheFinishedOnesCleared() throws Exception {
        AppHost.putPhoneFile("Documents/a.txt", 10);
        AppHost.putPhoneFile("Documents/b.txt", 20);
        start();
        upload("Documents", "a.txt", "b.txt");
        // Both files must be on the NAS before the list is opened, so the done header can reach 2.
        host.waitForFile(host.myFile("a.txt"));
        host.waitForFile(host.myFile("b.txt"));
        final RecyclerView list = openTasks(0);
        host.until("both finished", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppHost.layout(list.getRootView());
                return AppHost.texts(list).contains(String.format(host.app.getString(R.string.DM_Tasklist_Done), "2"));
            }
        });
        // A long click opens the TaskDeleteFragmentDialog, and idling lets it show before its
        // remove button is clicked.
        UploadTest.row(list, "a.txt").performLongClick();
        host.idle();
        host.click(host.findFragment(TaskDeleteFragmentDialog.class).getView().findViewById(R.id.btn_remove));
        AppHost.layout(list.getRootView());
        assertFalse(AppHost.texts(list).contains("a.txt"));
        // Only b.txt's record is left after a.txt is removed.
        assertEquals(1, uploads().size());
        // Only the record goes: the file stays on the NAS.
        assertTrue(host.myFile("a.txt").isFile());

        // The first clear button in a header is used; confirming it removes all remaining finished
        // records, leaving none.
        host.click(views(list, R.id.tv_header_clear).get(0));
        Dialog ask = host.dialog();
        assertTrue(AppHost.texts(ask.getWindow().getDecorView()).contains(host.app.getString(R.string.DM_Tasklist_Tip_Remove_Done)));
        host.click(ask.findViewById(R.id.btn_dialog_right));
        assertEquals(0, uploads().size());
        assertTrue(AppHost.texts((View) list.getParent()).contains(host.app.getString(R.string.DM_Remind_Downloadlist_Null)));
    }

    @Test
    public void myDownloadsOpensDeletesAndHandsOnFiles() throws Exception {
        start();
        // Both files go straight into the download path, so the list shows them without any
        // transfer.
        File readme = AppHost.put(new File(FileOperationHelper.getInstance().getDownloadPath(), "readme.txt"), "read me");
        File photo = AppHost.put(new File(FileOperationHelper.getInstance().getDownloadPath(), "photo.jpg"), "jpeg");
        host.click(R.id.tab_me);
        host.click(host.findFragment(MeFragment.class).getView().findViewById(R.id.layout_download));
        View downloads = host.waitForFragment(MyDownloadFragment.class).getView();
        host.idle();
        RecyclerView list = (RecyclerView) downloads.findViewById(R.id.recyclerView);
        AppHost.layout(list.getRootView());
        host.click(UploadTest.row(list, "readme.txt"));
        ReadActivity reader = host.waitFor(ReadActivity.class);
        // The reader gets the file as a BookList extra whose path must be the one written above.
        assertEquals(readme.getPath(), ((BookList) reader.getIntent().getSerializableExtra("bookList")).getBookpath());
        // The reader is finished and the looper idled so the download list is on top again.
        reader.finish();
        host.idle();

        AppHost.layout(list.getRootView());
        UploadTest.row(list, "photo.jpg").performLongClick();
        host.idle();
        host.click(downloads.findViewById(R.id.task_openby));
        // The host records the intents sent outside the app; the last one is a chooser wrapping an
        // ACTION_VIEW with the jpeg type.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());

        host.click(downloads.findViewById(R.id.task_delete));
        // Deleting asks first; the right button confirms it.
        host.click(host.dialog().findViewById(R.id.btn_dialog_right));
        host.until("the photo deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !photo.exists();
            }
        });
        // Only the selected photo is deleted; readme.txt stays.
        assertTrue(readme.exists());
        AppHost.layout(list.getRootView());
        assertFalse(AppHost.texts(list).contains("photo.jpg"));
    }

    @Test
    public void theTransferServiceRunsAndShowsItsNotificationWhileMediaIsBackedUp() throws Exception {
        host = AppHost.start();
        host.onWifi();
        host.autoSignIn();
        FileTaskService service = host.runServices(FileTaskService.class);
        assertNotNull(service);
        // With media backup off, the service runs without a foreground notification.
        assertNull(shadowOf(service).getLastForegroundNotification());

        // Media backup switched on (as its settings screen stores it): from the next start the
        // service keeps a notification in the foreground.
        DMTaskSetting setting = host.app.getTaskSetting();
        setting.setAutoBackup(1);
        // saveOrUpdate() stores the setting so the restarted app reads backup as on.
        setting.saveOrUpdate();
        host.restart();
        host.waitFor(MainActivity.class);
        // After the restart the service is run again, so the check below is made on the new
        // service instance.
        service = host.runServices(FileTaskService.class);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        assertEquals(FileTaskService.CHANNEL_ID, shown.getChannelId());
        assertEquals(FileTaskService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());
    }

    /**
     * Child fragments are looked up by the tab index, which relies on their list order matching
     * the pager order; idling finishes the page switch before its page is laid out and its list
     * returned.
     */
    private RecyclerView openTasksTab(int tab) {
        TaskListFragment tasks = host.findFragment(TaskListFragment.class);
        ((ViewPager) tasks.getView().findViewById(R.id.viewPager)).setCurrentItem(tab);
        host.idle();
        View page = tasks.getChildFragmentManager().getFragments().get(tab).getView();
        AppHost.layout(page.getRootView());
        return (RecyclerView) page.findViewById(R.id.recyclerView);
    }
}
