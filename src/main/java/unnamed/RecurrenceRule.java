/*
 * Plain mutable holder for a repeat frequency, description, ring types, image paths, sound and
 * name.
 */
package unnamed;

import java.util.List;

public class RecurrenceRule {

    public String freq;

    public String description;

    public List<String> ringTypes;

    public List<String> imagePaths;

    public boolean hasCount;

    public String soundPath;

    public String ringName;
}
