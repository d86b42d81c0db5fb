/*
 * Tests the static vector operations of GeometricVector against hand-computed results on a fixed
 * set of two-dimensional fixtures. The expected sums, averages, norms and distances below are all
 * derived from these shared fields, so changing a fixture shifts several tests at once. Most
 * comparisons go through equalsL1 with tolerance EPSILON rather than exact equality. The tests
 * also read each vector's dimension and values fields directly.
 */
package edu.stanford.bio.simfish.util;

import junit.framework.TestCase;

public class GeometricVectorTest  extends TestCase {

    // Test data items.
    final GeometricVector zero = new GeometricVector(2);
    /**
     * Built from a dimension alone; the norm and scaling tests expect it to be the zero vector, so
     * it acts as a second zero fixture.
     */
    final GeometricVector v1   = new GeometricVector(2);
    final GeometricVector v2   = new GeometricVector(2, 1.0, 3.0);
    /**
     * A copy of v2, so every pairing of v2 with v3 should give zero distance and zero difference.
     */
    final GeometricVector v3   = new GeometricVector(v2);
    final GeometricVector v4   = new GeometricVector(2, 4.0, 7.0);
    
    /**
     * Component sums of v1 to v4: x = 0+1+1+4 = 6, y = 0+3+3+7 = 13.
     */
    GeometricVector expectedSum = new GeometricVector(2, 6.0, 13.0);
    /**
     * That sum divided by the four inputs: 6/4 = 1.5, 13/4 = 3.25.
     */
    GeometricVector expectedAverage = new GeometricVector(2, 1.5, 3.25);

    static final double EPSILON = 1e-5;
    
    public void testCopyConstructor() {
        // Both the dimension and every component must match, so the copy has to reproduce both.
        assertEquals(v2.dimension, v3.dimension);
        for (int i = 0; i < v2.dimension; i++) {
            assertEquals(v2.values[i], v3.values[i], EPSILON);
        }
    }
    
    public void testDistance() {
        assertEquals(0.0, GeometricVector.distance(v2, v3), EPSILON);
        // v4 − v2 = (3, 4), a 3-4-5 triangle, so the distance is 5.
        assertEquals(5.0, GeometricVector.distance(v2, v4), EPSILON);
        
        assertEquals(0.0, GeometricVector.distance(v2, v3), EPSILON);
        // v1 is the origin, so this is the length of v2, √(1+9) = √10 ≈ 3.16227766.
        assertEquals(3.16227766, GeometricVector.distance(v1, v2), EPSILON);
        assertEquals(5.0, GeometricVector.distance(v2, v4), EPSILON);
        // Swapping the arguments checks that distance is symmetric.
        assertEquals(5.0, GeometricVector.distance(v4, v2), EPSILON);
    }
    
    public void testSum() {
        GeometricVector sum = GeometricVector.sum(v1, v2, v3, v4);
        for (int i = 0; i < 2; i++) {
            assertEquals(sum.values[i], expectedSum.values[i], EPSILON);
        }        
    }
    
    public void testEquals() {
        assertTrue(GeometricVector.equalsL1(v2, v3, EPSILON));
        assertFalse(GeometricVector.equalsL1(v1, v3, EPSILON));
        assertFalse(GeometricVector.equalsL1(v1, v4, EPSILON));
        
        
        // Try a more complicated case.
        GeometricVector v = new GeometricVector(v1.dimension);
        for(int i = 0; i < v1.dimension; i++) {
            v.values[i] += v1.values[i];
            v.values[i] += v2.values[i];
            v.values[i] += v3.values[i];
            v.values[i] += v4.values[i];
        }
        assertTrue(GeometricVector.equalsL1(v, expectedSum, EPSILON));
        
        // Adding a small value to any component shouldn't make us inequal.
        v.values[0] += EPSILON/2.0;
        assertTrue(GeometricVector.equalsL1(v, expectedSum, EPSILON));
        
        // But adding twice that should.
        v.values[0] += EPSILON;
        // After both additions the x component is off by 1.5·EPSILON, so the comparison must
        // reject that while it accepted 0.5·EPSILON.
        assertFalse(GeometricVector.equalsL1(v, expectedSum, EPSILON));       
    }
    
