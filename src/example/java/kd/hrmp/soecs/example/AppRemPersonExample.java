/*
 * Plays the host's part: puts a few employees with their ID credentials, contacts and employment
 * relations into the store, sets the request's user, then calls each job once and prints what
 * comes back.
 */
package kd.hrmp.soecs.example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.soecs.business.application.external.AppRemExternalService;
import kd.hrmp.soecs.business.domain.appremperson.AppRemPersonService;
import kd.hrmp.soecs.business.domain.appremperson.AppRemPersonServiceImpl;

/**
 * Its static helpers put, record, employee and request are imported by both test classes, so
 * changing what they set changes those tests too.
 */
public class AppRemPersonExample {
    /** The credential type of a resident ID card. */
    public static final long ID_CARD = 1010L;

    /** Saves a record of the entity from property, value pairs and returns its id. */
    public static long put(String entityName, Object... propertiesAndValues) {
        // saveOne gives an id from ORM when none is set, since getLong reads a missing id as 0,
        // and returns the same object. Reading getLong("id") from it therefore gives the new id.
        // When an id is passed instead, the stored record is rewritten, and every property not
        // given becomes null.
        return HRBaseServiceHelper.create(entityName).saveOne(record(entityName, propertiesAndValues)).getLong("id");
    }

    /** A new, unsaved record of the entity with the given property, value pairs. */
    public static DynamicObject record(String entityName, Object... propertiesAndValues) {
        // The empty record has the entity's full type, read from entity/<name>.properties; an
        // entity without that file throws IllegalArgumentException.
        DynamicObject record = HRBaseServiceHelper.create(entityName).generateEmptyDynamicObject();
        // Arguments are read in pairs: an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String name throws ClassCastException. A name the type lacks is kept in the object
        // but dropped by saveOne, which copies only the type's properties.
        for (int i = 0; i < propertiesAndValues.length; i += 2) {
            record.set((String) propertiesAndValues[i], propertiesAndValues[i + 1]);
        }
        return record;
    }

    /** An employee with an ID card, a phone and one employment relation; returns the employee's id. */
    public static long employee(String name, String number, String idCard, String phone, String current, long status) {
        // The employee is saved first so that its id can be stored in the three records that refer
        // to it.
        long employee = put("hrpi_employee", "name", name, "empnumber", number);
        put("hrpi_percre", "employee", employee, "number", idCard, "credentialstype", ID_CARD);
        put("hrpi_percontact", "employee", employee, "phone", phone);
        // current is the text "1" or "0"; status is the id of an hbss_laborrelstatus record.
        put("hrpi_empentrel", "employee", employee, "iscurrentdata", current, "laborrelstatus", status);
        return employee;
    }

    /** A request map of isEmployeeExist. */
    public static Map<String, Object> request(String cardno, String name, String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("cardno", cardno);
        map.put("name", name);
        map.put("phone", phone);
        return map;
    }

    public static void main(String[] args) {
        // The user is kept per thread, so it applies only to service calls made on this thread.
        RequestContext.get().setCurrUserId(42L);
        long hired = put("hbss_laborrelstatus", "ishired", "1");
        long left = put("hbss_laborrelstatus", "ishired", "0");
        // Zhang has a current relation and a hired status, Li's relation is not current, and Wang
        // is current but not hired.
        long zhang = employee("Zhang San", "E001", "11010519491231002X", "13800000001", "1", hired);
        long li = employee("Li Si", "E002", "440304199001011233", "13800000002", "0", hired);
        employee("Wang Wu", "E003", "320102198506152116", "13800000003", "1", left);

        AppRemExternalService external = new AppRemExternalService();
        System.out.println("validIdentityCardNo 11010519491231002X: "
                + external.validIdentityCardNo(1L, "ID", "11010519491231002X"));
        System.out.println("validIdentityCardNo 110105194912310021: "
                + external.validIdentityCardNo(1L, "ID", "110105194912310021"));
        System.out.println("checkPersonInfo Zhang San (current, hired) by ID: "
                + external.checkPersonInfo("11010519491231002X", null, null));
        System.out.println("checkPersonInfo Li Si (relation not current) by ID: "
                + external.checkPersonInfo("440304199001011233", null, null));
        System.out.println("checkPersonInfo Wang Wu (not hired) by phone and name: "
                + external.checkPersonInfo(null, "Wang Wu", "13800000003"));
        // The second request pairs Li Si's name with Zhang San's phone.
        System.out.println("isEmployeeExist by phone and name: " + external.isEmployeeExist(Arrays.asList(
                request(null, "Zhang San", "13800000001"), request(null, "Li Si", "13800000001"))));

        AppRemPersonService service = new AppRemPersonServiceImpl();
        long saved = service.saveOrUpdate(record("soecs_appremperson",
                "name", "Zhao Liu", "telephone", "13900000001", "idcard", "510107199203050042"));
        System.out.println("saveOrUpdate new person: " + service.queryOne(saved));
        // The card is the same as in the first save, so the tests expect this record to update the
        // first one and keep its id.
        long updated = service.saveOrUpdate(record("soecs_appremperson",
                "name", "Zhao Liu", "telephone", "13900000009", "idcard", "510107199203050042", "age", 33));
        System.out.println("saveOrUpdate same ID card, new phone: id " + updated + " (same id: " + (updated == saved) + ")");
        // Only the id is given; the tests expect the name and number to be read from the stored
        // employee.
        long byEmployee = service.saveOrUpdateByEmployee(record("hrpi_employee", "id", zhang));
        System.out.println("saveOrUpdateByEmployee Zhang San: " + service.queryOne(byEmployee));
        // 999 matches no employee, so the list returned is expected to hold two ids, not three.
        System.out.println("saveOrUpdateByEmployees Zhang San, Li Si, unknown 999: ids "
                + service.saveOrUpdateByEmployees(Arrays.asList(zhang, li, 999L)));
        System.out.println("queryOne Zhao Liu, 13900000009: " + service.queryOne("Zhao Liu", "13900000009"));
        // Name and phone have to match together, so after the phone update this lookup with the
        // old phone is expected to find nothing.
        System.out.println("queryOne Zhao Liu, 13900000001: " + service.queryOne("Zhao Liu", "13900000001"));
        System.out.println("queryOneWithIdCard 510107199203050042: " + service.queryOneWithIdCard("510107199203050042"));
        System.out.println("queryWithIsExistInnerPerson Zhang San, 13800000001: "
                + service.queryWithIsExistInnerPerson("Zhang San", "13800000001"));
    }
}
