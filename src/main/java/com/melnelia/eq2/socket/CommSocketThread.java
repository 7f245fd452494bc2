/*
 * Background thread holding a TCP connection to a communication server, opened when the object is
 * built, with the host from the lct.commHost property. run polls the stream every 10 ms and reads
 * one serialized object at a time, accepting only java.* and application data classes. It routes
 * Line and Attack objects to the GUI tail and Group messages to the GUI's group calls by type.
 * sendData(Object) writes objects back on the same socket. closeSocket or a socket error stops the
 * loop, and the GUI is then marked disconnected.
 */
package com.melnelia.eq2.socket;

import com.melnelia.eq2.data.Attack;
import com.melnelia.eq2.data.Group;
import com.melnelia.eq2.data.Line;
import com.melnelia.eq2.gui.LiteGui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommSocketThread extends Thread {

    /**
     * The field initializer connects before the constructor body runs, so a failed connection
     * surfaces as the constructor's IOException.
     */
    private Socket socket = new Socket(System.getProperty("lct.commHost", "comm-host.example"), 13267);
    private LiteGui parentGui;
    private InetAddress address;
    private volatile boolean running = true;

    public CommSocketThread(LiteGui parentGui) throws IOException{
        this.parentGui = parentGui;
        address = socket.getInetAddress();
	this.parentGui.setConnected(socket.isConnected());
    }

    /**
     * Closes socket and stops thread from running
     */
    public void closeSocket() {
        try {
            socket.close();
            // running is cleared only if close succeeds; otherwise run keeps looping.
            running = false;
        } catch (IOException ex) {
            Logger.getLogger(CommSocketThread.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Does nothing; use sendData(Object) instead.
     * @param data String
     * @throws IOException
     */
    public void sendData(String data) throws IOException {
    }

    /**
     * Sends an Object over socket connection. Data should be of type Attack, Line, Group
     * @param data Object
     * @throws IOException
     */
    public void sendData(Object data) throws IOException {
        try {
            // A new ObjectOutputStream writes a fresh stream header for each object, which matches
            // run creating a new ObjectInputStream for each message.
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeObject(data);
            oos.flush();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {

        ObjectInputStream ois = null;
        while (socket.isConnected() && running) {
            try {
                InputStream is = socket.getInputStream();
                // Reading only when bytes are available keeps readObject from blocking, so the
                // loop can see running turn false.
                if (is.available() > 0) {
                    ois = new ObjectInputStream(is) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Rejecting a class here stops deserialization before any instance of
                            // it is built, so only classes passing isAcceptedClass are created.
                            if (!isAcceptedClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    try {
                        Object o = ois.readObject();
                        if ((o instanceof Line) || (o instanceof Attack)) {
                            if (o instanceof Attack) {
                                Attack a = (Attack) o;
                                parentGui.addDataToTail(a);
                            } else {
                                parentGui.addDataToTail(o);
                            }
                        } else if (o instanceof Group) {
                            Group g = (Group) o;

                            // Types not listed are ignored. GROUP_PLAYER_JOINED uses only the
                            // first member, so that message is expected to carry the joining
                            // player first.
                            switch (g.getGroupType()) {
                                case Group.GROUP_JOINED:
                                    parentGui.joinGroup(g.getGroupID());
                                    break;
                                case Group.GROUP_PLAYER_LEFT:
                                    parentGui.reloadGroupMembers(g.getGroupMembers(), g.getGroupID());
                                    break;
                                case Group.GROUP_PLAYER_JOINED:
                                    parentGui.addToGroup((String) g.getGroupMembers().get(0));
                                    break;
                                case Group.GROUP_CREATED:
                                    parentGui.createGroup(g.getGroupID());
                                    break;
                                case Group.GROUP_EXISTS:
                                    parentGui.groupAlreadyExists(g.getGroupID());
                                    break;
                                case Group.NO_GROUP_EXISTS:
                                    parentGui.groupDoesNotExist(g.getGroupID());
                                    break;
                            }

                        }
                    } catch (ClassNotFoundException ex) {
                        Logger.getLogger(CommSocketThread.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                Thread.sleep(10);

            } catch (InterruptedException ex) {
                Logger.getLogger(CommSocketThread.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SocketException ex) {
                // Matches messages such as "Socket closed", where " closed" sits past index 0; the
                // socket is then closed quietly instead of logged.
                if (ex.getMessage().indexOf(" closed") > 0) {
                    try {
                        socket.close();
                    } catch (IOException ioe) {
                    }
                } else {
                    Logger.getLogger(CommSocketThread.class.getName()).log(Level.SEVERE, null, ex);

                }
                // a closed socket stays isConnected(), so the loop ends here
                running = false;
                parentGui.setConnected(false);
            } catch (IOException ex) {
                if (ex.getMessage().indexOf(" closed") > 0) {
                    try {
                        socket.close();
                    } catch (IOException ioe) {
                    }
                }
                running = false;
                parentGui.setConnected(false);
                Logger.getLogger(CommSocketThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // Also reached when closeSocket ends the loop, so the GUI is told in every exit path.
        parentGui.setConnected(false);
    }

    /**
     * Array names are unwrapped to their element class. For example,
     * "[[Lcom.melnelia.eq2.data.Line;" has i = 2, loses its brackets, 'L' and ';', and passes as
     * com.melnelia.eq2.data.Line. Primitive arrays such as "[I" are accepted at once.
     */
    private static boolean isAcceptedClass(String name) {
        int i = 0;
        while (i < name.length() && name.charAt(i) == '[') {
            i++;
        }
        if (i > 0) {
            if (i >= name.length() || name.charAt(i) != 'L') {
                return true;
            }
            name = name.substring(i + 1, name.length() - 1);
        }
        return name.startsWith("java.") || name.startsWith("com.melnelia.eq2.data.");
    }
}
