/*
 * Counts fish entering a rectangular window that slides along the x axis from a start point over a
 * fixed live time. The Builder presets default sizes, and later settings override them before
 * build() creates the observer. Each observeFish call places the window from the time already used
 * and counts each fish once as it enters. It forgets fish farther than the forget radius from the
 * window's trailing edge, then spends the elapsed time.
 */
package edu.stanford.bio.simfish.observer;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.util.GeometricVector;

import java.util.Collection;
import java.util.HashSet;

class BeltObserver extends Observer {

  /**
   * The defaults give a 50 by 8 belt crossed in 300 time units with a 25-long window, and they
   * pass the constructor check: sqrt(25*25 + 4*4) is about 25.3, below 50.
   */
  final static double FORGET_RADIUS = 50;
  final static double BELT_LENGTH = 50; // belt is a rectangle
  final static double BELT_WIDTH = 8;
  final static double OBSERVATION_LENGTH = 25;
  final static double LIVE_TIME = 300;

  public static class Builder extends Observer.Builder {

    public Builder(GeometricVector position) {
      super(position);
      setForgetRadius(FORGET_RADIUS);
      setLiveTime(LIVE_TIME);
      setObservationLength(OBSERVATION_LENGTH);
      setBeltWidth(BELT_WIDTH);
      setBeltLength(BELT_LENGTH);
    }

    @Override
    public Observer build() {
      return new BeltObserver(position, forgetRadius, beltLength, beltWidth, observationLength, liveTime);
    }
  }

  final double forgetRadius;
  final double beltLength, beltWidth;
  final double observationLength;
  final double liveTime;

  /**
   * A fish in this set is not counted again until it is seen beyond the forget radius, even while
   * it stays inside the window.
   */
  final HashSet<Fish> recentlySeen = new HashSet<Fish>(0);  

  final GeometricVector startPosition;

  
  BeltObserver(GeometricVector position, double forgetRadius, double beltLength, double beltWidth, double observationLength, double liveTime) {
    this.startPosition = new GeometricVector(position);
    this.forgetRadius = forgetRadius;
    this.beltLength = beltLength;
    this.beltWidth = beltWidth;
    this.observationLength = observationLength;
    this.liveTime = liveTime;

    setRemainingTime(this.liveTime);
    // just a sanity check
    
    final double halfWidth = beltWidth / 2;
    // The farthest visible point lies observationLength ahead of and half the width aside from the
    // trailing edge, which is where forget distances are measured. If that point were beyond the
    // forget radius, a fish could be counted and forgotten at the same spot.
    if (Math.sqrt(observationLength*observationLength + halfWidth*halfWidth) > forgetRadius) {
      throw new IllegalArgumentException("Error: the radius at which the belt observer will forget about fish is less than the furthest fish it can see, so it will see and then forget the same fish over and over.  Try a smaller belt or a larger forgetradius.");
    }
  }

  @Override
  public void observeFish(Collection<Fish> allFish, double elapsedTime) {

    if (!stillObserving()) { return; }

    // The trailing edge moves beltLength/liveTime per time unit. With length 10, live time 10, a
    // 5-long window and 9 units used, minX is 9 and maxX is min(10, 9+5) = 10.
    final double minX = startPosition.values[0] + (beltLength / liveTime) * (liveTime - getRemainingTime());
    final double maxX = Math.min(startPosition.values[0] + beltLength, minX + observationLength);
    final double maxY = startPosition.values[1] + beltWidth / 2;
    final double minY = startPosition.values[1] - beltWidth / 2;


    final GeometricVector curPosition = new GeometricVector(2, minX, startPosition.values[1]);
	
    for (Fish fish : allFish) {
      final boolean seen = recentlySeen.contains(fish);

      if (seen) {
	double distance = GeometricVector.distance(curPosition, fish.position);
	if (distance > forgetRadius) {
	  recentlySeen.remove(fish); // if the fish reappears, it'll re-trigger the observer
	}
	continue;
      }

      // first time seen in a while, can we see it?

      final double fishX = fish.position.values[0];
      final double fishY = fish.position.values[1];
      if (fishX >= minX && fishX <= maxX && fishY >= minY && fishY <= maxY) {
	recentlySeen.add(fish);
	incrementCount(fish);
      }
    }
    
    // Time is spent after the scan, so this call's window comes from the time before elapsedTime
    // is added.
    decreaseRemainingTime(elapsedTime);

  }



  public String description() {
    return "Belt Observer, belt size " +
      beltWidth + "x" + beltLength + ", sees " + observationLength + ", starting at " + startPosition;
  }

}
