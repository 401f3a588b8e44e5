package phd.dupenois.ci.utilities;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JPanel;

import phd.dupenois.ci.geometry.Circle;
import phd.dupenois.ci.geometry.Coordinate;
import phd.dupenois.ci.geometry.Line;

/**
 * <p>
 * A very quick and simple way to draw simple graphs for quick debugging.
 * </p>
 */
public class QuickGraph implements MouseListener, MouseWheelListener, MouseMotionListener, ComponentListener {

    private JFrame frame;
    /**
     * Zoom is graph units per screen pixel, so screen position = graph position / zoom, and a
     * larger zoom shows more of the graph.
     */
    private JPanel panel;

    /**
     * Controls the color that will be drawn for the grid.
     */
    private static Color COLOUR_GRID = Color.GRAY;
    /**
     * Controls the color that will be drawn for the 0,0 origin lines.
     */
    private static Color COLOUR_ORIGIN = Color.BLACK;

    /**
     * Whether the coordinates should be shown next to points.
     */
    private boolean showCoordinateText = false;

    /**
     * Controls the spacing of the grid in graph units.
     */
    private int gridSpacing = 10;

    /**
     * The position of the bottom left corner of the graph in coordinate terms.
     * 
     */
    private Point bottomLeft;
    private boolean mouseIn;
    private Point dragStart;
    /**
     * The multiplier where 1 coordinate = 1 on the screen.
     */
    private double zoom;

    /**
     * The normal mouse cursor.
     */
    private java.awt.Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    /**
     * The draggable mouse cursor.
     */
    private java.awt.Cursor dragCursor = new Cursor(Cursor.MOVE_CURSOR);

    /**
     * Each shape is a key, so adding a key already present keeps one entry holding the newest
     * style. Adds, clears and the paint loops all lock on this instance.
     */
    private HashMap<Coordinate, PointStyle> points;
    private HashMap<Line, LineStyle> lines;
    private HashMap<Circle, LineStyle> circles;

    /**
     * Whether the coordinates should be shown next to points.
     */
    public boolean isShowCoordinateText() {
        return showCoordinateText;
    }

    /**
     * Whether the coordinates should be shown next to points.
     */
    public void setShowCoordinateText(boolean showCoordinateText) {
        this.showCoordinateText = showCoordinateText;
    }

    public static class PointStyle {
        public Color colour = Color.red;
        public double radius = 3;
    }

    public static class LineStyle {
        public Color colour = Color.blue;
        public Stroke stroke = new BasicStroke(2.0f);
    }

    /**
     * Construct a new instance with the given title bar text.
     * 
     * @param title
     *            The text for the graph title bar.
     * @param exitOnClose
     *            Whether the program should exit when closed.
     */
    public QuickGraph(String title, boolean exitOnClose) {
        panel = new JPanel() {
            // Antialiasing is switched on before any drawing for every repaint.
            public void paint(Graphics g) {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                paintGraph((Graphics2D) g);
            }
        };
        frame = new JFrame(title);
        frame.setSize(new Dimension(500, 500));

        frame.setLayout(new BorderLayout());
        frame.add(panel);

        if (exitOnClose) {
            frame.addWindowListener(new WindowListener() {
                public void windowOpened(WindowEvent e) {}

                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }

                public void windowClosed(WindowEvent e) {}

                public void windowIconified(WindowEvent e) {}

                public void windowDeiconified(WindowEvent e) {}

                public void windowActivated(WindowEvent e) {}

                public void windowDeactivated(WindowEvent e) {}
            });
        }

