/*
 * Stand-in for AsiaInfo's exeframe Redis client (outside code, not available): the three calls the login
 * manager makes, over Jedis. Redis address from the system property appframe.redis (host:port), default
 * 127.0.0.1:6379; key "group:key"; values Java-serialised, written with SETEX, read with GET, removed with DEL.
 */
package com.asiainfo.appframe.ext.exeframe.cache.redis.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public final class RedisClient {
  private static JedisPool pool = null;

  private RedisClient() {
  }

  private static synchronized JedisPool getPool() {
    if (pool == null) {
      String address = System.getProperty("appframe.redis", "127.0.0.1:6379");
      int i = address.lastIndexOf(':');
      pool = new JedisPool(address.substring(0, i), Integer.parseInt(address.substring(i + 1)));
    }
    return pool;
  }

  private static byte[] key(String group, String key) throws Exception {
    return (group + ":" + key).getBytes("UTF-8");
  }

  public static void write(String group, String key, Object value, int expireSeconds) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(value);
    out.close();
    Jedis jedis = getPool().getResource();
    try {
      jedis.setex(key(group, key), expireSeconds, bytes.toByteArray());
    }
    finally {
      jedis.close();
    }
  }

  /**
   * the object stored under the key, null when there is none
   */
  public static Object readObject(String group, String key) throws Exception {
    byte[] data;
    Jedis jedis = getPool().getResource();
    try {
      data = jedis.get(key(group, key));
    }
    finally {
      jedis.close();
    }
    if (data == null) {
      return null;
    }
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
    try {
      return in.readObject();
    }
    finally {
      in.close();
    }
  }

  public static void remove(String group, String key) throws Exception {
    Jedis jedis = getPool().getResource();
    try {
      jedis.del(key(group, key));
    }
    finally {
      jedis.close();
    }
  }
}
