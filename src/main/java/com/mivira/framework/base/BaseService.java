/*
 * Declares an abstract Service subtype with no members of its own.
 */
package com.mivira.framework.base;

import android.app.Service;

public abstract class BaseService extends Service {

}
