/*
 * One direction along an edge, holding start and end coordinates, its Edge, and two links to other
 * darts, sigma and alpha. The constructor leaves both links null until the setters fill them.
 */
package phd.dupenois.ci.geometry;

public class Dart {

    private Dart sigma;

    private Dart alpha;

    private Edge edge;


    private Coordinate start;

    private Coordinate end;

    public Dart(Coordinate start, Coordinate end, Edge edge) {

        this.start = start;
        this.end = end;

        this.edge = edge;

    }

    public Dart getSigma() {
        return sigma;
    }

    public void setSigma(Dart sigma) {
        this.sigma = sigma;
    }

    public Dart getAlpha() {
        return alpha;
    }

    public void setAlpha(Dart alpha) {
        this.alpha = alpha;
    }

    public Coordinate getStart() {
        return start;
    }

    public Coordinate getEnd() {
        return end;
    }

    @Override
    public int hashCode(){

        int hash = 3;
        // Hashes on start alone, which stays consistent with equals because equal darts share a
        // start.
        hash = 47 * hash + (this.start != null ? this.start.hashCode() : 0);

        return hash;

    }

    @Override
    public boolean equals(Object other){

        if (other == this) {
            return true;
        }

        if (!(other instanceof Dart)) {
            return false;
        }

        Dart oDart = (Dart)other;

        return(oDart.getStart().equals(this.getStart()) && oDart.getEnd().equals(this.getEnd()));

    }

    /**
     * Follows the links from left to right: each 'a' steps to alpha, each 's' steps to sigma, and
     * any other character is skipped, so "as" means getAlpha().getSigma(). An unset link yields
     * null, and a further step then throws NullPointerException.
     */
    public Dart function(String functionStr) {

        char[] charArr = functionStr.toCharArray();

        Dart dart = this;

        for(char c : charArr) {

            if(c=='a') dart = dart.getAlpha();
            else if(c=='s') dart = dart.getSigma();

        }

        return dart;

    }

    public Edge getEdge() {
        return edge;
    }

    @Override
    public String toString() {
        return this.getStart() + "->" + this.getEnd();
    }

}
