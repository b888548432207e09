/* Stand-in for the platform (kd.bos): the result envelope of an open-API call (data, or a message). */
package kd.bos.entity.api;

public class ApiResult {
    private Object data;
    private String message;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
