package cn.mellerex.framework.android.dto;

import java.io.Serializable;

/**
 * Base of the data objects. Serializable, so results can be kept in ACache.
 */
public class BaseDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public BaseDto() {
	}
}
