package phd.dupenois.ci.identifiers;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import phd.dupenois.ci.dotpatterns.DotPattern;
import phd.dupenois.ci.footprints.Footprint;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierLoadException;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierSetNotInitialisedException;
import phd.dupenois.ci.identifiers.exceptions.ChangeIdentifierSetNotValidException;

/**
 * A set of change identifiers that decides, at each time step, whether the footprint must be
 * redrawn. Identifiers are asked in priority order (lower first) and each fails when its change
 * is above its own threshold. A redraw is called for by a failing identifier that redraws on
 * fail, by more fails than maxFails, by a proportion of fails above maxFailsProportionate or by a
 * total change above totalThreshold; a limit of 0 or below is off. Once a redraw is called for
 * the remaining identifiers are not asked.
 */
public class ChangeIdentifierSet {

    private String name;
    private String version;
    private String description;
    private boolean concurrent;
    private int maxFails;
    private double maxFailsProportionate;
    private double totalThreshold;

    private ArrayList<ChangeIdentifierHolder> holders = new ArrayList<ChangeIdentifierHolder>();

    private ChangeIdentifierListener listener;
    private boolean initialised;
    private ChangeIdentifierSetSnapshot snapshot;

    /**
     * Orders the holders by priority and starts their time steps at 0.
     * @param listener notified of the set's decisions
     * @throws ChangeIdentifierSetNotValidException when the set holds no change identifier
     */
    public void initialise(ChangeIdentifierListener listener) throws ChangeIdentifierSetNotValidException {
        if (holders.isEmpty()) {
            throw new ChangeIdentifierSetNotValidException("Change identifier set '" + name + "' has no change identifiers");
        }
        this.listener = listener;
        Collections.sort(holders);
        for (ChangeIdentifierHolder holder : holders) {
            holder.setTimeStep(0);
        }
        initialised = true;
    }

