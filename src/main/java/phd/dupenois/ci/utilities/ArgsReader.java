package phd.dupenois.ci.utilities;

import java.util.LinkedHashMap;

/**
 * Reads command line arguments against registered options. Each option has a key, which is what
 * the user types (e.g. "-d"), and a name, which is what the code asks for it by. A flag is set by
 * its key alone; a property's key takes the next argument as its value.
 */
public class ArgsReader {

    /**
     * A registered option and what the arguments gave it.
     */
    private class Option {

        private String key;
        private String name;
        private String description;
        private boolean flag;
        private boolean set;
        private String value;

        public Option(String key, String name, String description, boolean flag) {
            this.key = key;
            this.name = name;
            this.description = description;
            this.flag = flag;
        }
    }

    /**
     * Options by name, in the order they were added.
     */
    private LinkedHashMap<String, Option> options = new LinkedHashMap<String, Option>();

    public void addFlag(String key, String name, String description) {
        options.put(name, new Option(key, name, description, true));
    }

    public void addProperty(String key, String name, String description) {
        options.put(name, new Option(key, name, description, false));
    }

    /**
     * Arguments that match no option's key are ignored. A property key that is the last argument
     * leaves the property unset.
     */
    public void loadArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            for (Option option : options.values()) {
                if (!option.key.equals(args[i])) {
                    continue;
                }
                if (option.flag) {
                    option.set = true;
                } else if (i + 1 < args.length) {
                    option.value = args[++i];
                    option.set = true;
                }
                break;
            }
        }
    }

    public boolean hasFlag(String name) {
        Option option = options.get(name);
        return option != null && option.flag && option.set;
    }

    public boolean hasProperty(String name) {
        Option option = options.get(name);
        return option != null && !option.flag && option.set;
    }

    /**
     * @return the property's value, null when it was not given
     */
    public String getString(String name) {
        return hasProperty(name) ? options.get(name).value : null;
    }

    /**
     * Throws NumberFormatException when the value is not a whole number.
     */
    public int getInt(String name) {
        return Integer.parseInt(getString(name));
    }

    public String getKey(String name) {
        return options.get(name).key;
    }

    /**
     * One line per option, in the order added: key, name and description.
     */
    public String helpText() {
        StringBuilder builder = new StringBuilder();
        for (Option option : options.values()) {
            if (builder.length() > 0) {
                builder.append(StringUtils.nl);
            }
            builder.append(option.key).append(StringUtils.tab)
                   .append(option.name).append(StringUtils.tab)
                   .append(option.description);
        }
        return builder.toString();
    }

    /**
     * The options given as a command line: properties as key "value", set flags as their key.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (Option option : options.values()) {
            if (!option.set) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" ");
            }
            builder.append(option.key);
            if (!option.flag) {
                builder.append(" \"").append(option.value).append("\"");
            }
        }
        return builder.toString();
    }
}
