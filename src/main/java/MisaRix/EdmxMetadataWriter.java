/*
 * Builds an EDMX metadata document from rows handed in by the caller and writes it to an output
 * stream in pieces. The first writeEntry or writeEnd call writes the XML prologue and opens the
 * Schema. Each table row then puts its EntityType straight into the buffer and flushes it.
 * EntitySet and FunctionImport elements are held in entityElements until writeEnd wraps them in
 * the EntityContainer and closes the document, so every EntityType comes before the container in
 * the Schema. Once writeError has recorded an error, writeEnd writes no closing part.
 */
package MisaRix;

import java.io.OutputStream;
import java.util.Vector;

public class EdmxMetadataWriter implements ResponseHandler
{

		private static String edmxVersion = "1.0";
		private static String edmxNamespace = "http://schemas.microsoft.com/ado/2007/06/edmx";
		private static String dataServicesNamespace = "http://schemas.microsoft.com/ado/2007/08/dataservices";
		private static String metadataNamespace = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
		private static String edmNamespace = "http://schemas.microsoft.com/ado/2007/05/edm";
		
		private static String indent = "  ";
		private static String indent2 = indent + indent;
		private static String indent3 = indent2 + indent;
		private static String indent4 = indent3 + indent;
		private static String indent5 = indent4 + indent;
		
		private static final int statusInternalError = 500;
		private static final int statusBadRequest = 400;
		
		/**
		 * Holds text that has not been sent yet; flushToStream empties it after each write
		 * attempt.
		 */
		private StringBuffer output = new StringBuffer();
		/**
		 * Set by writeSchemaStart so that the prologue and the opening Schema tag are written only
		 * once.
		 */
		private boolean headerWritten = false;
		private boolean serverError = false;
		
    /**
     * When this is set, flushToStream uses it in place of the context's response stream.
     */
    public OutputStream outputStream = null;
     
		private PropertyBag properties = null;
		
		private String containerName = "";
		/**
		 * Collects EntitySet and FunctionImport elements across writeEntry calls; only writeEnd
		 * outputs them, inside the container.
		 */
		private String entityElements = "";
		
		String extraXml = "";
		
		ODataException error;
		
		/**
		 * headerWritten is set before anything can fail, so a failure here is not retried by later
		 * calls. The schema namespace is built from the container name: container Sales gives
		 * InternalSalesSchema. The same string later prefixes EntitySet types and function return
		 * types.
		 */
		private void writeSchemaStart(RestContext context)
		{
			String payload = "";
			headerWritten = true;
			  try 
	    	{
				// properties is read from the context's result item on first use and kept for the
				// rest of the writer's life.
				if (properties == null)
					properties = context.getResultItem();
	    		if (context.lookupItem("_httpheaders") != null)
	    			context.lookupItem("_httpheaders").setAttr("Content-Type", "application/xml;charset=utf-8");
	    		containerName = properties.getAttr("odata:container");
	    		// A missing or empty odata:container attribute falls back to DataServiceDB.
	    		if (containerName == null || containerName.length() <= 0)
	    			containerName = "DataServiceDB";
	    		payload = payload + "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\r\n";
	    		payload = payload + "<edmx:Edmx Version=\"" + edmxVersion + "\" xmlns:edmx=\"" + edmxNamespace + "\">\r\n";
	    		payload = payload + indent + "<edmx:DataServices xmlns:m=\"http://schemas.microsoft.com/ado/2007/08/dataservices/metadata\" m:DataServiceVersion=\"2.0\">\r\n";
	    		payload = payload + indent2 + "<Schema Namespace=\"" + "Internal" + containerName + "Schema" + "\" xmlns:d=\"" + dataServicesNamespace + "\" xmlns:m=\"" + metadataNamespace + "\" xmlns=\"" + edmNamespace + "\">\r\n";
	    		output.append(payload);    		
	    	}
	    	catch (ODataException e) 
	    	{
	    		// writeError records the error, so writeEnd later stops before closing the
	    		// document.
	    		writeError(context, e);
	    	}
		}
		
