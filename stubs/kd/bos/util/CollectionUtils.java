/* Stand-in for the host platform's kd.bos.util.CollectionUtils, handed on to commons-lang3. */
package kd.bos.util;

import java.util.Collection;

import org.apache.commons.lang3.ObjectUtils;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return ObjectUtils.isEmpty(collection);
    }
}
