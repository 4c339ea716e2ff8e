package com.renririo.freemous.pi.android.core.model;

import android.net.Uri;

import com.renririo.freemous.core.source.AvatarSource;
import com.renririo.freemous.core.source.AvatarSourceType;

/**
 * Read-only pairing of an avatar source type with the Uri that holds its content. Both fields are
 * set only in the constructor and are exposed through the AvatarSource accessors.
 */
public class TypedUri implements AvatarSource<Uri> {

  private AvatarSourceType type;
  private Uri uri;

  public TypedUri(AvatarSourceType type, Uri uri) {
    this.type = type;
    this.uri = uri;
  }

  @Override
  public AvatarSourceType getType() {
    return type;
  }

  @Override
  public Uri getContent() {
    return uri;
  }
}
