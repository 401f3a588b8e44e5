/*
 * A mutable two-dimensional point of doubles. It offers polar offsets, distances, angles measured
 * anticlockwise from the positive x axis, exact and tolerant equality, rounding to text or to an
 * integer Point, and nine orderings. Each static comparator forwards to the compareBy method of
 * the same name on its first argument, so the ordering rules live in those instance methods. setX,
 * setY and add change the point in place, so a coordinate must not be changed while it is a key in
 * a hashed or sorted collection.
 */
package phd.dupenois.ci.geometry;

import java.awt.Point;
import java.util.Comparator;

public class Coordinate {

    private double x;
    
    private double y;

    public Coordinate(double x, double y) {

        this.x = x;
        this.y = y;
        
    }
    
    public double getX() {
        return x;
    }
    
    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * 
     * @param angle in radians. 0-360degs.
     * @param hypotenuese
     * @return the coordinate that is in direction angle and distance hypotenuese from this coordinate
     */
    public Coordinate getLocationFromMe(double angle, double hypotenuese) {

        // Each branch covers one quadrant or axis and, in exact arithmetic, gives x +
        // h·cos(angle), y + h·sin(angle). For example, from (1, 1) with angle PI and distance 2
        // the result is (-1, 1). Negative angles fall into the first-quadrant branch and angles
        // past 2PI fall into the last branch, and both still follow that formula.
        double targety;
        double targetx;

        // The four exact axis angles use addition alone, so no trigonometric rounding leaves a
        // tiny offset on the unchanged axis; Math.cos(Math.PI/2), for one, is not exactly zero as
        // a double.
        if(angle==0.0 || angle==2*Math.PI) {

            targety = y;
            targetx = x + hypotenuese;

        } else if(angle < Math.PI/2) {

            targetx = x + (Math.cos(angle) * hypotenuese);
            targety = y + (Math.sin(angle) * hypotenuese);

        } else if(angle==Math.PI/2) {

            targety = y + hypotenuese;
            targetx = x;

        } else if(angle < Math.PI) {

            // Second quadrant, measured back from PI: angle 3PI/4 with distance sqrt(2) from (0,
            // 0) gives about (-1, 1).
            double angleTo180 = Math.PI-angle;
            targetx = x - (Math.cos(angleTo180) * hypotenuese);
            targety = y + (Math.sin(angleTo180) * hypotenuese);

        } else if(angle==Math.PI) {

            targety = y;
            targetx = x - hypotenuese;

        } else if(angle < 3*Math.PI/2) {

            double angleFrom180 = angle-Math.PI;
            targetx = x - (Math.cos(angleFrom180) * hypotenuese);
            targety = y - (Math.sin(angleFrom180) * hypotenuese);

        } else if(angle==3*Math.PI/2) {

            targety = y - hypotenuese;
            targetx = x;

        } else {

            double angleTo360 = 2*Math.PI - angle;
            targetx = x + (Math.cos(angleTo360) * hypotenuese);
            targety = y - (Math.sin(angleTo360) * hypotenuese);

        }

        return new Coordinate(targetx,targety);

    }

    public double getDistance(Coordinate coordinate) {

        double xdiffsq = Math.pow(coordinate.getX()-this.getX(),2);
        double ydiffsq = Math.pow(coordinate.getY()-this.getY(),2);

        return Math.sqrt(xdiffsq + ydiffsq);

    }

    /**
     * Skips the square root, which keeps the same ordering at lower cost; for (0, 0) and (3, 4) it
     * returns 25, where getDistance returns 5.
     */
    public double getDistanceSquared(Coordinate coordinate) {

        double xdiffsq = Math.pow(coordinate.getX()-this.getX(),2);
        double ydiffsq = Math.pow(coordinate.getY()-this.getY(),2);

        return xdiffsq + ydiffsq;

    }

    /**
     * @param coordinate
     * @return angle in radians [0-2PI) from the x axis to coordinate with this point as origin
     */
    public double getAngleFromXAxis(Coordinate coordinate) {

        // Identical points, by the exact equals, have no direction and return 0. The axis cases
        // are settled next, so the atan divisions below never get a zero adjacent side.
        if(coordinate.equals(this)) return 0.0;

        if(coordinate.getX()==this.getX()) return (coordinate.getY()>this.getY()) ? Math.PI/2:Math.PI*3/2;

        if(coordinate.getY()==this.getY()) return (coordinate.getX()>this.getX()) ? 0:Math.PI;

        // The four remaining cases take atan of the positive y gap over the positive x gap and
        // place it in its quadrant, giving a value in [0, 2PI). For this = (0, 0) and coordinate =
        // (-1, -1), the last branch returns PI + PI/4 = 5PI/4.
        if(coordinate.getX()>this.getX()) {

            if(coordinate.getY()>this.getY()) {
                double opposite = coordinate.getY()-this.getY();
                double adjacent = coordinate.getX()-this.getX();

                return Math.atan(opposite/adjacent);
            } else {
                double opposite = this.getY()-coordinate.getY();
                double adjacent = coordinate.getX()-this.getX();

                return 2*Math.PI - Math.atan(opposite/adjacent);
            }

        } else {
            if(coordinate.getY()>this.getY()) {
                double opposite = coordinate.getY()-this.getY();
                double adjacent = this.getX()-coordinate.getX();

                return Math.PI - Math.atan(opposite/adjacent);
            } else {
                double opposite = this.getY()-coordinate.getY();
                double adjacent = this.getX()-coordinate.getX();

                return Math.PI + Math.atan(opposite/adjacent);
            }
        }

    }

