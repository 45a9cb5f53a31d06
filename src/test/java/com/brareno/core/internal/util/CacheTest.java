/*
 * Checks that Cache names a file after its URL and finds it again. The name is stable, 32
 * characters long, and changes when the query changes. No stream comes back before a save, and
 * after saveFile the stream for that name returns the saved bytes.
 */
package com.brareno.core.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void fileSavedUnderUrlNameIsFoundAgain() throws Exception {
        PPCore.init(RuntimeEnvironment.getApplication(), new PPConfig(7, "key", "secret", PPConfig.ApiServer.QA,
                PPConfig.Country.KOR, false, null), new Handler(Looper.getMainLooper()), null);
        String url = "https://host/img/1.png";
        String name = Cache.getCacheFileName(url);
        assertEquals(name, Cache.getCacheFileName(url));
        assertEquals(32, name.length());
        // Adding "?v=2" alone gives a different name.
        assertNotEquals(name, Cache.getCacheFileName(url + "?v=2"));
        assertNull(Cache.checkAndGetFileStream(name));

        File src = File.createTempFile("src", ".png");
        FileOutputStream out = new FileOutputStream(src);
        out.write(new byte[] {1, 2, 3});
        out.close();
        Cache.saveFile(name, src);

        FileInputStream in = Cache.checkAndGetFileStream(name);
        assertNotNull(in);
        // The first byte written, 1, comes back through the name, not through the source file's
        // path.
        assertEquals(1, in.read());
        in.close();
    }
}
