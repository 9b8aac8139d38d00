/*
 * Prints the SLP settings in use (port, directory agent addresses, scope) and then lists every
 * service found for the service type given as the only command-line argument. The port default is
 * set before the configuration is queried, so the settings shown reflect it. Each non-null element
 * pulled from the returned enumeration is printed with the seconds elapsed since the enumeration
 * was obtained. The program ends with an explicit exit on success; after an exception it prints
 * the stack trace and main simply returns.
 */
package us.quadenia.slp;

import java.util.Enumeration;

import us.quadenia.slp.misc.StringVector;
import us.quadenia.slp.util.ServiceLocator;

/**
 * A test class for locating services through an SLP stack.<br>
 * The service type requested is given as the sole argument to the program.<br>
 * If no service type is specified this utility will exit.
 */
 
public class TestLocator {

/**
 * The Main method to locate services through an SLP stack.
 * @param args[] Command line arguments
 */

    public static void main(String args[]){
        // Anything other than exactly one argument prints the usage text and exits with status 0.
        if(args.length != 1){
            System.out.println("\nUsage: TestLocator serviceType\n");
            System.exit(0);
        }

        try{
            String serviceType = args[0];

            String port = "4747";
            // Registered as a default under net.slp.port before SLPConfig.getSLPConfig() is called
            // below.
            SLPConfig.setDefault("net.slp.port",    port);
            StringBuffer msg = new StringBuffer();
            msg.append("\n");
            msg.append("SLP Port Number: " + port).append("\n");
            StringVector daAddresses = SLPConfig.getSLPConfig().getDAAddresses();

            // An empty DA list is reported but does not stop the lookup.
            if(daAddresses.getNumberOfElements() == 0){
                msg.append("No DA addresses found.").append("\n");
            }else{
                msg.append("DA Addresses: ").append("\n");
                int limit = daAddresses.getNumberOfElements();
                for(int i = 0 ; i < limit ; i++){
                    msg.append("(" + i + ") = " + daAddresses.getElementAt(i)).append("\n");
                }
                msg.append("\n");
            }
            msg.append("Service Type:  " + serviceType).append("\n");            
            msg.append("Scope:         " + SLPConfig.getSLPConfig().getScopeString()).append("\n");
            msg.append("\n");
            System.out.println(msg.toString());

            Enumeration listOfServices = null;

            listOfServices = ServiceLocator.getListOfServices(serviceType);
            
            // Elapsed times are measured from here, after getListOfServices has returned, so they
            // cover only the time spent pulling elements from the enumeration.
            long startTime = System.currentTimeMillis();
            
            if(listOfServices.hasMoreElements() == false){
                System.out.println("\n\nNo services were found.");
            }else{
                while(listOfServices.hasMoreElements() == true){
                    Object obj = listOfServices.nextElement();
                    if(obj != null){
                        StringBuffer buffer = new StringBuffer();
                        long endTime = System.currentTimeMillis();
                        buffer.append("\n--- NEW SERVICE FOUND in ");
                        // Dividing by 1000f keeps the fraction, so 2350 ms prints as 2.35 seconds.
                        buffer.append((endTime - startTime) / 1000f);
                        buffer.append(" seconds (aprox) ----------\n");
                        buffer.append(obj);
                        buffer.append("---------------------------------------------------------\n");
                        System.out.println(buffer.toString());
                    }else{
                        System.out.println("nextElement returned null.");
                    }
                }
            }

            System.exit(0);


        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
