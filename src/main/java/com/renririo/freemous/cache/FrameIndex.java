/*
 * Persists, for each frameset type, the ordered list of frame names, plus the name and set of the
 * current frame, as serialized objects in a private frame_indices folder. All lists and the
 * current-frame map are loaded when the singleton is built. setSet replaces one list and rewrites
 * its file, and saveCurrent rewrites the current-frame map. restoreAll and sendCurrent go the
 * other way, turning stored names back into items through a frame cache and handing them to a
 * frame set.
 */
package com.renririo.freemous.cache;

import android.content.Context;

import com.renririo.freemous.application.ports.frames.FrameCache;
import com.renririo.freemous.application.ports.frames.FrameIndexer;
import com.renririo.freemous.application.ports.frames.FrameItem;
import com.renririo.freemous.application.ports.frames.FrameSet;
import com.renririo.freemous.application.ports.frames.FrameState;
import com.renririo.freemous.core.frameset.Frameset;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.pi.android.core.FreemousApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// This class persists an index of the frames in the FrameSets, only the names of the frames
// are stored.
public class FrameIndex implements FrameIndexer {

    private static FrameIndex instance;

    private File defaultFile;
    private File userFile;
    private File featuredFile;

    private static String defaultIndexName = "default.index";
    private static String userIndexName = "user.index";
    private static String featuredIndexName = "featured.index";

    private ArrayList<String> defaultSet;
    private ArrayList<String> userSet;
    private ArrayList<String> featuredSet;

    /**
     * Holds two keys: frame for the current frame's name and set for its frameset type as text.
     */
    HashMap<String, String> currents;

    private File currentsFile;
    private String currentsFileName = "currents.index";

    private FrameIndex(){

        // load must run first, since the lists and files are null until it does.
        load();
    }

    /**
     * Returns the field itself, so a caller that changes the list changes the index's list.
     */
    private ArrayList<String> getSetList(FramesetType type){

        switch (type){

            case DEFAULT:
                return defaultSet;
            case USER:
                return userSet;
            case FEATURED:
                return featuredSet;
            default:
                throw new IllegalArgumentException("Invalid FramesetType");
        }
    }

    public static FrameIndex getInstance(){

        if(instance==null){
            instance = new FrameIndex();
        }
        return instance;
    }


    private void initCurrents(){

        currents = new HashMap<>();

        File dir = FreemousApplication.getAppContext().getDir("frame_indices", Context.MODE_PRIVATE);
        currentsFile = new File(dir, currentsFileName);

        // A missing or unreadable file leaves currents empty, so the frame key reads as null until
        // saveCurrent runs.
        if(currentsFile.exists()){

            readCurrents();
        }

    }

