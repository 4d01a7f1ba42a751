package app.data;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Rejects names ending in ".done". The name must be non-null.
 */
public final class UnfinishedFileFilter implements FilenameFilter {
    public static final UnfinishedFileFilter INSTANCE = new UnfinishedFileFilter();

    @Override
    public final boolean accept(File dir, String name) {
        return !name.endsWith(".done");
    }
}
