/*
 * Bundles one dispatched request: raw JSON, its data field, method name and reply channels.
 */
package dalrenor;

/**
 * 用于H5与native的交互数据转入<br>
 * 上（native）：h5（data, function）--> 下（native）
 */
public class BridgeCallback{
    public JsBridgeSender methods;
    public HybridCallBack clxHybridCallBack;
    public String data;
    public String subData;
    public String methodName;
}
