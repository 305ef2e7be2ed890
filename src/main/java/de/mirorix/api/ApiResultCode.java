/*
 * Enumerates API outcome codes, each paired with the message that ApiResult.ofCode uses as its
 * text; ofCustom supplies its own text and uses CUSTOM only as the code.
 */
package de.mirorix.api;

public enum ApiResultCode {
    CUSTOM("custom"),
    SUCCESS("success"),
    NO_NETWORK("no network available"),
    INVALID_HTTP("invalid http status"),
    EMPTY_RESULT("empty result sent"),
    NO_VALID_RESULT("no valid result sent"),
    INTERNAL_ERROR("fail");

    private String message;

    private ApiResultCode(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return this.message;
    }
}
