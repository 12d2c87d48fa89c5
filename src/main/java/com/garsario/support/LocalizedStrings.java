package com.garsario.support;

import android.content.res.Resources;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public final class LocalizedStrings {
	private static String language = Locale.getDefault().getLanguage();
	private static String country = Locale.getDefault().getCountry();
	private static String stringsFileName = "strings." + language + "-"+country + ".language";
	private static Resources resources = null;
	
	public static String getString(Resources resources, String key)
	{
		try {
			if(LocalizedStrings.resources==null){
				LocalizedStrings.resources = resources;
			}
			Properties props = loadProperties(LocalizedStrings.resources);
			if(props!=null)
			return props.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private static Properties loadProperties(Resources resources){
		InputStream is = null;
		try {
			is = resources.getAssets().open(stringsFileName);
		} catch (Exception e) {
			// fall back to the default strings file
			try {
				e.printStackTrace();
				is = resources.getAssets().open("strings.language");
			} catch (Exception fallbackException) {
				fallbackException.printStackTrace();
				return null;
			}	
		}
		
		if(is==null)
		{
			return null;
		}
		try {
			Properties prop = new Properties();
			prop.load(is);
			is.close();
			return prop;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
