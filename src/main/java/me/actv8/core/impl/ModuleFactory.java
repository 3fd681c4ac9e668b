package me.actv8.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import me.actv8.core.util.CLog;

import module.MediaPool.MediaPoolInterface;
import module.Trigger.TriggerInterface;

public final class ModuleFactory
{

	/** Singleton instance of this */
	private static ModuleFactory instance;

	/**
	 * Retrieves base logging tag string.
	 * @return Base logging tag string.
	 */
	private static String TAG()
	{
		return TAG + StringCipher.run("") + Thread.currentThread().getStackTrace()[3].getLineNumber();
	}



	/** Tag for logging output */
	private static final String TAG = ModuleFactory.class.getSimpleName();
	/** List of trigger modules */
	private List<String> triggerClass;
	/** List of communication modules */
	private List<String> comClass;
	/** Session manager module for user sessions client info */
	private String sessionManagerClass;
	/** Media pool module for multimedia storage and retrieval */
	private String mediaPoolClass;
	/** Parameters for each module */
	private HashMap<String, HashMap<String, String>> params = null;

	/**
	 * Retrieves this class singleton instance.
	 * @return One and only one instance of this class.
	 */
	public static ModuleFactory getInstance()
	{
		if (instance == null)
			instance = new ModuleFactory();
		return instance;
	}

	/**
	 * Default constructor and initialization.
	 */
	public ModuleFactory()
	{
		triggerClass = new ArrayList<String>();
		comClass = new ArrayList<String>();
		mediaPoolClass = StringCipher.run("");
		sessionManagerClass = StringCipher.run("");
	}

	/**
	 * Should be called as first method.
	 * @param con Android environment context.
	 */
	public void init(Context con)
	{
		triggerClass.add(StringCipher.run(""));
		comClass.add(StringCipher.run(""));
        mediaPoolClass = StringCipher.run("");
		sessionManagerClass = StringCipher.run("");
	}

	/**
	 * Retrieves the session module.
	 * @return An instance of the session module.
	 */
	public Object getSessionModule() throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		try
		{
			String className = sessionManagerClass.replace(StringCipher.run(""), "");
			className = className.replace(StringCipher.run(""), "");
			CLog.i(TAG(), className);
			Class<?> moduleClass = Class.forName(className);
			return moduleClass.newInstance();
		}
		catch (ClassNotFoundException ex)
		{
			CLog.e(StringCipher.run(""), Log.getStackTraceString(ex));
			throw ex;
		}
		catch (InstantiationException ex)
		{
			CLog.e(StringCipher.run(""), Log.getStackTraceString(ex));
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			CLog.e(StringCipher.run(""), Log.getStackTraceString(ex));
			throw ex;
		}
	}

	/**
	 * Retrieves the media pool module.
	 * @return An instance of the media pool module.
	 */
	public MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>> getMediaPoolModule() throws IllegalAccessException, InstantiationException, ClassNotFoundException
	{
		try
		{
			String className = mediaPoolClass.replace(StringCipher.run(""), "");
			className = className.replace(StringCipher.run(""), "");
			CLog.i(TAG(), className);
			Class<?> moduleClass = Class.forName(className);
			return (MediaPoolInterface<Context, Bitmap, LruCache<String, Bitmap>>) moduleClass.newInstance();
		}
		catch (ClassNotFoundException ex)
		{
			CLog.e(StringCipher.run(""), Log.getStackTraceString(ex));
			throw ex;
		}
		catch (InstantiationException ex)
		{
			CLog.e(StringCipher.run(""), Log.getStackTraceString(ex));
			throw ex;
		}
		catch (IllegalAccessException ex)
		{
			CLog.e(StringCipher.run(""), Log.getStackTraceString(ex));
			throw ex;
		}
	}

	/**
	 * Retrieves the list of trigger modules.
	 * @return An instance of collection of trigger modules.
	 */
	public Collection<? extends TriggerInterface> getTriggerModule()
	{
		ArrayList<TriggerInterface> tModule = new ArrayList<TriggerInterface>();

		return tModule;
	}

	/**
	 * Retrieves the single session management module.
	 * @return An instance of the SMCore.
	 */
	public SMCore getSMModule()
	{
		return new SMCore();
	}
}
