/*
 * JUnit tests, through FishTestCase, for School: starting positions, average position, choosing
 * destinations and directions, pairwise interaction forces and acceleration. The fixtures zero,
 * east, random and the boring, torturous and fast fish types come from FishTestCase. Most tests
 * build a one-fish school and then pin members with moveFish so that averages and forces are
 * deterministic. The statistical checks average 10000 random draws against loose tolerances.
 */
package edu.stanford.bio.simfish.fish;

import edu.stanford.bio.simfish.util.FishTestCase;
import edu.stanford.bio.simfish.util.GeometricVector;

/**
 * Tests on the School class
 *
 */
public class SchoolTest extends FishTestCase {
 
   
   /**
    * Test that fish are initially distributed with the right random center
    */
   public void testRandomPositions() {
      
      // Sums the first member's position over 10000 schools centred on zero; scaling by 0.0001
      // divides by 10000 to give the mean, which must lie within 0.1 of the origin.
      GeometricVector center = new GeometricVector(zero);
      
      for (int i = 0; i < 10000; i++) {
         School school = new School(boringFishType, zero, random, 1);
         center = GeometricVector.sum(center, school.members.get(0).position());
      }
      
      center = GeometricVector.scaled(center, 0.0001);
      
      assertEquals(0, center.normL2(), 0.1);
      
   }

   
   /**
    * Test that initial fishes are distributed tightly around the correct center
    */
   public void testAverageRandomPositions() {
      
      GeometricVector center = new GeometricVector(2, 10.0, 100.0);
      
      // One school of 10000 members; the test checks the count and that its average lies within L1
      // distance 0.1 of (10, 100).
      School school = new School(boringFishType, center, random, 10000);
      
      assertEquals(10000, school.members.size());
      assertTrue(GeometricVector.equalsL1(center, school.averagePosition(), 0.1));
      
   }
   
   
   /**
    * Test who gets to be in charge of calculating the school's average location
    *
    */
   public void testAverage() {
      
      // There's always the fish on the left!
      School school = new School(boringFishType, zero, random, 1);
      // With a single member, the average is that member's position.
      assertTrue(GeometricVector.equalsL1(school.members.get(0).position(), school.averagePosition(), 0.00001));
      
      // Now add another fish
      school.addNewFish();
      moveFish(school.members.get(0), 1.0, 1.0);
      moveFish(school.members.get(1), 0.2, 0.4);
      
      // Worked: ((1.0 + 0.2) / 2, (1.0 + 0.4) / 2) = (0.6, 0.7).
      assertTrue(GeometricVector.equalsL1(new GeometricVector(2, 0.6, 0.7), school.averagePosition(), 0.00001));
      
      // Any number of fish to infinity!
      school.addNewFish();
      moveFish(school.members.get(2), -0.3, 0.1);
      
      // Worked: ((1.0 + 0.2 - 0.3) / 3, (1.0 + 0.4 + 0.1) / 3) = (0.9 / 3, 1.5 / 3) = (0.3, 0.5).
      assertTrue(GeometricVector.equalsL1(new GeometricVector(2, 0.3, 0.5), school.averagePosition(), 0.00001));
   }
   

