/*
 * Models one triangle of a Delaunay triangulation, or a degenerate two-point triangle when the
 * third vertex is null. The constructor fixes the vertices once, optionally reordering them, and
 * derives the edges from them; nothing reassigns vertices or edges afterwards. Adjacency is found
 * through shared vertices: sharedVertices feeds sharedEdge, getTriangleOppositeVertex maps that
 * edge to a slot number, and addAdjacent/removeAdjacent write the slot. Equality, hashing and the
 * many orderings all read the stored vertices, and each ordering ranks triangles by a single
 * extreme vertex picked from a sorted copy of the vertices.
 */
package phd.dupenois.ci.footprints.algorithms.chihull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.Edge;

/**
 * The natural order compares only the vertex chosen by getVertexMinXMaxY, so two triangles that
 * differ elsewhere but share that extreme vertex can compare as 0 while not being equal.
 */
public class DelaunayTriangle implements Comparable<DelaunayTriangle>
{
    /** The vertices */
    private Coordinate vertex1;
    /**
     * vertex3 is null for a degenerate triangle; after a sorting construction vertex1 is the first
     * coordinate under Coordinate.compareByMinXMinY.
     */
    private Coordinate vertex2;
    private Coordinate vertex3;

    /** Adjacent Triangles. -- Edge denoted by the opposite Vertex num */
    private DelaunayTriangle adjacentTriangle1;
    /**
     * Slot N holds the neighbour across the edge that does not touch vertexN, so adjacentTriangle3
     * lies across edge1to2, slot 1 across edge2to3 and slot 2 across edge3to1; the constructor
     * leaves all three null.
     */
    private DelaunayTriangle adjacentTriangle2;
    private DelaunayTriangle adjacentTriangle3;


    /**The Edges Of this Triangle */
    private phd.dupenois.ci.geometry.Edge edge1to2; //can never be null
    /**
     * All three edges are built once by the constructor from the stored vertices, which are
     * private and never reassigned, so edges and vertices stay consistent.
     */
    private phd.dupenois.ci.geometry.Edge edge2to3; //null if degenerate
    private phd.dupenois.ci.geometry.Edge edge3to1; //null if degenerate or all 3 vertices on one line

    /**
     * Builds a degenerate two-point triangle, sorted so vertex1 is the lesser coordinate by
     * compareByMinXMinY.
     */
    public DelaunayTriangle(Coordinate vertex1, Coordinate vertex2)
    {
        this(vertex1,vertex2,null,true);
    }

    public DelaunayTriangle(Coordinate vertex1, Coordinate vertex2, boolean sort)
    {
        this(vertex1,vertex2,null,sort);
    }

    public DelaunayTriangle(Coordinate vertex1, Coordinate vertex2, Coordinate vertex3)
    {
        this(vertex1, vertex2,vertex3,true);
    }
    /**
     * When sorting, vertex1 becomes the min-x/min-y vertex and the other two
     * are ordered by the side of the first edge the third vertex lies on.
     */
    public DelaunayTriangle(Coordinate vertex1, Coordinate vertex2, Coordinate vertex3, boolean sort)
    {
        // The sort leaves out a null vertex3, so the degenerate branch reads only two entries from
        // the sorted list.
        if( sort )
        {
            ArrayList<Coordinate> sorted = sortCoordinatesMinXMinY(vertex1, vertex2, vertex3);

            this.vertex1 = sorted.get(0);
            if( vertex3 == null )
            {
                this.vertex2 = sorted.get(1);
                this.vertex3 = null;
            }
            else
            {
                // The side of the line from the first to the second sorted point on which the
                // third lies decides which remaining point becomes vertex2. Example: sorted (0,0),
                // (2,0), (1,1); if the test gives a negative value for (1,1), vertex2 is (1,1) and
                // vertex3 is (2,0), otherwise the sorted order stays.
                Edge edgeto2 = new Edge(sorted.get(0),sorted.get(1));
                int inRelation = edgeto2.coordinateInRelationToLine(sorted.get(2));

                if(inRelation<0)
                {
                    this.vertex2 = sorted.get(2);
                    this.vertex3 = sorted.get(1);
                }
                else if(inRelation>0)
                {
                    this.vertex2 = sorted.get(1);
                    this.vertex3 = sorted.get(2);
                }
                else //on line: keep sorted order
                {
                    this.vertex2 = sorted.get(1);
                    this.vertex3 = sorted.get(2);
                }
            }
        }
        else
        {
            // Without sorting the caller's order is kept, so vertex1 need not be the minimum; the
            // getVertex* methods sort their own copy and do not rely on it.
            this.vertex1 = vertex1;
            this.vertex2 = vertex2;
            this.vertex3 = vertex3;
        }

        edge1to2 = new Edge(this.vertex1, this.vertex2);

        if( !isDegenerate() )
        {
            edge2to3 = new Edge(this.vertex2,this.vertex3);

            // A vertex3 that Edge.isOnLine places on edge1to2 leaves edge3to1 null; isAll3OnLine
            // and getEdges read that null to treat the triangle as collinear with two edges.
            if ( !edge1to2.isOnLine(this.vertex3) )
            {
                edge3to1 = new Edge( this.vertex3, this.vertex1);
            }
        }
    }

