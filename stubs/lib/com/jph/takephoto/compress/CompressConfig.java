// A small replacement for the TakePhoto library's CompressConfig (com.jph.takephoto), only the members this app uses:
// compression of the produced pictures to the limits of a LubanOptions.
package com.jph.takephoto.compress;

import com.jph.takephoto.model.LubanOptions;

import java.io.Serializable;

public class CompressConfig implements Serializable {

    private final LubanOptions lubanOptions;

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public LubanOptions getLubanOptions() {
        return lubanOptions;
    }
}
