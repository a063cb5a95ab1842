package cn.mellerex.framework.android.data.db;

/**
 * This is abstract, so a subclass must map each database name to its folder.
 */
public abstract class BaseDBConsts {
	/**
	 * 数据表的主键字段
	 */
	public static final String COL_ID = "_id";

	/**
	 * 子类实现该方法，返回相应的数据库文件夹
	 * @param dbName 数据库名
	 */
	public abstract String getDbFolder(String dbName);

}
