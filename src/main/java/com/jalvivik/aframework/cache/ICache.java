/*
 * Contract for a store mapping string keys to arbitrary object values.
 */
package com.jalvivik.aframework.cache;

/**
 * 存储通用接口
 */

public interface ICache {

	void put(String key, Object value);

	Object get(String key);

	void remove(String key);

	boolean contains(String key);

	void clear();

}
