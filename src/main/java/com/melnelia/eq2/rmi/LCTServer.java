/*
 * Starts an RMI registry on the default port when it can, then binds a new LCTRemoteImpl under the
 * name LCTRemoteServer that LCTClient looks up.
 */
package com.melnelia.eq2.rmi;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;

public class LCTServer {

    public LCTServer() throws RemoteException{

    }



    private static boolean startRMIRegistry() throws ExportException, RemoteException{
        boolean rval;
        try {
            LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
            rval = true;
        } catch (Exception e){
            rval = false;
        }

        return rval;
    }

    
    public static void main(String[] args){


        try {
            if(startRMIRegistry()){
                System.out.println("Internal RMI Registry started.");
            } else{
                System.out.println("RMI Registry already running on this port.");
            }
            LCTRemoteImpl lctRemote = new LCTRemoteImpl();
            // rebind replaces an earlier binding of the same name instead of failing.
            Naming.rebind("LCTRemoteServer", lctRemote);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
