/*
 * Provides a fixed-dimension vector of doubles with static helpers for sums, averages,
 * differences, scaling, distance, rotation, and random positions around a centre. Almost all
 * helpers build and return a new vector rather than changing their inputs, and they take the
 * dimension from the first argument. One shared Random serves both random samplers. The main
 * method prints computed values next to the expected ones and samples points to check the random
 * helpers.
 */
package edu.stanford.bio.simfish.util;

import java.util.Random;

public class GeometricVector {
    /**
     * Shared by every sampler in this class; it is separate from any Random held by callers.
     */
    private final static Random random = new Random();
    public final int dimension;
    /**
     * Public and mutable, so callers may edit coordinates in place.
     */
    public final double[] values;
    public GeometricVector(int dimension) { this.dimension = dimension; values = new double[dimension]; }
    public GeometricVector(int dimension, double... values) {
        this(dimension);
        assert dimension == values.length;
        // Copies element by element, so the new vector never shares the caller's array; the
        // dimension check runs only with assertions enabled.
        for (int i = 0; i < dimension; ++i) this.values[i] = values[i];
    }
    public GeometricVector(GeometricVector vector) { this(vector.dimension, vector.values); }

    public static GeometricVector gaussianPosition(GeometricVector center, double deviation) {
        GeometricVector position = new GeometricVector(center);
        for (int i = 0; i < position.dimension; ++i) {
            // Each coordinate gets an independent normal offset with standard deviation equal to
            // deviation.
            position.values[i] += random.nextGaussian() * deviation;
        }
        return position;
    }
    public static GeometricVector uniformCirclePosition(GeometricVector center, double range) {
        // Rejection sampling: in 2D about 79% of cube draws fall inside the circle, and in 3D
        // about 52%, so the loop usually ends quickly. The range must be positive, since a
        // distance is never below zero.
        while(true) { // Brute force approach: sample from the cube until inside the sphere
            GeometricVector position = new GeometricVector(center);
            for (int i = 0; i < position.dimension; ++i) {
                // Choose a random offset in the range (-range, range)
                double offset = 2 * range * (random.nextDouble() - 0.5);
                position.values[i] += offset;
            }
            // The strict test means a point on the boundary is rejected, so results lie strictly
            // inside.
            if (GeometricVector.distance(position, center) < range) return position;
        }
    }

    public static GeometricVector sum(GeometricVector... vectors) {
        // Needs at least one vector; an empty argument list throws when reading vectors[0].
        int dimension = vectors[0].dimension;
        GeometricVector result = new GeometricVector(dimension);
        for (GeometricVector vector: vectors) {
            for (int i = 0; i < dimension; ++i) result.values[i] += vector.values[i];
        }
        return result;
    }

    public static GeometricVector average(GeometricVector... vectors) {
        int dim = vectors[0].dimension;
        GeometricVector result = new GeometricVector(dim);
        for (GeometricVector vector : vectors) {
            for (int j = 0; j < dim; ++j) result.values[j] += vector.values[j];
        }
        // Dividing by the count after summing: averaging (0,0) and (2,4) gives (1,2).
        double scale = 1.0 / vectors.length;
        for (int i = 0; i < dim; ++i) result.values[i] *= scale;
        return result;
    }

    // Difference and scaled difference are used a lot in flocking, so we have a separate
    // implementation for efficiency.  Similarly, distance is very common, so it has a separate
    // implementation.
    public static GeometricVector difference(GeometricVector a, GeometricVector b) {
        // Returns a minus b; the dimension comes from a, so b must have at least as many
        // coordinates.
        int dimension = a.dimension;
        GeometricVector result = new GeometricVector(dimension);
        for (int i = 0; i < dimension; ++i) {
            result.values[i] = a.values[i] - b.values[i];
        }
        return result;
    }


    public static GeometricVector scaledDifference(GeometricVector a, GeometricVector b, double scale) {
        int dimension = a.dimension;
        GeometricVector result = new GeometricVector(dimension);
        for (int i = 0; i < dimension; ++i) {
            // Equivalent to scaled(difference(a, b), scale) but without building an intermediate
            // vector.
            result.values[i] = (a.values[i] - b.values[i]) * scale;
        }
        return result;
    }

    public static double distance(GeometricVector a, GeometricVector b) {
       int dimension = a.dimension;
       assert b.dimension == dimension;
       double sumSquared = 0;
       for (int i = 0; i < dimension; ++i) {
           // Euclidean distance: (0,0) and (3,4) are 5 apart.
           sumSquared += (b.values[i] - a.values[i]) * (b.values[i] - a.values[i]);
       }
       return Math.sqrt(sumSquared);
   }

    public static GeometricVector scaled(GeometricVector v, double scale) {
        GeometricVector result = new GeometricVector(v.dimension);
        for (int i = 0; i < v.dimension; ++i) result.values[i] = v.values[i] * scale;
        return result;
    }

    public static GeometricVector addScaled(GeometricVector original, GeometricVector input, double scale) {
        assert original.dimension == input.dimension;
        // Works on a copy, so original is left unchanged; the result is original plus scale times
        // input.
        GeometricVector result = new GeometricVector(original);
        for (int j = 0; j < input.dimension; ++j) {
            result.values[j] += input.values[j] * scale;
        }
        return result;
    }
    /**
     * Avoids the square root for callers that only compare lengths.
     */
    public double normL2Squared() {
        double l2 = 0;
        for (int j = 0; j < this.dimension; ++j) {
            l2 += this.values[j] * this.values[j];
        }
        return l2;
    }
    public double normL2() {
        return Math.sqrt(this.normL2Squared());
    }

