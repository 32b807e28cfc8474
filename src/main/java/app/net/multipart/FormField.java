/*
 * Holds one header name and its value for a multipart part; PartHeaders keeps these in order and
 * looks them up by name.
 */
package app.net.multipart;

/**
 * One header line of a part: name and value.
 */
public class FormField {

    private final String name;
    private final String value;

    public FormField(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }
}
