package edu.stanford.bio.simfish.fish;

import edu.stanford.bio.simfish.util.GeometricVector;
import edu.stanford.bio.simfish.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A set of schooling fish that can travel around like a pack
 * in a well-specified home range.
 */
public class School {
  /**
   * The spot about which this school is centered.
   */
  public final GeometricVector home;

  /**
   * The type of all fish in this school.
   */
  public final FishType type;

  /**
   * The list of fish in the school.
   */
  final List<Fish> members;
  /**
   * Both fields must stay in step with members, so new fish go through addFish only.
   */
  int membersSize; // mirrors members.size()
  /**
   * calculateInteractions and incrementClock index this array up to membersSize.
   */
  Fish[] membersArray; // array copy of members

  /**
   * Random number generator used to determine the individual
   * fishes' velocity.
   */
  private final Random random;

  /**
   * The 2-sigma deviation in the fishes' home range.
   */
  final double homeRangeDeviation;

  /* Parameters governing the school's current navigating phase. */

  /**
   * Where this school of fish reside at the beginning of the last plan.
   */
  private GeometricVector recentStart = null;

  /**
   * The school's currently target destinations.
   */
  GeometricVector currentGoal = null;

  /**
   * The direction to the goal location from the recent starting point.
   */
  GeometricVector goalDirection = null;

  /**
   * The number of seconds until alotted time have expires and assignNewDestination is called.
   */
  double travelTime = 0.0;

  /**
   * The direction the school is currently traveling in.
   */
  GeometricVector currentDirection = null;

  /**
   * The number of seconds until this course must be updated.
   */
  double attentionSpan = 0.0;

  /**
   * The shortest time that any fish pays attention to its community
   * before adjusting course.
   */
  static final double MIN_ATTENTION = 10.0;

  /**
   * The greatest time a fish pays attention to its comunity before
   * adjusting course.
   */
  static final double MAX_ATTENTION = 20.0;

  /**
   * The ratio of the fishes' interest in their peers to their desire
   * to travel in the school's current direction.
   */
  static final double INTERACTION_RATIO = 0.1;

  /**
   * The ideal distance that fishes want to maintain between
   * one another, in patch fractions.
   */
  public static final double IDEAL_DISTANCE = 1.0;

  /**
   * Creates a new school of fish with given home range and fish.
   */
  public School(FishType type, GeometricVector home, Random random) {
    this.home = new GeometricVector(home);
    this.type = type;
    this.random = random;
    this.homeRangeDeviation = Util.standardDeviation95(home.dimension, type.homeRange);
    this.members = new ArrayList<Fish>();
    this.membersSize = 0;
    this.membersArray = new Fish[0];
  }

  public School(FishType type, GeometricVector home, Random random, int numFish) {
    this(type, home, random);
    for (int i = 0; i < numFish; i++) {
      addNewFish();
    }
  }

  void addFish(Fish fish) {
    this.members.add(fish);
    this.membersSize = this.members.size();
    // The array grows by one each time, so toArray returns a new array of the right length.
    this.membersArray = this.members.toArray(this.membersArray);
  }

  void addNewFish() {
    GeometricVector location = GeometricVector.gaussianPosition(this.home, 1.0);
    Fish fish = new Fish(this.type, location);
    addFish(fish);
  }

  public List<Fish> members() {
    return this.members;
  }

  /**
   * Returns the average of all the members' positions.
   */
  public GeometricVector averagePosition() {
    final GeometricVector[] positions = new GeometricVector[this.membersSize];
    int i = 0;
    for (Fish fish : this.members) {
      positions[i++] = fish.position();
    }
    return GeometricVector.average(positions);
  }

  /**
   * Designates a new destination to where this school should travel.
   */
  void assignNewDestination() {
    // Record the starting position
    this.recentStart = new GeometricVector(averagePosition());

    // Plan distance and direction to travel
    this.currentGoal = GeometricVector.gaussianPosition(this.home, this.homeRangeDeviation);
    // The length is taken before normalizing; after scaling it would always be 1.
    this.goalDirection = GeometricVector.difference(this.currentGoal, this.recentStart);
    double distance = this.goalDirection.normL2();
    // Example: distance 10, tortuosity 2, maxSpeed 1 gives 20 seconds.
    this.travelTime = distance * this.type.tortuosity / this.type.maxSpeed;
    
    // When the goal equals the start, this skips a division by zero and leaves a zero direction.
    if (distance > 0) {
      this.goalDirection = GeometricVector.scaled(this.goalDirection, 1.0 / distance);
    }
  }

