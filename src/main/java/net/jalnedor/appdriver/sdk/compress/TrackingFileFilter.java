package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.io.FileFilter;

/** Picks the record files that TrackingEvent.prepare stores. */
final class TrackingFileFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        // Matches the names TrackingEvent.name() builds; directories are skipped.
        return file.isFile() && file.getName().startsWith("appdriver_") && file.getName().endsWith(".json");
    }
}
