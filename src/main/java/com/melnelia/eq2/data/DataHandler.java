/*
 * Turns combat log text into Attack objects and groups them into encounters for the LiteGui
 * parent. A raw line goes through addData, which gets a numeric type from checkForCombatLine,
 * using the ordered token table built by initCombatTypes. getCombatLineInfo then cuts the fields
 * out of the line according to that type. addData adds the Attack to the current Encounter or
 * starts a new one, starts or refreshes an EncounterWatcher while lines arrive live, and passes
 * zone changes, deaths and spell timers on to the parent. Attacks and lines from another source
 * enter through addObjectToEncounter, which shifts their timestamps and then reuses the same path.
 */
package com.melnelia.eq2.data;

import com.melnelia.eq2.gui.LiteGui;
import com.melnelia.eq2.gui.TimerWindow;
import com.melnelia.eq2.tail.Tail;
import com.melnelia.eq2.watchers.EncounterWatcher;
import com.melnelia.eq2.watchers.ExclusionWatcher;
import com.sun.org.apache.xpath.internal.XPathAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The parent GUI must be set, by constructor or by setParentGui, before addData runs, because
 * addData and getCombatLineInfo call parent for every combat line. checkForCombatLine alone works
 * without it.
 */
public class DataHandler {

    /**
     * Null until the first live non-heal attack. It is replaced by a new watcher whenever the
     * current one reports its encounter inactive and another non-heal attack arrives.
     */
    private EncounterWatcher watcher = null;
    /**
     * Encounter that new attacks are added to. It is null at start and after
     * resetCurrentEncounter, and then the next qualifying attack opens a new one.
     */
    private Encounter currentEncounter = null;
    /**
     * Ordered match table with entries of the form tokens::type, where tokens are separated by ;;.
     * initCombatTypes fills it once, and checkForCombatLine scans it from front to back.
     */
    private ArrayList combatLines = null;
    public LiteGui parent;
    /**
     * When true, heal attacks that arrive through addData(Attack, String) also refresh the
     * watcher; otherwise only non-heals refresh it.
     */
    private boolean encounterStartedWithHeal = false;
    /**
     * Tail.COMBAT_LOG unless the three-argument constructor passes another value.
     */
    private int logType;
    /** A reference to the Tail object which this DataHandler is running in */
    private Tail parentTail;
    /** A reference to the TimerWindow object to send spells updates to */
    private TimerWindow timerParent;
    /** A list of spells or attacks that are currently being excluded due to a too recent execution */
    private ArrayList exclusionPeriod = null;
    /**
     * Spell names in the order of their Spell elements in timers.xml. A name repeated in the file
     * appears here more than once, while spellList keeps only the last array for it.
     */
    private ArrayList spells = null;
    /** A list of information related to different spells, this list is populated from an external XML file on start up */
    private HashMap spellList = null;

    /**
     * Builds a handler with no parent GUI. The collections are created first because
     * initCombatTypes and loadSpellTimerInfo add to them.
     */
    public DataHandler() {
        exclusionPeriod = new ArrayList();
        spellList = new HashMap();
        spells = new ArrayList();
        logType = Tail.COMBAT_LOG;
        combatLines = new ArrayList();
        initCombatTypes();
        loadSpellTimerInfo();
    }

    /**
     * Only constructor that records a Tail, and the only one that accepts a log type other than
     * COMBAT_LOG.
     */
    public DataHandler(LiteGui parent, int logType, Tail parentTail) {
        exclusionPeriod = new ArrayList();
        spellList = new HashMap();
        spells = new ArrayList();
        this.parent = parent;
        this.logType = logType;
        combatLines = new ArrayList();
        initCombatTypes();
        this.parentTail = parentTail;
        loadSpellTimerInfo();
    }

    /**
     * logType defaults to Tail.COMBAT_LOG, as in the no-argument constructor.
     */
    public DataHandler(LiteGui parent) {
        exclusionPeriod = new ArrayList();
        spellList = new HashMap();
        spells = new ArrayList();
        logType = Tail.COMBAT_LOG;
        this.parent = parent;
        combatLines = new ArrayList();
        initCombatTypes();
        loadSpellTimerInfo();
    }

