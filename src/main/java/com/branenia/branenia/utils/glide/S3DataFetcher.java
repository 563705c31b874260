/*
 * Supplies Glide with an S3 object's bytes. download starts a transfer into the model's file path
 * through the shared transfer utility, registers a listener, and spins until the volatile
 * downloadComplete flag is set on COMPLETED, FAILED, CANCELED or an error. On completion the
 * listener opens the file and passes the stream to Glide's callback, and cleanup later closes it.
 */
package com.branenia.branenia.utils.glide;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.logging.util.AppLogger;
import com.branenia.branenia.utils.S3UploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class S3DataFetcher implements DataFetcher<InputStream> {
   private final DownloadModel model;
   /**
    * Set by listener callbacks and read by the spinning loading thread; volatile makes the write
    * visible to the loop. It is never reset, so after one wait ends, later downloads return at
    * once.
    */
   volatile boolean downloadComplete = false;
    int transferId = 0;
    /**
     * Opened by the listener on completion, then closed and cleared by cleanup.
     */
    private InputStream inputStream;

    public S3DataFetcher(DownloadModel model) {
       this.model = model;
    }

    private InputStream download(final DownloadModel model,final DataFetcher.DataCallback<? super InputStream> callback) {
       AppLogger.log(model.getKey());
        TransferObserver observer = S3UploadManager.getInstance().getTransferUtility().download(
               model.getKey(),
               new File(model.getFilePath()));
       transferId = observer.getId();
       AppLogger.logObject(observer.getBucket());
       observer.setTransferListener(new TransferListener() {

           @Override
           public void onStateChanged(int id, TransferState state) {
               // Only COMPLETED opens the stream. FAILED and CANCELED report a load failure. Once the
               // wait has ended, later states are ignored.
               if (downloadComplete) {
                   return;
               }
               if(state==TransferState.COMPLETED){
                   AppLogger.log("Download completed.");
                   //Download is complete
                   File file = new File(model.getFilePath());
                   try {
                       inputStream = new FileInputStream(file);
                       if(callback!=null){
                           callback.onDataReady(inputStream);
                       }
                   } catch (FileNotFoundException e) {
                        // If the file cannot be opened, a load failure is reported and download()
                        // returns whatever inputStream held before.
                        AppLogger.logError();
                       e.printStackTrace();
                       if(callback!=null){
                           callback.onLoadFailed(e);
                       }
                   }
                   // Set only after onDataReady returns, so the loading thread keeps waiting while
                   // the callback runs.
                   downloadComplete = true;
               } else if (state==TransferState.FAILED || state==TransferState.CANCELED) {
                   if(callback!=null){
                       callback.onLoadFailed(new IOException("Download ended in state " + state));
                   }
                   downloadComplete = true;
               }
           }

           @Override
           public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
               // 512 of 2048 bytes gives 25. With a zero total the float division yields NaN or
               // infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
               int percentage = (int) (bytesCurrent / (float) bytesTotal * 100);
               AppLogger.log("Download progress: " + percentage);
           }

           @Override
           public void onError(int id, Exception ex) {
              ex.printStackTrace();
               // An error reports a load failure and ends the wait.
               if(!downloadComplete && callback!=null){
                   callback.onLoadFailed(ex);
               }
               downloadComplete = true;
           }

       });
       // Block until the transfer listener reports completion or an error
       while (!downloadComplete){
       }
       AppLogger.log("Return stream");
       return inputStream;
    }

    @Override
    public void loadData(Priority priority,DataFetcher.DataCallback<? super InputStream> callback) {
       AppLogger.log("Start load image");
        // Blocks this thread until the transfer ends; results reach Glide only through callback,
        // so the returned stream is ignored.
        download(model,callback);
       AppLogger.log("load image success");
    }

    @Override
    public void cleanup() {
        // cleanup
        if (inputStream != null) {
            // Clearing the field in finally leaves no stream held, even if close throws.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }

    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // REMOTE marks the data as fetched over the network, which Glide's AUTOMATIC disk cache
        // strategy, used by ImageLoader, relies on to decide whether to cache the source data.
        return DataSource.REMOTE;
    }
}
