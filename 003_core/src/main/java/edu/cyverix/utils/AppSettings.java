package edu.cyverix.utils;

import java.io.Serializable;

/**
 * Settings of an application, kept by the Core (CoreImp.setAppSettings) and read by the modules.
 * Plain values persist; default values apply where no plain value is stored; transient values
 * live only for the run.
 */
public interface AppSettings
{
	public Object get(Object key);

	public void put(Object key, Serializable value);

	public void putDefault(Object key, Serializable value);

	public void putTransient(Object key, Serializable value);

	public void putTransientDefault(Object key, Serializable value);

	public Object removeTransient(Object key);

	public Object remove(Object key);

	public String getWorkingDirectory();
}
