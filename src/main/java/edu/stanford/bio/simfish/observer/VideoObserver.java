package edu.stanford.bio.simfish.observer;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.util.GeometricVector;

import java.util.Collection;
import java.util.HashSet;

/**
 * Counts fish within a radius and a view cone, but only during the first activeTime of every
 * cycleTime. Each new cycle forgets what was seen, so a fish still in view is counted again.
 */
class VideoObserver extends Observer {
	public static final double OBSERVATION_RADIUS = 20;
	public static final double OBSERVATION_ANGLE = 0.2753;
	public static final double ACTIVE_TIME = 2;
	public static final double CYCLE_TIME = 30;
	public static final double LIVE_TIME = 3600;

	final GeometricVector position;
	final double observationRadius;
	final double observationAngle; // 0 is forward only, pi is total vision
	final double activeTime;
	final double cycleTime;
	final double liveTime;

	final HashSet<Fish> recentlySeen = new HashSet<Fish>();
	double remainingActiveTime;
	double remainingCycleTime;

	public static class Builder extends Observer.Builder {
		public Builder(GeometricVector position) {
			super(position);
			setActiveTime(ACTIVE_TIME);
			setCycleTime(CYCLE_TIME);
			setObservationRadius(OBSERVATION_RADIUS);
			setObservationAngle(OBSERVATION_ANGLE);
			setLiveTime(LIVE_TIME);
		}

		@Override
		public Observer build() {
			return new VideoObserver(position, observationRadius, observationAngle, activeTime,
					cycleTime, liveTime);
		}
	}

	private VideoObserver(GeometricVector position) {
		this(position, OBSERVATION_RADIUS, OBSERVATION_ANGLE, ACTIVE_TIME, CYCLE_TIME, LIVE_TIME);
	}

	public VideoObserver(GeometricVector position, double observationRadius,
			double observationAngle, double activeTime, double cycleTime, double liveTime) {
		this.position = new GeometricVector(position);
		this.observationRadius = observationRadius;
		this.observationAngle = observationAngle;
		this.activeTime = activeTime;
		this.cycleTime = cycleTime;
		this.liveTime = liveTime;
		// Only angle and radius are checked; the times are taken as given.
		if (observationAngle <= 0) {
			throw new IllegalArgumentException("ObservationAngle must be a positive number");
		}
		if (observationRadius <= 0) {
			throw new IllegalArgumentException("ObservationRadius must be a positive number");
		}
		remainingActiveTime = activeTime;
		remainingCycleTime = cycleTime;
		setRemainingTime(liveTime);
	}

	@Override
	public void observeFish(Collection<Fish> allFish, double elapsedTime) {
		if (!stillObserving()) { return; }
		// Strictly below zero, so a cycle ends on the step after its time is used up. Clearing
		// recentlySeen here is what lets a fish be counted once per cycle.
		if (remainingCycleTime < 0) { // Reset timers, seen list
			remainingCycleTime = cycleTime;
			remainingActiveTime = activeTime;
			recentlySeen.clear();
		}

		// Inclusive: the observer still looks on the step where active time is exactly zero.
		if (remainingActiveTime >= 0) {
			// Check for visibility
			// The visibility assumptions for this case are almost identical to Point
			// Observers, except that the time window of actual observability with
			// a video observer is much smaller.
			for (Fish fish : allFish) {
				boolean canSee = false;
				if (GeometricVector.distance(position, fish.position) < observationRadius) {
					// atan2 gives the direction from observer to fish in [-pi, pi], with 0 along
					// the positive x axis, so the cone is symmetric about that axis. A fish on the
					// observer gives atan2(0, 0) = 0 and is visible. Any angle of pi/2 or more
					// sees every direction within the radius.
					canSee = // Note that 0 is forward, pi is backwards, -pi/2 is sideways, etc
					Math.abs(Math.atan2(fish.position.values[1] - position.values[1],
							fish.position.values[0] - position.values[0])) < observationAngle // The angle between the the fish
								||
								// and your direction is less than the observation Angle
								// (split the difference between above and below)
								observationAngle >= Math.PI / 2; // OR we can see 90 degrees in any
																 // direction.
				}

				// There is no forget radius here: leaving the radius or cone drops the fish at
				// once, and coming back counts it again. While inactive, nothing is added or
				// dropped.
				if (canSee && !recentlySeen.contains(fish)) {
					recentlySeen.add(fish);
					incrementCount(fish);
				} else if (!canSee && recentlySeen.contains(fish)) {
					recentlySeen.remove(fish);
				}
			}
		}
		// Timers count down after looking, so each step is judged on the time left before it.
		remainingActiveTime -= elapsedTime;
		remainingCycleTime -= elapsedTime;
		decreaseRemainingTime(elapsedTime);
	}

	@Override
	public String description() {
		return "Video Observer, radius " + observationRadius + ", angle " + observationAngle
				+ " at " + position;
	}

}