    public void testAverage() {
        GeometricVector average = GeometricVector.average(v1, v2, v3, v4);
        assertTrue(GeometricVector.equalsL1(expectedAverage, average, EPSILON));        
    }

    
    public void testDifference() {
        // v4 − v3 = (3, 4) is checked below, which fixes the operand order as first minus second.
        GeometricVector d1 = GeometricVector.difference(v2, v3);
        GeometricVector d2 = GeometricVector.difference(v4, v3);

        assertTrue(GeometricVector.equalsL1(d1, v1, EPSILON));
        assertTrue(GeometricVector.equalsL1(d2, new GeometricVector(2, 3.0, 4.0), EPSILON));
    }
    
    public void testScaled() {         
        // (1, 3) times 3 is (3, 9); scaling by zero and scaling the zero vector must both give
        // zeros.
        assertTrue(GeometricVector.equalsL1(GeometricVector.scaled(v2, 3.0), new GeometricVector(2, 3.0, 9.0), EPSILON));
        assertTrue(GeometricVector.equalsL1(GeometricVector.scaled(v2, 0.0), v1, EPSILON));
        assertTrue(GeometricVector.equalsL1(GeometricVector.scaled(v1, 5.0), v1, EPSILON));

    }
    
    public void testL2Squared() {
        assertEquals(0.0, v1.normL2Squared(), EPSILON);        
        // 1²+3² = 10 for v2 and its copy, 4²+7² = 65 for v4, and 6²+13² = 205 for the expected
        // sum.
        assertEquals(10.0, v2.normL2Squared(), EPSILON);        
        assertEquals(10.0, v3.normL2Squared(), EPSILON);        
        assertEquals(65.0, v4.normL2Squared(), EPSILON);        
        assertEquals(205.0, expectedSum.normL2Squared(), EPSILON);       
    }

    public void testL2() {
        assertEquals(0.0, v1.normL2(), EPSILON);        
        // Square roots of the squared norms above: √10, √65 and √205.
        assertEquals(3.16227766, v2.normL2(), EPSILON);        
        assertEquals(3.16227766, v3.normL2(), EPSILON);        
        assertEquals(8.06225775, v4.normL2(), EPSILON);        
        assertEquals(14.31782106, expectedSum.normL2(), EPSILON);       
    }
    
    public void testRotate2D() {
        GeometricVector v = new GeometricVector(2, 1.0, 1.0);
        // Rotating (1, 1) by π points it the opposite way, which equals zero − v = (−1, −1).
        GeometricVector r1 = GeometricVector.rotate2D(v, Math.PI);
        GeometricVector diff = GeometricVector.difference(zero, v);
        GeometricVector expected = new GeometricVector(2, 0.0, Math.sqrt(2.0));
        
        assertTrue(GeometricVector.equalsL1(r1, diff, EPSILON));    
        
        // A further 5π/4 makes a total of 9π/4, one full turn plus π/4, which moves the 45° vector
        // to 90°: (0, √2), keeping length √2.
        GeometricVector r2 = GeometricVector.rotate2D(r1, 5.0*Math.PI/4.0);
        assertTrue(GeometricVector.equalsL1(r2, expected, EPSILON));
    }
    
    /**
     * Test that points picked in a circle stay within range and
     * are centered around the circle's center.
     */
    public void testUniformCircle() {
        final int numTrials = 8000;
        final double range = 10.0;
        GeometricVector[] trials = new GeometricVector[numTrials];
        // The center has three components, so this sampling runs in three dimensions even though
        // the other fixtures are two-dimensional.
        GeometricVector center = new GeometricVector(3, range, range, range);
        double maxDistance = 0.0;
        for (int i = 0; i < numTrials; i++) {
            trials[i] = GeometricVector.uniformCirclePosition(center, range);
            double distance = GeometricVector.distance(trials[i], center);
            // Every sample must lie within range of the center, boundary included.
            assertTrue(distance <= range);
            maxDistance = Math.max(distance, maxDistance);
        }
        // Verify that the average position is close to the center.
        GeometricVector average = GeometricVector.average(trials);
        assertTrue(maxDistance > 0.995);
        double meanDistance = GeometricVector.distance(average, center);
        // Over 8000 samples the mean position should sit within 1.0 of the center, a tenth of the
        // range.
        assertEquals(0.0, meanDistance, 1.0);
    }
}
