/*
 * Holds one change identifier's settings and loads its class from the classpath or a jar during
 * construction. The loaded instance is linked back to this holder, so its protected getters read
 * priority, threshold, multiplier, the redraw flag and the time step from here. Callers advance
 * the time step, sort holders by priority, and clone holders to get freshly loaded instances.
 */
package phd.dupenois.ci.identifiers;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierLoadException;

public class ChangeIdentifierHolder
    implements Comparable, Cloneable {

    private String location;
    private String classname;
    private int priority;
    private double threshold;
    private double multiplier;
    private boolean redrawOnFail;  

    private ChangeIdentifier instance;
    private int currentTimeStep;

    public ChangeIdentifierHolder(String location,
                                  String classname,
                                  int priority,
                                  double threshold,
                                  boolean redrawOnFail,
                                  double multiplier)
        throws ChangeIdentifierLoadException {
        // A null or empty location becomes ".", which setInstance takes to mean loading from the
        // classpath.
        this.location = location != null && location.length() > 0 ? location : ".";
        this.classname = classname;
        this.priority = priority;
        this.threshold = threshold;
        this.redrawOnFail = redrawOnFail;
        this.multiplier = multiplier;
        this.currentTimeStep = 0;

        // Loading runs last, after every field it reads is set; if the class cannot be loaded the
        // constructor throws and no holder is created.
        this.setInstance();
    }

    /**
     * Loads the identifier class, from the classpath when the location
     * is "." and otherwise from the jar at the location
     */
    private void setInstance() throws ChangeIdentifierLoadException {        
        try {
            Class<? extends ChangeIdentifier> engineClass; 
            if (this.getLocation().equals(".")) {
                engineClass = (Class<? extends ChangeIdentifier>)
                    Class.forName(this.getClassname());
            }
            else {
                String cleaned = this.getLocation()
                    .replaceAll("\\{1}", "\\\\");
                String urlPath = "jar:file:///" + cleaned + "!/";
                // A new class loader is created on every load, including every clone.
                URLClassLoader classLoader =
                    new URLClassLoader(new URL[] {
                        new URL(urlPath)
                    });
                engineClass = (Class<? extends ChangeIdentifier>)
                    classLoader.loadClass(this.getClassname());
            }
            // Needs an accessible no-argument constructor; otherwise the InstantiationException or
            // IllegalAccessException is wrapped below.
            this.instance = engineClass.newInstance();
            // Links the new instance to this holder; because the instance is fresh, this is the
            // holder it keeps.
            this.instance.setHolder(this);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new ChangeIdentifierLoadException(classNotFoundException);
        }
        catch (MalformedURLException malformedURLException) {
            throw new ChangeIdentifierLoadException(malformedURLException);
        }
        catch (InstantiationException instantiationException) {
            throw new ChangeIdentifierLoadException(instantiationException);
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new ChangeIdentifierLoadException(illegalAccessException);
        }
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return the classname
     */
    public String getClassname() {
        return classname;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return the threshold
     */
    public double getThreshold() {
        return threshold;
    }

    /**
     * @return the instance
     */
    public ChangeIdentifier getInstance() {
        return instance;
    }

    /**
     * @return the redrawOnFail
     */
    public boolean isRedrawOnFail() {
        return redrawOnFail;
    }

    /**
     * Sets the current time step
     * @param step
     */
    public final void setTimeStep(int step) {
        // The time step starts at 0, and the identifier reads it through getTimeStep.
        currentTimeStep = step;        
    }

    /**
     * Increments the current time step
     */
    public final void incrementTimeStep() {
        currentTimeStep++;
    }

    /**
     * @return current time step
     */
    protected final int getTimeStep() {
        return currentTimeStep;
    }

    /**
     * Sorts holders by priority
     */
    public int compareTo(Object arg0) {
        // Anything that is not a holder compares as greater than this one.
        if (!(arg0 instanceof ChangeIdentifierHolder)) {
            return -1;
        }
        if (arg0 == this) {
            return 0;
        }
        ChangeIdentifierHolder h = (ChangeIdentifierHolder) arg0;
        // Ascending priority: priorities 2 and 5 give -3, so the priority 2 holder sorts first.
        return this.priority - h.getPriority();
    }

    @Override
    public ChangeIdentifierHolder clone() {
        try {
            // Rebuilds from the settings rather than copying, so the clone loads a new instance
            // and its time step restarts at 0.
            return new ChangeIdentifierHolder(location,
                                              classname,
                                              priority,
                                              threshold,
                                              redrawOnFail,
                                              multiplier);
        }
        catch (ChangeIdentifierLoadException ex) {
            System.out.println("Cannot clone identifier");
            ex.printStackTrace();
            // A failed reload ends the whole process with status 1 instead of returning to the
            // caller.
            System.exit(1);
        }
        return null;
    }

    /**
     * @return the multiplier
     */
    public double getMultiplier() {
        return multiplier;
    }  
}
