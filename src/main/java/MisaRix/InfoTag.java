package MisaRix;

import java.util.Enumeration;

/**
	Handles the info keyword: collects its attributes and parameter children into an info message.
*/
public class InfoTag implements TagHandler {

	private String description = "";
	private OperationInfo operation = null;
	private String keywords = "";
	private TagState state;
	private String title = "";
	private String treatAs = "list";
	private String url = "";
	private String properties = "";




	/**
		Constructor.

		@param state TagState - current state of the tag
		@exception TagException
	*/
	public InfoTag(TagState state) throws TagException {
		this.state = state;
		int iCount = 0;

		TagGuard.check(this.state.getContext());

		//iterate through the attributes
		//description, title, url, treatas, keywords and properties are supported
		Enumeration e = this.state.attributes.elements();


		// Matching order matters: desc, title and url are case-sensitive prefixes, treatas and
		// keywords are case-insensitive exact names, and prop is a case-insensitive prefix. A
		// repeated attribute overwrites the earlier value, and any other name throws.
		while (e.hasMoreElements()) {
			TagAttribute attr = (TagAttribute)e.nextElement();

			String mName = attr.getName();
			String mValue = attr.getValue();

			if (mName.startsWith("desc")) {//accepting desc or descript
				description = mValue;
			}
			else if (mName.startsWith("title")) {//accepting title
				title = mValue;
			}
			else if (mName.startsWith("url")) {//accepting url
				url = mValue;
			}
			else if (mName.toLowerCase().equals("treatas")) {//accepting treatas
				treatAs = mValue;
			}
			else if (mName.toLowerCase().equals("keywords")) {//accepting keywords
				keywords = mValue;
			}
			else if (mName.toLowerCase().startsWith("prop")) {//accepting properties
				properties = mValue;
			}
			else {
				throw new TagException("rsb:info", "Attribute " + mName + " is not recognized by Info keyword.", this.state);
			}
			iCount++;

		}

		try {
			String mo = "<rsb:info description=\"" + description + "\" keywords=\"" + keywords + "\" title=\"" + title + "\" treatas=\"" + treatAs + "\" url=\"" + url + "\" properties=\"" + properties + "\">";

			// Only ParamTag children are rendered into the message. Other children are skipped.
			Enumeration children = this.state.getChildren().elements();
			while (children.hasMoreElements()) {
				TagState child = (TagState)children.nextElement();
				if (child.tag instanceof ParamTag) {
					ParamTag param = (ParamTag)child.tag;
					param.substituted = true;
					mo += param.render(null);
				}
			}
			mo += "</rsb:info>";

			operation = new OperationInfo(InfoUtil.resolveContext(this.state.document.settings));
			//parser call
			operation.parseText(mo);
		} catch (ODataException e1) {
			// Parser failures are rethrown as TagException carrying this tag's state.
			throw new TagException("rsb:info", e1.getMessage(), this.state);
		}

	}




	/**
		Writes the tag body to the given context.

		@param context RestContext
		@exception ODataException
	*/
	public void writeTo(RestContext context) throws ODataException {
		context.reset();
		context.write(this.state.body);
	}


	public OperationInfo getMessage() {
		return operation;
	}



	public void setMessage(OperationInfo mess) {
		operation = mess;
	}


}
