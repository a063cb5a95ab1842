/*
 * Holds the output of a raw SQL query as column names, a column count and rows of string arrays;
 * the constructor stores the given array and list references as passed.
 */
package cn.mellerex.framework.android.dto;

import java.util.List;

public class RawResults extends BaseDto {
    /**
     * 列名数组
     */
    public String[] colNames;

    /**
     * 列数
     */
    public int numberColumns;
    /**
     * 数据
     */
    public List<String[]> results;

    public RawResults(String[] colNames, int numberColumns, List<String[]> results) {
        this.colNames = colNames;
        this.numberColumns = numberColumns;
        this.results = results;
    }
}