    /**
     * Gives the unsigned angle at this point between the rays to point1 and point2, in [0, PI], by
     * the law of cosines. For this = (0, 0), point1 = (1, 0) and point2 = (0, 1), the sides are 1,
     * 1 and sqrt(2), so the cosine is (1 + 1 − 2) / 2 = 0 and the angle is PI/2.
     */
    public double getAngle(Coordinate point1, Coordinate point2) {
        
        double lengthSideOP1 = this.getDistance(point1);
        double lengthSideOP2 = this.getDistance(point2);
        double lengthSideP1P2 = point1.getDistance(point2);

        double myAngle = Math.pow(lengthSideOP1,2) + Math.pow(lengthSideOP2,2) - Math.pow(lengthSideP1P2,2);
        // Both points must differ from this, because a zero side makes the divisor zero and the
        // result NaN.
        myAngle /= (2*lengthSideOP1*lengthSideOP2);
        myAngle = Math.acos(myAngle);

        return myAngle;

    }

    @Override
    public boolean equals(Object other) {

        if (other == this) {
            return true;
        }

        if (!(other instanceof Coordinate)) {
            return false;
        }

        Coordinate coordinate = (Coordinate) other;
        // Compares both axes with ==, so 0.0 equals -0.0, but values that differ only by rounding
        // do not match.
        return coordinate.getX() == this.getX() && coordinate.getY() == this.getY();

    }

    /**
     * Tolerant match: each axis must differ by strictly less than 0.000009, so (1, 1) matches
     * (1.000005, 1) but not (1.00001, 1). It is not transitive and hashCode does not follow it, so
     * it cannot replace equals in hashed collections.
     */
    public boolean equalsCheck(Coordinate other){

        double xDiff = Math.abs(this.getX()-other.getX());
        double yDiff = Math.abs(this.getY()-other.getY());

        double allowedDiff = 0.000009;

        return xDiff<allowedDiff && yDiff<allowedDiff;

    }

    @Override
    public int hashCode() {

        int hash = 7;
        // Adding 0 turns -0.0 into 0.0, so the two zeros that equals holds equal hash alike.
        double x = this.x + 0.0d, y = this.y + 0.0d;
        hash = 79 * hash + (int) (Double.doubleToLongBits(x) ^ (Double.doubleToLongBits(x) >>> 32));
        hash = 79 * hash + (int) (Double.doubleToLongBits(y) ^ (Double.doubleToLongBits(y) >>> 32));

        return hash;

    }

    @Override
    public String toString(){

        return "(" + this.getX() + ", " + this.getY() + ")";

    }

    public String toString(int decimalPlaces){
    	
    	// Scales by 10^decimalPlaces, rounds with Math.round and scales back: 1.23456 with 2
    	// places becomes 123.456, then 123, then 1.23. The result is still printed by
    	// Double.toString, not padded to a fixed number of digits.
    	double tempx = Math.round(this.getX()*Math.pow(10, decimalPlaces))/Math.pow(10, decimalPlaces);
        double tempy = Math.round(this.getY()*Math.pow(10, decimalPlaces))/Math.pow(10, decimalPlaces);

        return "(" + tempx + ", " + tempy + ")";

    }
    
    /**
     * Moves this point in place by the argument's x and y; the argument itself is not changed.
     */
    public void add(Coordinate coord) {
        
        this.x += coord.getX();
        this.y += coord.getY();
        
    }

    /**
     * Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
     */
    public Point toPoint() {
        return new Point((int)Math.round(this.getX()),(int)Math.round(this.getY()));
    }

    @Override
    public Coordinate clone() {

        // Returns an independent copy, so moving the copy leaves this point unchanged.
        return new Coordinate(this.getX(),this.getY());
        
    }

    /******************************** COMPARATORS ********************************/