   /**
    * Test that the school can accurately assign itself new goals and travel times
    *
    */
   public void testAssignNewDestination() {
      
      // In the backwash on a boring old sewer grate
      School school = new School(boringFishType, zero, random, 1);
      moveFish(school.members.get(0), 0.0, 0.0);
      school.assignNewDestination();
      
      // Scaling goalDirection by the goal's length must give back the goal, so goalDirection is
      // the unit vector from the origin toward the goal.
      GeometricVector scaledDirection = GeometricVector.scaled(school.goalDirection, school.currentGoal.normL2());
      assertTrue(GeometricVector.equalsL1(scaledDirection, school.currentGoal, 0.00001));
      assertEquals(1.0, school.goalDirection.normL2(), 0.00001);
      
      GeometricVector center = new GeometricVector(2, 10.0, 100.0);
      moveFish(school.members.get(0), center);
      school.assignNewDestination();

      // With the fish moved to (10, 100), the direction must point from that position to the new
      // goal, scaled by their distance.
      scaledDirection = GeometricVector.scaled(school.goalDirection, GeometricVector.distance(school.currentGoal, center));
      GeometricVector difference = GeometricVector.difference(school.currentGoal, center);
      
      assertTrue(GeometricVector.equalsL1(scaledDirection, difference, 0.00001));
      assertEquals(1.0, school.goalDirection.normL2(), 0.00001);

      // But don't drown in that thermocline
      school = new School(torturousFishType, zero, random, 1);
      moveFish(school.members.get(0), 0.0, 0.0);
      school.assignNewDestination();
      double distance = GeometricVector.distance(school.currentGoal, school.averagePosition());
      // For the torturous type, travel time equals distance times tortuosity; for the fast type,
      // it equals distance divided by maxSpeed.
      assertEquals(distance * torturousFishType.tortuosity, school.travelTime, 0.0001);
      assertEquals(1.0, school.goalDirection.normL2(), 0.00001);
      
      // Unless they're a fast fish
      school = new School(fastFishType, zero, random, 1);
      moveFish(school.members.get(0), 0.0, 0.0);
      school.assignNewDestination();
      distance = GeometricVector.distance(school.currentGoal, school.averagePosition());
      assertEquals(distance / fastFishType.maxSpeed, school.travelTime, 0.0001);
      assertEquals(1.0, school.goalDirection.normL2(), 0.00001);
   }
   
   
   /**
    * Test that random destinations assigned by the school are correctly distributed around the center
    *
    */
   public void testAverageAssignNewDestination() {
      
      GeometricVector center = new GeometricVector(zero);
      
      School school = new School(boringFishType, zero, random, 1);
      moveFish(school.members.get(0), zero);

      GeometricVector average = new GeometricVector(zero);
      // Averages 10000 destinations chosen by a school at the origin; the mean must fall within
      // 0.2 of the origin.
      for (int i = 0; i < 10000; i++) {
         school.assignNewDestination();
         average = GeometricVector.sum(average, school.currentGoal);
      }
      
      average = GeometricVector.scaled(average, 0.0001);
      assertEquals(0, GeometricVector.distance(average, center), 0.2);
      
   }
   
   
   /**
    * Test that the school assigns itself random attention spans and directions
    *
    */
   public void testAssignNewDirection() {
      
      School school = new School(torturousFishType, zero, random, 1);
      moveFish(school.members.get(0), zero);
      // goalDirection is fixed to east. Over 10000 draws, travel time must never be below the
      // attention span, the spans must average 15 within a tenth (one hundredth of the 10 to 20
      // range), and the mean currentDirection must come to about (0.5, 0).
      school.goalDirection = new GeometricVector(east);
      
      double averageAttention = 0;
      GeometricVector averageDirection = new GeometricVector(zero);
      for (int i = 0; i < 10000; i++) {
         school.assignNewDirection();
         averageAttention += school.attentionSpan;
         assertTrue(school.travelTime >= school.attentionSpan);
         averageDirection = GeometricVector.sum(averageDirection, school.currentDirection);
      }
      
      averageAttention /= 10000.0;
      averageDirection = GeometricVector.scaled(averageDirection, 0.0001);
      assertEquals((20.0 + 10.0) / 2.0, averageAttention, (20.0 - 10.0) / 100);
      assertEquals(0.5, averageDirection.values[0], 0.1);
      assertEquals(0.0, averageDirection.values[1], 0.1);
   }
   
   
   /**
    * Test the interactions among fish, including bootstrap interactions
    *
    */
   public void testCalculateInteractions() {
      
      // The vecna sanguina phase
      School school = new School(boringFishType, zero, random, 1);
      moveFish(school.members.get(0), zero);
      
      // A lone fish feels no interaction.
      for (Fish fish:school.members) {
         assertTrue(GeometricVector.equalsL1(zero, school.calculateInteractions(fish), 0.00001));
      }
      
      // Dancing out of range
      school.addNewFish();
      // Two fish 1.0 apart are both expected to feel zero.
      moveFish(school.members.get(1), 1.0, 0.0);
      for (Fish fish:school.members) {
         assertTrue(GeometricVector.equalsL1(zero, school.calculateInteractions(fish), 0.00001));
      }
      
      // Bermuda triangle
      school.addNewFish();
      // (0,0), (1,0) and (0.5, √3/2) are each 1.0 apart, so every fish is again expected to feel
      // zero.
      moveFish(school.members.get(2), 1.0 / 2.0, 1.0 * Math.sqrt(3.0) / 2.0);
      for (Fish fish:school.members) {
         assertTrue(GeometricVector.equalsL1(zero, school.calculateInteractions(fish), 0.00001));
      }
      
      // Two bodies dancing in the dark
      moveFish(school.members.get(1), 0.8, 0.0);
      moveFish(school.members.get(2), 0.0, 0.8);
      GeometricVector expected = new GeometricVector(2, -0.024, -0.024);
      Fish fish = school.members.get(0);
      assertTrue(GeometricVector.equalsL1(expected, school.calculateInteractions(fish), 0.00001));
      
      // Right on track
      moveFish(school.members.get(1), 0.00005, 0.0);
      moveFish(school.members.get(2), 0.0, 0.00005);
      expected = new GeometricVector(2, - Math.sqrt(0.5), - Math.sqrt(0.5));
      assertTrue(GeometricVector.equalsL1(expected, school.calculateInteractions(fish), 0.00001));
      
      // Interaction boundary
      moveFish(school.members.get(1), 1.16, 0.0);
      moveFish(school.members.get(2), 0.0, 1.25);
      expected = new GeometricVector(2, 0.4, 0.5);
      assertTrue(GeometricVector.equalsL1(expected, school.calculateInteractions(fish), 0.00001));
      
      // Mixed signals
      moveFish(school.members.get(1), 0.8, 0.0);
      moveFish(school.members.get(2), 0.0, 1.25);
      expected = new GeometricVector(2, - 0.024, 0.5);
      assertTrue(GeometricVector.equalsL1(expected, school.calculateInteractions(fish), 0.00001));
      
      // Too many cooks in the kitchen!
      school.addNewFish();
      moveFish(school.members.get(3), 1.16, 0.0);
      expected = new GeometricVector(2, 0.376, 0.5);
      assertTrue(GeometricVector.equalsL1(expected, school.calculateInteractions(fish), 0.00001));
   }
   
