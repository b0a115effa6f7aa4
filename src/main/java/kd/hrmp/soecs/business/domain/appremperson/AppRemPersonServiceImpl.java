/*
 * Keeps external person records in soecs_appremperson, built either from submitted data or from
 * internal employees. saveOrUpdate matches a submission first by ID card, taking the most recently
 * modified hit, then by name plus telephone. It then either copies the submitted fields onto the
 * match or inserts the submission with default type, enable, status and audit values. The
 * employee-based methods keep one record per employee and sync name and number from hrpi_employee.
 * queryWithIsExistInnerPerson pairs the name-plus-phone record with AppRemExternalService's check
 * for an on-job internal employee.
 */
package kd.hrmp.soecs.business.domain.appremperson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.soecs.business.application.external.AppRemExternalService;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 外部人员库的domain层服务接口实现
 *
 */
public class AppRemPersonServiceImpl implements AppRemPersonService {

    private static final HRBaseServiceHelper REPOSITORY = HRBaseServiceHelper.create("soecs_appremperson");
    private static final Log LOG = LogFactory.getLog(AppRemPersonServiceImpl.class);

    @Override
    public Long saveOrUpdate(DynamicObject dynamicObject) {

        // The three properties only have to exist on the object's type; their values may be empty.
        // Otherwise 0 is returned and nothing is saved, and 0 is how callers detect failure.
        if (Objects.isNull(dynamicObject)
                || !dynamicObject.containsProperty("telephone")
                || !dynamicObject.containsProperty("name")
                || !dynamicObject.containsProperty("idcard")) {
            return 0L;
        }
        String idCard = dynamicObject.getString("idcard");
        Date now = new Date();
        // Taken once, so the creation and modification audit fields written in one call share the
        // same time and user.
        long currUserId = RequestContext.get().getCurrUserId();

        // 保存或更新，传进来的数据视为最新数据
        if (!HRStringUtils.isEmpty(idCard)) {
            // An ID card that matches no record does not cause an insert here; control falls
            // through to the name-plus-telephone match below.
            DynamicObject appRemPerson = this.queryOneWithIdCard(idCard);
            if (!HRObjectUtils.isEmpty(appRemPerson)) {
                // 身份证有值，且外部人员存在，则更新
                this.updateAppRemPersonFieldsWithExistDyn(dynamicObject, appRemPerson, now, currUserId);
                DynamicObject obj = (DynamicObject) REPOSITORY.updateOne(appRemPerson);
                // 0 is returned when updateOne yields null.
                long returnId = Objects.isNull(obj) ? 0L : obj.getLong("id");
                LOG.info("AppRemPersonService.saveOrUpdate iscard returnId:{}", returnId);
                return returnId;
            }
        }
        String phone = dynamicObject.getString("telephone");
        String name = dynamicObject.getString("name");
        // For example, a submission with empty idcard, name N and telephone T updates the record
        // that has both N and T, or is inserted if there is none.
        DynamicObject appRemPerson = this.queryOne(name, phone);
        long returnId;
        LOG.info("AppRemPersonService.saveOrUpdate isAlreadyHave:{}", Objects.nonNull(appRemPerson));
        //不存在则新增
        if (Objects.isNull(appRemPerson)) {
            // Defaults are written onto the caller's own object, because that same object is what
            // gets saved.
            dynamicObject.set("type", "1");  // 人员类型
            dynamicObject.set("enable", "1"); // 启用禁用状态默认启用
            dynamicObject.set("status" , "C"); // 人员状态
            if (dynamicObject.get("age") == null) {
                dynamicObject.set("age" , 0);
            }
            dynamicObject.set("creator" , currUserId);
            dynamicObject.set("createtime" , now);
            dynamicObject.set("modifier" , currUserId);
            dynamicObject.set("modifytime" , now);
            DynamicObject obj = (DynamicObject) REPOSITORY.saveOne(dynamicObject);
            returnId = Objects.isNull(obj) ? 0L : obj.getLong("id");
        }else{
            //存在则更新
            this.updateAppRemPersonFieldsWithExistDyn(dynamicObject, appRemPerson, now, currUserId);
            DynamicObject obj = (DynamicObject) REPOSITORY.updateOne(appRemPerson);
            returnId = Objects.isNull(obj) ? 0L : obj.getLong("id");
        }

        LOG.info("AppRemPersonService.saveOrUpdate returnId:{}", returnId);
        return returnId;
    }

