/*
 * Counts each fish the first time it comes closer than `radius` to a fixed center. It then ignores
 * that fish until it moves beyond the larger `forgetRadius`, so a fish lingering near the edge
 * counts once per visit. The Builder seeds the default radius, forget radius and live time, and
 * the private constructor copies the center and rejects a forget radius smaller than the radius.
 * Each `observeFish` call returns at once when `stillObserving` is false; otherwise it updates
 * `recentlySeen` for every fish and then charges the elapsed time to the remaining lifespan.
 */
package edu.stanford.bio.simfish.observer;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.util.GeometricVector;

import java.util.Collection;
import java.util.HashSet;

class PointObserver extends Observer {
	static final double RADIUS = 10;
	static final double FORGET_RADIUS = 50;
	static final double LIVE_TIME = 300;
	final GeometricVector center;
	final double radius;
	final double forgetRadius;
	final double liveTime;
	final HashSet<Fish> recentlySeen = new HashSet<Fish>();

	public static class Builder extends Observer.Builder {
		public Builder(GeometricVector position) {
			super(position);
			setObservationRadius(RADIUS);
			setForgetRadius(FORGET_RADIUS);
			setLiveTime(LIVE_TIME);
		}

		@Override
		public Observer build() {
			return new PointObserver(position, observationRadius, forgetRadius, liveTime);
		}
	}

	private PointObserver(GeometricVector center, double radius, double forgetRadius, double liveTime) {
		this.center = new GeometricVector(center);
		this.radius = radius;
		this.forgetRadius = forgetRadius;
		this.liveTime = liveTime;
		// A forget radius equal to the radius is accepted; only a strictly smaller one is
		// rejected.
		if (forgetRadius < radius) {
			throw new IllegalArgumentException(
					"Error: the radius at which the point observer will forget about fish is less "
							+ "than the furthest fish it can see, so it will see and then forget "
							+ "the same fish over and over.  Try a smaller radius or a larger forget"
							+ "radius.");
		}
		setRemainingTime(liveTime);
	}

	@Override
	public void observeFish(Collection<Fish> allFish, double elapsedTime) {
		// Terminate once our lifespan runs out
		if (!stillObserving()) { return; }

		for (Fish fish : allFish) {
			double distance = GeometricVector.distance(center, fish.position);
			boolean seen = recentlySeen.contains(fish);
			// Distances between `radius` and `forgetRadius` change nothing: a remembered fish
			// stays remembered and an unseen one stays uncounted. A fish exactly at `radius` is
			// not seen.
			if (seen && distance > forgetRadius) {
				// Only if we've seen fish AND gone from it
				recentlySeen.remove(fish);
			} else if (!seen && distance < radius) {
				// If we've never seen this fish AND got it within our field
				recentlySeen.add(fish);
				incrementCount(fish);
			}
		}
		// Time is charged after the scan, so the call that uses up the lifespan still observes.
		decreaseRemainingTime(elapsedTime);
	}

	@Override
	public String description() {
		return "Point Observer, radius " + radius + ", at " + center;
	}
}
