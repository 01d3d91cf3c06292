// Stand-in for the BJCA SDK's result: the JSON its callbacks report, read back with Gson.
package cn.org.bjca.sdk.core.bean;

public class ResultBean {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