        points = new HashMap<Coordinate, PointStyle>();
        lines = new HashMap<Line, LineStyle>();
        circles = new HashMap<Circle, LineStyle>();
        bottomLeft = new Point(0, 0);
        zoom = 1;
        setListeners();
    }

    private void setListeners() {
        panel.addMouseListener(this);
        panel.addMouseWheelListener(this);
        panel.addMouseMotionListener(this);
        panel.addComponentListener(this);
    }

    /**
     * Show the graph display window.
     * <p>
     * This is done in a separate thread.
     */
    public void show() {
        // setVisible runs on a separate thread, so show returns at once.
        new Thread(new Runnable() {
            public void run() {
                frame.setVisible(true);
            }
        }).start();
    }

    /**
     * Add a point to the graph with a default color/style.
     * 
     * @param point
     *            The location of the point.
     */
    public void addPoint(Coordinate point) {
        addPoint(point, new PointStyle());
    }

    /**
     * Add a point to the graph with a given color/style.
     * 
     * @param point
     *            The location of the point.
     * @param style
     *            The style for the point.
     */
    public synchronized void addPoint(Coordinate point, PointStyle style) {
        points.put(point, style);
        panel.repaint();
    }

    /**
     * Add a line to the graph with a default style.
     * 
     * @param line
     *            The line to add.
     */
    public void addLine(Line line) {
        addLine(line, new LineStyle());
    }

    /**
     * Add a line to the graph with a given style.
     * 
     * @param line
     *            The line to show.
     * @param style
     *            The style for the line.
     */
    public synchronized void addLine(Line line, LineStyle style) {
        lines.put(line, style);
        panel.repaint();
    }

    /**
     * Add a circle to the graph with a default style.
     * 
     * @param circle
     *            The circle to add.
     */
    public void addCircle(Circle circle) {
        addCircle(circle, new LineStyle());
    }

    /**
     * Add a circle to the graph with a given style.
     * 
     * @param circle
     *            The circle to show.
     * @param style
     *            The style for the circle.
     */
    public synchronized void addCircle(Circle circle, LineStyle style) {
        circles.put(circle, style);
        panel.repaint();
    }

    /**
     * Update the graph for a repaint.
     * <p>
     * Useful when directly messing with the data and not using clear*() or
     * add*() methods.
     */
    public void repaint() {
        panel.repaint();
    }

    /**
     * Clear all points, lines and circles from the graph.
     */
    public synchronized void clear() {
        // New maps replace the old ones rather than emptying them. A map that is already drawn is
        // never changed in place.
        points = new HashMap<Coordinate, PointStyle>();
        lines = new HashMap<Line, LineStyle>();
        circles = new HashMap<Circle, LineStyle>();
        panel.repaint();
    }

    /**
     * Clear all points from the graph.
     */
    public synchronized void clearPoints() {
        points = new HashMap<Coordinate, PointStyle>();
        panel.repaint();
    }

    /**
     * Clear all circles from the graph.
     */
    public synchronized void clearCircles() {
        circles = new HashMap<Circle, LineStyle>();
        panel.repaint();
    }

    /**
     * Clear all lines from the graph.
     */
    public synchronized void clearLines() {
        lines = new HashMap<Line, LineStyle>();
        panel.repaint();
    }

    /**
     * This function is used to allow other things to be drawn onto the graph.
     * <p>
     * This function does nothing by default, but can be overridden to draw
     * other things onto the graph.
     */
    protected void paintOther(Graphics2D g2) {}

    /**
     * Order sets layering: the grid first, then points, lines, circles, and paintOther on top.
     */
    private void paintGraph(Graphics2D g2) {
        paintGrid(g2);
        paintPoints(g2);
        paintLines(g2);
        paintCircles(g2);
        paintOther(g2);
    }

    private void paintPoints(Graphics2D g2) {
        synchronized (this) {
            Iterator<Coordinate> iter = points.keySet().iterator();

            Color colorWas = g2.getColor();

            while (iter.hasNext()) {
                Coordinate current = iter.next();
                PointStyle style = points.get(current);

                paintPoint(g2, current, style);
            }
            g2.setColor(colorWas);
        }
    }

    /**
     * This function is used to allow other points to be drawn onto the graph.
     * <p>
     * The given point is given using its location within the graph as it would
     * have been given using {@link #addPoint(Coordinate)}.
     */
    protected final void paintPoint(Graphics2D g2, Coordinate c, PointStyle s) {
        Point point = getScreenPosition(c);
        // The point radius is in pixels and does not change with zoom.
        double diameter = s.radius * 2.0d;
        if (isShowCoordinateText()) {

            Font orig = g2.getFont();
            g2.setFont(new Font("SansSerif", Font.BOLD, 10));

            g2.setColor(Color.BLACK);
            String coordString = c.toString(0);

            g2.getFontMetrics().getHeight();
            int width = g2.getFontMetrics().stringWidth(coordString);
            // The label is centred horizontally and sits 2 pixels above the point centre.
            g2.drawString(coordString, point.x - width / 2, point.y - 2);

            g2.setFont(orig);
        }
        g2.setColor(s.colour);
        g2.fill(new Ellipse2D.Double(point.x - s.radius, point.y - s.radius, diameter, diameter));
    }

    private void paintCircles(Graphics2D g2) {
        synchronized (this) {
            Iterator<Circle> iter = circles.keySet().iterator();

            Color colorWas = g2.getColor();

            while (iter.hasNext()) {
                Circle current = iter.next();
                LineStyle style = circles.get(current);

                paintCircle(g2, current, style);
            }
            g2.setColor(colorWas);
        }
    }

    /**
     * This function is used to allow other circles to be drawn onto the graph.
     * <p>
     * The given circle is given using its location within the graph as it would
     * have been given using {@link #addCircle(Circle)}.
     * 
     */
    protected final void paintCircle(Graphics2D g2, Circle circle, LineStyle s) {

        // The circle radius scales with zoom. The centre is first rounded to whole graph units.
        double radius = circle.getRadius() / zoom;
        Point circleOrigin = getScreenPosition(circle.getOrigin());
        Point2D circleTopLeft = new Point2D.Double(circleOrigin.getX() - radius, circleOrigin.getY() - radius);

        g2.setColor(s.colour);
        g2.setStroke(s.stroke);

        g2.draw(new Ellipse2D.Double(circleTopLeft.getX(), circleTopLeft.getY(), radius * 2, radius * 2));
    }

    private void paintLines(Graphics2D g2) {
        synchronized (this) {
            Iterator<Line> iter = lines.keySet().iterator();

            Color colorWas = g2.getColor();
            Stroke strokeWas = g2.getStroke();

            while (iter.hasNext()) {
                Line current = iter.next();
                LineStyle style = lines.get(current);

                paintLine(g2, current, style);
            }
            g2.setColor(colorWas);
            g2.setStroke(strokeWas);
        }
    }

    /**
     * This function is used to allow other lines to be drawn onto the graph.
     * <p>
     * The given line is given using its location within the graph as it would
     * have been given using {@link #addLine(Line)}.
     * 
     */
    protected final void paintLine(Graphics2D g2, Line line, LineStyle s) {
        Point lineStart, lineEnd;
        if (line.isSegment()) {
            lineStart = getScreenPosition(line.getStart());
            lineEnd = getScreenPosition(line.getFinish());
        } else {
            // Infinite lines are drawn across the visible width of the graph
            lineStart = getScreenPosition(line.getCoordByX(bottomLeft.x));
            lineEnd = getScreenPosition(line.getCoordByX(getTopRight().x));
        }

        g2.setColor(s.colour);
        g2.setStroke(s.stroke);

        g2.draw(new Line2D.Double(lineStart, lineEnd));
    }

    /**
     * The whole panel is filled white first, since paint is overridden and nothing else clears the
     * previous frame.
     */
    private void paintGrid(Graphics2D g2) {
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, panel.getWidth(), panel.getHeight());

        // The loop visits every whole graph unit in view, so its cost grows with zoom as well as
        // with panel width.
        for (int i = bottomLeft.x; i < getBottomRight().x; i++) {
            // Grid lines fall every gridSpacing * zoom graph units, so they stay gridSpacing
            // pixels apart on screen. Example: zoom 2 and spacing 10 draw a line every 20 units,
            // which is 10 pixels. The modulus is taken on a double, so a spacing that is not whole
            // only matches at some of its multiples.
            if (i == 0 || i % (gridSpacing * zoom) == 0) {
                if (i == 0) {
                    // The axis through 0 is drawn thicker and in the origin colour. It appears
                    // only when 0 lies in the visible range.
                    g2.setColor(COLOUR_ORIGIN);
                    g2.setStroke(new BasicStroke(3));
                } else {
                    g2.setColor(COLOUR_GRID);
                    g2.setStroke(new BasicStroke(1));
                }

                Point screenLineStart = getScreenPosition(new Point(i, bottomLeft.y));
                Point screenLineFinish = getScreenPosition(new Point(i, getTopLeft().y));

                g2.drawLine(screenLineStart.x, 0, screenLineFinish.x, panel.getHeight() - 1);
            }
        }
        for (int i = bottomLeft.y; i < getTopLeft().y; i++) {
            if (i == 0 || i % (gridSpacing * zoom) == 0) {
                if (i == 0) {
                    g2.setColor(COLOUR_ORIGIN);
                    g2.setStroke(new BasicStroke(3));
                } else {
                    g2.setColor(COLOUR_GRID);
                    g2.setStroke(new BasicStroke(1));
                }
                Point screenLineStart = getScreenPosition(new Point(bottomLeft.x, i));
                Point screenLineFinish = getScreenPosition(new Point(getBottomRight().x, i));

                g2.drawLine(0, screenLineStart.y, panel.getWidth() - 1, screenLineFinish.y);
            }
        }
    }

    /**
     * The bottom right position of the graph, in graph coordinates.
     */
    public Point getBottomRight() {
        // Panel width in pixels times zoom gives the visible width in graph units.
        return new Point(bottomLeft.x + (int) Math.round(panel.getWidth() * zoom), bottomLeft.y);
    }

    /**
     * The top right position of the graph, in graph coordinates.
     */
    public Point getTopRight() {
        return new Point(bottomLeft.x + (int) Math.round(panel.getWidth() * zoom), bottomLeft.y +
                (int) Math.round(panel.getHeight() * zoom));
    }

    /**
     * The top left position of the graph, in graph coordinates.
     */
    public Point getTopLeft() {
        return new Point(bottomLeft.x, (bottomLeft.y + (int) Math.round(panel.getHeight() * zoom)));
    }

    /**
     * <p>
     * Convert a point in graph coordinates to its screen location.
     * </p>
     * 
     * @param coord
     *            The point to convert.
     * @return The screen point.
     */
    public Point getScreenPosition(Coordinate coord) {
        Point point = coordinateToPoint(coord);
        return getScreenPosition(point);
    }

    /**
     * <p>
     * Convert a point in graph coordinates to its screen location.
     * </p>
     * <p>
     * The value returned can only be used to display points in the graph, it
     * will not be a true representation of the point as it was given.
     * </p>
     * 
     * @param point
     *            The graph point to convert.
     * @return The screen point.
     */
    public Point getScreenPosition(Point point) {
        // Both terms are rounded separately and y is flipped so graph y grows upwards. Example:
        // zoom 2, bottomLeft (10,0), point (30,20), height 500 gives x = 15 - 5 = 10 and y = 500 -
        // 10 = 490.
        return new Point((int) Math.round(point.x / zoom) - (int) Math.round(bottomLeft.x / zoom), panel.getHeight() -
                ((int) Math.round(point.y / zoom) - (int) Math.round(bottomLeft.y / zoom)));
    }

    /**
     * Convert a point from the screen into the real point as it exists without
     * the grid.
     * <p>
     * This function should only be necessary if trying to make your own
     * interactive drawing.
     * </p>
     * 
     * @param point
     *            The point on the graph.
     * @return The real point
     */
    public Point getRealFromScreen(Point point) {
        // This inverts getScreenPosition. Screen y is measured down from the top, so it is
        // subtracted from the panel height first.
        return new Point(bottomLeft.x + (int) Math.round(point.x * zoom),
                (int) Math.round(((panel.getHeight() - point.y)) * zoom) + bottomLeft.y);
    }

    /**
     * Convert a coordinate object into a real point object.
     * 
     */
    public static Point coordinateToPoint(Coordinate coord) {
        int x = (int) Math.round(coord.getX());
        int y = (int) Math.round(coord.getY());

        return new Point(x, y);
    }

    private void zoomBy(double amount) {
        // Smaller zoom levels change in finer steps
        if (zoom + amount < 0.1) {
            zoom += amount / 1000d;
        } else
            if (zoom + amount < 0.5) {
                zoom += amount / 100d;
            } else
                if (zoom + amount < 1) {
                    zoom += amount / 10d;
                } else {
                    zoom += amount;
                }

        // Zoom must stay positive because every screen conversion divides by it.
        if (zoom <= 0) {
            zoom = 0.0001;
        }

        panel.repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {}

    @Override
    public void mousePressed(MouseEvent e) {
        dragStart = new Point(e.getX(), e.getY());
        if (mouseIn) {
            panel.setCursor(dragCursor);
        }

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        panel.setCursor(normalCursor);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        mouseIn = true;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        mouseIn = false;
        panel.setCursor(normalCursor);
    }

    private void moveTo(int x, int y) {
        bottomLeft.move(x, y);

    }

    private void moveBy(int xdiff, int ydiff) {
        // x is subtracted and y added because the view moves against the cursor and screen y grows
        // downwards. The content follows the mouse.
        bottomLeft.move(bottomLeft.x - xdiff, bottomLeft.y + ydiff);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Panning stops while the cursor is outside the panel, though the press position is still
        // kept.
        if (mouseIn) {
            panel.setCursor(dragCursor);

            // Pixel movement is scaled by zoom into graph units. dragStart is reset on every
            // event, so each step moves by the change since the last event only.
            int xdiff = (int) Math.round((e.getX() - dragStart.x) * zoom);
            int ydiff = (int) Math.round((e.getY() - dragStart.y) * zoom);
            dragStart = new Point(e.getX(), e.getY());

            moveBy(xdiff, ydiff);
            panel.repaint();

        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {

    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Positive rotation raises zoom, which shows a larger graph area.
        zoomBy(e.getWheelRotation());
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // The visible graph range depends on panel size, so the view is redrawn after a resize.
        panel.repaint();
    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    /**
     * Pause execution for a given number of milliseconds.
     */
    public static void pause(long millis) {
        try {
            // An interrupt ends the pause early and is swallowed. The interrupt status is not
            // restored.
            Thread.sleep(millis);
        } catch (InterruptedException ex) {}
    }

}
