/*
 * Gathers static helpers for the SDK: checks of the app id, device model and default locale,
 * factories for maps and lists, substitution of path templates, quiet closing of streams, copying
 * to a temp file, URL encoding, and one shared Gson. App-id checks compare against fixed ids, and
 * the locale helpers also read the config held by the PPCore singleton. The Gson is built once, on
 * first request, under the class lock, and the same instance is handed back afterwards.
 */
package com.brareno.core.internal.util;

import android.os.Build;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.LocalCd;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides utility methods.
 */
public class Util {
	static final String MODEL_GALAXYS = "SHW-M110S";
	static final String MODEL_GALAXYS2 = "SHW-M250K";
	
	/**
	 * The reluctant group stops at the first closing brace, so "{a}/{b}" gives two matches, "a"
	 * and "b", rather than one spanning "a}/{b".
	 */
	public static final Pattern PATH_VAR_PATTERN = Pattern.compile("\\{(.+?)\\}");
	
	static final long aldanexMatgoA = 215;
	static final long aldanexPoker = 222;
	
	static final long olympicId = 216;
	
	static final long pocketPrincessPlus = 514;
	
	/**
	 * contains boxes the primitive appId to a Long and compares by equals, so 206 matches but any
	 * id outside these four does not.
	 */
	static final List<Long> tapsonicId = Arrays.asList(101L, 206L, 208L, 209L);
	
    /**
     * isSecureAttribute compares names exactly and case-sensitively, so "Access_Token" is not
     * treated as secure.
     */
    private static final String[] secureAttributes = {
        "check_token", "access_token", "app_secret", "app_key", "udid",
        "x_auth_password", "x_auth_username", "passwd", "ssn2"
    };
    
	/**
	 * Reached only through the synchronized getGson and initGsonBuilder, which share the lock on
	 * Util.class.
	 */
	private static Gson gson = null;

	public static boolean isAldanexAuthInsteadofSignUp(long appId) {
	    return aldanexMatgoA == appId || aldanexPoker == appId;
	}

	public static boolean isCanAnonymousPurchase(long appId) {
	    return olympicId == appId || pocketPrincessPlus == appId;
	}
	
	/**
	 * Only appId decides; apiServer is not read.
	 */
	public static boolean isTapSonic(PPConfig.ApiServer apiServer, long appId) {
		return tapsonicId.contains(appId);
	}
	
	public static boolean isOlympicEdition(PPConfig.ApiServer apiServer, long appId) {
		return olympicId == appId;
	}
	
	public static boolean isGalaxyS() {
		return Build.MODEL.equals(MODEL_GALAXYS);
	}
	
	public static boolean isGalaxyS2() {
		return Build.MODEL.equals(MODEL_GALAXYS2);
	}
	
    /**
     * The copy is a HashMap, so the iteration order of src is not kept and the values themselves
     * are shared, not duplicated.
     */
    public static Map<String, Object> copyMap(Map<String, Object> src) {
        Map<String, Object> copiedMap = Util.newMap();
        copiedMap.putAll(src);
       
        return copiedMap;
    }
	
    /**
     * Returns path unchanged when params is null. Example: "/users/{id}/items" with id=7 gives
     * "/users/7/items". A placeholder with no entry in params makes value null, and its toString
     * throws NullPointerException.
     */
    public static String applyPathParam(String path, Map<String, ?> params, boolean consumeParams) {
        if (params != null) {
            List<String> consumedKeys = newList();
            StringBuffer sb = new StringBuffer(path);
            Matcher m = PATH_VAR_PATTERN.matcher(sb.toString());
    
            // Find all path parameters and substitute them with their values.
            while (m.find()) {
                // Reset the StringBuffer for further usage.
                sb = new StringBuffer();
                String key = m.group(1);
                // Keys are recorded in match order, and a repeated placeholder is added again;
                // removing it twice does no harm.
                consumedKeys.add(key);
    
                Object value = params.get(key);
                // quoteReplacement keeps any '$' or '\' in the value literal instead of reading it
                // as a group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(value.toString()));
    
                // Reset Matcher to pick up existing modifications for further
                // matches.
                m.appendTail(sb);
                // The matcher restarts on the rebuilt string, so each search begins again at the
                // start; a value that itself contains "{x}" would be matched on a later pass.
                m.reset(sb.toString());
            }
    
            // Remove each consumed param.
            if (consumeParams) {
                // Removal waits until every substitution is done, so a placeholder that appears
                // twice still finds its value the second time.
                for (String p : consumedKeys) {
                    params.remove(p);
                }
            }
    
            // When nothing matched, sb is still the initial copy of path.
            return sb.toString();
        }
        return path;
    }

