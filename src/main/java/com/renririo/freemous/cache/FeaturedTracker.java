/*
 * Tracks the tag of the last featured-frame push, kept in a small map that is serialized to a
 * private file and reloaded when the singleton is built. refresh starts an update task that is
 * given this tracker. updateLastPush stores a new tag, writes the file and then tells every
 * registered gallery listener, while reset drops the tag and writes the file. The paused flag is
 * toggled by pause and resume and reported by isPaused.
 */
package com.renririo.freemous.cache;

import android.content.Context;

import com.renririo.freemous.application.ports.featured.FeaturedStore;
import com.renririo.freemous.application.ports.featured.FrameGalleryListener;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.sync.FeaturedSetUpdateTask;
import com.renririo.freemous.pi.android.core.FreemousApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class FeaturedTracker implements FeaturedStore {

    private static FeaturedTracker instance;
    private boolean paused = false;
    private File metaFile;

    /**
     * Holds only the key lastPush here, and is replaced as a whole when restore reads the file.
     */
    private HashMap<String, String> meta;

    ArrayList<FrameGalleryListener> listeners = new ArrayList<>();

    private FeaturedTracker(){
        init();

    }

    public static FeaturedStore getInstance(){

        if(instance==null){
            instance = new FeaturedTracker();
        }
        return instance;
    }

    private void init() {

        meta = new HashMap<>();

        Context context = FreemousApplication.getAppContext();
        File dir = context.getDir("featured_meta",  Context.MODE_PRIVATE);
        metaFile = new File(dir, "lastPush.meta");
        // restore needs metaFile, so it must run after the file is located; a missing or
        // unreadable file leaves meta as the empty map made above.
        restore();


    }




    @Override
    public void refresh() {

        new FeaturedSetUpdateTask(this).execute();

    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        paused = false;

    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public String getLastPush() {
        // Null until a tag has been stored by updateLastPush or loaded by restore, and again after
        // reset.
        return meta.get("lastPush");
    }

    public void notifyListeners(){

        for (FrameGalleryListener listener : listeners){
            listener.onFeaturedUpdated();
        }

    }

    public void persist(){

        LogcatLogger.getInstance().error("FeaturedPersist: " + meta.toString());
        try (FileOutputStream fileOut = new FileOutputStream(metaFile);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(meta);
        } catch (IOException e) {
            LogcatLogger.getInstance().warn("FeaturedTracker.persist() exception: "+e.getMessage());
        }
    }

    public void restore(){

        if(metaFile.exists()){

            try (FileInputStream fileIn = new FileInputStream(metaFile);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                // Unchecked cast of what persist wrote; meta is assigned only after a successful
                // read, so a failure keeps the previous map.
                meta = (HashMap<String, String>) in.readObject();
                LogcatLogger.getInstance().error("FeaturedRestore: " + meta.toString());
            } catch (IOException | ClassNotFoundException e) {
               LogcatLogger.getInstance().warn("FeaturedTracker.restore() exception: "+e.getMessage());
            }

        }
    }


    @Override
    public void updateLastPush(String lastPush) {

        meta.put("lastPush", lastPush);
        // The tag is written to disk before listeners hear of it; a failed write is only logged,
        // and listeners are still notified.
        persist();
        notifyListeners();

        LogcatLogger.getInstance().info("FeaturedTracker updated");

    }

    @Override
    public void reset() {

        // Forgets the stored tag, so an update that does not finish is tried again on the next run.
        meta.remove("lastPush");
        persist();
    }

    @Override
    public void finishUpdate() {

        // Listeners already heard of this update in updateLastPush.
        LogcatLogger.getInstance().info("FeaturedTracker finished update");
    }

    @Override
    public boolean shouldShowHint() {
        // Depends on the featured frame set, not on the stored tag: any featured frame present
        // makes the hint show.
        return !FrameManager.getInstance().getFrameSet(FramesetType.FEATURED).isEmpty();
    }

    @Override
    public void addListener(FrameGalleryListener listener) {

        // Duplicate registrations are ignored, so each listener is called once per notifyListeners
        // pass.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }

    }

    @Override
    public void removeListener(FrameGalleryListener listener) {

        if(listeners.contains(listener)){
            listeners.remove(listener);
        }

    }
}
