/*
 * Orders File objects oldest first by modification time, so keepLatestFiles can delete from the
 * front; arguments that are not Files throw ClassCastException.
 */
package com.zalbevo.video;

import java.io.File;
import java.util.Comparator;

final class LastModifiedComparator implements Comparator {

    @Override
    public final int compare(Object object1, Object object2) {
        if (((File) object1).lastModified() < ((File) object2).lastModified()) {
            return -1;
        } else if (((File) object1).lastModified() == ((File) object2).lastModified()) {
            return 0;
        } else {
            return 1;
        }
    }

}
