/*
 * Exercises the person service on soecs_appremperson records in the shared in-memory store. It
 * covers creating persons from employees, the lookups by name and phone, by ID card and by id, the
 * on-job pair, and what saveOrUpdate rejects, fills in and matches. Tests that assert creator or
 * modifier first set the current thread's user. Each test uses distinct names, numbers and cards
 * so that records from other tests don't match.
 */
package kd.hrmp.soecs.business.domain.appremperson;

import static kd.hrmp.soecs.example.AppRemPersonExample.employee;
import static kd.hrmp.soecs.example.AppRemPersonExample.put;
import static kd.hrmp.soecs.example.AppRemPersonExample.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.Test;

class AppRemPersonServiceImplTest {
    private static final String ENTITY = "soecs_appremperson";
    private final AppRemPersonService service = new AppRemPersonServiceImpl();

    /**
     * Selects only id, so each copy holds just the id; callers use the array's length to count
     * matching records.
     */
    private static DynamicObject[] stored(String property, Object value) {
        return HRBaseServiceHelper.create(ENTITY).query("id", new QFilter[] {new QFilter(property, "=", value)});
    }

    @Test
    void saveOrUpdateByEmployeeAndByEmployeesCreatePersonsFromStoredEmployees() {
        long employee = put("hrpi_employee", "name", "Pers B", "empnumber", "PB01");
        // The record holds only the employee's id, so the name and number asserted below have to
        // be read from the stored employee.
        DynamicObject person = service.queryOne(service.saveOrUpdateByEmployee(record("hrpi_employee", "id", employee)));
        assertEquals(employee, person.getLong("employee.id"));
        assertEquals("Pers B", person.getString("name"));
        assertEquals("PB01", person.getString("number"));
        // Persons made from employees are expected to get type "0", while a plain saveOrUpdate
        // insert gets "1".
        assertEquals("0", person.getString("type"));

        long other = put("hrpi_employee", "name", "Pers C", "empnumber", "PC01");
        List<Long> ids = service.saveOrUpdateByEmployees(Arrays.asList(employee, other));
        // Syncing an employee that already has a person returns that person's id, and ids come
        // back in input order.
        assertEquals(person.getLong("id"), ids.get(0));
        assertEquals("Pers C", service.queryOne(ids.get(1)).getString("name"));
    }

    @Test
    void queriesFindThePersonByNameAndPhoneByIdCardAndById() {
        long id = put(ENTITY, "name", "Pers E", "telephone", "190000000E1", "idcard", "PERS-CARD-E", "modifytime", new Date());
        assertEquals(id, service.queryOne("Pers E", "190000000E1").getLong("id"));
        // Both name and phone have to match; with a different phone the lookup gives null.
        assertEquals(null, service.queryOne("Pers E", "190000000E2"));
        assertEquals(id, service.queryOneWithIdCard("PERS-CARD-E").getLong("id"));
        assertEquals("Pers E", service.queryOne(id).getString("name"));
    }

    @Test
    void queryWithIsExistInnerPersonPairsTheOnJobCheckWithThePerson() {
        employee("Pers F", "PF01", "PERS-CARD-F", "190000000F1", "1", put("hbss_laborrelstatus", "ishired", "1"));
        // The person has the same name and phone as an on-job employee, so the pair's left side
        // should be true.
        long id = put(ENTITY, "name", "Pers F", "telephone", "190000000F1");
        Pair<Boolean, DynamicObject> pair = service.queryWithIsExistInnerPerson("Pers F", "190000000F1");
        assertTrue(pair.getLeft());
        assertEquals(id, pair.getRight().getLong("id"));
    }

    @Test
    void saveOrUpdateNeedsIdCardNameAndTelephoneOnTheType() {
        // Null input gives 0 without throwing.
        assertEquals(0L, service.saveOrUpdate(null));
        // A record of the employee type lacks the person properties, so it is expected to be
        // rejected with 0.
        assertEquals(0L, service.saveOrUpdate(record("hrpi_employee", "name", "Pers G")));
        // The rejected record must not be stored either, which is checked by counting records that
        // have its name.
        assertEquals(0, stored("name", "Pers G").length);
    }

