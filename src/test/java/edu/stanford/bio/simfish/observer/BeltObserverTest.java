package edu.stanford.bio.simfish.observer;

import edu.stanford.bio.simfish.fish.Fish;
import edu.stanford.bio.simfish.util.FishTestCase;

import java.util.ArrayList;
import java.util.List;

public class BeltObserverTest extends FishTestCase {

  BeltObserver createObserver(BeltObserver.Builder builder) { 
    Observer obs = builder.build();
    if (!(obs instanceof BeltObserver))
      throw new AssertionError("Should have build a BeltObserver");
    else
      return (BeltObserver)obs;
  }

  BeltObserver createDefaultObserver() {
    BeltObserver.Builder builder = new BeltObserver.Builder(zero);
    return createObserver(builder);
  }

  /**
   * With no time elapsed the window is x 0..5, y -5..5. Its reach is sqrt(5*5 + 5*5) ≈ 7.1, which
   * is under forget radius 100.
   */
  BeltObserver.Builder createBoringBuilder() {
    BeltObserver.Builder builder = new BeltObserver.Builder(zero);
    builder.setBeltWidth(10.);
    builder.setBeltLength(10.);
    builder.setObservationLength(5.);
    builder.setForgetRadius(100.);
    builder.setLiveTime(10.);
    return builder;
  }
  
  BeltObserver createBoringObserver() {    
    return createObserver(createBoringBuilder());
  }
  
  /**
   * The belt moves 200/10 = 20 per unit time with a window 10 long. Its reach is sqrt(10*10 + 5*5)
   * ≈ 11.2, under forget radius 50.
   */
  BeltObserver createLongObserver() {
    BeltObserver.Builder builder = new BeltObserver.Builder(zero);    
    builder.setBeltWidth(10.);
    builder.setBeltLength(200.);
    builder.setObservationLength(10.);
    builder.setForgetRadius(50.);
    builder.setLiveTime(10.);    
    return createObserver(builder);
  }

  public void testCreate() {
    BeltObserver obs = createDefaultObserver();
    assertEquals(zero, obs.startPosition);    
    assertEquals((Object)50., obs.forgetRadius);
    assertEquals((Object)BeltObserver.BELT_LENGTH, obs.beltLength);
    assertEquals((Object)BeltObserver.BELT_WIDTH, obs.beltWidth);
    assertEquals((Object)BeltObserver.OBSERVATION_LENGTH, obs.observationLength);
    assertEquals((Object)BeltObserver.LIVE_TIME, obs.liveTime);

    BeltObserver.Builder builder = createBoringBuilder();
    obs = createObserver(builder);
    assertEquals((Object)10., obs.beltLength);
    assertEquals((Object)10., obs.beltWidth);

    // Radius 1 is below the boring observer's reach of about 7.1, so build must throw.
    builder.setForgetRadius(1);
    try {
      createObserver(builder);
      throw new RuntimeException("This was supposed to create an exception");
    } catch (IllegalArgumentException ex) {}

  }

