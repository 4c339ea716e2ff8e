package com.renririo.freemous.pi.android.core.model;

import android.net.Uri;

import com.renririo.freemous.core.avatar.AvatarItem;
import com.renririo.freemous.core.frameset.FramesetType;

/**
 * Avatar item that pairs a frameset type and a display name with the Uri of its content. The
 * fields are protected, so subclasses can read or replace them directly; this class itself assigns
 * them only in the constructor.
 */
public class UriEntry implements AvatarItem<Uri> {

  protected FramesetType type;
  protected String name;
  protected Uri uri;

  public UriEntry(FramesetType type, String name, Uri uri) {
    this.type = type;
    this.name = name;
    this.uri = uri;
  }

  @Override
  public FramesetType getType() {
    return type;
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
