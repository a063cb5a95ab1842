/*
 * Serializable ad record filled from the ad service reply, with helpers that turn it into
 * analytics event attributes and a readable string.
 */
package cn.mellerex.mediawifi.android.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告
 */
public class ADInfo extends BaseDto {
	private static final long serialVersionUID = 1L;

	/** 广告位 */
	public int module_id;
	public String ad_title;
	/** 图片地址 */
	public String path;
	/** 链接地址 */
	public String url;

	/** 统计事件的属性 */
	public Map<String, String> toStringMap() {
		// module_id is converted to text; a null title, path or url is stored as a null value in
		// the map.
		Map<String, String> map = new HashMap<String, String>();
		map.put("module_id", String.valueOf(module_id));
		map.put("ad_title", ad_title);
		map.put("path", path);
		map.put("url", url);
		return map;
	}

	@Override
	public String toString() {
		return "ADInfo [module_id=" + module_id + ", ad_title=" + ad_title + ", path=" + path + ", url=" + url + "]";
	}
}
