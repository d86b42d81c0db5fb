/*
 * Gives the distance from the mean holding 95% of a unit Gaussian in a given dimension, as the
 * square root of the chi-squared 0.95 quantile.
 */
package edu.stanford.bio.simfish.util;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.ChiSquaredDistributionImpl;

public class MathUtil {
    public static double calculateUnitDeviation95(int dimension) {        
        ChiSquaredDistributionImpl chi = new ChiSquaredDistributionImpl(dimension);
        try {
          return Math.sqrt(chi.inverseCumulativeProbability(0.95));          
        } catch (MathException e) {
            throw new RuntimeException(e);
        }
    }

}
