/*
 * Produces, as one string, a WSDL description of the SOAP operation behind the script being
 * served. getOperationName derives the operation name from the current request's script URL. Every
 * message, port type, binding, service and element name is that name with a suffix, so the names
 * always refer to each other consistently. The request element is built from the operation's
 * declared inputs. The response shape is fixed and is the same for every operation. The endpoint
 * is the script URL with an @soap query.
 */
package MisaRix;

import java.util.Vector;

/**
 * Builds the WSDL 1.1 document of an operation for SOAP (document/literal): the request element
 * holds the inputs, the response element holds Item elements of Attr name/value pairs, as
 * SoapResponseWriter writes them.
 */
public class WsdlBuilder {
  static final String TARGET_NAMESPACE = "http://www.vendor.example/ns?RsbOps/v2/anonymous/";

  /**
   * The SOAP operation name: the script name of the HTTP request being served without its
   * extension ("orders" for "/orders.rsb"), or "RSBOperation" outside a request.
   */
  public static String getOperationName() {
    HttpContext http = RequestContextHolder.current();
    // When there is no HTTP context or no request, the fixed name is returned.
    if (http == null || http.getRequest() == null) {
      return "RSBOperation";
    }
    String url = http.getRequest().getScriptUrl();
    // This takes the last path segment and cuts at its last dot, so "/api/orders.v2.rsb" gives
    // "orders.v2". A name that starts with its only dot, such as ".rsb", is kept whole, because
    // dot must be above 0.
    String name = url.substring(url.lastIndexOf('/') + 1);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /**
   * @param info The operation's info; its inputs become the request's elements.
   * @param input The request's inputs (not needed for the description).
   */
  public String build(OperationInfo info, PropertyBag input) {
    String op = getOperationName();
    // The address is XML-encoded only where it is written into soap:address.
    String address = InfoUtil.getScriptUrl() + "?@soap";
    StringBuffer sb = new StringBuffer();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\"");
    sb.append(" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"").append(TARGET_NAMESPACE).append("\" targetNamespace=\"").append(TARGET_NAMESPACE).append("\">\n");
    // The description is free text, so it is XML-encoded.
    sb.append(" <wsdl:documentation>").append(InfoUtil.xmlEncode(info.getDescription())).append("</wsdl:documentation>\n");
    sb.append(" <wsdl:types>\n  <xs:schema elementFormDefault=\"qualified\" targetNamespace=\"").append(TARGET_NAMESPACE).append("\">\n");
    sb.append("   <xs:element name=\"").append(op).append("\">\n    <xs:complexType><xs:sequence>\n");
    Vector inputs = info.getInputs();
    for (int i = 0; i < inputs.size(); i++) {
      ParamInfo p = (ParamInfo)inputs.elementAt(i);
      // Each input is typed xs:string. A required input must appear (minOccurs 1), while an
      // optional one may be left out.
      sb.append("     <xs:element name=\"").append(InfoUtil.xmlEncode(p.name)).append("\" type=\"xs:string\" minOccurs=\"").append(p.required ? "1" : "0").append("\"/>\n");
    }
    sb.append("    </xs:sequence></xs:complexType>\n   </xs:element>\n");
    // The response element's name is the operation name plus "Response". It holds any number of
    // Item elements, each with any number of Attr elements. Each Attr has one Name and zero or
    // more Value elements, so one attribute can carry several values.
    sb.append("   <xs:element name=\"").append(op).append("Response\">\n    <xs:complexType><xs:sequence>\n");
    sb.append("     <xs:element name=\"Item\" minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>\n");
    sb.append("      <xs:element name=\"Attr\" minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:complexType><xs:sequence>\n");
    sb.append("       <xs:element name=\"Name\" type=\"xs:string\"/>\n");
    sb.append("       <xs:element name=\"Value\" type=\"xs:string\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>\n");
    sb.append("      </xs:sequence></xs:complexType></xs:element>\n");
    sb.append("     </xs:sequence></xs:complexType></xs:element>\n");
    sb.append("    </xs:sequence></xs:complexType>\n   </xs:element>\n  </xs:schema>\n </wsdl:types>\n");
    // Each message has a single part named "parameters", which refers to the request or response
    // element declared above.
    sb.append(" <wsdl:message name=\"").append(op).append("Request\"><wsdl:part name=\"parameters\" element=\"tns:").append(op).append("\"/></wsdl:message>\n");
    sb.append(" <wsdl:message name=\"").append(op).append("Response\"><wsdl:part name=\"parameters\" element=\"tns:").append(op).append("Response\"/></wsdl:message>\n");
    sb.append(" <wsdl:portType name=\"").append(op).append("PortType\">\n  <wsdl:operation name=\"").append(op).append("\">\n");
    sb.append("   <wsdl:input message=\"tns:").append(op).append("Request\"/>\n   <wsdl:output message=\"tns:").append(op).append("Response\"/>\n");
    sb.append("  </wsdl:operation>\n </wsdl:portType>\n");
    sb.append(" <wsdl:binding name=\"").append(op).append("Binding\" type=\"tns:").append(op).append("PortType\">\n");
    sb.append("  <soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>\n");
    // The soapAction is the target namespace followed directly by the operation name.
    sb.append("  <wsdl:operation name=\"").append(op).append("\">\n   <soap:operation soapAction=\"").append(TARGET_NAMESPACE).append(op).append("\"/>\n");
    sb.append("   <wsdl:input><soap:body use=\"literal\"/></wsdl:input>\n   <wsdl:output><soap:body use=\"literal\"/></wsdl:output>\n");
    sb.append("  </wsdl:operation>\n </wsdl:binding>\n");
    sb.append(" <wsdl:service name=\"").append(op).append("Service\">\n  <wsdl:port name=\"").append(op).append("Port\" binding=\"tns:").append(op).append("Binding\">\n");
    sb.append("   <soap:address location=\"").append(InfoUtil.xmlEncode(address)).append("\"/>\n  </wsdl:port>\n </wsdl:service>\n");
    sb.append("</wsdl:definitions>");
    return sb.toString();
  }
}
