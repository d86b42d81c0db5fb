/*
 * Holds the parameters shared by a school's fish and builds them from "key:value" text lines.
 * fromText gathers the values, checks that every field is present and the name is usable, then
 * calls the constructor, which adds its own school-size checks. Every rejection surfaces as an
 * IllegalArgumentException. Fish copies tortuosity, maxSpeed and fishName from a type, and School
 * also reads homeRange.
 */
package edu.stanford.bio.simfish.fish;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps track of the parameters common to all fish within
 * a particular school.
 */
public class FishType {
  /**
   * Higher values means it turns faster;
   * used by school to determine destination.
   */
  public final double tortuosity;

  /**
   * Maximum speed of the fish, in patch-lengths per second.
   */
  public final double maxSpeed;

  /**
   * Minimum size of an individual fish school.
   */
  public final int minSchoolSize;

  /**
   * Maximum size of an individual fish school.
   */
  public final int maxSchoolSize;

  /**
   * The home range of the school, expressed as a radius
   * around the starting point, in patches.
   */
  public final double homeRange;

  /**
   * The name of this fish type.
   */
  public final String fishName;

  /**
   * Fields for the text-based file format.
   */
  public static final String FISH_NAME = "type";
  public static final String MIN_SCHOOL_SIZE = "min_school_size";
  public static final String MAX_SCHOOL_SIZE = "max_school_size";
  public static final String TORTUOSITY = "tortuosity";
  public static final String MAX_SPEED = "max_speed";
  public static final String HOME_RANGE = "homerange";
  /**
   * Each line is split at every colon and only the first two pieces are used, so any text after a
   * second colon is dropped.
   */
  public static final String DELIMITER = ":";

  public FishType(double tortuosity, double maxSpeed,
      int minSchoolSize, int maxSchoolSize, double homeRange, String fishName) {
    this.tortuosity = tortuosity;
    this.maxSpeed = maxSpeed;
    this.minSchoolSize = minSchoolSize;
    this.maxSchoolSize = maxSchoolSize;
    this.homeRange = homeRange;
    this.fishName = fishName;

    // The min-greater-than-max check runs first, so min 5 with max -1 is reported as max < min
    // rather than as a negative size.
    if (minSchoolSize > maxSchoolSize) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + MAX_SCHOOL_SIZE
          + " < " + MIN_SCHOOL_SIZE );
    }
    if (minSchoolSize < 0) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + MIN_SCHOOL_SIZE
          + " < 0");
    }
    if (maxSchoolSize < 0) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + MAX_SCHOOL_SIZE
          + " < 0");
    }
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();

    s.append("[Fish: " + this.fishName);
    s.append(", tortuosity: " + this.tortuosity);
    s.append(", maxSpeed: " + this.maxSpeed);
    s.append(", minSchoolSize: " + this.minSchoolSize);
    s.append(", maxSchoolSize: " + this.maxSchoolSize);
    s.append(", homeRange: " + this.homeRange);
    s.append("]");

    return s.toString();
  }

  public static FishType fromText(List<String> lines) {
    // Initialize all fields to unset values.
    String fishName = null;
    // NaN marks a numeric field as unset, and the boxed sizes use null instead. A line that
    // literally gives NaN is therefore reported as not set.
    Double tortuosity = Double.NaN;
    Double maxSpeed = Double.NaN;
    Double homeRange = Double.NaN;
    Integer minSchoolSize = null;
    Integer maxSchoolSize = null;

    // Fill out all the fields we see in the text file.
    for (String line: lines) {
      // Lines without a colon, such as blank lines, give one piece and are skipped. Unknown keys
      // match no branch and are ignored, and a repeated key keeps its last value.
      String[] pieces = line.split(DELIMITER);
      if (pieces.length < 2) {
        continue;
      }
      pieces[0] = pieces[0].trim();
      pieces[1] = pieces[1].trim();

      if (pieces[0].equals(FISH_NAME)) {
        fishName = pieces[1];
      } else if (pieces[0].equals(MIN_SCHOOL_SIZE)) {
        // A non-numeric value throws NumberFormatException, a subclass of
        // IllegalArgumentException, so callers catching that type also see parse errors.
        minSchoolSize = Integer.valueOf(pieces[1]);
      } else if (pieces[0].equals(MAX_SCHOOL_SIZE)) {
        maxSchoolSize = Integer.valueOf(pieces[1]);
      } else if (pieces[0].equals(TORTUOSITY)) {
        tortuosity = Double.valueOf(pieces[1]);
      } else if (pieces[0].equals(MAX_SPEED)) {
        maxSpeed = Double.valueOf(pieces[1]);
      } else if (pieces[0].equals(HOME_RANGE)) {
        homeRange = Double.valueOf(pieces[1]);
      }
    }

    // Perform validation
    if (fishName == null) {
      throw new IllegalArgumentException(
          "Received a fish with no type");
    } else if (fishName.indexOf(" ") >= 0) {
      throw new IllegalArgumentException(
          "Fish " + fishName + "'s name contains a space.  "
          + "This is not supported.");
    }
    // Success here means the name is an integer, so it is rejected. The thrown
    // IllegalArgumentException is not a NumberFormatException, so it escapes the catch. "6" is
    // rejected, while "6.5" and "foo" pass.
    try {
      Integer.valueOf(fishName);
      throw new IllegalArgumentException(
          "Fish " + fishName + "'s name is an integer.  "
          + "This is not supported.");
    } catch (NumberFormatException e) {
      // Supported. Do nothing
    }

    if (Double.isNaN(tortuosity)) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + TORTUOSITY
          + " not set");
    }
    if (Double.isNaN(maxSpeed)) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + MAX_SPEED
          + " not set");
    }
    if (Double.isNaN(homeRange)) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + HOME_RANGE
          + " not set");
    }
    if (minSchoolSize == null) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + MIN_SCHOOL_SIZE
          + " not set");
    }
    if (maxSchoolSize == null) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + MAX_SCHOOL_SIZE
          + " not set");
    }
    // Negative sizes are not checked here; the constructor rejects them.
    if (minSchoolSize > maxSchoolSize) {
      throw new IllegalArgumentException("Fish " + fishName
          + ": " + MAX_SCHOOL_SIZE
          + " < " + MIN_SCHOOL_SIZE );
    }

    return new FishType(tortuosity, maxSpeed,
        minSchoolSize, maxSchoolSize, homeRange, fishName);
  }

  /**
   * Parses a sample configuration and prints it, showing the expected line format.
   */
  public static void main(String[] args) {
    ArrayList<String> lines = new ArrayList<String>();
    lines.add("type:Foo");
    lines.add("min_school_size:5");
    lines.add("max_school_size:10");
    lines.add("tortuosity:2.0");
    lines.add("max_speed:20.0");
    lines.add("homerange:50.0");
    FishType type = FishType.fromText(lines);
    System.out.println(type);
  }
}
