/*
 * Generic server reply holding a numeric code, a message and a string payload. isSucceed reads the
 * code against ResponseCode.OK.
 */
package com.selnedor.tv.model;

import com.selnedor.tv.http.ResponseCode;

public class CommonResponseModel extends BaseModel {

    private static final long serialVersionUID = 3672048018354964592L;

    private int code;

    private String message;

    private String content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The answer can be used when its code is ResponseCode.OK.
     */
    public boolean isSucceed() {
        // Any other code, including a code absent from the reply (left at 0), is compared to OK's
        // key the same way.
        return code == ResponseCode.OK.getKey();
    }
}
