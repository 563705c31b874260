// A small replacement for the TakePhoto library's InvokeListener (com.jph.takephoto), only the members this app uses:
// asked before each TakePhoto call that needs permissions; WAIT holds the call back.
package com.jph.takephoto.permission;

import com.jph.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