    public boolean isDegenerate()
    {
         return vertex3 == null;
    }

    public boolean isAll3OnLine()
    {
        // True only for a non-degenerate triangle whose constructor found vertex3 on edge1to2.
        return edge2to3 != null && edge3to1 == null;
    }


    /**
     * Two or more common vertices select one of this triangle's own Edge objects; three common
     * vertices give edge1to2. For a collinear triangle whose common vertices are vertex3 and
     * vertex1 the result is null because edge3to1 was never built, so isTriangleAdjacent reports
     * false there.
     */
    public Edge sharedEdge(DelaunayTriangle other)
    {
        Coordinate[] sharedCoords = sharedVertices(other);
        if(sharedCoords.length > 1 )
        {
            //We have a shared edge

            List<Coordinate> dummyList = Arrays.asList(sharedCoords);
            if( dummyList.contains(vertex1) && dummyList.contains(vertex2) )
            {
                return getEdge1to2();
            }
            else if( dummyList.contains(vertex2) && dummyList.contains(vertex3))
            {
                return getEdge2to3();
            }
            else //vertices 3 and 1 are shared
            {
                return getEdge3to1();
            }
        }
        else
        {
            return null;
        }
    }

    /**
     * Each vertex of other is searched for linearly among this triangle's vertices using
     * Coordinate.equals; results keep the order of other's vertices, and a degenerate triangle
     * contributes at most two.
     */
    public Coordinate[] sharedVertices(DelaunayTriangle other)
    {
        ArrayList<Coordinate> vertices = new ArrayList<Coordinate>();


        Coordinate[] coordinates = getVertices();
        Coordinate[] otherCoordinates = other.getVertices();
        for(Coordinate otherCoordinate : otherCoordinates )
        {
            boolean match = false;
            int i=0;
            // The loop stops at the first equal vertex, so each of other's vertices is added at
            // most once.
            while(!match && i<coordinates.length )
            {
                match = otherCoordinate.equals(coordinates[i++]);
            }
            if(match)
            {
                vertices.add(otherCoordinate);
            }
        }
        return vertices.toArray(new Coordinate[vertices.size()]);
    }

    /**
     * A new array is built on each call, so the getVertex* methods can sort it without disturbing
     * the vertex fields.
     */
    public Coordinate[] getVertices()
    {
        Coordinate[] coordinates;
        if(isDegenerate())
        {
            coordinates = new Coordinate[2];
            coordinates[0] = vertex1;
            coordinates[1] = vertex2;

        }
        else
        {
            coordinates = new Coordinate[3];
            coordinates[0] = vertex1;
            coordinates[1] = vertex2;
            coordinates[2] = vertex3;
        }
        return coordinates;
    }

    public boolean isTriangleAdjacent(DelaunayTriangle other)
    {
        return sharedEdge(other) != null;
    }