    public static final Comparator<Coordinate> XYComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByXY(arg1);
            }
            
        };

    /**
     * Orders points by squared distance from the origin, nearest first. Distinct points at the
     * same distance compare as 0: (3, 4) and (5, 0) both give 25, so a sorted set using this order
     * keeps only one of them.
     */
    public int compareByXY(Coordinate arg1) {

        double diff = Math.pow(this.getX(),2) + Math.pow(this.getY(),2) -
                      ( Math.pow(arg1.getX(),2) + Math.pow(arg1.getY(),2) );
        
        if(diff==0) return 0;
        if(diff<0) return -1;
        return 1;
        
    }

    public static final Comparator<Coordinate> MinXMaxYComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByMinXMaxY(arg1);
            }
            
        };

    /**
     * Ascending x, then descending y: (1, 5), (1, 2), (2, 9).
     */
    public int compareByMinXMaxY(Coordinate arg1) {

        double diff = this.getX() - arg1.getX();
        
        if(diff==0) {

            diff = arg1.getY()-this.getY();
            if(diff==0) return 0;
            if(diff<0) return -1;
            else return 1;

        } else if(diff<0) return -1;
        return 1;

    }

    public static final Comparator<Coordinate> MinXMinYComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByMinXMinY(arg1);
            }
            
        };

    /**
     * Ascending x, then ascending y: (1, 2), (1, 5), (2, 0).
     */
    public int compareByMinXMinY(Coordinate arg1) {

        double diff = this.getX() - arg1.getX();
        
        if(diff==0) {

            diff = this.getY()-arg1.getY();
            if(diff==0) return 0;
            if(diff<0) return -1;
            else return 1;

        } else if(diff<0) return -1;
        return 1;

    }

    public static final Comparator<Coordinate> MaxXMaxYComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByMaxXMaxY(arg1);
            }
            
        };

    /**
     * Subtracting this from arg1 reverses both keys, giving descending x, then descending y: (2,
     * 9), (2, 1), (1, 5).
     */
    public int compareByMaxXMaxY(Coordinate arg1) {

        double diff = arg1.getX() - this.getX();
        
        if(diff==0) {

            diff = arg1.getY()-this.getY();
            if(diff==0) return 0;
            if(diff<0) return -1;
            else return 1;

        } else if(diff<0) return -1;
        return 1;

    }

    public static final Comparator<Coordinate> MaxXMinYComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByMaxXMinY(arg1);
            }
            
        };

    /**
     * Descending x, then ascending y: (2, 1), (2, 9), (1, 5).
     */
    public int compareByMaxXMinY(Coordinate arg1) {

        double diff = arg1.getX() - this.getX();
        
        if(diff==0) {

            diff = this.getY()-arg1.getY();
            if(diff==0) return 0;
            if(diff<0) return -1;
            else return 1;

        } else if(diff<0) return -1;
        return 1;

    }

    public static final Comparator<Coordinate> MinYMaxXComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByMinYMaxX(arg1);
            }
            
        };

    /**
     * Ascending y, then descending x: (5, 1), (2, 1), (0, 3).
     */
    public int compareByMinYMaxX(Coordinate arg1) {

        double diff = this.getY() - arg1.getY();
        
        if(diff==0) {

            diff = arg1.getX()-this.getX();
            if(diff==0) return 0;
            if(diff<0) return -1;
            else return 1;

        } else if(diff<0) return -1;
        return 1;

    }

    public static final Comparator<Coordinate> MinYMinXComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByMinYMinX(arg1);
            }
            
        };

    /**
     * Ascending y, then ascending x: (2, 1), (5, 1), (0, 3).
     */
    public int compareByMinYMinX(Coordinate arg1) {

        double diff = this.getY() - arg1.getY();
        
        if(diff==0) {

            diff = this.getX()-arg1.getX();
            if(diff==0) return 0;
            if(diff<0) return -1;
            else return 1;

        } else if(diff<0) return -1;
        return 1;

    }

    public static final Comparator<Coordinate> MaxYMaxXComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByMaxYMaxX(arg1);
            }
            
        };

    /**
     * Descending y, then descending x: (5, 3), (2, 3), (9, 1).
     */
    public int compareByMaxYMaxX(Coordinate arg1) {

        double diff = arg1.getY() - this.getY();
        
        if(diff==0) {

            diff = arg1.getX()-this.getX();
            if(diff==0) return 0;
            if(diff<0) return -1;
            else return 1;

        } else if(diff<0) return -1;
        return 1;

    }

    public static final Comparator<Coordinate> MaxYMinXComparator
                                = new Comparator<Coordinate>() {
            
            public int compare(Coordinate arg0, Coordinate arg1) {
                return arg0.compareByMaxYMinX(arg1);
            }
            
        };

    /**
     * Descending y, then ascending x: (2, 3), (5, 3), (9, 1).
     */
    public int compareByMaxYMinX(Coordinate arg1) {

        double diff = arg1.getY() - this.getY();
        
        if(diff==0) {

            diff = this.getX()-arg1.getX();
            if(diff==0) return 0;
            if(diff<0) return -1;
            else return 1;

        } else if(diff<0) return -1;
        return 1;

    }

}
