package edu.stanford.bio.simfish.util;

import java.util.HashMap;
import java.util.Random;

public class Util {
    
    // TODO: Specifying static dimension is stupid.
    public static final int DIM = 2;
    public static final GeometricVector ZERO = new GeometricVector(DIM);
    
    // Mapping of dimensions to deviations containing 95% of the distribution.
    // Other dimensions are calculated on demand and cached here.
    final static HashMap<Integer, Double> dimensionToDeviationMap = new HashMap<Integer, Double>(); 
    static {
        // Precomputed results of calculateUnitDeviation95 for dimensions 1 to 3. UtilTest checks
        // the same values.
        dimensionToDeviationMap.put(1, 1.959963984540011);
        dimensionToDeviationMap.put(2, 2.447746830680834);
        dimensionToDeviationMap.put(3, 2.795483482915106);        
    }
    
    /**
     * A miss computes the value through MathUtil and stores it, so later calls for that dimension
     * hit the map.
     */
    static double getUnitDeviation95(int dimension) {
        Double result = dimensionToDeviationMap.get(Integer.valueOf(dimension));
        if (result != null) {
            return result.doubleValue();
        }
        result = MathUtil.calculateUnitDeviation95(dimension);        
        synchronized (dimensionToDeviationMap) {
            dimensionToDeviationMap.put(dimension, result);
        }        
        return result.doubleValue();
    }
    
    /**
     * Standard deviation that puts 95% of Gaussian samples within range. For dimension 2 and range
     * 10 it is 10 / 2.4477, about 4.09.
     */
    public static double standardDeviation95(int dimension, double range) {
        return range / getUnitDeviation95(dimension);   
    }

    public static final String COMMENT = "#";
    
    /**
     * Removes everything following a "#" (inclusive) from a line.
     * @param line
     */
    public static String removeComment(String line) {
        // COMMENT is used as a regular expression here. Limit 2 keeps only the text before the
        // first "#".
        String[] pieces = line.split(COMMENT, 2);
        if (pieces.length < 1) {
            // Something went wrong.
            return "";
        }
        return pieces[0];
    }
    
    // Averages up to this value use the quadratic method; about 4/pi^2.
    private static final double ROTATION_METHOD_CUTOFF = 0.4052847345693511;
    private static final double ROTATION_EPSILON = 1e-4;
    /**
     * Public and mutable. closeEnough reads it on every call.
     */
    public static double EPSILON = 1e-6;
    /**
     * When we wander, we wander from our current direction with some
     * angle.  We can choose this angle from 0 (completely random) to 1
     * (completely straight-line).  We can get the correct average
     * for this value by drawing a random rotation with a non-linear 
     * distribution. This function takes a random number
     * generator and a desired average displacement from direction, and
     * returns an appropriately random rotation.
     * 
     * @param random
     * @param average desired average of cos(rotation), in [-1, 1]
     * @return
     */
    public static double drawRandomRotation(Random random, double average) {
        assert (average >= -1.0 && average <= 1.0);
        // Straight-line motion needs no draw. With assertions off, any value above 1 also returns
        // 0.
        if (average >= 1.0) {
            return 0.0;
        }
        // Mirrors the positive draw about pi, since cos(pi - r) = -cos(r). The sign of r is kept,
        // so the result stays in [-pi, pi].
        if (average <= -ROTATION_METHOD_CUTOFF) {
            double result = drawRandomRotation(random, -average);
            if (result >= 0.0) {
                return Math.PI - result;
            }
            return -Math.PI- result;            
        }
        double rotation = 0.0;
        if (average <= ROTATION_METHOD_CUTOFF) {        
            // This method works well when the average is not close to one.
            // It is straightforward.            
            double A = -0.5 * average;
            // Inverse-CDF sampling of the density 1/pi + average*pi/4 - average*r/2 on [0, pi].
            // Its CDF B*r + (A/2)*r^2 reaches 1 at r = pi.
            double B = 1.0/Math.PI + 0.25 * average * Math.PI;
        
            double C = random.nextDouble();
        
            // Use the quadratic formula to calculate the value of the roots, in the form without
            // A in the denominator, so an average of 0 (A = 0) gives C/B rather than 0/0.
            rotation = 2*C/(B + Math.sqrt(B * B + 2*A*C));                
        } else {
            // Something "closer" to the actual equation.            
            double A = 0.0;
            // Samples the triangle 2(A - r)/A^2 on [0, A], whose mean cos is (2/A^2)(1 - cos A).
            // That mean falls as A grows, so the search keeps the widest A still above average. A
            // stays below pi.
            double delta = Math.PI/2.0;
            
            // Binary search for A.
            while (delta > ROTATION_EPSILON) {
                double testA = A + delta;
                double testB = -2.0/(testA*testA);
                double testV = testB * (Math.cos(testA) - 1.0);
                if (testV > average) {
                    A = testA;
                }                
                delta /= 2.0;
            }
            
            double B = -2.0/(A*A);
            double C = random.nextDouble();
            
            // Inverse of the CDF (2*A*r - r^2)/A^2: C = 0 gives 0 and C = 1 gives A.
            rotation = (A*B + Math.sqrt(A*A*B*B+2*B*C))/B;
        }
        // 50/50 - we can pick to turn left or right.
        if (random.nextInt(2) == 0) {
            return rotation;
        }        
        return -rotation;
    }
    
    /**
     * Tests if two values are "close enough" (within EPSILON) of each other.
     * @param x
     * @param y
     */
    public static boolean closeEnough(double x, double y) {
        // Strict bounds, so a difference of exactly EPSILON is not close enough.
        return x < y + EPSILON && x > y - EPSILON;
    }
    
    

    /**
     * Prints the empirical mean cos for args[0] (default 0.4) over args[1] draws (default 100000).
     */
    public static void main(String[] args) {
        double sum = 0.0;
        Random random = new Random();
        double average = 0.4;
        if (args.length > 0) {
            average = Double.valueOf(args[0]);
        }
        int num = 100000;
        if (args.length > 1) {
            num = Integer.valueOf(args[1]);
        }
        
        for (int i = 0; i < num; i++) {
            double rotation = drawRandomRotation(random, average);
            sum += Math.cos(rotation);
        }
        System.out.println("Desired average motion: " + average + ", actual: " + (sum/num));
    }
}
