/*
 * Subclasses FileProvider without adding any behaviour of its own.
 */
package com.branenia.branenia.provider;

import android.support.v4.content.FileProvider;

public class BraneniaFileProvider extends FileProvider {

    public BraneniaFileProvider() {
        super();
    }


}
