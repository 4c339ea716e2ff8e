/*
 * Backs a grid of frame images for one frameset, taking its frame names from a FramesetObservable
 * and drawing each frame that FrameCacher returns for that name and the frameset's type. A flag
 * per name tracks selection, kept in step with selectedCount and the ActionMode title. reload
 * registers the adapter as an observer and reads the current names; from then on onFramesetChanged
 * swaps in each new name list and clears the selection, until unregister removes the observer.
 * deleteSelected and saveSelectedFrames act on the flagged names through FrameCacher.
 */
package com.renririo.freemous.client.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.view.ActionMode;

import com.bumptech.glide.Glide;
import com.renririo.freemous.R;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.frameset.FramesetObservable;
import com.renririo.freemous.core.frameset.FramesetObserver;
import com.renririo.freemous.core.frameset.FramesetType;

import java.util.ArrayList;
import java.util.List;

public class FrameGridAdapter extends BaseAdapter implements FramesetObserver {
    private Context context;
    private List<String> frameNames;
    /**
     * Parallel to frameNames: index i says whether frameNames.get(i) is selected.
     */
    private List<Boolean> selectedFlags;
    private int selectedCount;
    private ActionMode listener;
    private FramesetObservable frameset;

    /**
     * Starts with empty lists and no observer registration, so nothing is shown until reload is
     * called.
     */
    public FrameGridAdapter(Context context, FramesetObservable frameset){
        this.frameNames = new ArrayList<>();
        this.selectedFlags = new ArrayList<>();
        selectedCount = 0;
        this.context = context;
        this.frameset = frameset;
    }

    private void updateSelectionLabel() {
        if (selectedCount == 1) listener.setTitle("Selected 1 frame");
        else listener.setTitle("Selected " + selectedCount + " frames");
    }

    public String getFrameName(int position){
        return frameNames.get(position);
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public int getCount() {
        if (frameNames.isEmpty()) return 0;
        else return frameNames.size();
    }

    public void reload(){
        this.frameset.addObserver(this);
        // With AbstractFrameset this is the frameset's own names list, not a copy, so later adds
        // and removals show up here too.
        this.frameNames = frameset.getFrameset().getAvatarNames();
        resetSelection();
        notifyDataSetChanged();
    }

    public void resetSelection() {
        selectedFlags = new ArrayList<>();
        for (int i = 0; i < frameNames.size(); i++){
            selectedFlags.add(false);
        }
        selectedCount = 0;
        if (listener != null){
            listener.finish();
        }
    }

    /**
     * Looks up each flagged position in the featured frameset and passes that avatar to
     * FrameCacher.moveCache with the USER type; the flags and names are left as they are.
     */
    public void saveSelectedFrames(){
        for (int i = 0; i < frameNames.size(); i++){
            if (selectedFlags.get(i)){
                AvatarItem avatar = FrameManager.getInstance().getFrameSet(FramesetType.FEATURED).getAvatarAt(i);
                FrameCacher.getInstance().moveCache(avatar, FramesetType.USER);
            }
        }

    }


    public void selectAll(){
        for (int i = 0; i < selectedFlags.size(); i++){
            selectedFlags.set(i, true);
        }
        // Set once after the loop; with 5 names the count is 5 and the title reads Selected 5
        // frames.
        selectedCount = selectedFlags.size();

        updateSelectionLabel();

        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void unregister(){
        frameset.removeObserver(this);
    }

    public void clearListener(){
        listener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (frameNames.size() > 0){
            ImageView imageView;
            if (convertView == null){
                int dim = (int)context.getResources().getDimension(R.dimen.grid_view_dimension);
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(dim, dim));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else {
                imageView = (ImageView)convertView;
            }

            // The image comes from FrameCacher, looked up by name and by the type of the observed
            // frameset, rather than from the frameset itself.
            AvatarItem avatar = FrameCacher.getInstance().getFrame(frameNames.get(position), frameset.getFrameset().getType());
            Glide.with(context).load(avatar.getContent()).into(imageView);

            if (selectedFlags.get(position)){
                imageView.setBackgroundResource(R.drawable.grid_bg_selected);
            }
            else {
                imageView.setBackgroundResource(R.drawable.grid_bg);
            }

            return imageView;
        }

        return null;
    }


    public void setListener(ActionMode listener) {
        this.listener = listener;
    }

    public boolean isSelected(int i) {
        return selectedFlags.get(i);
    }

    /**
     * Each call moves the count by one, so passing the flag's current value again would make
     * selectedCount differ from the number of set flags.
     */
    public void setSelected(int position, boolean val) {
        if (val) selectedCount++;
        else selectedCount--;

        updateSelectionLabel();

        selectedFlags.set(position, val);
        notifyDataSetChanged();
    }

    /**
     * Names are gathered first and removed afterwards, because a removal may trigger
     * onFramesetChanged, which replaces frameNames and resets selectedFlags while a single loop
     * would still be reading them.
     */
    public void deleteSelected() {
        FramesetType type = frameset.getFrameset().getType();
        List<String> names = new ArrayList<>();

        for (int i = 0; i < frameNames.size(); i++){
            if (selectedFlags.get(i)){
                names.add(frameNames.get(i));
            }
        }

        for (String n : names){
            FrameCacher.getInstance().removeFrame(n, type);
        }
    }

    @Override
    public void onFramesetChanged(FramesetType type, List<String> names) {
        frameNames = names;
        resetSelection();
        notifyDataSetChanged();
    }
}
