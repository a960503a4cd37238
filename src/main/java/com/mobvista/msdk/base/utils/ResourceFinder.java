/*
 * Looks up Android resource ids by name through reflection on the generated R inner classes of one
 * package. The constructor picks the package from SDKController, falls back to the application's
 * own package when that is empty, and loads each R class once into static fields. A class that
 * fails to load is logged and left null. The public getters read a public static int field by
 * name: a null class throws, and a missing field returns -1.
 */
package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * 获取资源id
 */
public class ResourceFinder {
	private static final String TAG = ResourceFinder.class.getName();
	
	private final Context appContext;
	private String resPackage;
	
	private static ResourceFinder instance;
	
	/**
	 * Lazy creation without synchronization. Only the first ctx decides the package and the
	 * context that are kept.
	 */
	public static ResourceFinder getInstance(Context ctx) {
		if (instance == null) instance = new ResourceFinder(ctx);
		return instance;
	}
	
	private ResourceFinder(Context ctx) {
		// Keeping the application context means the instance does not hold on to an Activity.
		appContext = ctx.getApplicationContext();
		resPackage = com.mobvista.msdk.base.controller.SDKController.getInstance().getPackageName();
		initResClass();
	}
	
	/**
	 * Static, so they are shared by every caller, and they are written only by initResClass.
	 */
	private static Class idClass = null;
	private static Class drawableClass = null;
	private static Class layoutClass = null;
	private static Class animClass = null;
	private static Class styleClass = null;
	private static Class styleableClass = null;
	private static Class stringClass = null;
	private static Class arrayClass = null;
	private static Class attrClass = null;
	private static Class dimenClass = null;
	private static Class colorClass = null;
	
	private void initResClass() {
        try {
        	
        	// Runs inside the first try, before any class is loaded, so every lookup below uses
        	// the resolved package.
        	if (TextUtils.isEmpty(resPackage)) {
        		resPackage = appContext.getPackageName();
        	}
        	
            // "R$drawable" is the binary name of the nested class R.drawable. Each load has its
            // own try, so one missing class does not stop the others.
            drawableClass = Class.forName(resPackage + ".R$drawable");
        } catch (ClassNotFoundException e) {
        	Log.e(TAG, e.getMessage());
        }
        
        try {
			layoutClass = Class.forName(resPackage + ".R$layout");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
        
        try {
			idClass = Class.forName(resPackage + ".R$id");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
        
        try {
        	animClass = Class.forName(resPackage + ".R$anim");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
        
        try {
        	styleClass = Class.forName(resPackage + ".R$style");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}

        try {
        	stringClass = Class.forName(resPackage + ".R$string");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}

        try {
        	arrayClass = Class.forName(resPackage + ".R$array");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
        
        try {
        	attrClass = Class.forName(resPackage + ".R$attr");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}

        try {
        	dimenClass = Class.forName(resPackage + ".R$dimen");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}

        try {
        	styleableClass = Class.forName(resPackage + ".R$styleable");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
        
        try {
        	colorClass = Class.forName(resPackage + ".R$color");
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	public final int getId(String resName) {
		return getResourceId(idClass, resName);
	}
	
    public final int getDrawable(String resName) {
        return getResourceId(drawableClass, resName);
    }

    public final int getLayout(String resName) {
        return getResourceId(layoutClass, resName);
    }
    
    public final int getColor(String resName) {
        return getResourceId(colorClass, resName);
    }
    
    /**
     * A class that failed to load throws IllegalArgumentException. A missing or non-int field is
     * logged and returns -1; for example, getLayout("foo") with no R.layout.foo gives -1.
     */
    private int getResourceId(Class resClass, String fieldName) {
    	int resourceId = -1;
    	
    	if (null == resClass) {
    		Log.e(TAG, "getRes(null," + fieldName + ")");
    		
    		throw new IllegalArgumentException("ResClass is not initialized. Please make sure you have "
    				+ "added neccessary resources. Also make sure you have "
    				+ resPackage + ".R$* configured in obfuscation. field=" + fieldName);
    	} 
    	
    	try {
    		Field field = resClass.getField(fieldName);
    		// For a static field the object argument to getInt is ignored, so passing fieldName
    		// has no effect on the result.
    		resourceId = field.getInt(fieldName);
    	} catch (Exception e) {
    		Log.e(TAG, "getRes(" + resClass.getName() + ", " + fieldName + ")");
    		Log.e(TAG, "Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
    		Log.e(TAG, e.getMessage());
    	}
    	
    	return resourceId;
    }
}
