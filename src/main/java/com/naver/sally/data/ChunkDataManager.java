/*
 * Keeps one shared manager of the map data stored under the app cache directory: a resource bundle
 * (style.json, category.csv, metadata.json) and one data folder per group, each with a version
 * mark file. Construction fetches online metadata, downloads the resource bundle when its recorded
 * version differs, and parses the style and category files into the metadata. It then removes data
 * folders that the metadata no longer lists. getInstance and startLoad build the manager on a
 * background task, guarded by a shared lock and a loading flag, and getInstance blocks callers
 * until it finishes. Downloads are unpacked to a temporary folder and then renamed into place.
 */
package com.naver.sally.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.naver.map.data.ChunkHelper;
import com.naver.map.model.ComplexGroupData;
import com.naver.map.model.GroupNode;
import com.naver.map.nml.NMLComplexGroup;
import com.naver.map.util.ChunkInputStream;
import com.naver.map.util.ProgressMonitor;
import com.naver.maroon.util.FileHelper;
import com.naver.maroon.util.JsonHelper;
import com.naver.maroon.util.LruCache;
import com.naver.sally.LineMapApplication;
import com.naver.sally.util.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChunkDataManager {
    private static final String RESOURCE_KEY = "resource";

    /**
     * Set when the last background construction threw and cleared when one succeeded; callers read
     * it through hasException().
     */
    private static boolean sHasExeption;

    /**
     * Guards changes to sLoading and sInstance, and is the monitor on which callers wait for a
     * background load or reload to finish.
     */
    private static final Object sLock = new Object();
    private static ChunkDataManager sInstance = null;
    /**
     * True while a background construction runs; while it is set, startLoad returns early and
     * getInstance waits.
     */
    private static boolean sLoading = false;

    /**
     * Replaced wholesale by reload, and only once the new metadata has been fully loaded.
     */
    private Metadata fMetadata;

    /**
     * Holds at most three opened group data objects keyed by group id; reload and deleteAll empty
     * it so that changed folders are reopened.
     */
    private final LruCache<String, ComplexGroupData> fGroupDatas = new LruCache<String, ComplexGroupData>(3);

    /**
     * Parent of the resource folder; the bundle lives in its "resource" subfolder, with its mark
     * file at resource/md5.
     */
    private final File fResourceRoot;
    /**
     * Holds one subfolder per group id; clearGarbages removes any entry whose name is not a group
     * in the metadata.
     */
    private final File fDataRoot;
    private File fNipsMetadataDir;
    private final Context fContext;

    /**
     * Creates the cache folders and runs the full initialize sequence; any failure propagates so
     * the caller can record it in sHasExeption.
     */
    private ChunkDataManager(Context context, Object newOnlineMetadata) throws Exception {
        fContext = context;

        File cacheDir = fContext.getCacheDir();
        fNipsMetadataDir = new File(cacheDir, "nips");
        fDataRoot = new File(cacheDir, "data");
        fResourceRoot = cacheDir;
        fNipsMetadataDir.mkdirs();

        initialize(newOnlineMetadata);
    }

    public static boolean hasException() {
        return sHasExeption;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    /**
     * 기존 데이타에 대해 업데이트 시작
     */
    public static void startLoad() {
        synchronized (sLock) {
            // A load already running sets sInstance itself; a second one would race with it.
            if (sLoading) {
                return;
            }
            // The old instance is kept so its metadata can be asked for a newer version; clearing
            // sInstance sends getInstance callers into the wait loop until this load finishes.
            final ChunkDataManager oldInstance = sInstance;
            sInstance = null;
            sLoading = true;

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    Object newOnlineMetadata = null;
                    // With no previous instance, newOnlineMetadata stays null and is passed to the
                    // constructor as null.
                    if (oldInstance != null) {
                        newOnlineMetadata = oldInstance.fMetadata.getNewVersion();
                        if (newOnlineMetadata == null) { // 업데이트 할 데이타가 없다면
                            // Nothing newer is available, so the old instance is restored as it
                            // is, without rebuilding.
                            sInstance = oldInstance;
                            finishLoad();
                            return null;
                        }
                    }

                    try {
                        sInstance = new ChunkDataManager(LineMapApplication.getInstance(), newOnlineMetadata);
                        sHasExeption = false;
                    } catch (Exception e) {
                        // On failure sInstance stays null, so the next getInstance call starts a
                        // fresh load.
                        sHasExeption = true;
                    }

                    finishLoad();
                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Clears the loading flag under the lock and wakes every thread waiting in getInstance.
     */
    private static void finishLoad() {
        synchronized (sLock) {
            sLoading = false;
            sLock.notifyAll();
        }
    }

    /**
     * Returns the current instance, or builds one on a background task and blocks until that is
     * done; it can return null if construction failed or the wait was interrupted.
     */
    public static ChunkDataManager getInstance() {
        if (sInstance != null)
            return sInstance;

        synchronized (sLock) {
            // A load started elsewhere, by startLoad or another getInstance call, is awaited
            // first; the loop rechecks the flag after every wakeup.
            while (sLoading) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return sInstance;
                }
            }

            if (sInstance != null)
                return sInstance;
            // Set before the task starts, so that other callers wait instead of starting a second
            // construction.
            sLoading = true;

            new AsyncTask<Void, Void, Void>() {

                protected Void doInBackground(Void... params) {
                    try {
                        sInstance = new ChunkDataManager(LineMapApplication.getInstance(), null);
                        sHasExeption = false;
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                        sHasExeption = true;
                    }

                    synchronized (sLock) {
                        sLoading = false;
                        // 다 끝났을때만 호출
                        sLock.notifyAll();
                    }

                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            // 그동안 기다림
            try {
                // The wait releases sLock, letting the task take it to clear sLoading and notify;
                // the task cannot notify before this wait, because it needs the lock this thread
                // holds until it waits.
                sLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return sInstance;
    }

    /**
     * Order matters: metadata must exist before the bundle is checked against its version, and the
     * bundle must be on disk before style.json, category.csv and metadata.json are read from it;
     * clearGarbages runs last, using the final metadata.
     */
    private void initialize(Object newOnlineMetadata) throws Exception {
        fMetadata = OnlineMetadata.retrieveOnlineMetadata(this, null, newOnlineMetadata);
        updateNipsMetadata(fMetadata); // nips 메타 데이타 업데이트
        downloadResource(fMetadata); // static data

        try {
            loadNMLComplexGroup(fMetadata); // style.json 읽음
        } catch (Exception e) {
            // A style file that fails to parse removes the whole cache directory, including the
            // resource mark file, so the next load downloads the bundle again.
            FileHelper.delete(fResourceRoot);
            throw e;
        }

        loadCategoryMap(fMetadata);
        joinMetadata(fMetadata);
        clearGarbages();
    }

    /**
     * Writes the metadata's geofence data as JSON to nips/nipsGeofence.json; failures are only
     * printed, so they do not stop initialization.
     */
    private void updateNipsMetadata(Metadata metadata) {
        try {
            Gson gson = new GsonBuilder().create();
            File file = new File(getNipsMetadataDir(), "nipsGeofence.json");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(gson.toJson(metadata.getGeofenceData()).getBytes("utf-8"));
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the optional metadata.json from the resource bundle into the metadata; a missing or
     * unreadable file is skipped.
     */
    private void joinMetadata(Metadata metadata) {
        JsonParser jp = new JsonParser();
        try {
            File file = new File(getResourceDir(), "metadata.json");
            if (!file.exists()) {
                return;
            }
            JsonElement je = jp.parse(new JsonReader(new InputStreamReader(new FileInputStream(file))));
            metadata.joinMetadata(je.getAsJsonObject());
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Removes every entry of the data folder whose name is not a group id in the current metadata,
     * including leftover .temp and .backup folders.
     */
    private void clearGarbages() {
        if (fDataRoot == null)
            return;

        File[] files = fDataRoot.listFiles();
        if (files == null)
            return;

        for (File file : files) {
            String key = file.getName();
            if (fMetadata.getGroupNode(key) == null) {
                FileHelper.delete(file);
            }
        }
    }

    /**
     * Removes only the group's extracted folder and the mark file inside it; any cached entry in
     * fGroupDatas is left in place.
     */
    public void deleteGroupData(String key) {
        FileHelper.delete(new File(fDataRoot, key));
    }

    /**
     * Refetches metadata, then refreshes and reparses the resource bundle on a background task
     * while the caller waits; the manager's metadata is swapped only after every step has
     * succeeded, and the result tells whether it did.
     */
    public boolean reload() {
        final AtomicBoolean result = new AtomicBoolean(false);

        synchronized (sLock) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        Metadata metadata = OnlineMetadata.retrieveOnlineMetadata(ChunkDataManager.this, null, null);
                        downloadResource(metadata);
                        ChunkDataManager.this.loadNMLComplexGroup(metadata);
                        ChunkDataManager.this.loadCategoryMap(metadata);
                        // Cached group data is dropped so that later loads reopen the folders.
                        ChunkDataManager.this.fGroupDatas.evictAll();

                        ChunkDataManager.this.fMetadata = metadata;
                        result.set(true);
                    } catch (Exception e) {
                        e.printStackTrace(System.out);
                    }

                    synchronized (sLock) {
                        // 다 끝났을때만 호출
                        sLock.notifyAll();
                    }

                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            // 그동안 기다림
            try {
                sLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result.get();
    }

    /**
     * Reads category.csv lines of the form name,priority into a map from name to float; lines with
     * fewer than two fields, an empty field or a non-numeric priority are skipped, so "cafe, 2.5"
     * maps cafe to 2.5.
     */
    private void loadCategoryMap(Metadata metadata) throws IOException {
        BufferedReader br = null;
        try {
            Map<String, Float> map = new HashMap<String, Float>();
            File file = new File(getResourceDir(), "category.csv");
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
            for (;;) {
                String line = br.readLine();
                if (line == null)
                    break;

                String[] arr = line.split(",");
                if (arr.length < 2)
                    continue;

                String category = arr[0].trim();
                if (category.length() == 0)
                    continue;

                String priority = arr[1].trim();
                if (priority.length() == 0)
                    continue;

                try {
                    float order = Float.parseFloat(priority);
                    map.put(category, order);
                } catch (Exception e) {
                    // ignore
                }
            }

            metadata.setCategoryMap(map);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                br.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Parses style.json into an NMLComplexGroup using this class's class loader and stores it on
     * the metadata; parse errors propagate to initialize.
     */
    private void loadNMLComplexGroup(Metadata metadata) throws IOException {
        File file = new File(getResourceDir(), "style.json");
        InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "utf-8");
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(isr);
        metadata.setNMLComplexGroup(JsonHelper.fromJson(je, NMLComplexGroup.class, this.getClass().getClassLoader()));
        isr.close();
    }

    public void downloadResource(Metadata metadata) throws IOException {
        // 데이타가 최신이 아니면 다운로드 한다.
        if (!hasResource() || !metadata.getResourceVersion().equals(getResourceVersion())) {
            // The resource stream is opened with a size of -1, while group downloads pass the
            // node's data size.
            saveResourceData(metadata.getResourceVersion(),
                    metadata.open(metadata.getResourceDownloadPath(), -1));
        }
    }

    /**
     * Downloads and unpacks one group only when isInvalidated reports it missing or at another
     * version; the monitor receives extraction progress.
     */
    public void downloadGroupData(Metadata metadata, String key, ProgressMonitor monitor) throws IOException {
        if (isInvalidated(key)) { // 업데이트된 데이타가 있다면
            GroupNode groupNode = metadata.getGroupNode(key);
            saveData(fDataRoot, key, metadata.getDataVersion(key), metadata.open(
                    metadata.getDataDownloadPath(key), (int) groupNode.getDataSize()), monitor);
       }
    }

    /**
     * Refreshes the resource bundle, then every group listed in the metadata; a failing group is
     * skipped so the rest still download, while a resource failure propagates.
     */
    public void downloadAll() throws IOException {
        downloadResource(fMetadata);

        for (GroupNode cn : fMetadata.getGroupNodes()) {
            String key = cn.getId();
            try {
                downloadGroupData(fMetadata, key, null);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    public Metadata getMetadata() {
        return fMetadata;
    }

    public boolean hasResource() {
        // The mark file, not the folder, decides whether the bundle counts as present.
        return getMarkFile(fResourceRoot, RESOURCE_KEY).exists();
    }

    public boolean hasGroupData(String key) {
        return getMarkFile(fDataRoot, key).exists();
    }

    public File getNipsMetadataDir() {
        return fNipsMetadataDir;
    }

    /**
     * Reads the first line of resource/md5, the version written by saveData; returns "-1" when the
     * file is missing or unreadable.
     */
    public String getResourceVersion() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(getMarkFile(fResourceRoot, RESOURCE_KEY)),
                            "utf-8"));

            String version = br.readLine();
            return version;
        } catch (Exception e) {
            return "-1";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Works like getResourceVersion, but on the group's mark file under the data folder.
     */
    public String getDataVersion(String key) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(getMarkFile(fDataRoot, key)), "utf-8"));

            String version = br.readLine();
            return version;
        } catch (Exception e) {
            return "-1";
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Lists entries of the data folder, shown as "name (id)" when the metadata knows the id and as
     * the bare name otherwise; returns an empty array when the folder cannot be listed.
     */
    public String[] getSavedComplexGroupNames() {
        List<String> names = new ArrayList<String>();
        File[] files = fDataRoot.listFiles();
        if (files == null) {
            return new String[0];
        }

        for (File file : files) {
            String key = file.getName();
            // key가 아닌 string도 넣기
            GroupNode gn = fMetadata.getGroupNode(key);
            if (gn != null) {
                names.add(gn.getName().toString() + " (" + key + ")");
            } else {
                names.add(key);
            }
        }

        return names.toArray(new String[names.size()]);
    }

    /**
     * Returns the cached group data, or opens it from the group's folder; if opening throws, the
     * folder is deleted so a later download replaces it, and null is returned.
     */
    public ComplexGroupData loadComplexGroupData(String key) {
        try {
            ComplexGroupData data = fGroupDatas.get(key);
            if (data == null) {
                data = new ComplexGroupData(getExtractDir(fDataRoot, key));
                fGroupDatas.put(key, data);
            }
            return data;
        } catch (Exception e) {
            try {
                deleteGroupData(key);
            } catch (Exception e1) {
                // ignore
            }

            return null;
        }
    }

    public void saveResourceData(String dataVersion, ChunkInputStream is) throws IOException {
        saveData(fResourceRoot, RESOURCE_KEY, dataVersion, is, null);
    }

    /**
     * Extracts the stream into key.temp, moves any current folder to key.backup, then renames
     * key.temp to key; only after that rename succeeds is the backup removed and the version
     * written to key/md5.
     */
    private void saveData(File root, String key, String dataVersion, ChunkInputStream is, ProgressMonitor monitor)
            throws IOException {
        File tempDir = getTempExtractDir(root, key);
        // Clears leftovers from an earlier interrupted extraction before extracting again.
        FileHelper.delete(tempDir);
        ChunkHelper.extract(is, tempDir, monitor);

        File targetDir = getExtractDir(root, key);
        File backupDir = getBackupExtractDir(root, key);

        if (targetDir.exists()) {
            targetDir.renameTo(backupDir);
        }

        if (tempDir.renameTo(targetDir)) {
            FileHelper.delete(backupDir);
            PrintStream ps = new PrintStream(new FileOutputStream(getMarkFile(root, key)), true, "utf-8");
            ps.println(dataVersion);
            ps.close();
        }
    }

    /**
     * The mark file is key/md5 inside the extracted folder itself, and it holds the version
     * string.
     */
    private File getMarkFile(File parent, String key) {
        File dir = new File(parent, key);
        return new File(dir, "md5");
    }

    public File getNBPDir(String groupId) {
        File dir = getExtractDir(fDataRoot, groupId);
        return new File(dir, "nbp");
    }

    private File getBackupExtractDir(File root, String key) {
        return new File(root, key + ".backup");
    }

    private File getTempExtractDir(File root, String key) {
        return new File(root, key + ".temp");
    }

    private File getExtractDir(File root, String key) {
        return new File(root, key);
    }

    /**
     * A group needs downloading when it has no mark file or when the metadata's version differs
     * from the one on disk, e.g. metadata "7" against a stored "6".
     */
    public boolean isInvalidated(String groupId) {
        return !hasGroupData(groupId) ||
                !this.fMetadata.getDataVersion(groupId).equals(this.getDataVersion(groupId));
    }

    public File getMapDir(String groupId) {
        File dir = getExtractDir(fDataRoot, groupId);
        return new File(dir, "map");
    }

    public File getResourceDir() {
        return getExtractDir(fResourceRoot, RESOURCE_KEY);
    }

    /**
     * Empties the group cache and deletes the data folder on a background task while the caller
     * blocks on a private lock; the resource bundle is left intact.
     */
    public void deleteAll() {
        final Object lock = new Object();

        synchronized (lock) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    fGroupDatas.evictAll();
                    FileHelper.delete(fDataRoot);

                    synchronized (lock) {
                        lock.notify();
                    }

                    return null;
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
