// A small replacement for the TakePhoto library's LubanOptions (com.jph.takephoto), only the members this app uses:
// the largest file size (bytes) and picture size (pixels) a compressed picture may have (0: no limit).
package com.jph.takephoto.model;

import java.io.Serializable;

public class LubanOptions implements Serializable {

    private int maxSize;
    private int maxWidth;
    private int maxHeight;

    private LubanOptions() {
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public static class Builder {
        private final LubanOptions options = new LubanOptions();

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            options.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            options.maxHeight = maxHeight;
            return this;
        }

        public LubanOptions create() {
            return options;
        }
    }
}
