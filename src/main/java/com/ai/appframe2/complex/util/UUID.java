/*
 * Gives a random UUID as 32 lowercase hex characters, without hyphens.
 */
package com.ai.appframe2.complex.util;

/**
 * 唯一标识，可用作文件名
 */
public final class UUID {

	private UUID() {
	}

	public static String getID() {
		return java.util.UUID.randomUUID().toString().replace("-", "");
	}
}