    /**
     * Decides whether the footprint must be redrawn for the given dot pattern. Every holder's time
     * step goes up by one afterwards, whether it was asked or not.
     * @param previousFootprint the footprint currently drawn
     * @param previousChangeCausingDotPattern the pattern that footprint was drawn for
     * @param dotPattern the current pattern
     * @return true when a redraw is called for
     */
    public boolean redraw(Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception {
        if (!initialised) {
            throw new ChangeIdentifierSetNotInitialisedException("Change identifier set '" + name + "' has not been initialised");
        }
        long start = System.nanoTime();
        listener.startedChangeIdentifierSet(start);

        // Concurrent sets have every change computed up front, each on its own thread.
        double[] computed = concurrent ? calculateConcurrently(previousFootprint, previousChangeCausingDotPattern, dotPattern) : null;

        double[] changes = new double[holders.size()];
        int asked = 0;
        int fails = 0;
        double total = 0;
        boolean redraw = false;
        while (asked < holders.size() && !redraw) {
            ChangeIdentifierHolder holder = holders.get(asked);
            ChangeIdentifier identifier = holder.getInstance();
            double change = concurrent ? computed[asked] : calculateChange(holder, previousFootprint, previousChangeCausingDotPattern, dotPattern);
            changes[asked++] = change;
            total += change;
            if (change > holder.getThreshold()) {
                fails++;
                listener.changeIdentifierBrokenOwnThreshold(identifier, change, holder.getThreshold(), holder.isRedrawOnFail());
                redraw = holder.isRedrawOnFail();
                if (maxFails > 0 && fails > maxFails) {
                    listener.changeIdentifierBrokenMaxFail(identifier, fails);
                    redraw = true;
                }
                double proportion = (double) fails / holders.size();
                if (maxFailsProportionate > 0 && proportion > maxFailsProportionate) {
                    listener.changeIdentifierBrokenMaxFailProportionate(identifier, proportion);
                    redraw = true;
                }
            }
            if (totalThreshold > 0 && total > totalThreshold) {
                listener.changeIdentifierBrokenTotalThreshold(identifier, change, totalThreshold, total);
                redraw = true;
            }
        }

        for (ChangeIdentifierHolder holder : holders) {
            holder.incrementTimeStep();
        }
        snapshot = new ChangeIdentifierSetSnapshot(Arrays.copyOf(changes, asked), fails, total, redraw);
        listener.finishedChangeIdentifierSet(System.nanoTime() - start);
        return redraw;
    }

    /**
     * The identifier's change multiplied by its holder's multiplier
     */
    private double calculateChange(ChangeIdentifierHolder holder, Footprint previousFootprint, DotPattern previousChangeCausingDotPattern, DotPattern dotPattern) throws Exception {
        ChangeIdentifier identifier = holder.getInstance();
        long start = System.nanoTime();
        listener.startedChangeIdentifier(identifier, start);
        double change = identifier.calculateChange(previousFootprint, previousChangeCausingDotPattern, dotPattern) * holder.getMultiplier();
        listener.finishedChangeIdentifier(identifier, System.nanoTime() - start);
        return change;
    }

    private double[] calculateConcurrently(final Footprint previousFootprint, final DotPattern previousChangeCausingDotPattern, final DotPattern dotPattern) throws Exception {
        ArrayList<FutureTask<Double>> tasks = new ArrayList<FutureTask<Double>>();
        for (final ChangeIdentifierHolder holder : holders) {
            FutureTask<Double> task = new FutureTask<Double>(() -> calculateChange(holder, previousFootprint, previousChangeCausingDotPattern, dotPattern));
            new Thread(task).start();
            tasks.add(task);
        }
        double[] changes = new double[tasks.size()];
        for (int i = 0; i < changes.length; i++) {
            try {
                changes[i] = tasks.get(i).get();
            } catch (ExecutionException ex) {
                throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
            }
        }
        return changes;
    }

    /**
     * Reads the set from a .cis file, as written by {@link #toXMLString()}
     * @param path the file to read
     * @throws ChangeIdentifierLoadException when the file can not be read or an identifier class
     * can not be loaded
     */
    public void loadFromXML(String path) throws ChangeIdentifierLoadException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
            name = root.getAttribute("name");
            version = root.getAttribute("version");
            concurrent = Boolean.parseBoolean(root.getAttribute("concurrent"));
            maxFails = Integer.parseInt(root.getAttribute("maxfails"));
            maxFailsProportionate = Double.parseDouble(root.getAttribute("maxfailsproportionate"));
            totalThreshold = Double.parseDouble(root.getAttribute("totalthreshold"));
            NodeList descriptions = root.getElementsByTagName("description");
            description = descriptions.getLength() > 0 ? descriptions.item(0).getTextContent() : "";
            NodeList identifiers = root.getElementsByTagName("changeidentifier");
            for (int i = 0; i < identifiers.getLength(); i++) {
                Element identifier = (Element) identifiers.item(i);
                add(new ChangeIdentifierHolder(
                        identifier.getAttribute("location"),
                        identifier.getAttribute("classname"),
                        Integer.parseInt(identifier.getAttribute("priority")),
                        Double.parseDouble(identifier.getAttribute("threshold")),
                        Boolean.parseBoolean(identifier.getAttribute("redrawonfail")),
                        Double.parseDouble(identifier.getAttribute("multiplier"))));
            }
        } catch (ChangeIdentifierLoadException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new ChangeIdentifierLoadException("Can not load change identifier set '" + path + "': " + ex.getMessage(), ex);
        }
    }

    /**
     * @return the whole set in the .cis form read by {@link #loadFromXML(String)}
     */
    public String toXMLString() throws IOException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("changeidentifierset");
            root.setAttribute("name", name);
            root.setAttribute("version", version);
            root.setAttribute("concurrent", "" + concurrent);
            root.setAttribute("maxfails", "" + maxFails);
            root.setAttribute("maxfailsproportionate", "" + maxFailsProportionate);
            root.setAttribute("totalthreshold", "" + totalThreshold);
            document.appendChild(root);
            Element descriptionElement = document.createElement("description");
            descriptionElement.setTextContent(description);
            root.appendChild(descriptionElement);
            for (ChangeIdentifierHolder holder : holders) {
                Element identifier = document.createElement("changeidentifier");
                identifier.setAttribute("location", holder.getLocation());
                identifier.setAttribute("classname", holder.getClassname());
                identifier.setAttribute("priority", "" + holder.getPriority());
                identifier.setAttribute("threshold", "" + holder.getThreshold());
                identifier.setAttribute("redrawonfail", "" + holder.isRedrawOnFail());
                identifier.setAttribute("multiplier", "" + holder.getMultiplier());
                root.appendChild(identifier);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (ParserConfigurationException | TransformerException ex) {
            throw new IOException(ex);
        }
    }

    public void add(ChangeIdentifierHolder holder) {
        holders.add(holder);
    }

    public ChangeIdentifierHolder[] getChangeIdentifierHolders() {
        return holders.toArray(new ChangeIdentifierHolder[holders.size()]);
    }

    public boolean isInitialised() {
        return initialised;
    }

    /**
     * @return the decision of the last call to redraw, null before the first
     */
    public ChangeIdentifierSetSnapshot getSnapshot() {
        return snapshot;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setConcurrent(boolean concurrent) {
        this.concurrent = concurrent;
    }

    public int getMaxFails() {
        return maxFails;
    }

    public void setMaxFails(int maxFails) {
        this.maxFails = maxFails;
    }

    public void setMaxFailsProportionate(double maxFailsProportionate) {
        this.maxFailsProportionate = maxFailsProportionate;
    }

    public double getTotalThreshold() {
        return totalThreshold;
    }

    public void setTotalThreshold(double totalThreshold) {
        this.totalThreshold = totalThreshold;
    }
}
