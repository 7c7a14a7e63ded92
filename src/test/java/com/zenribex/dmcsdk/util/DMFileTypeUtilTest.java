/*
 * Checks how DMFileTypeUtil maps a file name to its category: only the part after the last dot
 * counts, in any letter case.
 */
package com.zenribex.dmcsdk.util;

import static org.junit.Assert.assertEquals;

import com.zenribex.dmcsdk.model.DMFileCategoryType;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The SDK's rules need no app start-up, so the plain Application stands in for App.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DMFileTypeUtilTest {

    @Test
    public void categoryComesFromTheLastExtensionIgnoringCase() {
        assertEquals(DMFileCategoryType.E_VIDEO_CATEGORY, DMFileTypeUtil.getFileCategoryTypeByName("/a/Holiday.MP4"));
        // "song.mp3.Flac" is music because of Flac, not mp3. The folders in a path such as
        // "/a/Holiday.MP4" do not change the result.
        assertEquals(DMFileCategoryType.E_MUSIC_CATEGORY, DMFileTypeUtil.getFileCategoryTypeByName("song.mp3.Flac"));
        assertEquals(DMFileCategoryType.E_BOOK_CATEGORY, DMFileTypeUtil.getFileCategoryTypeByName("notes.txt"));
        assertEquals(DMFileCategoryType.E_ZIP_CATEGORY, DMFileTypeUtil.getFileCategoryTypeByName("photos.7z"));
        assertEquals(DMFileCategoryType.E_PICTURE_CATEGORY, DMFileTypeUtil.getFileCategoryTypeByName("IMG_1.HEIC"));
        // A name with no extension and a null name both give E_OTHER_CATEGORY rather than failing.
        assertEquals(DMFileCategoryType.E_OTHER_CATEGORY, DMFileTypeUtil.getFileCategoryTypeByName("README"));
        assertEquals(DMFileCategoryType.E_OTHER_CATEGORY, DMFileTypeUtil.getFileCategoryTypeByName(null));
    }
}
