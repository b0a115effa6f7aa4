/*
 * Stand-in for the host platform's DispatchServiceHelper. Its one service is
 * IIdentityService.validIdentityCardNo(countryId, number, identityNo), which answers in
 * "isSuccess" whether identityNo is a valid 18-character resident ID number: 17 digits and the
 * ISO 7064 MOD 11-2 check character. Any other service or method throws.
 */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

public class DispatchServiceHelper {
    private static final String CHECK_CHARACTERS = "10X98765432";

    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... args) {
        if (!"IIdentityService".equals(serviceName) || !"validIdentityCardNo".equals(methodName)) {
            throw new IllegalArgumentException("no such service: " + appId + "." + serviceName + "." + methodName);
        }
        String identityNo = (String) args[2];
        Map<String, Object> result = new HashMap<>(2);
        result.put("isSuccess", identityNo.matches("\\d{17}[\\dX]")
                && identityNo.charAt(17) == CHECK_CHARACTERS.charAt(weightedSum(identityNo) % 11));
        return result;
    }

    private static int weightedSum(String identityNo) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (identityNo.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return sum;
    }
}