     /**
      * If no entry was written, the header is still written here, so a request with no rows gives
      * a schema with an empty container.
      */
     public void writeEnd(RestContext context) throws ODataException
     {
	      if (!headerWritten)
	      	{
	      	writeSchemaStart(context);
	      	}
	      	// After an error only its status is sent.
	      	if (error != null) return;
	        String payload = "";
	      	payload = payload + indent3 + "<EntityContainer Name=\"" + containerName + "\" m:IsDefaultEntityContainer=\"true\">\r\n";
	      	// Every EntitySet and FunctionImport gathered by earlier writeEntry calls goes inside
	      	// the container here.
	      	payload = payload + entityElements;
	      	payload = payload + indent3 + "</EntityContainer>\r\n";
	      	payload = payload + indent2 + "</Schema>\r\n";
	      	payload = payload + indent + "</edmx:DataServices>\r\n";
	      	payload = payload + "</edmx:Edmx>\r\n";
	      	output.append(payload);
	        flushToStream(context);
     }

/**
 * Records the error. Only if the response status is still below 400 does it set 400, or 500 when
 * serverError is set; a status already at 400 or above is kept. Any exception while setting the
 * status or flushing is swallowed, so this method never throws.
 */
public void writeError(RestContext context, ODataException e) {
        error = e;
        HttpContext h = RequestContextHolder.current();
        try {
            if (h.getResponse().getStatus() < statusBadRequest) {
                if (serverError)
                    h.getResponse().setStatus(statusInternalError, e.getMessage());
                else
                    h.getResponse().setStatus(statusBadRequest, e.getMessage());
            }
            h.getResponse().flush();
        } catch (Exception e2) {
        }
    }


	/**
	 * The fourth argument is compared with true and turned into the opposite Nullable value.
	 * writeEntityType passes the key flag, so a key column gets Nullable="false" and any other
	 * column gets Nullable="true".
	 */
	private String buildProperty(String columnName, String columnType, String size, String nullable)
	{
		// An empty size becomes Max; only the string fallback uses it.
		if (InfoUtil.isEmpty(size)) {
			size = "Max";
		}
		String consumedColumnType = "";
		String nullableString = "true";
		if (nullable.toLowerCase().equals("true")) 
		{
			nullableString = "false";
		}
    		consumedColumnType = "\t<Property Name=\"" + columnName + "\" " + "Type=\"";
    		
    		// Types are matched by lowercased, trimmed prefix, in order. For example, "DateTime "
    		// becomes "datetime" and hits the first branch, while "VARCHAR(20)" matches nothing
    		// and falls through to Edm.String, with MaxLength taken from size.
    		String originalColumnType = columnType.toLowerCase().trim();
      	
      	if ( originalColumnType.startsWith("date") || originalColumnType.startsWith("datetime") )
        {
          consumedColumnType = consumedColumnType + "Edm.DateTime\" Nullable=\"" + nullableString + "\"";
        }
        else
        {
	        if (originalColumnType.startsWith("int") || originalColumnType.startsWith("integer"))
	        {
	        	consumedColumnType = consumedColumnType + "Edm.Int32\" Nullable=\"" + nullableString + "\"";
	        }
	        else
	        {
	            if (originalColumnType.startsWith("double") )
	            {
	                consumedColumnType = consumedColumnType + "Edm.Double\" Nullable=\"" + nullableString + "\"";
	            }
	            else
	            {
	                if (originalColumnType.startsWith("bool") || originalColumnType.startsWith("boolean"))
	                {
	                    // Boolean and Decimal properties get no Nullable attribute.
	                    consumedColumnType = consumedColumnType + "Edm.Boolean\"";
	                }
	                else
	                {
	                	if (originalColumnType.startsWith("decimal"))
	                	{
	                		consumedColumnType = consumedColumnType + "Edm.Decimal\"";
	                	}
	                	else
	                	{
	                		// Used for any type no branch above matches: a variable-length string
	                		// whose MaxLength is the column size or Max.
	                		consumedColumnType = consumedColumnType + "Edm.String\" Nullable=\"" + nullableString + "\" MaxLength=\"" + size + "\" ";
	                		consumedColumnType = consumedColumnType + "FixedLength=\"false\" ";
	                	}
	            	}
		        }
			}	
        }
	    consumedColumnType = consumedColumnType + "/>\r\n";
    		
			return consumedColumnType;
	}
	