    /**
     * Returns the number of the vertex not on the shared edge (3 for edge1to2, 1 for edge2to3, 2
     * for edge3to1), or -1 when there is no shared edge.
     */
    public int  getTriangleOppositeVertex(DelaunayTriangle other)
    {
        Edge line = sharedEdge(other);
        if( line == null )
        {
            return -1;
        }
        else if( line.equals(getEdge1to2()) )
        {
            return 3;
        }
        else if( line.equals(getEdge2to3()) )
        {
            return 1;
        }
        else if( line.equals(getEdge3to1()) )
        {
            return 2;
        }
        else
        {
            return -1;
        }
    }


    /**
     * Links only this side of the pair; other's slots are untouched, and a triangle sharing no
     * edge is silently ignored.
     */
    public void addAdjacent(DelaunayTriangle other)
    {
        int oppositeVertex = getTriangleOppositeVertex(other);
        if( oppositeVertex == 1 )   setAdjacentTriangle1(other);
        else if( oppositeVertex == 2 ) setAdjacentTriangle2(other);
        else if( oppositeVertex == 3 ) setAdjacentTriangle3(other);
    }


    /**
     * The slot is found by recomputing the shared edge, so this clears nothing once the two
     * triangles no longer share an edge; it nulls the slot whatever triangle is stored there.
     */
    public void removeAdjacent(DelaunayTriangle other)
    {
        int oppositeVertex = getTriangleOppositeVertex(other);
        if( oppositeVertex == 1 )   setAdjacentTriangle1(null);
        else if( oppositeVertex == 2 ) setAdjacentTriangle2(null);
        else if( oppositeVertex == 3 ) setAdjacentTriangle3(null);
    }

    public Coordinate getVertex1()
    {
        return vertex1;
    }

    public Coordinate getVertex2()
    {
        return vertex2;
    }

    public Coordinate getVertex3()
    {
        return vertex3;
    }

    /**
     * Because of the fallback in getAdjacentTriangle this may return the neighbour from slot 3 or
     * 2 when slot 1 is empty.
     */
    public DelaunayTriangle getAdjacentTriangle1()
    {
        return getAdjacentTriangle(1);
    }

    public void setAdjacentTriangle1(DelaunayTriangle adjacentTriangle1)
    {
        this.adjacentTriangle1 = adjacentTriangle1;
    }

    public DelaunayTriangle getAdjacentTriangle2()
    {
        return getAdjacentTriangle(2);
    }

    public void setAdjacentTriangle2(DelaunayTriangle adjacentTriangle2)
    {
        this.adjacentTriangle2 = adjacentTriangle2;
    }

    public DelaunayTriangle getAdjacentTriangle3()
    {
        return getAdjacentTriangle(3);
    }

    public void setAdjacentTriangle3(DelaunayTriangle adjacentTriangle3)
    {
        this.adjacentTriangle3 = adjacentTriangle3;
    }

    /**
     * Returns the requested adjacent triangle, falling back 1 -> 3 -> 2 -> 1
     * when it is missing.
     */
    private DelaunayTriangle getAdjacentTriangle(int number)
    {
        // Starting at the requested slot, each missing slot moves on in the cycle 1 to 3 to 2 to
        // 1, and the loop runs at most three times. Example: number 2 with only slot 3 set: slot 2
        // is empty so number becomes 1, slot 1 is empty so it becomes 3, and adjacentTriangle3 is
        // returned. All three empty gives null, and a number outside 1 to 3 matches no branch and
        // also gives null.
        DelaunayTriangle adjacentTriangle  = null;
        for(int i=0; i<3 && adjacentTriangle == null; i++)
        {
            if(number == 1)
            {
                    if( adjacentTriangle1 != null )
                    {
                        adjacentTriangle  = adjacentTriangle1;
                    }
                    else
                    {
                        number = 3;
                    }
            }
            else if(number == 2)
            {
                    if( adjacentTriangle2 != null )
                    {
                        adjacentTriangle  = adjacentTriangle2;
                    }
                    else
                    {
                        number = 1;
                    }
            }
            else if(number ==3)
            {
                    if( adjacentTriangle3 != null )
                    {
                        adjacentTriangle  = adjacentTriangle3;
                    }
                    else
                    {
                        number = 2;
                    }
            }
        }
        return adjacentTriangle;
    }