  /**
   * Elapsed time is always 0 here, so the window stays at x 0..5, y -5..5, and forgetting is
   * measured from the origin.
   */
  public void testStationaryObserver() {
    BeltObserver obs = createBoringObserver();
    List<Fish> allFish = new ArrayList<Fish>();
    Fish fish = new Fish(boringFishType, zero);
    allFish.add(fish);

    // move it just outside the edge

    moveFish(fish, -.01, 0);
            
    assertEquals(0, obs.observeCounts.size());    
    obs.observeFish(allFish, 0.);
    assertEquals(0, obs.observeCounts.size());    

    // move it close to first location
    moveFish(fish, .01, 0);    
    obs.observeFish(allFish, 0.);
    assertEquals(1, obs.observeCounts.size());    
    assertEquals(1, (int)obs.observeCounts.get(fish));    

    // observe it again, see that it hasn't expired
    // TODO: test counters changing more seriously    
    obs.observeFish(allFish, 0.);
    assertEquals(1, (int)obs.observeCounts.get(fish));    
    // move it up to within forget radius 
    moveFish(fish, 10., 0.);
    // At x = 10 the fish is outside the window but still remembered, so it is not recounted.
    obs.observeFish(allFish, 0.);
    assertEquals(1, (int)obs.observeCounts.get(fish));    
    assertTrue(obs.recentlySeen.contains(fish));

    // move it back outside of forget radius
    moveFish(fish, 110., 0.);
    obs.observeFish(allFish, 0.);
    assertEquals(1, (int)obs.observeCounts.get(fish));    
    assertFalse(obs.recentlySeen.contains(fish));

    /* TESTING THE FIELD OF VIEW OF THE BELT */

    // move it just outside the bottom, see that it is not seen
    moveFish(fish, .5, 5.5);
    obs.observeFish(allFish, 0.);
    assertEquals(1, (int)obs.observeCounts.get(fish));    
    assertFalse(obs.recentlySeen.contains(fish));

    // move up just within the bottom see that it is seen
    moveFish(fish, .5, 4.5);
    obs.observeFish(allFish, 0.);
    assertEquals(2, (int)obs.observeCounts.get(fish));    
    assertTrue(obs.recentlySeen.contains(fish));

    // move it up to 99, see that it is still not forgotten
    moveFish(fish, .0, 99.);
    // A distance of 99 from the origin is inside radius 100; 101 is outside it.
    obs.observeFish(allFish, 0.);
    assertEquals(2, (int)obs.observeCounts.get(fish));    
    assertTrue(obs.recentlySeen.contains(fish));

    // move it up to 101, see that it is now forgotten
    moveFish(fish, .0, 101.);
    obs.observeFish(allFish, 0.);
    assertEquals(2, (int)obs.observeCounts.get(fish));    
    assertFalse(obs.recentlySeen.contains(fish));

    // add another
    Fish fish2 = new Fish(boringFishType, zero);
    allFish.add(fish2);

    // move each just outside the current corners
    moveFish(fish, .5, -5.5);
    moveFish(fish2, 5.5, 0);
    obs.observeFish(allFish, 0.);
    assertEquals(2, (int)obs.observeCounts.get(fish));    
    assertFalse(obs.recentlySeen.contains(fish));
    assertFalse(obs.recentlySeen.contains(fish2));

    // move each just within the current corners
    moveFish(fish, .5, -4.5);
    moveFish(fish2, 4.5, 0);
    obs.observeFish(allFish, 0.);
    assertEquals(3, (int)obs.observeCounts.get(fish));    
    assertEquals(1, (int)obs.observeCounts.get(fish2));    
    assertTrue(obs.recentlySeen.contains(fish));
    assertTrue(obs.recentlySeen.contains(fish2));
    
  }

  public void testMovingObserver() {
    List<Fish> allFish = new ArrayList<Fish>();

    BeltObserver obs = createBoringObserver();
    // This empty call spends 5 of the 10 time units, so the window becomes x 5..10, y -5..5.
    obs.observeFish(allFish, 5.);
    assertEquals(0, obs.uniqueFishObserved());

    // add a bunch of fish
    Fish f1 = new Fish(boringFishType, zero);
    Fish f2 = new Fish(boringFishType, zero);
    Fish f3 = new Fish(boringFishType, zero);
    Fish f4 = new Fish(boringFishType, zero);
    allFish.add(f1); allFish.add(f2); allFish.add(f3); allFish.add(f4);

    // test various edges of belt
    moveFish(f1, 4.5, 0);
    moveFish(f2, 10.5, 0);
    moveFish(f3, 5.5, 5.5);
    moveFish(f4, 5.5, -5.5);

    obs.observeFish(allFish, 0.);
    assertEquals(0, obs.uniqueFishObserved());

    moveFish(f1, 5.5, 0);
    moveFish(f2, 9.5, 0);
    moveFish(f3, 5.5, 4.5);
    moveFish(f4, 5.5, -4.5);
    obs.observeFish(allFish, 0.);
    assertEquals(4, obs.uniqueFishObserved());

    // move them all outside the forget radius
    moveFish(f1, 200, 0);
    moveFish(f2, 200, 0);
    moveFish(f3, 200, 0);
    moveFish(f4, 200, 0);
    // Each fish is now 195 from the rear edge (5,0), past radius 100, so all four are forgotten
    // without a new count.
    obs.observeFish(allFish, 0);
    assertEquals(4, obs.uniqueFishObserved());

    assertEquals(0, obs.recentlySeen.size());

    // move the belt to the right
    obs.observeFish(allFish, 4.0);

    // see that fish just outside the moved belt are not observed
    moveFish(f1, 8.9, 0);
    // The 4.0 call leaves 1 unit remaining, so minX = 9 and maxX = min(10, 14) = 10, giving a
    // window of x 9..10.
    moveFish(f2, 10.1, 0);
    moveFish(f3, 9.5, 5.5);
    moveFish(f4, 9.5, -5.5);
    obs.observeFish(allFish, 0);
    assertEquals(1, (int)obs.observeCounts.get(f1));
    assertEquals(0, obs.recentlySeen.size());
    
    moveFish(f1, 9.1, 0);
    moveFish(f2, 9.9, 0);
    moveFish(f3, 9.5, 4.9);
    moveFish(f4, 9.5, -4.9);
    obs.observeFish(allFish, 0);
    assertEquals(2, (int)obs.observeCounts.get(f1));
    assertEquals(4, obs.recentlySeen.size());
    
  }

