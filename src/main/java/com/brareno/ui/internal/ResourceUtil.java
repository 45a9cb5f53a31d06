/*
 * Static lookups that turn resource names into ids at run time through Resources.getIdentifier,
 * with one method per resource type, all resolved in the package of the Context given to init.
 * init must run before any getter, since resources and defaultPackage start null. getIdentifier
 * returns 0 when no resource of that type has the name.
 */
package com.brareno.ui.internal;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtil {

	/**
	 * Shared by every getter and set only in init, so a later init with another Context changes
	 * lookups for all callers.
	 */
	private static Resources resources;
	private static String defaultPackage;
	
	public static int get_menu(String key) {
		return resources.getIdentifier(key, "menu", defaultPackage);
	}
	
	public static int get_anim(String key) {
		return resources.getIdentifier(key, "anim", defaultPackage);
	}

	public static int get_color(String key) {
		return resources.getIdentifier(key, "color", defaultPackage);
	}

	public static int get_drawable(String key) {
		return resources.getIdentifier(key, "drawable", defaultPackage);
	}
	
	public static int get_dimen(String key) {
		return resources.getIdentifier(key, "dimen", defaultPackage);
	}

	public static int get_layout(String key) {
		return resources.getIdentifier(key, "layout", defaultPackage);
	}

	public static int get_plurals(String key) {
		return resources.getIdentifier(key, "plurals", defaultPackage);
	}

	public static int get_id(String key) {
		return resources.getIdentifier(key, "id", defaultPackage);
	}

	public static int get_string(String key) {
		return resources.getIdentifier(key, "string", defaultPackage);
	}
	
	public static int get_style(String key) {
		return resources.getIdentifier(key, "style", defaultPackage);
	}
	
	public static void init(Context context) {
		resources = context.getResources(); 
		defaultPackage  = context.getPackageName();
	}

	public static int get_array(String key) {
		return resources.getIdentifier(key, "array", defaultPackage);
	}
}
