/*
 * STAND-IN, not the real server: replaces the group relay (comm-host.example:13267) that
 * CommSocketThread connects to, which can't be had. It needs the parser's classes, since it
 * passes their Line, Attack and Group objects:
 *
 *   java -cp target/LCT.jar stubs/RelayStandIn.java [port, 13267 by default]
 *   java -Dlct.commHost=localhost -jar target/LCT.jar
 *
 * Framing as CommSocketThread's: each object in its own ObjectOutputStream, read with a fresh
 * ObjectInputStream per object. It keeps groups of members by name, answers creating and joining
 * with Group objects, passes each Attack (and DATA Line) to the other members of the sender's
 * group with the relay's clock stamped as its server time, and tells the others when a member's
 * connection closes.
 */
import com.melnelia.eq2.data.Attack;
import com.melnelia.eq2.data.Group;
import com.melnelia.eq2.data.Line;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RelayStandIn {

    /** Members of each group, by group id. */
    private static final Map<String, List<Member>> groups = new HashMap<String, List<Member>>();

    static class Member {
        Socket socket;
        String name;
        String group;

        synchronized void send(Object o) {
            try {
                ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
                oos.writeObject(o);
                oos.flush();
            } catch (IOException ex) {
                System.out.println("Could not send to " + name + ": " + ex);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        ServerSocket serverSocket = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 13267);
        System.out.println("Relay stand-in on port " + serverSocket.getLocalPort());
        while (true) {
            final Member member = new Member();
            member.socket = serverSocket.accept();
            new Thread() {
                public void run() {
                    serve(member);
                }
            }.start();
        }
    }

    private static void serve(Member member) {
        try {
            while (true) {
                ObjectInputStream ois = new ObjectInputStream(member.socket.getInputStream());
                ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;com.melnelia.eq2.data.*;!*"));
                handle(member, ois.readObject());
            }
        } catch (IOException | ClassNotFoundException ex) {
            leave(member);
        }
    }

    private static synchronized void handle(Member member, Object o) {
        if (o instanceof Line && ((Line) o).getType() == Line.PARTY_CREATE) {
            String id = ((Line) o).getGroupID();
            if (groups.containsKey(id)) {
                member.send(new Group(id, Group.GROUP_EXISTS));
            } else {
                member.name = ((Line) o).getCharacter();
                member.group = id;
                groups.put(id, new ArrayList<Member>(List.of(member)));
                member.send(new Group(id, Group.GROUP_CREATED));
            }
        } else if (o instanceof Line && ((Line) o).getType() == Line.PARTY_JOIN) {
            String id = ((Line) o).getGroupID();
            List<Member> members = groups.get(id);
            if (members == null) {
                member.send(new Group(id, Group.NO_GROUP_EXISTS));
                return;
            }
            member.name = ((Line) o).getCharacter();
            member.group = id;
            Group joined = new Group(id, Group.GROUP_PLAYER_JOINED);
            joined.addMember(member.name);
            for (Member other : members) {
                other.send(joined);
            }
            members.add(member);
            member.send(new Group(id, Group.GROUP_JOINED));
            member.send(memberList(id));
        } else if (o instanceof Attack || (o instanceof Line && ((Line) o).getType() == Line.DATA)) {
            if (o instanceof Attack) {
                ((Attack) o).setServerTime(System.currentTimeMillis());
            } else {
                ((Line) o).setLocalTime(System.currentTimeMillis());
            }
            for (Member other : groups.getOrDefault(member.group, List.of())) {
                if (other != member) {
                    other.send(o);
                }
            }
        }
    }

    /** A type 1 Group carrying the names of all members. */
    private static Group memberList(String id) {
        Group list = new Group(id, Group.GROUP_PLAYER_LEFT);
        for (Member m : groups.get(id)) {
            list.addMember(m.name);
        }
        return list;
    }

    private static synchronized void leave(Member member) {
        List<Member> members = groups.get(member.group);
        if (members != null && members.remove(member)) {
            System.out.println(member.name + " left " + member.group);
            if (members.isEmpty()) {
                groups.remove(member.group);
            } else {
                Group list = memberList(member.group);
                for (Member other : members) {
                    other.send(list);
                }
            }
        }
    }
}
