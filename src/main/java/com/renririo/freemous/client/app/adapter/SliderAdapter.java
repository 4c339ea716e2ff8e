/*
 * Feeds a RecyclerView slider with the frames of whichever frameset FrameManager's current state
 * points to. reloadSubscription registers the adapter as a FrameManager listener and loads the
 * names. Each refresh callback then rereads the current frameset type and its names, until
 * unsubscribe stops the callbacks. Images are fetched from FrameCacher by name and type when a row
 * is bound, and the position helpers answer questions about the loaded names, such as where the
 * current avatar sits.
 */
package com.renririo.freemous.client.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renririo.freemous.R;
import com.renririo.freemous.cache.FrameCacher;
import com.renririo.freemous.cache.FrameManager;
import com.renririo.freemous.storage.LogcatLogger;
import com.renririo.freemous.application.ports.frames.Refreshable;
import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.frameset.Frameset;
import com.renririo.freemous.core.frameset.FramesetType;
import com.renririo.freemous.pi.android.slider.ImageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends RecyclerView.Adapter<ImageViewHolder> implements Refreshable {
    private List<String> frameNames;
    private Context context;
    /**
     * Type of the frameset the names came from; it is null until the first reload and is used for
     * every FrameCacher lookup.
     */
    private FramesetType framesetType;

    public SliderAdapter(Context context){
        frameNames = new ArrayList<>();
        this.context = context;
    }

    private void reloadFrames(){
        // The type is read first, so the names and all later lookups refer to the same frameset.
        this.framesetType = FrameManager.getInstance().getCurrentState().getFrameset().getType();
        this.frameNames = FrameManager.getInstance().getFrameSet(framesetType).getAvatarNames();
        notifyDataSetChanged();

        LogcatLogger.getInstance().info("Slider Adapter updated.");
    }

    @Override
    public void refresh() {
        reloadFrames();
    }

    @Override
    public int getItemCount() {
        if (frameNames.isEmpty()) return 0;
        else return frameNames.size();
    }

    public AvatarItem getAvatarAt(int index){
        return FrameCacher.getInstance().getFrame(frameNames.get(index), framesetType);
    }

    public boolean isLast(int position) {
        // True only for the final index, for example position 2 with three names; an empty list
        // gives -1, which no position matches.
        return (frameNames.size() - 1) == position;
    }

    public Frameset getFrameset(){
        return FrameManager.getInstance().getFrameSet(framesetType);
    }

    public boolean isSingle() {
        return frameNames.size() == 1;
    }

    public void reloadSubscription() {
        // Stays registered until unsubscribe is called.
        FrameManager.getInstance().addListener(this);
        reloadFrames();
    }

    public void unsubscribe(){
        FrameManager.getInstance().removeListener(this);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        if (!frameNames.isEmpty()) {
            String name = frameNames.get(position);
            AvatarItem avatar = FrameCacher.getInstance().getFrame(name, framesetType);

            Glide.with(context).load(avatar.getContent()).into(holder.getImageView());
            holder.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    public int indexOfCurrent(){
        // Gives -1 when the current avatar's name is not among the loaded names.
        return frameNames.indexOf(FrameManager.getInstance().getCurrentState().getAvatar().getName());
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_slider_image_item, parent, false);
        return new ImageViewHolder(view);

    }

    public boolean isFirst(int position) {
        return position == 0;
    }
}