    @Test
    void saveOrUpdateInsertsWithDefaultsAndAuditFields() {
        RequestContext.get().setCurrUserId(77L);
        long id = service.saveOrUpdate(record(ENTITY, "name", "Pers H", "telephone", "190000000H1",
                "type", "9", "enable", "0", "status", "X"));
        DynamicObject person = service.queryOne(id);
        assertEquals(Arrays.asList("1", "1", "C", "0", 77L, 77L), Arrays.asList(person.getString("type"),
                person.getString("enable"), person.getString("status"), person.getString("age"),
                person.getLong("creator"), person.getLong("modifier")));
        assertNotNull(person.getDate("createtime"));
        // On insert both times are expected to be the same value.
        assertEquals(person.getDate("createtime"), person.getDate("modifytime"));
    }

    @Test
    void saveOrUpdateMatchesByIdCardThenByNameAndTelephone() {
        RequestContext.get().setCurrUserId(78L);
        // Two records share the card, with modifytime 1000 and 2000 ms, so the newer one is
        // expected to be matched.
        put(ENTITY, "name", "Pers I", "idcard", "PERS-CARD-I", "modifytime", new Date(1000L));
        long newest = put(ENTITY, "name", "Pers I", "idcard", "PERS-CARD-I", "modifytime", new Date(2000L),
                "type", "0", "enable", "0", "status", "B", "creator", 5L);
        // No stored record has this name or phone, so the match can only come from the ID card.
        assertEquals(newest, service.saveOrUpdate(record(ENTITY, "name", "Pers J", "telephone", "190000000J1",
                "idcard", "PERS-CARD-I")));
        DynamicObject person = service.queryOne(newest);
        // The name is updated, while type, enable, status and creator keep their stored values;
        // only the modifier becomes the current user 78.
        assertEquals(Arrays.asList("Pers J", "0", "0", "B", 5L, 78L), Arrays.asList(person.getString("name"),
                person.getString("type"), person.getString("enable"), person.getString("status"),
                person.getLong("creator"), person.getLong("modifier")));

        // This person has no stored ID card, so the match falls back to name and telephone, and
        // the new card is then written.
        long byName = put(ENTITY, "name", "Pers K", "telephone", "190000000K1");
        assertEquals(byName, service.saveOrUpdate(record(ENTITY, "name", "Pers K", "telephone", "190000000K1",
                "idcard", "PERS-CARD-K")));
        assertEquals("PERS-CARD-K", service.queryOne(byName).getString("idcard"));
    }

    @Test
    void employeeSyncDropsUnknownEmployeesAndRenamesExistingPersons() {
        long employee = put("hrpi_employee", "name", "Pers L", "empnumber", "PL01");
        // No employee has this id, so the sync gives 0.
        assertEquals(0L, service.saveOrUpdateByEmployee(record("hrpi_employee", "id", 999_999_999L)));
        List<Long> ids = service.saveOrUpdateByEmployees(Arrays.asList(employee, 999_999_999L));
        // The unknown employee is dropped rather than giving a 0 entry, so one id remains.
        assertEquals(1, ids.size());

        // Putting with the existing id rewrites that employee; any property not given here is
        // stored as null.
        put("hrpi_employee", "id", employee, "name", "Pers M", "empnumber", "PM01");
        // The same person is returned, with its number refreshed from the rewritten employee.
        assertEquals(ids.get(0), service.saveOrUpdateByEmployee(record("hrpi_employee", "id", employee)));
        assertEquals("PM01", service.queryOne(ids.get(0)).getString("number"));
        put("hrpi_employee", "id", employee, "name", "Pers N", "empnumber", "PN01");
        assertEquals(ids, service.saveOrUpdateByEmployees(Collections.singletonList(employee)));
        // Repeated syncs keep a single person for the employee; the filter matches the stored
        // reference by the id it holds.
        assertEquals(1, stored("employee", employee).length);
        DynamicObject person = service.queryOne(ids.get(0));
        assertEquals(Arrays.asList("Pers N", "PN01"), Arrays.asList(person.getString("name"), person.getString("number")));
    }
}
