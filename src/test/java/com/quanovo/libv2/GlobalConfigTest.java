/*
 * Checks under Robolectric that GlobalConfig reads the version code, 9, from the test
 * application's manifest.
 */
package com.quanovo.libv2;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalConfigTest {
    @Test
    public void versionCodeComesFromTheManifest() {
        assertEquals(9, GlobalConfig.getVersionCode(RuntimeEnvironment.getApplication()));
    }
}
