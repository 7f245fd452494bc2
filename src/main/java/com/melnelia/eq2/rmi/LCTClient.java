/*
 * Client-side proxy for the remote timer service: the constructor looks the stub up once over RMI,
 * and each method forwards to it. If the lookup fails, the stub stays null, so getVersion and
 * addRespawnTimer throw RemoteException while getTimers returns null.
 */
package com.melnelia.eq2.rmi;

import com.melnelia.eq2.data.RespawnTimer;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;

public class LCTClient {

    LCTRemote lctRemote;


    public LCTClient(){
        try {
            // The host comes from the lct.rmiHost system property, and LCTRemoteServer is the name
            // LCTServer binds. Remote and not-bound failures are silent and leave lctRemote null.
            lctRemote = (LCTRemote) Naming.lookup("rmi://" + System.getProperty("lct.rmiHost", "rmi-host.example") + ":1099/LCTRemoteServer");
        } catch (RemoteException ex){
        } catch (MalformedURLException ex){
            ex.printStackTrace();
        } catch (NotBoundException ex){
        } catch (ClassCastException ex){
            ex.printStackTrace();
        }
    }

    public String getVersion() throws RemoteException{
        String rval = null;
        if (lctRemote == null) {
            throw new RemoteException("LCTServer cannot be reached");
        }

        rval = lctRemote.getVersion();

        return rval;
    }

    public HashMap getTimers() throws RemoteException{
        HashMap rval = null;
        
        try {
            // A failed lookup leaves lctRemote null; the NullPointerException is caught, so the
            // caller gets null.
            rval = lctRemote.getTimers();
        } catch (NullPointerException e){

        }

        return rval;
    }

    public void addRespawnTimer(RespawnTimer timer) throws RemoteException{
        
        InetAddress localhost = null;
        try {
            localhost = InetAddress.getLocalHost();
        } catch (UnknownHostException ex) {
            throw new RemoteException("No client ID", ex);
        }
        // The server counts each client ID once per timer name, so this machine's InetAddress
        // string is the identity.
        String clientID = localhost.toString();
        if (lctRemote == null) {
            throw new RemoteException("LCTServer cannot be reached");
        }
        lctRemote.addRespawnTimer(timer, clientID);

    }

}
