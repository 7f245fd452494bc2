/*
 * Collects respawn timers reported by clients and makes one official once three distinct clients
 * report the same name and duration. Two maps are kept in memory and saved with Java serialization
 * to files in one fixed directory. The tentative map holds a "nameMap" entry (client ID to timer
 * name to timer) plus counters keyed "name::duration" whose values read "duration::count". The
 * constructor loads or creates both files. The synchronized getTimers and addRespawnTimer share
 * the maps, and every counted report rewrites the tentative file.
 */
package com.melnelia.eq2.rmi;

import com.melnelia.eq2.data.RespawnTimer;
import com.melnelia.eq2.util.DailyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Properties;

public class LCTRemoteImpl extends UnicastRemoteObject implements LCTRemote {

    private HashMap tentativeRespawns;
    private HashMap officialRespawns;
    private DailyLog logger = DailyLog.getInstance("logs", "LCTServer");
    private static String path = "C:\\Documents and Settings\\Me\\Desktop\\Code\\LCT\\";


    /**
     * Constructor creates the HashMaps containing tentative and official
     * Respawn Timers.
     * 
     * @throws java.rmi.RemoteException
     */
    public LCTRemoteImpl() throws RemoteException{
        try {
            File tentativeFile = new File(path + "tentativeRespawns.dat");
            File officialFile = new File(path + "officialRespawns.dat");
            // When one file is missing it starts empty, and the other keeps what it holds. With
            // both missing, the catch below creates them.
            if (!tentativeFile.exists() && officialFile.exists()) {
                HashMap map = new HashMap();
                // A new tentative map must carry "nameMap", because addRespawnTimer casts that
                // entry and uses it without a null check.
                map.put("nameMap", new HashMap());
                storeRespawns(map, "tentativeRespawns.dat");
            }
            if (tentativeFile.exists() && !officialFile.exists()) {
                storeRespawns(new HashMap(), "officialRespawns.dat");
            }
            // When both files are missing, this open throws FileNotFoundException, and the catch
            // below builds both files.
            FileInputStream fis = new FileInputStream(tentativeFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The cast trusts the file to hold a HashMap. A read or class failure is only printed
            // and leaves the field null for the fallback below.
            tentativeRespawns = (HashMap)ois.readObject();
            ois.close();
            fis = new FileInputStream(officialFile);
            ois = new ObjectInputStream(fis);
            officialRespawns = (HashMap)ois.readObject();
            ois.close();
        } catch (FileNotFoundException ex) {
            // Writes both files fresh and adopts the same maps in memory, so the files and the
            // fields start out equal.
            try {
                HashMap map = new HashMap();
                FileOutputStream fos = new FileOutputStream(path + "tentativeRespawns.dat");
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                map.put("nameMap", new HashMap());
                oos.writeObject(map);
                fos.close();
                oos.close();
                fos = new FileOutputStream(path + "officialRespawns.dat");
                oos = new ObjectOutputStream(fos);
                oos.writeObject(new HashMap());
                fos.close();
                oos.close();
                tentativeRespawns = map;
                officialRespawns = new HashMap();
            } catch (FileNotFoundException exc){
                exc.printStackTrace();
            } catch (IOException exc){
                exc.printStackTrace();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        // A file that could not be read starts empty, and is written over at the next change.
        if (tentativeRespawns == null) {
            tentativeRespawns = new HashMap();
            tentativeRespawns.put("nameMap", new HashMap());
        }
        if (officialRespawns == null) {
            officialRespawns = new HashMap();
        }
    }

    public synchronized HashMap getTimers(){
        // Returns the live map; an RMI caller receives a serialized copy of it.
        return officialRespawns;
    }

    /**
     * Gets user-version from properties file.
     * @return The user-version of LCT.
     */
    public String getVersion(){
        String rval = null;
        Properties props = new Properties();
        // The file is re-read on every call, so editing it changes the reported version without a
        // restart.
        String propFile = path + "lctserver.properties";
        logger.info("LCTRemoteImpl", "getVersion()", "Request made for version.");
        try {
            FileInputStream fis = new FileInputStream(new File(propFile));
            props.load(fis);
            fis.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex){
            ex.printStackTrace();
            
        }
        // If the file could not be loaded, props is empty and null is returned.
        rval = props.getProperty("version");

        return rval;
    }

    public synchronized void addRespawnTimer(RespawnTimer timer, String clientID) {
        
        // The combatant name alone keys official timers and per-client records, while counters key
        // on name and duration.
        String name = timer.getCombatantName();
        String duration = timer.getTotalDuration().getDuration();
        logger.info("LCTRemoteImpl", "addRespawnTimer", "Received new Respawn Timer from: " + clientID + ". Timer name = " + name + ", duration = " + duration);
        System.out.println("Received new Respawn Timer: " + name + ", duration = " + timer.getTotalDuration().getDuration());

        // Once a name is official, further reports for it change nothing and are not saved.
        if(! officialRespawns.containsKey(name)){
            System.out.println("\tNo official respawn found.");
            // nameMap records which names each client has reported, so one client cannot push a
            // timer to official alone.
            HashMap nameMap = (HashMap)tentativeRespawns.get("nameMap");
            if(nameMap.containsKey(clientID)){
                System.out.println("\t\tClient ID Found.");
                HashMap clientIDMap = (HashMap)nameMap.get(clientID);
                // The check is on name only, so a client that reported a name with one duration is
                // ignored for that name with any other duration.
                if(! clientIDMap.containsKey(name)){
                    System.out.println("\t\t\tClient map doesn't contain " + name);
                    clientIDMap.put(name, timer);
                    nameMap.put(clientID, clientIDMap);
                    tentativeRespawns.put("nameMap", nameMap);
                }
                else {
                    // each client counts once towards a timer
                    return;
                }
            }
            else {
                System.out.println("\t\tClient ID NOT found, creating new.");
                HashMap clientIDMap = new HashMap();
                clientIDMap.put(name, timer);
                nameMap.put(clientID, clientIDMap);
                tentativeRespawns.put("nameMap", nameMap); 
            }

            // The counter value is "duration::count". For example, the first report stores
            // "30::1", the second turns it into "30::2", and the third, finding 2, promotes the
            // timer.
            if(tentativeRespawns.containsKey(name + "::" + duration)){
                System.out.println("\t" + name + "::" + duration + " found in tentativeRespawns");
                String toSplit = (String)tentativeRespawns.get(name + "::" + duration);
                System.out.println("\ttoSplit = " + toSplit);
                String[] split = toSplit.split("::");
                Integer tmp = Integer.parseInt(split[1]);
                System.out.println("\ttmp = " + tmp);
                if(tmp < 2) {
                    System.out.println("\tsplit[0]::tmp+1 = " + split[0] + "::" + (tmp+1));
                    tentativeRespawns.put(name + "::" + duration, split[0] + "::" + (tmp+1));
                }
                else {
                    // The counter is dropped and the reporting timer becomes official; only this
                    // step writes the official file.
                    tentativeRespawns.remove(name + "::" + duration);
                    officialRespawns.put(name, timer);
                    storeRespawns(officialRespawns, "officialRespawns.dat");
                    System.out.println("Timer is now official. Name = " + name + ", duration = " + duration);
                    logger.info("LCTRemoteImpl", "addRespawnTimer", "Timer is now official. Name = " + name + ", duration = " + duration);
                }

            } else{
                System.out.println("\tRespawn added to tentativeRespawns: " + name + "::" + duration);
                // The first distinct report of a name and duration starts the count at 1.
                tentativeRespawns.put(name + "::" + duration, duration + "::1");
            }
            // Reached after every counted report, including a promotion, so the per-client record
            // is saved too.
            storeRespawns(tentativeRespawns, "tentativeRespawns.dat");
            
        }
    }

    /**
     * Overwrites the whole file with the map. On failure the error is printed and the change
     * remains only in memory.
     */
    private void storeRespawns(HashMap map, String mapName){
        try {
            FileOutputStream fos = new FileOutputStream(new File(path + mapName));
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(map);
            fos.close();
            oos.close();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex){
            ex.printStackTrace();
        }
    }


    
}
