/* Stand-in for the host platform's HRObjectUtils, handed on to commons-lang3. */
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public class HRObjectUtils {
    public static boolean isEmpty(Object object) {
        return ObjectUtils.isEmpty(object);
    }
}