    public static GeometricVector rotate2D(GeometricVector original, double theta) {
        assert original.dimension == 2;
        // Standard counterclockwise rotation by theta radians: (1,0) rotated by pi/2 gives about
        // (0,1).
        double x = Math.cos(theta) * original.values[0] - Math.sin(theta) * original.values[1];
        double y = Math.sin(theta) * original.values[0] + Math.cos(theta) * original.values[1];
        return new GeometricVector(2, x, y);
    }

    @Override
    public boolean equals(Object o) {
        if (! (o instanceof GeometricVector)) return false;
        GeometricVector v = (GeometricVector) o;
        if (v.dimension != this.dimension) return false;
        for (int i = 0; i < this.dimension; ++i) {
            // Exact comparison, so values that differ only by rounding count as unequal; equalsL1
            // allows a tolerance.
            if (v.values[i] != this.values[i]) return false;
        }
        return true;
    }

    public static boolean equalsL1(GeometricVector v1, GeometricVector v2, double l1distance) {
        if (v1.dimension != v2.dimension) return false;
        for (int i = 0; i < v1.dimension; ++i) {
            // Each coordinate must be within l1distance, inclusive: (1,1) and (1.05,0.98) pass
            // with 0.1, while (1,1) and (1.2,1) fail.
            if (v1.values[i] > v2.values[i] + l1distance || v1.values[i] < v2.values[i] - l1distance) {
                return false;
            }
        }
        return true;
    }
    @Override
    public String toString() {
        // Produces text such as "[1.0,1.0]", with no spaces.
        StringBuilder s = new StringBuilder();
        s.append("[");
        for (int i = 0; i < dimension; ++i) {
            if (i > 0) s.append(",");
            s.append(values[i]);
        }
        s.append("]");
        return s.toString();
    }

    public static void main(String[] args) {
        GeometricVector v0 = new GeometricVector(2);
        GeometricVector v1 = new GeometricVector(2, 1, 1);
        GeometricVector v2 = new GeometricVector(v1);
        System.out.println("Outputing vectors.  Should be 0,0... 1,1... 1,1");
        System.out.println("Lengths should be 0, sqrt(2), sqrt(2)");
        System.out.println(v0 + ": " + v0.normL2());
        System.out.println(v1 + ": " + v1.normL2());
        System.out.println(v2 + ": " + v2.normL2());
        // Rotating (1,1) by pi gives about (-1,-1), up to floating rounding in the sine and cosine
        // terms.
        v1 = rotate2D(v1, Math.PI);
        System.out.println("Rotated by pi... should be -1, -1");
        System.out.println(v1 + ": " + v1.normL2());
        // (-1,-1) points at 225 degrees; adding another 225 degrees brings it to 90, giving about
        // (0, sqrt 2).
        v1 = rotate2D(v1, 1.25 * Math.PI);
        System.out.println("Rotated by 1.25 pi... should be 0, sqrt(2)");
        System.out.println(v1 + ": " + v1.normL2());
        GeometricVector v3 = sum(v0, v1, v2);
        System.out.println("Sum: should be 1, 1 + sqrt(2)");
        System.out.println(v3 + ": " + v3.normL2());
        v2 = scaled(v2, 3);
        System.out.println("Scaled 1,1: should be 3,3");
        System.out.println(v2 + ": " + v2.normL2());
        v0 = sum(v0, v2);
        System.out.println("Add: should be 3,3");
        System.out.println(v0 + ": " + v0.normL2());
        v0 = difference(v0, v2);
        System.out.println("Subtract: should be 0,0");
        System.out.println(v0 + ": " + v0.normL2());
        v0 = addScaled(v0, v2, 2);
        System.out.println("AddScaled: should be 6,6");
        System.out.println(v0 + ": " + v0.normL2());


        // Test Gaussian mean and variance
        GeometricVector[] vs = new GeometricVector[1000];
        // A thousand samples with deviation 2 around (6,6) should have a mean near (6,6).
        for (int i = 0; i < vs.length; ++i) vs[i] = gaussianPosition(v0, 2);
        GeometricVector mean = scaled(sum(vs), 1.0/vs.length);
        System.out.println("Mean (should be 6,6): " + mean);
        GeometricVector variance = new GeometricVector(mean.dimension);
        for (int i = 0; i < vs.length; ++i) {
            GeometricVector diff = difference(vs[i], mean);
            for (int j = 0; j < variance.dimension; ++j) variance.values[j] += diff.values[j] * diff.values[j];
            variance = sum(variance, diff);
        }
        variance = scaled(variance, 1.0/vs.length);
        System.out.println("Variance (should be 4,4): " + variance);


        // Test uniform spherical distance
        double range = 10.0;
        GeometricVector center = new GeometricVector(3, range, range, range);
        double maxDistance = 0;
        for (int i = 0; i < vs.length; ++i) {
            // Samples in 3D around (10,10,10) and throws if any point reaches the range, checking
            // the rejection loop's bound.
            vs[i] = uniformCirclePosition(center, range);
            double distance = distance(vs[i], center);
            if (distance >= range) throw new RuntimeException("Vector chosen from too far away");
            maxDistance = Math.max(distance, maxDistance);
        }
        System.out.println(vs.length + " vectors inside circle");
        System.out.println("max distance from center: " + maxDistance);
    }
}
