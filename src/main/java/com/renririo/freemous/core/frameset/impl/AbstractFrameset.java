/*
 * Shared storage for framesets: a map from name to avatar for lookup, plus a names list that keeps
 * insertion order for positional access, and both change together. Each successful add or remove
 * passes the type and the live names list to every registered observer. Adding a name already
 * held, or removing one not held, changes nothing and notifies no one. The object is its own
 * observable and frameset, so subclasses only fix the type.
 */
package com.renririo.freemous.core.frameset.impl;

import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.frameset.Frameset;
import com.renririo.freemous.core.frameset.FramesetObservable;
import com.renririo.freemous.core.frameset.FramesetObserver;
import com.renririo.freemous.core.frameset.FramesetType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractFrameset implements Frameset, FramesetObservable {
    protected Map<String, AvatarItem> avatars;
    /**
     * Insertion order of the keys in avatars; observers and callers of getAvatarNames get this
     * same list object, so they see later changes.
     */
    protected List<String> names;
    protected FramesetType type;
    /**
     * A set, so adding the same observer twice keeps one entry and gives one callback per change.
     */
    protected Set<FramesetObserver> observers;

    public AbstractFrameset(FramesetType type){
        this.type = type;
        avatars = new HashMap<>();
        names = new ArrayList<>();
        observers = new HashSet<>();
    }

    private void addAvatarIfAbsent(AvatarItem avatar){
        // A duplicate name is ignored without error, so the first avatar stored under a name is
        // the one kept.
        if (!containsName(avatar.getName())){
            names.add(avatar.getName());
            avatars.put(avatar.getName(), avatar);
            notifyObservers();
        }
    }

    @Override
    public void addAvatar(AvatarItem avatar){
        addAvatarIfAbsent(avatar);
    }

    public boolean containsName(String name){
        return avatars.containsKey(name);
    }

    @Override
    public void clear(){
        // copy first, removeAvatar modifies names
        List<String> toDelete = new ArrayList<>();
        for (String n : names){
            toDelete.add(n);
        }
        for (String s : toDelete){
            // Each removal notifies observers, so clearing n avatars sends n callbacks.
            removeAvatar(s);
        }
    }

    public void notifyObservers(){
        LogcatLogger.getInstance().info("Frameset " + type.toString() + " has changed. Notifying observers...");
        // A copy, since an observer may stop observing while it is notified.
        for (FramesetObserver o : new ArrayList<>(observers)){
            o.onFramesetChanged(type, names);
        }
    }

    public FramesetType getType(){
        return type;
    }

    @Override
    public boolean isEmpty(){
        return avatars.isEmpty();
    }

    @Override
    public void removeAvatar(String name){
        if (containsName(name)) {
            // Removes the first matching entry, which is the only one because names are kept
            // unique.
            names.remove(name);
            avatars.remove(name);
            notifyObservers();
        }
    }

    public AvatarItem getAvatarByName(String name){
        return (containsName(name) ? avatars.get(name) : null);
    }

    public AvatarItem getAvatarAt(int index){
        // Out-of-range indexes, negatives included, give null instead of throwing; with 3 names,
        // index 3 returns null.
        if (index < names.size() && index >= 0) return getAvatarByName(names.get(index));
        else return null;
    }

    public List<String> getAvatarNames(){
        return names;
    }

    @Override
    public void removeObserver(FramesetObserver o) {
        observers.remove(o);
    }

    @Override
    public void addObserver(FramesetObserver o) {
        observers.add(o);
    }

    @Override
    public FramesetObservable getObservable() {
        return this;
    }

    @Override
    public Frameset getFrameset() {
        return this;
    }
}
