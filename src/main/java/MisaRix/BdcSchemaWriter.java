/*
 * Builds a Business Data Catalog model (an XML ".ect" file) that describes one OData table as an
 * entity with create, read-one, read-all, update and delete methods, and writes it to the
 * response. writeHeader appends the model root, the LobSystem with service URLs taken from the
 * result item, and opens the entity. generateSchema then records the key column and lower-cased
 * table name in fields, appends the five methods in a fixed order that also closes every open
 * element, and sends the buffer through writeResponse. All text goes into one shared buffer, so
 * writeHeader has to run before generateSchema on the same instance for the XML to be complete. A
 * DataServiceException during generation replaces the buffer with a short error string.
 */
package MisaRix;

import java.util.Vector;

public class BdcSchemaWriter implements ODataFormatWriter {
  /**
   * Shared buffer that every write step appends to. writeError and a successful writeResponse
   * replace it with an empty one, so text left by a failed write stays until one of those runs.
   */
  private StringBuffer output = new StringBuffer();

  private String keyColumn = "";
  /**
   * Lower-cased table name set by generateSchema and used in every method and parameter name.
   * writeResponse also derives the attachment name from it, and because it is never cleared it
   * stays set for later responses from the same instance.
   */
  private String tableName = "";

  //=========================================================================

  public BdcSchemaWriter() {
  }

  //=========================================================================

  public void start(RestContext context) throws DataServiceException {
  }

  //=========================================================================

  public void writeError(RestContext context, DataServiceException e) throws DataServiceException {
    // Discards everything buffered so far, including any header already appended, so the response
    // carries only the error text in the form "rsb:ecode::<code>,rsb:emessage::<message>". The
    // file name still follows tableName, and if writing fails the DataServiceException from
    // writeResponse propagates out of this method.
    output = new StringBuffer();
    // write out the exception
    output.append("rsb:ecode::" + e.getCode()).append(",");
    output.append("rsb:emessage::" + e.getMessage());
    writeResponse(context);
  }

  //=========================================================================

