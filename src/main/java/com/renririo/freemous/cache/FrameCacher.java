/*
 * Stores frame images as files in three private folders, one per frameset type, and keeps the
 * frame manager's framesets in step with them. cache queues the image write on one background
 * thread but adds the frame reference to its set at once, so the file may not exist yet when the
 * item is first seen. restoreDefaults compares the bundled default names with the list saved on
 * the previous run, re-caches the defaults when they differ, imports images from an older cache
 * folder and then waits for the write queue to drain. A file's presence on disk is what isCached
 * and getFrame treat as cached.
 */
package com.renririo.freemous.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.renririo.freemous.R;
import com.renririo.freemous.core.api.fetch.FetchOutcome;
import com.renririo.freemous.core.api.fetch.FetchResult;
import com.renririo.freemous.application.ports.frames.FrameCache;
import com.renririo.freemous.application.ports.frames.FrameItem;
import com.renririo.freemous.application.ports.frames.FrameSet;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.pi.android.core.FreemousApplication;
import com.renririo.freemous.pi.android.core.model.UriEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class FrameCacher implements FrameCache {

    private static FrameCache instance;

    /**
     * One worker thread runs writes in the order they were queued, which is what lets awaitWrites
     * wait for all earlier writes with a single empty task.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Static but set by the constructor, so locateCacheFile works only once an instance has been
     * built.
     */
    private static File userDir;
    private static File defaultDir;
    private static File featuredDir;

    /**
     * Names of the defaults recorded on the previous run, filled by initDefaults; empty when no
     * list was saved or it could not be read.
     */
    private ArrayList<String> defaults;
    private File defaultsFile;

    private FrameCacher(){

        initDirs();
    }

    public static FrameCache getInstance(){

        if (instance == null){
            instance = new FrameCacher();
        }
        return instance;
    }

    @Override
    public void cache(FetchOutcome fetchOutcome) {

        // A failed outcome is only logged: nothing is written and no item is added.
        if(fetchOutcome.isSuccess()){
            File cacheFile = getCacheFile(fetchOutcome);
            Runnable cacher = createCacheWriter(cacheFile, fetchOutcome);
            execute(cacher);

            String name = fetchOutcome.getName();
            FramesetType type = fetchOutcome.getType();

            // The reference is added right away, before the queued write has run.
            AvatarItem frameItem = createFrameRef(name, type);
            getFrameManager().getFrameSet(type).addAvatar(frameItem);

        } else {

            LogcatLogger.getInstance().warn("Cannot cache incomplete frame!");
        }
    }

    @Override
    public AvatarItem getFrame(String name, FramesetType frameSetType) {

        // Returns null when no file exists for the name and type, so callers must handle a missing
        // frame.
        if(isCached(name, frameSetType)){

            return createFrameRef(name, frameSetType);

        } else {

            return null;
        }
    }

    private File getCacheFile(FetchOutcome fetchOutcome) {
        return locateCacheFile(fetchOutcome.getName(), fetchOutcome.getType());
    }

    private AvatarItem createFrameRef(String name, FramesetType frameSetType) {

        Uri imgUri = Uri.fromFile(locateCacheFile(name, frameSetType));

        return new UriEntry(frameSetType, name, imgUri);
    }


    /**
     * Maps a name and type to a file in the matching folder, for example name d1 with DEFAULT
     * gives file d1 in the d folder; any other type throws.
     */
    private File locateCacheFile(String name, FramesetType frameSetType) {

        File file = null;

        switch (frameSetType){

            case DEFAULT:
                file = new File(defaultDir, name);
                break;
            case USER:
                file = new File(userDir, name);
                break;
            case FEATURED:
                file = new File(featuredDir, name);
                break;
            default:
                throw new IllegalStateException("locateCacheFile: wrong FramesetType.");
        }

        return file;
    }


    private void initDirs() {

        Context context = FreemousApplication.getAppContext();
       
        // getDir creates the private folder if needed; the three subfolders below are created only
        // when missing.
        File parentDir = context.getDir("frame_cache",  Context.MODE_PRIVATE);

        userDir = new File(parentDir, "u");
        defaultDir = new File(parentDir, "d");
        featuredDir = new File(parentDir, "f");

        if(!userDir.exists()){
            userDir.mkdirs();
        }

        if(!defaultDir.exists()){
            defaultDir.mkdirs();
        }

        if(!featuredDir.exists()){
            featuredDir.mkdirs();
        }
    }


    @Override
    public void restoreDefaults(FrameSet frameManager) {

        boolean defaultsChanged;

        // 1st figure out if the default frames have changed since last run
        // If they have, clear all the frames from the DEFAULT frame set
        // Store a list of the default frame names
        // Then restore all default frames and add them back to the DEFAULT frame set

        // List of installed default frame resource ids
        LinkedHashMap<String, Integer> resources = new LinkedHashMap<>();

        // Order matters: the saved list is compared with currentDefaults by equals, which checks
        // order, and the loop below makes the last entry the current frame.
        resources.put("d1", R.raw.d1);
        resources.put("d2", R.raw.d2);
        resources.put("d3", R.raw.d3);
        resources.put("d4", R.raw.d4);
        resources.put("d5", R.raw.d5);
        resources.put("d6", R.raw.d6);



        // Build the current default list
        ArrayList<String> currentDefaults = new ArrayList<>();
        for (String resourceName : resources.keySet()){
            currentDefaults.add(resourceName);
        }


        // Loads the previous list into defaults; it stays empty on first run or when the file
        // cannot be read.
        initDefaults();



       if (!defaults.isEmpty()){

            // E.g. a saved list d1 to d6 equal to the current one skips restoration; a saved list
            // d1 to d5 differs, so the DEFAULT set is cleared first to drop stale entries.
            if(defaults.equals(currentDefaults)){

                // defaults are same as last time
                defaultsChanged = false;

            } else {

                defaultsChanged = true;
                LogcatLogger.getInstance().info("The DEFAULT frameset has changed. Restoration underway.");
                LogcatLogger.getInstance().info("Clearing the DFEFAULT frameset...");

                FrameManager.getInstance().getFrameSet(FramesetType.DEFAULT).clear();
            }

        } else {
            // An empty saved list counts as first run, so defaults are re-cached without clearing
            // the DEFAULT set.
            LogcatLogger.getInstance().info("Previous default list is empty. This is first run.");

            defaultsChanged = true;
        }



        if(defaultsChanged){

            // Each default is re-encoded as base64 PNG so it goes through the same cache path as
            // fetched frames, which queues the file write and adds the item to the DEFAULT set.
            for (String name : resources.keySet()){

                LogcatLogger.getInstance().info("Restoring default frame "+name+"...");

                int resId = resources.get(name);
                InputStream is = FreemousApplication.getAppContext().getResources().openRawResource(resId);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                try {
                    is.close();
                } catch (IOException e) {
                    LogcatLogger.getInstance().warn("FrameCacher cannot close default frame "+name+". "+e.getMessage());
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless and ignores the quality argument, so 100 only fills the
                // parameter.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapData = bos.toByteArray();
                String raw = Base64.encodeToString(bitmapData, Base64.DEFAULT);
                FetchOutcome fetchOutcome = new FetchResult(true, name, FramesetType.DEFAULT, raw);
                cache(fetchOutcome);

                LogcatLogger.getInstance().info("Cacher restored default frame "+name);
                LogcatLogger.getInstance().info("Cacher setting default frame "+name+" as current frame...");

                AvatarItem frameItem = createFrameRef(name, FramesetType.DEFAULT);

                // Runs on each pass, so after the loop the last resource in map order, d6, is the
                // current frame.
                frameManager.setCurrentState(new FrameItem(frameItem, frameManager.getFrameSet(FramesetType.DEFAULT)));

                // The same list is assigned on every pass; it makes writeDefaultsList below record
                // the current names.
                defaults = currentDefaults;

            }
        } else {

            LogcatLogger.getInstance().info("DEFAULT frameset up-to-date.");
        }




        // Written on every call, changed or not, so the next run compares against this run's
        // names.
        writeDefaultsList();

        LogcatLogger.getInstance().info("Cacher has finished restoring the default frameset.");

        // import any older saved frames not already cached
        importLegacyFrames();

        // The restore reads these frames back from their files next, so the queued writes must be
        // done first.
        awaitWrites();
    }

    /**
     * Queues an empty task and blocks until it runs; with one worker thread, every write queued
     * before it has then finished. An interrupt is only logged and the method returns early.
     */
    private static void awaitWrites() {

        FutureTask<Void> written = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        execute(written);
        try {
            written.get();
        } catch (InterruptedException | ExecutionException e) {
            LogcatLogger.getInstance().warn("FrameCacher awaitWrites exception "+e.getMessage());
        }
    }

    private void importLegacyFrames() {


        // import any older saved frames not already cached

        // source folder
        File sourceParent = FreemousApplication.getAppContext().getDir("frameCache", Context.MODE_PRIVATE);
        File sourceUserDir = new File(sourceParent, "u");
        File sourceDefaultDir = new File(sourceParent, "d");
        File sourceFeaturedDir = new File(sourceParent, "t");


        // cache the older user files
        if (sourceUserDir.exists()){

            File[] files = sourceUserDir.listFiles();

            for (File file : files){


                String frameName = file.getName();
                // A frame already present in the new user folder is skipped, so an import never
                // overwrites it.
                boolean existsInDb = isCached(frameName, FramesetType.USER);

                // check that this frame is not already cached
                if(!existsInDb){

                    try {
                        // The image is re-encoded to PNG and passed through cache, so it gets a
                        // USER item as well as a queued file write.
                        FileInputStream fileIn = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(fileIn);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        byte[] bitmapData = bos.toByteArray();
                        String raw = Base64.encodeToString(bitmapData, Base64.DEFAULT);
                        fileIn.close();
                        FetchResult oldFetchResult = new FetchResult(true, frameName, FramesetType.USER, raw);
                        cache(oldFetchResult);
                        LogcatLogger.getInstance().info("Cacher imported v2.0 saved frame " + oldFetchResult.getName());
                    } catch (IOException e) {
                        LogcatLogger.getInstance().warn("Import v2.0 frames exception: "+e.getMessage());
                    }

                }

            }

        }

        // The old folders are removed whether or not each file was imported; deleteDirectory
        // deletes only the files directly inside a folder, then the folder.
        deleteDirectory(sourceUserDir);
        deleteDirectory(sourceDefaultDir);
        deleteDirectory(sourceFeaturedDir);

    }

    private void initDefaults() {

        defaults = new ArrayList<>();
        Context context = FreemousApplication.getAppContext();
        File dir = context.getDir("frame_cache",  Context.MODE_PRIVATE);
        // Kept in the frame_cache parent folder, beside the u, d and f subfolders.
        defaultsFile = new File(dir, "prefdef.list");

        if(defaultsFile.exists()){

            readDefaultsList();
        }

    }

    private void readDefaultsList() {

        LogcatLogger.getInstance().info("Loadinng previous defaults list...");

        try (FileInputStream fileIn = new FileInputStream(defaultsFile);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // On failure defaults stays the empty list from initDefaults, which restoreDefaults
            // treats as a first run.
            defaults = (ArrayList<String>) in.readObject();

            LogcatLogger.getInstance().info("Previous defaults list loaded. "+defaults.toString());
        } catch (IOException | ClassNotFoundException e) {

            LogcatLogger.getInstance().warn("FrameCacher cannot load previous default list. "+e.getMessage());
        }



    }

    private void writeDefaultsList() {

        LogcatLogger.getInstance().info("Saving previous defaults list "+defaults.toString());
        try (FileOutputStream fileOut = new FileOutputStream(defaultsFile);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(defaults);
        } catch (IOException e) {
            LogcatLogger.getInstance().warn("FrameCacher cannot save previous default list. "+e.getMessage());
        }
    }

    @Override
    public boolean isCached(String name, FramesetType frameSetType) {

        File chkFile = locateCacheFile(name, frameSetType);

        return chkFile.exists();
    }

    private void deleteDirectory(File dir) {

        if(dir.exists()){

            File[] files = dir.listFiles();

            for (File file : files){

                file.delete();
            }

            dir.delete();

            LogcatLogger.getInstance().info("Removed directory "+dir.getName());
        }

    }


    @Override
    public void moveCache(AvatarItem frameItem, FramesetType to) {

        String name = frameItem.getName();
        FramesetType from = frameItem.getType();

        File fromFile = locateCacheFile(name, from);
        File toFile = locateCacheFile(name, to);

        try (FileInputStream in = new FileInputStream(fromFile);
             FileOutputStream out = new FileOutputStream(toFile)) {

            int read;
            byte[] buffer = new byte[1024];
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            LogcatLogger.getInstance().warn("FrameCacher moveCache exception "+e.getMessage());
            return;
        }

        AvatarItem newFrameRef = createFrameRef(name, to);
        getFrameManager().getFrameSet(to).addAvatar(newFrameRef);

    }

    @Override
    public void removeFrame(String name, FramesetType frameSetType) {

        // The delete result is not checked; the set entry is removed by name either way.
        locateCacheFile(name, frameSetType).delete();
        FrameSet frameSet = getFrameManager();
        frameSet.getFrameSet(frameSetType).removeAvatar(name);
    }

    public FrameSet getFrameManager(){

        return FrameManager.getInstance();
    }


    private static void execute(Runnable runnable){

        executor.execute(runnable);
    }

    private Runnable createCacheWriter(final  File file, final FetchOutcome fetchOutcome) {

        return new Runnable() {
            @Override
            public void run() {
                // Any existing file of this name is replaced by the new bytes.
                if(file.exists()){
                    file.delete();
                }

                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    // Decoding happens on the worker thread, and the catch covers only IOException
                    // from opening or writing the file.
                    byte[] decodedString = Base64.decode(fetchOutcome.getRaw(), Base64.DEFAULT);
                    fOut.write(decodedString);
                    LogcatLogger.getInstance().info("Cache file "+file.getName()+" written successfully.");

                } catch (IOException e) {
                    LogcatLogger.getInstance().warn("FrameCacher cache() exception when caching " +fetchOutcome.getName()+ " raw: "+e.getMessage());
                }

            }
        };
    }



}
