package com.renririo.freemous;

public final class R$fraction {
    /**
     * The 0x7f08 prefix marks fraction resources. Read them with Resources.getFraction(id, base,
     * pbase), which returns a float, rather than using these ints as scale values directly.
     */
    public static final int edit_maxScale = 0x7f080000;
    public static final int edit_medScale = 0x7f080001;
    public static final int edit_minScale = 0x7f080002;
}
