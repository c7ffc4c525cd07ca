/*
 * A unit of work whose run may throw any Exception, unlike Runnable.
 */
package unnamed;

public interface BackgroundTask
{
    public void run() throws Exception;
    
}
