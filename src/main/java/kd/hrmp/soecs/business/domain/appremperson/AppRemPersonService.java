package kd.hrmp.soecs.business.domain.appremperson;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 外部人员库的domain层服务接口
 *
 */
public interface AppRemPersonService {
    /**
     * 保存或更新外部人员
     *
     * @param apprempersonDO AppRemPerson实体对象
     *
     * @return 操作成功方法id，非0表示操作成功
     */
    Long saveOrUpdate(DynamicObject apprempersonDO);
    /**
     * 根据员工保存或更新外部人员
     *
     * @param employee 员工实体对象
     *
     * @return 操作成功方法id，非0表示操作成功
     */
    Long saveOrUpdateByEmployee(DynamicObject employee);

    /**
     * 批量根据员工保存或更新外部人员
     *
     * @param employeeIds 员工id 集合
     *
     * @return 保存成功的外部人员id集合
     */
    List<Long> saveOrUpdateByEmployees(List<Long> employeeIds);
    /**
     * 根据手机号和姓名查询是否已经存在实体记录，目前按此条件判断实体记录是否已经存在
     *
     * @param name 姓名
     * @param phone 手机号
     *
     * @return {@link DynamicObject} 外部人员，不存在时为null
     */
    DynamicObject queryOne(String name, String phone);

    /**
     * 根据身份证查询实体记录
     *
     * @param idCard 身份证号
     *
     * @return {@link DynamicObject}
     */
    DynamicObject queryOneWithIdCard(String idCard);

    /**
     * 根据ID查询实体记录
     *
     * @param id 实体记录ID
     * @return {@link DynamicObject} 外部人员
     */
    DynamicObject queryOne(Object id);

    /**
     * 根据手机号和姓名查询是否已经存在实体记录及是否存在内部员工
     *
     * @param name 姓名
     * @param phone 手机号
     * @return {@link Pair} key=是否存在内部员工 value=外部人员
     */
    Pair<Boolean, DynamicObject> queryWithIsExistInnerPerson(String name, String phone);
}
