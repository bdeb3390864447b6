/*
 * Checks two value rules with plain JUnit. DJIDiagnostics equality and hash code depend on the
 * code, both texts and the component index. ZoneRecord.isValidRecord accepts a record only when
 * its status is zero and its url is set.
 */
package dji.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dji.pilot.flyforbid.zone.ZoneRecord;

public class DJIDiagnosticsTest {

    @Test
    public void diagnosticsAreEqualByCodeTextsAndIndex() {
        DJIDiagnostics a = new DJIDiagnostics(1, "reason", "solution");
        // The three-argument constructor must give component index 0, since it equals and hashes
        // like the four-argument one with 0.
        assertEquals(a, new DJIDiagnostics(1, "reason", "solution", 0));
        assertEquals(a.hashCode(), new DJIDiagnostics(1, "reason", "solution", 0).hashCode());
        assertNotEquals(a, new DJIDiagnostics(1, "reason", "solution", 1));
        assertNotEquals(a, new DJIDiagnostics(2, "reason", "solution"));
        assertNotEquals(a, new DJIDiagnostics(1, "reason", "other"));
        // The texts may be missing.
        assertEquals(new DJIDiagnostics(1, null, null), new DJIDiagnostics(1, null, null));
        assertNotEquals(new DJIDiagnostics(1, null, "solution"), a);
    }

    @Test
    public void aZoneRecordIsValidWithStatusZeroAndAUrl() {
        ZoneRecord record = new ZoneRecord();
        assertFalse(ZoneRecord.isValidRecord(null));
        // A fresh record already has status zero but no url, so it still fails.
        assertFalse(ZoneRecord.isValidRecord(record));
        record.url = "u";
        assertTrue(ZoneRecord.isValidRecord(record));
        record.status = 1;
        assertFalse(ZoneRecord.isValidRecord(record));
    }
}
