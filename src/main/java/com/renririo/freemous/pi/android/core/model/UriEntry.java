package com.renririo.freemous.pi.android.core.model;

import android.net.Uri;

import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.frameset.FramesetType;

/**
 * Holds the frameset type, name and Uri for an AvatarItem. Nothing here checks them for null.
 */
public class UriEntry implements AvatarItem<Uri> {

  /**
   * Named context, but it holds the FramesetType returned by getType.
   */
  protected FramesetType context;
  protected String name;
  protected Uri uri;

  public UriEntry(FramesetType context, String name, Uri uri) {
    this.context = context;
    this.name = name;
    this.uri = uri;
  }

  @Override
  public FramesetType getType() {
    return context;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Uri getContent() {
    return uri;
  }
}
