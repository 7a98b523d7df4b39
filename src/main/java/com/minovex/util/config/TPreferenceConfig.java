/*
 * Implements TAIConfig over one private SharedPreferences file named app_config. open and
 * loadConfig fetch it, and close only drops the reference. Every read or write goes through that
 * reference, so one of them must run again after close. Each int-keyed overload turns a string
 * resource id into its text and delegates to the String-keyed method. setConfig and getConfig copy
 * an object's own non-static fields to and from string entries by field name, and doubles and byte
 * arrays are also stored as strings.
 */
package com.minovex.util.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * 基于SharedPreferences的配置，int型的type为字符串资源id，取其文字作键
 */
public class TPreferenceConfig implements TAIConfig {
	private static final String PREFERENCE_NAME = "app_config";
	private final Context context;
	private SharedPreferences preferences;

	public TPreferenceConfig(Context context) {
		this.context = context;
		open();
	}

	@Override
	public void open() {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean isClosed() {
		return preferences == null;
	}

	@Override
	public void close() {
		// Only the reference is dropped; stored values stay, and accessors throw
		// NullPointerException until open runs again.
		preferences = null;
	}

	@Override
	public void loadConfig() {
		open();
	}

	@Override
	public Boolean isLoadConfig() {
		return !isClosed();
	}

	@Override
	public void clear() {
		// apply updates memory at once and writes to disk in the background, as the other setters
		// here do.
		preferences.edit().clear().apply();
	}

	/**
	 * 以字段名为键保存对象的各个字段
	 */
	@Override
	public void setConfig(Object config) {
		try {
			// getDeclaredFields leaves out inherited fields, so values from a superclass are not
			// saved.
			for (Field field : config.getClass().getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					// A null field is stored as the text "null", which getConfig skips, so that
					// field keeps its default.
					setString(field.getName(), String.valueOf(field.get(config)));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 按字段名读出对象（支持String、int、long、boolean字段）
	 */
	@Override
	public <T> T getConfig(Class<T> clazz) {
		try {
			// Needs a no-argument constructor; any reflection or parse failure, such as "abc" for
			// an int field, is wrapped in IllegalStateException.
			T config = clazz.getDeclaredConstructor().newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				// Read with getString, so a key written by setInt or another typed setter makes
				// SharedPreferences throw ClassCastException, which is wrapped as well.
				String value = getString(field.getName(), null);
				if (Modifier.isStatic(field.getModifiers()) || value == null || value.equals("null")) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				// Fields of any other type keep the value the constructor gave them.
				if (type == String.class) {
					field.set(config, value);
				} else if (type == int.class) {
					field.setInt(config, Integer.parseInt(value));
				} else if (type == long.class) {
					field.setLong(config, Long.parseLong(value));
				} else if (type == boolean.class) {
					field.setBoolean(config, Boolean.parseBoolean(value));
				}
			}
			return config;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String key(int type) {
		// type is a string resource id; an unknown id throws Resources.NotFoundException.
		return context.getString(type);
	}

	@Override
	public void setString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	@Override
	public void setString(int type, String value) {
		setString(key(type), value);
	}

	@Override
	public String getString(String key, String value) {
		return preferences.getString(key, value);
	}

	@Override
	public String getString(int type, String value) {
		return getString(key(type), value);
	}

	@Override
	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).apply();
	}

	@Override
	public void setInt(int type, int value) {
		setInt(key(type), value);
	}

	@Override
	public int getInt(String key, int value) {
		return preferences.getInt(key, value);
	}

	@Override
	public int getInt(int type, int value) {
		return getInt(key(type), value);
	}

	@Override
	public void setFloat(String key, float value) {
		preferences.edit().putFloat(key, value).apply();
	}

	@Override
	public void setFloat(int type, float value) {
		setFloat(key(type), value);
	}

	@Override
	public float getFloat(String key, Float value) {
		return preferences.getFloat(key, value);
	}

	@Override
	public float getFloat(int type, Float value) {
		return getFloat(key(type), value);
	}

	/**
	 * double以字符串保存，以免丢失精度
	 */
	@Override
	public void setDouble(String key, double value) {
		// Double.toString round-trips, so getDouble reads back the exact value that a float entry
		// would lose.
		setString(key, String.valueOf(value));
	}

	@Override
	public void setDouble(int type, double value) {
		setDouble(key(type), value);
	}

	@Override
	public double getDouble(String key, Double value) {
		String s = getString(key, null);
		// Falls back to value only when the key is absent; a non-numeric string throws
		// NumberFormatException.
		return s == null ? value : Double.parseDouble(s);
	}

	@Override
	public double getDouble(int type, Double value) {
		return getDouble(key(type), value);
	}

	@Override
	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}

	@Override
	public void setLong(int type, long value) {
		setLong(key(type), value);
	}

	@Override
	public long getLong(String key, Long value) {
		return preferences.getLong(key, value);
	}

	@Override
	public long getLong(int type, Long value) {
		return getLong(key(type), value);
	}

	@Override
	public void setBoolean(String key, Boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	@Override
	public void setBoolean(int type, Boolean value) {
		setBoolean(key(type), value);
	}

	@Override
	public boolean getBoolean(String key, Boolean value) {
		return preferences.getBoolean(key, value);
	}

	@Override
	public boolean getBoolean(int type, Boolean value) {
		return getBoolean(key(type), value);
	}

	@Override
	public void setShort(String key, short value) {
		// Stored as an int, and getShort casts it back, so 40000 written with setInt reads as
		// -25536.
		setInt(key, value);
	}

	@Override
	public void setShort(int type, short value) {
		setShort(key(type), value);
	}

	@Override
	public short getShort(String key, Short value) {
		return (short) getInt(key, value);
	}

	@Override
	public short getShort(int type, Short value) {
		return getShort(key(type), value);
	}

	/**
	 * 字节数组以Base64字符串保存
	 */
	@Override
	public void setByte(String key, byte[] value) {
		// NO_WRAP keeps the encoded text on one line, and getByte decodes it with the same flag.
		setString(key, Base64.encodeToString(value, Base64.NO_WRAP));
	}

	@Override
	public void setByte(int type, byte[] value) {
		setByte(key(type), value);
	}

	@Override
	public byte[] getByte(String key, byte[] value) {
		String s = getString(key, null);
		return s == null ? value : Base64.decode(s, Base64.NO_WRAP);
	}

	@Override
	public byte[] getByte(int type, byte[] value) {
		return getByte(key(type), value);
	}

	@Override
	public void remove(String key) {
		preferences.edit().remove(key).apply();
	}

	@Override
	public void remove(String... keys) {
		// One editor and one apply serve all keys, so the removals are applied together.
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.apply();
	}
}
