// A small replacement for the TakePhoto library's TResult (com.jph.takephoto), only the members this app uses: the
// picture a TakePhoto call produced.
package com.jph.takephoto.model;

public class TResult {

    private final TImage image;

    public static TResult of(TImage image) {
        return new TResult(image);
    }

    private TResult(TImage image) {
        this.image = image;
    }

    public TImage getImage() {
        return image;
    }
}
