/*
 * Supplies Glide's RequestManagerRetriever with managers of the app's own subclass, so each
 * Glide.with(..) call returns an ImageRequestManager bound to the given lifecycle.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.branenia.branenia.utils.glide.ImageRequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * What Glide's annotation processor generates beside GeneratedAppGlideModuleImpl: Glide.with(..)
 * hands out the app's generated request manager (ImageRequestManager).
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // Every argument is passed through unchanged, and the manager follows the lifecycle to
        // pause and resume its loads.
        return new ImageRequestManager(glide, lifecycle, treeNode, context);
    }
}
