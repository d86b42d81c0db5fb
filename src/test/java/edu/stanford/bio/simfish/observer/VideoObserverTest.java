/*
 * Checks `VideoObserver` through its Builder and the fixtures from `FishTestCase`. With the boring
 * settings the observer sees 5 units ahead within π/4 either side of the positive x axis, for 1
 * time unit of every 2-unit cycle. The tests cover construction defaults, angle and radius limits,
 * the full-circle case, and the cycle that clears and then blinds the observer.
 */
package edu.stanford.bio.simfish.observer;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.util.FishTestCase;

import java.util.ArrayList;
import java.util.List;

public class VideoObserverTest extends FishTestCase {

  /**
   * `build` is declared to return `Observer`, so the result is checked and cast; any other
   * subclass fails the test with an AssertionError.
   */
  VideoObserver createObserver(VideoObserver.Builder o) {
    Observer observer = o.build();
    if (observer instanceof VideoObserver) {
      return (VideoObserver) observer;
    } else {
      throw new AssertionError("Should have build a VideoObserver");
    }
  }

  VideoObserver createDefaultObserver() {
    VideoObserver.Builder o = new VideoObserver.Builder(zero);
    return createObserver(o);
  }
  
  VideoObserver.Builder createBoringBuilder() {
    VideoObserver.Builder o = new VideoObserver.Builder(zero);
    o.setObservationRadius(5D);
    o.setObservationAngle(Math.PI/4);
    o.setActiveTime(1D);
    o.setCycleTime(2D);
    o.setLiveTime(10D);
    return o;
  }
  VideoObserver createBoringObserver() {
    return createObserver(createBoringBuilder());
  }

  public void testCreate() {
    VideoObserver observer;
    observer = createDefaultObserver();

    assertEquals(zero, observer.position);
    assertEquals(20D, observer.observationRadius);
    assertEquals(0.2753, observer.observationAngle);
    assertEquals(2.0, observer.activeTime);
    assertEquals(30D, observer.cycleTime);
    assertEquals(3600D, observer.liveTime);
    
    VideoObserver.Builder o = createBoringBuilder();
    observer = createObserver(o);
    assertEquals(2D, observer.cycleTime);
    assertEquals(10D, observer.liveTime);
    
    // A negative angle must make the constructor throw. The RuntimeException escapes the
    // IllegalArgumentException handler and fails the test if nothing is thrown.
    o.setObservationAngle(-1D);
    try {
      createObserver(o);
      throw new RuntimeException("This was supposed to create an exception");
    }
    catch(IllegalArgumentException e) {
      
    }  
  }

  public void testAngles() {
    VideoObserver observer = createBoringObserver();

    List<Fish> allFish = new ArrayList<Fish>();
    Fish f1 = new Fish(boringFishType, zero);
    allFish.add(f1);
    // (2, 3) is within radius 5 (about 3.61) but at atan2 about 0.983, wider than π/4 ≈ 0.785, so
    // it is not seen. (3, 2) at about 0.588 is seen.
    moveFish(f1, 2, 3);
    
    observer.observeFish(allFish, 0D);
    assertEquals(0, observer.observeCounts.size());
    moveFish(f1, 3, 2);
    observer.observeFish(allFish, 0D);
    assertEquals(1, observer.observeCounts.size());
    // Leaving the view cone removes the fish from `recentlySeen` at once; there is no separate
    // forget radius. Returning to (3, 2) therefore counts it a second time.
    moveFish(f1, 2, 3);
    observer.observeFish(allFish, 0D);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertFalse(observer.recentlySeen.contains(f1));
    
    moveFish(f1, 3, 2);
    observer.observeFish(allFish, 0D);
    assertEquals(2, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    
    // A fish that stays in view is not recounted on later scans.
    observer.observeFish(allFish, 0D);
    assertEquals(2, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    

  }

  public void testFullCircle() {
    VideoObserver.Builder o = createBoringBuilder();
    // An angle of 2 is at least π/2, so every fish inside the radius is visible whatever its
    // direction.
    o.setObservationAngle(2D);
    VideoObserver observer = createObserver(o);

    List<Fish> allFish = new ArrayList<Fish>();
    Fish f1 = new Fish(boringFishType, zero);
    allFish.add(f1);
    
    observer.observeFish(allFish, 0D);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    
    // At (-1, 0) atan2 gives π, beyond the angle of 2, yet the fish stays visible under the π/2
    // rule and is not recounted.
    moveFish(f1, -1D, 0D);
    observer.observeFish(allFish, 0D);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    

  }

  
  public void testRadius() {
    VideoObserver observer = createBoringObserver();

    List<Fish> allFish = new ArrayList<Fish>();
    Fish f1 = new Fish(boringFishType, zero);
    allFish.add(f1);
    // (10, 0) lies on the forward axis but at distance 10, outside radius 5, so it is dropped.
    // (4.9, 0) is inside and counted again.
    moveFish(f1, 2, 3);
    
    observer.observeFish(allFish, 0D);
    assertEquals(0, observer.observeCounts.size());
    moveFish(f1, 3, 2);
    observer.observeFish(allFish, 0D);
    assertEquals(1, observer.observeCounts.size());
    moveFish(f1, 10, 0);
    observer.observeFish(allFish, 0D);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertFalse(observer.recentlySeen.contains(f1));
    
    moveFish(f1, 4.9, 0);
    observer.observeFish(allFish, 0D);
    assertEquals(2, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));

  }

  public void testCycleForget() {
    VideoObserver observer = createBoringObserver();

    List<Fish> allFish = new ArrayList<Fish>();
    Fish f1 = new Fish(boringFishType, zero);
    allFish.add(f1);
    moveFish(f1, 1, 0);

    // Starting from active time 1 and cycle time 2, steps of 0.5 then 0.4 leave the active timer
    // at 0.1 and the cycle timer at 1.1. The fish stays seen but is counted only once.
    observer.observeFish(allFish, 0.5);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    
    observer.observeFish(allFish, 0.4);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    
    // The next 0.5 step still scans, since the active timer is 0.1 ≥ 0, then drops it to -0.4. The
    // step after that skips the scan. The cycle timer ends at 0.1, so no reset has happened yet.
    observer.observeFish(allFish, 0.5);
    observer.observeFish(allFish, 0.5);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    // The first of these steps takes the cycle timer to -0.4. The second resets both timers and
    // clears `recentlySeen` before scanning, so the same fish is counted again.
    observer.observeFish(allFish, 0.5);
    observer.observeFish(allFish, 0.5);
    assertEquals(2, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    

  }

  public void testCycleBlind() {
    VideoObserver observer = createBoringObserver();

    List<Fish> allFish = new ArrayList<Fish>();
    // A 1.5 step over no fish uses up the 1-unit active window, leaving the active timer at -0.5
    // and the cycle timer at 0.5.
    observer.observeFish(allFish, 1.5D);
    Fish f1 = new Fish(boringFishType, zero);
    allFish.add(f1);
    moveFish(f1, 1, 0);
    // The cycle timer is still 0.5, not below zero, so there is no reset, and the negative active
    // timer skips the scan. The fish in plain view is never counted.
    observer.observeFish(allFish, 0D);
    assertEquals(0, observer.uniqueFishObserved());

  }


}
