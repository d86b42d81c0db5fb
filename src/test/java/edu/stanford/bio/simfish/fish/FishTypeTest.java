/*
 * Tests FishType: the fixture types' values, parsing of a complete valid configuration, and
 * rejection of missing fields, bad school sizes and unusable names. Each failure case expects an
 * IllegalArgumentException. The RuntimeException thrown when parsing succeeds is not caught, so
 * the test fails.
 */
package edu.stanford.bio.simfish.fish;

import edu.stanford.bio.simfish.util.FishTestCase;

import java.util.ArrayList;
import java.util.Arrays;

public class FishTypeTest extends FishTestCase {

  public void testBoringFishType() {
    assertEquals("BoringFish", this.boringFishType.fishName);

    assertEquals(new Double(1), new Double(this.boringFishType.tortuosity));
    assertEquals(new Double(1), new Double(this.boringFishType.maxSpeed));
    assertEquals(new Double(10), new Double(this.boringFishType.homeRange));

    assertEquals(1, this.boringFishType.maxSchoolSize);
    assertEquals(1, this.boringFishType.minSchoolSize);

    assertEquals(new Double(2), new Double(this.torturousFishType.tortuosity));
    assertEquals(new Double(2), new Double(this.fastFishType.maxSpeed));
  }

  /**
   * A valid configuration with every field once. Index 0 is the name, 1 and 2 are the minimum and
   * maximum school sizes.
   */
  String[] fishArgs = new String[]{
      "type:foo",
      "min_school_size:2",
      "max_school_size:4",
      "tortuosity:7.0",
      "max_speed:0.5",
      "homerange:50.0"};

  public void testCorrectStrings() {
    FishType fishType = FishType.fromText(Arrays.asList(this.fishArgs));

    assertEquals("foo", fishType.fishName);

    assertEquals(new Double(7), new Double(fishType.tortuosity));
    assertEquals(new Double(0.5), new Double(fishType.maxSpeed));
    assertEquals(new Double(50), new Double(fishType.homeRange));

    assertEquals(2, fishType.minSchoolSize);
    assertEquals(4, fishType.maxSchoolSize);
  }

  public void testMissingArgs() {
    for (int i = 0; i < this.fishArgs.length; i++) {
        ArrayList<String> args = new ArrayList<String>(Arrays.asList(this.fishArgs));
        // Dropping any one of the six lines must fail, so every field is required and none has a
        // default.
        args.remove(i);

        try {
          FishType.fromText(args);
          throw new RuntimeException("Expected an error when removing line " + this.fishArgs[i]);
        } catch (IllegalArgumentException e) {
        }
    }
  }

  public void testOtherArgErrors() {
    ArrayList<String> args = new ArrayList<String>(Arrays.asList(this.fishArgs));

    // Min school size > max
    args.set(1, "min_school_size:6");
    try {
      FishType.fromText(args);
      throw new RuntimeException("Should not accept min school size > max");
    } catch (IllegalArgumentException e) {
    }

    // Negative min school size
    args = new ArrayList<String>(Arrays.asList(this.fishArgs));
    // With min -1 and max 4, fromText passes the values on, and the constructor's negative-minimum
    // check throws.
    args.set(1, "min_school_size:-1");
    try {
      FishType.fromText(args);
      throw new RuntimeException("Should not accept negative school size");
    } catch (IllegalArgumentException e) {
    }

    // Negative max school size
    args = new ArrayList<String>(Arrays.asList(this.fishArgs));
    // With min 2 and max -1, fromText's min-greater-than-max check throws before the constructor's
    // negative-maximum check is reached.
    args.set(2, "max_school_size:-1");
    try {
      FishType.fromText(args);
      throw new RuntimeException("Should not accept negative school size");
    } catch (IllegalArgumentException e) {
    }

    // Scalar fish name
    args = new ArrayList<String>(Arrays.asList(this.fishArgs));
    args.set(0, "type:6");
    try {
      FishType.fromText(args);
      throw new RuntimeException("Should not accept integer fish names");
    } catch (IllegalArgumentException e) {
    }

    // Fish name with a space
    args = new ArrayList<String>(Arrays.asList(this.fishArgs));
    // A space anywhere in the name is rejected, even though the value itself parses as one piece.
    args.set(0, "type:foo bar");
    try {
      FishType.fromText(args);
      throw new RuntimeException("Should not accept multi-word fish names");
    } catch (IllegalArgumentException e) {
    }
  }
}