    /**
     * Collections.sort is stable, so coordinates that compare as 0 keep their argument order.
     */
    private ArrayList<Coordinate> sortCoordinatesMinXMinY(Coordinate c1, Coordinate c2, Coordinate c3)
    {
        ArrayList<Coordinate> coords = new ArrayList<Coordinate>();
        coords.add(c1);
        coords.add(c2);
        if(c3 != null)
        {
            coords.add(c3);
        }
        Collections.sort(coords, new Comparator<Coordinate>()
        {
            public int compare( Coordinate first, Coordinate second)
            {
                return first.compareByMinXMinY(second);
            }
        });
        return coords;
    }

    public Edge getEdge1to2()
    {
        return edge1to2;
    }

    public Edge getEdge2to3()
    {
        return edge2to3;
    }

    public Edge getEdge3to1()
    {
        return edge3to1;
    }

    /**
     * The array length follows the shape: one edge when degenerate, two when collinear, three
     * otherwise, so no entry is null.
     */
    public Edge[] getEdges()
    {
        Edge[] edges;

        if( isDegenerate() )
        {
            edges = new Edge[1];
            edges[0] = getEdge1to2();
        }
        else if( isAll3OnLine() )
        {
            edges = new Edge[2];
            edges[0] = getEdge1to2();
            edges[1] = getEdge2to3();
        }
        else
        {
            edges = new Edge[3];
            edges[0] = getEdge1to2();
            edges[1] = getEdge2to3();
            edges[2] = getEdge3to1();
        }

        return edges;
    }

