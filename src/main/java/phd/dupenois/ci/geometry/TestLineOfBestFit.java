/*
 * Builds a list of two coordinates, asks it for its OLS line, and prints that line's slope with
 * the list's sample coefficient correlation.
 */
package phd.dupenois.ci.geometry;

public class TestLineOfBestFit {

    public static void main(String[] args) {
        CoordinateList coordinates = new CoordinateList<>(new Coordinate[]{
            new Coordinate(1, 2),
            new Coordinate(2, 1)
        });
        Line bestFit = coordinates.getOLSLine();
        System.out.println("Gradient " + bestFit.getSlope() + " Coefficient Correlation: " + coordinates.getSampleCoefficientCorrelation());        
    }

}
