/*
 * Package-private holder of fixed string constants for code in the same package.
 */
package com.lanrivik.plugins.umeng;

class Consts {

    public static final String ARGUMENT_ERROR = "401";

    public static final String TEMP_USER_ID = "123456";
    public static final String SIGN_KEY = "sign";
    public static final String USER_ID = "user";

}
