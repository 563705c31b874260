/*
 * Holds process-wide server endpoints in mutable static fields and maps numeric error codes to
 * localized message resources. The static initializer fills the code table once, when the class
 * loads. getErrorMessage turns any code into display text through the application context, so that
 * context must be available before the first lookup.
 */
package com.branenia;

import android.util.SparseIntArray;

import com.mivira.framework.utils.AppUtils;

public class BraneniaConfig {
    /**
     * Plain static flag that nothing in this class reads; setServerConfig leaves it untouched.
     */
    public static boolean useBackupServer = false;
    public static String baseUrl = "https://iot.vendor.example/";
    public static String smartBaseUrl = "https://smart.vendor.example";
    public static String baseHost = "iot.vendor.example";
    public static String smartHost = "smart.vendor.example";
    public static int port = 2001;
    /**
     * Maps an error code to a string resource id; SparseIntArray returns 0 for a missing key,
     * which getErrorMessage treats as "no entry".
     */
    private static SparseIntArray errorMessages = new SparseIntArray();

    /**
     * Replaces all five endpoint values at once. The parameter order (baseUrl, smartBaseUrl,
     * baseHost, port, smartHost) differs from the field declaration order, so callers must follow
     * the parameter list.
     */
    public static void setServerConfig(String baseUrl, String smartBaseUrl, String baseHost, int port, String smartHost) {
        BraneniaConfig.baseUrl = baseUrl;
        BraneniaConfig.smartBaseUrl = smartBaseUrl;
        BraneniaConfig.baseHost = baseHost;
        BraneniaConfig.port = port;
        BraneniaConfig.smartHost = smartHost;
    }

    static {
        // --------------------------------error list-------------------------------------
        errorMessages.put(-200, R.string.sys_other);
        errorMessages.put(1019, R.string.sys_token);
        errorMessages.put(1023, R.string.e1023);
        errorMessages.put(1000, R.string.e1000);
        errorMessages.put(1001, R.string.e1001);
        errorMessages.put(1002, R.string.e1002);
        errorMessages.put(1003, R.string.e1003);
        errorMessages.put(1004, R.string.e1004);
        errorMessages.put(1005, R.string.e1005);
        errorMessages.put(1006, R.string.e1006);
        errorMessages.put(1007, R.string.e1007);
        errorMessages.put(1008, R.string.e1008);
        errorMessages.put(1009, R.string.e1009);
        errorMessages.put(1010, R.string.e1010);
        errorMessages.put(1011, R.string.e1011);
        errorMessages.put(1012, R.string.e1012);
        errorMessages.put(1013, R.string.e1013);
        errorMessages.put(1014, R.string.e1014);
        // 1019 and 1023 were already put above; a repeated put keeps the last value given, which
        // here is the same resource.
        errorMessages.put(1019, R.string.sys_token);
        errorMessages.put(1021, R.string.e1021);
        errorMessages.put(1022, R.string.e1022);
        errorMessages.put(1023, R.string.e1023);
        errorMessages.put(1025, R.string.e1025);
        errorMessages.put(1200, R.string.e1200);
        errorMessages.put(1201, R.string.e1201);

        errorMessages.put(10001, R.string.e10001);
        errorMessages.put(10002, R.string.e10002);
        errorMessages.put(10003, R.string.e10003);
        errorMessages.put(10004, R.string.e10004);
        errorMessages.put(10005, R.string.e10005);
        errorMessages.put(10006, R.string.e10006);
        errorMessages.put(10007, R.string.e10007);
        errorMessages.put(10008, R.string.e10008);
        errorMessages.put(10009, R.string.e10009);
        errorMessages.put(5000, R.string.e5000);
        errorMessages.put(5001, R.string.e5001);
        errorMessages.put(5002, R.string.e5002);
        errorMessages.put(5003, R.string.e5003);
        errorMessages.put(5004, R.string.e5004);
        errorMessages.put(500, R.string.e500);
        errorMessages.put(-1, R.string.e_1);
        errorMessages.put(3, R.string.e_3);
        errorMessages.put(4, R.string.e_4);
        errorMessages.put(5, R.string.e_5);
        errorMessages.put(6, R.string.e_6);
        errorMessages.put(10000, R.string.e10000);
    }

    /**
     * Example: getErrorMessage(1001) returns the text of R.string.e1001, while an unlisted code
     * such as 42 gets the unknownError template formatted with 42, so that template is expected to
     * hold one format placeholder.
     */
    public static String getErrorMessage(int error) {
        if (errorMessages.get(error) == 0)
            return String.format(
                AppUtils.getContext().getString(R.string.unknownError),
                error
            );
        return AppUtils.getContext().getString(errorMessages.get(error));
    }
}
