/*
 * Keeps a part's header fields in a list in insertion order; BodyPart fills it, and callers either
 * iterate it or look up one field by name.
 */
package app.net.multipart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The header fields of one part, in the order they were added.
 */
public class PartHeaders implements Iterable<FormField> {

    private final List<FormField> fields = new ArrayList<FormField>();

    public void addField(FormField field) {
        this.fields.add(field);
    }

    /**
     * Returns the first field with that name, ignoring case, or null.
     */
    public FormField getField(String name) {
        // addField accepts duplicates, so this scan stops at the first match and the earliest
        // added field wins.
        for (FormField field : this.fields) {
            if (field.getName().equalsIgnoreCase(name)) {
                return field;
            }
        }
        return null;
    }

    @Override
    public Iterator<FormField> iterator() {
        return this.fields.iterator();
    }
}
