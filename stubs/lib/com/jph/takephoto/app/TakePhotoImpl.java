// A small replacement for the TakePhoto library's TakePhotoImpl (com.jph.takephoto), only the members this app uses:
// picks a picture through the system's picker (ACTION_GET_CONTENT, else ACTION_PICK) or takes one with the camera
// (ACTION_IMAGE_CAPTURE), turns it upright (optional), crops it in code to the CropOptions' aspect ratio into the
// output Uri's file, compresses a copy to the LubanOptions' limits with Bitmap.compress (JPEG) and reports it to
// the TakeResultListener. Cancelling reports takeCancel; any failure takeFail.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {

    static final int RC_PICK_FROM_GALLERY_CROP = 1005;
    static final int RC_PICK_FROM_CAPTURE_CROP = 1006;
    /** Pictures are decoded at most this many pixels wide or high before cropping. */
    private static final int MAX_DECODE_SIZE = 2048;

    private static final String KEY_OUTPUT_URI = "takephoto.outPutUri";
    private static final String KEY_CAPTURE_FILE = "takephoto.captureFile";
    private static final String KEY_CROP_OPTIONS = "takephoto.cropOptions";
    private static final String KEY_TAKE_PHOTO_OPTIONS = "takephoto.takePhotoOptions";
    private static final String KEY_COMPRESS_CONFIG = "takephoto.compressConfig";
    private static final String KEY_SHOW_COMPRESS_DIALOG = "takephoto.showCompressDialog";

    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private File captureFile;
    private CropOptions cropOptions;
    private TakePhotoOptions takePhotoOptions;
    private CompressConfig compressConfig;
    private boolean showCompressDialog;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(activity);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT_URI);
        String capture = savedInstanceState.getString(KEY_CAPTURE_FILE);
        captureFile = capture == null ? null : new File(capture);
        cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP_OPTIONS);
        takePhotoOptions = (TakePhotoOptions) savedInstanceState.getSerializable(KEY_TAKE_PHOTO_OPTIONS);
        compressConfig = (CompressConfig) savedInstanceState.getSerializable(KEY_COMPRESS_CONFIG);
        showCompressDialog = savedInstanceState.getBoolean(KEY_SHOW_COMPRESS_DIALOG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUTPUT_URI, outPutUri);
        outState.putString(KEY_CAPTURE_FILE, captureFile == null ? null : captureFile.getPath());
        outState.putSerializable(KEY_CROP_OPTIONS, cropOptions);
        outState.putSerializable(KEY_TAKE_PHOTO_OPTIONS, takePhotoOptions);
        outState.putSerializable(KEY_COMPRESS_CONFIG, compressConfig);
        outState.putBoolean(KEY_SHOW_COMPRESS_DIALOG, showCompressDialog);
    }

    @Override
    public void setTakePhotoOptions(TakePhotoOptions options) {
        this.takePhotoOptions = options;
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        this.compressConfig = config;
        // Only stored and saved in this stub; no progress dialog is ever shown, unlike TakePhoto,
        // which shows one while compressing when this is true.
        this.showCompressDialog = showCompressDialog;
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        if (!tryStartForResult(intent, RC_PICK_FROM_GALLERY_CROP)) {
            startForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    RC_PICK_FROM_GALLERY_CROP);
        }
    }

    @Override
    public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Activity activity = contextWrap.getActivity();
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
                "takephoto");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        captureFile = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri captureUri = uriForCamera(activity, captureFile);
        if (captureUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startForResult(intent, RC_PICK_FROM_CAPTURE_CROP);
    }

    /**
     * A Uri the camera app may write the file to: a file Uri before Android 7, else a content Uri of one of this
     * app's FileProviders whose paths cover the file; null when there is none (the camera then returns a thumbnail).
     */
    private static Uri uriForCamera(Activity activity, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
            if (info.providers != null) {
                for (ProviderInfo provider : info.providers) {
                    try {
                        if (FileProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                            return FileProvider.getUriForFile(activity, provider.authority.split(";")[0], file);
                        }
                    } catch (ClassNotFoundException | IllegalArgumentException ignored) {
                        // not a FileProvider of ours, or its paths don't cover the file
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // no provider to use
        }
        return null;
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            start(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            listener.takeFail(TResult.of(TImage.of()), "No app to take the picture: " + e.getMessage());
        }
    }

    private boolean tryStartForResult(Intent intent, int requestCode) {
        try {
            start(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private void start(Intent intent, int requestCode) {
        contextWrap.getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_FROM_GALLERY_CROP && requestCode != RC_PICK_FROM_CAPTURE_CROP) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeFail(TResult.of(TImage.of()), "Result code " + resultCode);
            return;
        }
        if (requestCode == RC_PICK_FROM_GALLERY_CROP) {
            if (data == null || data.getData() == null) {
                listener.takeFail(TResult.of(TImage.of()), "No picture picked");
                return;
            }
            cropAndCompress(data.getData(), null);
        } else {
            Bitmap thumbnail = null;
            if ((captureFile == null || captureFile.length() == 0) && data != null && data.getExtras() != null
                    && data.getExtras().get("data") instanceof Bitmap) {
                thumbnail = (Bitmap) data.getExtras().get("data");
            }
            if (thumbnail == null && (captureFile == null || captureFile.length() == 0)) {
                listener.takeFail(TResult.of(TImage.of()), "The camera returned no picture");
                return;
            }
            cropAndCompress(thumbnail == null ? Uri.fromFile(captureFile) : null, thumbnail);
        }
    }

    private void cropAndCompress(Uri source, Bitmap bitmap) {
        Activity activity = contextWrap.getActivity();
        try {
            if (bitmap == null) {
                bitmap = decode(activity.getContentResolver(), source);
                if (takePhotoOptions != null && takePhotoOptions.isCorrectImage()) {
                    bitmap = rotate(bitmap, exifDegrees(activity.getContentResolver(), source));
                }
            }
            bitmap = crop(bitmap, cropOptions);
            writeOutput(activity, bitmap);
            // The result carries no original path in this stub, only the compressed path when
            // compressing is on, whereas TakePhoto reports the cropped file as the original path.
            TImage image = TImage.of();
            if (compressConfig != null) {
                image.setCompressPath(compress(activity, bitmap, compressConfig.getLubanOptions()).getPath());
            }
            listener.takeSuccess(TResult.of(image));
        } catch (IOException | RuntimeException e) {
            listener.takeFail(TResult.of(TImage.of()), "Could not read the picture: " + e.getMessage());
        }
    }

    private static Bitmap decode(ContentResolver resolver, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        while (bounds.outWidth / sample > MAX_DECODE_SIZE || bounds.outHeight / sample > MAX_DECODE_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("not a picture: " + uri);
        }
        return bitmap;
    }

    private static int exifDegrees(ContentResolver resolver, Uri uri) {
        try {
            ExifInterface exif;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream in = resolver.openInputStream(uri)) {
                    exif = new ExifInterface(in);
                }
            } else if ("file".equals(uri.getScheme())) {
                exif = new ExifInterface(uri.getPath());
            } else {
                return 0;
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The centre part of the picture with the options' aspect ratio.
     */
    private static Bitmap crop(Bitmap bitmap, CropOptions options) {
        if (options == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Only the aspect ratio is used in this stub; the options' output size and own-crop choice
        // are ignored, unlike TakePhoto, which opens a crop screen and crops to that size.
        if (options.getAspectX() > 0 && options.getAspectY() > 0) {
            float ratio = (float) options.getAspectX() / options.getAspectY();
            int cropWidth = width;
            int cropHeight = Math.round(width / ratio);
            if (cropHeight > height) {
                cropHeight = height;
                cropWidth = Math.round(height * ratio);
            }
            cropWidth = Math.max(1, Math.min(width, cropWidth));
            cropHeight = Math.max(1, Math.min(height, cropHeight));
            bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        }
        return bitmap;
    }

    /**
     * Writes the cropped picture to the output Uri's file, or to the app's cache when that can't be written.
     */
    private File writeOutput(Activity activity, Bitmap bitmap) throws IOException {
        String name = "crop_" + System.currentTimeMillis() + ".jpg";
        if (outPutUri != null && "file".equals(outPutUri.getScheme()) && outPutUri.getPath() != null) {
            File target = new File(outPutUri.getPath());
            //noinspection ResultOfMethodCallIgnored
            target.getParentFile().mkdirs();
            try {
                writeJpeg(bitmap, 90, target);
                return target;
            } catch (IOException e) {
                name = target.getName();
            }
        }
        File dir = new File(activity.getCacheDir(), "takephoto");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File target = new File(dir, name);
        writeJpeg(bitmap, 90, target);
        return target;
    }

    /**
     * A JPEG copy within the options' width and height, at the best quality whose file fits maxSize.
     */
    private static File compress(Activity activity, Bitmap bitmap, LubanOptions options) throws IOException {
        int maxWidth = options == null ? 0 : options.getMaxWidth();
        int maxHeight = options == null ? 0 : options.getMaxHeight();
        int maxSize = options == null ? 0 : options.getMaxSize();
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = Math.min(scale, (float) maxWidth / bitmap.getWidth());
        }
        if (maxHeight > 0 && bitmap.getHeight() > maxHeight) {
            scale = Math.min(scale, (float) maxHeight / bitmap.getHeight());
        }
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxSize > 0 && bytes.size() > maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File dir = new File(activity.getCacheDir(), "takephoto/compress");
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        File target = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bytes.writeTo(out);
        }
        return target;
    }

    private static void writeJpeg(Bitmap bitmap, int quality, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("could not write " + target);
            }
        }
    }
}
