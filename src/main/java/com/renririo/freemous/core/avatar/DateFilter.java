/*
 * A single check of whether a given Date is accepted, returned as a boxed Boolean.
 */
package com.renririo.freemous.core.avatar;

import java.util.Date;

public interface DateFilter {
    Boolean accept(Date d);
}
