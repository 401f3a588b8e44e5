/*
 * Stores arbitrary values under string keys, each wrapped together with its key in a Property. set
 * replaces any earlier entry for the key, and clear removes all entries.
 */
package phd.dupenois.ci.dotpatterns;

import java.util.HashMap;

public class PropertiesHolder {

    private class Property {

        private Object object;
        private String key;

        public Property(String key, Object object) {
            this.key = key;
            this.object = object;
        }

        public Object getValue() {
            return this.object;
        }

        public String getkey() {
            return this.key;
        }

        public Class getValueClass() {
            // A stored null has no class, so getPropertyClass returns null for it, just as it does
            // for a missing key.
            return this.object == null ? null : this.object.getClass();
        }
    }
    private HashMap<String, Property> mapping;

    public PropertiesHolder() {
        this.mapping = new HashMap<String, Property>();
    }

    public boolean has(String key) {
        return mapping.containsKey(key);
    }

    public Class getPropertyClass(String key) {
        if (!has(key)) {
            return null;
        }
        Property prop = mapping.get(key);
        return prop.getValueClass();
    }

    public <T> T get(String key, Class<T> thisClass) throws ClassCastException {
        if (!has(key)) {
            return null;
        }
        Property prop = mapping.get(key);
        // The cast to T is unchecked, so a wrong type is not caught here; a ClassCastException
        // appears only where the caller uses the result as T. A missing key and a stored null both
        // give null.
        return (T) prop.getValue();
    }

    public void set(String key, Object object) {
        Property prop = new Property(key, object);
        mapping.put(key, prop);
    }

    public void clear() {
        mapping.clear();
    }
}