   /**
    * Test that acceleration is calculated properly
    *
    */
   public void testCalculateAccelerations() {
      
      // The vecna sanguina phase
      School school = new School(boringFishType, zero, random, 1);
      // A single fish at (-1, 0) with direction (0, 1) and goal (0, 5) is expected to accelerate
      // by (0, 1), which equals currentDirection.
      moveFish(school.members.get(0), new GeometricVector(2, -1.0, 0.0));
      school.currentGoal = new GeometricVector(2, 0.0, 5.0);
      school.currentDirection = new GeometricVector(2, 0.0, 1.0);
      GeometricVector expected = new GeometricVector(2, 0.0, 1.0);
      GeometricVector acceleration = school.calculateAcceleration(school.members.get(0));
      assertTrue(GeometricVector.equalsL1(expected, acceleration, 0.0001));
      
      // A second fish at (1, 0), 2.0 away, adds 0.1 to the x component, pointing toward it.
      school.addNewFish();
      moveFish(school.members.get(1), new GeometricVector(2, 1.0, 0.0));
      school.currentGoal = new GeometricVector(2, 0.0, 5.0);
      school.currentDirection = new GeometricVector(2, 0.0, 1.0);
      expected = new GeometricVector(2, 0.1, 1.0);
      acceleration = school.calculateAcceleration(school.members.get(0));
      assertTrue(GeometricVector.equalsL1(expected, acceleration, 0.0001));
      
   }
}