  public void testEndedObserver() {
    List<Fish> allFish = new ArrayList<Fish>();
    BeltObserver obs = createBoringObserver();
    // 11 exceeds liveTime 10 and leaves -1. Exactly 10 would leave 0, and the observer would still
    // be observing.
    obs.observeFish(allFish, 11.);
    assertFalse(obs.stillObserving());
  }

  public void testLongObserver() {
    BeltObserver obs = createLongObserver();
    List<Fish> allFish = new ArrayList<Fish>();
    obs.observeFish(allFish, 5); // every test begins by moving 5 units of time

    // After 5 units, minX = 20*5 = 100 and maxX = min(200, 110) = 110.
    Fish fish = new Fish(boringFishType, zero);
    allFish.add(fish);

    moveFish(fish, 101., 0);

    obs.observeFish(allFish, 0);
    assertEquals(1, (int)obs.observeCounts.get(fish));
    assertEquals(1, obs.recentlySeen.size());

    // see that another identical observation doesn't re-trigger
    obs.observeFish(allFish, 0);
    assertEquals(1, (int)obs.observeCounts.get(fish));
    assertEquals(1, obs.recentlySeen.size());

    obs.observeFish(allFish, 0);
    assertEquals(1, (int)obs.observeCounts.get(fish));
    assertEquals(1, obs.recentlySeen.size());

    // At 99 the fish is outside the window but only 1 from (100,0), so it stays remembered.
    moveFish(fish, 99., 0);
    obs.observeFish(allFish, 0);
    assertEquals(1, (int)obs.observeCounts.get(fish));
    assertEquals(1, obs.recentlySeen.size());

    // At 49 the fish is 51 from (100,0), past radius 50, so it is forgotten.
    moveFish(fish, 49., 0);
    obs.observeFish(allFish, 0);
    assertEquals(1, (int)obs.observeCounts.get(fish));
    assertEquals(0, obs.recentlySeen.size());

    // see that it doesn't get observed just from moving back forgetRadius
    moveFish(fish, 99., 0);
    obs.observeFish(allFish, 0);
    assertEquals(1, (int)obs.observeCounts.get(fish));
    assertEquals(0, obs.recentlySeen.size());

    // see that re-entering the new threshold (101) triggers it
    moveFish(fish, 101., 0);
    obs.observeFish(allFish, 0);
    assertEquals(2, (int)obs.observeCounts.get(fish));
    assertEquals(1, obs.recentlySeen.size());

    // At 151 the fish is 51 from the rear edge, so it is forgotten and can count again at 101.
    moveFish(fish, 151., 0);
    obs.observeFish(allFish, 0);
    assertEquals(2, (int)obs.observeCounts.get(fish));
    assertEquals(0, obs.recentlySeen.size());

    moveFish(fish, 101., 0);
    obs.observeFish(allFish, 0);
    assertEquals(3, (int)obs.observeCounts.get(fish));
    assertEquals(1, obs.recentlySeen.size());

  }

}
