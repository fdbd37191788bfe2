/*
 * Keeps one lazily built OkHttp disk cache of 30 MiB in an "http" folder under the app cache
 * directory, held in static state; flush writes pending entries, and clean deletes that folder and
 * builds a fresh cache.
 */
package br.gov.ce.seduc.professoronline.util.cache;

import android.content.Context;
import android.util.Log;

import br.gov.ce.seduc.professoronline.util.FileUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;

public class CacheUtils {
	public static File CACHE_DIR;
	private static Cache cache;
	public static final long CACHE_SIZE = 30 * 1024 * 1024;

	public static synchronized Cache getInstance(Context context) {
		if(cache == null){
	        CACHE_DIR = new File(context.getCacheDir(), "http");
	        cache = new Cache(CACHE_DIR, CACHE_SIZE);
		}
		return cache;
	}

	public static void flush(){
		try {
			if(cache != null){
				cache.flush();
			}
		} catch (IOException e) {
			Log.e("ProfessorOnline", e.getMessage(), e);
		}
	}
	public static synchronized void clean(Context context){
		try {
			// CACHE_DIR is assigned only by getInstance, so clean relies on an earlier getInstance
			// call.
			FileUtils.delete(CACHE_DIR);
			cache = null;
			// Clearing the field first makes getInstance build a new cache instead of returning
			// the old one.
			getInstance(context);
		} catch (Exception e) {
			Log.e("ProfessorOnline", e.getMessage(), e);
		}
	}
}
