/*
 * Holds the per-fish counts and remaining time shared by every observer kind, and turns those
 * counts into text reports. Subclasses call incrementCount from observeFish and lower the time
 * with decreaseRemainingTime, and stillObserving tells callers when to stop. buildObserver parses
 * a line made of a type word plus key=value settings into the matching Builder, then builds the
 * observer. reportResults and reportTSV both group counts by fish name through
 * countAllObservations, and tsvHeader gives the header row that matches reportTSV lines.
 */
package edu.stanford.bio.simfish.observer;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.util.GeometricVector;

import java.util.Collection;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class Observer {

  // field to hold a summary of the results 
  final HashMap<Fish,Integer> observeCounts = new HashMap<Fish,Integer>(0);	
  /**
   * Subclasses set this at construction and lower it on each observation step; it may go below
   * zero.
   */
  private double remainingTime;

  int uniqueFishObserved() {
    return observeCounts.size();
  }

  public abstract void observeFish(Collection<Fish> allFish, double elapsedTime);

  public abstract String description();

  // CLASS OF OBSERVER - accesor methods

  public double getRemainingTime() {
    return remainingTime;
  }

  protected void setRemainingTime(double t) {
    remainingTime = t;
  }

  protected void decreaseRemainingTime(double t) {
    remainingTime -= t;
  }

  /**
   * Zero still counts as observing, so a step that ends exactly at the live time leaves one more
   * call that scans.
   */
  public boolean stillObserving() {
    return remainingTime >= 0;
  }

  // CLASS OF OBSERVER - convenience methods

  public void incrementCount(Fish fish) {
    // Keys are Fish objects, so counts follow Fish equality. A first sighting stores 1, and each
    // later one adds 1.
    if (!observeCounts.containsKey(fish))
      observeCounts.put(fish, 1);
    else
      observeCounts.put(fish,observeCounts.get(fish)+1);

  } 

  /**
   * Fills both maps by fish name: uniqueCounts gets the number of distinct fish with that name and
   * observationCounts the sum of their counts, and the return value sums counts over all fish. Two
   * fish named A seen 1 and 3 times give unique A=2, observations A=4 and a total of 4. Entries
   * already in the maps are added to.
   */
  int countAllObservations(TreeMap<String,Integer> uniqueCounts, 
			   TreeMap<String,Integer> observationCounts) {
    int totalObservations = 0;
    for (Map.Entry<Fish,Integer> observation : observeCounts.entrySet()) {
      totalObservations += observation.getValue(); // tally total # of obs.
      
      String name = observation.getKey().fishName; //uniquely tally by type
      if (!uniqueCounts.containsKey(name)) uniqueCounts.put(name,0);
      uniqueCounts.put(name, uniqueCounts.get(name) + 1);
      
      if (!observationCounts.containsKey(name)) observationCounts.put(name,0);
      observationCounts.put(name, observationCounts.get(name) + observation.getValue());
    }
    return totalObservations;
  }

  public String reportResults() {
    StringBuilder sout = new StringBuilder();
    Formatter fout = new Formatter(sout);
    
    TreeMap<String,Integer> uniqueCounts = new TreeMap<String,Integer>(); // use sorted
    TreeMap<String,Integer> observationCounts = new TreeMap<String,Integer>(); // use sorted
    int totalObservations = countAllObservations(uniqueCounts, observationCounts);
    
    fout.format(description() + "\n");
    fout.format(" Unique fish seen:  %d\n", uniqueFishObserved());
    fout.format(" Total observations: %d\n", totalObservations);

    // Names are padded on the left to the longest name's length, so names of 3 and 5 characters
    // get 2 and 0 spaces and the colons line up.
    int maxLen = 0;
    for (String name : uniqueCounts.keySet()) 
      maxLen = Math.max(maxLen, name.length());

    for (String name : uniqueCounts.keySet()) {
      for (int i = 0; i < maxLen - name.length(); i++) fout.format(" ");
      fout.format(" %s: %10d fish seen %10d total observations\n", name, uniqueCounts.get(name), 
		  observationCounts.get(name));
    }
    
    return sout.toString();
  }

  // the fishOrder is a list of all the fish to report, with zeroes if they were not seen.
  //
  // NOTE: there is a hidden assumption that the fishOrder SHOULD include all the fish present
  public String reportTSV(List<String> fishOrder) {
    TreeMap<String,Integer> uniqueCounts = new TreeMap<String,Integer>(); // use sorted
    TreeMap<String,Integer> observationCounts = new TreeMap<String,Integer>(); // use sorted
    int totalObservations = countAllObservations(uniqueCounts, observationCounts);

    System.err.println(uniqueCounts);
    System.err.println(fishOrder);

    StringBuilder sout = new StringBuilder();
    // Tabs in the description become spaces so that it stays one TSV column.
    sout.append(description().replaceAll("\t",  " "));
    sout.append("\t" + uniqueFishObserved());
    sout.append("\t" + totalObservations);
    for (String fish : fishOrder) {
      // Each requested name gives two columns, with zeros when it is unseen. A found name is
      // removed, so a name repeated in fishOrder reports zeros the second time.
      if (!uniqueCounts.containsKey(fish)) {
	sout.append("\t0\t0");
	continue;
      }
      sout.append ("\t"+uniqueCounts.get(fish));
      sout.append ("\t"+observationCounts.get(fish));
      uniqueCounts.remove(fish);
    }
    // Any name left here was seen but had no requested column, and the AssertionError lists those
    // names.
    if (uniqueCounts.size() > 0) {
      throw new AssertionError("Fish seen but not requested for the CSV: " + uniqueCounts.keySet());
    }
    return sout.toString();
  }

  /**
   * The column order matches reportTSV: the title, the two totals, then a unique column and a
   * total column for each fish in fishOrder order.
   */
  public static String tsvHeader(String title, List<String> fishOrder) {
    StringBuilder s = new StringBuilder();
    s.append(title.replaceAll("\t", " "));
    s.append("\tTotal Unique\tTotal Observations");
    for (String fish : fishOrder) {
      s.append("\tUnique " + fish);
      s.append("\tTotal " + fish + " observations");
    }
    return s.toString();
  }
  
  // CLASS OF OBSERVER - Inner Builder class and generator method

  public abstract static class Builder {

    /**
     * Every setting defaults to 0. BeltObserver's build reads only the position, forget radius,
     * belt sizes, observation length and live time.
     */
    protected GeometricVector position;
    protected double observationRadius = 0;
    protected double observationLength = 0;
    protected double observationAngle = 0;
    protected double activeTime = 0;
    protected double cycleTime = 0;
    protected double liveTime = 0;
    protected double forgetRadius = 0;
    protected double beltWidth = 0;
    protected double beltLength = 0;

    public Builder(GeometricVector position) {
      this.position = position;
    }

    public void setObservationRadius(double radius) {
      this.observationRadius = radius;
    }

    public void setObservationAngle(double angle) {
      this.observationAngle = angle;
    }

    public void setForgetRadius(double forgetRadius) {
      this.forgetRadius = forgetRadius;
    } 
    
    public void setActiveTime(double t) {
      activeTime = t;
    }

    public void setCycleTime(double t) {
      cycleTime = t;
    }
    
    public void setLiveTime(double t) {
      liveTime = t;
    }

    public void setObservationLength(double length) {
      this.observationLength = length;
    }

    public void setBeltWidth(double width) {
      this.beltWidth = width;
    }

    public void setBeltLength(double length) {
      this.beltLength = length;
    }

    public abstract Observer build();

  }

  
  /**
   * Type words and keys match ignoring case. An unknown type word returns null, and a blank line
   * splits into one empty piece that matches no type. The builder constructor runs first, so its
   * defaults hold for any key the line does not give.
   */
  public static Observer buildObserver(String observerLine, GeometricVector position) {
    String[] pieces = observerLine.split(" ");
    if (pieces.length == 0) return null; // blank line

    Observer.Builder builder;
    String type = pieces[0];

    // grab the correct observer builder
    if (type.equalsIgnoreCase("point"))
      builder = new PointObserver.Builder(position);
    else if (type.equalsIgnoreCase("belt"))
      builder = new BeltObserver.Builder(position);
    else if (type.equalsIgnoreCase("video"))
      builder = new VideoObserver.Builder(position);
    else 
      return null;

    // fill out the rest of the description
    for (int i = 1; i < pieces.length; i++) {
      // Tokens without '=' are skipped, including the empty ones left by repeated spaces, and
      // unknown keys are ignored. For "a=b=c" the value read is "b". A value that is not a number
      // makes Double.valueOf throw NumberFormatException.
      String[] featurePieces = pieces[i].split("=");
      if (featurePieces.length < 2)
	continue;
      if (featurePieces[0].equalsIgnoreCase("observationradius"))
	builder.setObservationRadius(Double.valueOf(featurePieces[1]));
      else if (featurePieces[0].equalsIgnoreCase("observationangle"))
	builder.setObservationAngle(Double.valueOf(featurePieces[1]));
      else if (featurePieces[0].equalsIgnoreCase("forgetradius"))
	builder.setForgetRadius(Double.valueOf(featurePieces[1]));
      else if (featurePieces[0].equalsIgnoreCase("beltWidth"))
	builder.setBeltWidth(Double.valueOf(featurePieces[1]));
      else if (featurePieces[0].equalsIgnoreCase("observationlength"))
	builder.setObservationLength(Double.valueOf(featurePieces[1]));
      else if (featurePieces[0].equalsIgnoreCase("beltlength"))
	builder.setBeltLength(Double.valueOf(featurePieces[1]));
      else if (featurePieces[0].equalsIgnoreCase("livetime"))
	builder.setLiveTime(Double.valueOf(featurePieces[1]));
      else if (featurePieces[0].equalsIgnoreCase("cycletime"))
	builder.setCycleTime(Double.valueOf(featurePieces[1]));
      else if (featurePieces[0].equalsIgnoreCase("activetime"))
	builder.setActiveTime(Double.valueOf(featurePieces[1]));
    }
		
    // build may throw; BeltObserver's constructor throws IllegalArgumentException when the forget
    // radius is too small for the belt.
    return builder.build();
  }
  
  
}
