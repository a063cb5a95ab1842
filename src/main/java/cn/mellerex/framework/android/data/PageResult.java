/*
 * Result that also carries paging counters, which default to page 1 of 1 with no records. The
 * paging constructor sets only the counters, while the other constructors pass straight through to
 * Result.
 */
package cn.mellerex.framework.android.data;

/**
 * 分页请求数据的结果
 */
public class PageResult<T> extends Result<T> {

    /**
     * 总共有多少条记录
     */
    public int totalNum = 0;

    /**
     * 页码
     */
    public int page = 1;
    /**
     * 总共有多少页
     */
    public int totalPage = 1;

    /**
     * 每页多少条记录
     */
    public int pageSize;

    public PageResult() {
    }

    /**
     * The argument order is totalNum, page, pageSize, totalPage, which differs from the field
     * order; pageSize stays 0 unless set here.
     */
    public PageResult(int totalNum, int page, int pageSize, int totalPage) {
        this.totalNum = totalNum;
        this.page = page;
        this.pageSize = pageSize;
        this.totalPage = totalPage;
    }

    public PageResult(String dataKey) {
        super(dataKey);
    }

    public PageResult(String dataKey, int result, String desc) {
        super(dataKey, result, desc);
    }

    public PageResult(String dataKey, int result, String desc, T data) {
        super(dataKey, result, desc, data);
    }
}
