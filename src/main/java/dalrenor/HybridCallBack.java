package dalrenor;

/**
 * 用于H5与native的交互数据转出<br>
 * 上（native）：data一旦产生回调，就是data给h5
 */

public interface HybridCallBack {
    //data给h5
    void onCallBack(String data);
}
