// Stands in for the NAS box's records behind libDMCSdk: recent records, share links, share groups and face groups, kept in its state.
package com.zenribex.nasstub;

import com.zenribex.dmcsdk.api.DMErrorCode;
import com.zenribex.dmcsdk.model.DMFaceGroup;
import com.zenribex.dmcsdk.model.DMFaceGroupPage;
import com.zenribex.dmcsdk.model.DMFaceGroupPageResult;
import com.zenribex.dmcsdk.model.DMFaceImage;
import com.zenribex.dmcsdk.model.DMFaceImagePage;
import com.zenribex.dmcsdk.model.DMFaceImagePageResult;
import com.zenribex.dmcsdk.model.DMFile;
import com.zenribex.dmcsdk.model.DMFilePage;
import com.zenribex.dmcsdk.model.DMFileRecord;
import com.zenribex.dmcsdk.model.DMFileRecordPage;
import com.zenribex.dmcsdk.model.DMMemInfo;
import com.zenribex.dmcsdk.model.DMShareGroupInfo;
import com.zenribex.dmcsdk.model.DMShareGroupUserInfo;
import com.zenribex.dmcsdk.model.DMShareInfo;
import com.zenribex.dmcsdk.model.DMShareInfoResult;
import com.zenribex.dmcsdk.model.DMSharePage;
import com.zenribex.dmcsdk.model.DMSharePageResult;
import com.zenribex.dmcsdk.model.DMUserInfo;
import com.zenribex.dmcsdk.model.DMUserInfoResult;
import com.zenribex.dmcsdk.model.FaceRect;

import java.io.File;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Every method runs under the box's lock: these are quick state changes. */
final class NasSharing {
    /** Records of one user, command and folder within this time become one aggregated record. */
    private static final long AGGREGATE_WINDOW = 10 * 60 * 1000L;

    private final NasBox box;

    NasSharing(NasBox box) {
        this.box = box;
    }

    private NasFiles.Loc locate(long bucket, String path) throws NasError {
        return box.files.resolve(bucket, path);
    }

    // ---------------------------------------------------------------- recent records

    /** cmd as RecentDataAdapter reads it: 0 upload, 1 rename, 2 download, 4 copy, 5 new folder, 8 move, 9 backup. */
    void record(NasState.User user, int cmd, NasFiles.Loc loc) {
        if (loc.bucket != user.id && loc.bucket != NasBox.PUBLIC_BUCKET) {
            return;
        }
        synchronized (box) {
            long now = System.currentTimeMillis();
            String dir = loc.parentRel();
            NasState.Record last = box.state.records.isEmpty() ? null : box.state.records.get(box.state.records.size() - 1);
            if (last == null || last.userId != user.id || last.cmd != cmd || last.bucket != loc.bucket
                    || !last.dir.equals(dir) || now - last.time > AGGREGATE_WINDOW || last.hidden) {
                last = new NasState.Record();
                last.id = box.state.nextRecordId++;
                last.userId = user.id;
                last.cmd = cmd;
                last.bucket = loc.bucket;
                last.dir = dir;
                box.state.records.add(last);
            }
            last.time = now;
            last.paths.remove(loc.rel);
            last.paths.add(0, loc.rel);
            box.save();
        }
        box.changed(1);
    }

