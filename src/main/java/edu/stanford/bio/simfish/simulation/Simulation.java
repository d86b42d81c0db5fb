/*
 * Loads a simulation description, builds schools of fish from it, then advances time in fixed
 * ticks while observers watch. loadSimulation reads a stats file of fish types, the tank size, and
 * then observer or school lines, in that order. Schools are created through the addNewSchool
 * overloads, which look up the registered FishType and add every new member to allFish.
 * runSimulation calls incrementClock until no observer is still observing; each tick observers see
 * allFish before the schools move. The reporting methods then gather each observer's results as
 * text or TSV.
 */
package edu.stanford.bio.simfish.simulation;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.fish.FishType;
import edu.stanford.bio.simfish.fish.School;
import edu.stanford.bio.simfish.observer.Observer;
import edu.stanford.bio.simfish.util.GeometricVector;
import edu.stanford.bio.simfish.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/** Class that encapsulates a single simulation, including all state associated with the
 *  simulation, the different fish types, and the way in which fish are organized.
 *
 */
public class Simulation {
    // Lists of schools and of all fish (used really only in the observation stage)
    private final ArrayList<School> schools = new ArrayList<School>();
    /**
     * Kept alongside schools so observers get one flat list; it only grows, as addNewSchool
     * appends each new school's members.
     */
    private final ArrayList<Fish> allFish = new ArrayList<Fish>();

    /**
     * Keys are lowercased type names, so lookups and duplicate checks ignore letter case.
     */
    private final HashMap<String, FishType> fishTypes = new HashMap<String, FishType>();

    private final ArrayList<Observer> observers = new ArrayList<Observer>();
    private final Random random = new Random();

    /**
     * Advanced by incrementClock after each tick, so it holds the total simulated time.
     */
    public double currentTime = 0;
    /**
     * Radius of the circular tank around the origin, used when placing new school homes;
     * loadSimulation replaces it with the file's value.
     */
    public double tankSize = 1000;
    final static GeometricVector zero = new GeometricVector(2);
    final public static double TICK_SIZE = 0.2;
    final public static int UPDATE_FREQUENCY = 1;
    final public static String DEFAULT_SIMULATION = "simulation.txt";

    /********************** Construction and Population Methods *********************/

    public FishType getFishType(String fishName) {
        // Lowercasing here matches the keys stored by addFishType, so "Cod" and "cod" find the
        // same type.
        String fishNameLower = fishName.toLowerCase();
        if (!fishTypes.containsKey(fishNameLower)) {
            throw new RuntimeException("Asked for a fish that doesn't exist: \"" + fishName + "\"");
        }
        return fishTypes.get(fishNameLower);
    }

    public School addSingleFishAtOrigin(String fishName) {
        return this.addNewSchool(fishName, 1, zero);
    }

    public School addNewSchool(String fishName) {
        FishType type = getFishType(fishName);
        // Picks a size uniformly from min to max inclusive: with min 3 and max 5, nextInt(3)
        // yields 0 to 2, giving 3 to 5. If max is below min, nextInt gets a non-positive bound and
        // throws.
        int numFish = type.minSchoolSize + random.nextInt(type.maxSchoolSize - type.minSchoolSize + 1);
        return this.addNewSchool(fishName, numFish);
    }

    public School addNewSchool(String fishName, int numFish) {
        // Home is drawn uniformly inside a circle of radius tankSize around the origin, so
        // tankSize must be positive.
        GeometricVector home = GeometricVector.uniformCirclePosition(zero, tankSize);
        return addNewSchool(fishName, numFish, home);
    }

    public School addNewSchool(String fishName, int numFish, GeometricVector home) {
        FishType type = getFishType(fishName);
        School school = new School(type, home, random, numFish);
        schools.add(school);
        // Members are copied into allFish at creation, so fish added to a school later would not
        // reach the observers.
        this.allFish.addAll(school.members());
        return school;
    }

