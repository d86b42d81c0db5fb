/*
 * Tests Fish against shared fixtures: construction from a type, movement, the speed cap in
 * accelerate, and position updates in incrementClock.
 */
package edu.stanford.bio.simfish.fish;

import edu.stanford.bio.simfish.util.FishTestCase;
import edu.stanford.bio.simfish.util.GeometricVector;

/**
 * Unit test for the fish class.
 */
public class FishTest extends FishTestCase {

  public void testCreation() {
    Fish fish = new Fish(this.boringFishType, this.zero);
    assertEquals(0, GeometricVector.distance(this.zero, fish.position), 0.0001);
    assertEquals(0, GeometricVector.distance(this.zero, fish.velocity), 0.0001);

    assertEquals(new Double(1), new Double(fish.tortuosity));
    assertEquals(new Double(1), new Double(fish.maxSpeed));
    assertEquals("BoringFish", fish.fishName);
  }

  public void testMove() {
    Fish fish = new Fish(this.boringFishType, this.zero);
    moveFish(fish, 2, 3);
    assertEquals(2.0, fish.position().values[0], 0.0001);
    assertEquals(3.0, fish.position().values[1], 0.0001);
  }

  /** Tests the max speed constraint */
  public void testMaxSpeed() {
    // tortuosity 1, maxSpeed 2. The first call gives velocity (0.4, 0.3), speed 0.5, so no cap
    // applies. The second gives (4.4, 3.3), speed 5.5, scaled by 2/5.5 to (1.6, 1.2).
    Fish fish = new Fish(1, 2, "Fish", this.zero);

    // Set acceleration
    fish.accelerate(new GeometricVector(2, 4, 3), 0.1);
    assertEquals(0.4, fish.velocity().values[0], 0.0001);
    assertEquals(0.3, fish.velocity().values[1], 0.0001);

    // Hit max speed
    fish.accelerate(new GeometricVector(2, 4, 3), 1);
    assertEquals(1.6, fish.velocity().values[0], 0.0001);
    assertEquals(1.2, fish.velocity().values[1], 0.0001);
  }

  public void testIncrementClock() {
    Fish fish = new Fish(1, 2, "Fish", this.zero);
    // From rest the full acceleration gives speed 5, capped to 2 as (1.6, 1.2). Moving for 0.5 s
    // then lands the fish at (0.8, 0.6).
    fish.accelerate(new GeometricVector(2, 4, 3), 1);
    assertEquals(1.6, fish.velocity().values[0], 0.0001);
    assertEquals(1.2, fish.velocity().values[1], 0.0001);

    fish.incrementClock(0.5);
    assertEquals(0.8, fish.position().values[0], 0.0001);
    assertEquals(0.6, fish.position().values[1], 0.0001);
  }
}
