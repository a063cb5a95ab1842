/*
 * Generic response envelope pairing a request key with a result code, a description, an optional
 * throwable and a payload; each constructor stores its arguments unchanged.
 */
package cn.mellerex.framework.android.data;

import cn.mellerex.framework.android.dto.BaseDto;

public class Result<T> extends BaseDto {
    /**
     * 请求对应的KEY
     */
    public String dataKey;

    /**
     * 结果码
     */
    public int result;

    /**
     * 结果描述
     */
    public String desc;

    /**
     * No constructor sets this, so it stays null unless a caller assigns it directly.
     */
    public Throwable throwable;

    /**
     * 数据
     */
    public T data;

    /**
     * This leaves result at 0, which is none of the MellerexDataProvider result codes.
     */
    public Result() {
    }

    public Result(String dataKey) {
        this.dataKey = dataKey;
    }

    public Result(String dataKey, int result, String desc, T data) {
        this.dataKey = dataKey;
        this.result = result;
        this.desc = desc;
        this.data = data;
    }

    public Result(String dataKey, int result, String desc) {
        this.dataKey = dataKey;
        this.result = result;
        this.desc = desc;
    }
}
