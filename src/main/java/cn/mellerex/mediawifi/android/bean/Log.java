/*
 * Holds the five text fields of one log line and writes them in a fixed order, with CSV quoting
 * applied to each field.
 */
package cn.mellerex.mediawifi.android.bean;

/**
 * One line of the behaviour and ad logs: its fields as comma separated values.
 */
public class Log {
	public String code;
	public String label;
	public String value;
	public String millTime;
	public String corporate;

	public Log(String code, String label, String value, String millTime, String corporate) {
		this.code = code;
		this.label = label;
		this.value = value;
		this.millTime = millTime;
		this.corporate = corporate;
	}

	@Override
	public String toString() {
		return csv(code) + "," + csv(label) + "," + csv(value) + "," + csv(millTime) + "," + csv(corporate);
	}

	/** null 为空串；含逗号、引号或换行的字段加引号，引号成对 */
	private static String csv(String field) {
		// null becomes an empty field, so the line always keeps five columns.
		if (field == null) {
			return "";
		}
		// For example, the value a,"b" becomes "a,""b""" while a plain value is written unchanged.
		if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
			return "\"" + field.replace("\"", "\"\"") + "\"";
		}
		return field;
	}
}
