package cn.mellerex.framework.android.interfaces;

/**
 * 监听接口
 *
 */
public interface IDataListener<T> {
    /**
     * 处理返回的数据
     *
     * @param dataKey 请求对应的KEY
     * @param result  返回码
     * @param data    返回数据
     */
    public void onDataResponse(String dataKey, int result, T data);

    /**
     * 数据进度
     *
     * @param dataKey 请求对应的KEY
     * @param desc    描述
     * @param count   总量
     * @param current 当前量
     */
    public void onProgress(String dataKey, String desc, int count, int current);

    /**
     * 发生错误时调用
     *
     * @param dataKey 请求对应的KEY
     * @param e       异常
     */
    public void onError(String dataKey, Throwable e);
}
