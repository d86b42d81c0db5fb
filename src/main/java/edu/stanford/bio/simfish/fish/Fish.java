package edu.stanford.bio.simfish.fish;

import edu.stanford.bio.simfish.util.GeometricVector;

/**
 * A fish in the simulation.
 */
public class Fish {
  /**
   * Higher values means it turns faster;
   * used by school to determine destination.
   */
  public final double tortuosity;

  /**
   * Maximum speed of fish, in patch-lengths per second.
   */
  public final double maxSpeed;

  /**
   * The name of this fish's type.
   */
  public final String fishName;

  /**
   * The fish's position, in patches.
   */
  public GeometricVector position;

  /**
   * The fish's velocity, in patches per second.
   */
  public GeometricVector velocity;

  /**
   * Gets the fish's position.
   */
  public GeometricVector position() {
    return this.position;
  }

  /**
   * Gets the fish's velocity.
   */
  public GeometricVector velocity() {
    return this.velocity;
  }

  /**
   * Create a fish with a certain type.
   */
  public Fish(FishType type, GeometricVector p) {
    this(type.tortuosity, type.maxSpeed, type.fishName, p);
  }

  /**
   * Create a fish with a certain tortuosity and maxSpeed.
   * If these arguments change for a fish, FishType should
   * be used instead.
   */
  public Fish(
      double tortuosity, double maxSpeed, String fishName, GeometricVector p) {
    this.tortuosity = tortuosity;
    this.maxSpeed = maxSpeed;
    this.fishName = fishName;
    // Velocity starts at zero, as testCreation checks, and has the same dimension as the start
    // position.
    this.position = new GeometricVector(p);
    this.velocity = new GeometricVector(p.dimension);
  }

  /**
   * Allows this fish to live for a short time in the simulation.
   *
   * @param t amount of time the fish lives, in seconds
   */
  public void incrementClock(double t) {
    // Only position changes here; velocity is kept. Example: velocity (1.6, 1.2) over t = 0.5
    // moves the fish by (0.8, 0.6).
    this.position = GeometricVector.addScaled(this.position, this.velocity, t);
  }

  /**
   * Adds the scaled acceleration to the fish's velocity, capping the speed at maxSpeed.
   */
  public void accelerate(GeometricVector acceleration, double scale) {
    this.velocity = GeometricVector.addScaled(this.velocity, acceleration, scale);
    // The cap applies to the summed velocity, not to the added acceleration alone.
    double speed = this.velocity.normL2();
    if (speed > this.maxSpeed) {
      // Rescaling keeps the direction and sets the length to exactly maxSpeed. Example: (4.4, 3.3)
      // has speed 5.5; with maxSpeed 2 it is scaled by 2/5.5 to (1.6, 1.2).
      this.velocity = GeometricVector.scaled(this.velocity, this.maxSpeed / speed);
    }
  }

  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append(this.fishName + "::");
    s.append("p:" + position);
    s.append(",v:" + velocity);
    return s.toString();
  }
}
