/*
 * Holds the meta-information of one operation (its inputs, outputs, data attributes and namespace
 * declarations) and uses it both to bind request values and to describe the operation in several
 * formats. It is filled in one of two ways. The PropertyBag constructor reads parallel info:*
 * value lists. Alternatively, parseText or loadFromPath run an InfoParser that calls readSection
 * back for each info, input, attr, ns and output tag. bindInputs and buildResultItem validate,
 * resolve and default request values against the collected lists through applyInputs.
 * writeResponse chooses a rendering from the requested output format. fillInfoParams writes info:*
 * lists in the same parallel layout that the constructor and parseSection read.
 */
package MisaRix;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class OperationInfo implements ParseHandler
{
	/**
	 * Values for mode, compared in writeResponse. 0 writes a summary item and every section, 1
	 * writes inputs, 2 writes outputs and 3 writes namespaces. Data attributes are written
	 * whenever any exist, whatever the mode.
	 */
	public static int				TYPE_ALL				= 0;
	public static int				TYPE_INPUT				= 1;
	/**
	 * Shares the value 1 with TYPE_INPUT, so passing either to setMode selects the input branch of
	 * writeResponse.
	 */
	public static int				TYPE_BASIC				= 1;
	
	public static int				TYPE_NAMESPACE			= 3;
	public static int				TYPE_OUTPUT				= 2;
	/**
	 * Joined with single spaces into the description row by writeResponse when missingMetaInfo is
	 * set, replacing any declared description.
	 */
	private static String[] 		USAGE_NOTES				= new String[]
	{
		"This service does not define any meta-information (see the keyword rsb:info in RSBScript guide).",
		"Please encourage the administrator of this service to describe the API of this service.",
		"Simple meta-information not only clarifies the usage but also facilitates calling the service using software tools."
	};

	//--------------------------------------------------------- 
	// Storage for parsed values
	String					nameFilter				= "*";
	/**
	 * Input, output and data attribute declarations, each a list of ParamInfo in the order they
	 * were declared or read.
	 */
	Vector					inputs					= null;
	Vector					outputs					= null;
	Vector					attributes				= null;

	/**
	 * Parallel lists: the prefix at index i belongs to the URI at the same index. readSection adds
	 * to both together, which keeps them aligned. Index 0 serves as the default prefix and as the
	 * prefix for unprefixed output names.
	 */
	Vector					namespacePrefixes		= null;
	Vector					namespaceUris			= null;
	public String			title					= "";
	String					link					= "";
	String					name					= "";
	String					keywords 				= "";
	String					prefix					= "";
	String					description			= "";
	String					style					= "";
	/**
	 * Stays null unless an info tag supplies it; buildResultItem copies it to rss:treatas only
	 * when it is non-null.
	 */
	String					treatAs					= null;
	String					url						= null;
	String					methods					= "";
	String					properties				= "";
	/**
	 * Starts at 0, which is TYPE_ALL, so writeResponse emits every section until setMode changes
	 * it.
	 */
	int						mode					= 0;
	boolean					strict					= false;
	/**
	 * When true, writeResponse replaces the row description with the joined USAGE_NOTES text.
	 */
	public boolean			missingMetaInfo			= false;
	
	/**
	 * readSection reads parser.state, so this must be set before parsing begins. parseText and
	 * loadFromPath assign it just before they call the parser.
	 */
	private InfoParser 	parser					= null;
	
	/**
	 * Creates empty declaration lists so that every later loop can call size() without a null
	 * check. All other fields keep their declared defaults.
	 */
	public OperationInfo(String name)
	{
		this.inputs = new Vector();
		this.outputs = new Vector();
		this.attributes = new Vector();

		this.namespacePrefixes = new Vector();
		this.namespaceUris = new Vector();

		this.name = name;
	}

	/**
	 * Rebuilds the operation from values written in the fillInfoParams layout. A missing
	 * info:operation throws. A missing title, description or methods becomes "", so later
	 * title.length() calls in bindInputs and buildResultItem cannot fail on null.
	 */
	public OperationInfo(PropertyBag pb) throws DataServiceException
	{
		this.inputs = new Vector();
		this.outputs = new Vector();
		this.attributes = new Vector();

		this.namespacePrefixes = new Vector();
		this.namespaceUris = new Vector();

		this.name = pb.getAttr("info:operation", false);
		this.title = pb.getAttr("info:operation@title", false);
		this.description = pb.getAttr("info:operation@description", false);
		this.methods = pb.getAttr("info:operation@methods", false);

		if(this.name == null)
		{
			throw new DataServiceException("info", "Info was not found in the item specified.");
		}

		if(this.title == null) this.title = "";
		if(this.description == null) this.description = "";
		if(this.methods == null) this.methods = "";

		// The three sections are read in order into inputs, outputs and attributes. Namespace
		// prefixes are not read here, so both namespace lists stay empty.
		parseSection(pb, "input");
		parseSection(pb, "output");
		parseSection(pb, "attr");
	}
	
	/**
	 * Uses the title only when the name is exactly "RSBOperation" and the title is non-empty. For
	 * example, name "RSBOperation" with title "Orders" gives "Orders", while name "getOrders"
	 * gives "getOrders" whatever the title.
	 */
	private String displayName()
	{
		if (!InfoUtil.isEmpty(this.title))
		{
			if (this.name.equals("RSBOperation"))
				return this.title;
		}

		return this.name;
	}

	/**
	 * Builds one ParamInfo per value in the name list at path. Every other list is read by
	 * position, so entry x of path@description belongs to name x. If a list is shorter or absent,
	 * the remaining entries keep ParamInfo's defaults for that field.
	 */
	private void parseSection(PropertyBag pb, String type) throws DataServiceException
	{
		ParamInfo pi = null;
		String path = "info:input";
		Vector arr = null;
		if(type.equals("input"))
		{
			path = "info:input";
			arr = this.inputs;
		}
		else if(type.equals("output"))
		{
			path = "info:output";
			arr = this.outputs;
		}
		else if(type.equals("attr"))
		{
			path = "info:attr";
			arr = this.attributes;
		}
		else
		{
			// Only "input", "output" and "attr" are accepted, and these are the only values the
			// constructor passes.
			throw new DataServiceException("internal_error", "Invalid Attr type specified in Info.");
		}

		// With no name list the section is left unchanged, even if attribute lists are present.
		Vector vName = pb.findValues(path, false);
		if (vName == null) return;
		Vector vDesc = pb.findValues(path + "@description", false);
		Vector vDef = pb.findValues(path + "@default", false);
		Vector vNullDef = pb.findValues(path + "@nulldefault", false);
		Vector vValues = pb.findValues(path + "@value", false);
		Vector vSource = pb.findValues(path + "@source", false);
		Vector vStyle = pb.findValues(path + "@style", false);
		Vector vGroup = pb.findValues(path + "@group", false);
		Vector vTypes = pb.findValues(path + "@datatype", false);
		Vector vOther = pb.findValues(path + "@other", false);
		Vector vAlias = pb.findValues(path + "@alias", false);
		Vector vReq = pb.findValues(path + "@required", false);

		for(int x = 0; x < vName.size(); x++)
		{
			pi = new ParamInfo();
			pi.name = (String )vName.elementAt(x);

			if(vDesc != null && vDesc.size() > x)
			{
				pi.description = (String )vDesc.elementAt(x);
			}

			if(vDef != null && vDef.size() > x)
			{
				pi.defaultValue = (String )vDef.elementAt(x);
			}

			// Runs after @default and overrides it, so a default of "" paired with nulldefault
			// "true" becomes null again. This undoes the encoding fillInfoParams uses for a
			// missing default.
			if(vNullDef != null && vNullDef.size() > x)
			{
				pi.defaultValue = ((String)vNullDef.elementAt(x)).equals("true") ? null : pi.defaultValue;
			}

			if (vSource != null && vSource.size() > x)
			{
				pi.source = (String)vSource.elementAt(x);
			}

			if (vStyle != null && vStyle.size() > x)
			{
				pi.style = (String)vStyle.elementAt(x);
			}

			if (vGroup != null && vGroup.size() > x)
			{
				pi.group = (String)vGroup.elementAt(x);
			}
			
			if (vTypes != null && vTypes.size() > x)
			{
				pi.dataType = (String)vTypes.elementAt(x);
			}
        
			if (vOther != null && vOther.size() > x)
			{
				pi.other = (String)vOther.elementAt(x);
			}
        
			if (vAlias != null && vAlias.size() > x)
			{
				pi.alias = (String)vAlias.elementAt(x);
			}
        
			if (vReq != null && vReq.size() > x)
			{
				// Compared in lower case, so "TRUE" and "True" both make the parameter required
				// and anything else leaves it optional.
				pi.required=((String)vReq.elementAt(x)).toLowerCase().equals("true");
			}
        
			if (vValues != null && vValues.size() > x)
			{
				// The comma list is split and each item trimmed in place, so "red, green ,blue"
				// becomes red, green and blue.
				pi.values = InfoUtil.split((String)vValues.elementAt(x), ",");
				int idx = 0;
				while (idx < pi.values.size())
				{
					String value = (String)pi.values.elementAt(idx);
					pi.values.setElementAt(value.trim(), idx);
					idx++;
				}
			}

			arr.add(pi);
		}
	}
	
	/**
	 * Returns one spreadsheet row with two string cells, each XML-encoded so that names or values
	 * containing markup characters cannot break the workbook.
	 */
	private StringBuffer excelRow(String column1, String column2)
	{
    StringBuffer sb = new StringBuffer();
    sb.append("\n   <Row ss:AutoFitHeight='0'>");
    sb.append("\n    <Cell><Data ss:Type='String'>" + InfoUtil.xmlEncode(column1) + "</Data></Cell>");
    sb.append("\n    <Cell><Data ss:Type='String'>" + InfoUtil.xmlEncode(column2) + "</Data></Cell>");
    sb.append("\n   </Row>");
    return sb;
  }

  /**
   * Builds the plain-text usage listing. When data attributes exist, only they are listed.
   * Otherwise required inputs come first, then optional inputs, then outputs. Each section heading
   * appears only if that section has at least one entry.
   */
  private String buildUsageText()
  {
    String sInfo = "";
		boolean usage = false;
		boolean required = false;
		String inputUsage = "";
		String requiredUsage = "";

		sInfo += "\n\n Usage Info \n";
		sInfo += "-------------\n\n";
		sInfo += " " + label("Name") + displayName() + "\n";
		sInfo += " " + label("Description") + description + "\n";
		sInfo += " " + label("Methods") + methods + "\n";

		// The required and optional texts are collected in one pass so that required inputs are
		// printed first even when they are declared after optional ones.
		if (this.attributes.size() == 0)
		{
			for (int i = 0; i < this.inputs.size(); i++)
			{
				ParamInfo pi = (ParamInfo)this.inputs.elementAt(i);
				if (!pi.required)
				{
					inputUsage += describeParam(pi);
					usage = true;
				}
				else
				{
					required = true;
					requiredUsage += describeParam(pi);
				}
			} 

			if (required)
			{
				sInfo += "\n Required Input Attributes ";
				sInfo += "\n---------------------------\n\n";
				sInfo += requiredUsage;
			}

			if (usage)
			{
				sInfo += "\n Optional Input Attributes ";
				sInfo += "\n---------------------------\n\n";
				sInfo += inputUsage;
			}

			// The output heading is printed on the first iteration, so an empty output list prints
			// no heading at all.
			for (int i = 0; i < this.outputs.size(); i++)
			{
				if (i == 0)
				{
					sInfo += "\n Output Attributes ";
					sInfo += "\n-------------------\n\n";
				}
				ParamInfo pi = (ParamInfo)this.outputs.elementAt(i);
				sInfo += describeParam(pi);
			} 

		}
		else
		{
			for (int i = 0; i < this.attributes.size(); i++)
			{
				if (i == 0)
				{
					sInfo += "\n Data Attributes ";
					sInfo += "\n-------------------\n\n";
				}
				ParamInfo pi = (ParamInfo)this.attributes.elementAt(i);
				sInfo += describeParam(pi);
			} 
		}

		
		return sInfo;
  }
  
  /**
   * Builds a spreadsheet XML workbook whose query table fetches results from the service URL with
   * the given format suffix. Request parameters and declared inputs become a list of name/value
   * rows, and each row is bound as a query parameter.
   */
  private String buildExcelXml(PropertyBag bag, String format)
 {

    // Calculate the common parts
	  Vector paramNames = new Vector();
	  Vector paramValues = new Vector();
    // Sets the number of columns in the named result range. With no declared outputs it falls back
    // to 10 columns.
    int outputs = this.outputs.size();
    if (outputs == 0)
    {
      outputs = 10;
    }

    String urlString = InfoUtil.getScriptUrl() + "?" + format;
    String webPost = "";
    boolean isFirst = true;

    //Add the parameters received, if any
    Vector names = bag.getAttrNames("*:*");
    // Every request value whose name does not start with "@" becomes one row and one post entry. A
    // name with two values therefore adds two rows and two entries, indexed 1 and 2 through x+1.
    for (int i = 0; i < names.size(); i++)
    {
      String name = (String)names.elementAt(i);
      if (!name.startsWith("@"))
      {
        Vector values = bag.findValues(name, true);
        for (int x = 0; x < values.size(); x++)
        {
          paramNames.add(name);
          paramValues.add((String)values.elementAt(x));

          // Create the escaped parameter list
          if (!isFirst) webPost += "&amp;";
          String encodedName = InfoUtil.xmlEncode(name);
          webPost += encodedName + "=[&quot;" + encodedName + (x+1) + "&quot;,&quot;" + encodedName + "&quot;]";
          isFirst = false;
        }
      }
    }
    
    //Add the inputs declared in the meta-information
    for (int i = 0; i < this.inputs.size(); i++)
    {
      ParamInfo p = (ParamInfo)this.inputs.elementAt(i);
      AttrDef info = InfoUtil.parseAttrName(p.name);

      //Skip invalid, multi-valued and wildcard names
      if (info ==  null || info.multiValued || info.wildcard)
      {
        continue;
      }

      //Skip optional inputs without a default value
      if (!p.required && p.defaultValue == null)
      {
        continue;
      }

      //Avoid duplicating entries already added
      if (paramNames.contains(p.name)) continue;
      paramNames.add(p.name);
      // A required input with no default gets an empty value cell, so the row still exists for the
      // user to fill in.
      paramValues.add(p.defaultValue == null ? "" : p.defaultValue);

      // Create the escaped parameter list
      if (!isFirst) webPost += "&amp;";
      String encodedName = InfoUtil.xmlEncode(p.name);
      webPost += encodedName + "=[&quot;" + encodedName + "&quot;,&quot;" + encodedName + "&quot;]";
      isFirst = false;
      
    }
    
    //Leave room for other content inside of the sheet.
    int offset = paramNames.size()+4;

    //Produce the Excel XML shell
    StringBuffer sb = new StringBuffer();

    sb.append("\n<?xml version='1.0'?>");
    sb.append("\n<?mso-application progid='Excel.Sheet'?>");
    sb.append("\n<Workbook xmlns='urn:schemas-microsoft-com:office:spreadsheet'");
    sb.append("\n xmlns:o='urn:schemas-microsoft-com:office:office'");
    sb.append("\n xmlns:x='urn:schemas-microsoft-com:office:excel'");
    sb.append("\n xmlns:ss='urn:schemas-microsoft-com:office:spreadsheet'");
    sb.append("\n xmlns:html='http://www.w3.org/TR/REC-html40'>");
    sb.append("\n <DocumentProperties xmlns='urn:schemas-microsoft-com:office:office'>");
    sb.append("\n  <Author>Exampleco Excel Generator</Author>");
    sb.append("\n  <LastAuthor>Exampleco Excel Generator</LastAuthor>");

    sb.append("\n  <Created>" + InfoUtil.timestamp() + "</Created>");

    sb.append("\n  <Company>Exampleco</Company>");
    sb.append("\n  <Version>12.00</Version>");
    sb.append("\n </DocumentProperties>");

    sb.append("\n <Styles>");
    sb.append("\n  <Style ss:ID='s82'>");
    sb.append("\n   <Borders>");
    sb.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
    sb.append("\n   </Borders>");
    sb.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Bold='1'/>");
    sb.append("\n  </Style>");
    sb.append("\n  <Style ss:ID='s83'>");
    sb.append("\n   <Borders>");
    sb.append("\n    <Border ss:Position='Bottom' ss:LineStyle='Continuous' ss:Weight='1' />");
    sb.append("\n   </Borders>");
    sb.append("\n   <Font ss:FontName='Calibri' x:Family='Swiss' ss:Size='11' ss:Color='#000000' ss:Italic='1'/>");
    sb.append("\n  </Style>");
    sb.append("\n </Styles>");

    sb.append("\n");
    sb.append("\n <Worksheet ss:Name='" + displayName() + "'>");
    sb.append("\n  <Names>");
    // The range spans columns 1 through outputs on row offset. For example, with 3 parameters and
    // 5 outputs it refers to R7C1:R7C5 on the sheet named after displayName().
    sb.append("\n   <NamedRange ss:Name='Exampleco_Result_Range' ss:RefersTo='=" + displayName() + "!R" + offset + "C1:R" + offset + "C" + outputs + "'/>");
    sb.append("\n  </Names>");
    sb.append("\n  <Table ss:ExpandedColumnCount='40' ss:ExpandedRowCount='80' x:FullColumns='1' x:FullRows='1' ss:DefaultRowHeight='15'>");

    // The header row is written just before the first parameter row, followed by 25 empty styled
    // cells. When there are no parameters, no rows are written at all.
    for (int i = 0; i < paramNames.size(); i++)
    {
      if (i == 0)
      {
        sb.append("\n   <Row ss:AutoFitHeight='0'>");
        sb.append("\n    <Cell ss:StyleID='s82'><Data ss:Type='String'>Input Parameters</Data></Cell>");
        sb.append("\n    <Cell ss:StyleID='s83'><Data ss:Type='String'>(Please enable data connections to retrieve data from the service.)</Data></Cell>");
        for (int x = 0; x < 25; x++)
        {
          sb.append("\n    <Cell ss:StyleID='s83'/>");
        }
        sb.append("\n   </Row>");
      }
      sb.append(excelRow((String)paramNames.elementAt(i), (String)paramValues.elementAt(i)));
    }

    sb.append("\n  </Table>");

    sb.append("\n  <QueryTable xmlns='urn:schemas-microsoft-com:office:excel'>");
    sb.append("\n   <RefreshOnFileOpen/>");
    sb.append("\n   <Name>Exampleco_Result_Range</Name>");
    
    sb.append("\n   <AutoFormatFont/>");
    sb.append("\n   <AutoFormatPattern/>");
    
    sb.append("\n   <QuerySource>");
    sb.append("\n    <QueryType>Web</QueryType>");
    sb.append("\n    <EnableRedirections/>");
    sb.append("\n    <RefreshedInXl9/>");
    sb.append("\n    <URLString x:HRef='" + urlString + "'/>");
    sb.append("\n    <WebPostString>" + webPost + "</WebPostString>");
    sb.append("\n    <HTMLTables>");
    sb.append("\n     <Number>1</Number>");
    sb.append("\n    </HTMLTables>");
    sb.append("\n    <VersionLastEdit>3</VersionLastEdit>");
    sb.append("\n    <VersionLastRefresh>3</VersionLastRefresh>");

    // Each query parameter's formula points to column 2 of row i+2, which is the value cell of the
    // matching parameter row because row 1 holds the header.
    for (int i = 0; i < paramNames.size(); i++)
    {
      String param = (String)paramNames.elementAt(i);
      sb.append("\n    <Parameter>");
      sb.append("\n     <Name>" + InfoUtil.xmlEncode(param) + (i + 1) + "</Name>");
      sb.append("\n     <SQLType>Character</SQLType>");
      sb.append("\n     <ParameterType>Formula</ParameterType>");
      sb.append("\n     <Formula>" + displayName() + "!R" + (i + 2) + "C2" + "</Formula>");
      sb.append("\n     <NonDefaultName/>");
      sb.append("\n     <RefreshOnChange/>");
      sb.append("\n    </Parameter>");
    }

    sb.append("\n   </QuerySource>");

    sb.append("\n  </QueryTable>");
    sb.append("\n </Worksheet>");
    sb.append("\n</Workbook>");

    return sb.toString();
  }
  
  private String buildPhonePage() throws DataServiceException
  {
    StringBuffer sb = new StringBuffer();
    // The title falls back to displayName() only when it is null. An empty title is kept as it is.
    String title = this.title;
    if (title == null)
    {
      title = this.displayName();
    }

    sb.append(HtmlHelper.pageHeader(title));

    //Create the info page
    sb.append("<div data-role=\"page\">\n  <div data-role=\"header\">\n");
    sb.append("    <h1>").append(title).append("</h1>\n");
    sb.append("  </div>\n");

    //Add the description
    sb.append("  <p>").append(description).append("</p>\n");

    //Fill the parameter list
    StringBuffer sbInputs = new StringBuffer();
    StringBuffer sbOptional = new StringBuffer();

    for (int i = 0; i < this.inputs.size(); i++)
    {
      ParamInfo p = (ParamInfo)this.inputs.elementAt(i);
      // Multi-valued and wildcard inputs cannot be shown as a single field, so they are left out
      // of the form.
      AttrDef info = InfoUtil.parseAttrName(p.name);
      if (info ==  null || info.multiValued || info.wildcard)
      {
        continue;
      }

      // Field ids use the position in the inputs list, so skipped inputs leave gaps such as id0
      // followed by id2.
      String input = HtmlHelper.inputField(p.name, ("id" + i), p.style, p.defaultValue, p.description, p.values);
      if (p.required)
        sbInputs.append(input);
      else
        sbOptional.append(input);
    }

    sb.append("  <form action=\"").append(InfoUtil.getScriptUrl() + "?@" + "phone").append("\" method=\"post\">\n");

    if (sbInputs.length() > 0)
    {
      sb.append("    <h3>Required Parameters</h3>\n");
      sb.append(sbInputs);
    }

    if (sbOptional.length() > 0)
    {
      sb.append("    <div data-role=\"collapsible\" data-collapsed=\"true\">\n      <h3>Optional Parameters</h3>\n");
      sb.append(sbOptional);
      sb.append("</div>\n");
    }
    
    sb.append("    <div data-role=\"fieldcontain\">\n      <button type=\"submit\" data-theme=\"a\">Submit</button>\n    </div>\n  </form>\n");
    sb.append(HtmlHelper.pageFooter());

    return sb.toString();
  }

	/**
	 * Parses meta-information text and adds the declarations it finds through readSection
	 * callbacks. Empty content returns at once and keeps the current lists. Only inputs, outputs
	 * and attributes are reset, so namespace entries from an earlier parse remain and new ones are
	 * appended.
	 */
	public void parseText(String content)
	{
		if(InfoUtil.isEmpty(content))
		{
			return;
		}

		this.inputs = new Vector();
		this.outputs = new Vector();
		this.attributes = new Vector();

		try
		{
			this.parser = new InfoParser(this, this);
			this.parser.setLenient(true);
			// Any parse exception is discarded. Declarations read before the failure stay in the
			// lists, and the rest are lost without any error.
			this.parser.parse(content);
		}
		catch(Exception ex){ }
	}

	/**
	 * Accepts either a file path or the meta-information text itself. If a file with that name
	 * exists it is parsed as a file. Otherwise, or if the file check or file parse throws, the
	 * same string is parsed as text.
	 */
	public void loadFromPath(String fullPath)
	{
		if(InfoUtil.isEmpty(fullPath))
		{
			return;
		}

		this.inputs = new Vector();
		this.outputs = new Vector();
		this.attributes = new Vector();

		try
		{
			this.parser = new InfoParser(this, this);
			this.parser.setLenient(true);

			try
			{
				File f = new File(fullPath);
				if(f.exists())
				{
					this.parser.parseFile(fullPath);
					return;
				}
			}
			catch(Exception ex)
			{
			}

			this.parser.parse(fullPath);
		}
		catch(Exception ex)
		{
		}
	}

	/**
	 * Renders the meta-information in the format named by ctx.outputInfo.format. The special
	 * formats store their bytes in ctx.outputInfo.output and return early. Any other format,
	 * including null, falls through to writing info items one by one through ctx.writeItem.
	 */
	public void writeResponse(RestContext ctx) throws DataServiceException
	{
		if(ctx.outputInfo.format != null && ctx.outputInfo.format.equals("infocon"))
		{
			String infoCon = buildUsageText();
			ctx.outputInfo.output = Str.toBytes(infoCon);
			return;
		}
		else if (ctx.outputInfo.format != null && ctx.outputInfo.format.equals("wsdl"))
		{
			String infoWsdl = new WsdlBuilder().build(this, ctx.getInputItem());
			ctx.outputInfo.output = Str.toBytes(infoWsdl);
			return;
		}
		else if (ctx.outputInfo.format != null && ctx.outputInfo.format.equals("googlegadgetinfo"))
		{
			String infoGadget = buildGadgetXml();
			
			// Headers are added only if the context already holds an _httpheaders item; otherwise
			// the body is produced without a content type.
			if (ctx.lookupItem("_httpheaders") != null)
			{
				PropertyBag pbHeaders = ctx.lookupItem("_httpheaders");
				pbHeaders.addAttrValue("Content-Type", "application/xml");
			}

			ctx.outputInfo.output = Str.toBytes(infoGadget);
			return;
		}
		else if (ctx.outputInfo.format != null && ctx.outputInfo.format.equals("iqy"))
		{
			// The "ex_non_rss" flag selects the "@html-x" suffix instead of "@html" for the URL
			// the spreadsheet query calls back.
			String format = "@html";
			if (InfoUtil.hasFlag("ex_non_rss", ctx.outputInfo))
			{
				format = "@html-x";
			}

			String infoXls = buildExcelXml(ctx.getInputItem(), format);

			if (ctx.lookupItem("_httpheaders") != null)
			{
				PropertyBag pbHeaders = ctx.lookupItem("_httpheaders");
				pbHeaders.addAttrValue("Content-Type", "application/vnd.ms-excel");
				// The download file name is displayName() plus ".xml"; for example "Orders"
				// becomes "Orders.xml".
				pbHeaders.addAttrValue("Content-Disposition", "attachment; filename=" + displayName() + ".xml");
			}

			ctx.outputInfo.output = Str.toBytes(infoXls);
			return;
		}
		else if (ctx.outputInfo.format != null && ctx.outputInfo.format.equals("infoxml"))
		{
			String infoXml = buildInfoXml();
			ctx.outputInfo.output = Str.toBytes(infoXml);
			return;
		}
		else if (ctx.outputInfo.format != null && ctx.outputInfo.format.equals("phoneinfo"))
		{
			String infoPage = buildPhonePage();
			ctx.outputInfo.output = Str.toBytes(infoPage);
			return;
		}

		String infoText = "";
		ParamInfo p = null;
		String rowtitle = "";
		String rowdesc = "";

		// The title falls back to displayName() for both null and empty values. The description
		// falls back to a generated sentence naming the operation.
		if (this.title != null && !this.title.equals(""))
		{
			rowtitle = this.title;
		}
		else
		{
			rowtitle = displayName();
		}

		if (this.description != null && !this.description.equals(""))
		{
			rowdesc = this.description;
		}
		else
		{
			rowdesc = "Usage information for the operation " + displayName() + ".";
		}
		
		if (this.missingMetaInfo)
		{
			rowdesc = "";
			for (int i=0; i < OperationInfo.USAGE_NOTES.length; i++)
			{
				rowdesc = rowdesc + OperationInfo.USAGE_NOTES[i] + " ";
			}
		}

		// The result item gets the row title, description and operation-level fields whatever the
		// mode. Null url or treatAs values are passed through unchanged.
		PropertyBag item = ctx.getResultItem();
		item.addAttrValue("rss:title", rowtitle);
		item.addAttrValue("rss:description", rowdesc);
		item.addAttrValue("info:methods", this.methods);
		item.addAttrValue("info:keywords", this.keywords);
		item.addAttrValue("info:url", this.url);
		item.addAttrValue("info:treatas", this.treatAs);
		item.addAttrValue("info:properties", this.properties);

		// A single info item is reused for every entry: each loop clears the info:* keys, fills
		// them, then writes the item, so every entry leaves as a separate written item.
		PropertyBag itemInfo = ctx.getInfoItem();
		itemInfo.setAttribute("info", "http://www.exampleco.example/ns?RsbOps/v2/info");
		
		// The summary item is written only in mode 0, so the per-section modes return only their
		// entries.
		if (this.mode == TYPE_ALL)
		{
			itemInfo.addAttrValue("info:type", "summary");
			itemInfo.addAttrValue("info:name", rowtitle);
			itemInfo.addAttrValue("info:title", rowtitle);
			itemInfo.addAttrValue("info:description", rowdesc);
			itemInfo.addAttrValue("info:methods", this.methods);
			itemInfo.addAttrValue("info:keywords", this.keywords);
			itemInfo.addAttrValue("info:url", this.url);
			itemInfo.addAttrValue("info:treatas", this.treatAs);
			itemInfo.addAttrValue("info:properties", this.properties);
			
			ctx.writeItem(itemInfo);
		}

		// Names of written data attributes are collected so that an input with the same name is
		// not written a second time in the input section.
		Vector attrList = new Vector();
		if (this.attributes.size() != 0)
		{
			for (int i = 0; i < this.attributes.size(); i++)
			{
				itemInfo.clear("info:*");

				p = (ParamInfo)this.attributes.elementAt(i);
				// Entries whose names do not match nameFilter are skipped; the default filter "*"
				// lets each name through.
				if (InfoUtil.matches(p.name, this.nameFilter))
				{
					itemInfo.addAttrValue("info:type", "data");
					itemInfo.addAttrValue("info:name", p.name);
					
					attrList.add(p.name);
					itemInfo.addAttrValue("info:datatype", p.dataType);
					itemInfo.addAttrValue("info:description", p.description);
					itemInfo.addAttrValue("info:required", "" + (p.required ? "true" : "false"));
					itemInfo.addAttrValue("info:iskey", "" + p.key);
					itemInfo.addAttrValue("info:isreadonly", "" + p.readOnly);
					itemInfo.addAttrValue("info:normalized", "" + p.normalized);
					itemInfo.addAttrValue("info:isnullable", "" + p.nullable);
					itemInfo.addAttrValue("info:properties", p.properties);
					itemInfo.addAttrValue("info:columnsize", p.columnSize);
					itemInfo.addAttrValue("info:other", p.other);
					itemInfo.addAttrValue("info:alias", p.alias);
					itemInfo.addAttrValue("info:scale", p.scale);
					itemInfo.addAttrValue("info:references", p.references);

					if (p.values != null && p.values.size() > 0)
					{
						itemInfo.putValues("info:value", p.values);
					}

					// info:default is always added, with a null value when the attribute has no
					// default.
					if (p.defaultValue != null)
					{
						itemInfo.addAttrValue("info:default", p.defaultValue);
					}
					else
					{
						itemInfo.addAttrValue("info:default", (String)null);
					}

					// Extra attributes parsed with the "other" prefix are copied under the
					// "other:" prefix using their lower-cased names.
					Enumeration keys = p.otherAttributes.keys();
					while (keys.hasMoreElements())
					{
						String oKey = (String)keys.nextElement();
						String oValue = (String)p.otherAttributes.get(oKey);
						itemInfo.addAttrValue("other:" + oKey, oValue);
					}

					ctx.writeItem(itemInfo);
				}
			}
		}

		// Inputs are written in mode 0 or 1. Names already written as data attributes are skipped
		// through attrList.
		if (this.mode == TYPE_ALL || this.mode == TYPE_INPUT)
		{
			for (int i = 0; i < this.inputs.size(); i++)
			{
				itemInfo.clear("info:*");

				p = (ParamInfo)this.inputs.elementAt(i);

				if (InfoUtil.matches(p.name, this.nameFilter))
				{
					// Skip if this param was already defined...
					if (attrList.contains(p.name)) continue;

					itemInfo.addAttrValue("info:type", "input");
					itemInfo.addAttrValue("info:name", p.name);
					itemInfo.addAttrValue("info:datatype", p.dataType);
					itemInfo.addAttrValue("info:description", p.description);
					itemInfo.addAttrValue("info:required", "" + (p.required ? "true" : "false"));
					itemInfo.addAttrValue("info:group", "" + p.group);
					itemInfo.addAttrValue("info:source", p.source);
					itemInfo.addAttrValue("info:style", p.style);
					itemInfo.addAttrValue("info:other", p.other);
					itemInfo.addAttrValue("info:alias", p.alias);

					if (p.values != null && p.values.size() > 0)
					{
						itemInfo.putValues("info:value", p.values);
					}

					if (p.defaultValue != null)
					{
						itemInfo.addAttrValue("info:default", p.defaultValue);
					}
					else
					{
						itemInfo.addAttrValue("info:default", (String)null);
					}

					Enumeration keys = p.otherAttributes.keys();
					while (keys.hasMoreElements())
					{
						String oKey = (String)keys.nextElement();
						String oValue = (String)p.otherAttributes.get(oKey);
						itemInfo.addAttrValue("other:" + oKey, oValue);
					}

					ctx.writeItem(itemInfo);
				}
			}
		}

		// Namespace entries are written only when there are no data attributes, and only in mode 0
		// or 3.
		if (this.attributes.size() == 0)
		{
			if (this.mode == TYPE_ALL || this.mode == TYPE_NAMESPACE)
			{
				for (int i = 0; i < this.namespacePrefixes.size(); i++)
				{
					itemInfo.clear("info:*");

          String pre = (String)this.namespacePrefixes.elementAt(i);
          String ns = (String)this.namespaceUris.elementAt(i);
					
					itemInfo.addAttrValue("info:prefix", pre);
					itemInfo.addAttrValue("info:namespace", ns);
					itemInfo.addAttrValue("info:type", "namespace");

					ctx.writeItem(itemInfo);
				}
			}
		} 

		// Output entries follow the same rule as namespaces: no data attributes, and mode 0 or 2.
		if ((this.attributes.size() == 0) && (this.mode == TYPE_ALL || this.mode == OperationInfo.TYPE_OUTPUT))
		{
			for (int i = 0; i < this.outputs.size(); i++)
			{
				int ifComplex = 0;
				itemInfo.clear("info:*");

				p = (ParamInfo)this.outputs.elementAt(i);

				if (InfoUtil.matches(p.name, this.nameFilter))
				{
					String columnPrefix = "";
					String columnName = p.name;

					// The name is split at the first colon: "ns1:price" gives prefix "ns1" and
					// column "price". An unprefixed name takes the first declared prefix, so
					// "price" with prefixes a and b becomes "a:price". With no declared prefixes
					// it stays "price".
					int iPosColon;
					if ((iPosColon = columnName.indexOf(':')) != -1)
					{
						columnPrefix = columnName.substring(0, iPosColon);
						columnName = columnName.substring(iPosColon + 1);
					}
					else
					{
						if (this.namespacePrefixes.size() > 0)
						{
							columnPrefix = (String)this.namespacePrefixes.elementAt(0);
						}
					}

					itemInfo.addAttrValue("info:type", "output");
					itemInfo.addAttrValue("info:name", (columnPrefix.length() == 0 ? "" : (columnPrefix + ":")) + columnName);
					itemInfo.addAttrValue("info:datatype", p.dataType);
					itemInfo.addAttrValue("info:description", p.description);

					itemInfo.addAttrValue("info:columnsize", p.columnSize);
					itemInfo.addAttrValue("info:other", p.other);
					itemInfo.addAttrValue("info:alias", p.alias);

					// The prefix is looked up in namespacePrefixes and the matching URI becomes
					// info:ns. If the loop finishes without a match, j equals the list size and
					// the fixed anonymous namespace URI is used instead. An empty prefix adds no
					// info:ns.
					String ns = "";
					if (!InfoUtil.isEmpty(columnPrefix))
					{
						int j = 0;
						for (j = 0; j < this.namespacePrefixes.size(); j++)
						{
							if (columnPrefix.equals(this.namespacePrefixes.elementAt(j)))
							{
								itemInfo.addAttrValue("info:ns", (String)this.namespaceUris.elementAt(j));
								break;
							}
						}

						if (j == this.namespacePrefixes.size()) itemInfo.addAttrValue("info:ns", "http://www.exampleco.example/ns?RsbOps/v2/anonymous/");
					}

					Enumeration keys = p.otherAttributes.keys();
					while (keys.hasMoreElements())
					{
						String oKey = (String)keys.nextElement();
						String oValue = (String)p.otherAttributes.get(oKey);
						itemInfo.addAttrValue("other:" + oKey, oValue);
					}

					ctx.writeItem(itemInfo);
				}
			}
		}
	}

	private String buildGadgetXml()
	{
		String iGoogleHeight = "600";
		String iGoogleWidth = "800";
		String iGoogleAuthorName = "Exampleco Gadget Generator";
		String iGoogleAuthorEmail = "info@exampleco.example";
		String iGoogleScrolling = "true";
		String iGoogleOverrideIcon = "http://exampleco.example/favicon.ico";
		String iGoogleTitleUrl = "http://www.exampleco.example";

		String sInfo = "";
		ParamInfo p = null;

		String baseUrl = InfoUtil.getScriptUrl();
		String iGoogleUrl = baseUrl + "?@" + "igoogle";

		sInfo += "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>";
		sInfo += "\n\t<Module>";
		sInfo += "\n\t\t<ModulePrefs title=\"" + this.title + "\"";
		sInfo += "\n\t\t\t title_url=\"" + iGoogleTitleUrl + "\"";
		sInfo += "\n\t\t\t height=\"" + iGoogleHeight + "\"";
		sInfo += "\n\t\t\t width=\"" + iGoogleWidth + "\"";
		sInfo += "\n\t\t\t author=\"" + iGoogleAuthorName + "\"";
		sInfo += "\n\t\t\t author_email=\"" + iGoogleAuthorEmail + "\"";
		sInfo += "\n\t\t\t scrolling=\"" + iGoogleScrolling + "\">";
		sInfo += "\n\t\t\t<Icon>" + iGoogleOverrideIcon + "</Icon>";
		sInfo += "\n\t\t</ModulePrefs>";

		for (int i = 0; i < this.inputs.size(); i++)
		{
			p = (ParamInfo)this.inputs.elementAt(i);

			String datatype = null;
			String values = "";
			String required = "false";
			if (p.required) required = "true";

			datatype = "string";

			if (p.values != null && p.values.size() > 0)
			{
				for (int j = 0; j < p.values.size(); j++)
				{
					values += "\n\t\t\t<EnumValue value=\"" + p.values.elementAt(j) + "\"/>";
				} 
				
				datatype = "enum";
			} 

			sInfo += "\n\t\t<UserPref name=\"" + p.name + "\" display_name=\"" + p.description + "\"";
			sInfo += " datatype=\"" + datatype + "\"";
			sInfo += " default_value=\"" + p.defaultValue + "\"";
			sInfo += " required=\"" + required;
			// An enum preference needs child elements, so it gets an explicit closing tag; any
			// other preference is closed as an empty element.
			if (values.length() > 0)
			{
				sInfo += "\">" + values + "\n\t\t</UserPref>";
			}
			else
			{
				sInfo += "\"/>";
			}
		} 

		sInfo += "\n\t\t<Content preferred_width=\"" + iGoogleWidth + "\" preferred_height=\"" + iGoogleHeight + "\" type=\"url\" href=\"" + iGoogleUrl + "\"/>";
		sInfo += "\n\t</Module>";

		return sInfo;
	}

	/**
	 * The parser's callbacks for tags, text, comments, warnings, attributes, entities and section
	 * ends do nothing here. Only readSection collects meta-information.
	 */
	public void onTagOpen(String section)
	{
	}

	public void onTagClose(String section)
	{
	}

	/**
	 * Called by the parser for each tag. It reads the tag's attributes from parser.state and keys
	 * them in lower case. Most keys are matched by prefix, so both "desc" and "description" set
	 * the description, and the first branch that matches wins. Unknown tags and unknown keys are
	 * ignored.
	 */
	public void readSection(String namespace, String tag, String qualifiedName, boolean empty)
	{
		ParseState ps = this.parser.state;
		ParseToken pe = null;

		if (tag.equals("info"))
		{
			for (int i = 0; i < ps.attributes.size(); i++)
			{
				pe = (ParseToken)ps.attributes.elementAt(i);
				String oKey = pe.getName().toLowerCase();
				String oValue = pe.getValue();

				if (oKey.startsWith("desc"))
				{
					this.description = oValue;
				}
				else if (oKey.startsWith("url"))
				{
					this.url = oValue;
				}
				else if (oKey.startsWith("title"))
				{
					this.title = oValue;
				}
				else if (oKey.startsWith("style"))
				{
					this.style = oValue;
				}
				else if (oKey.equals("link"))
				{
					this.link = oValue;
				}
				else if (oKey.equalsIgnoreCase("strict"))
				{
					// Compared in lower case, so "True" and "TRUE" both enable strict; any other
					// value disables it.
					this.strict = oValue.toLowerCase().equals("true");
				}
        else if (oKey.equalsIgnoreCase("treatas"))
        {
          this.treatAs = oValue;
        }
        else if (oKey.equalsIgnoreCase("keywords"))
        {
          this.keywords = oValue;
        }
        else if (oKey.startsWith("prop"))
        {
          this.properties = oValue;
        }
			}
		}
		else if (tag.equals("input"))
		{
			ParamInfo pi = new ParamInfo();

			for (int i = 0; i < ps.attributes.size(); i++)
			{
				pe = (ParseToken)ps.attributes.elementAt(i);
				String oKey = pe.getName().toLowerCase();
				String oValue = pe.getValue();
				String oPrefix = pe.getPrefix().toLowerCase();

				// Attributes with the "other" prefix are stored whole in otherAttributes and skip
				// the named fields. writeResponse later replays them under "other:".
				if (oPrefix.equals("other"))
				{
					pi.otherAttributes.put(oKey, oValue);
					continue;
				}

				if (oKey.startsWith("desc"))
				{
					pi.description = oValue;
				}
				else if (oKey.startsWith("nam"))
				{
					pi.name = oValue;
				}
				else if (oKey.startsWith("req"))
				{
					pi.required = oValue.toLowerCase().equals("true");
				}
				else if (oKey.startsWith("def"))
				{
					pi.defaultValue = oValue;
				}
				else if (oKey.startsWith("type") && oPrefix.equals("xs"))
				{
					pi.dataType = oValue;
				}
				else if (oKey.startsWith("value"))
				{
					// The comma list is split and trimmed, so values="a, b" gives a and b,
					// matching how parseSection treats @value.
					pi.values = InfoUtil.split(oValue, ",");
					for (int x = 0; x < pi.values.size(); x++)
					{
						String value = (String)pi.values.elementAt(x);
						pi.values.setElementAt(value.trim(), x);
					}
				}
				else if (oKey.startsWith("style"))
				{
					pi.style = oValue;
				}
				else if (oKey.equals("source") || oKey.equals("src"))
				{
					pi.source = oValue;

          AttrDef info = InfoUtil.parseAttrName(pi.source);
          if (info ==  null || info.multiValued || info.wildcard)
          {
            pi.source = null;
          }
          else
          {
            pi.source = info.name;
          }
				}
				else if (oKey.equals("group"))
				{
					pi.group = oValue;
				}
				else if (oKey.startsWith("key"))
				{
					pi.key = oValue.toLowerCase().equals("true");
				}
				else if (oKey.startsWith("prop"))
				{
					pi.properties = oValue;
				}
				else if (oKey.startsWith("other"))
				{
					pi.other = oValue;
				}
				else if (oKey.startsWith("alias"))
				{
					pi.alias = oValue;
				}
			}
			// The entry is appended even if no name attribute was present.
			this.inputs.addElement(pi);
		}
		else if (tag.equals("attr"))
		{
			ParamInfo pi = new ParamInfo();

			for (int i = 0; i < ps.attributes.size(); i++)
			{
				pe = (ParseToken)ps.attributes.elementAt(i);
				String oKey = pe.getName().toLowerCase();
        String oPrefix = pe.getPrefix().toLowerCase();
				String oValue = pe.getValue();

				if (oPrefix.equals("other"))
				{
					pi.otherAttributes.put(oKey, oValue);
					continue;
				}

				if (oKey.startsWith("desc"))
				{
					pi.description = oValue;
				}
				else if (oKey.startsWith("nam"))
				{
					pi.name = oValue;
				}
				else if (oKey.startsWith("style"))
				{
					pi.style = oValue;
				}
				else if (oKey.startsWith("req"))
				{
					pi.required = oValue.toLowerCase().equals("true");
				}
				else if (oKey.startsWith("type") && oPrefix.equals("xs"))
				{
					pi.dataType = oValue;
				}
				else if (oKey.startsWith("value"))
				{
					pi.values = InfoUtil.split(oValue, ",");
					for (int x = 0; x < pi.values.size(); x++)
					{
						String value = (String)pi.values.elementAt(x);
						pi.values.setElementAt(value.trim(), x);
					}
				}
				else if (oKey.startsWith("key"))
				{
					pi.key = oValue.toLowerCase().equals("true");
				}
				else if (oKey.startsWith("readonly"))
				{
					pi.readOnly = oValue.toLowerCase().equals("true");
				}
				else if (oKey.startsWith("normalized"))
				{
					pi.normalized = oValue.toLowerCase().equals("true");
				}
				else if (oKey.startsWith("isnullable"))
				{
					pi.nullable = oValue.toLowerCase().equals("true");
				}
				else if (oKey.startsWith("prop"))
				{
					pi.properties = oValue;
				}
				else if (oKey.equalsIgnoreCase("columnsize"))
				{
					pi.columnSize = oValue;
				}
				else if (oKey.equalsIgnoreCase("decimaldigits") || oKey.equalsIgnoreCase("numericscale") || oKey.equalsIgnoreCase("scale"))
				{
					pi.scale = oValue;
				}
				else if (oKey.startsWith("other"))
				{
					pi.other = oValue;
				}
				else if (oKey.startsWith("alias"))
				{
					pi.alias = oValue;
				}
				else if (oKey.startsWith("reference"))
				{
					pi.references = oValue;
				}
			}

			this.attributes.addElement(pi);
		}
		else if (tag.equals("ns"))
		{
			NamespaceEntry ne = new NamespaceEntry();
			for (int i = 0; i < ps.attributes.size(); i++)
			{
				pe = (ParseToken)ps.attributes.elementAt(i);
				String oKey = pe.getName().toLowerCase();
				String oValue = pe.getValue();

				if (oKey.startsWith("pref"))
				{
					ne.prefix = oValue;
				}
				else if (oKey.startsWith("name"))
				{
					ne.uri = oValue;
				}
			}
			ne.register(ne.prefix, ne.uri);

			{
				// Both lists are appended together and only when a prefix exists. This keeps the
				// index pairing that later lookups rely on, even for an ns tag without a prefix.
				if (ne.prefix != null)
				{
					this.namespacePrefixes.addElement(ne.prefix);
					this.namespaceUris.addElement(ne.uri);
				}
			}
		}
		else if (tag.equals("output"))
		{
			// Unlike input and attr, the name key must be exactly "name" here; a key such as "nam"
			// is ignored for outputs.
			ParamInfo pi = new ParamInfo();

			for (int i = 0; i < ps.attributes.size(); i++)
			{
				pe = (ParseToken)ps.attributes.elementAt(i);
				String oKey = pe.getName().toLowerCase();
        String oPrefix = pe.getPrefix().toLowerCase();
				String oValue = pe.getValue();

				if (oPrefix.equals("other"))
				{
					pi.otherAttributes.put(oKey, oValue);
					continue;
				}

				if (oKey.startsWith("desc"))
				{
					pi.description = oValue;
				}
				else if (oKey.equals("name"))
				{
					pi.name = oValue;
				}
				else if (oKey.startsWith("type") && oPrefix.equals("xs"))
				{
					pi.dataType = oValue;
				}
				else if (oKey.equals("group"))
				{
					pi.group = oValue;
				}
				else if (oKey.equalsIgnoreCase("columnsize"))
				{
					pi.columnSize = oValue;
				}
				else if (oKey.startsWith("other"))
				{
					pi.other = oValue;
				}
				else if (oKey.startsWith("alias"))
				{
					pi.alias = oValue;
				}
			}

			this.outputs.addElement(pi);
		}
	}

	public void onComment(String value)
	{
	}

	public void onProcessingInstruction(String value)
	{
	}

	public void onCdata(String value)
	{
	}

	public void onText(String value)
	{
	}

	public void onWarning(int oCode, String oMessage)
	{
	}

	public void onAttributes(String oSection, String[] oAttrs)
	{
	}

	public void onAttribute(String oAttr, String oValue)
	{
	}

	public void onEntity(String oEntity, String oValue)
	{
	}

	public void onSectionEnd(String tag, String url, String encoding, boolean inAttr)
	{
	}

	/**
	 * Formats one parameter as "name : description", followed by indented lines for allowed values
	 * and the default when they exist. A parameter with values a and b and default a produces
	 * three lines, the second ending "Allowed Values : a, b" and the third "Default : a".
	 */
	private String describeParam(ParamInfo param)
	{
		String temp = "";
		temp = temp + " " + label(param.name) + param.description + "\n";

		if (param.values != null && param.values.size() > 0)
		{
			temp = temp + " " + label("") + " Allowed Values : ";
			for (int i = 0; i < param.values.size(); i++)
			{
				if (i != 0) temp += ", ";

				temp += (String)param.values.elementAt(i);
			}
			temp = temp + "\n";
		}

		if (param.defaultValue != null) temp = temp + " " + label("") + " Default : " + param.defaultValue + "\n";
		return temp;
	}

	/**
	 * Appends " : " to the given text; the empty label produces just the separator, which serves
	 * as the indent for continuation lines.
	 */
	private String label(String name)
	{
		return name + " : ";
	}

	public String getPrefix()
	{
		return this.prefix;
	}

	public String getDescription()
	{
		return this.description;
	}

	/**
	 * Returns the list object itself, not a copy, so callers that change it change this
	 * operation's declarations.
	 */
	public Vector getInputs()
	{
		return this.inputs;
	}

	public Vector getNamespaceUris()
	{
		return this.namespaceUris;
	}

	public Vector getOutputs()
	{
		return this.outputs;
	}

	public Vector getNamespacePrefixes()
	{
		return this.namespacePrefixes;
	}

	/**
	 * Joins the non-empty input sources, each preceded by a space; sources "a_global" and "b" give
	 * " a_global b", and no sources give "".
	 */
	public String getSources()
	{
		String lst = "";
		for (int i = 0; i < inputs.size(); i++)
		{
			String s = ((ParamInfo)getInputs().get(i)).source;
			if (s != null && !s.equals(""))
			{
				lst += " " + s;
			} 
		} 

		return lst;
	}

	// Ensures that the attributes are bound and provided 
	public PropertyBag bindInputs(PropertyBag pb, RestContext ctx) throws DataServiceException
	{
		PropertyBag rparams = ctx.getResultItem();
		PropertyBag gparams = ctx.getOrCreateItem("_postdata");
		gparams.setFlag(true);
		
		// Support key in the URI
		PropertyBag pathInfo = new PropertyBag("pathinfo_item");
		// A path that parses successfully marks the output to be formatted as a single entry.
		boolean parseInput = InfoUtil.parseODataPath(rparams.getAttr("odata:path", false), pathInfo);
		if (parseInput) InfoUtil.setFlag("FormatAsEntry",ctx.outputInfo);

		boolean ft = false;
		// Post data is looked for under odata, then atom, then json. ft is true only when the json
		// form supplied it, and it is passed to parseInto.
		String postData = rparams.getAttr("odata:postdata", false);
		if (postData == null)
		{
			postData = rparams.getAttr("atom:postdata", false);
		}

		if (postData == null)
		{
			postData = rparams.getAttr("json:postdata", false);
			ft = (postData != null);
		}

		if (postData != null)
		{
			InfoUtil.parseInto(new SessionProxy(ctx), gparams, postData, ft);
			InfoUtil.setFlag("FormatAsEntry", ctx.outputInfo);
		}

		// Take the input attributes passed respecting defaults
		PropertyBag pb2 = new PropertyBag("info_item");
		
		Vector idCols = new Vector();
		for (int i = 0; i < this.attributes.size(); i++)
		{
			// Check the name and the allowed values
			ParamInfo p = (ParamInfo)this.attributes.elementAt(i);
			// Spaces are removed from the name before parsing, so a declared name "order id" is
			// looked up as "orderid".
			AttrDef info = InfoUtil.parseAttrName(p.name.replace(" ", ""));

			if (info == null)
			{
				throw new DataServiceException("rsb:info_check", "Info could not be processed. An invalid attribute name '" + p.name + "' was used.");
			}

			if (p.key)
			{
				idCols.add(info.name);
			}

			// A wildcard name that is not multi-valued cannot be bound to a data attribute and is
			// rejected; multi-valued names take all values found under the base name.
			if (info.multiValued || info.wildcard)
			{
				if (!info.multiValued)
				{
					throw new DataServiceException("rsb:info_check", "Info could not be processed. An invalid attribute name '" + p.name + "' was used.");
				}

				Vector vals = pb.findValues(info.baseName, true);
				if (vals != null)
				{
					for(int x=0; x < vals.size(); x++)
					{
						String s = (String)vals.get(x);

						if(p.values!=null && p.values.size()>0)
						{
							// The eligible list is built while searching, so y reaches the list
							// size only when no allowed value matched. With allowed values a, b
							// and c and input "d", the error lists "a, b, c".
							String eligible="";
							int y=0;
							for(y=0; y < p.values.size(); y++)
							{
								if(y!=0)
								{
									eligible+=", ";
								}

								eligible+=(String)p.values.elementAt(y);
								if(s.equals(p.values.elementAt(y)))
								{
									break;
								}
							}

							if(y==p.values.size())
							{
								throw new DataServiceException("rsb:info_check", "The operation " + displayName() + " expects one of the following as a value for the attribute '" + p.name+"'. The eligible values are: "+eligible);
							}
						}
					}
				}
				pb2.putValues(info.baseName, vals);
			}
			else
			{
				// A single value is taken from the first place that has one: post data under the
				// full name, post data under the base name, the request path for key attributes,
				// then the request under the full name and then under the base name.
				String sval = gparams.getAttr(info.name, false);
				if (sval == null)
				{
					sval = gparams.getAttr(info.baseName, false);
				}

				if (sval == null && p.key)
				{
					sval = pathInfo.getFirstValue(info.name, true);
				}

				// More than one request value under the full name is rejected before any fallback
				// is used, even when post data already supplied a value.
				int cnt = pb.getAttrCount(info.name, true);
				if (cnt > 1)
				{
					throw new DataServiceException("rsb:info_check", "The data table " + displayName() + " expects a single value for the attribute '" + p.name + "'. More than one value was provided.");
				}

				if (sval == null)
				{
					sval = pb.getFirstValue(info.name, true);
				}

				if (sval == null)
				{
					sval = pb.getFirstValue(info.baseName, true);
				} 

				if(sval != null && p.values!=null && p.values.size()>0)
				{
					String eligible="";
					int y=0;
					for(y=0; y < p.values.size(); y++)
					{
						if(y!=0)
						{
							eligible+=", ";
						}

						eligible+=(String)p.values.elementAt(y);
						if(sval.equals(p.values.elementAt(y)))
						{
							break;
						}
					}

					if(y==p.values.size())
					{
						throw new DataServiceException("rsb:info_check", "The data table " + displayName() + " expects one of the following as a value for the attribute '" + p.name + "'. The eligible values are: "+eligible);
					}
				}

				pb2.putValue(info.name, sval);
			}
		} 

    // When exactly one attribute is a key and no value was bound for it, the default value parsed
    // from the request path is used.
    if (idCols.size() == 1 && pb2.getFirstValue((String )idCols.elementAt(0), true) == null)
    {
      //Bind a default value from the URI
      pb2.putValue((String )idCols.elementAt(0), pathInfo.getAttr("_defaultVALUE", false));
    }

		// Declared inputs are applied with a null path, so input sources are resolved only through
		// the "_global" rule, never against a path.
		applyInputs(pb2, pb, null);
		rparams.putValue("_opname", displayName());

		if(this.title.length() > 0) 
		{
			rparams.addAttrValue("rss:title", this.title);
		}
		else  
		{
			rparams.addAttrValue("rss:title", displayName());
		} 

		rparams.addAttrValue("rss:description", this.description);

		// An rss:link already on the result item is kept. Otherwise the declared link is used,
		// falling back to the script URL with "@html".
		if(rparams.getAttrCount("rss:link")==0) 
		{
			if(this.link.length() > 0) 
			{
				rparams.addAttrValue("rss:link", this.link);
			}
			else 
			{
				String normal = InfoUtil.getScriptUrl() + "?@html";
				if(normal.length() > 0)
				{
					rparams.addAttrValue("rss:link", normal);
				} 
			} 
		}

		return pb2;
	}

	// When path is null, sources are not resolved against it
	private void applyInputs(PropertyBag result, PropertyBag inputs, String path) throws DataServiceException
	{
		for (int i = 0; i < this.inputs.size(); i++)
		{
			ParamInfo p = (ParamInfo)this.inputs.elementAt(i);
			AttrDef info = InfoUtil.parseAttrName(p.name.replace(" ", ""));

			if (info == null)
			{
				throw ErrorFactory.create("rsb:info_check", "The inputs could not be processed. An invalid attribute name '{0}' was used.", new Object[] {p.name});
			}
			else if (info.multiValued || info.wildcard)
			{
				if (info.multiValued)
				{
					// A required multi-valued input with no values throws. An optional one with no
					// values still calls putValues, using the null or empty list.
					Vector vals = inputs.findValues(info.baseName, true);
					if (p.required && (vals == null || vals.size() == 0))
					{
						throw ErrorFactory.create("rsb:info_check", "The attribute {0} is required by {1}.", new Object[] {p.name, displayName()});
					}

					if (vals != null)
					{
						for(int x=0; x < vals.size(); x++)
						{
							String s = (String)vals.get(x);

							if (p.values != null && p.values.size() > 0)
							{
								String eligible = "";
								int y = 0;
								for (y=0; y < p.values.size(); y++)
								{
									if(y!=0)
									{
										eligible+=", ";
									}

									eligible += (String)p.values.elementAt(y);
									if (s.equals(p.values.elementAt(y)))
									{
										break;
									}
								}

								if (y == p.values.size())
								{
									throw ErrorFactory.create("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", new Object[] {displayName(), p.name, eligible});
								}
							}
						}
					}
					result.putValues(info.baseName, vals);
				}
				else
				{
					// Wildcard name: take every matching attribute
					Vector vNames = inputs.getAttrNames(p.name, true);
					if (p.required && vNames.size() == 0)
					{
						throw ErrorFactory.create("rsb:info_check", "At least one attribute matching {0} is required to call the operation {1}.", new Object[] {p.name, displayName()});
					}

					for (int y=0; y < vNames.size(); y++)
					{
						String vName = (String)vNames.elementAt(y);

						Vector vals = inputs.findValues(vName, true);
						if (vals != null)
						{
							for (int x=0; x < vals.size(); x++)
							{
								String s = (String)vals.get(x);
							
								if (p.values != null && p.values.size() > 0)
								{
									String eligible = "";
									int z = 0;
									for (z=0; z < p.values.size(); z++)
									{
										// In this branch the eligible list is separated by
										// newlines instead of commas.
										eligible += (String)p.values.elementAt(z) + "\n";
										if (s.equals(p.values.elementAt(z)))
										{
											break;
										}
									}

									if (z == p.values.size())
									{
										throw ErrorFactory.create("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", new Object[] {displayName(), p.name, eligible});
									}
								}
							}
						}
						result.putValues(vName, vals);
					}
				}
			}
			else
			{
				// Counts the values under the base name. Zero falls through to source and default
				// resolution, one is checked and copied, and more than one throws.
				int cnt = inputs.getAttrCount(info.baseName, true);
				if (cnt <= 0)
				{
					// No value--use default or resolve from another source, or error...
				}
				else if (cnt == 1)
				{
					String s = inputs.getFirstValue(info.baseName, true);

					// Apply predefined value list if there is one
					if (p.values!=null && p.values.size() > 0)
					{
						String eligible = "";
						int v = 0;

						for (v = 0; v < p.values.size(); v++)
						{
							if (v != 0)
							{
								eligible += ", ";
							}

							eligible += (String)p.values.elementAt(v);

							if (s.equals(p.values.elementAt(v)))
							{
								break;
							}
						}

						if (v == p.values.size())
						{
							throw ErrorFactory.create("rsb:info_check", "The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.", new Object[] {displayName(), p.name, eligible});
						}
					}

					result.putValue(info.baseName, inputs.getFirstValue(info.baseName, true)); 
				}
				else if(cnt > 1)
				{
					throw ErrorFactory.create("rsb:info_check", "The operation {0} expects a single value for the attribute {1}. More than one value was provided.", new Object[] {displayName(), p.name});
				}

				// An input value was not set by the user... 
				if (cnt <= 0 && !InfoUtil.isEmpty(p.source))
				{
					// s starts out null, so whether a path resolver is used depends only on
					// whether a path was given; a source ending in "_global" is then tried with
					// GlobalResolver.
					String s = null;
					if (s == null && path != null)
					{
						ValueResolver vr = new ValueResolver(path);
						s = vr.resolve(p.source);
					}

					if (s == null && p.source.endsWith("_global"))
					{
						s = new GlobalResolver().resolve(p.source);
					}

					if (s != null)
					{
						result.putValue(info.baseName, s);
						// Setting cnt to 1 after a source value is found stops the default from
						// replacing it and prevents the required check from failing.
						cnt = 1;
					}
				} 

				// For example, an absent input "limit" with default "10" puts limit=10 into
				// result. An absent required input with neither a source nor a default throws the
				// required error.
				if (cnt <= 0 && p.defaultValue != null)
				{
					result.putValue(info.baseName, p.defaultValue);
					cnt = 1;
				}

				if (p.required && cnt <= 0)
				{
					throw ErrorFactory.create("rsb:info_check", "The attribute {0} is required by {1}.", new Object[] {p.name, displayName()});
				}
			}
		}
	}

	/**
	 * Applies the declared inputs with the output path so that sources can resolve against it, and
	 * sets the rss fields on the result item. It then declares the namespaces on the info item and
	 * returns the bound input values.
	 */
	public PropertyBag buildResultItem(PropertyBag pb, RestContext ctx) throws DataServiceException
	{
		PropertyBag namespaces = ctx.getInfoItem();
		PropertyBag values = ctx.getResultItem();
		
		String path = ctx.outputInfo.path;

		PropertyBag internalValues = new PropertyBag("info_item");

		applyInputs(internalValues, pb, path);

		values.putValue("_opname", displayName());

		if(this.title.length() > 0) 
		{
			values.addAttrValue("rss:title", this.title);
		}
		else  
		{
			values.addAttrValue("rss:title", displayName());
		} 

		values.addAttrValue("rss:description", this.description);

		if (values.getAttrCount("rss:link") == 0)
		{
			if (this.link.length() > 0)
			{
				values.addAttrValue("rss:link", this.link);
			}
			else
			{
				String normal = InfoUtil.getScriptUrl() + "?@html";
				if (normal.length() > 0)
				{
					values.addAttrValue("rss:link", normal);
				}
			}
		} 

		// treatas is added only if the result item has none yet and the operation declares one.
		if (values.getAttrCount("rss:treatas") == 0 && treatAs != null)
		{
			values.addAttrValue("rss:treatas", treatAs);
		}

		NamespaceEntry knownNamespace = new NamespaceEntry();
		// Walk backwards so the first prefix is declared last and becomes the default
		int idx = this.namespacePrefixes.size() - 1;
		// Declaring from last to first makes index 0 the final declaration; it becomes the default
		// prefix and is also stored in prefix for getPrefix. With no prefixes idx starts at -1,
		// the loop does not run and prefix keeps its previous value.
		for (; idx >= 0 && idx < this.namespacePrefixes.size(); idx--)
		{
			String p = (String)this.namespacePrefixes.elementAt(idx);
			namespaces.setAttribute(p, (String)this.namespaceUris.elementAt(idx));

			if (idx == 0)
			{
				namespaces.setDefaultPrefix(p);
				this.prefix = p;
			}
		}

		return internalValues;
	}

	/**
	 * Writes the operation into pb as parallel info:* lists. Without data attributes, it writes
	 * prefixes, inputs and outputs; with data attributes, it writes only those attributes. Entry i
	 * of each list describes the same declaration.
	 */
	public void fillInfoParams(PropertyBag pb)
	{
		pb.putValue("info:operation", this.name);
		pb.putValue("info:operation@title", this.title);
		pb.putValue("info:operation@description", this.description);
		pb.putValue("info:operation@methods", this.methods);

		if (this.attributes.size() == 0)
		{
			Vector paramPrefix = new Vector();
			Vector paramNamespace = new Vector();
	
			for (int i = 0; i < this.namespacePrefixes.size(); i++)
			{
				String pre = (String)this.namespacePrefixes.elementAt(i);
				String ns = (String)this.namespaceUris.elementAt(i);
	
				paramPrefix.add(pre);
				paramNamespace.add(ns);
			}
			pb.putValues("info:prefix", paramPrefix);
			pb.putValues("info:prefix@ns", paramNamespace);
	
			Vector paramName = new Vector();
			Vector paramDesc = new Vector();
			Vector paramDefault = new Vector();
			Vector paramSource = new Vector();
			Vector paramStyle = new Vector();
			Vector paramGroup = new Vector();
			Vector paramType = new Vector();
			Vector paramOther = new Vector();
			Vector paramAlias = new Vector();
			Vector paramKey = new Vector();
			Vector paramRequired = new Vector();
			Vector paramNullDefault = new Vector();
			Vector paramValues = new Vector();
	
			for (int i = 0; i < this.inputs.size(); i++)
			{
				ParamInfo p = (ParamInfo)this.inputs.elementAt(i);
				paramName.add(p.name);
				paramDesc.add(p.description);
	
				// A null default is written as "" together with nulldefault "true", and
				// parseSection turns it back into null, so an absent default survives the round
				// trip as distinct from an empty one.
				if (p.defaultValue == null)
				{
					paramDefault.add("");
					paramNullDefault.add("true");
				}
				else
				{
					paramDefault.add(p.defaultValue);
					paramNullDefault.add("false");
				}
	
				paramSource.add(p.source);
				paramStyle.add(p.style);
				paramGroup.add(p.group);
				paramType.add(p.dataType);
				paramOther.add(p.other);
				paramAlias.add(p.alias);
				paramKey.add(p.key ? "true" : "false");
	
				// Allowed values are joined with "," and no spaces, so a and b become "a,b", which
				// parseSection splits and trims back into a and b.
				String values = "";
				if (p.values != null && p.values.size() > 0)
				{
					for (int j=0; j < p.values.size(); j++)
					{
						if (j != 0)
						{
							values += ",";
						}
	
						values += (String)p.values.elementAt(j);
					}
				}
	
				paramValues.add(values);
				paramRequired.add(p.required + "");
			}
	
			pb.putValues("info:input", paramName);
			pb.putValues("info:input@description", paramDesc);
			pb.putValues("info:input@default", paramDefault);
			pb.putValues("info:input@nulldefault", paramNullDefault);
			pb.putValues("info:input@source", paramSource);
			pb.putValues("info:input@style", paramStyle);
			pb.putValues("info:input@group", paramGroup);
			pb.putValues("info:input@datatype", paramType);
			pb.putValues("info:input@value", paramValues);
			pb.putValues("info:input@other", paramOther);
			pb.putValues("info:input@alias", paramAlias);
			pb.putValues("info:input@key", paramKey);
			pb.putValues("info:input@required", paramRequired);

			paramName = new Vector();
			paramType = new Vector();
			paramDesc = new Vector();
			paramOther = new Vector();
			paramAlias = new Vector();

			for (int i = 0; i < this.outputs.size(); i++)
			{
				ParamInfo p = (ParamInfo)this.outputs.elementAt(i);
				paramName.add(p.name);
				paramDesc.add(p.description);
				paramType.add(p.dataType);
				paramOther.add(p.other);
				paramAlias.add(p.alias);
			}
	
			pb.putValues("info:output", paramName);
			pb.putValues("info:output@description", paramDesc);
			pb.putValues("info:output@datatype", paramType); 
			pb.putValues("info:output@other", paramOther);
			pb.putValues("info:output@alias", paramAlias);
		} 

		else
		{
			Vector paramName = new Vector();
			Vector paramDesc = new Vector();
			Vector paramStyle = new Vector();
			Vector paramType = new Vector();
			Vector paramOther = new Vector();
			Vector paramAlias = new Vector();
			Vector paramKey = new Vector();
			Vector paramReadonly = new Vector();
			Vector paramValues = new Vector();

			for (int i = 0; i < this.attributes.size(); i++)
			{
				ParamInfo p = (ParamInfo)this.attributes.elementAt(i);
				paramName.add(p.name);
				paramDesc.add(p.description);
				paramStyle.add(p.style);
				paramType.add(p.dataType);
				paramOther.add(p.other);
				paramAlias.add(p.alias);
				paramKey.add(p.key ? "true" : "false");
				paramReadonly.add(p.readOnly ? "true" : "false");

				String values = "";
				if (p.values != null && p.values.size() > 0)
				{
					for (int j=0; j < p.values.size(); j++)
					{
						if (j != 0)
						{
							values += ",";
						}

						values += (String)p.values.elementAt(j);
					}
				} 

				paramValues.add(values);
			} 

			pb.putValues("info:attr", paramName);
			pb.putValues("info:attr@description", paramDesc);
			pb.putValues("info:attr@style", paramStyle);
			pb.putValues("info:attr@datatype", paramType);
			pb.putValues("info:attr@value", paramValues);
			pb.putValues("info:attr@other", paramOther);
			pb.putValues("info:attr@alias", paramAlias);
			pb.putValues("info:attr@key", paramKey);
			pb.putValues("info:attr@readonly", paramReadonly);
		}
	} 

	/**
	 * Builds the meta-information as an info element with ns, input and output children, or with
	 * attr children when data attributes exist. The attribute keys used, such as xs:type, values,
	 * required and key, are among those readSection matches, so the text can be parsed back with
	 * parseText.
	 */
	public String buildInfoXml()
	{
		String sInfo = "";
		ParamInfo p = null;

		sInfo += "<info xmlns:rsb=\"http://www.exampleco.example/ns?RsbOps/v2/\" ";
		sInfo += "xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\" ";

		sInfo += "title=\"" + InfoUtil.xmlEncode(this.title) + "\"";
		sInfo += " methods=\"" + this.methods + "\"";
		sInfo += " description=\"" + InfoUtil.xmlEncode(getDescription()) + "\">\n";

		if (this.attributes.size() == 0)
		{
			for (int i = 0; i < this.namespacePrefixes.size(); i++)
			{
				String pre = (String)this.namespacePrefixes.elementAt(i);
				String ns = (String)this.namespaceUris.elementAt(i);

				sInfo += "<ns prefix=\"" + pre + "\" name=\"" + ns + "\"/>\n";
			} 

			for (int i = 0; i < this.inputs.size(); i++)
			{
				p = (ParamInfo)this.inputs.elementAt(i);

				sInfo += "<input name=\"" + p.name + "\" ";
				sInfo += "description=\"" + InfoUtil.xmlEncode(p.description) + "\" ";

				if (!InfoUtil.isEmpty(p.defaultValue))
				{
					sInfo += "default=\"" + InfoUtil.xmlEncode(p.defaultValue) + "\" ";
				}

				if (!InfoUtil.isEmpty(p.source))
				{
					sInfo += "source=\"" + p.source + "\" ";
				}

				if (!InfoUtil.isEmpty(p.style))
				{
					sInfo += "style=\"" + p.style + "\" ";
				}

				if (!InfoUtil.isEmpty(p.group))
				{
					sInfo += "group=\"" + p.group + "\" ";
				}

				if (!InfoUtil.isEmpty(p.dataType))
				{
					sInfo += "xs:type=\"" + p.dataType + "\" ";
				}

				if (!InfoUtil.isEmpty(p.other))
				{
					sInfo += "other=\"" + p.other + "\" ";
				}

				if (!InfoUtil.isEmpty(p.alias))
				{
					sInfo += "alias=\"" + p.alias + "\" ";
				}

				if (p.key)
				{
					sInfo += "key=\"true\" ";
				}

				if (p.values != null && p.values.size() > 0)
				{
					sInfo += "values=\"";

					for (int k=0; k < p.values.size(); k++)
					{
						if (k != 0)
						{
							sInfo += ",";
						}

						sInfo += (String)p.values.elementAt(k);
					}

					sInfo += "\" ";
				}

				// Written as "True" or "False"; readSection compares the lower-cased value with
				// "true", so both forms read back correctly.
				String required = p.required ? "True" : "False";
				sInfo += "required=\"" + required + "\" ";

				sInfo += "/>\n";
			} 

			for (int i = 0; i < this.outputs.size(); i++)
			{
				p = (ParamInfo)this.outputs.elementAt(i);

				sInfo += "<output name=\"" + p.name + "\" ";
				if (!InfoUtil.isEmpty(p.dataType))
				{
					sInfo += "xs:type=\"" + p.dataType + "\" ";
				}

				if (!InfoUtil.isEmpty(p.other))
				{
					sInfo += "other=\"" + p.other + "\" ";
				}

				if (!InfoUtil.isEmpty(p.alias))
				{
					sInfo += "alias=\"" + p.alias + "\" ";
				}

				sInfo += "description=\"" + p.description + "\"/>\n";
			} 
		}
		else 
		{
			for (int i = 0; i < this.attributes.size(); i++)
			{
				p = (ParamInfo)this.attributes.elementAt(i);

				sInfo += "<attr name=\"" + InfoUtil.xmlEncode(p.name) + "\" ";
				sInfo += "description=\"" + InfoUtil.xmlEncode(p.description) + "\" ";
				if (!InfoUtil.isEmpty(p.style))
				{
					sInfo += "style=\"" + p.style + "\" ";
				}

				if (!InfoUtil.isEmpty(p.dataType))
				{
					sInfo += "xs:type=\"" + p.dataType + "\" ";
				}

				if (!InfoUtil.isEmpty(p.columnSize))
				{
					sInfo += "columnsize=\"" + p.columnSize + "\" ";
				}

				if (!InfoUtil.isEmpty(p.other))
				{
					sInfo += "other=\"" + p.other + "\" ";
				}

				if (!InfoUtil.isEmpty(p.alias))
				{
					sInfo += "alias=\"" + p.alias + "\" ";
				} 

				if (p.key)
				{
					sInfo += "key=\"true\" ";
				} 

				if (p.values != null && p.values.size() > 0)
				{
					sInfo += "values=\"";

					for (int k=0; k < p.values.size(); k++)
					{
						if (k != 0)
						{
							sInfo += ",";
						}
						sInfo += InfoUtil.xmlEncode((String)p.values.elementAt(k));
					}

					sInfo += "\" ";
				}

				sInfo += "/>\n";
			} 
		}

		sInfo += "</info>";
		return sInfo;
	}

	/**
	 * Any value other than the TYPE_* constants matches no section branch, so writeResponse then
	 * writes only data attributes.
	 */
	public void setMode(int nameMode)
	{
		this.mode = nameMode;
	}

	/**
	 * The mask is checked with InfoUtil.matches against every entry name in writeResponse; entries
	 * that do not match are left out.
	 */
	public void setNameFilter(String nameMask)
	{
		this.nameFilter = nameMask;
	}

	/**
	 * A null or empty value is ignored and the current methods are kept.
	 */
	public void setMethods(String value)
	{
		if(value != null && !value.equals(""))
			this.methods = value;
	}
}
