/*
 * Describes a pattern's orientation as the gradient of its principal component vector, the second
 * component divided by the first. A zero first component gives a signed infinity instead of
 * dividing. asDouble turns NaN into positive infinity, and normalise maps any infinity to 1, so
 * both cases end at 1. main builds three dots on the line y = x and computes the value without
 * printing it; the out helpers print a string or a Jama matrix.
 */
package phd.dupenois.ci.descriptors.orientation;

import Jama.Matrix;

import java.io.IOException;

import phd.dupenois.ci.descriptors.Descriptor;
import phd.dupenois.ci.dotpatterns.Dot;
import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.utilities.StringUtils;

public class PCVectorGradient extends Descriptor<Double> {

    private static PCVectorGradient instance;

    public static void main(String[] args) throws IOException {
        out("Trial eigenvalue");
        DotPattern p = new DotPattern();
        p.addDot(new Dot(1, 1));
        p.addDot(new Dot(2, 2));
        p.addDot(new Dot(3, 3));
        p.finalise();

        PCVectorGradient pcVectorGradient = new PCVectorGradient();
        pcVectorGradient.value(p);

    }

    public static void out(String out) {
        System.out.println(out);
    }

    public static void out(Matrix out) {
        // Rows are separated by StringUtils.nl and columns by a comma and tab, so the 2x2 matrix
        // [[1,2],[3,4]] prints as "1.0,\t2.0", a newline, then "3.0,\t4.0".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < out.getRowDimension(); i++) {
            if (i != 0) {
                builder.append(StringUtils.nl);
            }
            for (int j = 0; j < out.getColumnDimension(); j++) {
                if (j != 0) {
                    builder.append(",\t");
                }
                builder.append(out.get(i, j));
            }
        }
        out(builder.toString());
    }

    @Override
    public Double value(DotPattern pattern) {
        double[] pcV = pattern.getPrincipalComponentVectorAsArray();
        // With a zero first component the sign comes from the second one: (0, 1) gives +infinity,
        // (0, -1) gives -infinity, and (0, 0) also gives -infinity because 0 > 0 is false.
        // Otherwise, for example, (2, 1) gives 0.5.
        if (pcV[0] == 0) {
            return pcV[1] > 0 ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        } else {
            return pcV[1] / pcV[0];
        }
    }

    @Override
    public double asDouble(DotPattern pattern) {
        double value = value(pattern);
        // A zero first component is already handled in value, so NaN can only come from NaN or
        // infinite components; it becomes +infinity, which normalise then maps to 1.
        if (Double.isNaN(value)) {
            return Double.POSITIVE_INFINITY;
        } else {
            return value;
        }
    }

    static public Double getValue(DotPattern pattern) {
        if (instance == null) {
            instance = new PCVectorGradient();
        }
        return instance.value(pattern);
    }

    public static double getValueAsDouble(DotPattern pattern) {
        if (instance == null) {
            instance = new PCVectorGradient();
        }
        return instance.asDouble(pattern);
    }

    @Override
    public double normalise(double value, double minValue, double maxValue) {
        if (Double.isInfinite(value)) {
            return 1;
        } else {
            return super.normalise(value, 0, maxValue);
        }
    }
}
