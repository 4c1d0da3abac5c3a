package com.lc.ibps.cloud.util;

import cn.hutool.core.lang.Validator;

/**
 * IPv4 工具类
 */
public class IpV4Util {

	/**
	 * 隐去最后一段，如 "192.168.1.23" 得 "192.168.1.*"；非 IPv4 原样返回
	 */
	public static String anonymizeIPv4(String ip) {
		if (!Validator.isIpv4(ip)) {
			return ip;
		}
		return ip.substring(0, ip.lastIndexOf('.')) + ".*";
	}
}
