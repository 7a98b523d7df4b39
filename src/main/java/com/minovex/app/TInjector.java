/*
 * Fills annotated fields of an Activity by reflection. injectResource reads the @InjectResource id
 * and picks the Resources getter first by the field's type, then by the resource's type name.
 * injectView stores findViewById results in @InjectView fields. Only fields declared on the
 * Activity's own class are scanned, not inherited ones.
 */
package com.minovex.app;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.minovex.annotation.InjectResource;
import com.minovex.annotation.InjectView;

import java.lang.reflect.Field;

/**
 * 依赖注入：按注解为Activity的字段注入资源和View
 */
public class TInjector {

	/**
	 * 非View的注入在setContentView之前执行，目前没有需要注入的内容
	 */
	public void inject(Activity activity) {
	}

	/**
	 * 为@InjectResource字段注入资源，按字段类型取值
	 */
	public void injectResource(Activity activity) {
		Resources res = activity.getResources();
		// getDeclaredFields includes private fields, which is why setField calls setAccessible
		// first.
		for (Field field : activity.getClass().getDeclaredFields()) {
			InjectResource resource = field.getAnnotation(InjectResource.class);
			if (resource == null) {
				continue;
			}
			int id = resource.id();
			Class<?> type = field.getType();
			Object value;
			if (type == String.class) {
				value = res.getString(id);
			} else if (type == String[].class) {
				value = res.getStringArray(id);
			} else if (type == int[].class) {
				value = res.getIntArray(id);
			} else if (Drawable.class.isAssignableFrom(type)) {
				value = res.getDrawable(id);
			} else if ("color".equals(res.getResourceTypeName(id))) {
				value = res.getColor(id);
			} else if ("dimen".equals(res.getResourceTypeName(id))) {
				value = res.getDimensionPixelSize(id);
			} else {
				value = res.getInteger(id);
			}
			setField(activity, field, value);
		}
	}

	/**
	 * 为@InjectView字段注入View，每次setContentView之后执行
	 */
	public void injectView(Activity activity) {
		for (Field field : activity.getClass().getDeclaredFields()) {
			InjectView view = field.getAnnotation(InjectView.class);
			if (view != null) {
				// If the id is not in the current layout, findViewById returns null and the field
				// is set to null.
				setField(activity, field, activity.findViewById(view.id()));
			}
		}
	}

	private void setField(Activity activity, Field field, Object value) {
		try {
			field.setAccessible(true);
			field.set(activity, value);
		} catch (IllegalAccessException e) {
			// Wraps the checked exception so callers of the inject methods need not handle it.
			throw new IllegalStateException(e);
		}
	}
}
