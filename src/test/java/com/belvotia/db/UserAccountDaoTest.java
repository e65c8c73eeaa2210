/*
 * Checks UserAccountDao against the Robolectric application's storage. It starts empty, keeps one
 * row per user name with the newest insert first, and deletes by name, after which getLastOne
 * returns the remaining user and flag.
 */
package com.belvotia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserAccountDaoTest {

    @Test
    public void storesAccountsNewestFirstUpdatesAndDeletes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(UserAccountDao.getLastOne(context));

        UserAccountDao.insert(context, "alice01", "pw1111", 10);
        // The sleeps keep the inserts apart in time, so ordering by recency cannot tie.
        Thread.sleep(5);
        UserAccountDao.insert(context, "bobby02", "pw2222", 30);
        Thread.sleep(5);
        // Inserting alice01 again replaces its row instead of adding one. That leaves two rows,
        // with the new password at the front.
        UserAccountDao.insert(context, "alice01", "pw3333", 10);

        List<UserEntity> all = UserAccountDao.queryAll(context);
        assertEquals(2, all.size());
        assertEquals("alice01", all.get(0).getUserName());
        assertEquals("pw3333", all.get(0).getUserPassword());
        assertEquals("bobby02", UserAccountDao.queryAll(context).get(1).getUserName());

        UserAccountDao.deleteByName(context, "alice01");
        assertEquals("bobby02", UserAccountDao.getLastOne(context).getUserName());
        assertEquals(30, UserAccountDao.getLastOne(context).getUserFlag());
    }
}
