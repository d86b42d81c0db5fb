/*
 * Checks `PointObserver` through its Builder and the fixtures from `FishTestCase`. One test checks
 * default and overridden settings, plus the rejection of a forget radius below the radius. One
 * places fish at chosen points around the origin to check when a fish is counted, remembered and
 * forgotten. One checks that the observer stops once its live time is spent.
 */
package edu.stanford.bio.simfish.observer;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.util.FishTestCase;

import java.util.ArrayList;
import java.util.List;

public class PointObserverTest extends FishTestCase {

  /**
   * `build` is declared to return `Observer`, so the result is checked and cast; any other
   * subclass fails the test with an AssertionError.
   */
  PointObserver createObserver(PointObserver.Builder o) {
    Observer observer = o.build();
    if (observer instanceof PointObserver) {
      return (PointObserver) observer;
    } else {
      throw new AssertionError("Should have build a PointObserver");
    }
  }

  PointObserver createDefaultObserver() {
    PointObserver.Builder o = new PointObserver.Builder(zero);
    return createObserver(o);
  }
  
  /**
   * Radius 5 and forget radius 100 leave a wide band in which a seen fish stays remembered without
   * being counted again.
   */
  PointObserver.Builder createBoringBuilder() {
    PointObserver.Builder o = new PointObserver.Builder(zero);
    o.setObservationRadius(5D);
    o.setForgetRadius(100D);
    o.setLiveTime(10D);
    return o;
  }
  PointObserver createBoringObserver() {
    return createObserver(createBoringBuilder());
  }

  public void testCreate() {
    PointObserver observer;
    observer = createDefaultObserver();

    assertEquals(zero, observer.center);
    assertEquals(50D, observer.forgetRadius);
    assertEquals(10D, observer.radius);
    assertEquals(300D, observer.liveTime);
    
    PointObserver.Builder o = createBoringBuilder();
    observer = createObserver(o);
    assertEquals(100D, observer.forgetRadius);
    assertEquals(5D, observer.radius);
    
    // Forget radius 1 is below radius 5, so `build` must throw. The RuntimeException is not caught
    // by the IllegalArgumentException handler, so it fails the test if nothing is thrown.
    o.setForgetRadius(1D);
    try {
      createObserver(o);
      throw new RuntimeException("This was supposed to create an exception");
    }
    catch(IllegalArgumentException e) {
      
    }  
  }

  public void testStationaryObserver() {
    PointObserver observer = createBoringObserver();

    List<Fish> allFish = new ArrayList<Fish>();
    Fish f1 = new Fish(boringFishType, zero);
    allFish.add(f1);
    // Distance 5.01 exceeds radius 5, so the first scan counts nothing; at -4.99 the fish is
    // inside and counted once.
    moveFish(f1, -5.01, 0);
    
    assertEquals(0, observer.observeCounts.size());
    observer.observeFish(allFish, 0);
    assertEquals(0, observer.observeCounts.size());
    moveFish(f1, -4.99, 0);
    observer.observeFish(allFish, 0);
    assertEquals(1, observer.observeCounts.size());
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    observer.observeFish(allFish, 0);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    // At distance 6 the fish is outside the radius but inside the forget radius of 100, so it
    // stays remembered and is not recounted.
    moveFish(f1, 6, 0);
    observer.observeFish(allFish, 0);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));

    // Distance 110 passes the forget radius, which clears the fish from `recentlySeen`.
    moveFish(f1, 110, 0);
    observer.observeFish(allFish, 0);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertFalse(observer.recentlySeen.contains(f1));
    // At (0.5, 5.5) the distance is about 5.52, so the forgotten fish is not seen. At (0.5, 4.5)
    // it is about 4.53, so it is counted a second time.
    moveFish(f1, 0.5, 5.5);
    observer.observeFish(allFish, 0);
    assertEquals(1, observer.observeCounts.get(f1).intValue());
    assertFalse(observer.recentlySeen.contains(f1));
    moveFish(f1, 0.5, 4.5);
    observer.observeFish(allFish, 0);
    assertEquals(2, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    
    // 99 is still inside the forget radius and 101 is past it, pinning the forget boundary at 100.
    moveFish(f1, 0, 99);
    observer.observeFish(allFish, 0);
    assertEquals(2, observer.observeCounts.get(f1).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    moveFish(f1, 0, 101);
    observer.observeFish(allFish, 0);
    assertEquals(2, observer.observeCounts.get(f1).intValue());
    assertFalse(observer.recentlySeen.contains(f1));
    
    Fish f2 = new Fish(boringFishType, zero);
    allFish.add(f2);
    // Both fish start just outside radius 5 (about 5.52 and 5.5), then both move inside together.
    // f1 reaches its third count and f2 its first in the same scan.
    moveFish(f1, 0.5, -5.5);
    moveFish(f2, 5.5, 0);
    observer.observeFish(allFish, 0);
    assertEquals(2, observer.observeCounts.get(f1).intValue());
    assertFalse(observer.recentlySeen.contains(f1));
    assertFalse(observer.recentlySeen.contains(f2));
    
    moveFish(f1, 0.5, -4.5);
    moveFish(f2, 4.5, 0);
    observer.observeFish(allFish, 0);
    assertEquals(3, observer.observeCounts.get(f1).intValue());
    assertEquals(1, observer.observeCounts.get(f2).intValue());
    assertTrue(observer.recentlySeen.contains(f1));
    assertTrue(observer.recentlySeen.contains(f2));
    
  }


  public void testEndedObserver() {
    List<Fish> allFish = new ArrayList<Fish>();
    
    PointObserver observer = createBoringObserver();
    // One 11-unit step exceeds the boring builder's live time of 10, so `stillObserving` must
    // report false afterwards.
    observer.observeFish(allFish, 11D);
    
    assertFalse(observer.stillObserving());
    

  }


}
