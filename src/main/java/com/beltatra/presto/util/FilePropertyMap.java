/*
 * Loads a property bag from a JSON file at construction, starting empty if the file is missing or
 * unparsable, and save rewrites that same file.
 */
package com.beltatra.presto.util;

public class FilePropertyMap extends PropertyBag
{
    private final String filePath;

    public FilePropertyMap(String filePath)
    {
        super(20);
        this.filePath = filePath;

        PropertyBag props = FileUtil.readProperties(this.filePath);
        this.putAll(props);
    }

    public void save()
    {
        FileUtil.writePropertyBag(this, this.filePath);
    }
}