    /**
     * A null attr throws NullPointerException on the first equals call.
     */
    public static boolean isSecureAttribute(String attr) {
    	boolean flag = false;
    	for (String a : secureAttributes) {
    		if (attr.equals(a)) {
    			flag = true;
    			break;
    		}
    	}
    	return flag;
    }
    
	/**
	 * Tolerates null and logs a failed close instead of throwing, so it can sit in a finally
	 * block; the three overloads below work the same way.
	 */
	public static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
				Log.w("pplus", "close input stream failed", e);
			}
		}
	}
	
	public static void closeQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
				Log.w("pplus", "close output stream failed", e);
			}
		}
	}
	
	public static void closeQuietly(Reader r) {
		if (r != null) {
			try {
				r.close();
			} catch (Exception e) {
				Log.w("pplus", "close reader failed", e);
			}
		}
	}
	
	public static void closeQuietly(Writer r) {
		if (r != null) {
			try {
				r.close();
			} catch (Exception e) {
				Log.w("pplus", "close writer failed", e);
			}
		}
	}
	
    /**
     * Creates a typesafe {@code LinkedHashMap} with the given {@code [key,
     * value]} sequence.
     */
    @SuppressWarnings("unchecked")
    public static LinkedHashMap<String, Object> newLinkedHashMap(Object... arguments) {
        // newMap(true, ...) builds a LinkedHashMap, so the cast holds and insertion order follows
        // the argument order.
        return (LinkedHashMap<String, Object>) newMap(true, arguments);
    }
    
    public static <K, V> Map<K, V> newLinkedHashMap() {
        return new LinkedHashMap<K, V>();
    }
    
    public static <T> List<T> newList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> newList(T... elements) {
        List<T> list = new ArrayList<T>();
        for (T element : elements) {
            list.add(element);
        }
        return list;
    }

    public static <T> List<T> newList(int size) {
        return new ArrayList<T>(size);
    }
    
    public static <K, V> Map<K, V> newMap() {
        return new HashMap<K, V>();
    }

    /**
     * Arguments are read in pairs: key at i (via toString), value at i+1, with i advanced twice
     * per pass. Example: ("a",1,"b",2) gives {a=1, b=2}; with ("a",1,"b"), i reaches 2 > length-2
     * = 1, so the trailing key is dropped. A null key throws inside the loop, and the map is
     * returned holding only the pairs put before it.
     */
    private static Map<String, Object> newMap(boolean linked, Object... arguments) {
        Map<String, Object> result = linked ? Util.<String, Object>newLinkedHashMap() : Util
                .<String, Object>newMap();
    
        try {
            for (int i = 0; i <= arguments.length - 2; i++) {
                result.put(arguments[i++].toString(), arguments[i]);
            }
        } catch (Throwable e) {
            Log.w("pplus", "Util.newMap failed: wrong argument number?");
        }
    
        return result;
    }

    /**
     * Creates a typesafe {@code Map} with the given {@code [key, value]}
     * sequence.
     */
    public static Map<String, Object> newMap(Object... arguments) {
        return newMap(false, arguments);
    }
    
	/**
	 * True for a Korean default language, or for the two app ids that authenticate instead of
	 * signing up, whatever the language.
	 */
	public static boolean isShowAldanexLoginBtn() {
		return Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())
				|| isAldanexAuthInsteadofSignUp(PPCore.getInstance().getConfig().appId);
	}
	
	public static LocalCd getLocaleCode(){
		Locale locale = Locale.getDefault();
		// KOR is returned only when getLanguage yields null; any other code goes to
		// LocalCd.getLocalCdByLangCd.
		if(locale.getLanguage() != null){
			return LocalCd.getLocalCdByLangCd(locale.getLanguage());
		}
		return LocalCd.KOR;
	}

	/**
	 * Produces "BrareNo SDK <version> (ANDROID <release>, <model>, <manufacturer>, <pg>)", with pg
	 * read from the config held by PPCore.
	 */
	public static String makeUserAgentInfo(String sdkVersion){
		final String USER_AGENT = "BrareNo SDK " + sdkVersion;
	    final String USER_OSRV = " (ANDROID " +  Build.VERSION.RELEASE + ", " + Build.MODEL.toString() + ", " + Build.MANUFACTURER.toString()+", "+PPCore.getInstance().getConfig().optionalConfig.pg+")";
	    
	    return USER_AGENT+USER_OSRV;
	}

	/**
	 * Copies file into a new file in the default temp directory; File.createTempFile adds no dot,
	 * so the name ends in "tmp".
	 */
	public static File createTempFile(File file) throws IOException {
		final File tmpFile = File.createTempFile("pp_img_tmp", "tmp");
		
		FileOutputStream fos = null; 
		FileInputStream fis = null;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		try {
			fos = new FileOutputStream(tmpFile);
			fis = new FileInputStream(file);
			
			bos = new BufferedOutputStream(fos);
			bis = new BufferedInputStream(fis);
			
			int read;
			byte[] buff = new byte[4096];
			// Copies in 4096-byte chunks until read returns -1 at end of file.
			while ((read = bis.read(buff)) > 0){
				bos.write(buff, 0, read);
			}
			bos.flush();
			
		} catch (Exception e){
			// Precise rethrow lets the method declare only IOException even though Exception is
			// caught.
			throw e;
		}
		finally {
			Util.closeQuietly(fos);
			Util.closeQuietly(fis);
			Util.closeQuietly(bos);
			Util.closeQuietly(bis);
		}
		
		// The copy is deleted when the JVM exits; callers that need it removed sooner must delete
		// it themselves.
		tmpFile.deleteOnExit();
		return tmpFile;
	}
	
    /**
     * Uses form encoding, so "a b&c" becomes "a+b%26c"; if encoding fails, the input is returned
     * as given.
     */
    public static String encodeUrlInUTF8(String string) {
        try {
            string = URLEncoder.encode(string, "utf-8");
        } catch (Exception e) {
            Log.w("pplus", "url encode failed", e);
        }
        return string;
    }

    /**
     * Both methods lock Util.class, so the first caller builds the instance and later callers get
     * the same one.
     */
    public synchronized static Gson getGson() {
    	if( gson == null ) {
    		initGsonBuilder();
    	}
    	return gson;
    }
    
    synchronized private static void initGsonBuilder() {
		if( gson == null ) {
	        // Java field userName maps to the JSON key "user_name", in both directions.
	        GsonBuilder builder = new GsonBuilder()
	        		.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
	        		.disableHtmlEscaping()
	        		.disableInnerClassSerialization();
	        
	        /*
	        'date' 서버응답값에 한하여 millis long type 사용. 
			 */
	        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>()
	                {
	                    @Override
	                    public Date deserialize(JsonElement json, Type typeOfT, 
	                                            JsonDeserializationContext context)
	                        {
	                            // Expects a JSON number of epoch milliseconds, e.g. 0 gives
	                            // 1970-01-01T00:00Z; a string or object value makes
	                            // getAsJsonPrimitive or getAsLong throw. Only reading is
	                            // customised; writing a Date uses Gson's default form.
	                            return new Date(json.getAsJsonPrimitive().getAsLong());
	                        }
	                }).setExclusionStrategies(new AnnotationExclusionStrategy());
	        
	        builder.registerTypeAdapter(JsonObject.class, new JsonDeserializer<JsonObject>()
	                {
	                    @Override
	                    public JsonObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
	                    {
	                            // Hands back the parsed tree as it stands; non-object JSON makes
	                            // getAsJsonObject throw IllegalStateException.
	                            return json.getAsJsonObject();
	                    }
	                }).setExclusionStrategies(new AnnotationExclusionStrategy());
	        
	        // Settings are fixed at this point; changing the builder after create does not affect
	        // the stored instance.
	        gson = builder.create();
		}
    }

}
