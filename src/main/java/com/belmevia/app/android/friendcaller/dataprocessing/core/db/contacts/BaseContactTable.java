/*
 * Defines the shared schema of contact-style SQLite tables in the Column enum and builds SQL
 * fragments for reading them. Each constant holds a column name, a declared type, an index and an
 * optional default. getColumnsDescription passes name and type pairs to the base table, while
 * toSelectList and toProjectionMap emit aliased select expressions. ContactTable and FriendTable
 * only supply a table name, so both get identical columns. Cursor filters find columns by the
 * prefixed alias, so a select list and its filters must use the same prefix.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseTable;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseContactTable extends BaseTable {

	
	/******************************************************
	 * Types.
	 ******************************************************/
	public enum Column {
		/**
		 * The idx given to each constant equals its declaration position, 0 to 22. That is also
		 * its position in the output of toStringArray and toCommaSeparatedString.
		 */
		UserId(0, "_id", "VARCHAR UNIQUE PRIMARY KEY")
		,Email(1, "email", "VARCHAR UNIQUE")
		,Firstname(2, "firstname","VARCHAR")
		,Lastname(3, "lastname","VARCHAR")
		,Country(4, "country","VARCHAR")
		,City(5, "city","VARCHAR")
		,Street(6, "street","VARCHAR")
		,Zip(7, "zip","VARCHAR")
		,Language(8, "language","VARCHAR")
		//Phones
		,PhoneMobile(9, "phone_mobile", "VARCHAR")
		,PhoneHome(10, "phone_home","VARCHAR")
		,PhoneWork(11, "phone_work","VARCHAR")
		,PhoneOther(12, "phone_other","VARCHAR")
		
		,Status(13, "status", "INT1")
		,Confirmed(14, "contfirmed", "BOOLEAN")
		,UserType(15, "usertype", "INT1")
		,Owner(16, "owner", "VARCHAR")
		,AllowUpdateByMember(17, "updatebymember", "BOOLEAN")
		
		//order for contact status swithing between unconfirmed, offline and online
		,StatusOrder(18, "statusorder", "INT1", "2")
		
		,FacebookId(19, "fbid", "VARCHAR UNIQUE")
		
		,ImageSmall(20, "image_small", "VARCHAR")
		,ImageLarge(21, "image_large", "VARCHAR")
		
		,ModTime(22, "mod_time", "INTEGER")
		;
		
		/******************************************************
		 * Private fields.
		 ******************************************************/
		private int _idx;
		private String _name;
		private String _type;
		private static int _count = -1;
		/**
		 * A non-null default is only used when building select expressions, where it wraps the
		 * column in coalesce. getColumnsDescription does not pass it on.
		 */
		private String _defaultValue = null;
		
		/******************************************************
		 * Ctors.
		 ******************************************************/
		
		Column(int idx, String value, String type) {
			this(idx, value, type, null);
		}
		
		Column(int idx, String value, String type, String defaultValue) {
			_idx = idx;
			_type = type;
			_name = value;
			_defaultValue = defaultValue;
		}
		
		
		
		/******************************************************
		 * Static methods.
		 ******************************************************/
		public static int getCount() {
			if(_count < 0) {
				_count = Column.values().length;
			}
			return _count;
		}
		
		
		/******************************************************
		 * Public methods.
		 ******************************************************/
		public String getName() {
			return getName(null);
		}
		
		/**
		 * With a table name the column is qualified, so Lastname with "friends" gives
		 * "friends.lastname"; null gives the bare name. An empty string would give ".lastname",
		 * which is why callers turn empty prefixes into null.
		 */
		public String getName(String tablename) {
			String ret = _name;
			if(tablename != null) {
				StringBuilder sb = new StringBuilder(_name.length() + tablename.length() + 1);
				sb.append(tablename).append(".").append(_name);
				ret = sb.toString();
			}
			return ret;
		}
		
		/**
		 * Returns the stored index, or one more for 1-based use: Email gives 1 or 2.
		 */
		public int getIdx(boolean zeroBased) {
			return zeroBased ? _idx : _idx + 1;
		}

		public String getType() {
			return _type;
		}
		
		/**
		 * The alias joins prefix and name with an underscore. Because UserId's name already starts
		 * with one, getAlias("friends") gives "friends__id", the key the cursor filters pass to
		 * getColumnIndex.
		 */
		public String getAlias(String prefix) {
			if(prefix == null) {
				return _name;
			} else {
				StringBuilder sb = new StringBuilder(prefix.length() + _name.length() + 1);
				return sb.append(prefix).append("_").append(_name).toString();
			}			
		}
		
		private static String[] _array;
		public static String[] toStringArray() {
			
			// The array is built once and cached. Every later call returns the same array
			// instance, so changing its contents changes all later results.
			if(_array == null) {
				Column[] cols = Column.values();
				_array = new String[cols.length];
				for(int i = 0; i < cols.length; i++) {
					Column cur = cols[i];
					_array[i] = cur.getName();
				}
			} else {
				return _array;
			}
			
			return _array;
		}
		
		private static String _commaSeparatedString;
		public static String toCommaSeparatedString() {
			return Column.toCommaSeparatedString(null); 
		}
		
		/**
		 * No aliases or defaults are applied here. A null or empty prefix yields bare names such
		 * as "_id,email,...,mod_time".
		 */
		public static String toCommaSeparatedString(String prefix) {
			StringBuilder sb = new StringBuilder();
			Column[] values = Column.values();
			for(int i = 0; i < values.length; i++) {
				Column cur = values[i];
				if(!StringExtra.isNullOrEmpty(prefix)) {
					sb.append(prefix).append('.');
				}
				sb.append(cur.getName());
				
				if(i < values.length - 1) {
					sb.append(",");
				}
			}
			return sb.toString();
		}
		
		/**
		 * columns ex: 'users.id AS idalias, users.name AS namealias'
		 * @param tablePrefix the prefix for columns ex 'users'
		 * @param columns the columns to be included
		 */
		public static String toSelectList(String tablePrefix, Column...columns) {
			
			// An empty prefix becomes null, so getName and getAlias produce unqualified names
			// rather than ones starting with a dot or underscore.
			if(StringExtra.isNullOrEmpty(tablePrefix)) {
				tablePrefix = null;
			}
			
			// A null array selects every column; an empty argument list yields an empty string.
			if(columns == null) {
				columns = Column.values();
			}

			StringBuilder sb = new StringBuilder();
				
				
			for(int i = 0; i < columns.length; i++) {
				Column cur = columns[i];
				if(cur._defaultValue != null) {
					// With prefix friends, StatusOrder becomes "coalesce(friends.statusorder,2)
					// AS friends_statusorder". A NULL is therefore read as 2, the value of
					// StatusOrderValue.Offline.
					sb.append("coalesce(").append(cur.getName(tablePrefix)).append(",").append(cur._defaultValue).append(") ");
				} else {
					sb.append(cur.getName(tablePrefix));
				}
				sb.append(" AS ").append(cur.getAlias(tablePrefix));
					
				if(i < columns.length - 1) {
					sb.append(",");
				}
			}	
			return sb.toString();			
		}
		
		/**
		 * Maps each column expression, coalesce-wrapped when a default exists, to its alias.
		 * Prefix and null handling match toSelectList, and a column repeated in the arguments
		 * simply overwrites its own entry.
		 */
		public static Map<String, String> toProjectionMap(String prefix, Column...columns) {
			
			Map<String, String> ret = new HashMap<String, String>();
			
			if(StringExtra.isNullOrEmpty(prefix)) {
				prefix = null;
			}
			
			if(columns == null) {
				columns = Column.values();
			}
	
			String keyName;
			for(Column col : columns)  {
				if(col._defaultValue != null) {
					keyName = "coalesce(" + col.getName(prefix) + "," + col._defaultValue + ") ";
				} else {
					keyName = col.getName(prefix);
				}
				ret.put(keyName, col.getAlias(prefix));
			}
			return ret;			
		}
		
	}

	
	/******************************************************
	 * Overriden methods.
	 ******************************************************/
	@Override
	public Cursor getCursor(SQLiteDatabase dbs) {
		// Selects all columns by bare name. The sort string is built from the enum constant names,
		// "Lastname,Firstname", which SQLite matches case-insensitively to lastname and firstname.
		return dbs.query(getName(), Column.toStringArray(), null, null, null, null, Column.Lastname + "," + Column.Firstname);
	}
	

	/******************************************************
	 * Ctors.
	 ******************************************************/

	protected BaseContactTable(String name) {
		super(name);
	}
	
	/******************************************************
	 * Protected methods.
	 ******************************************************/

	@Override
	protected String getColumnsDescription() {
		
		List<StringPair> cols = new ArrayList<StringPair>();
		
		for(Column cur : Column.values()) {
			cols.add(new StringPair(cur.getName(), cur.getType()));
		}
		
		return createColumnDescritpnin(cols);
	}

}
