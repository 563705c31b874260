/*
 * Starts Glide loads for remote images, either into an ImageView or as a fixed-size bitmap future.
 * Both paths wrap the URL in a DownloadModel whose file is the URL's last path segment in the
 * external cache directory. Both also write the placeholder and crop chosen by the circular flag
 * back into the shared static defaultOptions, so a circleCrop from one circular call stays for
 * every later call.
 */
package com.branenia.branenia.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.branenia.branenia.R;

public class ImageLoader {
    public static RequestOptions defaultOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).fitCenter();
    private static RoundedBitmapDrawable circularPlaceholder;

    public static void initGlide(Context context){
        // Glide.with creates the Glide singleton, and so runs the registered modules, if it does
        // not exist yet; the returned manager is dropped.
        Glide.with(context);
    }

    public static void load(Context context, ImageView imageView, final String url, final boolean circular) {
        // For "img/a.png" the last slash is at index 3, so filename is "a.png"; a URL with no
        // slash gives -1 + 1 = 0, and the whole URL is used.
        String filename = url.substring(url.lastIndexOf("/") + 1);
        String filePath = context.getExternalCacheDir() + "/" + filename;
        DownloadModel model = new DownloadModel(url,filePath);

        if(circular){
            if(circularPlaceholder==null){
                createPlaceholder(context);
            }
            defaultOptions = defaultOptions.placeholder(circularPlaceholder).circleCrop();
        }else{
            defaultOptions = defaultOptions.placeholder(R.drawable.ic_placeholder);
        }
        Glide.with(context).applyDefaultRequestOptions(defaultOptions)
                .load(model)
                .into(imageView);
    }

    /**
     * The application context binds the request to the app's lifecycle, not a screen's; get on the
     * returned FutureTarget blocks until the bitmap is ready.
     */
    public static FutureTarget loadBitmap(Context context, int width,int height, final String url, final boolean circular) {
        String filename = url.substring(url.lastIndexOf("/") + 1);
        String filePath = context.getExternalCacheDir() + "/" + filename;
        DownloadModel model = new DownloadModel(url,filePath);

        if(circular){
            if(circularPlaceholder==null){
                createPlaceholder(context);
            }
            defaultOptions = defaultOptions.placeholder(circularPlaceholder).circleCrop();
        }else{
            defaultOptions = defaultOptions.placeholder(R.drawable.ic_placeholder);
        }
        return Glide.with(context.getApplicationContext()).applyDefaultRequestOptions(defaultOptions).asBitmap()
                .load(model)
                .submit(width, height);
    }

    private static void createPlaceholder(Context context){
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_placeholder);
        circularPlaceholder =
                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        circularPlaceholder.setCircular(true);
    }
}
