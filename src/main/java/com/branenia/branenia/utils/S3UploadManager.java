/*
 * Uploads files to an S3 bucket and exposes each upload as an RxJava Observable that emits the
 * object key. A lazily created singleton holds a TransferUtility, built by init from the
 * AWSMobileClient configuration and credentials, and a URL prefix derived from the bucket named in
 * that configuration. loadConfig can set the prefix from the bundled awsconfiguration raw resource
 * without building a client. init must run before upload, because each subscription starts a
 * transfer through the shared TransferUtility.
 */
package com.branenia.branenia.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.logging.util.AppLogger;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class S3UploadManager {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile S3UploadManager instance = null;

    private TransferUtility transferUtility;
    /**
     * Set by parseBucket from init or loadConfig; getS3Prefix supplies a fixed fallback bucket if
     * neither has run.
     */
    private String s3Prefix;

    private S3UploadManager() {}

    public static S3UploadManager getInstance() {
        if (instance == null) {
            synchronized (S3UploadManager.class) {
                if (instance == null) {
                    instance = new S3UploadManager();
                    AppLogger.log("Create new Aws Client");
                }
            }
        }
        return instance;
    }

    public void init(final Context context) {
        AppLogger.log("Initializing aws client" + transferUtility);
        // Builds the client only once; later calls just log, even when given a different context.
        if (transferUtility == null) {
            AWSConfiguration configuration = AWSMobileClient.getInstance().getConfiguration();
            parseBucket(configuration.toString());

            AmazonS3Client s3 = new AmazonS3Client(AWSMobileClient.getInstance().getCredentialsProvider());
            // Path-style access puts the bucket name in the URL path rather than in the host name.
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
            transferUtility = TransferUtility.builder().context(context).awsConfiguration(configuration).s3Client(s3).build();
        }
    }

    public void loadConfig(Context context) {
        // Sets only the prefix; transferUtility is left as it was, so upload still needs init.
        String configJson = readRawResource(context, getConfigResourceId(context));
        parseBucket(configJson);
    }

    private String readRawResource(Context context, int resourceId) {
        try {
            final InputStream stream = context.getResources().openRawResource(resourceId);
            final Scanner scanner = new Scanner(stream);
            final StringBuilder builder = new StringBuilder();

            // Lines are joined without separators, which keeps JSON valid because a newline in it
            // can only be whitespace.
            while (scanner.hasNextLine()) {
                builder.append(scanner.nextLine());
            }

            scanner.close();
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(
                    "Failed to read awsconfiguration.json please check that it is correctly formed.", e);
        }
    }

    private static int getConfigResourceId(final Context context) {
        try {
            // getIdentifier returns 0 instead of throwing when no such resource exists; the
            // failure then surfaces in openRawResource and is rethrown by readRawResource.
            return context.getResources()
                    .getIdentifier("awsconfiguration", "raw", context.getPackageName());
        } catch (Exception e) {
            throw new RuntimeException( "Failed to read awsconfiguration.json please check that it is correctly formed.", e);
        }
    }

    @NonNull
    private void parseBucket(String configJson) {
        JSONObject jsonObject = JSON.parseObject(configJson);
        String bucket = jsonObject.getJSONObject("S3TransferUtility")
                .getJSONObject("Default")
                .getString("Bucket");
        s3Prefix = String.format("https://s3.%s/%s/","aws.com", bucket);

        AppLogger.log("init S3Prefix=" + getS3Prefix());
    }

    public TransferUtility getTransferUtility() {
        return transferUtility;
    }

    public String getS3Prefix() {
        if(s3Prefix == null) {
            s3Prefix = String.format("https://s3.%s/%s/","aws.com", "sample-app-hosting-bucket");
        }
        return s3Prefix;
    }

    /**
     * retry resubscribes up to three more times after an error, each time starting a new transfer;
     * the timeout sits outside the retries, so 30 seconds bounds all attempts together until the
     * key is emitted.
     */
    public Observable<String> upload(String key, File file) {
        return Observable.create(new UploadOnSubscribe(key, file))
                .retry(3L)
                .timeout(30L, TimeUnit.SECONDS);
    }


    private class UploadOnSubscribe implements Observable.OnSubscribe<String> {

        String key;
        File file;

        public UploadOnSubscribe(String key, File file) {
            this.key = key;
            this.file = file;
        }

        @Override
        public void call(final Subscriber<? super String> subscriber) {
            startUpload(subscriber);
        }

        public void startUpload(final Subscriber<? super String> subscriber) {
            transferUtility.upload(key, file)
                .setTransferListener(new TransferListener() {

                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only FAILED and COMPLETED end the stream; every other state is ignored.
                        switch (state) {

                            default:
                                break;

                            case FAILED:
                                subscriber.onError(new Throwable("failed"));
                                break;

                            case COMPLETED:
                                // The value emitted is the key passed to upload, not a URL, and
                                // onCompleted follows at once.
                                subscriber.onNext(key);
                                subscriber.onCompleted();
                                break;
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                        AppLogger.log("Uploaded: " + bytesCurrent);
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        // Transfer errors also reach the subscriber, where retry may start a fresh
                        // upload.
                        subscriber.onError(ex);
                    }

                });
        }

    }

}
