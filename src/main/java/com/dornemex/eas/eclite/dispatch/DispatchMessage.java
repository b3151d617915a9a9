/*
 * A keyed message for the dispatch queues: what selects the handler, when holds the scheduled
 * time, and a lazily created map carries the arguments. recycle clears an instance and links it
 * into a static pool under a lock.
 */
package com.dornemex.eas.eclite.dispatch;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义消息队列Message
 */
public final class DispatchMessage {
   /**
    * 消息类型
    */
   public int what;

   /**
    * 附加数据
    */
   Map<String, Object> data;

   /**
    * 被执行的时间
    */
   long when;

   /**
    * Creates the map on first use, so a message that carries no arguments never allocates one;
    * clearForReuse sets it back to null.
    */
   private Map<String, Object> getData() {
       if (data == null) {
           data = new HashMap<>();
       }
       return data;
   }

   /**
    * 消息池中的下一个消息
    */
   DispatchMessage nextInPool;

   private static DispatchMessage sPool;
   private static Object          sPoolLock = new Object();
   private static int             mPoolSize = 0;

   //重置字段以便复用
   void clearForReuse() {
       what = 0;
       when = 0;
       data = null;
   }

   public Object get(String key) {
       return getData().get(key);
   }

   /**
    * Casts directly: a missing key gives null, and a non-String value stored under the key throws
    * ClassCastException.
    */
   public String getString(String key) {
       return (String) getData().get(key);
   }

   public void put(String key, Object value) {
       getData().put(key, value);
   }

   public void putString(String key, String value) {
       getData().put(key, value);
   }

   /**
    * 返回message到池中
    */
   public void recycle() {
       // The pool check and the push happen under sPoolLock, so two concurrent recycles cannot
       // overwrite each other's link.
       synchronized (sPoolLock) {
           //池大小上限为10
           if (mPoolSize < 10) {
               clearForReuse();
               nextInPool = sPool;
               sPool = this;
           }
       }
   }

   @Override
   public String toString() {
       return "{ what=" + what +" when=" + when +" }";
   }
}
