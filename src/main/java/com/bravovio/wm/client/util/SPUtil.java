/*
 * Static wrapper around the default SharedPreferences of the context given to `init`, which must
 * run before any other method. Typed values are written through `putEditorData`, which picks an
 * editor method from the value's exact class. Arbitrary objects are stored by Java serialization,
 * with the bytes Base64-encoded by Apache Commons Codec into a string preference and read back the
 * same way.
 */
package com.bravovio.wm.client.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * SharePreferences简单封装
 * 
 * @see #init
 * @see #storeData
 * @see #getString
 * @see #getInt
 * @see #getLong
 * @see #getBoolean
 */
public class SPUtil {
	/**
	 * Shared by every method to look up the default preferences; it stays null until `init` is
	 * called.
	 */
	private static Context context;

	public static void init(Context mContext) {
		context = mContext;
	}

	/**
	 * Keys and values are paired by index, and a length mismatch throws `Error` rather than an
	 * exception. All pairs go into one editor and are committed together, and the commit result is
	 * returned.
	 */
	public static boolean storeData(String[] keys, Object[] vals) {
		if (keys.length != vals.length) {
			throw new java.lang.Error("SharedPreferences write keys 与 values长度不一致");
		}
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = mSp.edit();
		for (int i = 0; i < keys.length; i++) {
			putEditorData(mEditor, keys[i], vals[i]);
		}
		return mEditor.commit();
	}

	public static boolean storeData(String key, Object val) {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor mEditor = mSp.edit();
		putEditorData(mEditor, key, val);
		return mEditor.commit();
	}

	public static String getString(String key, String default_val) {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		return mSp.getString(key, default_val);
	}

	public static int getInt(String key, int default_val) {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		return mSp.getInt(key, default_val);
	}

	public static long getLong(String key, long default_val) {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		return mSp.getLong(key, default_val);
	}

	public static boolean getBoolean(String key, boolean default_val) {
		SharedPreferences mSp = PreferenceManager.getDefaultSharedPreferences(context);
		return mSp.getBoolean(key, default_val);
	}

	/**
	 * Dispatch uses the exact runtime class. A null value is skipped, leaving the stored key
	 * unchanged. A `Double` is narrowed to float and written with `putFloat`, so it must be read
	 * back as a float. Any other type throws `Error`.
	 */
	private static void putEditorData(SharedPreferences.Editor editor, String key, Object val) {
		if (val != null) {
			Class<? extends Object> valClass = val.getClass();
			if (valClass == String.class) {
				editor.putString(key, (String) val);
			} else if (valClass == java.lang.Integer.class) {
				editor.putInt(key, (Integer) val);
			} else if (valClass == java.lang.Boolean.class) {
				editor.putBoolean(key, (Boolean) val);
			} else if (valClass == java.lang.Long.class) {
				editor.putLong(key, (Long) val);
			} else if (valClass == java.lang.Float.class) {
				editor.putFloat(key, (Float) val);
			} else if (valClass == java.lang.Double.class) {
				editor.putFloat(key, ((Double) val).floatValue());
			} else {
				throw new java.lang.Error("SharedPreferences存储不支持此类型：" + valClass);
			}
		}
	}

	/**
	 * `obj` must be `Serializable` for `ObjectOutputStream`. A null object returns without
	 * touching the stored value, and serialization failures are printed rather than thrown.
	 */
	public static void saveObject(String KEY_CART, Object obj) {
		if (obj == null) {
			return;
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		ByteArrayOutputStream mArrayOutputStream = new ByteArrayOutputStream();

		ObjectOutputStream mObjectOutputStream;
		try {
			mObjectOutputStream = new ObjectOutputStream(mArrayOutputStream);
			mObjectOutputStream.writeObject(obj);
			// The flush pushes buffered object data into the byte array before `toByteArray` is
			// read.
			mObjectOutputStream.flush();
			String productBase64 = new String(Base64.encodeBase64(mArrayOutputStream.toByteArray()));

			SharedPreferences.Editor mSp = sharedPreferences.edit();
			mSp.putString(KEY_CART, productBase64);
			mSp.commit();
			mArrayOutputStream.close();
			mObjectOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("SPUtil", "存储对象成功");
	}

	/**
	 * Returns null when the key is absent or when decoding or deserialization fails; callers must
	 * cast the result to the stored type.
	 */
	public static Object readObject(String KEY_CART) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String productBase64 = sharedPreferences.getString(KEY_CART, "");
		// 读取字节
		Object obj = null;
		if (productBase64 != null && productBase64 != "") {
			byte[] base64 = Base64.decodeBase64(productBase64.getBytes());
			// 封装到字节流
			ByteArrayInputStream bais = new ByteArrayInputStream(base64);
			try {
				// 再次封装
				ObjectInputStream bis = new ObjectInputStream(bais);
				obj = bis.readObject();
				bais.close();
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return obj;
	}
}
