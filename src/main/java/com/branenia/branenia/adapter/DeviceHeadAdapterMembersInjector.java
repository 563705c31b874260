/*
 * Assigns an ImageLoader to an adapter's package-visible imageLoader field; the factory calls it
 * right after construction.
 */
package com.branenia.branenia.adapter;

import com.branenia.branenia.utils.glide.ImageLoader;

public final class DeviceHeadAdapterMembersInjector {
  public static void injectImageLoader(DeviceHeadAdapter instance, ImageLoader imageLoader) {
    instance.imageLoader = imageLoader;
  }
}
