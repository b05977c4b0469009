package com.naver.sally.model;

/**
 * <h2>Error</h2>
 * 에러 응답 코드
 */
public class Error {
    /**
     * <h2>code</h2>
     * 리턴 코드
     * 예>LAYER-0002-0000
     */
    public String code;
    /**
     * <h2>message</h2>
     * 응답 메시지
     * 예>INVALID_PARAMETER_ERROR
     */
    public String message;

    /**
     * <h2>displayMessage</h2>
     * UI에 보여줘야되는 메시지
     * 예>파라메터 에러
     */
    public String displayMessage;

    public Error() {
    }

    /**
     * A null clone leaves every field null.
     */
    public Error(Error clone) {
        if (clone != null) {
            code = clone.code;
            message = clone.message;
            displayMessage = clone.displayMessage;
        }
    }
}
