// Stand-in for the BJCA e-signature SDK's callback interface (the SDK is proprietary and no registry serves it).
package cn.org.bjca.sdk.core.kit;

public interface YWXListener {
    void callback(String msg);
}