    /**
     * Copies every property of the submitted object's type onto the stored record, nulls included,
     * so fields left empty in the submission are cleared. Creator fields, type, enable, status and
     * id are skipped, so an update never changes the record's identity, classification or creator.
     */
    private void updateAppRemPersonFieldsWithExistDyn(DynamicObject dynamicObject, DynamicObject appRemPerson, Date now, long currUserId) {
        final Set<String> ignoreSet = Stream.of("creator", "creator_id", "createtime" , "type", "enable", "status", "id").collect(Collectors.toSet());
        final Set<String> allFields = dynamicObject.getDynamicObjectType().getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet());
        for (String dyProperty : allFields) {
            if (ignoreSet.contains(dyProperty))
                continue;
            appRemPerson.set(dyProperty, dynamicObject.get(dyProperty));
        }
        // Reset after the copy, because a null age may have just been copied over.
        if (appRemPerson.get("age") == null) {
            appRemPerson.set("age", 0);
        }
        appRemPerson.set("modifier", currUserId);
        appRemPerson.set("modifytime", now);
    }

    @Override
    public Long saveOrUpdateByEmployee(DynamicObject employee) {
        if (Objects.isNull(employee)) {
            return 0L;
        }
        LOG.info("AppRemPersonService.saveOrUpdateByEmployee param:{}", employee.getLong("id"));
        //查询员工信息
        HRBaseServiceHelper employeeHelper = HRBaseServiceHelper.create("hrpi_employee");
        // Reloads the employee by id, so name and empnumber come from stored data; the caller's
        // object only has to supply an id.
        DynamicObject employeeDO = employeeHelper.queryOriginalOne("id, globalperson, name, empnumber", employee.get("id"));
        if (Objects.isNull(employeeDO)) {
            LOG.warn("AppRemPersonService.saveOrUpdateByEmployee employee not exist, param:{}", employee.getLong("id"));
            return 0L;
        }
        long employeeId = employeeDO.getLong("id");
        //查询已经存在的外部人员
        DynamicObject dynamicObject = REPOSITORY.queryOne("id,name,number", new QFilter("employee", "=", employeeId));
        if (Objects.nonNull(dynamicObject)) {
            LOG.info("AppRemPersonService.saveOrUpdateByEmployee already have appremperson, employeeId:{},oldName:{},newName:{}",employee.getLong("id"), dynamicObject.getString("name"), employeeDO.getString("name"));
            dynamicObject.set("name", employeeDO.getString("name"));
            dynamicObject.set("number", employeeDO.getString("empnumber"));
            REPOSITORY.saveOne(dynamicObject);
            return dynamicObject.getLong("id");
        }
        //不存在则创建外部人员
        DynamicObject appRemPersonDO = REPOSITORY.generateEmptyDynamicObject();
        // The id is generated before saving so it can be returned directly instead of being read
        // from the save result.
        long appRemPersonId = ORM.create().genLongId(REPOSITORY.getEntityName());
        appRemPersonDO.set("id", appRemPersonId);
        //关联员工
        appRemPersonDO.set("employee", employeeId);
        appRemPersonDO.set("name", employeeDO.getString("name"));
        appRemPersonDO.set("number", employeeDO.getString("empnumber"));
        //人员类型 0 员工
        appRemPersonDO.set("type", "0");
        //状态-启用
        appRemPersonDO.set("enable", "1");
        appRemPersonDO.set("status", "C");
        appRemPersonDO.set("age", 0);
        REPOSITORY.saveOne(appRemPersonDO);
        LOG.info("AppRemPersonService.saveOrUpdateByEmployee not have appremperson, employeeId:{}, apprempersonId:{}", employee.getLong("id"), appRemPersonId);
        return appRemPersonId;
    }

    @Override
    public List<Long> saveOrUpdateByEmployees(List<Long> employeeIds) {
        if (CollectionUtils.isEmpty(employeeIds)) {
            return new ArrayList<>(0);
        }
        LOG.info("AppRemPersonService.saveOrUpdateByEmployees param:{}", employeeIds);
        //查询员工信息
        HRBaseServiceHelper employeeHelper = HRBaseServiceHelper.create("hrpi_employee");
        // Ids with no employee record are dropped without notice, so the result can be shorter
        // than the input.
        DynamicObject[] employeeDOs = employeeHelper.queryOriginalArray("id,name,empnumber", new QFilter[]{new QFilter("id", "in", employeeIds)});
        if (HRArrayUtils.isEmpty(employeeDOs)) {
            LOG.warn("AppRemPersonService.saveOrUpdateByEmployee employee not exist");
            return new ArrayList<>(0);
        }
        List<Long> idCollect = Arrays.stream(employeeDOs).map(employeeDO -> employeeDO.getLong("id")).collect(Collectors.toList());
        //查询已经存在的外部人员
        DynamicObject[] dynamicObjects = REPOSITORY.query("id,name,number,employee", new QFilter[]{new QFilter("employee", "in", idCollect)});
        // If several records point to the same employee, only the first one returned is kept and
        // updated.
        Map<Long, DynamicObject> existDynMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(
                appremPersonDO -> appremPersonDO.getLong("employee.id"),
                appremPersonDO -> appremPersonDO,
                (existValue, newValue) -> existValue
        ));
        List<DynamicObject> saveDyn = new ArrayList<>(10);
        // Example: for input [1, 2, 3] where 3 does not exist and 1 already has a record, this
        // builds an update for 1 and a new record for 2, and both are saved in one batch call.
        Arrays.stream(employeeDOs).forEach(employeeDO -> {
            long employeeId = employeeDO.getLong("id");
            if (!HRMapUtils.isEmpty(existDynMap) && existDynMap.containsKey(employeeId)) {
                //存在外部人员，修改外部人员信息
                DynamicObject existDyn = existDynMap.get(employeeId);
                existDyn.set("name", employeeDO.getString("name"));
                existDyn.set("number", employeeDO.getString("empnumber"));
                saveDyn.add(existDyn);
            } else {
                //不存在则创建外部人员
                DynamicObject appRemPersonDO = REPOSITORY.generateEmptyDynamicObject();
                long appRemPersonId = ORM.create().genLongId(REPOSITORY.getEntityName());
                appRemPersonDO.set("id", appRemPersonId);
                //关联员工
                appRemPersonDO.set("employee", employeeId);
                appRemPersonDO.set("name", employeeDO.getString("name"));
                appRemPersonDO.set("number", employeeDO.getString("empnumber"));
                //人员类型 0 员工
                appRemPersonDO.set("type", "0");
                //状态-启用
                appRemPersonDO.set("enable", "1");
                appRemPersonDO.set("status", "C");
                appRemPersonDO.set("age", 0);
                saveDyn.add(appRemPersonDO);
            }
        });
        if (!CollectionUtils.isEmpty(saveDyn)) {
            // Returned ids come from the saved array, not from the objects built above; an empty
            // save result gives an empty list.
            DynamicObject[] savedDyn = (DynamicObject[]) REPOSITORY.save(saveDyn.toArray(new DynamicObject[0]));
            if(!HRArrayUtils.isEmpty(savedDyn)) {
                return Arrays.stream(savedDyn)
                        .map(dyn -> dyn.getLong("id"))
                        .collect(Collectors.toList());
            }
        }
        return new ArrayList<>(0);
    }

    @Override
    public DynamicObject queryOne(String name, String phone) {

        QFilter nameQF = new QFilter("name", "=", name);
        QFilter phoneQF = new QFilter("telephone", "=", phone);
        // Both filters apply together, so a record matches only when name and telephone are both
        // equal.
        return REPOSITORY.loadDynamicObject(new QFilter[]{nameQF, phoneQF});
    }

    @Override
    public DynamicObject queryOneWithIdCard(String idCard) {
        QFilter idcardQF = new QFilter("idcard", "=", idCard);
        DynamicObject[] dynamicObjects = REPOSITORY.loadDynamicObjectArray(new QFilter[]{idcardQF});
        if (HRArrayUtils.isEmpty(dynamicObjects)) {
            return null;
        }
        // 如果有多条，认为最新的修改时间记录是最新数据
        Optional<DynamicObject> modifytimeDy = Arrays.stream(dynamicObjects)
                .max(Comparator.comparing(dy -> dy.getDate("modifytime")));

        return modifytimeDy.orElse(null);
    }

    @Override
    public DynamicObject queryOne(Object id) {
        return REPOSITORY.queryOne(id);
    }

    @Override
    public Pair<Boolean, DynamicObject> queryWithIsExistInnerPerson(String name, String phone) {
        // The left side looks for on-job internal employees and the right side for external
        // records, so either can be true or non-null independently of the other.
        return Pair.of(isExistEmployee(name, phone), this.queryOne(name, phone));
    }

    private boolean isExistEmployee(String name, String phone) {
        // No ID number is passed, so only the phone-plus-name pass of AppRemExternalService can
        // report an employee.
        return new AppRemExternalService().checkPersonInfo(null, name, phone);
    }
}
