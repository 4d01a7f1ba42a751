package app.data;

import java.io.File;
import java.io.FilenameFilter;

import kotlin.jvm.internal.Intrinsics;

/**
 * Rejects names for which the ".done" check in j.o.g_2.a holds. The name must be non-null.
 */
public final class UnfinishedFileFilter implements FilenameFilter {
    public static final UnfinishedFileFilter INSTANCE = new UnfinishedFileFilter();

    @Override
    public final boolean accept(File file, String str) {
        String s = str;
        Intrinsics.d(s, "s");
        return !j.o.g_2.a(s, ".done", false, 2);
    }
}
