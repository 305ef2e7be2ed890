/*
 * Carries the outcome of an API call as a code plus a text: ofCode uses the code's fixed message
 * as the text, while ofCustom stores the given text under CUSTOM.
 */
package de.mirorix.api;

public class ApiResult {
    private String value;
    private ApiResultCode code;

    private ApiResult(final ApiResultCode code) {
        this.value = code.getMessage();
        this.code = code;
    }

    private ApiResult(final String value) {
        this.value = value;
        this.code = ApiResultCode.CUSTOM;
    }

    public static ApiResult ofCode(final ApiResultCode code) {
        return new ApiResult(code);
    }

    public static ApiResult ofCustom(final String value) {
        return new ApiResult(value);
    }

    public String getValue() {
        return this.value;
    }

    public ApiResultCode getCode() {
        return this.code;
    }

}
