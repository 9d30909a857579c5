/*
 * Lists the server result codes the app recognises, for example 0 for SUCCESS and -4 for
 * TOKEN_INVALID. The constructor stores only the numeric code, which getCode returns.
 */
package com.velnotor.naming.result;

public enum ResultCode {

    SUCCESS (0, "登录成功"),

    TOKEN_INVALID (-4, "登录过期"),

    NAME_EMPTY (-10, "姓名不足"),

    PARAM_INVALID (-101, "参数错误"),

    FAIL_GET_WEIXIN_ACCESS_TOKEN (-201, "请求微信accessToken失败"),

    FAIL_GET_WEIXIN_USER_INFO (-202, "请求微信userInfo失败");

    ResultCode (Integer code, String msg) {
        this.code = code;
    }

    public Integer getCode () {
        return this.code;
    }

    private Integer code;

}
