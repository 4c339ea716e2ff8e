/*
 * Holds one slider item view and looks up its frame_slider_item_image ImageView once at
 * construction, so binding code reaches it through getImageView without repeated lookups.
 */
package com.renririo.freemous.pi.android.slider;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renririo.freemous.R;

/**
 * ImageViewHolder, wraps an ImageView
 */
public class ImageViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    public ImageViewHolder(View view) {
        super(view);
        this.imageView = view.findViewById(R.id.frame_slider_item_image);
    }

    public ImageView getImageView()
    {
        return imageView;
    }
}
