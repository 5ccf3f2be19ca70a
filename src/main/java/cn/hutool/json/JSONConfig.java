/*
 * Holds mutable JSON conversion options: four boolean switches plus a date format string. Each has
 * a getter, and a setter that returns this so calls chain, e.g.
 * JSONConfig.create().setOrder(true).setIgnoreError(true).
 */
package cn.hutool.json;

import java.io.Serializable;

/**
 * JSON装换配置项
 */
public class JSONConfig implements Serializable{
	private static final long serialVersionUID = 119730355204738278L;
	
	private boolean order;
	private boolean ignoreError;
	private boolean ignoreCase;
	/**
	 * Starts null; setDateFormat stores whatever string it is given.
	 */
	private String dateFormat;
	/**
	 * Unlike order, ignoreError and ignoreCase, which start false, this and ignoreTransient start
	 * true, so a new config has them on until they are set otherwise.
	 */
	private boolean ignoreNullValue = true;
	private boolean ignoreTransient = true;

	/**
	 * 创建JSON配置项
	 * @return JSONConfig
	 */
	public static JSONConfig create() {
		return new JSONConfig();
	}

	public boolean isOrder() {
		return order;
	}

	public JSONConfig setOrder(boolean order) {
		this.order = order;
		return this;
	}

	public boolean isIgnoreError() {
		return ignoreError;
	}

	public JSONConfig setIgnoreError(boolean ignoreError) {
		this.ignoreError = ignoreError;
		return this;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public JSONConfig setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
		return this;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public JSONConfig setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
		return this;
	}

	public boolean isIgnoreNullValue() {
		return ignoreNullValue;
	}

	public JSONConfig setIgnoreNullValue(boolean ignoreNullValue) {
		this.ignoreNullValue = ignoreNullValue;
		return this;
	}

	public boolean isIgnoreTransient() {
		return ignoreTransient;
	}

	public JSONConfig setIgnoreTransient(boolean ignoreTransient) {
		this.ignoreTransient = ignoreTransient;
		return this;
	}
}
