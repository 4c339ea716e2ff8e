/*
 * Holds the three framesets and the current frame state, and observes each frameset so that any
 * change to its list of names is passed to the frame index and saved. setCurrentState stores the
 * new state, saves it through the same index and then refreshes every registered listener.
 */
package com.renririo.freemous.cache;

import com.renririo.freemous.application.ports.frames.FrameIndexer;
import com.renririo.freemous.application.ports.frames.FrameSet;
import com.renririo.freemous.application.ports.frames.FrameState;
import com.renririo.freemous.application.ports.frames.Refreshable;
import com.renririo.freemous.core.frameset.Frameset;
import com.renririo.freemous.core.frameset.FramesetObserver;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.core.frameset.impl.DefaultFrameset;
import com.renririo.freemous.core.frameset.impl.FeaturedFrameset;
import com.renririo.freemous.core.frameset.impl.UserFrameset;
import com.renririo.freemous.storage.LogcatLogger;

import java.util.ArrayList;
import java.util.List;

public class FrameManager implements FrameSet, FramesetObserver {

    private static FrameSet instance;

    private FrameState currentState;

    private ArrayList<Frameset> frameSets;

    ArrayList<Refreshable> listeners;

    private FrameManager(){

        frameSets = new ArrayList<>();
        listeners = new ArrayList<>();
        initFrameSets();
        // Must follow initFrameSets, since it subscribes only the sets already in the list; their
        // changes come back through onFramesetChanged.
        registerFrameSets();

    }

    public static FrameSet getInstance(){

        if(instance==null){
            instance = new FrameManager();
        }
        return instance;
    }

    private void registerFrameSets(){

        for (Frameset frameSet : frameSets){

            frameSet.getObservable().addObserver(this);
        }
    }

    @Override
    public FrameState getCurrentState() {
        return currentState;
    }

    public FrameIndexer getFrameIndex() {
        return FrameIndex.getInstance();
    }

    public void initFrameSets() {

        frameSets.add(new DefaultFrameset());
        frameSets.add(new UserFrameset());
        frameSets.add(new FeaturedFrameset());


    }

    public void notifyListeners(){

        if(!listeners.isEmpty()){

            for (Refreshable listener : listeners){

                listener.refresh();
            }
        }
    }

    @Override
    public void setCurrentState(FrameState newCurrent) {

        currentState = newCurrent;
        // Saved before listeners refresh, so the index already holds the new current frame when
        // they run; newCurrent needs an avatar and a frameset, since saveCurrent reads both.
        getFrameIndex().saveCurrent(currentState);

        LogcatLogger.getInstance().info("Frame Manager updated current state.");

        notifyListeners();
    }

    @Override
    public void addListener(Refreshable listener) {
        
        if(!listeners.contains(listener)){
            
            listeners.add(listener);
        }
    }

    @Override
    public Frameset getFrameSet(FramesetType frameSetType) {

        // Scans every set and keeps the last match; returns null when no set has the type.
        Frameset result = null;

        for (Frameset frameSet : frameSets){

            if(frameSet.getType()==frameSetType){
                result = frameSet;
            }
        }

        return result;
    }

    @Override
    public void removeListener(Refreshable listener) {
        
        if(listeners.contains(listener)){
            
            listeners.remove(listener);
        }

    }

    @Override
    public void onFramesetChanged(FramesetType frameSetType, List<String> avatarList) {

        // The list is handed over as is; FrameIndex keeps it by reference and needs it to be an
        // ArrayList.
        getFrameIndex().setSet(frameSetType, avatarList);
    }

}
