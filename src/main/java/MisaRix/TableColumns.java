package MisaRix;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
* Data structure that contains the columns for a single table and 
* provides the mappings for resolving view columns.
*/
public class TableColumns 
{
	private Hashtable<String, List<TableColumn>> columnsByTable = new Hashtable<String, List<TableColumn>>();
	private Hashtable<String, String> aliases = new Hashtable<String, String>();
	private ColumnDataSource dataSource;
	private ColumnSource source;
	private StatementTable table;

	/**
	 * indicate if the columns is derived
	 */
	public boolean isDerived;

	/**
	 * A list of columns in the table. If the table is derived 
	 * any columns from the underlying tables are included.
	 */
	public List<TableColumn> columns = new ArrayList<TableColumn>();

	/**
	 * Constructs the object and loads the columns.
	 * @param source the source 
	 * @param dataSource the data source used to look up the columns
	 * @throws Exception
	 */
	public TableColumns(ColumnSource source, ColumnDataSource dataSource) throws Exception
	{
		this.source = source;
		this.table = source.table;
		this.dataSource = dataSource;
		load();
	}
	/**
	 * the method used to return the columns by table 
	 * @param table the name of table 
	 * @return the columns 
	 */
	public List<TableColumn> getColumns(String table)
	{
		String lowerName = table.toLowerCase();
		if (this.columnsByTable.containsKey(lowerName)) 
		{
			return this.columnsByTable.get(lowerName);
		}
		return new ArrayList<TableColumn>();
	}
	/**
	 * return list of columns 
	 * @return the list of columns 
	 */
	public List<TableColumn> getAllColumns()
	{
		return this.getColumns(this.getTableName());
	}

	/**
	 * Returns the table name.
	 * @return the name of table 
	 */
	public String getTableName()
	{
		return this.table.name;
	}

	/**
	 * Returns the source of this object.
	 * @return the source value
	 */
	public ColumnSource getSource() 
	{
		return this.source;
	}

	/**
	 * load the information from the table 
	 */
	private void load() throws Exception
	{
		Enumeration keys = this.table.aliases.keys();

		while (keys.hasMoreElements()) 
		{
			String alias = ((String) keys.nextElement());

			this.aliases.put(alias.toLowerCase(), this.table.aliases.get(alias));
		}

		this.loadTable(this.table.name);

		if (this.table.relations.size() > 0) 
		{
			for (TableRelation rel : this.table.relations) 
			{
				if (rel.table != null && rel.table.length() > 0) 
				{
					this.loadTable(rel.table);
				}
			}
		}

		this.isDerived = (this.table instanceof DerivedTable) && ColumnFactory.selectsAllColumns((DerivedTable) this.table);
		boolean isView = this.table instanceof ViewTable;

		if (!this.isDerived && !isView) 
		{
			int i = 0;

			for (SelectItem column : this.table.columns) 
			{
				TableColumn tableColumn = null;

				if (column.kind == SelectItemKind.Formula) 
				{
					NamedFormula formula = this.dataSource.getFormula(column.formulaName);

					if (formula != null) 
					{
						FormulaExpression exp = formula.getExpression();
						String length = "2000";
						String scale = "6";
						boolean nullable = false;

						if (exp instanceof SizedExpression) 
						{
							SizedExpression sized = (SizedExpression) exp;

							if (sized.length > 0) 
							{
								length = sized.length + "";
							}

							if (sized.scale >= 0) 
							{
								scale = sized.scale + "";
							}

							nullable = this.resolveColumn((SelectItem) formula.expression.getArguments().get(0)).isNullable();
						}

						ColumnMetadata metadata = ColumnFactory.createColumn(this.dataSource.getCatalog(), this.dataSource.getSchema(), this.table.name, column.name, length, i, exp.type, nullable, 
							false,
							null,
							"This column is automatically generated and maps to the formula " + exp.text,
							null,
							scale,
							false,
							null,
							false);
						tableColumn = new TableColumn(metadata);
					}
				}
				else if (column.kind == SelectItemKind.Constant) 
				{
					ConstantValue constant = column.constant;
					String type = "string";

					if (constant.kind == ConstantKind.Number) 
					{
						try 
						{
							Integer.parseInt(constant.text);
							type = "int";
						}
						catch (Exception ex) 
						{
							type = "double";
						}
					}
					else if (constant.kind == ConstantKind.Bool) 
					{
						type = "bool";
					}

					ColumnMetadata metadata = ColumnFactory.createColumn(this.dataSource.getCatalog(), this.dataSource.getSchema(), this.table.name, column.name, i, type, false, false,
						"This column ia automatically generated and maps to a constant.");
					tableColumn = new TableColumn(metadata);
				}
				else 
				{
					tableColumn = this.resolveColumn(column);
				}

				if (tableColumn != null) 
				{
					tableColumn.selected = column;
					this.columns.add(tableColumn);
				}
				i ++;
			}
		}
		else 
		{
			Enumeration enumeration = this.columnsByTable.keys();

			while (enumeration.hasMoreElements()) 
			{
				String key = ((String) enumeration.nextElement());
				List<TableColumn> cs = this.columnsByTable.get(key);

				for (TableColumn column : cs) 
				{
					if (isView && !column.isNullable()) 
					{
						continue;
					}

					this.columns.add(column);
				}
			}
		}
	}
	/**
	 * load the table by the name
	 * @param name the name 
	 */
	private void loadTable(String name) throws Exception
	{
		List<ColumnMetadata> columns = this.dataSource.getColumns(name);
		this.columnsByTable.put(name.toLowerCase(), toColumns(columns));
	}
	
	private static List<TableColumn> toColumns(List<ColumnMetadata> rs)  
	{
		List<TableColumn> cs = new ArrayList<TableColumn>();

		for (ColumnMetadata r : rs) 
		{
			cs.add(new TableColumn(r));
		}

		return cs;
	}
	
	private TableColumn findColumn(String name, List<TableColumn> columns)
	{
		for (TableColumn column : columns) 
		{
			if (name.equalsIgnoreCase(column.getName())) 
			{
				return column.copy();
			}
		}

		return null;
	}

	private TableColumn resolveColumn(SelectItem column) throws Exception
	{
		String name = column.name;
		int index = name.indexOf('.');

		if (index > -1) 
		{
			String alias = name.substring(0, index).toLowerCase();
			name = name.substring(index + 1);

			if (this.aliases.containsKey(alias.toLowerCase())) 
			{
				alias = this.aliases.get(alias).toLowerCase();
			}

			if (this.columnsByTable.containsKey(alias)) 
			{
				TableColumn c = this.findColumn(name, this.columnsByTable.get(alias));

				if (c != null) 
				{
					return c;
				}
			}
		}

		Enumeration es = this.columnsByTable.keys();

		while (es.hasMoreElements()) 
		{
			String key = ((String) es.nextElement()).toLowerCase();

			if (this.columnsByTable.containsKey(key)) 
			{
				TableColumn c = this.findColumn(column.name, this.columnsByTable.get(key));

				if (c != null) 
				{
					return c;
				}
			}
		}

		throw ErrorFactory.create("QueryException", "The column [{0}] does not exist", column.name);
	}    
}
