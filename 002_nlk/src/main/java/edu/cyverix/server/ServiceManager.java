package edu.cyverix.server;

import edu.cyverix.server.exception.ServiceXcp;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Holds a server's {@link Service}s by name and hands requests to them.
 */
public class ServiceManager {

    /**
     * Loads the services of a jar into <code>serviceManager</code>: every
     * {@link Service} class in the jar file, when that file exists; else
     * the classes named one per line in the class-path resource
     * <code>/services/&lt;jar name less .jar&gt;.txt</code>. A service that
     * can't be created or whose {@link Service#initService} fails is left out.
     */
    public static void loadServices(ServiceManager serviceManager, String jarName) {
        Vector classNames = new Vector();
        ClassLoader loader = ServiceManager.class.getClassLoader();
        try {
            File jar = new File(jarName);
            if (jar.isFile()) {
                loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, loader);
                JarFile jarFile = new JarFile(jar);
                try {
                    for (Enumeration e = jarFile.entries(); e.hasMoreElements();) {
                        String name = ((JarEntry) e.nextElement()).getName();
                        if (name.endsWith(".class") && name.indexOf('$') < 0) {
                            classNames.addElement(name.substring(0, name.length() - 6).replace('/', '.'));
                        }
                    }
                } finally {
                    jarFile.close();
                }
            } else {
                String base = jar.getName().endsWith(".jar")
                        ? jar.getName().substring(0, jar.getName().length() - 4) : jar.getName();
                InputStream in = ServiceManager.class.getResourceAsStream("/services/" + base + ".txt");
                if (in == null) {
                    System.out.println("ServiceManager::loadServices: no " + jarName + " and no list of its services");
                    return;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                for (String line; (line = reader.readLine()) != null;) {
                    if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                        classNames.addElement(line.trim());
                    }
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (Enumeration e = classNames.elements(); e.hasMoreElements();) {
            String className = (String) e.nextElement();
            try {
                Class c = Class.forName(className, true, loader);
                if (!Service.class.isAssignableFrom(c)) {
                    continue;
                }
                serviceManager.addService((Service) c.newInstance());
            } catch (Throwable t) {
                System.out.println("ServiceManager::loadServices: could not load " + className + ": " + t);
            }
        }
    }

    /**
     * Starts <code>service</code> and, when it starts, makes it available
     * under its name.
     * @return true if the service started.
     */
    public boolean addService(Service service) {
        if (!service.initService()) {
            System.out.println("ServiceManager: service " + service.getServiceName() + " did not start");
            return false;
        }
        _services.put(service.getServiceName(), service);
        System.out.println("ServiceManager: started service " + service.getServiceName());
        return true;
    }

    /** @return the service of that name, or null. */
    public Service getService(String serviceName) {
        return (serviceName == null) ? null : (Service) _services.get(serviceName);
    }

    /** @return the services by name. */
    public Hashtable getAllServices() {
        return _services;
    }

    public Vector getNamesOfAllServices() {
        return new Vector(_services.keySet());
    }

    /**
     * Hands a request to the named service.
     * @throws ServiceXcp (code 0) if there is no such service.
     */
    public Serializable requestToService(String serviceName, Serializable request,
            boolean synchronous) throws ServiceXcp {
        Service service = getService(serviceName);
        if (service == null) {
            throw new ServiceXcp(0, serviceName);
        }
        return service.requestToService(request, synchronous);
    }

    /**
     * Tells whether the connection of this request may be kept for the
     * next one. None may, unless a subclass says so.
     */
    public boolean isRepeatableRequest(String serviceName, Serializable request) {
        return false;
    }

    private Hashtable _services = new Hashtable();
}
