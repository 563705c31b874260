// A small replacement for the TakePhoto library's TImage (com.jph.takephoto), only the members this app uses: a picture
// produced by TakePhoto (the file of its compressed copy when compression is on).
package com.jph.takephoto.model;

import java.io.Serializable;

public class TImage implements Serializable {

    private String compressPath;

    public static TImage of() {
        return new TImage();
    }

    private TImage() {
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
