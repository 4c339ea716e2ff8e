/*
 * Backs a grid of avatar image files read from the directory that AvatarFileStore reports, in
 * reverse path order, with a parallel list of selection flags. loadFiles fills the file list and
 * resets the selection. getView draws each file through Glide and picks a selected or plain
 * background from the flag at that position. setSelected, selectAll and resetSelection keep
 * selectedCount and the ActionMode title in step with the flags, so setListener must be called
 * before any selection change that updates the title. deleteSelected removes the flagged files
 * from disk and then reloads, which clears every flag.
 */
package com.renririo.freemous.client.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.view.ActionMode;

import com.bumptech.glide.Glide;
import com.renririo.freemous.R;
import com.renririo.freemous.storage.AvatarFileStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AvatarGridAdapter extends BaseAdapter {
    private Context context;
    private List<File> files;
    private int selectedCount;
    private ActionMode listener;
    /**
     * One flag per entry of files, at the same index; it is rebuilt whenever files is reloaded.
     */
    private List<Boolean> selected;

    public AvatarGridAdapter(Context context){
        selectedCount = 0;
        this.context = context;
        loadFiles();
    }

    private void loadFiles(){
        AvatarFileStore avatarFileStore = new AvatarFileStore(context);
        File fileStorage = avatarFileStore.avatarDirectory();
        File[] result = fileStorage.listFiles();

        // Sorts by File's natural path comparison, reversed; for example a.png, c.png, b.png in
        // one directory become c.png, b.png, a.png.
        Arrays.sort(result, Collections.<File>reverseOrder());
        // Arrays.asList gives a fixed-size list backed by the array, so entries can be read but
        // not added or removed.
        files = Arrays.asList(result);

        // The flags must match the new file count before the grid redraws, or getView could index
        // past them.
        resetSelection();

        // Makes the grid call getCount and getView again for the new list.
        notifyDataSetChanged();
    }

    private void updateSelectionLabel() {
        if (selectedCount == 1) listener.setTitle("Selected 1 avatar");
        else listener.setTitle("Selected " + selectedCount + " avatar");
    }

    public Uri getUri(int position){
        return Uri.fromFile(files.get(position));
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    /**
     * Replaces the flags with one false per file and zeroes the count; the action mode is finished
     * only when a listener is set.
     */
    public void resetSelection() {
        selected = new ArrayList<>();
        for (int i = 0; i < files.size(); i++){
            selected.add(false);
        }
        selectedCount = 0;
        if (listener != null){
            listener.finish();
        }
    }
    public void selectAll(){
        for (int i = 0; i < selected.size(); i++){
            selected.set(i, true);
            selectedCount = selected.size();
            updateSelectionLabel();

            notifyDataSetChanged();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void clearListener(){
        listener = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (files.size() > 0){
            ImageView imageView;
            // A square ImageView sized by the grid dimension is built only when no recycled view
            // is offered; a recycled view is reused as it is.
            if (convertView == null){
                int dim = (int)context.getResources().getDimension(R.dimen.grid_view_dimension);
                imageView = new ImageView(context);
                imageView.setLayoutParams(new AbsListView.LayoutParams(dim, dim));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else {
                imageView = (ImageView)convertView;
            }

            Uri uri = Uri.fromFile(files.get(position));
            // Glide loads the file URI string into the view, whether it is new or recycled.
            Glide.with(context).load(uri.toString()).into(imageView);

            if (selected.get(position)){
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
        return selected.get(i);
    }

    /**
     * The count moves by one on each call without checking the old flag, so passing the flag's
     * current value again makes selectedCount drift from the number of set flags.
     */
    public void setSelected(int position, boolean val) {
        if (val) selectedCount++;
        else selectedCount--;

        updateSelectionLabel();

        selected.set(position, val);
        notifyDataSetChanged();
    }

    /**
     * Deletes from disk each file whose flag is set, then rereads the directory so files, flags
     * and count match what remains.
     */
    public void deleteSelected() {
        for (int i = 0; i < files.size(); i++){
            if (selected.get(i)){
                File file = files.get(i);
                file.delete();
            }
        }
        loadFiles();
    }
}
