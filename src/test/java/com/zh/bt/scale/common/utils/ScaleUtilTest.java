/*
 * Writes a file of plain text into the app's cache folder and asks ScaleUtil.compressImage to
 * shrink it to 10 by 10. It then checks that the call yields null and that the file is still on
 * disk.
 */
package com.zh.bt.scale.common.utils;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScaleUtilTest {

    @Test
    public void aPictureThatCannotBeCompressedIsKept() throws Exception {
        // With invalid image data refused, the shadow decoder fails on the text bytes instead of
        // making a blank bitmap, so compressImage takes its failure branch.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(picture.toPath(), "not a picture".getBytes());
        assertNull(ScaleUtil.compressImage(picture.getPath(), 10, 10));
        assertTrue(picture.exists());
    }
}