  /**
   * Changes the directional course of the school
   */
  void assignNewDirection() {
    final double rotation = Util.drawRandomRotation(this.random, 1.0 / this.type.tortuosity);
    // This rotates goalDirection, so assignNewDestination must have run first.
    this.currentDirection = GeometricVector.rotate2D(this.goalDirection, rotation);
    // Uniform in [10, 20) seconds.
    this.attentionSpan = MIN_ATTENTION + this.random.nextDouble() * (MAX_ATTENTION - MIN_ATTENTION);

    // The destination must last at least as long as this course. Otherwise it would be replaced
    // first.
    if (this.attentionSpan > this.travelTime) {
      this.travelTime = this.attentionSpan;
    }
  }

  /**
   * Returns an acceleration component for the fish, in patch lengths per second squared
   */
  GeometricVector calculateInteractions(Fish fish) {
    // Besides meaning there are no peers, this prevents a negative array size when the school is
    // empty.
    if (this.membersSize <= 1) {
      return Util.ZERO;
    }

    // Collect individual components from all other fish.
    GeometricVector[] diffs = new GeometricVector[this.membersSize - 1];
    Fish otherFish;
    double length;
    double scale;
    int diffIndex = 0;
    // The fish must be a member. Otherwise no entry is skipped and diffIndex runs past the end of
    // diffs.
    for (int fishIndex = 0; fishIndex < this.membersSize; fishIndex++) {
      otherFish = this.membersArray[fishIndex];
      if (otherFish == fish) {
        continue;
      }

      length = GeometricVector.distance(otherFish.position(), fish.position());

      // At exactly zero or exactly IDEAL_DISTANCE, no force is set, and the entry becomes zero
      // below.
      if (length < IDEAL_DISTANCE) {
        if (length > 0) {
          // The push grows with the fourth power of the shortfall. Example: at 0.5, scale is 0.5
          // and the magnitude is 15 * 0.0625 = 0.9375. Dividing by length turns the difference
          // into a unit vector.
          scale = (IDEAL_DISTANCE - length) / IDEAL_DISTANCE;
          // Repulsion when fish are too close
          diffs[diffIndex] = GeometricVector.scaledDifference(otherFish.position(), fish.position(),
              -15*scale*scale*scale*scale / length);
        }
      } else if (length > IDEAL_DISTANCE) {
        // Attraction when fish are too far apart
        scale = Math.sqrt(length - IDEAL_DISTANCE);
        // The pull grows with the square root of the excess. Example: at distance 5, the magnitude
        // is 2.
        diffs[diffIndex] = GeometricVector.scaledDifference(otherFish.position(), fish.position(), scale / length);
      }

      // Every slot is filled, so the sum never sees a null.
      if (diffs[diffIndex] == null) {
        diffs[diffIndex] = Util.ZERO;
      }
      diffIndex++;
    }
    GeometricVector interactions = GeometricVector.sum(diffs);
    length = interactions.normL2();
    // The total pull is capped at unit length. Scaled by INTERACTION_RATIO, it then adds at most
    // 0.1.
    if (length > 1) {
      interactions = GeometricVector.scaled(interactions, 1/length);
    }
    return interactions;
  }

  public GeometricVector calculateAcceleration(Fish fish) {
    // currentDirection is null until incrementClock has assigned one.
    if (this.membersSize == 1) {
      return this.currentDirection;
    }
    return GeometricVector.addScaled(this.currentDirection, calculateInteractions(fish), INTERACTION_RATIO);
  }

  /**
   * Allows the community of fish to live for a small time period.
   *
   * @param t The amount of time the schools lives, in seconds
   */
  public void incrementClock(double t) {
    // Turn to new direction if necessary
    if (this.travelTime <= 0 || this.goalDirection == null) {
      assignNewDestination();
      assignNewDirection();
    } else if (this.attentionSpan <= 0 || this.currentDirection == null) {
      assignNewDirection();
    }

    // All accelerations are computed before any fish moves, so positions seen by
    // calculateInteractions do not depend on member order.
    for (Fish fish : this.members) {
      fish.accelerate(calculateAcceleration(fish), this.type.maxSpeed * t);
    }

    for (int i = 0; i < this.membersSize; i++) {
      this.membersArray[i].incrementClock(t);
    }

    // The counters may go below zero. The <= 0 checks on the next call handle that.
    this.travelTime -= t;
    this.attentionSpan -= t;
  }

  /**
   * The string description of the school.
   */
  @Override
  public String toString() {
    StringBuilder s = new StringBuilder();
    s.append("School center: " + averagePosition());

    if (this.recentStart != null) {
      s.append("\n");
      s.append("  Last common position: " + this.recentStart + "\n");
      s.append("  Current goal:         " + this.currentGoal + "\n");
      s.append("  Goal direction:       " + this.goalDirection + "\n");
      // The first "Remaining time" is travelTime. The second is attentionSpan.
      s.append("  Remaining time:       " + this.travelTime + "\n");
      s.append("  Current direction:    " + this.currentDirection + "\n");
      s.append("  Remaining time:       " + this.attentionSpan);
    }

    for (Fish fish: members) {
      s.append("\n  " + fish);
    }

    return s.toString();
  }
}
