package com.branenia.hosts;

import android.app.Activity;
import android.content.Context;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.branenia.branenia.utils.S3UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** A device photo goes through the app's S3UploadManager (AWS SDK) into the S3 stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class S3HostsTest {
    private StandIns hosts;

    @Before
    public void setUp() throws Exception {
        hosts = StandIns.startAndPointApp();
    }

    @After
    public void tearDown() {
        if (hosts != null) {
            hosts.stop();
        }
    }

    @Test
    public void uploadsAPhoto() throws Exception {
        // the mobile client wants the activity that sets it up
        Context context = Robolectric.buildActivity(Activity.class).create().get();
        S3UploadManager manager = S3UploadManager.getInstance();
        // as MBaseActivity.initAwsClient sets it up
        manager.loadConfig(context);
        AtomicBoolean ready = new AtomicBoolean();
        AWSMobileClient.getInstance().initialize(context, result -> {
            manager.init(context);
            ready.set(true);
        }).execute();
        assertTrue(StandIns.waitFor(20000, ready::get));
        assertTrue(hosts.pointS3());

        byte[] photo = new byte[20000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 31);
        }
        File file = File.createTempFile("icon", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        String key = "public/device-icon/100001/abc/1.jpg";
        StandIns.Outcome<String> upload = StandIns.await(manager.upload(key, file), 40000);
        assertTrue(upload + " " + hosts.s3.keys(), upload.ok());
        assertArrayEquals(photo, hosts.s3.object("branenia-device-icons/" + key));
    }
}
