/*
 * Holds a single package-visible int, value, initialized to 0.
 */
package com.elrorio.smarthome.device;

/**
 * 设备与板通讯对象
 */
public class notice {
	int value = 0;
}
