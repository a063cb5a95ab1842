/*
 * Base for ORMLite DAOs that is itself the SQLite open helper. The constructor opens the helper
 * for the given database name and version, reads the entity class from the subclass's generic
 * superclass and builds the Dao at once through getDao. It also offers table clearing, a
 * page-to-offset calculation for paged queries, and conversion of raw query rows into RawResults.
 */
package cn.mellerex.framework.android.data.db.dao;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.dto.RawResults;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.table.TableUtils;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.sql.SQLException;

public abstract class MellerexBaseDao<T, PK extends Serializable> extends OrmLiteSqliteOpenHelper {

    public final String TAG = getClass().getSimpleName();
    protected Context context;
    protected String curDbName = null;
    /**
     * Created lazily and cached; it stays null if creation threw, so callers of getDao must handle
     * null.
     */
    protected Dao<T, PK> dao;
    protected Class<T> clazz;

    /**
     * Sort-direction flags: true means ascending, false means descending.
     */
    public final boolean ORDER_TYPE_ASC = true;
    public final boolean ORDER_TYPE_DESC = false;

    public MellerexBaseDao(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
        this.context = context;
        this.curDbName = dbName;
        // T is read from the direct superclass's type arguments. The concrete DAO must therefore
        // extend MellerexBaseDao<Entity, Key> directly with real types, or this cast throws.
        this.clazz = (Class<T>) (((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
        Log.i("clazz", "clazz=" + clazz);
        // Builds the Dao during construction, so a failure surfaces only as a log entry and a null
        // dao.
        getDao();
    }

    @Override
    public void close() {
        super.close();
    }

    public Dao<T, PK> getDao() {
        try {
            if (dao == null) {
                dao = getDao(clazz);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return dao;
    }

    /**
     * 清除某个表的数据
     *
     * @param clazz
     * @throws SQLException
     */
    public void cleanTable(Class<?> clazz) throws SQLException {
        TableUtils.clearTable(connectionSource, clazz);
    }

    /**
     * 计算分页查询数据的起始索引
     *
     * @param page     页码
     * @param pageSize 每页多少条记录
     * @return
     */
    public long computeStartIdx(long page, long pageSize) {
        // Non-positive inputs fall back to page 1 and page size 20. For example, page 3 with size
        // 10 gives offset 20, and page 0 with size 0 gives offset 0.
        page = page <= 0 ? 1 : page;
        pageSize = pageSize <= 0 ? 20 : pageSize;
        return (page - 1) * pageSize;
    }

    /**
     * 将GenericRawResults转换为RawResults
     *
     * @param rawResults
     * @return
     */
    public RawResults convertResults(GenericRawResults<String[]> rawResults) {
        // Stays null if reading the raw results throws, so callers must check the return for null.
        RawResults results = null;
        try {
            results = new RawResults(rawResults.getColumnNames(),
                    rawResults.getNumberColumns(),
                    rawResults.getResults());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return results;
    }
}
