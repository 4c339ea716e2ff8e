/*
 * Something that carries a timestamp and can expire and be refreshed.
 */
package com.renririo.freemous.core.util;

import java.util.Date;

public interface Timestamped {
    Date getTimestamp();
    boolean isExpired();
    void refresh();
}
