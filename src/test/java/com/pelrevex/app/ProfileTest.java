/*
 * Tests Profile, a key-value store for member fields and app flags, opened on the Robolectric
 * application before each test and closed after it.
 */
package com.pelrevex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Profile profile;

    @Before
    public void open() {
        profile = new Profile(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        profile.close();
    }

    @Test
    public void aNewStoreHoldsEveryKeyWithItsDefault() {
        // A fresh store already answers each of these keys with a default, while a key that was
        // never stored gives null rather than an empty string.
        assertEquals("", profile.returnkeyvalue("member_id"));
        assertEquals("0", profile.returnkeyvalue("logincount"));
        assertEquals("false", profile.returnkeyvalue("eula_accept"));
        assertEquals("0", profile.returnkeyvalue("fttrend"));
        assertEquals("0", profile.returnkeyvalue("ftmention"));
        assertEquals("1", profile.returnkeyvalue("firsttimepostnotif"));
        assertNull("a key with no row has no value", profile.returnkeyvalue("no_such_key"));
    }

    @Test
    public void updateReplacesAValueAndInsertAddsARowBehindIt() {
        // update overwrites the value; a later insert for the same key does not change what
        // returnkeyvalue reports.
        profile.update("member_alias", "adam");
        assertEquals("adam", profile.returnkeyvalue("member_alias"));
        profile.insert("member_alias", "other");
        assertEquals("adam", profile.returnkeyvalue("member_alias"));
    }

    @Test
    public void logoutClearsTheMemberAndKeepsTheAppsFlags() {
        // logout sets these seven member keys to empty strings, while eula_accept and logincount
        // keep their values.
        String[] member = {"member_id", "session_id", "member_firstname", "member_lastname", "member_alias", "profile_level", "avatar"};
        for (String key : member) {
            profile.update(key, "x");
        }
        profile.update("eula_accept", "true");
        profile.update("logincount", "5");
        profile.logout();
        for (String key : member) {
            assertEquals(key, "", profile.returnkeyvalue(key));
        }
        assertEquals("true", profile.returnkeyvalue("eula_accept"));
        assertEquals("5", profile.returnkeyvalue("logincount"));
    }
}
