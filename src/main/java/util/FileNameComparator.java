/*
 * One shared comparator that orders files with String.compareTo on their names. The order is
 * case-sensitive, so "B.mp4" sorts before "a.mp4".
 */
package util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name.
 */
public class FileNameComparator {

    public static Comparator<File> comparator = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return a.getName().compareTo(b.getName());
        }
    };
}
