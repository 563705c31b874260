/*
 * Gives any MBaseActivity, whatever its presenter type, an S3UploadManager by assigning the
 * activity's awsHelper field.
 */
package com.branenia.branenia.ui.base;

import com.branenia.branenia.utils.S3UploadManager;
import com.mivira.framework.base.BasePresenter;

public final class MBaseActivityInjector<T extends BasePresenter> {

    public static <T extends BasePresenter> void injectHelper(MBaseActivity<T> instance, S3UploadManager awsHelper) {
        instance.awsHelper = awsHelper;
    }
}