    /***************************** Simulation Methods **********************************/
    public void incrementClock(double t) {
        // Observers run before the schools move, so each observation describes the state at the
        // start of the tick.
        for (Observer observer: this.observers) {
            observer.observeFish(this.allFish, t);
        }
        for (School school: schools) {
            school.incrementClock(t);
        }
        currentTime += t;
    }
    /**
     * Returns false when there are no observers, which makes runSimulation stop at once.
     */
    public boolean stillObserving() {
        for (Observer observer: this.observers) {
            if (observer.stillObserving()) return true;
        }
        return false;
    }
    public double remainingObservationTime() {
        // Reports the longest remaining time among observers, or 0 with none.
        double remaining = 0;
        for (Observer observer : this.observers) {
            remaining = Math.max(remaining, observer.getRemainingTime());
        }
        return remaining;
    }
    /******************************** Reporting Methods **********************************/
    public String fishCountString() {
        int maxLen = 0;
        TreeMap<String, Integer> counts = new TreeMap<String, Integer>();
        for (Fish fish : this.allFish) {
            String name = fish.fishName;
            if (!counts.containsKey(name)) counts.put(name, 0);
            counts.put(name, counts.get(name) + 1);
            // Tracks the longest name so the counts line up below.
            maxLen = Math.max(maxLen, name.length());
        }
        StringBuilder s = new StringBuilder();
        s.append("Fish counts:");
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            s.append("\n");
            // Pads on the left to right-align names: with "Cod" and "Salmon", maxLen is 6, so
            // "Cod" gets three spaces before its count.
            for (int i = 0; i < maxLen - entry.getKey().length(); ++i) s.append(" ");
            s.append("  " + entry.getKey() + ": " + entry.getValue());
        }
        return s.toString();
    }

    public String resultsString() {
        StringBuilder s = new StringBuilder();
        for (Observer observer : this.observers) {
            s.append(observer.reportResults());
            s.append("\n");
        }
        return s.toString();
    }

    public void reportResults() {
        System.out.println(this.resultsString());
    }

    public String resultsTSV(boolean useHeader, String title) {
        List<String> fishOrder = new ArrayList<String>();
        for (FishType fish: this.fishTypes.values()) {
            fishOrder.add(fish.fishName);
        }
        // One sorted name list goes to both the header and each observer's row, so the columns
        // line up.
        Collections.sort(fishOrder);

        StringBuilder s = new StringBuilder();
        if (useHeader) {
            s.append(Observer.tsvHeader(title, fishOrder));
            s.append("\n");
        }
        for (Observer observer : this.observers) {
            s.append(observer.reportTSV(fishOrder));
            s.append("\n");
        }
        return s.toString();
    }

    public void reportTSV(boolean useHeader, String title) {
        System.out.println(this.resultsTSV(useHeader, title));
    }

    /********************** Utilities and Setup *******************/

    public void addFishType(FishType type) {
        // Rejects names differing only by case, because both would map to the same lowercased key.
        String lowercaseName = type.fishName.toLowerCase();
        if (fishTypes.containsKey(lowercaseName)) {
            throw new RuntimeException("Fish type " + type.fishName + " was entered twice " +
                                       "(possibly counting capital letters?)");
        } else {
            fishTypes.put(lowercaseName, type);
        }
    }

    public void addFishType(ArrayList<String> lines) {
        // Skips empty blocks, which arise from several blank lines in a row or a blank line at the
        // end of the file.
        if (lines.size() > 0) {
            FishType type = FishType.fromText(lines);
            addFishType(type);
        }
    }

    public void loadFishStats(String filename) throws FileNotFoundException, IOException {
        BufferedReader fin = new BufferedReader(new FileReader(filename));
        try {

            // Extract the tokens line by line; blank lines separate fish types
            ArrayList<String> lines = new ArrayList<String>();
            String nextLine;
            while ((nextLine = fin.readLine()) != null) {
                nextLine = nextLine.trim();
                // Blankness is tested before comments are stripped, so a comment-only line is
                // dropped without ending the current block.
                if (nextLine.length() == 0) {
                    addFishType(lines);
                    lines.clear();
                } else {
                    nextLine = Util.removeComment(nextLine).trim();
                    if (nextLine.length() > 0) lines.add(nextLine);
                }
            }
            // Flushes the last block, which has no blank line after it when the file ends.
            addFishType(lines);
        } finally {
            fin.close();
        }
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void loadSimulation(String simFilename) throws FileNotFoundException, IOException {
        File simFile = new File(simFilename);
        loadSimulation(simFile);
    }

    public void loadSimulation(File simFile) throws FileNotFoundException, IOException {
        // Set up the file reading stuff
        BufferedReader fin = new BufferedReader(new FileReader(simFile));
        try {
            String nextLine;
            String statsFilename = "";
            // NaN marks the tank size as not yet read, so the second nonblank line is taken as the
            // size and later lines skip this branch.
            tankSize = Double.NaN;
            while((nextLine = fin.readLine()) != null) {
                nextLine = Util.removeComment(nextLine).trim();
                if (nextLine.length() == 0) {
                    continue;  // Either skip blank lines or comment lines
                } else if (statsFilename.equals("")) {
                    statsFilename = nextLine;
                    // Resolves the stats file name relative to the directory of the simulation
                    // file.
                    String path = simFile.getParent();
                    File statsFile = new File(path, statsFilename);
                    // Fish types must load here, before any school line, because addNewSchool
                    // throws for a name not yet registered.
                    loadFishStats(statsFile.getPath());  // These first two lines are set apart
                } else if (Double.isNaN(tankSize)) {
                    tankSize = Double.valueOf(nextLine);
                    if (tankSize <= 0) {
                        throw new RuntimeException("Illegal tank size: " + tankSize);
                    }
                } else {  // All other lines are about observers or fish
                    // Each line is first offered to the observer parser; only lines it rejects
                    // with null are read as schools.
                    Observer observer = Observer.buildObserver(nextLine, zero);
                    if (observer != null) {
                        addObserver(observer);
                        continue;
                    }
                    String[] pieces = nextLine.split(" ", 3);
                    // Default values, for if we have only text or text+1 integer argument
                    int numSchools = 1;
                    String fishName = "";
                    Integer numFish = null;
                    // Declared outside the try, to make error-states easier to report
                    try {
                        // Handles "3 cod" and "3 cod 10": three schools, sized randomly or with 10
                        // fish each.
                        numSchools = Integer.valueOf(pieces[0]);
                        fishName = pieces[1];
                        if (pieces.length > 2) numFish = Integer.valueOf(pieces[2]);
                    } catch (NumberFormatException e) {  // No leading school count
                        // A non-numeric first word means the form "cod" or "cod 10", with one
                        // school.
                        fishName = pieces[0];
                        try {
                            if (pieces.length > 1) numFish = Integer.valueOf(pieces[1]);
                        } catch (NumberFormatException e2) {
                            String error = "The line '" + nextLine + "' is improperly formatted.  The " +
                                           "format should be '[X] fish [Y]' where X and Y are optional " +
                                           "integers defining the number of schools and number of fish " +
                                           "in a school.";
                            throw new IllegalArgumentException(error);
                        }
                    }
                    if (numFish == null) {
                        // Without a fish count, each school gets its own random size from the
                        // type's range.
                        for (int i = 0; i < numSchools; ++i) addNewSchool(fishName);
                    } else {
                        for (int i = 0; i < numSchools; ++i) addNewSchool(fishName, numFish);
                    }
                }
            }
        } finally {
            fin.close();
        }
    }

    public String fishTypeString() {
        StringBuilder s = new StringBuilder();
        for (FishType type: this.fishTypes.values()) {
            s.append(type.fishName + " : " + type + "\n");
        }
        return s.toString();
    }

    public String schoolString() {
        StringBuilder s = new StringBuilder();
        int schoolNum = 0;
        for (School school: schools) {
            s.append("School " + schoolNum + ": " + school + "\n\n");
            ++schoolNum;
        }
        return s.toString();
    }

    public void runSimulation(int updateFrequency) {
        int ticks = 0;
        // Each pass advances TICK_SIZE, so a run whose longest observer needs 10 time units lasts
        // about 50 ticks.
        while(stillObserving()) {
            incrementClock(TICK_SIZE);
            ++ticks;
            // A frequency of zero or less disables progress output; with 5, time is printed every
            // fifth tick, at about 1.0, 2.0 and so on.
            if (updateFrequency > 0 && ticks % updateFrequency == 0) {
                System.out.println("Current time: " + this.currentTime);
            }
        }
    }


    /*********************** Static method **********************************/
    public static void main(String[] args) throws FileNotFoundException, IOException {
        String filename;
        if (args.length < 1) {
            System.out.println("No simulation filename given; trying " + DEFAULT_SIMULATION);
            filename = DEFAULT_SIMULATION;
        } else {
            filename = args[0];
            System.out.println("Loading simulation " + filename);
        }
        Simulation sim = new Simulation();
        sim.loadSimulation(filename);
        System.out.println("Running simulation");
        sim.runSimulation(UPDATE_FREQUENCY);
        sim.reportResults();
        sim.reportTSV(true, "");
    }
}
