package com.garsario.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;

import dalvik.system.DexClassLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

public final class PluginManager
{	
	private static String soName = "cha.so";
	private static String assetPropsName = "cha.vp";
	private static String apkName = "cha.apk";
	private static String comApkName = "com.apk";
	private static String comSoName = "com.so";
	
	public static String getPluginFilePath(Context context){
			String destFilePath = "";
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		    {
		    	destFilePath = Environment.getDataDirectory()+"/data/"+context.getApplicationContext().getPackageName()+"/files/"+apkName;
		    }
		    else
		    {
		    	destFilePath =  Environment.getDataDirectory()+"/data/"+context.getApplicationContext().getPackageName()+"/files/"+soName;
		    }
		return destFilePath;
	}
	public static String getFilesDirPath(Context context){
		return  Environment.getDataDirectory()+"/data/"+context.getApplicationContext().getPackageName()+"/files/";
	}
	public static DexClassLoader createPluginClassLoader(Context context){
		String destFilePath = "";
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		    {
		    	destFilePath = apkName;
		    }
		    else
		    {
		    	destFilePath = soName;
		    }
		    String filesDir = Environment.getDataDirectory() + "/data/"+context.getApplicationContext().getPackageName()+"/files/";
		    DexClassLoader cl = new DexClassLoader(filesDir  + destFilePath,
		    		filesDir,
		    		null,
		    		ClassLoader.getSystemClassLoader().getParent());
		    return cl;
	}
	
	public static int getComVersionCode(Context context)
	{
		int versionCode = -1;
		String filesDir = Environment.getDataDirectory() + "/data/"+context.getApplicationContext().getPackageName()+"/files/";
		File fd = new File(filesDir);
		if(fd!=null && !fd.exists())
		{
			return versionCode;
		}
		String destFilePath = "";
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	    {
	    	destFilePath = filesDir + comApkName;
	    }
	    else
	    {
	    	destFilePath = filesDir + comSoName;
	    }
	    PackageInfo info = null;
		try{
			 info = context.getPackageManager().getPackageArchiveInfo(destFilePath,0);
		}catch(Exception e)
		{
			return versionCode;
		}
		if(info==null)
		{
			versionCode = -1;
		}else{
			versionCode = info.versionCode;
		}
		return versionCode;
	}
	
	public static void installPlugin(Context context)
	{
		try 
		{
			String filesDir = Environment.getDataDirectory() + "/data/"+context.getApplicationContext().getPackageName()+"/files/";
	        final String libDir = filesDir;
	        File libPathFile = new File(libDir);
	        
	        if (libPathFile != null && !libPathFile.exists())
	        {
	        	libPathFile.mkdirs();
	        }
	        
	        String destFilePath = "";
	        
	        int reSign = 0;
	        PackageInfo info = null;
	        File destFile = null;

	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	        {
	        	destFilePath = libDir + apkName;
	        }
	        else
	        {
	        	destFilePath = libDir+soName;
	        }
	        destFile = new File(destFilePath);
	        try 
	        {
				info = context.getPackageManager().getPackageArchiveInfo(destFilePath,0);
				if (info == null)
					reSign = 0;
				else 
					reSign = 1;
			} 
	        catch (Exception e) 
	        {
			}
	        if (destFile != null && !destFile.exists() || reSign == 0){
	        	try 
				{
					destFile.delete();
					destFile.createNewFile();
				}
				catch (Exception exception) 
				{
					exception.printStackTrace();
				}
	        }
			else 
			{
				try 
				{
					// check version code 
					InputStream is = context.getResources().getAssets().open(assetPropsName);
					Properties  prop = new Properties();
					prop.load(is);
					is.close();
					// get current version code
					int verCode = info.versionCode;	
					if(Integer.parseInt(prop.getProperty("verCode"))<=verCode)
					{
						return;
					} 
				}
				catch (Exception exception) 
				{
					exception.printStackTrace();
					return;
				}
			}
	        releaseFirstFile(context, destFile);
		}
		catch (Exception exception) 
		{
			
			exception.printStackTrace();
		}
	}
	private static void releaseFirstFile(Context context, File destFile){
		InputStream   in   =   null;
	    FileOutputStream out = null;
	    try {
	        in = context.getResources().getAssets().open(soName);
	        BufferedInputStream b = new BufferedInputStream(in);
	        out= new FileOutputStream(destFile,false); 
	        byte[] temp = new byte[1024];
	        int i = 0; 
	        while ((i = b.read(temp)) != -1) { 
	            out.write(temp, 0, i); 
	        } 
	        b.close();   
	        out.close();
	    } catch (Exception e) { 
	        e.printStackTrace(); 
	    }

	}
}