	public void begin(RestContext context)
	throws ODataException
    {
    }

	/**
	 * A row whose odata:type is exactly action becomes a function import; every other row,
	 * including one with no type, is treated as a table.
	 */
	public void writeEntry(RestContext context, PropertyBag row)
	throws ODataException
    {
		if (!headerWritten)
		{
			writeSchemaStart(context);
		}
		String baseCollectionName = row.getAttr("odata:type");
		if (baseCollectionName != null && baseCollectionName.equals("action"))
		{
			writeFunctionImport(context, row);
		}
		else
		{
			writeEntityType(context, row);
		}
    }

	 private void writeEntityType(RestContext context, PropertyBag row) 
		throws ODataException
	{
	    		Vector columns = row.findValues("odata:cname", false);
	    		String baseCollectionName = row.getAttr("odata:table");	
	    		String keyElement = "";
	    		String propertiesElement = "";
	    		String payload = "";
	    		String columnName = "";
	    		String key = "";
	    		String columnType = "";
	    		String dataLength = "";
	  	  // No columns in the metadata: nothing to write
		    if (columns == null)
		    {
		    	return;
		    }
		    // The EntitySet is queued for the container. Its EntityType reference uses the schema
		    // namespace, for example InternalDataServiceDBSchema.Orders.
		    entityElements = entityElements + indent4 + "<EntitySet Name=\"" + baseCollectionName + "\" EntityType=\"" + "Internal" + containerName + "Schema" + "." + baseCollectionName + "\" />\r\n"; 
		    // Loop through and write each of the entries
		    for(int j=0 ; j < columns.size() ; ++j)
		    {
		    	columnName = InfoUtil.decode((String)columns.get(j));
		    	// The key, datatype and size lists are read in step with odata:cname by index j,
		    	// so each needs at least as many entries as there are column names.
		    	key = (String) row.findValues("odata:iskey", false).elementAt(j);
		    	columnType = (String) row.findValues("odata:cdatatype", false).elementAt(j);
		    	dataLength = (String) row.findValues("odata:csize", false).elementAt(j);
		    	if (key.toLowerCase().equals("true")) 
		    	{
		    		keyElement = keyElement + indent5 + "<PropertyRef Name=\"" + columnName + "\" />\r\n";
		    	}
		  	  	// Map the column datatype to an EDM type
		    	propertiesElement = propertiesElement + buildProperty(columnName, columnType, dataLength, key);
		    }
	    // The Key element is written even when no column is marked as a key; it is then empty.
	    payload = payload + indent3 + "<EntityType Name=\"" + baseCollectionName + "\">\r\n"; 
	    payload = payload + indent4 + "<Key>\r\n";
	    payload = payload + keyElement;
	    payload = payload + indent4 + "</Key>\r\n";
	    payload = payload + propertiesElement;
	    payload = payload + indent3 + "</EntityType>\r\n";
	  	output.append(payload);
	    // Each EntityType is flushed at once, ahead of the container that writeEnd writes.
	    flushToStream(context);
}
	 
