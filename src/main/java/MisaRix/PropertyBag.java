package MisaRix;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Wraps exactly one attribute table, chosen by vectorBased: a HashAttrTable in vectorItem when
 * true, an IndexedAttrTable in hashItem when false. The unused field stays null. The attributes
 * map is separate from both tables and holds plain string attributes keyed by qualified name.
 */
public class PropertyBag {

	private boolean vectorBased = true;
	private HashAttrTable vectorItem = null;
	private IndexedAttrTable hashItem = null;
	/**
	 * Set while findValues or collectAttrs walks this bag, so a parent chain that loops back to
	 * this bag stops here instead of recursing forever.
	 */
	private boolean inUse = false;
	private Vector parents = null;
	public String name = null;
	private HashMap attributes = null;




	/**
	 * Builds the new table through the table's own copy. With fEmbedParents the parent list is a
	 * new Vector, but it holds the same parent bags as the source.
	 */
	static public PropertyBag copy(PropertyBag from, boolean fEmbedParents) throws ODataException {
		PropertyBag ret = null;

		if (from.isVectorBased()) {
			ret = new PropertyBag(from.name, HashAttrTable.copy(from.vectorItem));
		}
		else {
			ret = new PropertyBag(from.name, IndexedAttrTable.copy(from.hashItem));
		}

		if (fEmbedParents && from.parents != null) {
			ret.parents = new Vector();
			for (int i = 0; i < from.parents.size(); i++) {
				PropertyBag parent = (PropertyBag)from.parents.elementAt(i);
				ret.parents.add(parent);
			}
		}

		//copy all attributes of the attribute map
		if (from.attributes != null) {
			// Goes through setAttribute, so entries with empty values or unqualifiable names are
			// not carried over.
			Enumeration keys = InfoUtil.keys(from.attributes);
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				ret.setAttribute(key, (String)from.attributes.get(key));
			}
		}

		ret.setValues(from.getValues());