    /** The records the user can see (own space and public bucket), newest first; gone files are left out. */
    private List<Object[]> visibleRecords(NasState.User user) {
        List<Object[]> list = new ArrayList<>();
        for (int i = box.state.records.size() - 1; i >= 0; i--) {
            NasState.Record record = box.state.records.get(i);
            if (record.hidden || (record.bucket != user.id && record.bucket != NasBox.PUBLIC_BUCKET)) {
                continue;
            }
            List<NasFiles.Loc> files = new ArrayList<>();
            for (String rel : record.paths) {
                try {
                    NasFiles.Loc loc = locate(record.bucket, rel);
                    if (loc.file.exists()) {
                        files.add(loc);
                    }
                } catch (NasError ignored) {
                    // a file out of reach is not shown
                }
            }
            if (!files.isEmpty()) {
                list.add(new Object[]{record, files});
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    DMFileRecordPage recordPage(int offset, int count, int childCount) {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return null;
            }
            List<Object[]> all = visibleRecords(user);
            int from = Math.max(0, Math.min(offset, all.size()));
            int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
            List<DMFileRecord> records = new ArrayList<>();
            for (Object[] item : all.subList(from, to)) {
                NasState.Record r = (NasState.Record) item[0];
                List<NasFiles.Loc> files = (List<NasFiles.Loc>) item[1];
                int pictures = 0;
                int videos = 0;
                for (NasFiles.Loc loc : files) {
                    pictures += NasFiles.hasType(loc, 3) ? 1 : 0;
                    videos += NasFiles.hasType(loc, 1) ? 1 : 0;
                }
                List<NasFiles.Loc> shown = childCount > 0 && files.size() > childCount ? files.subList(0, childCount) : files;
                DMFile[] array = new DMFile[shown.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = box.files.toDMFile(shown.get(i));
                }
                NasState.User owner = box.userById(r.userId);
                // The record's time goes out in seconds (RecentDataAdapter multiplies it by 1000).
                records.add(new DMFileRecord(r.id, r.id, (int) r.bucket, files.size() > 1 ? 1 : 0, r.userId == user.id ? 1 : 0,
                        r.time / 1000, r.cmd, files.size(), pictures, videos, r.userId, owner != null ? owner.nickName : null, array));
            }
            box.listed(1);
            return new DMFileRecordPage(records.size(), all.size(), records.toArray(new DMFileRecord[0]));
        }
    }

    @SuppressWarnings("unchecked")
    DMFilePage aggregationPage(int offset, int count, int aggregateId) {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return null;
            }
            for (Object[] item : visibleRecords(user)) {
                if (((NasState.Record) item[0]).id == aggregateId) {
                    List<NasFiles.Loc> files = (List<NasFiles.Loc>) item[1];
                    int from = Math.max(0, Math.min(offset, files.size()));
                    int to = count <= 0 ? files.size() : Math.min(files.size(), from + count);
                    DMFile[] array = new DMFile[to - from];
                    for (int i = from; i < to; i++) {
                        array[i - from] = box.files.toDMFile(files.get(i));
                    }
                    box.listed(1);
                    return new DMFilePage(array.length, files.size(), 0, array);
                }
            }
            return new DMFilePage(0, 0, 0, new DMFile[0]);
        }
    }

    /** A user hides only records of their own. */
    int hideRecord(int logId, int userId, int bucketId) {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return DMErrorCode.DM_Not_Login;
            }
            for (NasState.Record r : box.state.records) {
                if (r.id == logId && r.userId == userId && r.bucket == bucketId) {
                    if (r.userId != user.id) {
                        return DMErrorCode.DM_ERROR_SET_RECENT_RECORD_HIDE;
                    }
                    r.hidden = true;
                    box.save();
                    box.changed(1);
                    return 0;
                }
            }
            return DMErrorCode.DM_ERROR_SET_RECENT_RECORD_HIDE;
        }
    }

    // ---------------------------------------------------------------- share links

    private String shareUrl(long id) {
        return "http://" + box.host + (box.port == 80 ? "" : ":" + box.port) + "/share/" + id;
    }

    private DMShareInfo toInfo(NasState.Share s) {
        boolean expired = s.expect > 0 && System.currentTimeMillis() - s.created > s.expect * 1000;
        return new DMShareInfo(expired ? 2 : 1, s.files.size(), s.hasPassword ? 1 : 0, s.id, s.expect, s.created, s.name,
                shareUrl(s.id), s.password);
    }

    /** A link the file server answers at /share/<id> (with ?pw= when it has a password); expect is in seconds, 0 for ever. */
    DMShareInfoResult createShare(DMFile[] files, int hasPassword, long expect, String path, String title) {
        synchronized (box) {
            try {
                NasState.User user = box.user();
                if (files == null || files.length == 0) {
                    return new DMShareInfoResult(DMErrorCode.DM_Parameter_Error, null);
                }
                NasState.Share share = new NasState.Share();
                for (DMFile file : files) {
                    NasFiles.Loc loc = box.files.resolve(file);
                    if (!loc.file.exists()) {
                        return new DMShareInfoResult(DMErrorCode.DM_FILE_IS_NOT_EXIST, null);
                    }
                    share.files.add(new NasState.FileRef(loc.bucket, loc.rel));
                }
                share.id = box.state.nextShareId++;
                share.userId = user.id;
                share.hasPassword = hasPassword == 1;
                if (share.hasPassword) {
                    String chars = "abcdefghjkmnpqrstuvwxyz23456789";
                    SecureRandom random = new SecureRandom();
                    StringBuilder pw = new StringBuilder();
                    for (int i = 0; i < 4; i++) {
                        pw.append(chars.charAt(random.nextInt(chars.length())));
                    }
                    share.password = pw.toString();
                }
                share.expect = expect;
                share.created = System.currentTimeMillis();
                share.path = path;
                share.name = title != null && !title.isEmpty() ? title : files[0].mName != null ? files[0].mName
                        : new File(files[0].mPath).getName();
                box.state.shares.add(share);
                box.save();
                return new DMShareInfoResult(0, toInfo(share));
            } catch (NasError e) {
                return new DMShareInfoResult(e.code, null);
            }
        }
    }

    DMSharePageResult sharePage(int offset, int count) {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return new DMSharePageResult(DMErrorCode.DM_Not_Login, null);
            }
            List<DMShareInfo> mine = new ArrayList<>();
            for (int i = box.state.shares.size() - 1; i >= 0; i--) {
                if (box.state.shares.get(i).userId == user.id) {
                    mine.add(toInfo(box.state.shares.get(i)));
                }
            }
            int from = Math.max(0, Math.min(offset, mine.size()));
            int to = count <= 0 ? mine.size() : Math.min(mine.size(), from + count);
            List<DMShareInfo> part = mine.subList(from, to);
            return new DMSharePageResult(0, new DMSharePage(part.size(), mine.size(), part.toArray(new DMShareInfo[0])));
        }
    }

    int cancelShare(long id, String url) {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return DMErrorCode.DM_Not_Login;
            }
            for (Iterator<NasState.Share> it = box.state.shares.iterator(); it.hasNext(); ) {
                NasState.Share share = it.next();
                if (share.id == id && share.userId == user.id) {
                    it.remove();
                    box.save();
                    return 0;
                }
            }
            return DMErrorCode.DM_FILE_IS_NOT_EXIST;
        }
    }

    /** The files of a live share link, for the file server; null when it is gone, expired or the password is wrong. */
    List<NasFiles.Loc> shareFiles(long id, String password) {
        synchronized (box) {
            for (NasState.Share share : box.state.shares) {
                if (share.id != id) {
                    continue;
                }
                if (toInfo(share).getShareStatus() == 2 || (share.hasPassword && !share.password.equals(password))) {
                    return null;
                }
                List<NasFiles.Loc> files = new ArrayList<>();
                for (NasState.FileRef ref : share.files) {
                    File base = box.files.rootOf(ref.bucket);
                    File file = ref.path.isEmpty() ? base : new File(base, ref.path);
                    if (file.exists()) {
                        files.add(new NasFiles.Loc(ref.bucket, ref.path, file));
                    }
                }
                return files;
            }
            return null;
        }
    }

    /** Bytes a link served count to its owner's share traffic, which stays when the link goes. */
    void served(long id, long bytes) {
        synchronized (box) {
            for (NasState.Share share : box.state.shares) {
                if (share.id == id) {
                    box.userById(share.userId).shareFlow += bytes;
                    box.save();
                }
            }
        }
    }

    /** The share traffic of the cloud account's user, 0 when the account is no user of the box. */
    long flowOf(long accountId) {
        synchronized (box) {
            NasState.User user = box.userByAccount(accountId);
            return user == null ? 0 : user.shareFlow;
        }
    }

    // ---------------------------------------------------------------- share groups

    /** A share group is a folder of the public bucket named after it; members read it, authority 1 and 2 change it. */
    boolean mayWriteGroupFolder(NasState.User user, String folder) {
        synchronized (box) {
            for (NasState.Group group : box.state.groups) {
                if (group.name.equals(folder)) {
                    Integer authority = group.members.get(user.id);
                    return authority != null && authority <= 2;
                }
            }
            return true;
        }
    }

    /** A group's name is its folder's name in the public bucket. */
    private static boolean isFolderName(String name) {
        return name != null && !name.trim().isEmpty() && !name.contains("/") && !name.startsWith(".");
    }

    private NasState.Group group(int id) {
        for (NasState.Group group : box.state.groups) {
            if (group.id == id) {
                return group;
            }
        }
        return null;
    }

    private DMShareGroupInfo toInfo(NasState.Group g, NasState.User viewer) {
        List<DMShareGroupUserInfo> members = new ArrayList<>();
        for (Map.Entry<Integer, Integer> m : g.members.entrySet()) {
            NasState.User u = box.userById(m.getKey());
            members.add(new DMShareGroupUserInfo(m.getKey(), u != null ? u.nickName : null, u != null ? u.icon : null,
                    m.getValue(), m.getKey() == g.creator));
        }
        NasState.User creator = box.userById(g.creator);
        Integer status = g.status.get(viewer.id);
        return new DMShareGroupInfo(g.id, g.name, status == null ? 0 : status, g.creator, creator != null ? creator.nickName : null,
                creator != null ? creator.icon : null, g.time / 1000, members.toArray(new DMShareGroupUserInfo[0]));
    }

    DMShareGroupInfo[] groupList() {
        synchronized (box) {
            NasState.User user = box.session;
            if (user == null) {
                return null;
            }
            List<DMShareGroupInfo> list = new ArrayList<>();
            for (NasState.Group g : box.state.groups) {
                if (g.members.containsKey(user.id)) {
                    list.add(toInfo(g, user));
                }
            }
            return list.toArray(new DMShareGroupInfo[0]);
        }
    }

    DMShareGroupInfo groupDetail(int id) {
        synchronized (box) {
            NasState.User user = box.session;
            NasState.Group g = group(id);
            return user == null || g == null || !g.members.containsKey(user.id) ? null : toInfo(g, user);
        }
    }

    /** Groups the user has not opened since being added. */
    int groupNewNum() {
        synchronized (box) {
            NasState.User user = box.session;
            int n = 0;
            if (user != null) {
                for (NasState.Group g : box.state.groups) {
                    Integer status = g.status.get(user.id);
                    n += status != null && status == 1 ? 1 : 0;
                }
            }
            return n;
        }
    }

    private static int authorityOf(DMMemInfo info) {
        try {
            Field field = DMMemInfo.class.getDeclaredField("authority");
            field.setAccessible(true);
            return field.getInt(info);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    int createGroup(String name, DMMemInfo[] members) {
        synchronized (box) {
            try {
                NasState.User user = box.user();
                if (!isFolderName(name)) {
                    return DMErrorCode.DM_Parameter_Error;
                }
                NasFiles.Loc folder = box.files.resolve(NasBox.PUBLIC_BUCKET, "/" + name);
                if (folder.file.exists()) {
                    return DMErrorCode.DM_FILE_IS_EXIST;
                }
                folder.file.mkdirs();
                NasState.Group g = new NasState.Group();
                g.id = box.state.nextGroupId++;
                g.name = name;
                g.creator = user.id;
                g.time = System.currentTimeMillis();
                g.members.put(user.id, 1);
                g.status.put(user.id, 0);
                box.state.groups.add(g);
                int ret = addMembers(g, members);
                box.save();
                box.changed(0);
                return ret;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    private int addMembers(NasState.Group g, DMMemInfo[] members) {
        if (members != null) {
            for (DMMemInfo m : members) {
                NasState.User u = box.userById(m.getUserId());
                if (u == null || u.type != 0) {
                    return DMErrorCode.DM_ERROR_USERNAME_NOT_FOUND;
                }
                int authority = authorityOf(m);
                g.members.put(u.id, authority == 2 ? 2 : 3);
                g.status.put(u.id, 1);
            }
        }
        return 0;
    }

    private NasState.Group ownGroup(int id) throws NasError {
        NasState.User user = box.user();
        NasState.Group g = group(id);
        if (g == null) {
            throw new NasError(DMErrorCode.DM_FILE_IS_NOT_EXIST);
        }
        if (g.creator != user.id) {
            throw new NasError(DMErrorCode.DM_Permission_Denied);
        }
        return g;
    }

    int addMembers(int id, DMMemInfo[] members) {
        synchronized (box) {
            try {
                int ret = addMembers(ownGroup(id), members);
                box.save();
                return ret;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    /** The creator removes anyone but himself; a member may leave. */
    int removeMember(int id, int userId) {
        synchronized (box) {
            try {
                NasState.User user = box.user();
                NasState.Group g = group(id);
                if (g == null || !g.members.containsKey(userId)) {
                    return DMErrorCode.DM_FILE_IS_NOT_EXIST;
                }
                if (userId == g.creator || (user.id != g.creator && user.id != userId)) {
                    return DMErrorCode.DM_Permission_Denied;
                }
                g.members.remove(userId);
                g.status.remove(userId);
                box.save();
                return 0;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    int setAuthority(int id, int userId, int authority) {
        synchronized (box) {
            try {
                NasState.Group g = ownGroup(id);
                if (!g.members.containsKey(userId) || userId == g.creator || (authority != 2 && authority != 3)) {
                    return DMErrorCode.DM_Parameter_Error;
                }
                g.members.put(userId, authority);
                box.save();
                return 0;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    /** The group's folder is renamed with it. */
    int renameGroup(int id, String name) {
        synchronized (box) {
            try {
                NasState.Group g = ownGroup(id);
                if (!isFolderName(name)) {
                    return DMErrorCode.DM_Parameter_Error;
                }
                NasFiles.Loc from = box.files.resolve(NasBox.PUBLIC_BUCKET, "/" + g.name);
                NasFiles.Loc to = box.files.resolve(NasBox.PUBLIC_BUCKET, "/" + name);
                if (to.file.exists()) {
                    return DMErrorCode.DM_FILE_IS_EXIST;
                }
                if (from.file.exists() && !from.file.renameTo(to.file)) {
                    return DMErrorCode.DM_ERROR_RENAME;
                }
                fileMoved(from, to);
                g.name = name;
                box.save();
                box.changed(0);
                return 0;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    int setGroupStatus(int id, int status) {
        synchronized (box) {
            NasState.User user = box.session;
            NasState.Group g = group(id);
            if (user == null) {
                return DMErrorCode.DM_Not_Login;
            }
            if (g == null || !g.members.containsKey(user.id)) {
                return DMErrorCode.DM_FILE_IS_NOT_EXIST;
            }
            g.status.put(user.id, status);
            box.save();
            return 0;
        }
    }

    /** Dissolving a group puts its folder into the creator's recycle bin. */
    int cancelGroup(int id) {
        try {
            NasState.Group g;
            synchronized (box) {
                g = ownGroup(id);
            }
            NasFiles.Loc folder = box.files.resolve(NasBox.PUBLIC_BUCKET, "/" + g.name);
            if (folder.file.exists()) {
                DMFile file = box.files.toDMFile(folder);
                int ret = box.files.delete(new DMFile[]{file}, -1);
                if (ret != 0) {
                    return ret;
                }
            }
            synchronized (box) {
                box.state.groups.remove(g);
                box.save();
            }
            return 0;
        } catch (NasError e) {
            return e.code;
        }
    }

    DMUserInfoResult nonMembers(int id) {
        synchronized (box) {
            NasState.Group g = group(id);
            if (box.session == null) {
                return new DMUserInfoResult(DMErrorCode.DM_Not_Login, null);
            }
            if (g == null) {
                return new DMUserInfoResult(DMErrorCode.DM_FILE_IS_NOT_EXIST, null);
            }
            List<DMUserInfo> list = new ArrayList<>();
            for (NasState.User u : box.state.users) {
                if (u.type == 0 && !g.members.containsKey(u.id)) {
                    list.add(new DMUserInfo(u.id, u.nickName, u.icon));
                }
            }
            return new DMUserInfoResult(0, list.toArray(new DMUserInfo[0]));
        }
    }

    /** A cleared user leaves every group, link and face group. */
    void dropUser(int userId) {
        synchronized (box) {
            for (NasState.Group g : box.state.groups) {
                g.members.remove(userId);
                g.status.remove(userId);
            }
            for (Iterator<NasState.Share> it = box.state.shares.iterator(); it.hasNext(); ) {
                if (it.next().userId == userId) {
                    it.remove();
                }
            }
            for (Iterator<NasState.FaceGroup> it = box.state.faceGroups.iterator(); it.hasNext(); ) {
                if (it.next().userId == userId) {
                    it.remove();
                }
            }
        }
    }

    // ---------------------------------------------------------------- face groups

    /**
     * The stand-in recognizes no faces: a group is made of the pictures put into it (an unknown
     * group id starts a new group), every other picture of the user is a candidate, and a grouped
     * picture's face is the whole picture.
     */
    private void checkFaceService() throws NasError {
        box.user();
        if (!box.state.faceEnable) {
            throw new NasError(DMErrorCode.DM_Permission_Denied);
        }
    }

    private List<NasFiles.Loc> images(NasState.FaceGroup g) {
        List<NasFiles.Loc> list = new ArrayList<>();
        for (NasState.FileRef ref : g.images) {
            try {
                NasFiles.Loc loc = locate(ref.bucket, ref.path);
                if (loc.file.isFile()) {
                    list.add(loc);
                }
            } catch (NasError ignored) {
                // out of reach
            }
        }
        return list;
    }

    private DMFaceImage toImage(NasFiles.Loc loc) {
        return new DMFaceImage(loc.name(), NasFiles.pathOf(loc.bucket, loc.rel),
                NasFiles.uri(loc.bucket, loc.rel, loc.file.lastModified()), 0, loc.file.length(), loc.file.lastModified(), loc.bucket);
    }

    private NasState.FaceGroup faceGroup(String id) {
        for (NasState.FaceGroup g : box.state.faceGroups) {
            if (g.id.equals(id) && box.session != null && g.userId == box.session.id) {
                return g;
            }
        }
        return null;
    }

    private DMFaceImagePage imagePage(List<NasFiles.Loc> all, int offset, int count) {
        int from = Math.max(0, Math.min(offset, all.size()));
        int to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        DMFaceImage[] array = new DMFaceImage[to - from];
        for (int i = from; i < to; i++) {
            array[i - from] = toImage(all.get(i));
        }
        return new DMFaceImagePage(array.length, all.size(), array);
    }

    DMFaceGroupPageResult faceGroups(int offset, int count) {
        synchronized (box) {
            try {
                checkFaceService();
                List<DMFaceGroup> list = new ArrayList<>();
                for (NasState.FaceGroup g : box.state.faceGroups) {
                    List<NasFiles.Loc> images = images(g);
                    if (g.userId == box.session.id && !images.isEmpty()) {
                        list.add(new DMFaceGroup(g.id, g.name, images.size(), toImage(images.get(0))));
                    }
                }
                int from = Math.max(0, Math.min(offset, list.size()));
                int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
                List<DMFaceGroup> part = list.subList(from, to);
                return new DMFaceGroupPageResult(0, new DMFaceGroupPage(part.size(), list.size(), part.toArray(new DMFaceGroup[0])));
            } catch (NasError e) {
                return new DMFaceGroupPageResult(e.code, null);
            }
        }
    }

    DMFaceImagePageResult faceImages(String groupId, int offset, int count) {
        synchronized (box) {
            try {
                checkFaceService();
                NasState.FaceGroup g = faceGroup(groupId);
                if (g == null) {
                    return new DMFaceImagePageResult(DMErrorCode.DM_FILE_IS_NOT_EXIST, null);
                }
                return new DMFaceImagePageResult(0, imagePage(images(g), offset, count));
            } catch (NasError e) {
                return new DMFaceImagePageResult(e.code, null);
            }
        }
    }

    DMFaceImagePageResult faceCandidates(int offset, int count) {
        try {
            List<NasFiles.Loc> pictures = new ArrayList<>();
            List<String> grouped = new ArrayList<>();
            synchronized (box) {
                checkFaceService();
                for (NasState.FaceGroup g : box.state.faceGroups) {
                    if (g.userId == box.session.id) {
                        for (NasState.FileRef ref : g.images) {
                            grouped.add(ref.bucket + ":" + ref.path);
                        }
                    }
                }
            }
            for (NasFiles.Loc loc : box.files.walk()) {
                if (NasFiles.hasType(loc, 3) && !grouped.contains(loc.key())) {
                    pictures.add(loc);
                }
            }
            return new DMFaceImagePageResult(0, imagePage(pictures, offset, count));
        } catch (NasError e) {
            return new DMFaceImagePageResult(e.code, null);
        }
    }

    /** Image paths name pictures of the user's space, else of the public bucket. */
    private NasState.FileRef pictureRef(String path) throws NasError {
        NasFiles.Loc loc = locate(box.user().id, path);
        if (!loc.file.isFile()) {
            loc = locate(NasBox.PUBLIC_BUCKET, path);
        }
        if (!loc.file.isFile() || !NasFiles.hasType(loc, 3)) {
            throw new NasError(DMErrorCode.DM_FILE_IS_NOT_EXIST);
        }
        return new NasState.FileRef(loc.bucket, loc.rel);
    }

    int addFaceImages(String groupId, String[] paths) {
        synchronized (box) {
            try {
                checkFaceService();
                NasState.FaceGroup g = faceGroup(groupId);
                if (g == null) {
                    g = new NasState.FaceGroup();
                    g.id = groupId != null && !groupId.isEmpty() ? groupId : "face" + box.state.nextFaceGroupId++;
                    g.name = "";
                    g.userId = box.session.id;
                    box.state.faceGroups.add(g);
                }
                for (String path : paths) {
                    NasState.FileRef ref = pictureRef(path);
                    removeImage(ref);
                    g.images.add(ref);
                }
                box.save();
                return 0;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    /** A picture belongs to one face group at a time. */
    private void removeImage(NasState.FileRef ref) {
        for (NasState.FaceGroup g : box.state.faceGroups) {
            for (Iterator<NasState.FileRef> it = g.images.iterator(); it.hasNext(); ) {
                NasState.FileRef r = it.next();
                if (r.bucket == ref.bucket && r.path.equals(ref.path)) {
                    it.remove();
                }
            }
        }
    }

    int deleteFaceImages(String groupId, String[] paths) {
        synchronized (box) {
            try {
                checkFaceService();
                NasState.FaceGroup g = faceGroup(groupId);
                if (g == null) {
                    return DMErrorCode.DM_FILE_IS_NOT_EXIST;
                }
                for (String path : paths) {
                    String rel = NasFiles.normalize(path);
                    for (Iterator<NasState.FileRef> it = g.images.iterator(); it.hasNext(); ) {
                        if (it.next().path.equals(rel)) {
                            it.remove();
                        }
                    }
                }
                if (g.images.isEmpty()) {
                    box.state.faceGroups.remove(g);
                }
                box.save();
                return 0;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    int setFaceGroupName(String groupId, String name) {
        synchronized (box) {
            try {
                checkFaceService();
                NasState.FaceGroup g = faceGroup(groupId);
                if (g == null) {
                    return DMErrorCode.DM_FILE_IS_NOT_EXIST;
                }
                g.name = name;
                box.save();
                return 0;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    /** The other groups' pictures join the first group. */
    int unionFaceGroups(String[] ids) {
        synchronized (box) {
            try {
                checkFaceService();
                if (ids == null || ids.length < 2) {
                    return DMErrorCode.DM_Parameter_Error;
                }
                NasState.FaceGroup first = faceGroup(ids[0]);
                if (first == null) {
                    return DMErrorCode.DM_FILE_IS_NOT_EXIST;
                }
                for (int i = 1; i < ids.length; i++) {
                    NasState.FaceGroup other = faceGroup(ids[i]);
                    if (other == null) {
                        return DMErrorCode.DM_FILE_IS_NOT_EXIST;
                    }
                    if (other != first) {
                        first.images.addAll(other.images);
                        box.state.faceGroups.remove(other);
                    }
                }
                box.save();
                return 0;
            } catch (NasError e) {
                return e.code;
            }
        }
    }

    FaceRect[] faceRects(long bucket, String path) {
        synchronized (box) {
            try {
                checkFaceService();
                NasFiles.Loc loc = locate(bucket, path);
                List<FaceRect> rects = new ArrayList<>();
                for (NasState.FaceGroup g : box.state.faceGroups) {
                    for (NasState.FileRef ref : g.images) {
                        if (ref.bucket == loc.bucket && ref.path.equals(loc.rel)) {
                            NasFiles.Exif exif = box.files.exif(loc.file);
                            rects.add(new FaceRect(g.id, g.name, 0, exif.height, 0, exif.width, exif.width, exif.height));
                        }
                    }
                }
                return rects.toArray(new FaceRect[0]);
            } catch (NasError e) {
                return null;
            }
        }
    }

    /** Face pictures follow a file (or folder) that moves. */
    void fileMoved(NasFiles.Loc from, NasFiles.Loc to) {
        synchronized (box) {
            for (NasState.FaceGroup g : box.state.faceGroups) {
                for (NasState.FileRef ref : g.images) {
                    if (ref.bucket == from.bucket && (ref.path.equals(from.rel) || ref.path.startsWith(from.rel + "/"))) {
                        ref.bucket = to.bucket;
                        ref.path = to.rel + ref.path.substring(from.rel.length());
                    }
                }
            }
        }
    }
}
