/*
 * Declares a configuration store: open, close and isClosed cover its lifecycle, loadConfig and
 * isLoadConfig cover loading, setConfig and getConfig exchange a whole object, and clear and
 * remove drop entries. Each typed setter and getter comes in two overloads, keyed by a String or
 * by an int. Every getter takes a second argument of its own type; the float, double, long,
 * boolean and short getters take it boxed while returning a primitive.
 */
package com.minovex.util.config;

public interface TAIConfig {

	public void open();

	public boolean isClosed();

	public void setConfig(Object config);

	/**
	 * Typed by the class argument, so callers receive the result without a cast.
	 */
	public <T> T getConfig(Class<T> clazz);

	public void loadConfig();

	public Boolean isLoadConfig();

	public void close();

	public void clear();

	public void setString(String key, String value);

	public void setString(int type, String value);

	public String getString(String key, String value);

	public String getString(int type, String value);

	public void setInt(String key, int value);

	public void setInt(int type, int value);

	public int getInt(String key, int value);

	public int getInt(int type, int value);

	public void setFloat(String key, float value);

	public void setFloat(int type, float value);

	public float getFloat(String key, Float value);

	public float getFloat(int type, Float value);

	public void setDouble(String key, double value);

	public void setDouble(int type, double value);

	public double getDouble(String key, Double value);

	public double getDouble(int type, Double value);

	public void setLong(String key, long value);

	public void setLong(int type, long value);

	public long getLong(String key, Long value);

	public long getLong(int type, Long value);

	public void setBoolean(String key, Boolean value);

	public void setBoolean(int type, Boolean value);

	public boolean getBoolean(String key, Boolean value);

	public boolean getBoolean(int type, Boolean value);

	public void setShort(String key, short value);

	public void setShort(int type, short value);

	public short getShort(String key, Short value);

	public short getShort(int type, Short value);

	public void setByte(String key, byte[] value);

	public void setByte(int type, byte[] value);

	public byte[] getByte(String key, byte[] value);

	public byte[] getByte(int type, byte[] value);

	public void remove(String key);

	/**
	 * A call with exactly one String resolves to remove(String), since Java prefers the
	 * non-varargs overload; two or more keys, or a String array, reach this one.
	 */
	public void remove(String... key);
}
