/*
 * Builds a sorted ring once in the constructor: each node is hashed under 160 labels
 * key#0..key#159. A lookup takes the first ring position at or after the key's hash, wrapping to
 * the lowest position. When two labels hash alike, the node added last keeps the position.
 */
package com.ai.appframe2.complex.service.impl.client;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 一致性哈希: 每个真实节点在环上放若干虚拟节点, key落在顺时针方向的第一个虚拟节点上
 */
public class ConsistentHash {

	/** 每个真实节点的虚拟节点数 */
	private static final int VIRTUAL_NUM = 160;

	private TreeMap circle = new TreeMap();

	public ConsistentHash(List nodes) {
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			Node node = (Node) it.next();
			for (int i = 0; i < VIRTUAL_NUM; i++) {
				circle.put(Long.valueOf(hash(node.key + "#" + i)), node);
			}
		}
	}

	/**
	 * @return key所在的真实节点, 环为空时为null
	 */
	public Node getRealNodeByKey(String key) {
		if (circle.isEmpty()) {
			return null;
		}
		SortedMap tail = circle.tailMap(Long.valueOf(hash(key)));
		// For ring positions -5, 10 and 40, a key hashing to 12 lands on 40, and one hashing to 50
		// wraps to -5.
		return (Node) (tail.isEmpty() ? circle.get(circle.firstKey()) : tail.get(tail.firstKey()));
	}

	private static long hash(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			long h = 0;
			for (int i = 0; i < 8; i++) {
				// Packs digest bytes 0..7 big-endian into a signed long; a set top bit makes it
				// negative, and the TreeMap orders that before positive positions.
				h = (h << 8) | (digest[i] & 0xFF);
			}
			return h;
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	public static class Node {
		private String key;
		private Object value;

		public Node(String key, Object value) {
			this.key = key;
			this.value = value;
		}

		public Object getValue() {
			return value;
		}
	}
}
