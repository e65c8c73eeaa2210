/*
 * Checks that manifest meta-data is read by key, giving the stored game id for a known key and an
 * empty string, not null, for an unknown one.
 */
package com.belvotia.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaDataUtilTest {

    @Test
    public void readsTheGameIdFromTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1001", MetaDataUtil.getMetaDataValue("game_id_44755", context));
        assertEquals("", MetaDataUtil.getMetaDataValue("no_such_key", context));
    }
}