		return ret;
	}







	/**
		Copies the item into new tables.
		The parent list is shared with the source when fEmbedParents is set.
	*/
	static public PropertyBag duplicate(PropertyBag from, boolean fEmbedParents) {
		// Unlike copy, this does not carry over the attributes map.
		PropertyBag ret = null;

		if (from.isVectorBased()) {
			HashAttrTable xiatable = new HashAttrTable(from.isFlagSet());
			// An ODataException from the hash transfer is dropped, and the duplicate is still
			// built.
			try {
				xiatable.setAttributeHash(from.getAttributeHash());
			} catch (ODataException e) {
			}
			ret = new PropertyBag(from.name, xiatable);
		}
		else {
			IndexedAttrTable t = new IndexedAttrTable(from.isFlagSet());
			t.setKeyIndexMap(from.hashItem.getKeyIndexMap());
			t.setValueList(from.hashItem.getValueList());
			ret = new PropertyBag(from.name, t);
		}

		if (fEmbedParents) {
			ret.parents = from.parents;
		}

		ret.setValues(from.getValues());

		return ret;
	}




    public PropertyBag(boolean flagged) {
		this("anonymous", flagged);
    }

    public PropertyBag() {
		this("anonymous", false);
    }

    public PropertyBag(String name) {
		this(name, false);
    }

	public PropertyBag(String name, HashAttrTable table) {
		this.name = name;
		vectorBased = true;
		vectorItem = table;
	}

	public PropertyBag(String name, IndexedAttrTable table) {
		this.name = name;
		vectorBased = false;
		hashItem = table;
	}

    public PropertyBag(String name, boolean flagged) {
		this.name = name;
		// vectorBased starts as true, so every bag made through this constructor gets a
		// HashAttrTable. Only switchType changes the kind afterwards.
		if (vectorBased) {
			vectorItem = new HashAttrTable(flagged);
		}
		else {
			hashItem = new IndexedAttrTable(flagged);
		}
    }

    /**
     * fInsertCardinality is passed where the callees take fEmbedParents, so it also decides
     * whether names and values from parents are included.
     */
    public PropertyBag subset(String attribFilter, boolean fInsertCardinality) throws ODataException {
		PropertyBag ret = null;
		boolean flagged;

		if (this.vectorBased) {
			flagged = vectorItem.isFlagSet();
		}
		else {
			flagged = hashItem.isFlagSet();
		}

		ret = new PropertyBag(this.name, flagged);

		Vector v = getAttrNames(attribFilter, fInsertCardinality);
		int iCount = 0;
		for (int i = 0; i < v.size(); i++) {
			String fullName = (String)v.elementAt(i);
			if (vectorBased) {
				ret.putValues(fullName, new Vector(findValues(fullName, fInsertCardinality)));
			}
			else {
				ret.setAttr(fullName, getAttr(fullName, fInsertCardinality));
			}
		}
		return ret;
    }

	public boolean isFlagSet() {
		if (vectorBased) {
			return vectorItem.isFlagSet();
		}
		else {
			return hashItem.isFlagSet();
		}
	}


	public void setFlag(boolean val) throws ODataException {
		if (vectorBased) {
			vectorItem.setFlag(val);
		}
		else {
			hashItem.setFlag(val);
		}
	}



	public void addParent(PropertyBag parent) {
		if (parents == null)
			parents = new Vector();
		//must be unique
		for (int i = 0; i < parents.size(); i++) {
			// Uniqueness is by identity: two distinct but equal bags are both kept.
			if ((PropertyBag)parents.get(i) == parent) {
				return;
			}
		}
		parents.add(parent);
	}



	/**
	 * Creates and stores the list when it is absent, so callers that change the result change this
	 * bag's parents.
	 */
	public Vector getParents() {
		if (parents == null)
			parents = new Vector();
		return parents;
	}



	/**
	 * Stores the given Vector itself, so later changes by the caller affect this bag.
	 */
	public void setParents(Vector v) {
		parents = v;
	}



	public void clearParents() {
		if (parents != null)
			parents.clear();
	}



	/**
		Add a string value for a given attribute.

		@param mName String
		@param val String
		@exception ODataException
	*/
	public void addAttrValue(String mName, String val) throws ODataException {
		if (vectorBased) {
			vectorItem.addValue(mName, val);
		}
		else {
			hashItem.addValue(mName, val);
		}
	}



	/**
		Passes the attribute names matching the given filter to the table.
		A null, "*" or "*:*" filter passes null.

		mName = "data#1"
		mName = "data#*"
		mName = "val:*"

		@param mName String
		@exception ODataException
	*/
	public void selectAttributes(String mName) throws ODataException {
		Vector v = null;
		if (mName != null && !mName.equals("*") && !mName.equals("*:*")) {
			v = getAttrNames(mName, false);//parents are not considered
		}
		if (vectorBased) {
			vectorItem.retainAttributes(v);
		}
		else {
			hashItem.retainAttributes(v);
		}
	}



	public HashMap getAttributeHash() throws ODataException {
		if (vectorBased) {
			return vectorItem.getAttributeHash();
		}
		throw new ODataException("rsbVectorItem", "The attribute hash is not available for the Vector items.");
	}



	public Vector getValues() {
		if (vectorBased) {
			return vectorItem.getValues();
		}
		else {
			return hashItem.getValues();
		}
	}



	public void addValue(String val) throws ODataException {
		getValues().add(val);
	}



	/**
		Sets a vector of string values to the value table.

		@param v Vector
	*/
	public void setValues(Vector v) {
		if (vectorBased) {
			vectorItem.setValues(v);
		}
		else {
			hashItem.setValues(v);
		}
	}



	/**
		Appends the table of the given item to ours.

		@param item PropertyBag
		@exception ODataException
	*/
	public void append(PropertyBag item, boolean fEmbedParents) throws ODataException {
		if (vectorBased) {
			// Both bags must be of the same kind: only the item's matching table field is read,
			// and its other field is null.
			vectorItem.append(item.vectorItem);
		}
		else {
			hashItem.append(item.hashItem);
		}

		//append the parents of the item into ours
		if (fEmbedParents && item.parents != null) {
			if (parents == null)
				parents = new Vector();
			for (int i = 0; i < item.parents.size(); i++) {
				PropertyBag parent = (PropertyBag)item.parents.elementAt(i);
				parents.add(parent);
			}
		}
	}



	public int getKeyIndex(String attr) throws ODataException {
		if (vectorBased) {
			throw new ODataException("rsbHashItem", "Using a key index is not applicable for a hashtable based item.");
		}
		return hashItem.getKeyIndex(attr);
	}



	/**
		Returns only at most 1 value for the given attribute name in the form "group:attrib#card" or just "attrib#card".
		It is checked that one can only have 1 value for the attrib#card requested.

		@param mName String
		@exception ODataException thrown when there is more than one value
		@return String
	*/
	public String getAttr(String mName) throws ODataException {
		return getAttr(mName, true);
	}



	/**
		Returns only at most 1 value for the given attribute name in the form "group:attrib#card" or just "attrib#card".
		It is checked that one can only have 1 value for the attrib#card requested.

		@param mName String
		@exception ODataException thrown when there is more than one value
		@return String
	*/
	public String getAttr(String mName, boolean fEmbedParents) throws ODataException {
		String val = null;
		AttrDef ad = null;

		if (vectorBased) {
			ad = InfoUtil.parseAttrDef(mName, vectorItem.isFlagSet());
		}
		else {
			// Indexed tables use the name as given: no group, cardinal or wildcard parsing takes
			// place.
			ad = new AttrDef();
			ad.name = mName;
		}

		// A name that parseAttrDef rejects yields null, not an exception.
		if (ad == null) {
			return null;
		}

		return getAttr(ad, fEmbedParents);
	}



	/**
		Return only at most 1 value for the given attribute name.
		It is checked that one can only have at most 1 value for the attribute requested.

		@param ad AttrDef
		@exception ODataException thrown when there is more than one value
		@return String
	*/
	public String getAttr(AttrDef ad, boolean fEmbedParents) throws ODataException {
		String val = null;

		// Returns the number of distinct matching names as text, e.g. three matching names give
		// "3".
		if (ad.wildcard) {//#*
			//return the count of the matching attributes
			HashMap unknown = new HashMap();
			collectAttrs(ad, unknown, fEmbedParents);
			return "" + unknown.size();
		}

		Vector values = null;
		if (ad.group == null) {
			values = findValues(ad.name, fEmbedParents);
		}
		else {
			values = findValues(ad.group + ":" + ad.name, fEmbedParents);
		}

		if (values != null) {
			// Cardinals are 1-based: "data#2" on three values returns the second one, while
			// "data#4" returns null.
			if (ad.hasCardinal) {//#x
				if (ad.cardinal == -1) {//#*
					//return the count
					val = "" + values.size();
				}
				else {
					if (values.size() >= ad.cardinal) {//#1
						val = (String)values.elementAt(ad.cardinal - 1);
						//return the value found
					}
				}
			}
			else {
				// Without a cardinal an ambiguous lookup throws, while zero values give null.
				if (values.size() > 1) {//more than 1 value when cardinal is not asked
					throw new ODataException("rsb:item", "More than one value is available for the attribute '" + ad.name + "'. Please be explicit by using a name of the form attrname#1.");
				}
				if (values.size() == 1) {//only 1 value
					val = (String)values.elementAt(0);
				}
			}
		}

		return val;
	}



	public String getAttr(String attr, int index) throws ODataException {
		return getAttr(attr, true, index);
	}



	public String getAttr(String attr, boolean fEmbedParents, int index) throws ODataException {
		// index is 1-based here, unlike getAttr(int), which is 0-based.
		if (index == 0) {
			throw new ODataException("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
		}

		String ret = null;
		boolean flagged = false;
		if (vectorBased) {
			flagged = vectorItem.isFlagSet();
		}
		else {
			flagged = hashItem.isFlagSet();
		}

		AttrDef ad = InfoUtil.parseAttrDef(attr, flagged);
		Vector values = null;

		if (vectorBased) {
			// The index takes the place of a cardinal, so names carrying "#x" or a wildcard are
			// rejected.
			if (ad == null || ad.hasCardinal || ad.wildcard) {
				throw new ODataException("rsb:item", "Invalid attribute name: '" + attr + "'.");
			}
			if (ad.group == null) {
				values = findValues(ad.name, fEmbedParents);
			}
			else {
				values = findValues(ad.group + ":" + ad.name, fEmbedParents);
			}
		}
		else {
			if (ad == null) {
				throw new ODataException("rsb:item", "Invalid attribute name: '" + attr + "'.");
			}
			values = findValues(ad.fullName, fEmbedParents);
		}

		if (values != null && values.size() >= index) {
			ret = (String)values.elementAt(index - 1);
		}

		return ret;
	}



	public String getAttr(int index) throws ODataException {
		if (vectorBased) {
			throw new ODataException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
		}
		// index is 0-based. An out-of-range index gives null rather than an exception.
		if (index < 0 || index >= hashItem.getValueList().size()) {
			return null;
		}
		if (hashItem.getValue(index) instanceof Vector)
			throw new ODataException("rsb:item", "More than one value is available for the attribute at index '" + index + "'. Please be explicit by using the getAttr(index, arrayIndex) method.");
		else if (hashItem.getValue(index) instanceof String)
			return (String)hashItem.getValue(index);
		else if (hashItem.getValue(index) == null)
			return null;
		else
			throw new ODataException("rsbgetAttrCount", "Object type returned by getValue is not supported:" + hashItem.getValue(index).getClass().getName());
	}



	public String getAttr(int index, int arrayIndex) throws ODataException {
		if (vectorBased) {
			throw new ODataException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
		}
		return hashItem.getValue(index, arrayIndex);
	}



	/**
		Return the element count for the given attribute name in the form "group:attrib#card" or "attrib#card".

		@param mName String
		@exception ODataException thrown - if mName is invalid
		@return int - element count number
	*/
	public int getAttrCount(String mName) throws ODataException {
		return getAttrCount(mName, true);
	}



	/**
		Return the element count for the given attribute name in the form "group:attrib#card" or "attrib#card".

		@param mName String
		@exception ODataException thrown - if mName is not valid
		@return int - element count number
	*/
	public int getAttrCount(String mName, boolean fEmbedParents) throws ODataException {
		boolean flagged = false;
		if (vectorBased) {
			flagged = vectorItem.isFlagSet();
		}
		else {
			flagged = hashItem.isFlagSet();
		}

		AttrDef ad = InfoUtil.parseAttrDef(mName, flagged);
		if (ad == null || ad.wildcard) {//not an attribute or #*
			throw new ODataException("rsb:item", "Invalid attribute name: '" + mName + "'.");
		}

		Vector value = null;
		if (ad.group == null) {
			value = findValues(ad.name, fEmbedParents);
		}
		else {
			value = findValues(ad.group + ":" + ad.name, fEmbedParents);
		}

		int nCount = 0;
		if (value != null) {
			// A cardinal that exists counts as one value, a missing one as none; "#*" counts the list.
			if (ad.hasCardinal && ad.cardinal > 0) {//#x
				nCount = value.size() >= ad.cardinal ? 1 : 0;
			}
			else {
				nCount = value.size();
			}
		}

		return nCount;
	}



	public int getAttrCount(int index) throws ODataException {
		if (vectorBased) {
			throw new ODataException("rsbHashItem", "Using an index is not applicable for a hashtable based item.");
		}

		// index is 0-based. A Vector entry counts its elements, a String counts 1, null and
		// out-of-range count 0, and any other type throws.
		if (index < 0 || index >= hashItem.getValueList().size()) {
			return 0;
		}

		if (hashItem.getValue(index) instanceof Vector) {
			return ((Vector)hashItem.getValue(index)).size();
		}
		else if (hashItem.getValue(index) instanceof String) {
			return 1;
		}
		else if (hashItem.getValue(index) == null) {
			return 0;
		}
		else {
			throw new ODataException("rsbgetAttrCount", "Object type returned by getValue is not supported:" + hashItem.getValue(index).getClass().getName());
		}
	}



	/**
	 * Looks in the own table first. Parents are searched only when nothing is found locally, in
	 * list order, depth first, and the first hit wins.
	 */
	public Vector findValues(String mName, boolean fEmbedParents) {
		Vector values = null;

		// A bag already being searched returns null, so a cycle adds nothing.
		if (!inUse) {
			inUse = true;
			if (vectorBased) {
				values = vectorItem.findValues(mName);
			}
			else {
				values = hashItem.findValues(mName);
			}

			if (values == null && fEmbedParents && parents != null) {
				//not found in here, check in the parents
				for (int i = 0; i < parents.size(); i++) {
					values = ((PropertyBag)parents.elementAt(i)).findValues(mName, fEmbedParents);
					if (values != null)
						break;
				}
			}
			inUse = false;
		}

		return values;
	}



	/**
		Checks for "attrName" in attribute table with all parents to get one value.

		@param attrName String
		@param fEmbedParents boolean
		@return String - null if not found, otherwise the first value
	*/
	public String getFirstValue(String attrName, boolean fEmbedParents) {
		String ret = null;
		Vector v = findValues(attrName, fEmbedParents);
		// An empty value list also yields null.
		if (v != null && v.size() >= 1) {
			//found a value
			ret = (String)v.elementAt(0);
		}
		return ret;
	}



	public Vector getParentList() {
		if (parents == null) {
			parents = new Vector();
		}
		return parents;
	}



	public Vector getAttrNames(String attrFilter) {
		return getAttrNames(attrFilter, true);
	}



	/**
	 * Names are gathered into one shared map: a name found in several bags appears once. The own
	 * table is visited before the parents.
	 */
	private void collectAttrs(AttrDef ad, HashMap map, boolean fEmbedParents) {
		if (!inUse) {
			inUse = true;
			if (vectorBased)
				vectorItem.collectAttrs(ad, map, fEmbedParents);
			else
				hashItem.collectAttrs(ad, map, fEmbedParents);

			if (fEmbedParents && parents != null) {
				for (int i = 0; i < parents.size(); i++) {
					((PropertyBag)parents.elementAt(i)).collectAttrs(ad, map, fEmbedParents);
				}
			}
			inUse = false;
		}
	}



	public Vector getAttrNames(String attrFilter, boolean fEmbedParents) {
		// A null filter means "*:*", which matches every attribute.
		if (attrFilter == null) {
			attrFilter = "*:*";
		}

		HashMap filteredMap = new HashMap();

		AttrDef ad;
		if (vectorBased) {
			ad = InfoUtil.parseAttrDef(attrFilter, vectorItem.isFlagSet());
		}
		else {
			ad = InfoUtil.parseAttrDef(attrFilter, hashItem.isFlagSet());
		}
		// A filter that cannot be parsed gives an empty list, not null.
		if (ad == null) {
			return new Vector();
		}

		collectAttrs(ad, filteredMap, fEmbedParents);

		Vector ret = new Vector();
		Enumeration keys = InfoUtil.keys(filteredMap);
		while (keys.hasMoreElements()) {
			ret.add(keys.nextElement());
		}
		return ret;
	}



	/**
	 * Unlike setAttr(String, String), this passes fEmbedParents as true, and it reports failure as
	 * false instead of throwing.
	 */
	public boolean trySetAttr(String attr, String val) {
		try {
			return setAttr(attr, val, true);
		} catch (ODataException e) {
			return false;
		}
	}



	/**
		Sets the value of the given attribute.

		@param mName String
		@param val String
		@exception ODataException
	*/
	public void setAttr(String mName, String val) throws ODataException {
		setAttr(mName, val, false);
	}



	/**
		Sets the values of the given attribute.

		@param mName String
		@param val Vector
		@exception ODataException thrown when mName is invalid
	*/
	public void setAttr(String mName, Vector val) throws ODataException {
		if (vectorBased) {
			AttrDef ad;
			ad = InfoUtil.parseAttrDef(mName, vectorItem.isFlagSet());
			// The whole value list is replaced, so a name aimed at one value (#x) or at many
			// (wildcard) is rejected.
			if (ad == null || ad.hasCardinal || ad.wildcard) {
				throw new ODataException("rsb:item", "Invalid attribute name: '" + mName + "'.");
			}
			putValues(ad.fullName, val);
		}
		else {
			putValues(mName, val);
		}
	}



	private boolean setAttr(String mName, String val, boolean fEmbedParents) throws ODataException {
		if (vectorBased) {
			return vectorItem.setAttr(mName, val, fEmbedParents);
		}
		return hashItem.setAttr(mName, val, fEmbedParents);
	}



	public void setParentList(Vector parents) {
		this.parents = parents;
	}



	public void putValue(String key, String val) {
		if (vectorBased) {
			vectorItem.putValue(key, val);
		}
		else {
			hashItem.putValue(key, val);
		}
	}



	/**
	 * Has no effect on IndexedAttrTable bags, unlike putValue.
	 */
	public void putAttr(String attr, String val) {
		if (vectorBased) {
			vectorItem.putValue(attr, val);
		}
	}



	public void putValues(String key, Vector val) {
		if (vectorBased) {
			vectorItem.putValues(key, val);
		}
		else {
			hashItem.putValues(key, val);
		}
	}



	public void setAttributeHash(HashMap hash) throws ODataException {
		if (vectorBased) {
			vectorItem.setAttributeHash(hash);
		}
		else {
			throw new ODataException("rsbVectorItem", "Hashes are not supported in vector based items.");
		}
	}



	@Override
	public String toString() {

		if (vectorBased) {
			return vectorItem.toString();
		}
		else {
			return hashItem.toString();
		}
	}



	/**
	 * hash true selects an IndexedAttrTable. A real switch discards all table contents and resets
	 * the flag to false. Parents, name and the attributes map are kept. Asking for the current
	 * kind does nothing.
	 */
	public void switchType(boolean hash) {
		if (vectorBased != !hash) {
			//transform
			vectorBased = !hash;
			if (vectorBased) {
				vectorItem = new HashAttrTable(false);
				hashItem = null;
			}
			else {
				vectorItem = null;
				hashItem = new IndexedAttrTable(false);
			}
		}
	}



	public HashMap getKeyIndexMap() throws ODataException {
		if (vectorBased) {
			throw new ODataException("rsbHashItem", "Getting key index is not applicable for a hashtable based item.");
		}
		return hashItem.getKeyIndexMap();
	}



	public void setKeyIndexMap(HashMap keys) throws ODataException {
		if (vectorBased) {
			throw new ODataException("rsbHashItem", "Setting key index is not applicable for a hashtable based item.");
		}
		hashItem.setKeyIndexMap(keys);
	}

	public boolean isHashBased() {
		return !vectorBased;
	}


	public Vector getValueList() throws ODataException {
		if (vectorBased) {
			throw new ODataException("rsbHashItem", "Getting values is not applicable for a hashtable based item.");
		}
		return hashItem.getValueList();
	}



	public void setValueList(Vector values) throws ODataException {
		if (vectorBased) {
			throw new ODataException("rsbHashItem", "Setting values is not applicable for a hashtable based item.");
		}
		hashItem.setValueList(values);
	}



	public boolean isVectorBased() {
		return vectorBased;
	}




	/**
	 * Looks up by the qualified form of attr. Null comes back when attr has no qualified form or
	 * no attributes are set.
	 */
	public String getAttribute(String attr) {
		String ret = null;
		String fqname = null;

		if ((fqname = InfoUtil.qualifiedName(attr)) == null) {
			return null;
		}

		if (attributes == null) {
			return null;
		}

		return (String)attributes.get(fqname);
	}




	/**
		Get the attribute map.

		@return HashMap - the attribute map
	*/
	public HashMap getAttributeMap() {
		// Returns the live map, so changes made through it skip the empty-value and name checks of
		// setAttribute.
		if (attributes == null) {
			attributes = new HashMap();
		}
		return attributes;
	}




	public void setAttribute(String attr, String val) {
		String fqname = null;

		// Empty names and values are ignored silently, so an attribute cannot be cleared this way.
		// Use removeAttribute instead.
		if (InfoUtil.isEmpty(attr)) {
			//a null attribute
			return;
		}
		if (InfoUtil.isEmpty(val)) {
			//a null value
			return;
		}

		if ((fqname = InfoUtil.qualifiedName(attr)) == null) {
			//it does not match the name
			return;
		}

		//we have an attribute now, store it
		if (attributes == null) {
			attributes = new HashMap();
		}

		attributes.put(fqname, val);
	}




	/**
		Removes the attribute from the hashmap if it holds the given value.

		@param attr String
		@param comparingValue String
		@exception ODataException
	*/
	public void removeAttribute(String attr, String comparingValue) throws ODataException {
		String fqname = null;

		if (attributes == null) {
			//no attributes
			return;
		}

		if (InfoUtil.isEmpty(attr)) {
			//a null attribute
			return;
		}

		if (InfoUtil.isEmpty(comparingValue)) {
			//a null value
			return;
		}

		if ((fqname = InfoUtil.qualifiedName(attr)) == null) {
			//it does not match the name
			return;
		}

		//we have an attribute now, remove it
		String foundValue = (String)attributes.get(fqname);
		if (foundValue != null) {
			// Removes only on an exact match with the stored value. A different value leaves the
			// entry in place.
			if (foundValue.equals(comparingValue)) {
				attributes.remove(fqname);
			}
		}
	}



	/**
	 * Removes from this bag's own table every attribute whose name matches attrFilter
	 * ("info:*", "data#*"...). Parents are not touched.
	 */
	public void clear(String attrFilter) {
		Vector drop = getAttrNames(attrFilter, false);
		Vector keep = getAttrNames(null, false);
		keep.removeAll(drop);
		retain(keep);
	}



	/**
		Removes the attribute of the given name, with all its values, from this bag's own table.
	*/
	public void remove(String attrName) {
		Vector keep = getAttrNames(null, false);
		keep.remove(isFlagSet() ? attrName.toLowerCase() : attrName);
		retain(keep);
	}



	private void retain(Vector names) {
		if (vectorBased) {
			vectorItem.retainAttributes(names);
		}
		else {
			hashItem.retainAttributes(names);
		}
	}



	/**
	 * Makes the namespace declared for prefix the default one (kept under "xmlns" in the
	 * attribute map). Nothing changes when the prefix has no namespace here.
	 */
	public void setDefaultPrefix(String prefix) {
		setAttribute("xmlns", getAttribute(prefix));
	}


}
