/*
 * Orders files by name with String.compareTo, which is case-sensitive; a null file counts as an
 * empty name, so it sorts before any named file.
 */
package com.velrilio.sdk.release;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File> {

    public final CleanupTarget target;

    public FileNameComparator(CleanupTarget target) {
        this.target = target;
    }

    @Override
    public int compare(File f1, File f2) {
        return ((f1 == null ? "" : f1.getName())).compareTo(
                (f2 == null ? "" : f2.getName()));
    }
}
