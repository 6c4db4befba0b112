/*
 * Keeps the single saved project in a project subdirectory of the cache as project.json plus
 * preview.jpeg, and caches it in a static instance. save writes both files and replaces the
 * instance, getInstance reads them back lazily, and clear deletes them. save and clear each
 * dispatch a broadcast through the app's broadcaster. Lookbooks and backgrounds are stored only by
 * id and resolved again against the design library on load.
 */
package com.beltatra.studio.project;

import com.beltatra.BeltatraApp;
import com.beltatra.presto.image.Photo;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.FileUtil;
import com.beltatra.presto.util.Log2;
import com.beltatra.presto.util.ObjectList;
import com.beltatra.presto.util.PropertyBag;
import com.beltatra.studio.project.design.BackgroundItem;
import com.beltatra.studio.project.design.CameraBackground;
import com.beltatra.studio.project.design.DesignLibrary;
import com.beltatra.studio.project.design.Lookbook;
import com.beltatra.studio.project.lookbook.LookbookEntry;

import java.io.IOException;
import java.util.Arrays;

public class ProjectStore {

    private static ProjectStore instance;

    public final ProjectData project;
    public final Photo preview;
    public final ObjectList books;
    public final ObjectList backs;
    public final int categoryId;

    private ProjectStore(ProjectData project, Photo preview, ObjectList books, ObjectList backs, int categoryId) {
        this.project = project;
        this.preview = preview;
        this.books = books;
        this.backs = backs;
        this.categoryId = categoryId;
    }

    /**
     * A failed load is logged and yields null, as do missing files; the instance then stays null,
     * so every later call tries loading again.
     */
    public static ProjectStore getInstance() {
        if (instance == null) {
            try {
                instance = load();
            } catch (Throwable ex) {
                Log2.logThrowable(ex);
            }
        }
        return instance;
    }

    /**
     * The returned path ends with a slash so file names can be appended directly.
     */
    private static String getProjectDir(boolean create) {
        String dir = FileUtil.getCacheDir() + "/project";
        if (create) {
            if (!FileUtil.exists(dir)) {
                FileUtil.makeDirs(dir);
            }
        }
        return dir + "/";
    }

    public static void save(ProjectData p, Photo preview, ObjectList<Lookbook> books, ObjectList<BackgroundItem> backs, int category) throws IOException{
        // The cached instance is dropped first, so if writing fails later, getInstance reloads
        // whatever is on disk instead of returning a stale project.
        instance = null;
        String projectRootDir = getProjectDir(true);
        PropertyBag config = p.serialize();
        if (config != null) {
            ObjectList bookIds = new ObjectList();
            ObjectList backIds = new ObjectList();

            for(Lookbook lb : books) {
                bookIds.add(lb.getId());
            }

            // camera backgrounds are not stored
            for(BackgroundItem back : backs) {
                if (!(back instanceof CameraBackground)) {
                    backIds.add(back.getId());
                }
            }

            config.putObject("books", bookIds);
            config.putObject("backs", backIds);
            config.putInt("categoryId", category);

            // Quality 60; only the first jpeg.length bytes of the buffer are written.
            ByteData jpeg = preview.toJpeg(60);
            FileUtil.writeBytes(Arrays.copyOf(jpeg.bytes, jpeg.length), projectRootDir + "preview.jpeg");
            FileUtil.writePropertyBag(config, projectRootDir + "project.json");

            instance = new ProjectStore(p, preview, books, backs, category);

            BeltatraApp.get().mBroadcaster.dispatch(10800, null, null);
        }
    }

    @SuppressWarnings(value={"unchecked"})
    private static ProjectStore load() throws IOException{
        String projectRootDir = getProjectDir(false);
        String configFile = projectRootDir + "project.json";
        String previewFile = projectRootDir + "preview.jpeg";

        // Both files must exist; a partial save counts as no saved project.
        if (!FileUtil.exists(configFile) || !FileUtil.exists(previewFile)) {
            return null;
        }

        DesignLibrary lib = BeltatraApp.get().mDesignLibrary;

        PropertyBag config = FileUtil.readProperties(configFile);

        ProjectData project = new ProjectData(config);

        byte[] data = FileUtil.readBytes(previewFile);
        Photo preview = new Photo(data, data.length);

        ObjectList books = new ObjectList();
        ObjectList backs = new ObjectList();

        ObjectList bookIds = config.getList("books");
        ObjectList backIds = config.getList("backs");

        // Ids the design library no longer knows are dropped silently, so the restored lists can
        // be shorter than the saved ones.
        for(String id : (ObjectList<String>) bookIds) {
            LookbookEntry entry = (LookbookEntry) lib.findLookbookById(id);
            if (entry != null) {
                books.add(entry);
            }
        }

        for(String id : (ObjectList<String>) backIds) {
            BackgroundItem item = lib.findBackgroundById(id);
            if (item  != null) {
                backs.add(item);
            }
        }

        // A config saved without a category reads as -1.
        int categoryId = config.getIntOr("categoryId", -1);

        return new ProjectStore(project, preview, books, backs, categoryId);
    }

    /**
     * Deletes the whole project directory and resets the cached instance, so the next getInstance
     * finds no files and returns null.
     */
    public static void clear() {
        instance = null;
        String root = getProjectDir(false);
        if (root != null) {
            FileUtil.deleteRecursively(root);
        }
        BeltatraApp.get().mBroadcaster.dispatch(10801, null, null);
    }

}
