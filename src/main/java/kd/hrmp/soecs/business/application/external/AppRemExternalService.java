/*
 * Checks a person's details against internal HR records. validIdentityCardNo hands ID-number
 * validation to a BOS identity service and turns any failure into false. checkPersonInfo wraps one
 * ID number, name and phone into a single request for isEmployeeExist. isEmployeeExist batch-loads
 * credential and contact records, keeps only employees with a current hired employment relation
 * (via getOnJobByEmployeeIds), and marks each request map in place. Matching by ID number runs
 * before matching by phone plus name.
 */
package kd.hrmp.soecs.business.application.external;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class AppRemExternalService {
  private static final Log LOG = LogFactory.getLog(AppRemExternalService.class);

  /** 用工关系Helper */
  protected static final HRBaseServiceHelper HELPER_EMPENTREL =
      new HRBaseServiceHelper("hrpi_empentrel");
  /**
   * 校验证件是否有效
   *
   * @param countryId 国籍ID
   * @param number 证件号
   * @param identityNo 证件号码
   * @return 是否有效
   */
  public Boolean validIdentityCardNo(Long countryId, String number, String identityNo) {
    try {
      Map<String, Object> result =
          (Map<String, Object>)
              DispatchServiceHelper.invokeBOSService(
                  "bos",
                  "IIdentityService",
                  "validIdentityCardNo",
                  new Object[] {countryId, number, identityNo});
      // The isSuccess value is read as text, so any value other than "true" (ignoring case) gives
      // false.
      return Boolean.parseBoolean(result.get("isSuccess").toString());
    } catch (Exception e) {
      LOG.error("invoke IIdentityService.validIdentityCardNo failed!", e);
      // Any exception is logged and reported as invalid rather than thrown, including a missing
      // result or a missing isSuccess entry.
      return false;
    }
  }

  /**
   * 人员是否存在（身份证、姓名、手机号判断）
   *
   * @param idNumber 身份证号
   * @param name 姓名
   * @param phone 手机号
   * @return 是否存在 true：存在
   */
  public boolean checkPersonInfo(String idNumber, String name, String phone) {
    // The lookup is skipped only when all three inputs are empty; a null ID number alone still
    // goes to isEmployeeExist, which drops null card numbers.
    if(HRStringUtils.isEmpty(idNumber) && HRStringUtils.isEmpty(name) && HRStringUtils.isEmpty(phone)) {
      return false;
    }
    Map<String, Object> map = new HashMap<>(16);
    map.put("cardno", idNumber);
    map.put("name", name);
    map.put("phone", phone);
    List<Map<String, Object>> employeeExist = isEmployeeExist(Collections.singletonList(map));
    if (employeeExist != null && employeeExist.size() > 0) {
      for (Map<String, Object> data : employeeExist) {
        // With a single request map, that map's isexist flag decides; if the flag is absent, the
        // person counts as not found.
        if (data.get("isexist") != null) {
          return (Boolean) data.get("isexist");
        }
      }
    }
    return false;
  }


  /**
   * 根据证件号码，联系方式判断是否存在在职的内部员工
   *
   * @param params cardno 身份证号, name 姓名, phone 电话
   * @return 传入的参数，存在时补充 employeeId 和 isexist
   */
  public List<Map<String, Object>> isEmployeeExist(List<Map<String, Object>> params) {

    // Card numbers from all requests are gathered so that one query covers the whole batch.
    List<Object> cardnos =
        params.stream()
            .filter(item -> item.get("cardno") != null)
            .map(item -> item.get("cardno"))
            .collect(Collectors.toList());
    QFilter cardnosQFilter = new QFilter("credentialstype.id", "=", 1010L);
    cardnosQFilter.and(new QFilter("number", "in", cardnos));
    DynamicObject[] percreDyns =
        new HRBaseServiceHelper("hrpi_percre").load("employee.id,number", cardnosQFilter.toArray());
    // Groups by number, so a card number held by several credential records yields all of their
    // employees.
    Map<String, List<DynamicObject>> cardnoResultMap =
        Arrays.stream(percreDyns)
            .collect(Collectors.groupingBy(item -> item.getString("number")));

    List<Object> phones =
        params.stream()
            .filter(item -> item.get("phone") != null)
            .map(item -> item.get("phone"))
            .collect(Collectors.toList());
    QFilter phonesQFilter = new QFilter("phone", "in", phones);
    DynamicObject[] percontacts =
        new HRBaseServiceHelper("hrpi_percontact")
            .load("employee.id,employee.name,phone", phonesQFilter.toArray());
    Map<String, List<DynamicObject>> phoneResultMap =
        Arrays.stream(percontacts)
            .collect(Collectors.groupingBy(item -> item.getString("phone")));

    // Employee ids from both queries are merged, duplicates included, so one on-job lookup serves
    // both matching passes.
    List<Long> employeeIds =
        Arrays.stream(percreDyns)
            .map(item -> item.getLong("employee.id"))
            .collect(Collectors.toList());
    List<Long> percontactEmployeeIds =
        Arrays.stream(percontacts)
            .map(item -> item.getLong("employee.id"))
            .collect(Collectors.toList());
    employeeIds.addAll(percontactEmployeeIds);
    List<Long> onJobByEmployeeIds = getOnJobByEmployeeIds(employeeIds);

    // First pass: a request matches when any credential with its card number belongs to an on-job
    // employee. The loop has no break, so the last such employee sets employeeId.
    params.forEach(
        param -> {
          if (param.get("cardno") != null && cardnoResultMap.containsKey(param.get("cardno"))) {
            List<DynamicObject> cardnoResults = cardnoResultMap.get(param.get("cardno"));
            for (DynamicObject cardnoResult : cardnoResults) {
              if (onJobByEmployeeIds.contains(cardnoResult.getLong("employee.id"))) {
                param.put("employeeId", cardnoResult.getLong("employee.id"));
                param.put("isexist", true);
              }
            }
          }
        });

    // Second pass covers only requests still unmatched and also needs the contact's employee name
    // to equal the request name. For example, a request with phone P and name N matches a contact
    // with phone P whose on-job employee is named N.
    params.forEach(
        param -> {
          if (param.get("phone") != null
              && (param.get("isexist") == null || !(Boolean) param.get("isexist"))
              && phoneResultMap.containsKey(param.get("phone"))) {
            List<DynamicObject> phoneResults = phoneResultMap.get(param.get("phone"));
            for (DynamicObject phoneResult : phoneResults) {
              if (phoneResult.getString("employee.name").equals(param.get("name"))
                  && onJobByEmployeeIds.contains(phoneResult.getLong("employee.id"))) {
                param.put("employeeId", phoneResult.getLong("employee.id"));
                param.put("isexist", true);
              }
            }
          }
        });

    // The caller's own maps come back changed; maps with no match get no isexist key.
    return params;
  }

  private List<Long> getOnJobByEmployeeIds(List<Long> employeeIds) {
    if (CollectionUtils.isEmpty(employeeIds)) {
      return new ArrayList<>(0);
    }
    // An employee counts as on the job only through an employment relation that is current data
    // and whose labour-relation status is marked hired.
    QFilter qEmployee = new QFilter("employee", "in", employeeIds);
    qEmployee.and(new QFilter("iscurrentdata", "=", "1"));
    qEmployee.and("laborrelstatus.ishired", "=", "1");
    DynamicObject[] empentRels =
        HELPER_EMPENTREL.load("employee", qEmployee.toArray());
    return  Arrays.stream(empentRels)
        .map(empentRel -> empentRel.getLong("employee.id"))
            .collect(Collectors.toList());
  }
}
