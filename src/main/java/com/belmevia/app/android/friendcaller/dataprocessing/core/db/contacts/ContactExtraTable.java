/*
 * Describes the contact_extra SQLite table, which has three columns: an _id text primary key, an
 * integer is_favorite and an integer mod_time. Its Column enum works like the one in
 * BaseContactTable but has no projection map. It produces column names, aliases and select lists.
 * getColumnsDescription hands name and type pairs to the base table, and getCursor reads every row
 * unsorted.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseTable;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

import java.util.ArrayList;
import java.util.List;

public class ContactExtraTable extends BaseTable {


	/******************************************************
	 * Types.
	 ******************************************************/
	
	public enum Column {
		/**
		 * Indexes match declaration order, 0 to 2, and so match positions in toStringArray.
		 */
		UserId(0, "_id", "VARCHAR UNIQUE PRIMARY KEY")
		,Favorite(1, "is_favorite","INT")
		, ModTime(2, "mod_time", "INTEGER");

		
		/******************************************************
		 * Private fields.
		 ******************************************************/
		private final int _idx;
		private final String _name;
		private final String _type;
		private static int _count = -1;
		/**
		 * No constant sets a default, so the coalesce branch in toSelectList is never taken with
		 * the current columns.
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
			// Computed on the first call and cached afterwards; the count is 3 here.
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
		 * A null table name returns the bare name; otherwise the result is qualified, such as
		 * "contact_extra.is_favorite".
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
		 * getIdx(false) on Favorite gives 2, for 1-based APIs.
		 */
		public int getIdx(boolean zeroBased) {
			return zeroBased ? _idx : _idx + 1;
		}

		public String getType() {
			return _type;
		}
		
		/**
		 * Prefix and name are joined by an underscore, so UserId with prefix contact_extra gives
		 * "contact_extra__id".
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
			
			// The array is filled once, and the same instance is returned on every later call.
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
		
		
		public static String toCommaSeparatedString() {
			return toCommaSeparatedString(null);
		}
		
		/**
		 * A null or empty prefix yields "_id,is_favorite,mod_time"; with "e" it gives
		 * "e._id,e.is_favorite,e.mod_time".
		 */
		public static String toCommaSeparatedString(String tablePrefix) {
			StringBuilder sb = new StringBuilder();
			Column[] values = Column.values();
			for(int i = 0; i < values.length; i++) {
				Column cur = values[i];
				
				if(!StringExtra.isNullOrEmpty(tablePrefix)) {
					sb.append(tablePrefix).append('.');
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
			
			// An empty prefix becomes null, so names and aliases come out unqualified instead of
			// starting with a dot or underscore.
			if(StringExtra.isNullOrEmpty(tablePrefix)) {
				tablePrefix = null;
			}
			
			// Null selects all three columns; an empty argument list returns an empty string.
			if(columns == null) {
				columns = Column.values();
			}

			StringBuilder sb = new StringBuilder();
				
				
			for(int i = 0; i < columns.length; i++) {
				Column cur = columns[i];
				if(cur._defaultValue != null) {
					sb.append("coalesce(").append(cur.getName(tablePrefix)).append(",").append(cur._defaultValue).append(") ");
				} else {
					sb.append(cur.getName(tablePrefix));
				}
				// With prefix contact_extra, Favorite becomes "contact_extra.is_favorite AS
				// contact_extra_is_favorite".
				sb.append(" AS ").append(cur.getAlias(tablePrefix));
					
				if(i < columns.length - 1) {
					sb.append(",");
				}
			}	
			return sb.toString();			
		}
	}
	
	
	/******************************************************
	 * Public static.
	 ******************************************************/
	public static final String NAME = "contact_extra";
	
	
	/******************************************************
	 * Overriden methods.
	 ******************************************************/
	@Override
	public Cursor getCursor(SQLiteDatabase dbs) {
		// Returns every row with all three columns in declaration order and no sort order.
		return dbs.query(getName(), Column.toStringArray(), null, null, null, null, null);
	}
	
	
	/******************************************************
	 * Ctors.
	 ******************************************************/

	public ContactExtraTable() {
		super(NAME);
	}
		
	
	/******************************************************
	 * Protected methods.
	 ******************************************************/

	@Override
	protected String getColumnsDescription() {
		
		// Only name and type are passed to the base table's description builder.
		List<StringPair> cols = new ArrayList<StringPair>();
		
		for(Column cur : Column.values()) {
			cols.add(new StringPair(cur.getName(), cur.getType()));
		}
		

		return createColumnDescritpnin(cols);
	}

}
