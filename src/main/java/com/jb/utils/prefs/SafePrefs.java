/*
 * Wraps a SharedPreferences file and one Editor opened together, so string reads and writes go
 * through one object. putString only queues changes on the editor; apply saves them with
 * Editor.apply, which is found by reflection once at class load, and uses commit when that lookup
 * or the call fails.
 */
package com.jb.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class SafePrefs {

	/**
	 * Null when the platform Editor has no apply method, so applyOrCommit goes straight to commit.
	 */
	private static final Method applyMethod;
	static {
		applyMethod = lookupApplyMethod();
	}

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private SafePrefs() {
	}

	public static SafePrefs open(Context ctx, String prefsName, int mode) {
		if (ctx == null) {
			return null;
		}
		try {
			SafePrefs prefs = new SafePrefs();
			// A null context or any exception while opening makes open return null, so callers
			// must check the result.
			prefs.prefs = ctx.getSharedPreferences(prefsName, mode);
			prefs.editor = prefs.prefs.edit();
			return prefs;
		} catch (Exception e) {
		}
		return null;
	}

	private static Method lookupApplyMethod() {
		Method applyMethod = null;
		try {
			applyMethod = SharedPreferences.Editor.class
					.getMethod("apply");
		} catch (NoSuchMethodException e) {

		}
		return applyMethod;
	}

	private static void applyOrCommit(SharedPreferences.Editor prefEdit) {

		if (applyMethod != null) {
			try {
				applyMethod.invoke(prefEdit);
				return;
			} catch (InvocationTargetException e) {
				// fall-through to prefEdit.commit
			} catch (IllegalAccessException e) {
				// fall-through to prefEdit.commit
			}
		}

		prefEdit.commit();
	}

	public String getString(String key, String defValue) {
		return prefs != null ? prefs.getString(key, defValue) : defValue;
	}

	public void putString(String key, String value) {
		if (editor != null)
			editor.putString(key, value);
	}

	public void apply() {
		if (editor != null) {
			applyOrCommit(editor);
		}
	}
}