  public void writeHeader(RestContext context) throws DataServiceException {
    // Writes the opening part of the model: the root element, the LobSystem with its metadata and
    // service URLs, one LobSystemInstance, and the start of the single Entity with its properties
    // and access list. None of these elements is closed here. writeCreateMethod continues inside
    // the Entity, and writeDeleteMethod closes Entity, Entities, LobSystem, LobSystems and Model.
    // With no result item, both the container name and the service URL stay empty.
    PropertyBag item = context.getResultItem();
    String oDataServiceUrl = "";
    String oDataServiceSecureUrl = "";
    String mainContainerName = "";
    if (item != null) {
      if (!InfoUtil.isEmpty(item.getAttr("odata:link"))) {
        oDataServiceUrl = item.getAttr("odata:link");
        // Cuts the link back to the service root so that the metadata and service URLs both point
        // at it: a link ending ".../api.rsc/orders" becomes ".../api.rsc/". A link without
        // "api.rsc/" is used whole.
        int i = oDataServiceUrl.lastIndexOf("api.rsc/");
        if (i > -1) {
          oDataServiceUrl = oDataServiceUrl.substring(0, i) + "api.rsc/";
        }
      }
      mainContainerName = item.getAttr("odata:appname");
    }

    output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
    output.append("<Model xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" Name=\"" +
        mainContainerName + " OData Schema\" xmlns=\"http://schemas.microsoft.com/windows/2007/BusinessDataCatalog\">");
    output.append("  <LobSystems>");
    output.append("    <LobSystem Name=\"").append(mainContainerName).append("\" Type=\"OData\">");
    output.append("      <Properties>");
    // The metadata URL is the service root plus "$metadata". When no link was found it is just
    // "$metadata".
    output.append("        <Property Name=\"ODataServiceMetadataUrl\" Type=\"System.String\">").append(oDataServiceUrl + "$metadata").append("</Property>");
    output.append("        <Property Name=\"ODataServiceMetadataAuthenticationMode\" Type=\"System.String\">PassThrough</Property>");
    output.append("        <Property Name=\"ODataServicesVersion\" Type=\"System.String\">2.0</Property>");
    output.append("        <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>");
    output.append("      </Properties>");
    output.append("      <AccessControlList>");
    // The access entry grants these four rights to the claim for any authenticated user. The same
    // block is repeated below at entity, method and method-instance level.
    output.append("        <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("          <Right BdcRight=\"Edit\" />");
    output.append("          <Right BdcRight=\"Execute\" />");
    output.append("          <Right BdcRight=\"SelectableInClients\" />");
    output.append("          <Right BdcRight=\"SetPermissions\" />");
    output.append("        </AccessControlEntry>");
    output.append("      </AccessControlList>");

    output.append("        <LobSystemInstances>");
    output.append("          <LobSystemInstance Name=\"" + mainContainerName + " account\">\n ");
    output.append("            <Properties>");
    output.append("              <Property Name=\"ODataServiceUrl\" Type=\"System.String\">" + oDataServiceUrl + "</Property>");
    output.append("              <Property Name=\"ODataServiceAuthenticationMode\" Type=\"System.String\">PassThrough</Property>");
    output.append("              <Property Name=\"ODataFormat\" Type=\"System.String\">application/atom+xml</Property>");
    output.append("              <Property Name=\"HttpHeaderSetAcceptLanguage\" Type=\"System.Boolean\">true</Property>");
    output.append("              <Property Name=\"AllowInsecureTokenExchange\" Type=\"System.Boolean\">true</Property>");
    output.append("            </Properties>");
    output.append("          </LobSystemInstance>");
    output.append("        </LobSystemInstances>");

    output.append("        <Entities>");
    // Name and DefaultDisplayName of the entity are both written as empty strings; only the
    // Namespace carries the container name.
    output.append("          <Entity Name=\"" + "" + "\" DefaultDisplayName=\"" + "" + "\" Namespace=\"" + mainContainerName + " OData Schema\" " +
        "Version=\"1.0.0.0\" EstimatedInstanceCount=\"2000\">");
    output.append("            <Properties>");
    output.append("              <Property Name=\"ExcludeFromOfflineClientForList\" Type=\"System.String\">False</Property>");
    output.append("            </Properties>");
    output.append("            <AccessControlList>");
    output.append("              <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                <Right BdcRight=\"Edit\"/>");
    output.append("                <Right BdcRight=\"Execute\"/>");
    output.append("                <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                <Right BdcRight=\"SetPermissions\"/>");
    output.append("              </AccessControlEntry>");
    output.append("            </AccessControlList>");
  }

  //=========================================================================

  public void generateSchema(RestContext context, PropertyBag row) throws DataServiceException {
    // Validates the row, then writes the five methods and sends the whole buffer. The key check
    // runs before the table-name check, so a row missing both reports only the key error. Each
    // failure is caught below and never reaches the caller; writeError replaces the buffer, header
    // included, with the error text. Example: key "id" and table "Orders" give tableName "orders"
    // and a file named "orders.ect".
    try {
      if (InfoUtil.isEmpty(row.getAttr("odata:cprimaryKey"))) {
        throw new DataServiceException("GetSharePointSchema", "The table must have a key column.");
      }

      keyColumn = row.getAttr("odata:cprimaryKey");

      // When this check fails, tableName keeps its previous value, which is empty for a fresh
      // instance, so writeResponse falls back to the default file name.
      if (InfoUtil.isEmpty(row.getAttr("odata:table"))) {
        throw new DataServiceException("GetSharePointSchema", "The table must have a table name.");
      }

      tableName = row.getAttr("odata:table").toLowerCase();

      // The order is required by the markup. writeCreateMethod emits the Identifiers block and
      // opens Methods, and the next three steps each add one complete Method. writeDeleteMethod
      // closes Methods and every element still open from writeHeader, so calling it earlier would
      // leave the later methods outside the Entity.
      writeCreateMethod(row);
      writeReadSpecificMethod(row);
      writeReadAllMethod(row);
      writeUpdateMethod(row);
      writeDeleteMethod(row);
      // Runs only when all five steps succeed. A DataServiceException thrown by writeResponse is
      // also caught below and turned into an error response.
      this.writeResponse(context);
    }
    catch (DataServiceException e) {
      this.writeError(context, e);
    }
  }

