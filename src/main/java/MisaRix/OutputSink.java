/*
 * Declares void write operations for sending a response piece by piece, from raw bytes and text to
 * status codes, headers and table property descriptions. No method returns a value, so a caller
 * gets nothing back from a sink.
 */
package MisaRix;

public interface OutputSink {
    
    public void writeBytes(byte[] data);
    
    public void writeStatus (int code, String message);
    
    public void writeParameter (String name, int count, String value);
    
    public void writeCode (int code, String message);

    public void writeText(String text);
    
    public void writeErrorCode(int code, String message);
    
    public void writeHeader(String name, String value);

    public void writeLine(String separator);

    public void writeFlags(String name, boolean [] flag);
    
    public void writeProperty(String tableName, String columnName, String typeName, String propertyName, String flag, boolean what); 

    public void writeName(String name);
    
    public void writeEntryValue(String value, int count, String name);
    
}