    /**
     * Reads timers.xml from the process working directory and stores each Config/SpellTimers/Spell
     * element as a four-element array of its Name, Timer, Checked and DoT attributes. The array is
     * keyed by Name in spellList, and the name is appended to spells. A parse or I/O failure
     * prints a stack trace and keeps whatever spells were read before it. A missing file therefore
     * leaves both tables empty, and addSpellToTimerWindow then sends nothing.
     */
    private void loadSpellTimerInfo() {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // External general and parameter entities are switched off before the builder is
            // created, so entity references in the file do not pull in outside content.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc;
            // try-with-resources closes the stream after parsing, also when parse throws.
            try (FileInputStream in = new FileInputStream(new File("timers.xml"))) {
                doc = db.parse(in);
            }

            // The path is relative to the document node, so the root element has to be named
            // Config for any spell to be found.
            NodeList dataItems = XPathAPI.selectNodeList(doc, "Config/SpellTimers/Spell");

            for (int i = 0; i < dataItems.getLength(); i++) {
                Element element = (Element) dataItems.item(i);
                // Index 3 is read by addSpellToTimerWindow through Boolean.parseBoolean, so any
                // value other than a case-insensitive "true" counts as not DoT.
                String[] tmp = {element.getAttribute("Name"), element.getAttribute("Timer"), element.getAttribute("Checked"), (element.getAttribute("DoT") != null ? element.getAttribute("DoT") : "false")};
                // A repeated Name replaces the earlier array in the map.
                spellList.put(tmp[0], tmp);
                spells.add(tmp[0]);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        } catch (SAXException ex) {
            ex.printStackTrace();
        } catch (TransformerException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        this.parent = parent;
    }

    /**
     * Saves a reference to the TimerWindow for later use
     * @param timerParent The GUI to send spell info to
     */
    public void setTimerParent(TimerWindow timerParent) {
        this.timerParent = timerParent;
    }

    /**
     * Checks if a given spell should be sent to the TimerWindow and sends if appropriate
     * @param attack The attack whose spell is to be added to the TimerWindow
     */
    private void addSpellToTimerWindow(Attack attack) {
        String attackName = attack.getAttackName();
        if (!(exclusionPeriod.contains(attackName))) {
            if (spells.contains(attackName)) {
                String[] info = (String[]) spellList.get(attackName);
                // info[3] holds the DoT attribute from timers.xml.
                if (Boolean.parseBoolean(info[3])) {
                    if (currentEncounter.getAssumedMainTank().getName().equalsIgnoreCase(attack.getTarget())) {
                        System.out.println("  " + attackName + " has hit the MT (" + currentEncounter.getAssumedMainTank().getName() + ")");
                        double mult = 1.0;
                        parent.addSpellToTimerWindow(spellList, attackName, mult);
                        // The name is recorded before the ExclusionWatcher is created, so a repeat
                        // hit that arrives in between is already stopped by the contains check
                        // above.
                        exclusionPeriod.add(attackName);
                        new ExclusionWatcher(this, attackName);
                    } else {
                        System.out.println("  " + attackName + " did NOT hit the MT, it hit " + attack.getTarget());
                    }
                } else {
                    double mult = 1.0;
                    // Non-DoT spells need an encounter and a known attacker, but not any
                    // particular target.
                    if (currentEncounter != null && attack.getAttacker() != null) {
                        System.out.println(attackName + " AOE hit");
                        parent.addSpellToTimerWindow(spellList, attackName, mult);
                        exclusionPeriod.add(attackName);
                        new ExclusionWatcher(this, attackName);
                    }
                }
            }
        }
    }

    /**
     * Removes the given spell from the 'exclusionPeriod' List
     * @param attackName The spell to remove from the exclusion period
     */
    public void removeFromExclusionPeriod(String attackName) {
        exclusionPeriod.remove(attackName);
    }

    /**
     * Supplies the GUI when the handler was built without one; addData needs it set first.
     */
    public void setParentGui(LiteGui parent) {
        this.parent = parent;
    }

    /**
     * Adds a Line, Attack or Encounter object to the current encounter; String objects are ignored
     * @param o The Object (of above types) to add
     */
    public void addObjectToEncounter(Object o) {
        // Taken first so that the time spent inside this method can be subtracted from an Attack's
        // timestamp below.
        long lagBefore = System.currentTimeMillis();
        if (o instanceof Encounter) {
            Encounter e = (Encounter) o;
            // currentEncounter must be non-null here, or this call throws.
            currentEncounter.addEncounter(e, e.getEncounterDuration());
        } else if (o instanceof Line) {
            Line line = (Line) o;
            // Characters 1 to 10 of the line are read as a count of seconds; a shorter or
            // non-numeric line throws out of this method.
            long timeStamp = Long.parseLong(line.getLine().substring(1, 11));
            long serverTime = line.getLocalTime();
            long timeDelta = System.currentTimeMillis() - serverTime;
            // timeDelta is how long ago the line was stamped locally. Example: a timestamp of 1000
            // s, 500 ms elapsed since getLocalTime and a line time delta of 200 ms give (1,000,000
            // - 500 + 200) / 1000 = 999,700 / 1000. Long division truncates this to 999 s.
            long newTimeStamp = (long) (((timeStamp * 1000) - timeDelta + line.getTimeDelta()) / 1000);
            // replaceAll treats the old stamp as a pattern. It is all digits, so it matches
            // literally, and every occurrence of that digit run in the line is replaced, not only
            // the leading one.
            line.setLine(line.getLine().replaceAll(timeStamp + "", newTimeStamp + ""));
            // propagate and parsePrevious are both false, so the line is handled as live input and
            // is not sent to the server.
            addData(line.getLine(), false, false, line.getCharacter());
        } else if (o instanceof String) {
        } else if (o instanceof Attack) {
            Attack a = (Attack) o;
            long currentTime = System.currentTimeMillis();
            long timeStamp = a.getTimeStamp();
            long serverTime = a.getServerTime();
            double remoteDelta = a.getRemoteDelta();

            // localDelta is the sender's clock minus this machine's clock at arrival. Subtracting
            // the sender's remote delta from it leaves the correction to apply.
            double localDelta = serverTime - currentTime;
            double finalDelta = localDelta - remoteDelta;

            // Example: timestamp 50,000, serverTime 9,000, currentTime 10,000 and remoteDelta 200
            // give localDelta -1,000 and finalDelta -1,200. With 5 ms spent since lagBefore, the
            // new stamp is 50,000 + 1,200 - 5 = 51,195.
            long newTimeStamp = (long) ((timeStamp - finalDelta) - (System.currentTimeMillis() - lagBefore));
            System.out.println("DataHandler::addObjectToEncounter() - newTimeStamp: " + newTimeStamp + " (" + new Date(newTimeStamp) + ")");
            a.setTimeStamp(newTimeStamp);
            addData(a, a.getMainCharacter());
        } else {
            // A null argument fails every instanceof test and reaches this branch, where getClass
            // throws.
            System.out.println(o.getClass().getName());
        }
    }

    /**
     * Compares the given line to internal combat lines to determine if the given line maps to a combat
     * line of some sort and returns the type of combat line it maps to
     * @param line The line to check
     * @param propagated Unused
     * @return The type of combat line which the line maps to or -1 if not combat line
     */
    public int checkForCombatLine(String line, boolean propagated) {
        // Trimming only affects matching; the caller keeps its own untrimmed string.
        line = line.trim();
        int rval = -1;
        boolean verifier = true;

        boolean _return = false;
        String _line = null;
        String[] split = null;
        String[] tokens = null;

        int z = 0;

        try {
            // _return stops the scan at the first entry whose tokens all match.
            while ((z < combatLines.size()) && (!_return)) {
                verifier = true;
                rval = -1;
                _line = (String) combatLines.get(z);

                z++;
                split = _line.split("::");
                tokens = split[0].split(";;");
                for (int x = 0; x < tokens.length; x++) {
                    if (line.contains(tokens[x]) && (verifier)) {
                        verifier = true;
                        // The type is parsed on every matching token, but it survives only if the
                        // entry's remaining tokens also match.
                        rval = Integer.parseInt(split[1]);
                    } else {
                        verifier = false;
                        rval = -1;
                    }
                }

                if (verifier) {
                    _return = true;
                    verifier = false;
                }
            }
        } catch (Exception ex) {
            // A malformed entry, such as one without a numeric part after ::, fails while it is
            // being matched. The scan then stops, and the -1 reached so far is returned.
            ex.printStackTrace();
        }

        return rval;
    }

    /** Prints out the details of the given attack to the command line */
    public void debugAttack(Attack attack) {
        System.out.println("DataHandler::debugAttack() - " + attack.getAttacker() + " dealt " + attack.getAmountOfAttackDamage() + " damage to " + attack.getTarget() + " with " + attack.getAttackName() + ", " + attack.getAttackType() + " " + attack.getAttackClass() + " damage.");
    }
    /**
     * Within this class it is written only while it is still 0, so it keeps the millisecond time
     * of the first attack that reaches the live path of either addData.
     */
    public long latestTimeStamp = 0;
    /**
     * Timestamp of the previous attack while old lines are replayed. It stays -1 until the first
     * such attack, which marks the start of the first replayed encounter.
     */
    long previousStamp = -1;

    /**
     * Adds combat log data to the repository
     * @param line The line to add to the repository
     * @param propagate If the data should be sent to a server
     * @param parsePrevious If previous data is being parsed
     * @param friendName The character the line belongs to
     */
    public void addData(String line, boolean propagate, boolean parsePrevious, String friendName) {
        // Each type number is padded with spaces, so the contains checks below match whole numbers
        // only: " 2 " does not match inside " 12 ".
        String typesToCheck = " 0 1 2 3 6 7 8 9 10 11 14 15 16 17 18 4 5 12 13 19 20 21 22 23 24 25 27 ";
        String tmpLine = line;
        // Turns a plural possessive such as "guards' " into "guards's ", so the "'s" tokens in the
        // table and the parsers match it.
        tmpLine = tmpLine.replaceAll("s' ", "s's ");
        try {
            // checkForCombatLine does not use the second argument.
            int combatType = checkForCombatLine(tmpLine, !propagate);

            if (combatType > -1 && combatType != -2 && combatType != -3) {
                // Only types 0 to 25 and 27 are parsed here. Other non-negative types, such as
                // 9999 from the " hits ... and ... damage" entry, fall through, and the line is
                // dropped.
                if (combatType <= 25 || combatType == 27) {
                    Attack attack = getCombatLineInfo(tmpLine, combatType);
                    long timeStamp = attack.getTimeStamp();
                    // The zone-wide encounter starts with the first non-heal attack and is kept on
                    // the parent, separate from the per-fight currentEncounter.
                    if (parent.zonewideEncounter == null && !attack.isHeal()) {
                        parent.checkForServer();
                        parent.zonewideEncounter = new Encounter(attack.getTimeStamp(), (parent.getMainCharacter()), true);
                    }
                    // Outside a replay, a heal that arrives while no encounter exists matches none
                    // of the three branches and is not added to any encounter.
                    if (currentEncounter == null && !attack.isHeal()) {
                        parent.checkForServer();
                        currentEncounter = new Encounter(attack, (parent.getMainCharacter()), parent.getCurrentZone(), !propagate, friendName);
                        if (propagate && typesToCheck.contains(" " + combatType + " ")) {
                            parent.sendData(attack);
                        }
                    } else if (watcher != null && !watcher.getEncounterActive() && !attack.isHeal() || parsePrevious && timeStamp - previousStamp >= 3000) {
                        currentEncounter = null;
                        parent.checkForServer();
                        currentEncounter = new Encounter(attack, (parent.getMainCharacter()), parent.getCurrentZone(), !propagate, friendName);
                        if (propagate && typesToCheck.contains(" " + combatType + " ")) {
                            parent.sendData(attack);
                        }
                    } else if (currentEncounter != null) {
                        currentEncounter.addAttack(attack, !propagate, friendName);
                        if (propagate && typesToCheck.contains(" " + combatType + " ")) {
                            parent.sendData(attack);
                        }
                    }
                    // Live lines drive an EncounterWatcher, which is built with this handler, the
                    // encounter and the number 5 and is refreshed by non-heal attacks. Replayed
                    // lines never create one.
                    if (!parsePrevious) {
                        if (watcher == null && !attack.isHeal()) {
                            // Created only for a non-heal, so a live heal before the first fight
                            // leaves watcher null.
                            watcher = new EncounterWatcher(this, currentEncounter, 5);
                            watcher.start();
                        } else if (watcher != null && !watcher.getEncounterActive() && !attack.isHeal()) {
                            watcher = null;
                            watcher = new EncounterWatcher(this, currentEncounter, 5);
                            watcher.start();
                        }
                        if (latestTimeStamp == 0) {
                            latestTimeStamp = attack.getTimeStamp();
                        }

                        if (!attack.isHeal()) {
                            // watcher is non-null here, because a non-heal either found one
                            // already or created one just above.
                            watcher.refreshEncounter();
                        }
                    } else {
                        // No watcher runs while old logs are replayed, so encounters are split by
                        // time instead, and each is registered with the window when it starts,
                        // the first one of the file included. previousStamp follows every attack,
                        // so a split comes after a pause of 3000 ms or more. Example: attacks at
                        // 0, 2000 and 4000 ms stay one encounter; one at 7000 starts the next.
                        if (previousStamp == -1) {
                            parent.addPlaceHolder("Encounter");
                            parent.addEncounter(currentEncounter, -1);
                        } else if (timeStamp - previousStamp >= 3000) {
                            parent.addPlaceHolder("Encounter");
                            parent.addEncounter(currentEncounter, -1);
                        }
                        previousStamp = timeStamp;
                    }
                    // Types 13 to 25 call refreshEncounter a second time for this line on an
                    // active watcher. Unless the attack is a heal, they are also checked against
                    // the spell timers.
                    if (combatType <= 25 && combatType > 12 && watcher != null && watcher.getEncounterActive()) {
                        watcher.refreshEncounter();
                        if (!attack.isHeal()) {
                            addSpellToTimerWindow(attack);
                        }
                    }

                    // check if spells should be added to the Timer Window
                    if (combatType == 2 || combatType == 27 || combatType == 4) {
                        // Types 2 and 4 are another combatant's named ability doing damage (2 to
                        // the main character, 4 to anyone), and 27 is a hit without damage.
                        // addSpellToTimerWindow then filters them by name.
                        if (!attack.isHeal()) {
                            addSpellToTimerWindow(attack);
                        }
                    }
                }
            } else if (combatType == -2) {
                // A matched line that contains "into combat by " is not treated as a zone change.
                if (!line.contains("into combat by ")) {
                    // The zone is the text after "You have entered " up to the last period.
                    // Example: "...You have entered Some Zone." gives "Some Zone".
                    String zone = line.substring(line.indexOf("You have entered ") + "You have entered ".length(), line.lastIndexOf("."));

                    parent.requestZoneChange(zone);
                }
            } else if (combatType == -3) {
                // Takes everything after "killed " except the final character. Example: "...
                // killed a rat." gives "a rat".
                String deadCombatant = tmpLine.substring(tmpLine.indexOf("killed") + "killed ".length(), tmpLine.length() - 1);
                parent.checkDeadCombatant(deadCombatant);
            } else if (combatType == -1 && currentEncounter != null && watcher != null && watcher.getEncounterActive()) {
                try {
                    long previousTime = currentEncounter.getLastUpdated().getTime();
                    long currentTime = Long.parseLong(line.substring(1, 11)) * 1000;
                    int endEnc = Integer.parseInt(parent.getProgramProperties().getProperty("secondsToWaitToEndEncounter"));
                    // Example: with the property at 10 and a last update at 100,000 ms, a line
                    // stamped 111 s gives 111,000 - 100,000 = 11,000 > 10,000, so the encounter
                    // ends. At 110 s the gap equals the limit, and the encounter continues.
                    if ((currentTime - previousTime) > (endEnc * 1000)) {
                        watcher.forceEncounterEnd();
                    }
                } catch (NumberFormatException ex) {
                    // A missing or non-numeric secondsToWaitToEndEncounter, or a non-numeric
                    // stamp, is printed here, and the line is otherwise ignored.
                    ex.printStackTrace();
                }
            }
        } catch (StringIndexOutOfBoundsException e) {
        }
    }
    long deltaOffset = 3600000;

    /**
     * Files an Attack that arrived as an object and was already time-shifted by
     * addObjectToEncounter. It follows the live path of the String version, with three
     * differences: heals are not filtered when encounters or watchers are created, nothing is sent
     * on, and the owner name gets a server prefix on battlegrounds.
     */
    public void addData(Attack attack, String friendName) {
        // Fixed at false, so the Encounter calls below always receive true.
        boolean propagate = false;
        if (parent.zonewideEncounter == null) {
            parent.checkForServer();
            // The server name is compared ignoring case. With server "Battlegrounds" and main
            // character X, the owner name is "Battlegrounds.X"; on any other server it is just X.
            parent.zonewideEncounter = new Encounter(attack.getTimeStamp(), (parent.getServer().equalsIgnoreCase("battlegrounds") ? (parent.getServer() + ".") : "") + parent.getMainCharacter(), true);
        }
        if (currentEncounter == null) {
            currentEncounter = new Encounter(attack, ((parent.getServer().equalsIgnoreCase("battlegrounds") ? (parent.getServer() + ".") : "") + parent.getMainCharacter()), parent.getCurrentZone(), !propagate, friendName);
        } else if (watcher != null && !watcher.getEncounterActive()) {
            currentEncounter = null;
            currentEncounter = new Encounter(attack, ((parent.getServer().equalsIgnoreCase("battlegrounds") ? (parent.getServer() + ".") : "") + parent.getMainCharacter()), parent.getCurrentZone(), !propagate, friendName);
        } else if (currentEncounter != null) {
            currentEncounter.addAttack(attack, !propagate, friendName);
        }
        // Created or replaced before the refresh below, so that refresh never sees a null watcher.
        if (watcher == null) {
            watcher = new EncounterWatcher(this, currentEncounter, 5);
            watcher.start();

        } else if (!watcher.getEncounterActive()) {
            watcher = null;
            watcher = new EncounterWatcher(this, currentEncounter, 5);
            watcher.start();

        }

        if (latestTimeStamp == 0) {
            latestTimeStamp = attack.getTimeStamp();
        }
        if (!attack.isHeal() || encounterStartedWithHeal) {
            watcher.refreshEncounter();
        }
    }

    /**
     * Stops the active encounter watcher, if any, and sets the parent's current location to the given zone
     * @param zone The zone that was entered
     */
    public void requestZoneChange(String zone) {
        if (currentEncounter != null) {
            // A replay builds no watcher. Only the watcher is stopped; the encounter itself is
            // kept.
            if (watcher != null && watcher.getEncounterActive()) {
                watcher.stopRunning();
            }
        }
        // The location is updated whether or not an encounter was running.
        parent.setCurrentLocation(zone);
    }

    /**
     * After this, the next live non-heal attack, or the next object attack, opens a new Encounter
     * instead of adding to the old one.
     */
    public void resetCurrentEncounter() {
        currentEncounter = null;
    }

    /**
     * After this, the next live non-heal attack, or the next object attack, starts a fresh
     * EncounterWatcher.
     */
    public void resetCurrentEncounterWatcher() {
        watcher = null;
    }

    /**
     * Populates the list of identifying tokens along with their mapping to a combat line type.
     * Order matters: the first entry whose tokens all appear in a line determines the type of that line.
     * -3: A combatant was killed
     * -2: Character entered a new zone
     */
    private void initCombatTypes() {
        // Checked first, so any line containing " killed" counts as a death even if it also
        // mentions damage.
        combatLines.add(" killed::-3");
        combatLines.add("You have entered ::-2");

        // This " hits ... and ... damage" form is matched before the general hit entries. Its type
        // 9999 lies outside the range addData parses, so such lines become no attack.
        combatLines.add(" hits ;;for ;; and ;; damage::9999");

        // The no-damage forms come before the damage forms, because "fail to inflict any damage"
        // contains "damage" and would otherwise match type 1 or 5.
        combatLines.add("YOU ;;aoe attack ;;but fail to inflict any damage::27");
        combatLines.add("YOU ;;double attack ;;but fail to inflict any damage::27");

        combatLines.add("hits YOU;;fails to inflict any damage::27");
        combatLines.add("hits;;fail to inflict any damage::27");
        combatLines.add("hits;;fails to inflict any damage::27");
        combatLines.add("hit;;fail to inflict any damage::27");
        combatLines.add("hit;;fails to inflict any damage::27");
        combatLines.add("critically hits;;fails to inflict any damage::27");
        combatLines.add("critically hits;;fail to inflict any damage::27");

        combatLines.add("YOUR;;hits;;for;;damage::0");
        combatLines.add("YOU hit;;damage::1");
        combatLines.add("YOU critically hit;;damage::1");
        combatLines.add("YOU double attack;;damage::1");
        combatLines.add("YOU critically double attack;;damage::1");
        combatLines.add("YOU aoe attack;;damage::1");
        combatLines.add("YOU critically aoe attack;;damage::1");
        // Each specific form comes before its general one. "The orc's Bash hits YOU for 5 crushing
        // damage." holds every token of 2, 3, 4 and 5, and it gets 2 because that entry is listed
        // first.
        combatLines.add("'s;;hits;;YOU ;;damage::2");
        combatLines.add("hits;;YOU ;;damage::3");
        combatLines.add("'s;;hits;;damage::4");
        combatLines.add("hits;;damage::5");
        // Heals by the main character: "YOUR ... heals YOU" (6) is tried before "YOUR ... heals
        // ... hit points" (7), which covers heals on others.
        combatLines.add("YOUR;;heals;;YOU ::6");
        combatLines.add("YOUR;;heals;;hit points::7");

        combatLines.add("YOUR;;absorbs;;damage from being done to YOURSELF::8");
        combatLines.add("YOUR;;absorbs;;damage from being done to ::9");
        combatLines.add("'s;;heals;;YOU ::10");
        combatLines.add("'s;;absorbs;;from being done to YOU::11");
        combatLines.add("'s;;heals;;hit points::12");
        combatLines.add("'s;;absorbs;;from being done to::13");

        // Avoid lines. 16 comes before 17 because a "but YOU resist" line also holds every token
        // of 17, and each with-form comes before its comma form.
        combatLines.add("tries to;;YOU with;;but misses::14");
        combatLines.add("tries to;;YOU,;;but misses::15");
        combatLines.add("tries to;;YOU with;;but;;YOU resist::16");
        combatLines.add("tries to;;YOU with;;but YOU::17");
        combatLines.add("tries to;;YOU with;;but::17");
        combatLines.add("tries to;;YOU,;;but YOU::18");
        combatLines.add("tries to;;YOU,;;but::18");
        combatLines.add("tries to;;with;;but misses::19");
        combatLines.add("tries to;;but misses::20");
        combatLines.add("tries to;;with;;but;;resists::21");
        combatLines.add("tries to;;with;;but::22");
        combatLines.add("tries to;;but::23");
        // Attacks by the main character that were avoided, again with the with-form first.
        combatLines.add("YOU try to;;with;;but::24");
        combatLines.add("YOU try to;;but::25");
        combatLines.add("draining;;of power::26");
    }

    /**
     * Cuts one classified line into an Attack. Fields are found by searching for the words that
     * the matching table entry guaranteed, counting from the fixed index 44 or 39. Each numbered
     * case catches its own exceptions, prints the line, and returns the Attack with the fields set
     * before the failure. Types without a case get only the time, line, server and main character.
     */
    private Attack getCombatLineInfo(String line, int combatType) {
        Attack rval = new Attack();
        rval.setOriginatingServer(parent.getServer());
        String attacker = null;
        String target = null;
        String attackName = null;
        String attackType = null;
        String avoidReason = null;
        // Characters 1 to 10 are seconds and are turned into milliseconds. This runs outside the
        // per-case try blocks, so a line without a numeric stamp throws out of this method.
        rval.setTimeStamp(Long.parseLong(line.substring(1, 11)) * 1000);
        rval.setLocalTime(System.currentTimeMillis());
        rval.setMainCharacter(parent.getMainCharacter());
        rval.setLine(line);
        int amountOfAttackDamage = 0;
        // 11 when the line contains "critically ", otherwise 0. It is subtracted from end indices
        // so that names stop before that word.
        int criticalOffset = line.contains("critically ") ? "critically ".length() : 0;
        int attackNameOffset = 0;
        int targetOffset = 0;
        int beginCombatLineOffset = 44; //should always be 44 because all lines should start in the same place
        // The default attacker is the main character; the cases for other attackers overwrite it.
        attacker = parent.getMainCharacter();

        switch (combatType) //SWITCH STATEMENT MUST HANDLE ANY TYPE THROWN IN THE AUTOMATIC FILTERING CHECK IN THE ADD LINES METHOD
        {

            case 0:						//ATTACKER IS MASK
                try {
                    // Example from index 44 on: "Fireball critically hits a rat for 120 heat
                    // damage.". attackNameOffset is the index of "hits" minus 12, which ends the
                    // name before " critically". The target starts at that offset + 6 + 11, just
                    // after "hits ", and ends one character before the last "for". tmp is then
                    // "120 heat damage.", which gives the amount 120 and the type "heat", the text
                    // between its first and last space.
                    attackNameOffset = line.lastIndexOf("hits") - criticalOffset - 1;
                    attackName = line.substring(beginCombatLineOffset, attackNameOffset);
                    targetOffset = line.lastIndexOf("for") - 1;
                    target = line.substring(attackNameOffset + 6 + criticalOffset, targetOffset);
                    String tmp = line.substring(targetOffset + 5);
                    attackType = tmp.substring(tmp.indexOf(" ") + 1, tmp.lastIndexOf(" "));
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 0. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    // The target begins after "aoe attack ", "double attack " or "hit " and runs
                    // to the space before the last "for". Example: "YOU double attack a rat for 30
                    // slashing damage." gives target "a rat", amount 30 and type "slashing".
                    if (line.contains("aoe attack")) {
                        rval.setIsAOEAttack(true);
                        targetOffset = line.lastIndexOf("aoe attack ") + "aoe attack ".length();
                    } else if (line.contains("double attack")) {
                        rval.setIsDoubleAttack(true);
                        targetOffset = line.lastIndexOf("double attack ") + "double attack ".length();
                    } else {
                        targetOffset = line.lastIndexOf("hit") + 4;
                    }
                    target = line.substring(targetOffset, line.lastIndexOf("for") - 1);
                    String tmp = line.substring(line.lastIndexOf("for") + 4);
                    attackType = tmp.substring(tmp.indexOf(" ") + 1, tmp.lastIndexOf(" "));
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 1. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // The attacker runs from index 39 to the last "'s". The name starts 3
                    // characters after that, past "'s ", and ends before " hits" and any "
                    // critically". Example: "a rat's Bite hits YOU for 8 piercing damage." gives
                    // attacker "a rat", name "Bite", and the main character as target.
                    attacker = line.substring(39, line.lastIndexOf("'s"));
                    target = parent.getMainCharacter();
                    String tmp = line.substring(line.lastIndexOf("for") + 4);
                    attackType = tmp.substring(tmp.indexOf(" ") + 1, tmp.lastIndexOf(" "));
                    attackName = line.substring(39 + attacker.length() + 3, line.indexOf("hits") - 1 - criticalOffset);
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 2. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    // The target takes the main character before attacker is replaced by the text
                    // from index 39 up to the verb. Example: "a rat hits YOU for 4 crushing
                    // damage." gives attacker "a rat".
                    target = attacker;
                    String tmpType = null;
                    if (line.contains("aoe attacks")) {
                        rval.setIsAOEAttack(true);
                        tmpType = "aoe attacks";
                    } else if (line.contains("double attacks")) {
                        rval.setIsDoubleAttack(true);
                        tmpType = "double attacks";
                    } else {
                        tmpType = "hits";
                    }

                    attacker = line.substring(39, line.indexOf(tmpType) - 1 - criticalOffset);
                    String tmp = line.substring(line.lastIndexOf("for") + 4);
                    attackType = tmp.substring(tmp.indexOf(" ") + 1, tmp.lastIndexOf(" "));
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 3. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    attackName = null;
                    // The first layout is a "'s" after "hits" with another "'s" before it. The
                    // attacker ends at the first "'s", or at the last one when the text before "
                    // hits" contains Imzoz's Revenge, and the name follows the first "'s". The
                    // second layout is a single "'s", lying after "hits": it belongs to the
                    // target, the attacker is all the text before "hits", and no name is set.
                    if (line.lastIndexOf("'s") > line.indexOf("hits")) {
                        if (line.indexOf("'s") != line.lastIndexOf("'s")) {
                            String tmp1 = line.substring(39, line.indexOf(" hits"));
                            if (tmp1.contains("Imzoz's Revenge")) {
                                attacker = tmp1.substring(0, tmp1.lastIndexOf("'s"));
                            } else {
                                attacker = tmp1.substring(0, tmp1.indexOf("'s"));
                            }
                            target = line.substring(line.indexOf("hits ") + 5, line.lastIndexOf(" for"));
                            attackName = line.substring(line.indexOf("'s") + 3, line.indexOf("hits") - 1 - criticalOffset);
                        } else {
                            attacker = line.substring(39, line.indexOf("hits") - 1 - criticalOffset);
                            target = line.substring(line.indexOf("hits") + 5, line.lastIndexOf("for") - 1);
                        }
                    } else {
                        // When every "'s" lies before "hits", parsePetDamage decides which one
                        // splits owner from ability. Example: "A's B's Spell hits X for 9 heat
                        // damage." gives attacker "A" and name "B's Spell" when the property is
                        // true. When it is false, the result is attacker "A's B" and name "Spell".
                        // A missing property parses as false.
                        boolean parsePetDamage = Boolean.parseBoolean(parent.getProgramProperties().getProperty("parsePetDamage"));
                        if (!line.contains("Imzoz's Revenge") && parsePetDamage) {
                            String tmp1 = line.substring(39, line.indexOf(" hits "));
                            attacker = tmp1.substring(0, tmp1.indexOf("'s "));
                            target = line.substring(line.indexOf(" hits ") + 6, line.lastIndexOf(" for "));
                            attackName = tmp1.substring(tmp1.indexOf("'s ") + 3, tmp1.length() - criticalOffset);
                        } else if (line.contains("Imzoz's Revenge") || !parsePetDamage) {
                            String tmp1 = line.substring(39, line.indexOf(" hits"));
                            attacker = tmp1.substring(0, tmp1.lastIndexOf("'s"));
                            target = line.substring(line.indexOf("hits ") + 5, line.lastIndexOf(" for"));
                            attackName = tmp1.substring(tmp1.lastIndexOf("'s") + 3, tmp1.length() - criticalOffset);
                        }
                    }

                    // Amount and damage type come from the text after the last " for ", as in the
                    // other damage cases.
                    String tmp = line.substring(line.lastIndexOf(" for ") + 5);
                    attackType = tmp.substring(tmp.indexOf(" ") + 1, tmp.lastIndexOf(" "));

                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    // The single-"'s" layout sets no name, so the Attack keeps whatever name it
                    // had by default.
                    if (attackName != null) {
                        rval.setAttackName(attackName);
                    }
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 4. Line = " + line);
                    e.printStackTrace();
                }
                break;
            // The flags test "aoe attack" and "double attack", while the split uses the
            // third-person verb ending in s. Example: "a rat hits a bat for 3 crushing damage."
            // gives attacker "a rat" and target "a bat".
            case 5:
                try {
                    String tmpType = null;
                    if (line.contains("aoe attack")) {
                        rval.setIsAOEAttack(true);
                        tmpType = "aoe attacks";
                    } else if (line.contains("double attack")) {
                        rval.setIsDoubleAttack(true);
                        tmpType = "double attacks";
                    } else {
                        tmpType = "hits";
                    }
                    attacker = line.substring(39, line.indexOf(tmpType) - 1 - criticalOffset);
                    target = line.substring(line.indexOf(tmpType) + tmpType.length() + 1, line.lastIndexOf(" for"));

                    String tmp = line.substring(line.lastIndexOf("for ") + 4);
                    attackType = tmp.substring(tmp.indexOf(" ") + 1, tmp.lastIndexOf(" "));
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 5. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    target = attacker;
                    String tmp = line.substring(line.lastIndexOf("for") + 4);
                    // Heal types set the healing type int and type "healing". The amount is the
                    // first word after the last "for".
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));

                    // The heal name runs from index 44 to just before " heals", less any "
                    // critically".
                    attackName = line.substring(beginCombatLineOffset, line.indexOf("heals") - criticalOffset - 1);
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }

                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackTypeInt(Attack.ATTACK_TYPE_NON_MELEE_HEALING);
                    rval.setAttackType("healing");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 6. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    // The target lies between "heals " and the first " for"; the attacker stays
                    // the main character.
                    target = line.substring(line.indexOf("heals") + 6, line.indexOf(" for"));
                    String tmp = line.substring(line.lastIndexOf("for") + 4);
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    attackName = line.substring(beginCombatLineOffset, line.indexOf("heals") - criticalOffset - 1);
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackTypeInt(Attack.ATTACK_TYPE_NON_MELEE_HEALING);
                    rval.setAttackType("healing");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 7. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    target = attacker;
                    // The amount is the number between " absorbs " and " point", which covers both
                    // "point" and "points".
                    amountOfAttackDamage = Integer.parseInt(line.substring(line.indexOf(" absorbs ") + 9, line.indexOf(" point")));
                    attackName = line.substring(beginCombatLineOffset, line.indexOf(" absorbs "));
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackTypeInt(Attack.ATTACK_TYPE_NON_MELEE_HEALING);
                    rval.setAttackType("healing");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 8. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    // The target is everything after " done to " except the final character, e.g.
                    // "... done to a bat." gives "a bat".
                    target = line.substring(line.indexOf(" done to ") + 9, line.length() - 1);

                    // The singular and plural forms end the number at different words, so the form
                    // present in the line is picked.
                    if (line.contains("point of damage")) {
                        amountOfAttackDamage = Integer.parseInt(line.substring(line.indexOf(" absorbs ") + 9, line.indexOf(" point of damage ")));
                    } else {
                        amountOfAttackDamage = Integer.parseInt(line.substring(line.indexOf(" absorbs ") + 9, line.indexOf(" points of damage ")));
                    }
                    attackName = line.substring(beginCombatLineOffset, line.indexOf(" absorbs "));
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackTypeInt(Attack.ATTACK_TYPE_NON_MELEE_HEALING);
                    rval.setAttackType("healing");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 9. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    // The main character is the healed target, and the healer is the text from
                    // index 39 to the first "'s".
                    target = attacker;
                    attacker = line.substring(39, line.indexOf("'s"));
                    String tmp = line.substring(line.lastIndexOf("for") + 4);
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    attackName = line.substring(line.indexOf("'s") + 3, line.indexOf("heals") - criticalOffset - 1);
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackTypeInt(Attack.ATTACK_TYPE_NON_MELEE_HEALING);
                    rval.setAttackType("healing");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 10. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    target = attacker;
                    attacker = line.substring(39, line.indexOf("'s"));
                    // The amount is the first word after the last "absorbs ", e.g. "absorbs 25
                    // points" gives 25.
                    String tmp = line.substring(line.lastIndexOf("absorbs") + 8);
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    attackName = line.substring(line.indexOf("'s") + 3, line.indexOf("absorbs") - criticalOffset - 1);
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackTypeInt(Attack.ATTACK_TYPE_NON_MELEE_HEALING);
                    rval.setAttackType("healing");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 11. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    // Another combatant heals anyone. The healer is the text before the first "'s
                    // ", and the target lies between " heals " and the first " for ". The name end
                    // needs no extra minus one, because the searched text " heals " starts with a
                    // space.
                    attacker = line.substring(39, line.indexOf("'s "));
                    target = line.substring(line.indexOf(" heals ") + 7, line.indexOf(" for "));
                    String tmp = line.substring(line.lastIndexOf(" for ") + 5);
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    attackName = line.substring(line.indexOf("'s") + 3, line.indexOf(" heals ") - criticalOffset);
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackTypeInt(Attack.ATTACK_TYPE_NON_MELEE_HEALING);
                    rval.setAttackType("healing");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 12. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    // With two "'s", a last one after "absorbs" belongs to the target, so the
                    // attacker ends at the first one. When both lie before "absorbs", the attacker
                    // ends at the last one. The name always starts after the first "'s".
                    if (line.lastIndexOf("'s") > line.indexOf("'s")) {
                        if (line.lastIndexOf("'s") > line.indexOf("absorbs")) {
                            attacker = line.substring(39, line.indexOf("'s"));
                        } else {
                            attacker = line.substring(39, line.lastIndexOf("'s"));
                        }
                    } else {
                        attacker = line.substring(39, line.indexOf("'s"));
                    }
                    // The target is the text after the first " to ", minus the final character.
                    target = line.substring(line.indexOf(" to ") + 4, line.length() - 1);
                    String tmp = line.substring(line.lastIndexOf("absorbs") + 8);
                    amountOfAttackDamage = Integer.parseInt(tmp.substring(0, tmp.indexOf(" ")));
                    attackName = line.substring(line.indexOf("'s") + 3, line.indexOf("absorbs") - criticalOffset - 1);
                    if (criticalOffset > 0) {
                        rval.setIsCrit(true);
                    }
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackTypeInt(Attack.ATTACK_TYPE_NON_MELEE_HEALING);
                    rval.setAttackType("healing");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 13. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 14:
                try {
                    // Avoided attacks carry 0 damage and an avoid reason. The type is the text
                    // after the last "to " up to " YOU", and the name lies between the last "with
                    // " and the last comma. Example: "a rat tries to bite YOU with Gnaw, but
                    // misses." gives attacker "a rat", type "bite" and name "Gnaw".
                    attacker = line.substring(39, line.indexOf("tries") - 1);
                    target = parent.getMainCharacter();
                    String tmp = line.substring(line.lastIndexOf("to ") + 3);
                    attackType = tmp.substring(0, tmp.lastIndexOf(" YOU"));
                    attackName = tmp.substring(tmp.lastIndexOf("with") + 5, tmp.lastIndexOf(","));
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAvoided(true, "miss");
                    rval.setAttackType(attackType);
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 14. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 15:
                try {
                    // Same split as type 14, without a named ability.
                    attacker = line.substring(39, line.indexOf("tries") - 1);
                    target = parent.getMainCharacter();
                    String tmp = line.substring(line.lastIndexOf("to ") + 3);
                    attackType = tmp.substring(0, tmp.lastIndexOf(" YOU"));
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAvoided(true, "miss");
                    rval.setAttackType(attackType);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 15. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 16:
                try {
                    // Resisted by the main character: the reason is fixed to "resist", and the
                    // name runs from after the last " with " to the next comma.
                    attacker = line.substring(39, line.indexOf(" tries "));
                    target = parent.getMainCharacter();
                    String tmp = line.substring(line.lastIndexOf(" with ") + 6);
                    attackName = tmp.substring(0, tmp.indexOf(","));
                    attackType = line.substring(line.indexOf(" to ") + 4, line.indexOf(" YOU "));
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackName(attackName);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, "resist");
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 16. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 17:
                try {
                    attacker = line.substring(39, line.indexOf("tries") - 1);
                    target = parent.getMainCharacter();
                    String tmp = line.substring(line.lastIndexOf("with") + 5);
                    attackName = tmp.substring(0, tmp.indexOf(","));
                    attackType = line.substring(line.indexOf("to ") + 3, line.indexOf(" YOU"));
                    amountOfAttackDamage = 0;
                    // The reason is the last word without its final character, e.g. "... but YOU
                    // parry." gives "parry".
                    avoidReason = line.substring(line.lastIndexOf(" ") + 1, line.length() - 1);
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackName(attackName);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, avoidReason);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 17. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 18:
                try {// strips the aoe, double and flurry attack wording
                    attacker = line.substring(39, line.indexOf(" tries"));
                    target = parent.getMainCharacter();
                    String tmp = line.substring(line.indexOf(" to ") + 4).replaceAll(" the aoe attack", "").replaceAll(" the double attack", "").replaceAll(" the flurry attack", "");
                    // After stripping, the reason is the last word minus its final character, and
                    // the type is the first word after " to ".
                    avoidReason = tmp.substring(tmp.lastIndexOf(" ") + 1, tmp.length() - 1);
                    amountOfAttackDamage = 0;
                    attackType = tmp.substring(0, tmp.indexOf(" "));
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, avoidReason);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 18. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 19:
                try {
                    // A miss against another target. The type is the first word after "to ", and
                    // the target is the rest up to " with". Example: "a rat tries to bite a bat
                    // with Gnaw, but misses." gives "bite", "a bat" and "Gnaw".
                    attacker = line.substring(39, line.indexOf("tries") - 1);
                    String tmp = line.substring(line.indexOf("to ") + 3);
                    attackType = tmp.substring(0, tmp.indexOf(" "));
                    target = tmp.substring(tmp.indexOf(" ") + 1, tmp.indexOf(" with"));
                    attackName = line.substring(line.lastIndexOf("with") + 5, line.lastIndexOf(","));
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, "miss");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 19. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 20:
                try {
                    // Without an ability, the target ends at the first comma.
                    attacker = line.substring(39, line.indexOf("tries") - 1);
                    String tmp = line.substring(line.indexOf("to ") + 3);
                    attackType = tmp.substring(0, tmp.indexOf(" "));
                    target = tmp.substring(tmp.indexOf(" ") + 1, tmp.indexOf(","));
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, "miss");
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 20. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 21:
                try {
                    // A resist by another target, split the same way as type 19.
                    attacker = line.substring(39, line.indexOf("tries ") - 1);
                    String tmp = line.substring(line.indexOf("to ") + 3);
                    attackType = tmp.substring(0, tmp.indexOf(" "));
                    target = tmp.substring(tmp.indexOf(" ") + 1, tmp.indexOf(" with"));
                    attackName = line.substring(line.lastIndexOf("with ") + 5, line.lastIndexOf(","));
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, "resist");
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 21. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 22:
                try {
                    attacker = line.substring(39, line.indexOf(" tries "));
                    String tmp = line.substring(line.indexOf(" to ") + 4);
                    attackType = tmp.substring(0, tmp.indexOf(" "));
                    target = tmp.substring(tmp.indexOf(" ") + 1, tmp.indexOf(" with "));
                    attackName = line.substring(line.lastIndexOf(" with ") + 6, line.lastIndexOf(", "));
                    // A line containing " misses." gives "miss"; otherwise the last word without
                    // its final character is the reason.
                    if (line.contains(" misses.")) {
                        avoidReason = "miss";
                    } else {
                        avoidReason = tmp.substring(tmp.lastIndexOf(" ") + 1, tmp.length() - 1);
                    }
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, avoidReason);
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 22. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    attacker = line.substring(39, line.indexOf(" tries "));
                    // Uses the same stripping as type 18. attackName is still null here, so the
                    // Attack's name is set to null.
                    String tmp = line.substring(line.indexOf(" to ") + 4).replaceAll(" the aoe attack", "").replaceAll(" the double attack", "").replaceAll(" the flurry attack", "");
                    attackType = tmp.substring(0, tmp.indexOf(" "));
                    target = tmp.substring(tmp.indexOf(" ") + 1, tmp.indexOf(","));
                    avoidReason = tmp.substring(tmp.lastIndexOf(" ") + 1, tmp.length() - 1);
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, avoidReason);
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 23. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 24:
                try {
                    // The main character's own avoided attack, so the attacker stays the main
                    // character. When the line does not contain " miss.", the reason is the text
                    // after the last occurrence of the target, minus the final character. Example:
                    // "YOU try to slash a bat with Cut, but a bat parries." gives "parries".
                    String tmp = line.substring(line.indexOf(" to ") + 4);
                    attackType = tmp.substring(0, tmp.indexOf(" "));
                    target = tmp.substring(tmp.indexOf(" ") + 1, tmp.indexOf(" with "));
                    attackName = tmp.substring(tmp.indexOf(" with ") + 6, tmp.lastIndexOf(", "));
                    if (line.contains(" miss.")) {
                        avoidReason = "miss";
                    } else {
                        avoidReason = tmp.substring(tmp.lastIndexOf(target) + target.length() + 1, tmp.length() - 1);
                    }
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, avoidReason);
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 24. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 25:
                try {
                    // The main character's attack was avoided with no named ability; the target
                    // ends at the first ", ".
                    String tmp = line.substring(line.indexOf("to ") + 3).replaceAll(" the aoe attack", "").replaceAll(" the double attack", "").replaceAll(" the flurry attack", "");
                    attackType = tmp.substring(0, tmp.indexOf(" "));
                    target = tmp.substring(tmp.indexOf(" ") + 1, tmp.indexOf(", "));
                    avoidReason = tmp.substring(tmp.lastIndexOf(" ") + 1, tmp.length() - 1);
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    rval.setAvoided(true, avoidReason);
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 25. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 26:
                try {
                    // Every verb in the list is tested, and the last one found wins. A line with "
                    // poisons" therefore ends with "poisons", although " poison" also matched
                    // earlier.
                    String[] types = {" confound", " confounds", " poison", " poisons", " freeze", " freezes", " zap", " zaps", " disease", " diseases", " smite", " smites", " burn", " burns", " crush", " crushes", " pierce", " pierces", " slash", " slashes"};
                    String tmpType = null;
                    for (int x = 0; x < types.length; x++) {
                        if (line.contains(types[x])) {
                            tmpType = types[x].trim();
                        }
                    }
                    boolean goofyGrammar = false;

                    // Without "'s", the attacker runs up to the verb and no ability name is set.
                    // With it, the name lies between "'s " and the verb.
                    if (line.contains("'s")) {
                        attacker = line.substring(39, line.indexOf("'s"));
                    } else {
                        goofyGrammar = true;
                        attacker = line.substring(39, line.indexOf(" " + tmpType));
                    }
                    String tmp = line.substring(line.indexOf(tmpType) + tmpType.length() + 1);
                    // Any " YOU" in the line makes the main character the target; otherwise the
                    // target is the first word after the verb.
                    if (line.contains(" YOU")) {
                        target = parent.getMainCharacter();
                    } else {
                        target = tmp.substring(0, tmp.indexOf(" "));
                    }
                    attackType = tmpType;
                    if (!goofyGrammar) {
                        attackName = line.substring(line.indexOf("'s") + 3, line.indexOf(" " + tmpType));
                    }
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    rval.setAttackType(attackType);
                    if (!goofyGrammar) {
                        rval.setAttackName(attackName);
                    }
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 26. Line = " + line);
                    e.printStackTrace();
                }
                break;
            case 27:
                try {
                    if (line.startsWith("YOU ", 39)) {
                        // the main character's own attack, e.g. "YOU hit a rat but fail to
                        // inflict any damage.": the attacker stays the main character
                    } else if (!line.contains("'s ")) {
                        attacker = line.substring(39, line.indexOf(" hits "));
                    } else {
                        attacker = line.substring(39, line.indexOf("'s "));
                        attackName = line.substring(line.indexOf("'s ") + 3, line.indexOf(" hits "));
                    }

                    // The flags are read before the stripping below removes the words they test
                    // for.
                    rval.setIsAOEAttack(line.contains(" aoe attack "));
                    rval.setIsDoubleAttack(line.contains(" double attack "));
                    rval.setIsCrit(line.contains(" critically "));
                    // After stripping, the forms share one layout, e.g. "YOU critically hit a rat"
                    // becomes "YOU hit a rat".
                    line = line.replaceAll(" double attack", "").replaceAll(" aoe attack", "").replaceAll(" critically", "");
                    if (line.startsWith("YOU ", 39)) {
                        // 43 is 39 plus the length of "YOU ", and 47 is 43 plus the length of "hit
                        // ". A line whose verb was stripped, such as "YOU aoe attack a rat but
                        // fail to ...", leaves the target starting at 43.
                        target = line.substring(line.startsWith("hit ", 43) ? 47 : 43, line.indexOf(" but fail to "));
                    } else {
                        // For other attackers, the target lies between " hits " and " but fails to
                        // ".
                        target = line.substring(line.indexOf(" hits ") + 6, line.indexOf(" but fails to "));
                    }
                    amountOfAttackDamage = 0;
                    rval.setAmountOfAttackDamage(amountOfAttackDamage);
                    // attackName stays null unless the attacker had an "'s " phrase.
                    rval.setAttackName(attackName);
                    rval.setTarget(target);
                    rval.setAttacker(attacker);
                    break;
                } catch (Exception e) {
                    System.out.println("ERROR with type 27. Line = " + line);
                    e.printStackTrace();
                }
                break;
            // Types without a case return the Attack with only the common fields set.
            default:
                break;

        }
        return rval;
    }
}
