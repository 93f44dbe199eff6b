package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.util.Comparator;

/** Oldest record first; records stored in the same instant by name. */
final class TrackingFileComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        int byTime = Long.compare(a.lastModified(), b.lastModified());
        // The name breaks ties, so files with equal times still sort the same way every time.
        return 0 != byTime ? byTime : a.getName().compareTo(b.getName());
    }
}
