/*
 * Holds one erase stroke as a Path, stroke width and temporary-path flag, read and written through
 * accessors.
 */
package com.TalriNor.PhotoBlender.components;

import android.graphics.Path;

public class CustomEraser {

    Path paths;
    int strokeSize;
    boolean isTempPath;
    /**
     * Has no accessor here, so only same-package code reads or sets it.
     */
    boolean isTouchUp;

    public Path getPaths() {
        return paths;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public boolean isTempPath() {
        return isTempPath;
    }

    public void setPaths(Path paths) {
        this.paths = paths;
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
    }

    public void setTempPath(boolean isTempPath) {
        this.isTempPath = isTempPath;
    }
}
