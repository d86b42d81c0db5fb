package edu.stanford.bio.simfish.util;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.fish.FishType;

import java.util.Random;

import junit.framework.TestCase;

public class FishTestCase extends TestCase {
    public GeometricVector zero = new GeometricVector(2);
    public GeometricVector east = new GeometricVector(2, 1, 0);
    public GeometricVector west = new GeometricVector(2, -1, 0);
    public GeometricVector north = new GeometricVector(2, 0, 1);
    public GeometricVector south = new GeometricVector(2, 0, -1);

    /**
     * These types are static, so every test shares the same instances.
     */
    public static final FishType boringFishType = new FishType(1, 1, 1, 1, 10, "BoringFish");
    public static final FishType torturousFishType = new FishType(2, 1, 1, 1, 10, "TorturousFish");
    public static final FishType fastFishType = new FishType(1, 2, 1, 1, 10, "FastFish");

    // Moves a fish to the given coordinates.  Note, this will do discrete time stuff and
    // will *not move in a straight line*.  It will take in roughly x/maxSpeed time
    // and will do this twice in the x and the y directions.  Hopefully this approximation
    // is good enough for testing purposes.
    public void moveFish(Fish fish, double x, double y) {
        // The fish is first stopped, then moved along x and then along y. Each leg takes distance
        // divided by maxSpeed. For example, 10 units at maxSpeed 2 takes 5 time units.
        GeometricVector v = fish.velocity();
        // Stop the fish
        fish.accelerate(GeometricVector.scaled(v, -1), 1);
        double currentX = fish.position().values[0];
        double currentY = fish.position().values[1];
        // Move to the desired position
        fish.accelerate(east, fish.maxSpeed);
        fish.incrementClock((x - currentX)/fish.maxSpeed);
        // Each leg ends with a push in the opposite direction, before the next leg starts.
        fish.accelerate(west, fish.maxSpeed);
        fish.accelerate(north, fish.maxSpeed);
        fish.incrementClock((y - currentY)/fish.maxSpeed);
        fish.accelerate(south, fish.maxSpeed);
    }

    public void moveFish(Fish fish, GeometricVector v) {
        // Only 2-D targets are supported, since just x and y are read.
        assertEquals(2, v.dimension);
        moveFish(fish, v.values[0], v.values[1]);
    }

    public final Random random = new Random();

}