    /**
     * Vertices are compared position by position, so two triangles over the same points are equal
     * only if both stored them in the same order; a degenerate and a non-degenerate triangle are
     * never equal.
     */
    public boolean equals( Object obj )
    {
        if( ! (obj instanceof DelaunayTriangle) ) return false;

        if( obj == this ) return true;

        DelaunayTriangle other = (DelaunayTriangle) obj;

        if( this.isDegenerate() &&  other.isDegenerate())
        {
            if(other.getVertex1().equals(getVertex1()) && other.getVertex2().equals(getVertex2()))
            {
                return true;
            }
        }
        else if( !this.isDegenerate() &&  !other.isDegenerate() )
        {
            if(other.getVertex1().equals(getVertex1()) && other.getVertex2().equals(getVertex2()) && other.getVertex3().equals(getVertex3()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Combines the vertices in stored order to match the positional test in equals, giving ((5*41
     * + h1)*41 + h2)*41 + h3 with int overflow wrapping; a null vertex3 contributes 0.
     */
    public int hashCode() {
        int hash = 5;
        hash = 41 * hash + (null != this.vertex1 ? this.vertex1.hashCode() : 0);
        hash = 41 * hash + (null != this.vertex2 ? this.vertex2.hashCode() : 0);
        hash = 41 * hash + (null != this.vertex3 ? this.vertex3.hashCode() : 0);
        return hash;
    }

   /**
    * Shows the edges joined by arrows, one, two or three of them depending on whether the triangle
    * is degenerate, collinear or full.
    */
   public String toString()
   {
       if( isDegenerate() )

       {
           return "[" + edge1to2.toString() + "]";
       }
       else if(isAll3OnLine() )
       {
           return "[" + edge1to2 + "]-->[" +edge2to3+"]";
       }
       return "[" + edge1to2 + "]-->[" + edge2to3 + "]-->[" + edge3to1 + "]";

   }

    public int compareTo(DelaunayTriangle other)
    {
        return this.compareByMinXMaxY(other);
    }

    /**
     * Each of these shared comparators holds no state and delegates to the matching compareBy
     * method, ranking triangles by one extreme vertex.
     */
    public static final ComparatorTrianglesByMinYMaxX comparatorTrianglesByMinYMaxX  = new ComparatorTrianglesByMinYMaxX();
    public static final class ComparatorTrianglesByMinYMaxX implements Comparator<DelaunayTriangle>
    {
        public int compare(DelaunayTriangle first, DelaunayTriangle second)
        {
            return first.compareByMinYMaxX(second);
        }
    }
    public static final ComparatorTrianglesByMinYMinX comparatorTrianglesByMinYMinX  = new ComparatorTrianglesByMinYMinX();
    public static final class ComparatorTrianglesByMinYMinX implements Comparator<DelaunayTriangle>
    {
        public int compare(DelaunayTriangle first, DelaunayTriangle second)
        {
            return first.compareByMinYMinX(second);
        }
    }

    public static final ComparatorTrianglesByMaxYMaxX comparatorTrianglesByMaxYMaxX  = new ComparatorTrianglesByMaxYMaxX();
    public static final class ComparatorTrianglesByMaxYMaxX implements Comparator<DelaunayTriangle>
    {
        public int compare(DelaunayTriangle first, DelaunayTriangle second)
        {
            return first.compareByMaxYMaxX(second);
        }
    }
    public static final ComparatorTrianglesByMaxYMinX comparatorTrianglesByMaxYMinX  = new ComparatorTrianglesByMaxYMinX();
    public static class ComparatorTrianglesByMaxYMinX implements Comparator<DelaunayTriangle>
    {
        public int compare(DelaunayTriangle first, DelaunayTriangle second)
        {
            return first.compareByMaxYMinX(second);
        }
    }
    public static final ComparatorTrianglesByMinXMaxY comparatorTrianglesByMinXMaxY = new ComparatorTrianglesByMinXMaxY();
    public static final class ComparatorTrianglesByMinXMaxY implements Comparator<DelaunayTriangle>
    {
        public int compare(DelaunayTriangle first, DelaunayTriangle second)
        {
            return first.compareByMinXMaxY(second);
        }
    }
    public static final ComparatorTrianglesByMinXMinY comparatorTrianglesByMinXMinY = new ComparatorTrianglesByMinXMinY();
    public static final class ComparatorTrianglesByMinXMinY implements Comparator<DelaunayTriangle>
    {
        public int compare(DelaunayTriangle first, DelaunayTriangle second)
        {
            return first.compareByMinXMinY(second);
        }
    }

    public static final ComparatorTrianglesByMaxXMaxY comparatorTrianglesByMaxXMaxY = new ComparatorTrianglesByMaxXMaxY();
    public static final class ComparatorTrianglesByMaxXMaxY implements Comparator<DelaunayTriangle>
    {
        public int compare(DelaunayTriangle first, DelaunayTriangle second)
        {
            return first.compareByMaxXMaxY(second);
        }
    }
    public static final ComparatorTrianglesByMaxXMinY comparatorTrianglesByMaxXMinY = new ComparatorTrianglesByMaxXMinY();
    public static final class ComparatorTrianglesByMaxXMinY implements Comparator<DelaunayTriangle>
    {
        public int compare(DelaunayTriangle first, DelaunayTriangle second)
        {
            return first.compareByMaxXMinY(second);
        }
    }

    /**
     * Each compareBy method takes from both triangles the vertex first under the named Coordinate
     * ordering and compares those two vertices with that same ordering; the remaining vertices
     * never affect the result.
     */
    public int compareByMinXMaxY(DelaunayTriangle other)
    {
        return getVertexMinXMaxY().compareByMinXMaxY(other.getVertexMinXMaxY());
    }

    public int compareByMinXMinY(DelaunayTriangle other)
    {
        return getVertexMinXMinY().compareByMinXMinY(other.getVertexMinXMinY());
    }

    public int compareByMaxXMaxY(DelaunayTriangle other)
    {
        return getVertexMaxXMaxY().compareByMaxXMaxY(other.getVertexMaxXMaxY());
    }

    public int compareByMaxXMinY(DelaunayTriangle other)
    {
        return getVertexMaxXMinY().compareByMaxXMinY(other.getVertexMaxXMinY());
    }

    public int compareByMinYMaxX(DelaunayTriangle other)
    {
        return getVertexMinYMaxX().compareByMinYMaxX(other.getVertexMinYMaxX());
    }

    public int compareByMinYMinX(DelaunayTriangle other)
    {
        return getVertexMinYMinX().compareByMinYMinX(other.getVertexMinYMinX());
    }

    public int compareByMaxYMaxX(DelaunayTriangle other)
    {
        return getVertexMaxYMaxX().compareByMaxYMaxX(other.getVertexMaxYMaxX());
    }

    public int compareByMaxYMinX(DelaunayTriangle other)
    {
        return getVertexMaxYMinX().compareByMaxYMinX(other.getVertexMaxYMinX());
    }

    /**
     * Sorts a fresh copy of the vertices and returns the first, so a degenerate triangle chooses
     * between only two points and the fields keep their order.
     */
    public Coordinate getVertexMinXMinY()
    {
        Coordinate[] vertices = getVertices();
        Arrays.sort(vertices, new Comparator<Coordinate>()
        {
            public int compare(Coordinate first, Coordinate second)
            {
                return first.compareByMinXMinY(second);
            }
        });
        return vertices[0];
    }
    /**
     * Same pattern as getVertexMinXMinY, differing only in the Coordinate comparison; the six
     * methods below repeat it.
     */
    public Coordinate getVertexMinXMaxY()
    {
        Coordinate[] vertices = getVertices();
        Arrays.sort(vertices, new Comparator<Coordinate>()
        {
            public int compare(Coordinate first, Coordinate second)
            {
                return first.compareByMinXMaxY(second);
            }
        });
        return vertices[0];
    }

    public Coordinate getVertexMaxXMinY()
    {
        Coordinate[] vertices = getVertices();
        Arrays.sort(vertices, new Comparator<Coordinate>()
        {
            public int compare(Coordinate first, Coordinate second)
            {
                return first.compareByMaxXMinY(second);
            }
        });
        return vertices[0];
    }

    public Coordinate getVertexMaxXMaxY()
    {
        Coordinate[] vertices = getVertices();
        Arrays.sort(vertices, new Comparator<Coordinate>()
        {
            public int compare(Coordinate first, Coordinate second)
            {
                return first.compareByMaxXMaxY(second);
            }
        });
        return vertices[0];
    }

    public Coordinate getVertexMinYMinX()
    {
        Coordinate[] vertices = getVertices();
        Arrays.sort(vertices, new Comparator<Coordinate>()
        {
            public int compare(Coordinate first, Coordinate second)
            {
                return first.compareByMinYMinX(second);
            }
        });
        return vertices[0];
    }

    public Coordinate getVertexMinYMaxX()
    {
        Coordinate[] vertices = getVertices();
        Arrays.sort(vertices, new Comparator<Coordinate>()
        {
            public int compare(Coordinate first, Coordinate second)
            {
                return first.compareByMinYMaxX(second);
            }
        });
        return vertices[0];
    }

    public Coordinate getVertexMaxYMinX()
    {
        Coordinate[] vertices = getVertices();
        Arrays.sort(vertices, new Comparator<Coordinate>()
        {
            public int compare(Coordinate first, Coordinate second)
            {
                return first.compareByMaxYMinX(second);
            }
        });
        return vertices[0];
    }

    /**
     * The last of the extreme-vertex pickers; it reads no null vertex3, since getVertices leaves
     * it out for degenerate triangles.
     */
    public Coordinate getVertexMaxYMaxX()
    {
        Coordinate[] vertices = getVertices();
        Arrays.sort(vertices, new Comparator<Coordinate>()
        {
            public int compare(Coordinate first, Coordinate second)
            {
                return first.compareByMaxYMaxX(second);
            }
        });
        return vertices[0];
    }
}
