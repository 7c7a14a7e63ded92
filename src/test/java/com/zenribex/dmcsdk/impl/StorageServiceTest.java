/*
 * Exercises the SDK's storage APIs against a NAS host that each test logs into afresh and stops
 * afterwards. Setup records the user's private bucket id. The helpers build file handles in that
 * bucket, upload phone-side files synchronously and collect page names. Async operations report
 * through NasHost.Reply listener proxies: await returns the name of the callback that fired, and
 * the progress pairs and arguments are kept for later checks. Tests cover listing and paging, name
 * conflicts, the recycle bin, copy and move, transfers, search, tags, the hidden space, share
 * links and recent records.
 */
package com.zenribex.dmcsdk.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zenribex.dmcsdk.NasHost;
import com.zenribex.dmcsdk.NasHost.Reply;
import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.api.IDeviceUser;
import com.zenribex.dmcsdk.api.IHideSpace;
import com.zenribex.dmcsdk.api.IRecentService;
import com.zenribex.dmcsdk.api.IRecycleBin;
import com.zenribex.dmcsdk.api.IStorageService;
import com.zenribex.dmcsdk.model.DMBucketInfo;
import com.zenribex.dmcsdk.model.DMCopy;
import com.zenribex.dmcsdk.model.DMCopyAsync;
import com.zenribex.dmcsdk.model.DMDelete;
import com.zenribex.dmcsdk.model.DMDeleteAsync;
import com.zenribex.dmcsdk.model.DMDownload;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFileAttrInfo;
import com.zenribex.dmcsdk.model.DMFileCategoryType;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFileRecord;
import com.zenribex.dmcsdk.model.DMFileWithTag;
import com.zenribex.dmcsdk.model.DMHideSpaceInfo;
import com.zenribex.dmcsdk.model.DMRecycleBinPage;
import com.zenribex.dmcsdk.model.DMSearch;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.dmcsdk.model.DMSharePage;
import com.zenribex.dmcsdk.model.DMSortType;
import com.zenribex.dmcsdk.model.DMUpload;
import com.zenribex.dmcsdk.model.DMUploadAsync;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The NAS storage through the SDK's storage service, hidden space, recycle bin and recent records. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageServiceTest {
    /**
     * Each test gets new temporary folders for the host's data and the phone-side files, and JUnit
     * deletes them after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private IDeviceUser user;
    private IStorageService storage;
    private File phone;
    /**
     * Id of the user's private bucket, filled in by login; every handle built by my and put lives
     * in this bucket.
     */
    private long mine;

    @Before
    public void login() throws Exception {
        // Each test logs in as the PHONE client against a new, empty data folder.
        user = NasHost.login(tmp.newFolder(), NasHost.PHONE);
        storage = user.getStorageService();
        phone = tmp.newFolder("phone");
        // Keeps the id of the last non-public bucket. With the two buckets asserted in
        // bucketListHasThePublicBucketAndTheUsersOwn, that is the user's own. If no private bucket
        // were listed, mine would stay 0.
        for (DMBucketInfo bucket : storage.getBucketList()) {
            if (!bucket.isPublic()) {
                mine = bucket.getBucketId();
            }
        }
    }

    /**
     * Stops the host after every test, pass or fail.
     */
    @After
    public void stop() {
        NasHost.stop();
    }

    private DMFile my(String path) {
        return new DMFile(path, mine);
    }

    /**
     * Writes content as UTF-8 into a phone-side file named after the last path segment, uploads it
     * synchronously to path, and fails the test unless upload returns 0. Example: "/docs/note.txt"
     * becomes phone/note.txt, and a path with no slash gives lastIndexOf -1, so the whole string
     * is the name. Uploads with the same last segment reuse one local file, which works because
     * each upload finishes before the next write.
     */
    private DMFile put(String path, String content) throws Exception {
        File local = new File(phone, path.substring(path.lastIndexOf('/') + 1));
        Files.write(local.toPath(), content.getBytes(StandardCharsets.UTF_8));
        assertEquals(0, storage.upload(new DMUpload(local.getPath(), my(path), null)));
        return my(path);
    }

    /**
     * Keeps names in page order, so assertions against the result check sorting as well as
     * content.
     */
    private static List<String> names(DMFilePage page) {
        List<String> names = new ArrayList<>();
        for (DMFile file : page.getFiles()) {
            names.add(file.getName());
        }
        return names;
    }

    /**
     * Returns null for any status other than 200 instead of throwing, which lets share tests
     * assert a refused download with assertEquals(null, ...). Otherwise it returns the whole body.
     */
    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void bucketListHasThePublicBucketAndTheUsersOwn() {
        List<DMBucketInfo> buckets = storage.getBucketList();
        // The public bucket is listed first and the user's own bucket second, and that bucket's id
        // equals the user's id.
        assertEquals(2, buckets.size());
        assertTrue(buckets.get(0).isPublic());
        assertEquals("itself", buckets.get(1).getUserName());
        assertEquals(buckets.get(1).getUserId(), buckets.get(1).getBucketId());
    }

    @Test
    public void listPagesSortsAndFiltersByType() throws Exception {
        put("/a.jpg", "abc");
        put("/b.mp3", "0123456789");
        put("/c.txt", "x");
        storage.createDir(my("/d"));

        // The second and third arguments act as offset and count: offset 0 with count 3 gives d,
        // b.mp3 and a.jpg, and offset 3 below gives the remaining c.txt. In size-descending order
        // the directory d comes ahead of b.mp3 (10 bytes), then a.jpg (3 bytes), then c.txt (1
        // byte). The total of 4 counts all entries, not just the page.
        DMFilePage page = storage.getFilePage(my("/"), 0, 3, DMSortType.SIZE_DES).getFilePage();
        assertEquals(4, page.getTotalCount());
        assertEquals(Arrays.asList("d", "b.mp3", "a.jpg"), names(page));
        assertEquals(Arrays.asList("c.txt"), names(storage.getFilePage(my("/"), 3, 3, DMSortType.SIZE_DES).getFilePage()));
        // Filtering by the picture category leaves only a.jpg out of the three uploads and the
        // directory.
        DMFilePage pictures = storage.getFileTypePage(Collections.singletonList(DMFileCategoryType.E_PICTURE_CATEGORY),
                0, 10, DMSortType.NAME_ASC).getFilePage();
        assertEquals(Arrays.asList("a.jpg"), names(pictures));
    }

    @Test
    public void createDirRefusesAnExistingName() {
        assertEquals(0, storage.createDir(my("/docs")));
        assertTrue(storage.isExisted(my("/docs")));
        assertEquals(DMErrorCode.DM_FILE_IS_EXIST, storage.createDir(my("/docs")));
    }

    @Test
    public void renameRefusesATakenName() throws Exception {
        put("/x.txt", "x");
        put("/y.txt", "y");
        // A rename removes the old name. Renaming onto the existing y.txt is refused with
        // DM_FILE_IS_EXIST.
        assertEquals(0, storage.rename(my("/x.txt"), my("/z.txt")));
        assertFalse(storage.isExisted(my("/x.txt")));
        assertEquals(DMErrorCode.DM_FILE_IS_EXIST, storage.rename(my("/z.txt"), my("/y.txt")));
    }

    @Test
    public void deletedFilesAreRestoredOrDeletedForeverFromTheBin() throws Exception {
        // Both are final because the anonymous Runnable below reads them.
        final Reply delete = new Reply();
        final List<DMFile> files = Arrays.asList(put("/a.txt", "a"), put("/b.txt", "b"));
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                storage.deleteAsync(new DMDeleteAsync(files, delete.as(DMDeleteAsync.DeleteListener.class)));
            }
        });
        assertEquals("onDeleteSuccess", delete.await());
        // The last progress entry must show completion, with done equal to total, at 2.
        assertArrayEquals(new long[]{2, 2}, delete.progress.get(delete.progress.size() - 1));
        assertFalse(storage.isExisted(my("/a.txt")));
        IRecycleBin bin = storage.getRecycleBin();
        DMRecycleBinPage page = binPage(bin);
        // Deleted files go into the recycle bin. The listing puts /b.txt first, so index 1 is
        // /a.txt, which the restore below relies on.
        assertEquals(2, page.totalCount);
        assertEquals("/b.txt", page.files.get(0).path);

        Reply restore = new Reply();
        // Restoring page.files.get(1) brings /a.txt back to its old path. The bin reports
        // onSetSuccess for restore, permanent delete and clear alike.
        bin.restoreFiles(Collections.singletonList(page.files.get(1)), restore.as(IRecycleBin.RecycleBinProgressListener.class));
        assertEquals("onSetSuccess", restore.await());
        assertTrue(storage.isExisted(my("/a.txt")));

        Reply forever = new Reply();
        // Deleting /b.txt forever empties the bin, since /a.txt was already restored.
        bin.deleteFiles(Collections.singletonList(page.files.get(0)), forever.as(IRecycleBin.RecycleBinProgressListener.class));
        assertEquals("onSetSuccess", forever.await());
        assertEquals(0, binPage(bin).totalCount);

        // This synchronous delete with a null listener puts /a.txt back in the bin, so clear has
        // an entry to remove. Afterwards the file is neither in the bin nor in storage.
        storage.delete(new DMDelete(Collections.singletonList(my("/a.txt")), null));
        Reply clear = new Reply();
        bin.clear(clear.as(IRecycleBin.RecycleBinProgressListener.class));
        assertEquals("onSetSuccess", clear.await());
        assertEquals(0, binPage(bin).totalCount);
        assertFalse(storage.isExisted(my("/a.txt")));
    }

    /**
     * Lists the first 20 bin entries and fails unless onGetSuccess fires; arg() then returns the
     * DMRecycleBinPage the listener received.
     */
    private static DMRecycleBinPage binPage(IRecycleBin bin) {
        Reply page = new Reply();
        bin.getFilePage(0, 20, page.as(IRecycleBin.RecycleBinFilePageListener.class));
        assertEquals("onGetSuccess", page.await());
        return page.arg();
    }

    @Test
    public void copyKeepsTheSourceMoveTakesIt() throws Exception {
        put("/a.txt", "abc");
        storage.createDir(my("/copies"));
        storage.createDir(my("/moved"));
        final Reply copy = new Reply();
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                storage.copyAsync(new DMCopyAsync(Collections.singletonList(my("/a.txt")), my("/copies"), copy.as(DMCopyAsync.CopyListener.class)));
            }
        });
        assertEquals("onCopySuccess", copy.await());
        // One file of three bytes ("abc") ends at {3, 3}, so copy progress counts bytes.
        assertArrayEquals(new long[]{3, 3}, copy.progress.get(copy.progress.size() - 1));
        // The copy leaves the source in place. Copying again into /copies is refused because
        // /copies/a.txt now exists, and move then takes that copy out of /copies into /moved.
        assertTrue(storage.isExisted(my("/a.txt")));
        assertEquals(DMErrorCode.DM_FILE_IS_EXIST, storage.copy(new DMCopy(Collections.singletonList(my("/a.txt")), my("/copies"), null)));
        assertEquals(0, storage.move(new DMCopy(Collections.singletonList(my("/copies/a.txt")), my("/moved"), null)));
        assertFalse(storage.isExisted(my("/copies/a.txt")));
        assertTrue(storage.isExisted(my("/moved/a.txt")));
    }

    @Test
    public void uploadReportsProgressToTheTotalAndTheFileServerServesIt() throws Exception {
        // 300 * 1024 = 307200 bytes, each set to 7. The test expects the upload to report more
        // than one progress step for this size.
        byte[] bytes = new byte[300 * 1024];
        Arrays.fill(bytes, (byte) 7);
        final File local = new File(phone, "big.bin");
        Files.write(local.toPath(), bytes);
        final Reply upload = new Reply();
        NasHost.async(new Runnable() {
            @Override
            public void run() {
                storage.uploadAsync(new DMUploadAsync(local.getPath(), my("/big.bin"), upload.as(DMUploadAsync.UploadListener.class)));
            }
        });
        assertEquals("onUploadSuccess", upload.await());
        assertTrue(upload.progress.size() > 1);
        // The final progress pair is {307200, 307200}, so upload progress counts bytes up to the
        // file length.
        assertArrayEquals(new long[]{bytes.length, bytes.length}, upload.progress.get(upload.progress.size() - 1));

        // Even with offset 0 and count 0, the listing still returns big.bin, the only file at the
        // root, as its first entry.
        DMFile uploaded = storage.getFilePage(my("/"), 0, 0, DMSortType.NAME_ASC).getFilePage().getFiles().get(0);
        // The upload keeps the phone file's modification time. getFileUrl gives an HTTP address
        // from which fetch reads back the same 307200 bytes.
        assertEquals(local.lastModified(), uploaded.getLastModify());
        assertArrayEquals(bytes, fetch(storage.getFileUrl(uploaded)));
    }

    @Test
    public void downloadWritesIntoThePhoneFolder() throws Exception {
        put("/docs/note.txt", "hello");
        File target = tmp.newFolder("downloads");
        // The download lands in the target folder under the remote file's name. A missing source
        // returns DM_FILE_IS_NOT_EXIST.
        assertEquals(0, storage.download(new DMDownload(my("/docs/note.txt"), target.getPath(), null)));
        assertEquals("hello", new String(Files.readAllBytes(new File(target, "note.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(DMErrorCode.DM_FILE_IS_NOT_EXIST, storage.download(new DMDownload(my("/docs/gone.txt"), target.getPath(), null)));
    }

    @Test
    public void searchFindsNamesAndTags() throws Exception {
        put("/trips/holiday.jpg", "jpg");
        // The tag goes on the handle that put returns. The search for "beach" then finds notes.txt
        // through that tag, not its name, and the helper renders the hit as name:tag.
        storage.setTag(put("/notes.txt", "n"), Collections.singletonList("beach"));
        assertEquals(Arrays.asList("holiday.jpg"), search("holi"));
        assertEquals(Arrays.asList("notes.txt:beach"), search("beach"));
    }

    /**
     * Runs a name-or-tag search and waits for its first callback. The listener appends each result
     * as name or name:tag, then the sentinel "end", and NasHost.await polls until the sentinel
     * appears. The sentinel is removed before returning, so callers see only results, in NAME_ASC
     * order.
     */
    private List<String> search(String text) {
        final List<String> found = new ArrayList<>();
        storage.search(new DMSearch(new ArrayList<>(Collections.singletonList(text)), DMSearch.DMSearchType.TYPE_UNKNOW,
                new DMSearch.OnSearchListener() {
                    @Override
                    public void onFileSearched(List<DMFileWithTag> files) {
                        for (DMFileWithTag file : files) {
                            found.add(file.getName() + (file.getShowTag() != null ? ":" + file.getShowTag() : ""));
                        }
                        found.add("end");
                    }
                }), DMSortType.NAME_ASC);
        NasHost.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return found.contains("end");
            }
        });
        found.remove("end");
        return found;
    }

    @Test
    public void tagsAndAttributesReadBack() throws Exception {
        DMFile note = put("/docs/note.txt", "hello");
        put("/docs/sub/x.txt", "x");
        assertEquals(0, storage.setTag(note, Arrays.asList("work", "todo")));
        assertEquals(0, storage.addTags(Collections.singletonList(note), Collections.singletonList("draft")));
        DMFileAttrInfo attr = storage.getFileAttr(note).getAttrInfo();
        assertEquals(Arrays.asList("work", "todo", "draft"), attr.getTags());
        assertEquals(5, attr.getSize());
        DMFileAttrInfo dir = storage.getFileAttr(my("/docs")).getAttrInfo();
        // Directory counts include nested entries: /docs holds note.txt and sub, and sub holds
        // x.txt, which gives one folder and two files.
        assertEquals(1, dir.getFoderCount());
        assertEquals(2, dir.getFileCount());
        // A missing path returns a result that carries DM_FILE_IS_NOT_EXIST instead of throwing.
        assertEquals(DMErrorCode.DM_FILE_IS_NOT_EXIST, storage.getFileAttr(my("/none")).getErrorCode());
    }

    @Test
    public void hiddenSpaceOpensWithItsPasswordAndTakesFilesInAndOut() throws Exception {
        DMFile secret = put("/secret.txt", "s");
        IHideSpace hide = storage.getHideSpace();
        Reply set = new Reply();
        hide.setPassword("1234", set.as(IHideSpace.HideSpaceSetListener.class));
        assertEquals("onSetSuccess", set.await());
        Reply wrong = new Reply();
        hide.login("4321", wrong.as(IHideSpace.HideSpaceLoginListener.class));
        assertEquals("onLoginFailed", wrong.await());
        // The casts unbox the generic arg() result so assertEquals compares it as a number with
        // the int error code.
        assertEquals(DMErrorCode.DM_Password_Error, (int) (Integer) wrong.arg());
        Reply login = new Reply();
        hide.login("1234", login.as(IHideSpace.HideSpaceLoginListener.class));
        assertEquals("onLoginSuccess", login.await());
        Reply info = new Reply();
        hide.getHideSpaceBucketInfo(info.as(IHideSpace.HideSpaceBucketInfoListener.class));
        info.await();
        // The hidden bucket id is known only after login, through getHideSpaceBucketInfo. A handle
        // at "/" in that bucket serves as both the move target and the listing root.
        DMFile hidden = new DMFile("/", ((DMHideSpaceInfo) info.arg()).getBucketId());

        // Moving into the hidden bucket removes secret.txt from the user's bucket, and it then
        // shows up in the hidden listing. Moving /secret.txt back to the user's root restores it.
        assertEquals(0, storage.move(new DMCopy(Collections.singletonList(secret), hidden, null)));
        assertFalse(storage.isExisted(secret));
        assertEquals(Arrays.asList("secret.txt"), names(hidePage(hide, hidden).<DMFilePage>arg()));
        DMFile inside = new DMFile("/secret.txt", hidden.mBucketId);
        assertEquals(0, storage.move(new DMCopy(Collections.singletonList(inside), my("/"), null)));
        assertTrue(storage.isExisted(secret));

        Reply logout = new Reply();
        hide.logout(logout.as(IHideSpace.HideSpaceLogoutListener.class));
        assertEquals("onLogoutSuccess", logout.await());
        // After logout the same listing fires onGetFailed with DM_ERROR_UNAUTHORIZED.
        Reply closed = hidePage(hide, hidden);
        assertEquals("onGetFailed", closed.method);
        assertEquals(DMErrorCode.DM_ERROR_UNAUTHORIZED, (int) (Integer) closed.arg());
    }

    /**
     * Waits for whichever listing callback fires and returns the Reply without checking it, so
     * callers assert success or failure through its method and arg.
     */
    private static Reply hidePage(IHideSpace hide, DMFile dir) {
        Reply page = new Reply();
        hide.getFilePage(dir, 0, 20, DMSortType.NAME_ASC, page.as(IHideSpace.HideSpaceFilePageListener.class));
        page.await();
        return page;
    }

    @Test
    public void shareLinksServeTheirFileUntilCancelled() throws Exception {
        DMFile photo = put("/photo.jpg", "picture");
        Reply created = new Reply();
        // The share takes its name from the file. The share URL serves the content only when the
        // pw query parameter matches the share's password.
        storage.createShareAsync(Collections.singletonList(photo), true, 0, created.as(IStorageService.ShareCreateListener.class));
        assertEquals("onCreateSuccess", created.await());
        DMShareInfo share = created.arg();
        assertEquals("photo.jpg", share.getShareName());
        assertEquals(null, fetch(share.getShareUrl() + "?pw=wrong"));
        assertEquals("picture", new String(fetch(share.getShareUrl() + "?pw=" + share.getPassword()), StandardCharsets.UTF_8));

        // The share list holds this one share until cancelShare returns 0. After that the list is
        // empty, and the URL with the right password no longer answers 200.
        assertEquals(1, sharePage().totalCount);
        assertEquals(0, storage.cancelShare(share));
        assertEquals(0, sharePage().totalCount);
        assertEquals(null, fetch(share.getShareUrl() + "?pw=" + share.getPassword()));
    }

    /**
     * Reads the first 20 shares without checking which callback fired; arg() returns the
     * DMSharePage from the listener.
     */
    private DMSharePage sharePage() {
        Reply page = new Reply();
        storage.getShareFilePageAsync(0, 20, page.as(IStorageService.ShareFilePageListener.class));
        page.await();
        return page.arg();
    }

    @Test
    public void recentRecordsGroupTheUsersUploadsAndCanBeHidden() throws Exception {
        put("/trip/a.jpg", "a");
        put("/trip/b.mp4", "b");
        storage.createDir(my("/new"));
        IRecentService recent = user.getRecentService();
        // Two uploads into /trip and one new directory give two records. One has cmd 5 and is
        // listed first; the two uploads are grouped into one record with cmd 0.
        List<DMFileRecord> records = recent.getFileRecordPage(0, 10, 16).getRecords();
        assertEquals(2, records.size());
        assertEquals(5, records.get(0).getCmd());
        DMFileRecord uploads = records.get(1);
        assertEquals(0, uploads.getCmd());
        // The grouped record counts both uploads, one picture (a.jpg) and one video (b.mp4), and
        // gives the PHONE client as the nickname.
        assertEquals(2, uploads.getTotalChild());
        assertEquals(1, uploads.getPictureCount());
        assertEquals(1, uploads.getVideoCount());
        assertEquals(NasHost.PHONE, uploads.getNickName());
        // The aggregation page lists b.mp4 before a.jpg, the reverse of their upload order.
        assertEquals(Arrays.asList("b.mp4", "a.jpg"), names(recent.getAggregationPage(0, 10, uploads.getAggregateId())));

        // Hiding the grouped record drops the total to 1, which leaves only the other record.
        assertEquals(0, recent.hideFileRecord(uploads));
        assertEquals(1, recent.getFileRecordPage(0, 10, 16).getTotalCount());
    }
}
