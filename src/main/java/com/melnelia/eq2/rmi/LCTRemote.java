/*
 * Remote contract between LCTClient and LCTRemoteImpl: read the version, read the official timers,
 * and submit a timer tagged with a client ID.
 */
package com.melnelia.eq2.rmi;

import com.melnelia.eq2.data.RespawnTimer;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;

public interface LCTRemote extends Remote{
    public String getVersion() throws RemoteException;
    public HashMap getTimers() throws RemoteException;
    public void addRespawnTimer(RespawnTimer timer, String clientID) throws RemoteException;

}
