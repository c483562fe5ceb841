/*
 * Accepts file names that start with "index"; hasIndexFiles uses it to tell whether an unpacked
 * HTML package is present.
 */
package com.galneza.module.point;

import java.io.File;
import java.io.FilenameFilter;

class IndexFileFilter implements FilenameFilter {

    final FloatPointManager owner;

    IndexFileFilter(FloatPointManager floatPointManager) {
        owner = floatPointManager;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (name.startsWith("index")) {
            return true;
        }
        return false;
    }
}
