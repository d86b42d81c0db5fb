/*
 * Checks Util's helpers against known values. The random helpers are judged by sampling many draws
 * and accepting a count or sum within a fixed band around its expected value, so those tests can
 * occasionally fail by chance.
 */
package edu.stanford.bio.simfish.util;

import java.util.Random;

import junit.framework.TestCase;

public class UtilTest extends TestCase {
    
    public void testCloseEnough() {
        // Bounds are strict: ±EPSILON/2 passes and ±2·EPSILON fails.
        assertTrue(Util.closeEnough(0.0, Util.EPSILON/2.0));
        assertTrue(Util.closeEnough(0.0, -Util.EPSILON/2.0));
        assertFalse(Util.closeEnough(0.0, -Util.EPSILON * 2.0));
        assertFalse(Util.closeEnough(0.0, Util.EPSILON * 2.0));
        assertFalse(Util.closeEnough(0.0, -Util.EPSILON * 2000000.0));
        assertFalse(Util.closeEnough(0.0, Util.EPSILON * 2000000.0));
    }
    
    public void testUnitDeviation95() {
        assertTrue(Util.closeEnough(1.95996398454, Util.getUnitDeviation95(1)));
        assertTrue(Util.closeEnough(2.44774683068, Util.getUnitDeviation95(2)));
        assertTrue(Util.closeEnough(2.79548348292, Util.getUnitDeviation95(3)));        
        // Dimensions 1 to 3 come from the prefilled map; 4 is computed through MathUtil and then
        // cached.
        assertTrue(Util.closeEnough(3.08021574513, Util.getUnitDeviation95(4)));        
    }
    
    public void testStandardDeviation95() {
        int count = 0;
        int dim = 5;
        GeometricVector zero = new GeometricVector(dim);
        double range = 100.0;
        int tolerance = 400;
        int trials = 20000;
        for (int i = 0; i < trials; i++) {
            double deviation = Util.standardDeviation95(dim, range);
            GeometricVector v = GeometricVector.gaussianPosition(zero, deviation);
            if (v.normL2() <= range) {
                count++;
            }
        }
        // 95% of 20000 draws is 19000, so the count must land strictly between 18600 and 19400.
        assertTrue(count - tolerance < 19000 && count  + tolerance > 19000);
    }
    
    public void randomRotationTest(double desiredRotation) {
        Random random = new Random();
        double sum = 0.0;
        int numTrials = 20000;
        
        double tolerance = 1000.0;
        for (int i = 0; i < numTrials; i++) {
            double rotation = Util.drawRandomRotation(random, desiredRotation);
            sum += Math.cos(rotation);
        }
        // The mean cosine must fall within 1000/20000 = 0.05 of the requested average.
        assertTrue(sum - tolerance < desiredRotation * numTrials && sum + tolerance > desiredRotation * numTrials);
    }
    
    public void testRandomRotation() {
         // 1.0 always returns rotation 0; 0.9 uses the binary-search branch; 0.0 and ±0.1 use the
         // quadratic one; −0.9 and −1.0 mirror draws for 0.9 and 1.0 through π.
         randomRotationTest(1.0);
         randomRotationTest(0.9);
         // 0 is the fully random case, where the quadratic's leading term is zero.
         randomRotationTest(0.0);
         randomRotationTest(0.1);
         randomRotationTest(-0.1);
         randomRotationTest(-0.9);
         randomRotationTest(-1.0);
    }
    
    public void testRemoveComment() {
        assertEquals("Foo bar", Util.removeComment("Foo bar"));
        assertEquals("Foo bar", Util.removeComment("Foo bar#blah"));
        // Splitting "#blah" with limit 2 yields an empty first piece, so nothing remains.
        assertEquals("", Util.removeComment("#blah"));        
    }
}