  //=========================================================================

  private void writeReadAllMethod(PropertyBag row) throws DataServiceException {
    // Builds the Finder method, deriving its names from tableName by appending "s". For "orders"
    // the return parameter is "@orderss", the limit parameter "@Limitorderss" and the entity URL
    // "/orders?$top=@Limitorderss", so the limit value lands in the $top query option.
    String readAllName = tableName + "s";
    String limitParameterName = "Limit" + readAllName;
    String entityName = tableName + "?$top=" + "@" + limitParameterName;

    output.append("              <Method Name=\"ReadAll").append(tableName).append("\"  DefaultDisplayName=\"Read All ")
        .append(tableName).append("\" IsStatic=\"false\">");
    output.append("                <Properties>");
    output.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(entityName).append("</Property>");
    output.append("                </Properties>");
    output.append("                <AccessControlList>");
    output.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                    <Right BdcRight=\"Edit\"/>");
    output.append("                    <Right BdcRight=\"Execute\"/>");
    output.append("                    <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                    <Right BdcRight=\"SetPermissions\"/>");
    output.append("                  </AccessControlEntry>");
    output.append("                </AccessControlList>");
    output.append("                <FilterDescriptors>");
    // The Limit filter is bound to the limit parameter through AssociatedFilter. Its default value
    // for the ReadAll instance is 500, so without an explicit limit the URL asks for $top=500.
    output.append("                  <FilterDescriptor Name=\"LimitFilter\" DefaultDisplayName=\"LimitFilter\" Type=\"Limit\"/>");
    output.append("                </FilterDescriptors>");
    output.append("                <Parameters>");
    output.append("                  <Parameter Name=\"@" + limitParameterName + "\" Direction=\"In\">");
    output.append("                    <TypeDescriptor Name=\"" + limitParameterName + "\" DefaultDisplayName=\"" + limitParameterName + "\" TypeName=\"System.Int32\" " +
        "AssociatedFilter=\"LimitFilter\">");
    output.append("                      <Properties>");
    output.append("                        <Property Name=\"LogicalOperatorWithPrevious\" Type=\"System.String\">None</Property>");
    output.append("                        <Property Name=\"Order\" Type=\"System.String\">0</Property>");
    output.append("                      </Properties>");
    output.append("                     <DefaultValues>");
    output.append("                       <DefaultValue MethodInstanceName=\"ReadAll" + tableName + "\" Type=\"System.Int32\">500</DefaultValue>");
    output.append("                     </DefaultValues>");
    output.append("                    </TypeDescriptor>");
    output.append("                  </Parameter>");
    // The return parameter is a collection whose element descriptor is named after the table and
    // holds one descriptor per column from writeColumnTypeDescriptors. ReturnTypeDescriptorPath on
    // the instance points at that element name.
    output.append("                  <Parameter Name=\"@" + readAllName + "\" Direction=\"Return\">");
    output.append("                    <TypeDescriptor Name=\"" + readAllName + "\" DefaultDisplayName=\"" + readAllName +
        "\" TypeName=\"Microsoft.BusinessData.Runtime.IDynamicTypeEnumerator\"  IsCollection=\"true\">");
    output.append("                      <TypeDescriptors>");
    output.append("                        <TypeDescriptor Name=\"" + tableName + "\" DefaultDisplayName=\"" + tableName + "\" " +
        "TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">");
    output.append("                          <TypeDescriptors>");
    writeColumnTypeDescriptors(row);
    output.append("                          </TypeDescriptors>");
    output.append("                       </TypeDescriptor>");
    output.append("                          </TypeDescriptors>");
    output.append("                        </TypeDescriptor>");
    output.append("                  </Parameter>");
    output.append("                </Parameters>");
    output.append("                <MethodInstances>");
    output.append("                  <MethodInstance Name=\"ReadAll" + tableName + "\" Type=\"Finder\" Default=\"true\" ReturnParameterName=\"@" +
        readAllName + "\" ReturnTypeDescriptorPath=\"" + tableName + "\">");
    output.append("                  <AccessControlList>");
    output.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                      <Right BdcRight=\"Edit\"/>");
    output.append("                      <Right BdcRight=\"Execute\"/>");
    output.append("                      <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                      <Right BdcRight=\"SetPermissions\"/>");
    output.append("                     </AccessControlEntry>");
    output.append("                   </AccessControlList>");
    output.append("                 </MethodInstance>");
    output.append("                </MethodInstances>");
    output.append("               </Method>");
  }

  //=========================================================================

  private void writeDeleteMethod(PropertyBag row) throws DataServiceException {
    // Builds the Deleter, which takes only the key as input; with key "id" and table "orders" the
    // entity URL is "/orders(id='@id')". This method is written last, and after its own Method
    // element it closes Methods, Entity, Entities, LobSystem, LobSystems and Model, which were
    // opened by writeCreateMethod and writeHeader.
    output.append("              <Method Name=\"Delete").append(tableName).append("\"  DefaultDisplayName=\"Delete ")
        .append(tableName).append("\" IsStatic=\"false\">");
    output.append("                <Properties>");
    output.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(tableName)
        .append("(" + keyColumn + "='@" + keyColumn + "')</Property>");
    output.append("                </Properties>");
    output.append("                <AccessControlList>");
    output.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                    <Right BdcRight=\"Edit\"/>");
    output.append("                    <Right BdcRight=\"Execute\"/>");
    output.append("                    <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                    <Right BdcRight=\"SetPermissions\"/>");
    output.append("                  </AccessControlEntry>");
    output.append("                </AccessControlList>");
    output.append("                <Parameters>");
    output.append("                  <Parameter Name=\"@" + keyColumn + "\" Direction=\"In\">");
    output.append("                    <TypeDescriptor Name=\"" + keyColumn + "\" DefaultDisplayName=\"" + keyColumn + "\" TypeName=\"System.String\" " +
        "IdentifierName=\"" + keyColumn + "\"/>");
    output.append("                  </Parameter>");
    output.append("                </Parameters>");
    output.append("                <MethodInstances>");
    output.append("                  <MethodInstance Name=\"Delete" + tableName + "\" Type=\"Deleter\">");
    output.append("                  <AccessControlList>");
    output.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                      <Right BdcRight=\"Edit\"/>");
    output.append("                      <Right BdcRight=\"Execute\"/>");
    output.append("                      <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                      <Right BdcRight=\"SetPermissions\"/>");
    output.append("                     </AccessControlEntry>");
    output.append("                   </AccessControlList>");
    output.append("                 </MethodInstance>");
    output.append("                </MethodInstances>");
    output.append("               </Method>");
    output.append("              </Methods>");
    output.append("             </Entity>");
    output.append("            </Entities>");
    output.append("           </LobSystem>");
    output.append("          </LobSystems>");
    output.append("        </Model>");
  }

  //=========================================================================

  private void writeUpdateMethod(PropertyBag row) throws DataServiceException {
    // Builds the Updater on the same key URL as read and delete. Its parameters are all the
    // columns, each flagged UpdaterField, and unlike the create and read methods it declares no
    // return parameter.
    String parameterType = "UpdaterField";

    output.append("              <Method Name=\"Update").append(tableName).append("\"  DefaultDisplayName=\"Update ")
        .append(tableName).append("\" IsStatic=\"false\">");
    output.append("                <Properties>");
    output.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(tableName)
        .append("(" + keyColumn + "='@" + keyColumn + "')</Property>");
    output.append("                </Properties>");
    output.append("                <AccessControlList>");
    output.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                    <Right BdcRight=\"Edit\"/>");
    output.append("                    <Right BdcRight=\"Execute\"/>");
    output.append("                    <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                    <Right BdcRight=\"SetPermissions\"/>");
    output.append("                  </AccessControlEntry>");
    output.append("                </AccessControlList>");
    output.append("                <Parameters>");
    writeColumnParameters(row, parameterType);

    output.append("                </Parameters>");
    output.append("                <MethodInstances>");
    output.append("                  <MethodInstance Name=\"Update" + tableName + "\" Type=\"Updater\">");
    output.append("                  <AccessControlList>");
    output.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                      <Right BdcRight=\"Edit\"/>");
    output.append("                      <Right BdcRight=\"Execute\"/>");
    output.append("                      <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                      <Right BdcRight=\"SetPermissions\"/>");
    output.append("                     </AccessControlEntry>");
    output.append("                   </AccessControlList>");
    output.append("                 </MethodInstance>");
    output.append("                </MethodInstances>");
    output.append("               </Method>");
  }

  //=========================================================================

  private void writeReadSpecificMethod(PropertyBag row) throws DataServiceException {
    // Builds the SpecificFinder. The key comes in as a string parameter whose IdentifierName ties
    // it to the identifier declared in writeCreateMethod, and the return parameter "@<table>"
    // carries one descriptor per column. With key "id" the URL is "/orders(id='@id')".
    output.append("              <Method Name=\"ReadSpecific").append(tableName).append("\"  DefaultDisplayName=\"Read Specific ")
        .append(tableName).append("\" IsStatic=\"false\">");
    output.append("                <Properties>");
    output.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(tableName)
        .append("(" + keyColumn + "='@" + keyColumn + "')</Property>");
    output.append("                </Properties>");
    output.append("                <AccessControlList>");
    output.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                    <Right BdcRight=\"Edit\"/>");
    output.append("                    <Right BdcRight=\"Execute\"/>");
    output.append("                    <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                    <Right BdcRight=\"SetPermissions\"/>");
    output.append("                  </AccessControlEntry>");
    output.append("                </AccessControlList>");
    output.append("                <Parameters>");
    output.append("                  <Parameter Name=\"@" + keyColumn + "\" Direction=\"In\">");
    output.append("                    <TypeDescriptor Name=\"" + keyColumn + "\" DefaultDisplayName=\"" + keyColumn + "\" TypeName=\"System.String\" " +
        "IdentifierName=\"" + keyColumn + "\"/>");
    output.append("                  </Parameter>");
    output.append("                  <Parameter Name=\"@" + tableName + "\" Direction=\"Return\">");
    output.append("                    <TypeDescriptor Name=\"" + tableName + "\" DefaultDisplayName=\"" + tableName + "\" TypeName=\"Microsoft.BusinessData" +
        ".Runtime.DynamicType\">");
    output.append("                      <TypeDescriptors>");
    writeColumnTypeDescriptors(row);
    output.append("                      </TypeDescriptors>");
    output.append("                    </TypeDescriptor>");
    output.append("                  </Parameter>");
    output.append("                </Parameters>");
    output.append("                <MethodInstances>");
    output.append("                  <MethodInstance Name=\"ReadSpecific" + tableName + "\" Type=\"SpecificFinder\" Default=\"true\" ReturnParameterName=" +
        "\"@" + tableName + "\" ReturnTypeDescriptorPath=\"" + tableName + "\">");
    output.append("                  <AccessControlList>");
    output.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                      <Right BdcRight=\"Edit\"/>");
    output.append("                      <Right BdcRight=\"Execute\"/>");
    output.append("                      <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                      <Right BdcRight=\"SetPermissions\"/>");
    output.append("                     </AccessControlEntry>");
    output.append("                   </AccessControlList>");
    output.append("                 </MethodInstance>");
    output.append("                </MethodInstances>");
    output.append("               </Method>");
  }

  //=========================================================================

  private void writeCreateMethod(PropertyBag row) throws DataServiceException {
    // Runs first of the five. Besides the Creator method, it writes the Identifiers block
    // declaring the key column as a string identifier, and it opens the Methods element that
    // writeDeleteMethod closes. Every column is an input flagged CreatorField, posted to
    // "/<table>", and the created item comes back through the return parameter "@Create<table>",
    // for example "@Createorders".
    String createMethodName = "Create" + tableName;
    String parameterType = "CreatorField";

    output.append("            <Identifiers>");
    output.append("              <Identifier Name=\"" + keyColumn + "\" TypeName=\"System.String\"/>");
    output.append("            </Identifiers>");
    output.append("            <Methods>");
    output.append("              <Method Name=\"Create").append(tableName).append("\"  DefaultDisplayName=\"Create ")
        .append(tableName).append("\" IsStatic=\"false\">");
    output.append("                <Properties>");
    output.append("                  <Property Name=\"ODataEntityUrl\" Type=\"System.String\">/").append(tableName).append("</Property>");
    output.append("                </Properties>");
    output.append("                <AccessControlList>");
    output.append("                  <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                    <Right BdcRight=\"Edit\"/>");
    output.append("                    <Right BdcRight=\"Execute\"/>");
    output.append("                    <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                    <Right BdcRight=\"SetPermissions\"/>");
    output.append("                  </AccessControlEntry>");
    output.append("                </AccessControlList>");
    output.append("                <Parameters>");
    writeColumnParameters(row, parameterType);

    output.append("                  <Parameter Name=\"@").append(createMethodName).append("\" Direction=\"Return\">");
    output.append("                    <TypeDescriptor Name=\"").append(createMethodName).append("\" DefaultDisplayName=\"").append(createMethodName)
        .append("\" TypeName=\"Microsoft.BusinessData.Runtime.DynamicType\">");
    output.append("                      <TypeDescriptors>");
    writeColumnTypeDescriptors(row);
    output.append("                      </TypeDescriptors>");
    output.append("                    </TypeDescriptor>");
    output.append("                  </Parameter>");
    output.append("                </Parameters>");
    output.append("                <MethodInstances>");
    output.append("                  <MethodInstance Name=\"").append(createMethodName).append("\"  Type=\"Creator\" ReturnParameterName=\"@")
        .append(createMethodName).append("\" ReturnTypeDescriptorPath=\"").append(createMethodName).append("\">");
    output.append("                  <AccessControlList>");
    output.append("                    <AccessControlEntry Principal=\"STS|SecurityTokenService|http://sharepoint.microsoft.com/claims/2009/08/isauthenticated|true|http://www.w3.org/2001/XMLSchema#string\">");
    output.append("                      <Right BdcRight=\"Edit\"/>");
    output.append("                      <Right BdcRight=\"Execute\"/>");
    output.append("                      <Right BdcRight=\"SelectableInClients\"/>");
    output.append("                      <Right BdcRight=\"SetPermissions\"/>");
    output.append("                     </AccessControlEntry>");
    output.append("                   </AccessControlList>");
    output.append("                 </MethodInstance>");
    output.append("                </MethodInstances>");
    output.append("               </Method>");
  }

  //=========================================================================

  private void writeColumnParameters(PropertyBag table, String parameterType) {
    // Writes one In parameter per column, pairing names and types by index from the two value
    // lists, so the type list must have at least as many entries as the name list or get throws.
    // parameterType, "CreatorField" or "UpdaterField", becomes an attribute set to "true" on each
    // descriptor. Example: column "shipped" of type "datetime" yields "@shipped" typed
    // System.Nullable`1[System.DateTime] with a UTC NormalizeDateTime interpretation.
    Vector columnNames = table.findValues("odata:cname", false);
    Vector columnDataType = table.findValues("odata:cdatatype", false);

    for (int i = 0; i < columnNames.size(); i++) {
      String columnName = (String) columnNames.get(i);
      String type = (String) columnDataType.get(i);
      String bdcType = mapToBdcType(type);
      output.append("<Parameter Name=\"@").append(columnName).append("\" Direction=\"In\">");
      // Only the exact raw type strings "datetime" and "data" receive the UTC normalization block;
      // every other type gets a plain descriptor.
      if (type.equals("datetime") || type.equals("data")) {
        output.append("<TypeDescriptor Name=\"").append(columnName).append("\" DefaultDisplayName=\"").append(columnName).append("\" TypeName=\"")
            .append(bdcType).append("\" ").append(parameterType).append("=\"true\">");
        output.append("  <Interpretation>");
        output.append("    <NormalizeDateTime LobDateTimeMode=\"UTC\"/>");
        output.append("  </Interpretation>");
        output.append("</TypeDescriptor>");
      }
      else {
        output.append("<TypeDescriptor Name=\"").append(columnName).append("\" DefaultDisplayName=\"").append(columnName).append("\" TypeName=\"")
            .append(bdcType).append("\" ").append(parameterType).append("=\"true\">");
        output.append("</TypeDescriptor>");
      }
      output.append("</Parameter>");
    }
  }

  //=========================================================================

  private void writeColumnTypeDescriptors(PropertyBag table) {
    // Uses the same index pairing as writeColumnParameters but writes bare TypeDescriptor elements
    // with no field flag, for use inside a return type. The create, read-specific and read-all
    // steps each call it, so the column list is emitted three times per schema.
    Vector columnNames = table.findValues("odata:cname", false);
    Vector columnDataType = table.findValues("odata:cdatatype", false);
    for (int i = 0; i < columnNames.size(); i++) {
      String columnName = (String) columnNames.get(i);
      String type = (String) columnDataType.get(i);
      String bdcType = mapToBdcType(type);
      if (type.equals("datetime") || type.equals("data")) {
        output.append("<TypeDescriptor Name=\"").append(columnName).append("\" DefaultDisplayName=\"").append(columnName).append("\" TypeName=\"")
            .append(bdcType).append("\">");
        output.append("  <Interpretation>");
        output.append("    <NormalizeDateTime LobDateTimeMode=\"UTC\"/>");
        output.append("  </Interpretation>");
        output.append("</TypeDescriptor>");
      }
      else {
        output.append("<TypeDescriptor Name=\"").append(columnName).append("\" DefaultDisplayName=\"").append(columnName).append("\" TypeName=\"")
            .append(bdcType).append("\"></TypeDescriptor>");
      }
    }
  }

  //=========================================================================

  private void writeResponse(RestContext context) throws DataServiceException {
    // Sends the whole buffer as the response body, named as an attachment. For table "orders" the
    // header is "attachment; filename=orders.ect"; when tableName is empty the fixed default name
    // is used. The header is set only if the context has an "_httpheaders" item, and the bytes are
    // written only if an output stream exists, but the buffer is cleared either way. Any exception
    // is rethrown as a DataServiceException embedding the formatted cause, and the buffer is then
    // left as it was.
    try {
      String outputFileName = "CData.ect";

      if (!InfoUtil.isEmpty(tableName)) {
        outputFileName = tableName + ".ect";
      }

      if (context.lookupItem("_httpheaders") != null) {
        context.lookupItem("_httpheaders").setAttr("Content-Disposition", "attachment; filename=" + outputFileName);
      }

      byte[] bytes = Str.toBytes(output.toString());

      if (context.getOutputStream() != null) {
        context.getOutputStream().write(bytes);
        context.getOutputStream().flush();
      }

      // clear the buffer after writing
      output = new StringBuffer();
    }
    catch (Exception ex) {
      throw new DataServiceException("rsb:console_repsonse", "Unable to write ect to the response." +
          "The write failed because of the following error." + ExceptionFormatter.format(ex));
    }
  }

  //=========================================================================

  private String mapToBdcType(String xhpccType) {
    // Maps a column type name to a BDC type name. Null or empty input is returned unchanged,
    // without lower-casing. Numeric, boolean and date names map to nullable .NET types, and any
    // other non-empty name, such as "varchar", becomes System.String. Example: "Double"
    // lower-cases to "double" and returns System.Nullable`1[System.Double].
    if (!InfoUtil.isEmpty(xhpccType)) {
      xhpccType = xhpccType.toLowerCase();
      // The match ignores case. For example, "INTEGER" maps to "System.Nullable`1[System.Int32]".
      if (xhpccType.equals("int") || xhpccType.equals("integer")) {
        xhpccType = "System.Nullable`1[System.Int32]";
      }
      else if (xhpccType.equals("boolean")) {
        xhpccType = "System.Nullable`1[System.Boolean]";
      }
      else if (xhpccType.equals("double")) {
        xhpccType = "System.Nullable`1[System.Double]";
      }
      else if (xhpccType.equals("datetime") || xhpccType.equals("date")) {
        xhpccType = "System.Nullable`1[System.DateTime]";
      }
      else {
        xhpccType = "System.String";
      }
    }
    return xhpccType;
  }

  //=========================================================================


}