    private void readCurrents(){

        try (FileInputStream fileIn = new FileInputStream(currentsFile);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            // The map is assigned only after a successful read, so a failure keeps the empty map
            // from initCurrents.
            currents = (HashMap<String, String>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogcatLogger.getInstance().warn(e.getMessage());
        }

    }

    private void writeCurrents(){

        try (FileOutputStream fileOut = new FileOutputStream(currentsFile);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {

            out.writeObject(currents);
        } catch (IOException e){
            LogcatLogger.getInstance().warn(e.getMessage());
        }


    }

    /**
     * Rebuilds all three lists from scratch; a list whose file is missing or unreadable stays
     * empty.
     */
    public void load() {

        defaultSet = new ArrayList<>();
        userSet = new ArrayList<>();
        featuredSet = new ArrayList<>();

        File dir = FreemousApplication.getAppContext().getDir("frame_indices",  Context.MODE_PRIVATE);
        defaultFile = new File(dir, defaultIndexName);
        userFile = new File(dir, userIndexName);
        featuredFile = new File(dir, featuredIndexName);

        if (defaultFile.exists()){
            readSet(FramesetType.DEFAULT);
        }

        if (userFile.exists()){
            readSet(FramesetType.USER);
        }

        if (featuredFile.exists()){
            readSet(FramesetType.FEATURED);
        }


        // stores the name of the current AvatarItem and its type
        initCurrents();


    }

    public void sendCurrent(FrameSet frameSet, FrameCache cache){

        // With FrameCacher as the cache, currentItem is null when the saved frame's file no longer
        // exists.
        AvatarItem currentItem = cache.getFrame(getCurrentFrame(), getCurrentSet());
        // The frameset comes from FrameManager's singleton, not from the frameSet argument.
        Frameset frameset = FrameManager.getInstance().getFrameSet(getCurrentSet());

        frameSet.setCurrentState(new FrameItem(currentItem, frameset));

    }

    private void writeSet(FramesetType frameSetType){

        File file = getSetFile(frameSetType);
        ArrayList<String> frameNames = getSetList(frameSetType);

        // Overwrites the whole file with the current list on each call.
        try (FileOutputStream fileOut = new FileOutputStream(file);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {

            out.writeObject(frameNames);

        } catch (IOException e) {
            LogcatLogger.getInstance().warn(e.getMessage());
        }


    }

    private File getSetFile(FramesetType type){

        switch (type){

            case DEFAULT:
                return defaultFile;
            case USER:
                return userFile;
            case FEATURED:
                return featuredFile;
            default:
                throw new IllegalArgumentException("Invalid FramesetType");
        }
    }

    private String getCurrentFrame(){

        return currents.get("frame");
    }

    private FramesetType getCurrentSet(){

        // The type is saved with toString and read back with fromName, so the two must agree on
        // the text.
        return FramesetType.fromName(currents.get("set"));
    }

    @Override
    public void setSet(FramesetType type, List<String> imageNames) {

        // The cast needs callers to pass an ArrayList; any other List throws ClassCastException.
        // The list is kept by reference and written at once.
        ArrayList<String> targetSet = (ArrayList<String>) imageNames;

        switch (type){
            case DEFAULT:
                defaultSet = targetSet;
                break;
            case USER:
                userSet = targetSet;
                break;
            case FEATURED:
                featuredSet = targetSet;
                break;

            default:
                throw new IllegalArgumentException("Invalid FramesetType");
        }

        writeSet(type);

    }

    public void restoreAll(FrameSet frameSet, FrameCache cache){


        // Items are added in this order: defaults, then user, then featured.
        restoreSet(FramesetType.DEFAULT, frameSet, cache);
        restoreSet(FramesetType.USER, frameSet, cache);
        restoreSet(FramesetType.FEATURED, frameSet, cache);
    }

    @Override
    public void saveCurrent(FrameState newCurrent) {

        // The whole map is rewritten on each change; the avatar and frameset of newCurrent must
        // both be set.
        putCurrent(newCurrent.getAvatar().getName(), newCurrent.getFrameset().getType().toString());
        writeCurrents();

    }

    private void restoreSet(FramesetType type, FrameSet frameSet, FrameCache cache) {

        ArrayList<String> storedList = getSetList(type);

        if(!storedList.isEmpty()){

            for (String storedItem : storedList){

                // Names are looked up in stored order, and whatever the cache returns is added
                // without a check.
                AvatarItem item = cache.getFrame(storedItem, type);
                frameSet.getFrameSet(type).addAvatar(item);
            }
        }

    }

    private void readSet(FramesetType frameSetType){

        File file = getSetFile(frameSetType);

        try (FileInputStream fileIn = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {

            // Unchecked cast of what writeSet stored; a failed read leaves the empty list from
            // load.
            ArrayList<String> names = (ArrayList<String>) in.readObject();
            assignSet(frameSetType, names);

        } catch (IOException | ClassNotFoundException e) {

            LogcatLogger.getInstance().warn(e.getMessage());
        }
    }

    private void assignSet(FramesetType type, ArrayList<String> list){

        switch (type){
            case DEFAULT:
                defaultSet = list;
                break;
            case USER:
                userSet = list;
                break;
            case FEATURED:
                featuredSet = list;
                break;

            default:
                throw new IllegalArgumentException("Invalid FramesetType");
        }
    }

    private void putCurrent(String name, String set){

        currents.put("frame", name);
        currents.put("set", set);
    }

}
