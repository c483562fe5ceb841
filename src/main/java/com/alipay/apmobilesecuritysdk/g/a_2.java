/*
 * Stores and fetches string values in two ways: the Context overloads go through d.a under a named
 * map, and the configName overloads keep one JSON object of values per configName, read through
 * b.a and written to a system property and, when c.a() passes, to a file on external storage. Each
 * value is transformed by c.a(c.a(), value) before storage and by c.b(c.a(), ...) after reading.
 * The configName overloads lock on the class so a read and a read-modify-write don't interleave.
 * Every failure is swallowed: reads return null and writes stop silently.
 */
package com.alipay.apmobilesecuritysdk.g;

import android.content.Context;
import android.os.Environment;

import com.alipay.b.a.a.d.d;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads and writes encoded values through preferences, system properties and external storage.
 */

public class a_2 {
	
	/**
	 * Returns null for a null context or when a_2.a flags preference or key; the read uses "" as
	 * its default, and a flagged result also gives null.
	 */
	public static String a(Context context, String preference, String key) {
		
		if (context == null) {
			return null;
		}
		if (com.alipay.b.a.a.a.a_2.a(preference)) {
			return null;
		}
		if (com.alipay.b.a.a.a.a_2.a(key)) {
			return null;
		}
		
		try {
			String datas = d.a(context, preference, key, "");
			if (com.alipay.b.a.a.a.a_2.a(datas)) {
				return null;
			}
			// Any Throwable from the read or from c.b is caught, and the method falls through to
			// return null.
			return com.alipay.b.a.a.a.a.c.b(com.alipay.b.a.a.a.a.c.a(), datas);
		} catch (Throwable e) {
		}
		
		return null;
	}
	
	public static String a(String configName, String key) {
		
		// Holds the same class lock as the configName writer, so this read never runs while that
		// method is rebuilding the JSON.
		synchronized (a_2.class) {
			
			if (com.alipay.b.a.a.a.a_2.a(configName)) {
				return null;
			}
			
			if (com.alipay.b.a.a.a.a_2.a(key)) {
				return null;
			}
			
			try {
				String tempCacheDatas = com.alipay.b.a.a.d.b.a(configName);
				
				if (com.alipay.b.a.a.a.a_2.a(tempCacheDatas)) {
					return null;
				}
				
				JSONObject jsBody = new JSONObject(tempCacheDatas);
				
				// getString throws when the key is absent; the catch below turns that into null.
				String datas = jsBody.getString(key);
				if (com.alipay.b.a.a.a.a_2.a(datas)) {
					return null;
				}
				return com.alipay.b.a.a.a.a.c.b(com.alipay.b.a.a.a.a.c.a(), datas);
				
			} catch (Throwable e) {
				return null;
				
			}
			
		}
		
	}
	
	/**
	 * Does nothing for a flagged mapName or key or a null context; otherwise it hands d.a a
	 * one-entry map holding the transformed value.
	 */
	public static void a(Context context, String mapName, String key, String value) {
		if (com.alipay.b.a.a.a.a_2.a(mapName)) {
			return;
		}
		if (com.alipay.b.a.a.a.a_2.a(key)) {
			return;
		}
		if (context == null) {
			return;
		}
		
		try {
			String datas = com.alipay.b.a.a.a.a.c.a(com.alipay.b.a.a.a.a.c.a(), value);
			Map<String, String> kvp = new HashMap<String, String>();
			kvp.put(key, datas);
			d.a(context, mapName, kvp);
			
		} catch (Throwable e) {
		}
		
	}
	
	public static void a(String configName, String key, String value) {
		
		synchronized (a_2.class) {
			
			if (com.alipay.b.a.a.a.a_2.a(configName)) {
				return;
			}
			
			if (com.alipay.b.a.a.a.a_2.a(key)) {
				return;
			}
			
			try {
				
				// Existing JSON is kept only if a_2.b passes and it parses, so writing one key
				// leaves the other keys in place; unparsable content is replaced by an empty
				// object.
				String tempDatas = com.alipay.b.a.a.d.b.a(configName);
				
				JSONObject jsBody = new JSONObject();
				
				if (com.alipay.b.a.a.a.a_2.b(tempDatas)) {
					try {
						jsBody = new JSONObject(tempDatas);
					} catch (Exception e) {
						jsBody = new JSONObject();
					}
				}
				
				jsBody.put(key, com.alipay.b.a.a.a.a.c.a(com.alipay.b.a.a.a.a.c.a(), value));
				
				String datas = jsBody.toString();
				
				// 写入系统属性
				try {
					if (!com.alipay.b.a.a.a.a_2.a(datas)) {
						// The system property keyed by configName holds the whole JSON text and
						// lasts only for this process.
						System.setProperty(configName, datas);
					}
					
				} catch (Throwable e) {
				}
				
				// 写入sd文件
				if (com.alipay.b.a.a.d.c.a()) {
					
					// For configName "cfg" the file is .SystemConfig/cfg under the external
					// storage directory.
					String configPath = ".SystemConfig" + File.separator + configName;
					
					try {
						if (com.alipay.b.a.a.d.c.a()) {
							
							File cache = new File(Environment.getExternalStorageDirectory(), configPath);
							if (!cache.exists()) {
								// Parent directories are created only when the file is missing;
								// the FileWriter then creates the file or truncates it, since
								// append is false.
								cache.getParentFile().mkdirs();
							}
							
							String cachePath = cache.getAbsolutePath();
							
							File cacheFile = new File(cachePath);
							FileWriter aWriter = null;
							try {
								aWriter = new FileWriter(cacheFile, false);
								aWriter.write(datas);
							} catch (Exception e) {
							} finally {
								// Closing in finally releases the handle even if the write failed;
								// close errors are ignored.
								if (aWriter != null) {
									try {
										aWriter.close();
									} catch (IOException e) {
									}
								}
							}
						}
						
					} catch (Exception e) {
					}
				}
				
			} catch (Throwable e) {
			}
			
		}
	}
	
}
