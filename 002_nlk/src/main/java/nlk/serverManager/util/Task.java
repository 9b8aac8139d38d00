package nlk.serverManager.util;

/**
 * A job that a {@link TaskManager} runs for one service type.
 */
public abstract class Task implements Runnable {

    protected String _serviceType;

    public Task(String serviceType) {
        _serviceType = serviceType;
    }

    public String getServiceType() {
        return _serviceType;
    }
}