	 /**
	  * An input parameter becomes an In parameter of type Edm.String, marked Nullable="false" when
	  * required is true. Output parameters are collected for a return type, and any other mode is
	  * ignored.
	  */
	 private void writeFunctionImport(RestContext context, PropertyBag row)
	 throws ODataException
 	 {
	    Vector paramArray = row.findValues("odata:pname", false);
   		String actionName = row.getAttr("odata:action");  
    	Vector returnParamArray = new Vector();
    	StringBuilder parmString = new StringBuilder();
    	String parmName = "";
    	String required = "";
    	String mode = "";
 	  	// No parameters in the metadata: nothing to write
	    if (paramArray == null)
	    {
	    	return;
	    }
			 
	    // Loop through and write each of the entries
		    for(int j=0 ; j < paramArray.size() ; ++j)
		    {
		    	parmName = (String)paramArray.get(j);
		    	// odata:prequired and odata:pmode are read in step with odata:pname by index j.
		    	required = (String) row.findValues("odata:prequired", false).elementAt(j);
		    	mode = (String) row.findValues("odata:pmode", false).elementAt(j);
		    	if (mode.equalsIgnoreCase("input"))
		    	{
		    		parmString.append(indent5 + "<Parameter Name=\"" + parmName + "\"" + " Type=\"Edm.String\" Mode=\"In\" ");
		    		if (required != null && required.equalsIgnoreCase("true"))
		    			parmString.append("Nullable=\"false\" ");
		    		parmString.append("/>\r\n");
		    	}
		    	else
		    	{
		    		if (mode.equalsIgnoreCase("output"))
		    	    	{
		    			returnParamArray.add(parmName);
		    	    	}
		    	}
		    }
		    entityElements = entityElements + indent4 + "<FunctionImport Name=\"" + actionName + "\" ";
		    if (returnParamArray.size() > 0)
		    {
		    	// For action Lookup in container DataServiceDB, the return type is
		    	// Collection(InternalDataServiceDBSchema.LookupOutput), which names the
		    	// ComplexType built below.
		    	entityElements = entityElements + "ReturnType=\"Collection(Internal" + containerName + "Schema" + "." + actionName + "Output" + ")\"";
		    	StringBuilder outputType = new StringBuilder("<ComplexType Name=\"" + actionName + "Output" + "\">");
		    	for(int k=0 ; k < returnParamArray.size() ; ++k)
		    	{
		    		outputType.append("<Property Name=\"" + (String)returnParamArray.get(k) + "\" Type=\"Edm.String\"/>");
		    	}
		    	outputType.append("</ComplexType>");
		    	// The ComplexType goes into the main buffer rather than entityElements, so it
		    	// lands in the Schema ahead of the container. It is not flushed here; it reaches
		    	// the stream with the next flush.
		    	output.append(outputType.toString());
		    }
		    entityElements = entityElements + ">\r\n";
		    entityElements = entityElements + indent5 + parmString.toString();
		    entityElements = entityElements + indent4 + "</FunctionImport>\r\n"; 
		 }

	    /**
	     * The buffer is reset after the write attempt even when neither this.outputStream nor the
	     * context's stream is set, so text buffered while no stream is available is dropped. Any
	     * failure, including one in the byte conversion, is thrown again as an ODataException that
	     * carries the formatted cause.
	     */
	    private void flushToStream(RestContext context) throws ODataException 
	    {
	        try 
	        {
	            OutputStream outputStream = null;
	            byte[] outputBuffer = Str.toBytes(output.toString());
	            outputStream = this.outputStream;
	            if (outputStream == null && context.responseStream != null)
	                outputStream = context.responseStream;
	            if (outputStream != null)
	            {
	                outputStream.write(outputBuffer);
	                outputStream.flush();
	            }
	            output = new StringBuffer();
	        }
	        catch (Exception e) 
	        {
	            throw new ODataException("rsb:ds_response","Unable to write an ATOM feed to the response stream." +
	                "The write failed because of the following error." + ExceptionFormatter.format(e));
	        } // try
	    }

		

		
}
