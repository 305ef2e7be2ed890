package de.mirorix.framework;

/**
 * called when Progress is running
 * 
 */
public interface LoadingListener
{
    /**
     * is called when progress begins or ends
     * 
     * @param loading
     *            true if progress begins
     */
    void setLoading(boolean loading);
}
