/*
 * Holds one static int, class_id, shared across the app and starting at 0.
 */
package com.garnerel.child;

/**
 * 变量值传递模块
 */
public class DynamicValue {

	public static int class_id = 0;

}
