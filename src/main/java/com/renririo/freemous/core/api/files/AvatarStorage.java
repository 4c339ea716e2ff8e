/*
 * Generates names for avatar files and resolves a name to its File.
 */
package com.renririo.freemous.core.api.files;

import java.io.File;

public interface AvatarStorage {
    String generateFileName();
    File getFile(String postfix);
}
