/*
 * Checks the external service against records put into the in-memory store, which is shared in the
 * JVM, through the example's helpers. It covers ID number validation, the on-job check by ID
 * number or by name and phone, and how isEmployeeExist marks each request. Records left by other
 * tests stay visible, so each test uses its own names, numbers and card strings.
 */
package kd.hrmp.soecs.business.application.external;

import static kd.hrmp.soecs.example.AppRemPersonExample.employee;
import static kd.hrmp.soecs.example.AppRemPersonExample.put;
import static kd.hrmp.soecs.example.AppRemPersonExample.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AppRemExternalServiceTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh service
     * object; the store behind it is still shared.
     */
    private final AppRemExternalService service = new AppRemExternalService();

    @Test
    void validIdentityCardNoChecksTheCheckCharacter() {
        assertTrue(service.validIdentityCardNo(1L, "ID", "11010519491231002X"));
        // The two numbers differ only in the last character, the check character, so one is
        // expected to pass and the other to fail.
        assertFalse(service.validIdentityCardNo(1L, "ID", "110105194912310021"));
    }

    @Test
    void validIdentityCardNoGivesFalseWhenTheServiceFails() {
        // With null, the identity check throws a NullPointerException on identityNo.matches, and
        // the test expects the service to turn that failure into false.
        assertFalse(service.validIdentityCardNo(1L, "ID", null));
    }

    @Test
    void checkPersonInfoFindsAnOnJobEmployeeByIdNumber() {
        // The card text is not a valid ID number, so the on-job check is expected to match by
        // stored credential number without validating its format.
        employee("Ext A", "XA01", "EXT-CARD-A", "180000000A1", "1", put("hbss_laborrelstatus", "ishired", "1"));
        assertTrue(service.checkPersonInfo("EXT-CARD-A", null, null));
    }

    @Test
    void isEmployeeExistMarksEachMatchedRequest() {
        long hired = put("hbss_laborrelstatus", "ishired", "1");
        long byCard = employee("Ext B", "XB01", "EXT-CARD-B", "180000000B1", "1", hired);
        long byPhone = employee("Ext C", "XC01", "EXT-CARD-C", "180000000C1", "1", hired);
        List<Map<String, Object>> result = service.isEmployeeExist(Arrays.asList(
                request("EXT-CARD-B", null, null), request(null, "Ext C", "180000000C1")));
        // byCard boxes to a Long, so the map has to hold the id as a Long for assertEquals to see
        // them as equal.
        assertEquals(byCard, result.get(0).get("employeeId"));
        assertEquals(byPhone, result.get(1).get("employeeId"));
        assertEquals(true, result.get(1).get("isexist"));
    }

    @Test
    void onlyCurrentHiredEmployeesWithTheRequestNameCount() {
        long hired = put("hbss_laborrelstatus", "ishired", "1");
        // D's relation is not current, E's status is not hired, and F meets both conditions; only
        // F should count.
        employee("Ext D", "XD01", "EXT-CARD-D", "180000000D1", "0", hired);
        employee("Ext E", "XE01", "EXT-CARD-E", "180000000E1", "1", put("hbss_laborrelstatus", "ishired", "0"));
        employee("Ext F", "XF01", "EXT-CARD-F", "180000000F1", "1", hired);
        // Empty strings are expected to count as no input and give false rather than matching
        // anything.
        assertFalse(service.checkPersonInfo("", null, ""));
        assertFalse(service.checkPersonInfo("EXT-CARD-D", null, null));
        assertFalse(service.checkPersonInfo("EXT-CARD-E", null, null));
        // The phone is F's but the name differs, so both name and phone have to match.
        assertFalse(service.checkPersonInfo(null, "Someone Else", "180000000F1"));
        assertTrue(service.checkPersonInfo(null, "Ext F", "180000000F1"));
        List<Map<String, Object>> result = service.isEmployeeExist(Arrays.asList(
                request("EXT-CARD-D", null, null), request("EXT-CARD-F", null, null)));
        // An unmatched request is expected to carry no isexist key at all, not a false value.
        assertFalse(result.get(0).containsKey("isexist"));
        assertEquals(true, result.get(1).get("isexist"));
    }
}
