// Stands in for the NAS box's USB port behind libDMCSdk: USB disks and cameras are folders of <disk>/.usb, with copy tasks and automatic backups.
package com.zenribex.nasstub;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMPTPBackupInfo;
import com.zenribex.dmcsdk.model.USBTaskInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A folder appearing under <disk>/.usb is a disk plugged in (one with a DCIM folder is a camera,
 * PTP); the box notices it within a second, or when the app lists USB disks. With the backup
 * setting of its kind on (mode 0), it is copied into the owner's space under /<its name>/, and
 * the progress goes to the PTP backup listeners. Copy tasks between the box and a USB disk run one
 * after another on the box's own thread.
 */
final class NasUsb {
    private final NasBox box;
    private final Map<String, Backup> backups = new LinkedHashMap<>();
    private final Map<Integer, Boolean> stopRequests = new LinkedHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "nas-usb");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Thread watcher;

    NasUsb(NasBox box) {
        this.box = box;
    }

    private File root() {
        return new File(box.disk, ".usb");
    }

    // ---------------------------------------------------------------- mounting

    /** A safely removed disk stays hidden until its folder changes. */
    boolean isMounted(String name) {
        synchronized (box) {
            File dir = new File(root(), name);
            if (name.startsWith(".") || !dir.isDirectory()) {
                return false;
            }
            Long removedAt = box.state.usbUnmounted.get(name);
            if (removedAt != null && removedAt != dir.lastModified()) {
                box.state.usbUnmounted.remove(name);
                box.state.usbSeen.remove(name);
                box.save();
                removedAt = null;
            }
            return removedAt == null;
        }
    }

    /** Looks for disks plugged in or pulled out since the last look. */
    List<String> scan() {
        List<String> mounted = new ArrayList<>();
        List<String> plugged = new ArrayList<>();
        synchronized (box) {
            String[] names = root().list();
            if (names != null) {
                for (String name : names) {
                    if (isMounted(name)) {
                        mounted.add(name);
                        if (!box.state.usbSeen.containsKey(name)) {
                            box.state.usbSeen.put(name, new File(root(), name).lastModified());
                            plugged.add(name);
                        }
                    }
                }
            }
            boolean gone = false;
            for (Iterator<String> it = box.state.usbSeen.keySet().iterator(); it.hasNext(); ) {
                String name = it.next();
                if (!new File(root(), name).isDirectory()) {
                    it.remove();
                    box.state.usbUnmounted.remove(name);
                    gone = true;
                }
            }
            if (gone || !plugged.isEmpty()) {
                box.save();
                box.changed(0);
            }
        }
        for (String name : plugged) {
            pluggedIn(name);
        }
        return mounted;
    }

    void startWatching() {
        if (watcher != null) {
            return;
        }
        watcher = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    scan();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "nas-usb-watch");
        watcher.setDaemon(true);
        watcher.start();
    }

    void stopWatching() {
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
    }

    DMFile[] infoList() {
        if (box.session == null) {
            return null;
        }
        List<String> names = scan();
        DMFile[] files = new DMFile[names.size()];
        for (int i = 0; i < files.length; i++) {
            File dir = new File(root(), names.get(i));
            files[i] = new DMFile(names.get(i), names.get(i), true, dir.getTotalSpace(), dir.lastModified());
            files[i].mBucketId = NasBox.USB_BUCKET;
            files[i].mUri = NasFiles.uri(NasBox.USB_BUCKET, names.get(i), dir.lastModified());
        }
        return files;
    }

    int mountNum() {
        return scan().size();
    }

    private static String usbName(String path) {
        try {
            String rel = NasFiles.normalize(path);
            return rel.isEmpty() ? "" : rel.split("/")[0];
        } catch (NasError e) {
            return "";
        }
    }

    /** Refused while a copy task of the disk is waiting or running. */
    int umount(String path) {
        String name = usbName(path);
        synchronized (box) {
            if (!isMounted(name)) {
                return DMErrorCode.DM_FILE_IS_NOT_EXIST;
            }
            for (NasState.UsbTask task : box.state.usbTasks) {
                if (task.usb.equals(name) && task.state < 2) {
                    return DMErrorCode.DM_ERROR_FILE_LOCKED;
                }
            }
            box.state.usbUnmounted.put(name, new File(root(), name).lastModified());
            box.save();
            box.changed(0);
            return 0;
        }
    }

    // ---------------------------------------------------------------- copy tasks

    /** copyType 1 exports box files to a USB folder, 2 imports USB files into the box. */
    int startTask(DMFile[] sources, DMFile dest, int copyType) {
        try {
            NasState.User user = box.user();
            if (sources == null || sources.length == 0 || (copyType != 1 && copyType != 2)) {
                return DMErrorCode.DM_Parameter_Error;
            }
            NasFiles.Loc to = box.files.resolveForWrite(dest.mBucketId, dest.mPath);
            if (!to.file.isDirectory()) {
                return DMErrorCode.DM_FILE_IS_NOT_EXIST;
            }
            final NasState.UsbTask task = new NasState.UsbTask();
            for (DMFile source : sources) {
                NasFiles.Loc from = box.files.resolve(source);
                if (!from.file.exists()) {
                    return DMErrorCode.DM_FILE_IS_NOT_EXIST;
                }
                if ((copyType == 1) == (from.bucket == NasBox.USB_BUCKET)) {
                    return DMErrorCode.DM_Parameter_Error;
                }
                task.sources.add(new NasState.FileRef(from.bucket, from.rel));
                task.srcBucket = from.bucket;
                task.srcPath = NasFiles.pathOf(from.bucket, from.parentRel());
            }
            if ((copyType == 1) != (to.bucket == NasBox.USB_BUCKET)) {
                return DMErrorCode.DM_Parameter_Error;
            }
            task.cmdType = copyType;
            task.desBucket = to.bucket;
            task.desPath = NasFiles.pathOf(to.bucket, to.rel);
            task.usb = copyType == 1 ? to.rel.split("/")[0] : task.sources.get(0).path.split("/")[0];
            task.startTime = System.currentTimeMillis() / 1000;
            final int userId = user.id;
            synchronized (box) {
                task.id = box.state.nextUsbTaskId++;
                box.state.usbTasks.add(task);
                box.save();
            }
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    runTask(task, userId);
                }
            });
            return 0;
        } catch (NasError e) {
            return e.code;
        }
    }

    private void runTask(NasState.UsbTask task, int userId) {
        List<File[]> pairs = new ArrayList<>();
        synchronized (box) {
            if (stopRequests.containsKey(task.id)) {
                finish(task, DMErrorCode.DM_ERROR_TASK_CANCELED);
                return;
            }
            task.state = 1;
            task.startTime = System.currentTimeMillis() / 1000;
            File dest = new File(box.files.rootOf(task.desBucket), stripRoot(task.desBucket, task.desPath));
            for (NasState.FileRef ref : task.sources) {
                File src = new File(box.files.rootOf(ref.bucket), ref.path);
                list(src, new File(dest, src.getName()), pairs);
            }
            for (File[] pair : pairs) {
                task.readCnt++;
                task.readSize += pair[0].length();
            }
        }
        long started = System.currentTimeMillis();
        for (File[] pair : pairs) {
            synchronized (box) {
                if (stopRequests.containsKey(task.id)) {
                    finish(task, DMErrorCode.DM_ERROR_TASK_CANCELED);
                    return;
                }
            }
            long size = pair[0].length();
            if (pair[1].isFile() && pair[1].length() == size) {
                synchronized (box) {
                    task.ignoreCnt++;
                    task.ignoreSize += size;
                }
                continue;
            }
            boolean ok = copy(pair[0], pair[1]);
            synchronized (box) {
                if (ok) {
                    task.finishCnt++;
                    task.finishSize += size;
                } else {
                    task.failedCnt++;
                    task.failedSize += size;
                }
                long seconds = Math.max(1, (System.currentTimeMillis() - started) / 1000);
                task.speed = task.finishSize / seconds;
            }
        }
        synchronized (box) {
            finish(task, task.failedCnt > 0 ? DMErrorCode.DM_ERROR_FILE_COPY : 0);
            NasState.User user = box.userById(userId);
            if (task.cmdType == 2 && user != null && task.finishCnt > 0) {
                for (NasState.FileRef ref : task.sources) {
                    String name = ref.path.substring(ref.path.lastIndexOf('/') + 1);
                    String rel = stripRoot(task.desBucket, task.desPath);
                    File file = new File(new File(box.files.rootOf(task.desBucket), rel), name);
                    box.sharing.record(user, 4, new NasFiles.Loc(task.desBucket, rel.isEmpty() ? name : rel + "/" + name, file));
                }
            }
        }
    }

    private static String stripRoot(long bucket, String path) {
        try {
            return NasFiles.normalize(path);
        } catch (NasError e) {
            return "";
        }
    }

    private void finish(NasState.UsbTask task, int result) {
        task.state = 2;
        task.result = result;
        task.endTime = System.currentTimeMillis() / 1000;
        stopRequests.remove(task.id);
        box.save();
        box.changed(0);
    }

    /** Every file below src, paired with where it goes below dst; names with "." are left out. */
    private static void list(File src, File dst, List<File[]> out) {
        if (src.isDirectory()) {
            String[] names = src.list();
            if (names != null) {
                for (String name : names) {
                    if (!name.startsWith(".")) {
                        list(new File(src, name), new File(dst, name), out);
                    }
                }
            }
        } else if (src.isFile()) {
            out.add(new File[]{src, dst});
        }
    }

    /**
     * With the setting nas.usb.rate (bytes per second, read per file; none or 0: no limit) a copy
     * takes as long as it would over a USB port of that speed.
     */
    private static boolean copy(File src, File dst) {
        dst.getParentFile().mkdirs();
        long rate = Long.parseLong(System.getProperty("nas.usb.rate", "0"));
        long started = System.currentTimeMillis();
        long done = 0;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[rate > 0 ? (int) Math.min(64 * 1024, Math.max(1, rate / 10)) : 64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
                long ahead = rate > 0 ? done * 1000 / rate - (System.currentTimeMillis() - started) : 0;
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException | InterruptedException e) {
            dst.delete();
            return false;
        }
        dst.setLastModified(src.lastModified());
        return true;
    }

    private static USBTaskInfo toInfo(NasState.UsbTask t) {
        return new USBTaskInfo(t.id, t.srcPath, t.desPath, (int) t.srcBucket, (int) t.desBucket, t.cmdType, (int) t.speed, t.state,
                t.result, t.finishCnt, t.finishSize, t.readSize, t.startTime, t.endTime, t.readCnt, t.ignoreCnt, t.ignoreSize,
                t.failedCnt, t.failedSize);
    }

    /** The disk's tasks, newest first. */
    USBTaskInfo[] taskList(String path) {
        String name = usbName(path);
        synchronized (box) {
            List<USBTaskInfo> list = new ArrayList<>();
            for (int i = box.state.usbTasks.size() - 1; i >= 0; i--) {
                if (box.state.usbTasks.get(i).usb.equals(name)) {
                    list.add(toInfo(box.state.usbTasks.get(i)));
                }
            }
            return list.toArray(new USBTaskInfo[0]);
        }
    }

    USBTaskInfo taskInfo(int id) {
        synchronized (box) {
            for (NasState.UsbTask task : box.state.usbTasks) {
                if (task.id == id) {
                    return toInfo(task);
                }
            }
            return null;
        }
    }

    /** Copy tasks of the disk still waiting or running. */
    int taskCount(String path) {
        String name = usbName(path);
        synchronized (box) {
            int n = 0;
            for (NasState.UsbTask task : box.state.usbTasks) {
                if (task.usb.equals(name) && task.state < 2) {
                    n++;
                }
            }
            return n;
        }
    }

    int stopTask(int id, int cmdType) {
        synchronized (box) {
            for (NasState.UsbTask task : box.state.usbTasks) {
                if (task.id == id && task.cmdType == cmdType) {
                    if (task.state < 2) {
                        stopRequests.put(id, true);
                    }
                    return 0;
                }
            }
            return DMErrorCode.DM_FILE_IS_NOT_EXIST;
        }
    }

    // ---------------------------------------------------------------- automatic backups

    private static final class Backup {
        String devName;
        int connect;
        int status;
        long scanCount;
        long skipCount;
        long alreadyCount;
        long totalCount;
        long scanBytes;
        long skipBytes;
        long alreadyBytes;
        long totalBytes;
        long speed;
        long startTime;
        long finishTime;
        boolean scanOver;
        volatile boolean cancel;

        DMPTPBackupInfo toInfo() {
            long remain = speed > 0 ? (totalBytes - alreadyBytes - skipBytes) / speed : 0;
            return new DMPTPBackupInfo(devName, connect, status, scanCount, skipCount, alreadyCount, totalCount, scanBytes,
                    skipBytes, alreadyBytes, totalBytes, remain, speed, startTime, finishTime, scanOver ? 1 : 0);
        }
    }

    private void pluggedIn(final String name) {
        final boolean camera = new File(new File(root(), name), "DCIM").isDirectory();
        final NasState.User owner;
        synchronized (box) {
            int mode = camera ? box.state.ptpBackupMode : box.state.usbBackupMode;
            owner = box.owner();
            box.log((camera ? "camera " : "USB disk ") + name + " plugged in");
            if (mode != 0 || owner == null) {
                return;
            }
        }
        final Backup backup = new Backup();
        backup.devName = name;
        backup.startTime = System.currentTimeMillis();
        synchronized (backups) {
            backups.put(name, backup);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runBackup(backup, new File(root(), name), new File(box.disk, "users/" + owner.id + "/" + name));
            }
        }, "nas-usb-backup");
        thread.setDaemon(true);
        thread.start();
    }

    private void report() {
        List<DMPTPBackupInfo> infos = new ArrayList<>();
        synchronized (backups) {
            for (Backup backup : backups.values()) {
                infos.add(backup.toInfo());
            }
        }
        NasCallbacks.ptpBackup(infos.toArray(new DMPTPBackupInfo[0]));
    }

    private void runBackup(Backup backup, File src, File dst) {
        report();
        List<File[]> pairs = new ArrayList<>();
        list(src, dst, pairs);
        for (File[] pair : pairs) {
            backup.scanCount++;
            backup.scanBytes += pair[0].length();
        }
        backup.totalCount = backup.scanCount;
        backup.totalBytes = backup.scanBytes;
        backup.scanOver = true;
        backup.status = 1;
        report();
        long started = System.currentTimeMillis();
        for (File[] pair : pairs) {
            if (backup.cancel) {
                backup.connect = DMErrorCode.DM_ERROR_TASK_CANCELED;
                break;
            }
            long size = pair[0].length();
            if (pair[1].isFile() && pair[1].length() == size) {
                backup.skipCount++;
                backup.skipBytes += size;
            } else if (box.disk.getUsableSpace() < size) {
                backup.connect = DMErrorCode.DM_ERROR_FILE_OUT_OF_SPACE;
                break;
            } else if (copy(pair[0], pair[1])) {
                backup.alreadyCount++;
                backup.alreadyBytes += size;
            } else {
                backup.connect = DMErrorCode.DM_ERROR_FILE_COPY;
                break;
            }
            backup.speed = backup.alreadyBytes * 1000 / Math.max(1, System.currentTimeMillis() - started);
            report();
        }
        backup.status = backup.connect == 0 ? 2 : 1;
        backup.finishTime = System.currentTimeMillis();
        box.changed(0);
        box.log("backup of " + backup.devName + " ended: " + backup.alreadyCount + " copied, " + backup.skipCount
                + " skipped, code " + backup.connect);
        report();
    }

    /** Stops the automatic backups still running; they end as interrupted. */
    int cancelBackup() {
        int n = 0;
        synchronized (backups) {
            for (Backup backup : backups.values()) {
                if (backup.finishTime == 0) {
                    backup.cancel = true;
                    n++;
                }
            }
        }
        return n > 0 ? 0 : DMErrorCode.DM_ERROR_GET_FILE_NULL;
    }
}
